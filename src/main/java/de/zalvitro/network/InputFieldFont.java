/*
 * Edits a font attribute through a text field plus a "..." button that opens a font chooser. The
 * chooser starts from the font decoded from the current text, and on approval the chosen font is
 * written back as text and checked like typed input, so the text field stays the single source of
 * the value.
 */
package de.zalvitro.network;

import de.zalvitro.network.uiservice.JFontChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class InputFieldFont extends InputFieldText<Font>
{
    private final JPanel fontPanel;
    protected JButton chooseButton;

    InputFieldFont(AttributeType<Font> attrType)
    {
        super(attrType, 12);

        NetworkApplication app = attrType.network().application();

        textComponent.setToolTipText(app.i18n("DIALOG-IFFontTextField-TOOLTIP"));
        fontPanel = new JPanel(new BorderLayout(8, 0));
        fontPanel.add(textComponent, BorderLayout.CENTER);

        chooseButton = new JButton("...");
        chooseButton.setToolTipText(app.i18n("DIALOG-IFFontButton-TOOLTIP"));
        chooseButton.setFont(chooseButton.getFont().deriveFont(16f));
        chooseButton.putClientProperty("JButton.buttonType", "square");
        chooseButton.setPreferredSize(new Dimension(48, textComponent.getPreferredSize().height));
        chooseButton.addActionListener(this);
        fontPanel.add(chooseButton, BorderLayout.EAST);
    }


    @Override
    public void actionPerformed(ActionEvent ev)
    {
        if (ev.getSource() == textComponent)
            super.actionPerformed(ev);
        else
        {
            JFontChooser fontChooser = new JFontChooser();
            // Font.decode falls back to a default font for text it cannot parse, so the chooser
            // always gets a font.
            fontChooser.setSelectedFont(Font.decode(textComponent.getText()));
            int result = fontChooser.showDialog(fontPanel);
            // 0: the dialog was approved
            if (result == 0)
            {
                Font font = fontChooser.getSelectedFont();
                // The chosen font is turned back into text that the inherited parsing accepts,
                // then checkValue stores it and updates the error markers.
                textComponent.setText(JFontChooser.redecode(font));
                super.checkValue();
            }
        }
    }


    @Override
    JComponent getInputComponent()
    {
        return fontPanel;
    }


    @Override
    void setEditable(boolean editable)
    {
        // The button follows the text field's editable state so a read-only attribute cannot be
        // changed through the chooser.
        super.setEditable(editable);

        chooseButton.setEnabled(editable);
    }
}
