package de.zalvitro.network;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * An InputFieldChoice is a field in which the user may choose one of a given list of values.
 * <p>
 * The slot value of the {@link #actualValue} may have only the allowed values of the attribute type.
 */
@SuppressWarnings("serial")
class InputFieldChoice<T> extends InputField<T> implements ItemListener
{
    private final JComboBox<String> choiceField;

    /**
     * Specifies what is to be shown when the choiceField holds a <code>null</code> value.
     * If the combo contains such a value, it can be set by clicking it.
     */
    private final String nullEntry;

    private boolean listeningToItemChanged;

    InputFieldChoice(AttributeType<T> attrType)
    {
        super(attrType);

        nullEntry = attributeType.network().application().i18n("NAME-NoValue");
        choiceField = new JComboBox<>();
        choiceField.setFont(choiceField.getFont().deriveFont(Font.PLAIN));
        choiceField.addItemListener(this);
        choiceField.addFocusListener(this);
        choiceField.getComponent(0).addFocusListener(this);

        // Kept false while items are added and selected, so the item events from filling are not
        // taken as user choices.
        listeningToItemChanged = false;
        for (int i = 0; i < attributeType.allowedValuesCount(); i++)
            choiceField.addItem(attributeType.convertToInput(attributeType.getValue(i)));
        if (attributeType.multiplicity.isOptional())
            choiceField.addItem(nullEntry);
        choiceField.setRenderer(new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                // Use default list cell renderer (handles selection and focus background).
                JLabel lab = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value == nullEntry)
                    lab.setToolTipText(null);
                else if (index >= 0 && attributeType instanceof ATEnum)
                    lab.setToolTipText(((ATEnum) attributeType).getToolTipText(index));

                if (attributeType instanceof ATNumeric)
                    lab.setHorizontalAlignment(JLabel.RIGHT);
                return lab;
            }
        });
    }


    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // Only SELECTED is handled, because each change also sends a DESELECTED event for the old
        // item.
        if (listeningToItemChanged && e.getStateChange() == ItemEvent.SELECTED)
        {
            // Because the JComboBox is not a text field, the value has to be stored immediately.
            super.checkValue();
            choiceField.transferFocus();
        }
    }


    @Override
    JComponent getInputComponent()
    {
        return choiceField;
    }

    @Override
    JComponent getFocusComponent()
    {
        return choiceField;
    }

    @Override
    void setEditable(boolean editable)
    {
        choiceField.setEnabled(editable);
    }


    @Override
    void setUIFromActualValue()
    {
        listeningToItemChanged = false;

        // A mandatory attribute shows the null entry only while its value is empty. Once a value
        // is set, the user can no longer choose "no value".
        if (attributeType.multiplicity.isMandatory())
        {
            boolean shouldBeNullable = actualValue.isEmpty();
            int nullEntryIndex = -1;
            for (int i = 0; i < choiceField.getItemCount(); i++)
                if (choiceField.getItemAt(i).equals(nullEntry))
                {
                    nullEntryIndex = i;
                    break;
                }

            if (nullEntryIndex < 0)
            {
                if (shouldBeNullable)
                    choiceField.addItem(nullEntry);
            }
            else if (! shouldBeNullable)
                choiceField.removeItemAt(nullEntryIndex);
        }
        // setSelectedItem fires item events, which are ignored because the flag is still false.
        choiceField.setSelectedItem(actualValue.isEmpty() ? nullEntry : attributeType.convertToInput(actualValue.get()));

        listeningToItemChanged = true;
    }


    @Override
    void setActualValueFromUI()
    {
        // Identity comparison works because the combo holds exactly the nullEntry instance. Every
        // other item's index equals its index in the allowed values, because the null entry is
        // only ever appended last.
        if (choiceField.getSelectedItem() == nullEntry)
            actualValue.clearImpl();
        else
            actualValue.setImpl(attributeType.getValue(choiceField.getSelectedIndex()));
    }
}
