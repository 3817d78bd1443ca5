/*
 * Shows a slider inside the block's node and turns its integer position into a float between
 * firstValue and lastValue, storing it as text in constValue when the user lets go. acceptEntity
 * checks entered bounds and value and pulls the value back into range. A change to either bound
 * reaches updateSlot, which sends both bounds through propertySupport to every FloatSlider built
 * by customizeEntityNode; those sliders relabel and move the shared sliderModel. writeToFile
 * writes the name line and then the value line. The block and all its sliders share one
 * sliderModel, and showingStoredValue stops the block's own positioning from being written back.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.AttributeOrAssociation;
import de.zalvitro.network.EntityClientResizable;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NodeLayoutConstraints;
import de.zalvitro.network.UserInputs;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.FloatType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.shapes.Rect;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements input to specify a constant value via slider.
 */
@Icon(forTypesListOnly = true, path = "icons/slider.png")
@Contour(shape = Rect.class, width = 150, height = 68)
@BlockInfo(inMin = 0, inMax = 0, inIni = 0, outMin = 0, outMax = 0, outIni = 0, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
public final class SLIDER extends Block<SLIDER> implements //
        EntityClientResizable<SLIDER> {

    /** Property change on minimum and maximum values. */
    public static final String PROP_RANGE = "range";

    /**
     * Sends PROP_RANGE events from updateSlot to each FloatSlider; every customizeEntityNode call
     * adds one more listener.
     */
    private PropertyChangeSupport propertySupport;

    /**
     * Written after "C   " as the first line in writeToFile.
     */
    @StringType(init = "anyName")
    public Attribute<String> constName;

    /**
     * Kept as text: Float.valueOf parses it for checks and positioning, and the model listener
     * stores String.valueOf of the mapped float.
     */
    @StringType(init = "0.5")
    public Attribute<String> constValue;

    /** Lower border. */
    @FloatType(init = 0F)
    public Attribute<Float> firstValue;

    /** Upper border. */
    @FloatType(init = 1F)
    public Attribute<Float> lastValue;

    /** Slider model. */
    private final DefaultBoundedRangeModel sliderModel = //
            /*          */new DefaultBoundedRangeModel(500, 0, 0, 1000);

    /** Set while the slider is moved to the stored value, which stays as it is. */
    private boolean showingStoredValue;

    /**
     * Constructs the block.
     */
    public SLIDER() {
        // The block itself is the event source.
        propertySupport = new PropertyChangeSupport(this);
        sliderModel.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // The value is written only once dragging ends, not on every step, and not while
                // customizeEntityNode sets the position. Otherwise the position's rounding would
                // overwrite the stored text: "0.1234" with bounds 0..1 sits at position 123 and
                // would come back as "0.123".
                if (!sliderModel.getValueIsAdjusting() && !showingStoredValue) {
                    // Example: position 250 with bounds 0..2 gives 0 + 250 * (2 / 1000) = 0.5.
                    float val = FloatSlider.sliderPos2Float(//
                            sliderModel, firstValue.get(), lastValue.get());
                    constValue.set(String.valueOf(val));
                }
            }

        });
    }

    @Override
    public void acceptEntity(UserInputs<SLIDER> inputs) {
        super.acceptEntity(inputs);
        NetworkApplication appl = e().network().application();
        // The checks read and correct the entered copies from inputs, not the block's current
        // attributes.
        Attribute<Float> first = inputs.attribute(firstValue);
        Attribute<Float> last = inputs.attribute(lastValue);
        if (first.equals(last)) {
            inputs.markError(first, appl.i18n("ERROR-SliderBounds"));
            inputs.markError(last, appl.i18n("ERROR-SliderBounds"));
        }
        try {
            Attribute<String> cAttr = inputs.attribute(constValue);
            float cVal = Float.valueOf(cAttr.get());
            // Clamps into the range between the lower and the higher bound, so reversed bounds
            // also work. With bounds 1..0, an entry of 1.5 becomes 1.0.
            float cValCorr = FloatSlider.normalizeValue(first.get(), last.get(), cVal);
            // The text is rewritten only when clamping changed the number, so an in-range entry
            // such as "0.50" keeps its spelling.
            if (cVal != cValCorr) {
                cAttr.set(String.valueOf(cValCorr));
            }
        } catch (NumberFormatException ex) {
            inputs.markError(inputs.attribute(constValue), //
                    appl.i18n("ERROR-WrongNumberFormat"));
        }
    }

    @Override
    public void updateSlot(AttributeOrAssociation slot) {
        super.updateSlot(slot);
        if (slot == firstValue || slot == lastValue) {
            // The first bound goes out as the old value and the last bound as the new value, and
            // propertyChange reads them back that way. PropertyChangeSupport drops the event when
            // the two are equal and non-null.
            propertySupport.firePropertyChange(PROP_RANGE, //
                    firstValue.get(), lastValue.get());
        }
    }

    @Override
    public void customizeEntityNode(JComponent node, EntityLayout el) {
        super.customizeEntityNode(node, el);
        // The flag is held while the model moves to the stored value, so the model listener does
        // not replace constValue with the rounded position.
        showingStoredValue = true;
        FloatSlider.float2SliderPos(sliderModel, firstValue.get(), //
                lastValue.get(), Float.valueOf(constValue.get()));
        showingStoredValue = false;
        // The slider shares sliderModel, so every node built for this block moves together.
        FloatSlider slider = new FloatSlider(
                sliderModel, firstValue.get(), lastValue.get());
        propertySupport.addPropertyChangeListener(slider);
        // Over the model range 0..1000 this draws ticks at 0, 200, …, 1000. Labels come only from
        // updateScale's table at the two ends.
        slider.setMajorTickSpacing(200);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);

        node.add(slider, new NodeLayoutConstraints(0, 6, 0F, //
                0, 6, 0F));
    }

    @Override
    public void askForResize(EntityLayout entityLayout, Dimension newSize) {
        // Each side is at least 18 and is snapped down to a multiple of 9 minus 2. A requested
        // width of 100 becomes 99 - 2 = 97, and 5 becomes 18 - 2 = 16.
        int newWidth = Math.max(18, newSize.width);
        newWidth = (newWidth / 9) * 9 - 2;
        entityLayout.setSize(newWidth, entityLayout.getHeight());
        int newHeight = Math.max(18, newSize.height);
        newHeight = (newHeight / 9) * 9 - 2;
        entityLayout.setSize(newWidth, newHeight);
    }

    @Override
    public void writeToFile(PrintWriter writer, boolean resolveRelativePaths) {
        writer.println("C   " + constName.get());
        // INSEL_PARAMETERLINE_FORMAT is inherited; it receives the value text and the editor
        // title.
        writer.printf(INSEL_PARAMETERLINE_FORMAT, constValue.get(), e().editorTitle());
    }

    /**
     * Implements slider with float-valued range.
     */
    private static class FloatSlider extends JSlider
            implements PropertyChangeListener {

        /** Generated serial version identifier. */
        private static final long serialVersionUID = -8121108704892835053L;

        /**
         * Returns slider position as float value.
         * 
         * @param model slider model
         * @param first first value
         * @param last  last value
         * @return float value
         */
        private static float sliderPos2Float(BoundedRangeModel model, //
                float first, float last) {
            // For this block's model the range is 1000, so each step is (last - first) / 1000.
            int range = model.getMaximum() - model.getMinimum();
            return first + model.getValue() * ((last - first) / range);
        }

        /**
         * Set position in slider according to given float value.
         * 
         * @param model slider model
         * @param first first value
         * @param last  last value
         * @param val   float value
         * @return corrected value within valid range
         */
        private static float float2SliderPos(BoundedRangeModel model, //
                float first, float last, float val) {
            // Clamping first keeps the computed position inside 0..range and gives the caller an
            // in-bounds value to keep.
            val = normalizeValue(first, last, val);
            int range = model.getMaximum() - model.getMinimum();
            // The cast cuts toward zero. For example, 0.7777 with bounds 0..1 gives position 777.
            model.setValue((int) (range * ((val - first) / (last - first))));
            return val;
        }

        /**
         * Normalize value by ensuring it is within its bounds.
         * 
         * @param first first value
         * @param last  last value
         * @param val   given value
         * @return corrected value within valid range
         */
        private static float normalizeValue(float first, float last, float val) {
            float min = Math.min(first, last);
            float max = Math.max(first, last);
            val = val < min ? min : val;
            val = val > max ? max : val;
            return val;
        }

        /** First float value. */
        float firstValue;

        /** Last float value. */
        float lastValue;

        /** Current float value. */
        float currentValue;

        /**
         * Creates slider with given arguments.
         * 
         * @param model slider model
         * @param first first float value
         * @param last  last value
         */
        private FloatSlider(BoundedRangeModel model, float first, float last) {
            // Uses the caller's model directly, so position changes are seen by every holder of
            // that model.
            super(model);
            // Make it big.
            setPreferredSize(new Dimension(999, 999));

            firstValue = first;
            lastValue = last;
            // Starts from the model's current position so the tooltip and drag label match what is
            // shown.
            currentValue = sliderPos2Float(model, first, last);
            updateScale();
            setToolTipText(String.valueOf(currentValue));
            getModel().addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    // currentValue follows every step, including while dragging, so paintComponent
                    // can draw the live value. The tooltip changes only after release.
                    currentValue //
                            = sliderPos2Float(getModel(), firstValue, lastValue);
                    if (!getModel().getValueIsAdjusting()) {
                        setToolTipText(String.valueOf(currentValue));
                    }
                    repaint();
                }
            });
            addHierarchyBoundsListener(new HierarchyBoundsListener() {

                @Override
                public void ancestorResized(HierarchyEvent e) {
                    // Only a resize of the direct parent counts. A parent that is wider than tall,
                    // or square, gives a horizontal slider; otherwise it is vertical.
                    if (e.getChanged() == getParent()) {
                        Dimension s = e.getChanged().getSize();
                        setOrientation(s.width >= s.height ? HORIZONTAL : VERTICAL);
                    }
                }

                @Override
                public void ancestorMoved(HierarchyEvent e) {
                    // ignore
                }
            });
        }

        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            if (pce.getPropertyName().equals(PROP_RANGE)) {
                // Reads the bounds in the order updateSlot sends them: old means first and new
                // means last.
                firstValue = (Float) pce.getOldValue();
                lastValue = (Float) pce.getNewValue();
                updateScale();
                // Keeps the same float under the new bounds, clamped. For example, 0.8 with new
                // bounds 0..0.5 becomes 0.5 at position 1000. If the position changes, the block's
                // model listener writes the newly mapped value into constValue.
                currentValue = float2SliderPos(
                        getModel(), firstValue, lastValue, currentValue);
            }
        }

        /**
         * Updates scale.
         */
        private void updateScale() {
            Hashtable<Integer, JLabel> labelTable = new Hashtable<>();
            // Only the two ends of the model get a label, showing the float bounds.
            labelTable.put(getMinimum(), new JLabel(String.valueOf(firstValue)));
            labelTable.put(getMaximum(), new JLabel(String.valueOf(lastValue)));
            setLabelTable(labelTable);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (getValueIsAdjusting()) {
                Point p = getMousePosition();
                // getMousePosition gives null when the pointer is outside the slider, and then no
                // value is drawn.
                if (p == null) {
                    return;
                }
                Graphics2D g2 = (Graphics2D) g;
                g2.setFont(getFont());
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                // Shows three decimals. For example, 0.123456 becomes 123.456, which rounds to 123
                // and gives 0.123.
                float val = Math.round(currentValue * 1000F) / 1000F;
                String valStr = String.valueOf(val);
                if (getOrientation() == HORIZONTAL) {
                    // Horizontal: the text follows the mouse x, 16 px below the middle. Vertical:
                    // it follows the mouse y, just right of the middle.
                    g.drawString(valStr, p.x - 5, getHeight() / 2 + 16);
                } else {
                    g.drawString(valStr, getWidth() / 2 + 4, p.y);
                }
            }
        }
    }
}
