/*
 * A diagram block whose node shows a Swing slider for picking a real value between two editable
 * bounds, keeping that value as text in constValue. One integer range model with positions 0 to
 * 1000 is shared by the block and every FloatSlider it builds, and the block's listener turns each
 * settled position into a float. Bound edits reach the sliders through updateSlot, which fires
 * PROP_RANGE carrying first as the old value and last as the new value. acceptEntity checks the
 * bounds and clamps the stored value, and writeToFile writes name and value as two lines.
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
 * Provides a slider that can be used to output real values 
 * that are selected by the user. The actual value of the 
 * type <i>Float</i> is corresponding to the actual position 
 * of the knob while the minimum is the position to the 
 * extreme left and the maximum is the one at the extreme 
 * right.
 * 
 */

@Icon(path = "icons/slider.png", forTypesListOnly = true)
@BlockInfo(function = "statement", group = 3, inMin = 0, inMax = 0, inIni = 0, outMin = 0, outMax = 0, outIni = 0, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Contour(shape = Rect.class, width = 150, height = 68)
public final class SLIDER extends Block<SLIDER> implements EntityClientResizable<SLIDER> {

	/**
	 * The event under this name carries the first bound as old value and the last bound as new
	 * value, not an old/new pair.
	 */
	public static final String PROP_RANGE = "range";

	@StringType(init = "anyName")
	public Attribute<String> constName;

	/**
	 * Written on every settled knob move and clamped in acceptEntity; user text may not parse,
	 * hence the NumberFormatException branch there.
	 */
	@StringType(init = "0.5")
	public Attribute<String> constValue;

	/**
	 * Maps to position 0 and lastValue to 1000; first may exceed last, which normalizeValue
	 * allows.
	 */
	@FloatType(init = 0)
	public Attribute<Float> firstValue;

	@FloatType(init = 1)
	public Attribute<Float> lastValue;

	/**
	 * Value 500 of 0..1000 with default bounds 0 and 1 gives 0 + 500 * (1 / 1000) = 0.5, matching
	 * constValue's initial text.
	 */
	private final DefaultBoundedRangeModel sliderModel = new DefaultBoundedRangeModel(500, 0, 0, 1000);
	private PropertyChangeSupport propertySupport;

	public SLIDER() {
		super();
		propertySupport = new PropertyChangeSupport(this);
		sliderModel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Only the released position is stored, so a drag writes the attribute once.
				if (!sliderModel.getValueIsAdjusting()) {
					// Bounds are read at event time, so a changed range applies at once.
					float val = FloatSlider.sliderPos2Float(sliderModel, firstValue.get(), lastValue.get());
					constValue.set(String.valueOf(val));
				}
			}
		});
	}

	@Override
	public void acceptEntity(UserInputs<SLIDER> inputs) {
		super.acceptEntity(inputs);

		NetworkApplication appl = e().network().application();

		// check if first and last value are equal
		Attribute<Float> first = inputs.attribute(firstValue);
		Attribute<Float> last = inputs.attribute(lastValue);
		// Both fields are marked so the error shows beside each bound.
		if (first.equals(last)) {
			inputs.markError(first, appl.i18n("ERROR-SliderBounds"));
			inputs.markError(last, appl.i18n("ERROR-SliderBounds"));
		}

		// check whether the current value in within the bounds
		try {
			Attribute<String> cAttr = inputs.attribute(constValue);
			float cVal = Float.valueOf(cAttr.get());
			// Uses the pending input bounds; with first 0, last 1 and text "1.5" the value clamps
			// to 1.0.
			float cValCorr = FloatSlider.normalizeValue(first.get(), last.get(), cVal);
			// In-range text such as "0.50" is left in its own form, not rewritten.
			if (cVal != cValCorr) {
				cAttr.set(String.valueOf(cValCorr));
			}
		} catch (NumberFormatException ex) {
			inputs.markError(inputs.attribute(constValue), appl.i18n("ERROR-WrongNumberFormat"));
		}
	}

	@Override
	public void updateSlot(AttributeOrAssociation slot) {
		super.updateSlot(slot);
		// PropertyChangeSupport sends nothing when old and new values are equal and non-null, so
		// equal bounds reach no slider.
		if (slot == firstValue || slot == lastValue) {
			propertySupport.firePropertyChange(PROP_RANGE, firstValue.get(), lastValue.get());
		}
	}

	@Override
	public void customizeEntityNode(JComponent node, EntityLayout el) {
		super.customizeEntityNode(node, el);

		// Built on the shared model, so a recreated node shows the knob where it was; each call
		// registers one more listener.
		FloatSlider slider = new FloatSlider(sliderModel, firstValue.get(), lastValue.get());
		propertySupport.addPropertyChangeListener(slider);

		// On 0..1000 this gives ticks at 0, 200, ..., 1000; labels come from updateScale, at the
		// two ends only.
		slider.setMajorTickSpacing(200);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);

		node.add(slider, new NodeLayoutConstraints(0, 6, 0.0F, 0, 6, 0.0F));
	}

	@Override
	public void askForResize(EntityLayout entityLayout, Dimension newSize) {
		int newWidth = Math.max(18, newSize.width);
		// Snaps down to a multiple of 9, minus 2: 100 gives 99 - 2 = 97, and the minimum 18 gives
		// 16.
		newWidth = newWidth / 9 * 9 - 2;
		entityLayout.setSize(newWidth, entityLayout.getHeight());
		int newHeight = Math.max(18, newSize.height);
		newHeight = newHeight / 9 * 9 - 2;
		// Height is snapped the same way; the earlier call applied the new width with the old
		// height.
		entityLayout.setSize(newWidth, newHeight);
	}

	@Override
	public void writeToFile(PrintWriter writer, boolean resolveRelativePaths) {
		writer.println("C   " + constName.get());
		// For value "0.5" this prints the value padded to 15 columns, then a literal percent sign
		// and the editor title.
		writer.printf("    %-15s %% %s%n", constValue.get(), e().editorTitle());
	}

	/**
	 * Slider for real values that can be selected in a given range.
	 * 
	 */
	private static class FloatSlider extends JSlider implements PropertyChangeListener {
		private static final long serialVersionUID = -8121108704892835053L;
		float firstValue;
		float lastValue;
		float currentValue;

		/**
		 * Linear map from position to bounds, with minimum 0: position 500 with first 0, last 2
		 * gives 0 + 500 * (2 / 1000) = 1.0.
		 */
		private static float sliderPos2Float(BoundedRangeModel model, float first, float last) {
			int range = model.getMaximum() - model.getMinimum();
			return first + model.getValue() * ((last - first) / range);
		}

		/**
		 * Clamps, then moves the knob; the cast truncates, so 1.0 in 0..2 gives (int) (1000 * 0.5)
		 * = 500. Setting the model fires both change listeners.
		 */
		private static float float2SliderPos(BoundedRangeModel model, float first, float last, float val) {
			val = normalizeValue(first, last, val);
			int range = model.getMaximum() - model.getMinimum();
			model.setValue((int) (range * ((val - first) / (last - first))));
			return val;
		}

		/**
		 * Order of the bounds does not matter: first 5, last 1, val 7 yields 5.
		 */
		private static float normalizeValue(float first, float last, float val) {
			float min = Math.min(first, last);
			float max = Math.max(first, last);
			val = (val < min) ? min : val;
			val = (val > max) ? max : val;
			return val;
		}

		private FloatSlider(BoundedRangeModel model, float first, float last) {
			super(model);

			setPreferredSize(new Dimension(999, 999));
			firstValue = first;
			lastValue = last;
			currentValue = sliderPos2Float(model, first, last);
			currentValue = normalizeValue(first, last, currentValue);
			updateScale();
			setToolTipText(String.valueOf(currentValue));

			getModel().addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Updated on every change, including drags, so paintComponent can show the
					// live value.
					currentValue = sliderPos2Float(getModel(), firstValue, lastValue);
					if (!getModel().getValueIsAdjusting()) {
						FloatSlider.this.setToolTipText(String.valueOf(currentValue));
					}
					FloatSlider.this.repaint();
				}
			});
			addHierarchyBoundsListener(new HierarchyBoundsListener() {
				@Override
				public void ancestorResized(HierarchyEvent e) {
					// Only the parent's resize counts; a 40 by 120 parent turns the slider
					// vertical.
					if (e.getChanged() == FloatSlider.this.getParent()) {
						Dimension s = e.getChanged().getSize();
						FloatSlider.this.setOrientation((s.width < s.height) ? VERTICAL : HORIZONTAL);
					}
				}

				@Override
				public void ancestorMoved(HierarchyEvent e) {
				}
			});
		}

		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			if (pce.getPropertyName().equals(PROP_RANGE)) {
				firstValue = (Float) pce.getOldValue();
				lastValue = (Float) pce.getNewValue();
				updateScale();
				// Keeps the same real value and moves the knob: 0.5 at position 500 in 0..1
				// becomes position 250 in 0..2.
				currentValue = float2SliderPos(getModel(), firstValue, lastValue, currentValue);
			}
		}

		private void updateScale() {
			Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
			// Keys are model positions, so the bound texts sit at the two ends.
			labelTable.put(getMinimum(), new JLabel(String.valueOf(firstValue)));
			labelTable.put(getMaximum(), new JLabel(String.valueOf(lastValue)));
			setLabelTable(labelTable);
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (getValueIsAdjusting()) {
				// Null when the pointer is outside the slider, and then no number is drawn.
				Point p = getMousePosition();
				if (p == null) {
					return;
				}
				Graphics2D g2 = (Graphics2D) g;
				g2.setFont(getFont());
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				// Rounds to three decimals: 0.123456 becomes 123 / 1000f = 0.123.
				float val = Math.round(currentValue * 1000) / 1000f;
				String valStr = String.valueOf(val);
				if (getOrientation() == HORIZONTAL) {
					g.drawString(valStr, p.x - 5, getHeight() / 2 + 16);
				} else {
					g.drawString(valStr, getWidth() / 2 + 4, p.y);
				}
			}
		}
	}
}
