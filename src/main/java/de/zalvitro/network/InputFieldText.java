package de.zalvitro.network;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 * Basic class for Input Fields that work with a JTextComponent.
 *
 * @param <T>
 * @see InputField
 */
class InputFieldText<T> extends InputField<T> implements ActionListener {
   //~ Instance fields ................................................................................................

   /** ... whether the focus was transferred internally after accepting the value with Enter, so the value is not checked again on focus loss */
   private boolean internalFocusTransfer;
   /** ... reference to the visual input component to access common functions */
   JTextComponent textComponent;
   /** ... the component that needs to be set into the UI */
   JComponent inputComponent;

   //~ Constructor ....................................................................................................

   InputFieldText(AttributeType<T> attrType, int columns) {
      super(attrType);
      // Lines are clamped to 1..100, e.g. 0 gives a single-line field and 250 gives 100 lines.
      final int lines = Math.min(Math.max(1, attrType.inputFieldLook.lines()), 100); // put restrictions on dimensions
      // Only the single-line field accepts with Enter. In a text area Enter inserts a newline, so
      // multi-line text is checked only on focus loss.
      if (lines == 1) {
         JTextField tf = new JTextField(columns); // accepting Enter is done with an ActionListener on the textfield itself
         tf.addActionListener(this);
         if ((attrType instanceof ATNumeric) && ( ! attrType.entityType.network().application().isNumbersLeftAligned())) {
            tf.setHorizontalAlignment(SwingConstants.RIGHT);
         }
         textComponent = tf;
         inputComponent = textComponent;
      }
      else {
         JTextArea ta = new JTextArea(lines, columns);
         ta.setTabSize(attrType.inputFieldLook.tabSize());
         textComponent = ta;
         // For text areas, the scroll pane goes into the layout while the area itself gets the
         // text and the listeners.
         inputComponent = new JScrollPane(textComponent, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      }
      String fontSpec = attrType.inputFieldLook.font();
      // An empty spec keeps the default font.
      if (fontSpec.length() != 0) {
         textComponent.setFont(Font.decode(fontSpec));
      }
      textComponent.addFocusListener(this); // check value on lost focus
      // any key press marks the value as not accepted
      textComponent.addKeyListener(new KeyAdapter() {
         /**
          * Markiert den Wert bei jedem Tastendruck als nicht akzeptiert.
          * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
          */
         @Override
         public void keyPressed(KeyEvent e) {
            setAccepted(false);
         }
      });
      internalFocusTransfer = false;
   }

   //~ Methods ........................................................................................................

   @Override
   public void actionPerformed(ActionEvent ev) {
      // Focus moves on only when the value is accepted; on failure the user stays in the field.
      if (checkValue()) {
         // Set before transferFocus so the focusLost it causes does not check the same value a
         // second time.
         internalFocusTransfer = true;
         textComponent.transferFocus(); // accepting Enter will go to next component
      }
   }

   @Override
   public void focusGained(FocusEvent ev) {
      super.focusGained(ev);
      textComponent.selectAll();
   }

   @Override
   public void focusLost(FocusEvent ev) {
      super.focusLost(ev);
      if ( ! internalFocusTransfer) {
         checkValue();
      }
      // Reset every time, so only the one focus loss right after Enter is skipped.
      internalFocusTransfer = false;
   }

   @Override
   JComponent getInputComponent() {
      return inputComponent;
   }

   @Override
   JComponent getFocusComponent() {
      return textComponent;
   }

   @Override
   void setEditable(boolean editable) {
      textComponent.setEditable(editable);
      // Non-editable fields also drop out of focus traversal.
      textComponent.setFocusable(editable);
   }

   @Override
   void setUIFromActualValue() {
      textComponent.setText(attributeType.asString(actualValue));
   }

   @Override
   void setActualValueFromUI() {
      try {
         // Input is trimmed first. A null result clears the value without checking allowed values.
         T inpVal = attributeType.convertFromInput(textComponent.getText().trim());
         if (inpVal == null) {
            actualValue.clearImpl();
         }
         else {
            attributeType.checkAllowedValues(inpVal);
            actualValue.setImpl(inpVal);
         }
      }
      catch (RuntimeException ex) {
         textComponent.selectAll();
         throw ex;
      }
   }
}
