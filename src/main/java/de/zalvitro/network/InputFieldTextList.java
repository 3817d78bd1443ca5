/*
 * Lets a multi-valued attribute be typed as one text, with entries separated by the attribute's
 * delimiter pattern. setActualValueFromUI splits the trimmed text, then converts and checks each
 * entry into the value list. On failure it leaves that entry selected and keeps its bounds, so the
 * next focus gain selects it again. A label beside the text shows the entry count, and while the
 * field is focused also the caret's entry number; it is updated on every key release.
 */
package de.zalvitro.network;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class InputFieldTextList<T> extends InputFieldText<T> implements KeyListener {
   private final JPanel listPanel;
   private final JLabel countLabel;
   /**
    * Bounds of the entry being converted; after a failure they still mark the failing entry.
    */
   private int entryStart;
   private int entryEnd;
   
   InputFieldTextList(AttributeType<T> attr) {
      super(attr, 20);
      // the InputField works with only one value, but is used here with text in a multiplicity=multiple situation
      this.textComponent.addKeyListener(this); // to update the count info
      this.textComponent.setToolTipText(infoLabel.getText());
      this.countLabel = new JLabel("", SwingConstants.CENTER);
      countLabel.setFont(PLAIN_LABEL_FONT);
      this.listPanel = new JPanel(new BorderLayout(5, 0), false);
      // Must use the inherited text component or scroll pane here. The overridden
      // getInputComponent returns listPanel, which is still null at this point.
      listPanel.add(super.getInputComponent(), BorderLayout.CENTER);
      listPanel.add(countLabel, BorderLayout.EAST);
   }
   
   @Override
   public void focusGained(FocusEvent ev) {
      super.focusGained(ev);
      updateCountLabel(true);
      // Runs after super.focusGained has selected all text, and narrows the selection to the
      // failing entry when it does not start at offset 0.
      if (entryStart > 0) {
         textComponent.select(entryStart, entryEnd);
      }
   }
   
   @Override
   public void focusLost(FocusEvent ev) {
      super.focusLost(ev);
      updateCountLabel(false);
   }
   
   // KeyListener
   
   @Override
   public void keyTyped(KeyEvent ev) {
      // not used
   }
   
   @Override
   public void keyPressed(KeyEvent ev) {
      // not used
   }
   
   @Override
   public void keyReleased(KeyEvent ev) {
      updateCountLabel(true);
   }
   
   @Override
   JComponent getInputComponent() {
      return listPanel;
   }
   
   @Override
   void setUIFromActualValue() {
      super.setUIFromActualValue();
      updateCountLabel(false);
   }
   
   @Override
   void setActualValueFromUI() {
      actualValue.clearImpl();
      String input = textComponent.getText().trim();
      // Writes the trimmed text back so the stored entry offsets match the displayed text when an
      // entry is selected.
      textComponent.setText(input);
      if (input.length() == 0) {
         return;
      }
      entryStart = 0;
      Matcher matcher = attributeType.getValueDelimiterPattern().matcher(input);
      while (matcher.find()) {
         entryEnd = matcher.start();
         convertEntry(input);
         entryStart = matcher.end();
      }
      entryEnd = input.length();
      convertEntry(input);
      entryStart = 0; // all entries converted, so no failed entry needs to be selected on the next focus gain
      // Checked only after every entry has converted, so too many values fail as a whole.
      if (attributeType.multiplicity.compareCount(actualValue.size()) > 0) {
         throw new MultiplicityException("Too much values for " + attributeType + "!");
      }
   }
   
   private void convertEntry(String input) {
      String entry = input.substring(entryStart, entryEnd);
      T val = null;
      try {
         val = attributeType.convertFromInput(entry);
         attributeType.checkAllowedValues(val);
      }
      catch (RuntimeException ex) {
         textComponent.select(entryStart, entryEnd);
         throw ex;
      }
      if (val != null) {
         actualValue.addImpl(val);
      }
   }
   
   private void updateCountLabel(boolean withPos) {
      String input = textComponent.getText();
      int caret = textComponent.getCaretPosition();
      int entryIndex = 0;
      int numEntries = 0;
      if (input.length() > 0) {
         // With a pattern matching ", ", the text "a, b, c" and caret 4 give matches at 1 and 4,
         // so entry 2 of 3 and the label "(2/3)  ". Empty text gives zero entries.
         Matcher matcher = attributeType.getValueDelimiterPattern().matcher(input);
         while (matcher.find()) {
            numEntries++;
            if (caret > matcher.start()) {
               entryIndex++;
            }
         }
         entryIndex++;
         numEntries++;
      }
      StringBuilder sb = new StringBuilder("(");
      if (withPos) {
         sb.append(entryIndex);
         sb.append("/");
      }
      sb.append(numEntries);
      sb.append(")  ");
      countLabel.setText(sb.toString());
      countLabel.invalidate();
      listPanel.validate(); // otherwise the new size of the label doesnt make it to the effective layout...
   }
}
