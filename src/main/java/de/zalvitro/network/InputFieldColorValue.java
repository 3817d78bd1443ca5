/*
 * Edits a color attribute through a text field plus a color button and a transparency spinner, all
 * held in one panel that serves as the input component. Choosing a color in the dialog or changing
 * the spinner calls updateTextFromControls, which writes the color code into the text field,
 * repaints the button and stores the value as the unaccepted actual value. setUIFromActualValue
 * works the other way: the inherited text update runs first, then updateColorButton copies the
 * stored color into the button and the spinner.
 */
package de.zalvitro.network;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

@SuppressWarnings("serial")
class InputFieldColorValue extends InputFieldText<ColorValue>
{
    private final JPanel colorControlsPanel;
    private final JPanel colorValuePanel;
    private final JButton colorButton;
    private final SpinnerNumberModel transparencyModel;
    private final JSpinner transparencySpinner;

    InputFieldColorValue(ATColorValue attrType)
    {
        super(attrType, 6);

        NetworkApplication app = attrType.network().application();

        textComponent.setToolTipText(app.i18n("DIALOG-IFColorTextField-TOOLTIP"));

        // The text field takes the center and the controls the east side, so extra width goes to
        // the text.
        colorValuePanel = new JPanel(new BorderLayout(8, 0));
        colorValuePanel.add(textComponent, BorderLayout.CENTER);

        // Inner panel holding the color button and the transparency spinner.
        colorControlsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        colorButton = new JButton("...")
                {
                    @Override
                    protected void paintComponent(Graphics g)
                    {
                        // The upper half shows the color with its alpha and the lower half the
                        // same color fully opaque, so the user sees both before the label is
                        // painted over them.
                        Color old = g.getColor();
                        Color c = getBackground();
                        g.setColor(c);
                        int hDiv2 = getHeight() / 2;
                        g.fillRect(0, 0, getWidth(), hDiv2);
                        // Passing false for hasAlpha drops the alpha bits, which makes this half
                        // opaque.
                        g.setColor(new Color(c.getRGB(), false));
                        g.fillRect(0, hDiv2, getWidth(), hDiv2);
                        g.setColor(old);
                        super.paintComponent(g);
                    }
                };
        colorButton.setFont(colorButton.getFont().deriveFont(18f));
        colorButton.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        colorButton.setPreferredSize(new Dimension(30, 22));
        colorButton.setToolTipText(app.i18n("DIALOG-IFColorButton-TOOLTIP"));
        colorButton.addActionListener(this);
        colorControlsPanel.add(colorButton);

        // The range is 0 to 1 in steps of 0.01, shown as a percentage by the editor below; any
        // change rewrites the text.
        transparencyModel = new SpinnerNumberModel(0.0, 0.0, 1.0, 0.01);
        transparencyModel.addChangeListener(evt -> updateTextFromControls());
        colorControlsPanel.add(new JLabel("  " + app.i18n("DIALOG-IFColorTransparency")));
        transparencySpinner = new JSpinner(transparencyModel);
        transparencySpinner.setToolTipText(app.i18n("DIALOG-IFColorTranspSpinner-TOOLTIP"));
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(transparencySpinner, "# %");
        editor.getTextField().setColumns(4);
        transparencySpinner.setEditor(editor);
        colorControlsPanel.add(transparencySpinner);

        colorValuePanel.add(colorControlsPanel, BorderLayout.EAST);
    }


    @Override
    public void actionPerformed(ActionEvent ev)
    {
        // Enter in the text field goes to the inherited text handling; the only other registered
        // source is the color button.
        if (ev.getSource() == textComponent)
            super.actionPerformed(ev);
        else
        {
            Color color = actualValue.get();
            // If the actualValue contains no color, this value is null -> there will be no color chosen in the dialog.
            color = JColorChooser.showDialog(colorControlsPanel, attributeType.label(), color);
            // A null result means the dialog was cancelled, so button, spinner and text stay as
            // they were.
            if (color != null)
            {
                colorButton.setBackground(color);
                updateTextFromControls();
            }
        }
    }


    @Override
    JComponent getInputComponent()
    {
        return colorValuePanel;
    }

    @Override
    void setEditable(boolean editable)
    {
        super.setEditable(editable);

        transparencySpinner.setEnabled(editable);
        colorButton.setEnabled(editable);
    }


    @Override
    void setUIFromActualValue()
    {
        super.setUIFromActualValue();
        // Keeps the button and the spinner in step with the stored value after the text has been
        // set.
        updateColorButton(actualValue.get());
    }

    /**
     * Updates the text in the text field from the controls (color button and transparency spinner).
     */
    private void updateTextFromControls()
    {
        // After setBackground(null) no background is set, so an empty value yields empty text.
        if (! colorButton.isBackgroundSet())
            textComponent.setText("");
        else
        {
            Color col = colorButton.getBackground();
            // The spinner value is inverted before use: a spinner at 0.25 (25 %) passes 0.75.
            float transparency = 1 - transparencyModel.getNumber().floatValue();
            ColorValue newCol = new ColorValue(col, transparency);
            textComponent.setText(newCol.colorCode());
            updateColorButton(newCol);
            // The value is taken into the actual value at once, and the label turns bold until it
            // is accepted.
            setActualValueFromUI();
            setAccepted(false);
        }
    }

    /**
     * Sets the <code>colorButton</code> to the given color and the transparency spinner to its alpha value.
     */
    private void updateColorButton(Color color)
    {
        if (color == null)
        {
            colorButton.setBackground(null);
            colorButton.setForeground(Color.BLACK);
            transparencyModel.setValue(0d);
        }
        else
        {
            colorButton.setBackground(color);
            // Black or white foreground keeps the "..." readable on light or dark colors.
            colorButton.setForeground(ColorValue.brightness(color) > 100 ? Color.BLACK : Color.WHITE);
            // Inverse of the step in updateTextFromControls: alpha 255 gives 0 %, and alpha 0
            // gives 100 %.
            transparencyModel.setValue(1.0 - color.getAlpha() / 255.0);
        }
    }
}
