/*
 * Shows an attribute's allowed values as one group of radio buttons. A no-value button is added
 * when the attribute is optional, or, for a mandatory attribute, while it holds no value.
 * Selecting a button triggers the inherited value check and moves focus past the group. The
 * listeningToItemChanged flag stops programmatic selection in setUIFromActualValue from doing the
 * same. setActualValueFromUI maps the selected button back to its allowed value by list position.
 */
package de.zalvitro.network;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class InputFieldRadioButtons<T> extends InputField<T> implements ItemListener {
   /**
    * Shared by all instances and filled once, from the first instance's application texts.
    */
   private static String NULL_ENTRY = null;
   
   private final JPanel buttonPanel;
   private final ButtonGroup group;
   private final ArrayList<JRadioButton> valueButtons;
   private JRadioButton noValueButton;
   private boolean listeningToItemChanged;
   
   InputFieldRadioButtons(AttributeType<T> attr) {
      super(attr);
      if (NULL_ENTRY == null) {
         NULL_ENTRY = attributeType.network().application().i18n("NAME-NoValue");
      }
      this.buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
      this.valueButtons = new ArrayList<>(attributeType.allowedValuesCount() + 1); // +1 for eventual NULL_ENTRY
      this.group = new ButtonGroup();
      this.listeningToItemChanged = false;
      
      for (int i = 0; i < attributeType.allowedValuesCount(); i++) {
         JRadioButton b = new JRadioButton(attributeType.convertToInput(attributeType.getValue(i)));
         valueButtons.add(b);
         // Enum attributes give each button its own tooltip; otherwise addRadioButton falls back
         // to the attribute info.
         addRadioButton(b, (attributeType instanceof ATEnum) ? ((ATEnum) attributeType).getToolTipText(i) : null);
      }
      if (attributeType.multiplicity.isOptional()) {
         noValueButton = new JRadioButton(NULL_ENTRY);
         addRadioButton(noValueButton, null);
      }
   }
   
   private void addRadioButton(JRadioButton button, String tooltip) {
      button.setToolTipText((tooltip == null) ? attributeType.getInfo() : tooltip);
      button.addItemListener(this);
      button.addFocusListener(this);
      group.add(button);
      buttonPanel.add(button);
   }
   
   @Override
   public void itemStateChanged(ItemEvent e) {
      // Changing the selection also fires DESELECTED on the old button. Only SELECTED reacts, so
      // the value is checked once per change.
      if (listeningToItemChanged && (e.getStateChange() == ItemEvent.SELECTED)) {
         super.checkValue();
         Component[] comps = buttonPanel.getComponents();
         comps[comps.length - 1].transferFocus(); // to get out of the button group and back to the next element in the parent container
      }
   }
   
   @Override
   JComponent getInputComponent() {
      return buttonPanel;
   }
   
   @Override
   JComponent getFocusComponent() {
      return valueButtons.get(0);
   }
   
   @Override
   void setEditable(boolean editable) {
      for (Component comp : buttonPanel.getComponents()) {
         comp.setEnabled(editable);
      }
   }
   
   @Override
   void setUIFromActualValue() {
      listeningToItemChanged = false;
      // Mandatory attributes keep the no-value button only while the value is empty. It is
      // appended at the end of the panel when needed, and fully detached, listeners included, once
      // a value exists.
      if (attributeType.multiplicity.isMandatory()) {
         boolean shouldBeNullable = actualValue.isEmpty();
         if (noValueButton == null) {
            if (shouldBeNullable) {
               noValueButton = new JRadioButton(NULL_ENTRY);
               addRadioButton(noValueButton, null);
            }
         }
         else if ( ! shouldBeNullable) {
            noValueButton.removeItemListener(this);
            noValueButton.removeFocusListener(this);
            group.remove(noValueButton);
            buttonPanel.remove(noValueButton);
            noValueButton = null;
         }
      }
      if (actualValue.isEmpty()) {
         noValueButton.setSelected(true);
      }
      else {
         // Selects the button whose allowed value equals the actual value, and the ButtonGroup
         // deselects the rest. If no allowed value matches, the previous selection stays.
         for (int i = 0; i < attributeType.allowedValuesCount(); i++) {
            if (attributeType.getValue(i).equals(actualValue.get())) {
               valueButtons.get(i).setSelected(true);
            }
         }
      }
      listeningToItemChanged = true;
   }
   
   @Override
   void setActualValueFromUI() {
      // i tracks the position in valueButtons, which matches the allowed value indices because
      // buttons were added in that order. If no value button is selected, the result is null.
      int i = 0;
      for (JRadioButton b : valueButtons) {
         if (b.isSelected()) {
            actualValue.setImpl(attributeType.getValue(i));
            return;
         }
         i++;
      }
      actualValue.setImpl(null);
   }
}
