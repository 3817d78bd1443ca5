/*
 * Edits a file attribute through a text field with a "..." button beside it in one panel. Typing
 * is handled by the inherited text field logic; the button opens the application's file dialog,
 * configured from the ATFile flags and from optional localized approve text and filter entries
 * keyed by the slot field name. A chosen path is written into the text field and checked like
 * typed input.
 */
package de.zalvitro.network;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A {@link InputField} for file references.
 */
@SuppressWarnings("serial")
class InputFieldFile extends InputFieldText<File>
{
    protected JPanel filePanel;
    protected JButton chooseButton;


    InputFieldFile(AttributeType<File> attrType)
    {
        super(attrType, 12);

        NetworkApplication app = attrType.network().application();

        textComponent.setToolTipText(app.i18n("DIALOG-IFFileTextField-TOOLTIP", attrType.network().baseDir()));
        filePanel = new JPanel(new BorderLayout(8, 0));
        filePanel.add(textComponent, BorderLayout.CENTER);

        chooseButton = new JButton("...");
        chooseButton.setToolTipText(app.i18n("DIALOG-IFFileButton-TOOLTIP"));
        chooseButton.setFont(chooseButton.getFont().deriveFont(16f));
        chooseButton.putClientProperty("JButton.buttonType", "square");
        // The button takes the text field's preferred height so both line up in the row.
        chooseButton.setPreferredSize(new Dimension(48, textComponent.getPreferredSize().height));
        chooseButton.addActionListener(this);
        filePanel.add(chooseButton, BorderLayout.EAST);
    }


    @Override
    public void actionPerformed(ActionEvent ev)
    {
        if (ev.getSource() == textComponent)
            super.actionPerformed(ev);
        else
        {
            Network network = attributeType.network();
            // The current text, resolved against the network, becomes the dialog's starting file.
            File f = new File(textComponent.getText());
            f = network.resolveRelativeFile(f);

            String specialApproveButtonText = network.application().i18nEntityType(attributeType.clientClass(), attributeType.slotFieldName() + "-APPROVETEXT", null);

            FileFilter filter = null;
            // Format of the filter text: "description:ext1:ext2:..."
            String fileNameFilter = network.application().i18nEntityType(attributeType.clientClass(), attributeType.slotFieldName() + "-FILEFILTER", null);
            // A missing or empty filter entry leaves filter null and the dialog unfiltered.
            if (fileNameFilter != null && ! fileNameFilter.isEmpty())
            {
                // For example "Images:png:jpg" gives the description "Images" and the extensions
                // {png, jpg}.
                String[] elems = fileNameFilter.split(":");
                String filterDescr = elems[0];
                String[] extensions = new String[elems.length - 1];
                for (int i = 0; i < extensions.length; i++)
                    extensions[i] = elems[i + 1];

                filter = new FileNameExtensionFilter(filterDescr, extensions);
            }

            ATFile fileAttr = (ATFile) attributeType;
            f = network.application().getUIProvider().askForFile(fileAttr.forSaving, fileAttr.dirsOnly, fileAttr.showHiddenFiles,
                                                                 specialApproveButtonText, filter, f);
            // A null result leaves the field unchanged; otherwise checkValue parses the new text
            // and sets or clears the error markers.
            if (f != null)
            {
                textComponent.setText(f.getPath());
                super.checkValue();
            }
        }
    }

    @Override
    JComponent getInputComponent()
    {
        return filePanel;
    }

    @Override
    void setEditable(boolean editable)
    {
        super.setEditable(editable);

        chooseButton.setEnabled(editable);
    }
}
