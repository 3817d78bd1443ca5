/*
 * Collects the definition of a user block in a modal Swing dialog and then generates that block's
 * files. The dialog gathers a name, a group, a source language, state counts, descriptions, and
 * four tables for inputs, outputs, parameters and strings. Typing a name refreshes the read-only
 * function field, and the group combo sets the groupType letter and group number that the code
 * generator later receives. Finish validates the fields and hides the dialog with RET_OK; Cancel
 * or the window's close box asks for confirmation first and hides it with RET_CANCEL. writeSources
 * then reads the same widgets to write a language source via CodeCreator, a Java block class, an
 * appended properties snippet and a LaTeX picture.
 */
package eu.zalvino.blockwizard;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Application-modal wizard dialog; its widget fields are created in initComponents and read again
 * by writeSources after the dialog is hidden.
 */
public class InselBlockWizard extends JDialog
{
   /**
    * Values reported by getReturnCode. returnCode starts at 0, so it reads as RET_CANCEL until
    * Finish succeeds.
    */
   public static final int RET_CANCEL = 0;
   public static final int RET_OK     = 1;
   
   /**
    * Returncode: ok, cancel
    */
   private       int  returnCode;
   /**
    * Starting values only: the constructor selects "Standard Block", which fires the combo's
    * action listener and sets these to "S" and 3.
    */
   private       String groupType   =  "S";
   private       int    group       =  1;
   /**
    * Directory searched by userBlockExists for a clash; writeSources takes its own directory
    * parameter of the same name, which shadows this field there.
    */
   private final File userBlocksSrcDir;
   
   public InselBlockWizard(Frame owner,File userBlocksSrcDir)
   {
      // Application-modal, so a setVisible(true) call on this dialog blocks until attemptToCancel
      // or a successful Finish hides it.
      super(owner,ModalityType.APPLICATION_MODAL);
      this.userBlocksSrcDir = userBlocksSrcDir;
      // Must run first, because every widget field used below is still null until initComponents
      // creates it.
      initComponents();
      // Every insert, removal or attribute change in the name field recomputes functionName, so
      // txtFunction always shows "ub" plus the lower-cased name.
      txtBlockName.getDocument().addDocumentListener(new DocumentListener()
      {
         public void insertUpdate(DocumentEvent e)
         {
            txtFunction.setText(functionName());
         }

         public void removeUpdate(DocumentEvent e)
         {
            txtFunction.setText(functionName());
         }

         public void changedUpdate(DocumentEvent e)
         {
            txtFunction.setText(functionName());
         }
      });
      // setSelectedItem notifies ActionListeners, so cmbGroupTypeActionPerformed runs here and
      // groupType and group match the shown item from the start.
      cmbGroupType.setSelectedItem("Standard Block");
      // The panels are configured only after initComponents has constructed them.
      iOPanelInputs.setIoPanel("tblInputs");
      iOPanelOutputs.setIoPanel("tblOutputs");
      pSPanelParameters.setPsPanel("tblParameters");
      pSPanelStrings.setPsPanel("tblStrings");
   }
   
   /**
    * Creates every widget, wires the button, combo and window listeners to the handler methods
    * below, builds the two GroupLayouts and packs the dialog.
    */
   private void initComponents()
   {

      tabTable = new JTabbedPane();
      pnlBlock = new JPanel();
      lblFunction = new JLabel();
      txtFunction = new JTextField();
      lblBlockName = new JLabel();
      txtBlockName = new JTextField();
      lblGroupType = new JLabel();
      cmbGroupType = new JComboBox<>();
      lblLanguage = new JLabel();
      cmbLanguage = new JComboBox<>();
      lblIPs = new JLabel();
      txtIPs = new JTextField();
      lblRPs = new JLabel();
      txtRPs = new JTextField();
      jLabel1 = new JLabel();
      jTextFieldShortDescription = new JTextField();
      lblDescription = new JLabel();
      jScrollPane1 = new JScrollPane();
      txtDescription1 = new JTextArea();
      iOPanelInputs = new IOPanel();
      iOPanelOutputs = new IOPanel();
      pSPanelParameters = new PSPanel();
      pSPanelStrings = new PSPanel();
      btnFinish = new JButton();
      btnCancel = new JButton();
      btnHelp = new JButton();

      // The close box does nothing by itself; the WindowAdapter below routes it to
      // attemptToCancel, so closing the window also asks for confirmation and sets RET_CANCEL.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      setTitle("INSEL Block Wizard");
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent evt)
         {
            formWindowClosing(evt);
         }
      });

      tabTable.setName("tabTable");

      pnlBlock.setName("pnlBlock");

      lblFunction.setText("Block Function");
      lblFunction.setName("lblFunction");

      txtFunction.setEditable(false);
      txtFunction.setColumns(10);
      txtFunction.setName("txtFunction");

      lblBlockName.setText("Block Name UB+ ");
      lblBlockName.setName("lblBlockName");

      txtBlockName.setColumns(10);
      txtBlockName.setName("txtBlockName");

      lblGroupType.setText("Group");
      lblGroupType.setName("lblGroupType");

      // These labels must match the string literals compared in cmbGroupTypeActionPerformed
      // exactly, or a selection leaves groupType and group unchanged.
      cmbGroupType.setModel(new DefaultComboBoxModel<>(new String[]{"Constant Block",
                                                                    "Timer Block",
                                                                    "Standard Block",
                                                                    "Loop Block",
                                                                    "Delay Block",
                                                                    "If Block"}));
      cmbGroupType.setName("cmbGroupType");
      cmbGroupType.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            cmbGroupTypeActionPerformed(evt);
         }
      });

      lblLanguage.setText("Language");
      lblLanguage.setName("lblLanguage");

      // The selected string is passed unchanged to CodeCreator.createCodeCreator in
      // extensionOfSelectedLanguage and writeSources.
      cmbLanguage.setModel(new DefaultComboBoxModel<>(new String[]{"C++",
                                                                   "Fortran 77",
                                                                   "Fortran 90"}));
      cmbLanguage.setName("cmbLanguage");

      lblIPs.setText("Number of integer states");
      lblIPs.setName("lblIPs");

      txtIPs.setColumns(3);
      // Both state counts start at "0", so they pass the empty and numeric checks unless the user
      // edits them.
      txtIPs.setText("0");
      txtIPs.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      txtIPs.setName("txtIPs");

      lblRPs.setText("Number of double states");
      lblRPs.setName("lblRPs");

      txtRPs.setColumns(3);
      txtRPs.setText("0");
      txtRPs.setName("txtRPs");

      jLabel1.setText("Short Description");
      jLabel1.setName("jLabel1");

      jTextFieldShortDescription.setName("jTextFieldShortDescription");

      lblDescription.setText("Long Description");
      lblDescription.setName("lblDescription");

      jScrollPane1.setName("jScrollPane1");

      txtDescription1.setTabSize(3);
      txtDescription1.setName("txtDescription1");
      jScrollPane1.setViewportView(txtDescription1);

      // Block tab: a left column of labels with name, function, group and language fields, and a
      // right column with the two state counts; the description area takes the remaining height.
      GroupLayout pnlBlockLayout = new GroupLayout(pnlBlock);
      pnlBlock.setLayout(pnlBlockLayout);
      pnlBlockLayout.setHorizontalGroup(
         pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pnlBlockLayout.createSequentialGroup().addContainerGap().addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pnlBlockLayout.createSequentialGroup().addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1).addComponent(lblDescription)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE).addComponent(jTextFieldShortDescription, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE))).addGroup(pnlBlockLayout.createSequentialGroup().addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pnlBlockLayout.createSequentialGroup().addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblFunction).addComponent(lblGroupType).addComponent(lblLanguage)).addGap(18, 18, 18).addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(cmbLanguage, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(cmbGroupType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(txtFunction).addComponent(txtBlockName))).addComponent(lblBlockName)).addGap(60, 60, 60).addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblIPs).addComponent(lblRPs)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(txtIPs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(txtRPs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))).addContainerGap())
      );
      pnlBlockLayout.setVerticalGroup(
         pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pnlBlockLayout.createSequentialGroup().addContainerGap().addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblFunction).addComponent(txtFunction, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pnlBlockLayout.createSequentialGroup().addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblBlockName).addComponent(txtBlockName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(lblIPs)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblGroupType).addComponent(cmbGroupType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(lblRPs).addComponent(txtRPs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cmbLanguage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(lblLanguage))).addComponent(txtIPs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(14, 14, 14).addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(jTextFieldShortDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(18, 18, 18).addGroup(pnlBlockLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblDescription).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)).addContainerGap())
      );

      tabTable.addTab("Block", pnlBlock);

      iOPanelInputs.setName("iOPanelInputs");
      tabTable.addTab("Inputs", iOPanelInputs);

      iOPanelOutputs.setName("iOPanelOutputs");
      tabTable.addTab("Outputs", iOPanelOutputs);

      pSPanelParameters.setName("pSPanelParameters");
      tabTable.addTab("Parameters", pSPanelParameters);

      pSPanelStrings.setName("pSPanelStrings");
      tabTable.addTab("Strings", pSPanelStrings);

      btnFinish.setText("Finish");
      btnFinish.setName("btnFinish");
      btnFinish.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            btnFinishActionPerformed(evt);
         }
      });

      btnCancel.setText("Cancel");
      btnCancel.setName("btnCancel");
      btnCancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            btnCancelActionPerformed(evt);
         }
      });

      btnHelp.setText("Help");
      btnHelp.setName("btnHelp");
      btnHelp.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            btnHelpActionPerformed(evt);
         }
      });

      // Content pane: the tabbed pane stretches to fill the dialog, and Help, Cancel and Finish
      // sit right-aligned in a row beneath it.
      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(tabTable, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING,layout.createSequentialGroup().addComponent(btnHelp).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnCancel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnFinish))).addContainerGap())
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,layout.createSequentialGroup().addContainerGap().addComponent(tabTable, GroupLayout.DEFAULT_SIZE, 351, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnFinish).addComponent(btnCancel).addComponent(btnHelp)).addContainerGap())
      );

      pack();
   }

   /**
    * Maps the selected label to a one-letter group type and a group number, for example "Loop
    * Block" gives "L" and 4; both values are passed to CodeCreator.writeCode by writeSources.
    */
   private void cmbGroupTypeActionPerformed(ActionEvent evt)
   {
      if (cmbGroupType.getSelectedItem().equals("Constant Block"))
      {
         groupType   =  "C";
         group       =  1;
      }
      else
         if (cmbGroupType.getSelectedItem().equals("Timer Block"))
         {
            groupType   =  "T";
            group       =  2;
         }
         else
            if (cmbGroupType.getSelectedItem().equals("Standard Block"))
            {
               groupType   =  "S";
               group       =  3;
            }
            else
               if (cmbGroupType.getSelectedItem().equals("Loop Block"))
               {                  
                  groupType   =  "L";
                  group       =  4;
               }
               
               else
                  if (cmbGroupType.getSelectedItem().equals("Delay Block"))
                  {
                     groupType   =  "D";
                     group       =  5;
                  }                  
                  else
                     if (cmbGroupType.getSelectedItem().equals("If Block"))
                     {
                        groupType   =  "I";
                        group       =  6;
                     } 
                              
   }
   
   /**
    * Runs the checks in order and stops at the first failure, which shows a message and returns
    * false; reaching the end of the try means every check passed.
    */
   private boolean checkRequiredFields()
   {
      // A fresh JFrame serves only as the parent of the message dialogs below.
      JFrame frame = new JFrame();

      if (txtBlockName.getText().equals(""))
      {
         JOptionPane.showMessageDialog(frame,"Please specify a block name.");
         return false;
      }
      // The pattern is applied to the name with the "UB" prefix, so the leading [A-Z] is always
      // met by U and the typed part may hold at most 29 characters from A-Z, 0-9 and _. For
      // example "foo_1" becomes "UBFOO_1" and passes, while "my block" becomes "UBMY BLOCK" and
      // fails on the space. Lower-case input is accepted because it is upper-cased first.
      if (! upperCaseBlockName().matches("[A-Z][A-Z0-9_]{0,30}"))
      {
         JOptionPane.showMessageDialog(frame,
                                       "The block name may only contain letters, digits and _,"
                                     + " at most 31 characters with UB.");
         return false;
      }
      // Rejects a name for which a source file or an existing user block is already found, so
      // generated files are not written over an existing block.
      if (userBlockExists())
      {
         JOptionPane.showMessageDialog(frame,"A user block "+upperCaseBlockName()
                                     + " already exists.");
         return false;
      }
      if (txtIPs.getText().equals(""))
      {
         JOptionPane.showMessageDialog(frame,"Please specify the number of integers.");
         return false;
      }
      if (txtRPs.getText().equals(""))
      {
         JOptionPane.showMessageDialog(frame,"Please specify the number of reals.");
         return false;
      }
      
      // Only the integer-state count is parsed here; the double-state count is checked for number
      // format later by textfieldFormatting in btnFinishActionPerformed.
      try 
      { 
         if (Integer.parseInt(txtIPs.getText())>=0)
            return true; 
         else
         {
            JOptionPane.showMessageDialog(frame,"The number of integers must not be negative.");
            return false;
         }
      } 
      catch(NumberFormatException ex)
      { 
         // On non-numeric text the field is cleared and focused so the user can retype it.
         JOptionPane.showMessageDialog(null, "Please specify a numerical value.", "Invalid Number Format",JOptionPane.INFORMATION_MESSAGE);
         txtIPs.setText(null);      
         txtIPs.requestFocus();
         return false;
      }
   }
   
   /**
    * Returns whether the field's text parses as an int, with negative values accepted; on failure
    * it shows a message, clears the field and gives it focus.
    */
   private boolean textfieldFormatting(JTextField textfield)
   {
      try 
      { 
         Integer.parseInt(textfield.getText()); 
         return true; 
      } 
      catch(NumberFormatException ex)
      { 
         JOptionPane.showMessageDialog(null, "Please specify a numerical value.", "Invalid Number Format",JOptionPane.INFORMATION_MESSAGE);
         textfield.setText(null);      
         textfield.requestFocus();
         return false;
      }
   }

   
   private void btnFinishActionPerformed(ActionEvent evt)
   {
      // Cancel stays disabled while validation dialogs may be open and is re-enabled afterwards,
      // whether or not validation passed.
      btnCancel.setEnabled(false);
      // Short-circuit order: the later format checks run only when checkRequiredFields passed, and
      // txtRPs is checked only after txtIPs.
      if (checkRequiredFields()&&textfieldFormatting(txtIPs)&&textfieldFormatting(txtRPs))
      {
         // Runs on all four panels only after every check passed, before the result is recorded
         // and the dialog is hidden.
         pSPanelParameters.tableCellEdit();
         pSPanelStrings.tableCellEdit();
         iOPanelInputs.tableCellEdit();
         iOPanelOutputs.tableCellEdit();
         // Setting RET_OK before hiding matters because hiding releases the blocked
         // setVisible(true) call, and the caller can then read getReturnCode.
         returnCode = RET_OK;
         setVisible(false);
      }
      btnCancel.setEnabled(true);
   }

   private void btnCancelActionPerformed(ActionEvent evt)
   {
      attemptToCancel();
   }

   private void btnHelpActionPerformed(ActionEvent evt)
   {
      // Shows the help page bundled next to this class on the classpath in a read-only text pane.
      JTextPane tp = new JTextPane();
      tp.setEditable(false);
      try
      {
         // setPage throws IOException for a null URL, so a missing resource only prints a stack
         // trace and the help dialog opens empty.
         tp.setPage(InselBlockWizard.class.getResource("blockWizardHelp.html"));
      }
      catch (IOException ex)
      {
         ex.printStackTrace();      
      }      
      
      // Vertical scrolling only, so the HTML wraps to the pane's width.
      JScrollPane scroller=new JScrollPane(tp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);           
      JOptionPane pane = new JOptionPane(scroller,JOptionPane.INFORMATION_MESSAGE);  
      // createDialog returns a modal dialog, so setVisible(true) below blocks until the user
      // dismisses the help.
      JDialog dialog = pane.createDialog(null, "Block Wizard Help");
      dialog.setBounds(10, 40, 600, 350);
      dialog.setVisible(true);  
   }

   private void formWindowClosing(WindowEvent evt)
   {
      attemptToCancel();
   }

   /**
    * Only a Yes answer records RET_CANCEL and hides the dialog; No or closing the confirmation box
    * leaves the wizard open with its entries intact.
    */
   private void attemptToCancel()
   {
      int cancelResult = JOptionPane.showConfirmDialog(this,
          "Do you really wish to reject any changes and close the Wizard?",
          "",JOptionPane.YES_NO_OPTION);
      if (cancelResult == JOptionPane.YES_OPTION)
      {
         returnCode = RET_CANCEL;
         setVisible(false);
      }
   }

   public int getReturnCode()
   {
      return returnCode;
   }
   
   /**
    * Returns the typed name upper-cased with the "UB" prefix, for example "foo" gives "UBFOO"; it
    * is used for the Java class name, the properties keys and the validity check.
    */
   public String upperCaseBlockName() { return "UB"+txtBlockName.getText().toUpperCase();}
   /**
    * Returns the lower-cased prefixed name, for example "ubfoo", which names the language source
    * file and the existence check's file names.
    */
   public String functionName()
   {
      return upperCaseBlockName().toLowerCase();
   }
   
   /**
    * First looks for ubname.f, .f90 or .cpp directly in the source directory, then asks
    * UserBlockSources.find for the upper-case name. An IOException from find is printed and
    * treated as "no clash".
    */
   private boolean userBlockExists()
   {
      for (String extension : new String[] {".f",".f90",".cpp"})
      {
         if (new File(userBlocksSrcDir,functionName()+extension).exists())
         {
            return true;
         }
      }
      try
      {
         return UserBlockSources.find(userBlocksSrcDir.toPath(),upperCaseBlockName()).isPresent();
      }
      catch (IOException e)
      {
         e.printStackTrace();
         return false;
      }
   }
   
   public String extensionOfSelectedLanguage()
   {
      // Builds a CodeCreator for the selected language only to ask for its extension.
      CodeCreator codeCreator = CodeCreator.createCodeCreator((String)cmbLanguage.getSelectedItem());
      return codeCreator.getExtension();
   }

   /**
    * Reads the min, max and init counts of all four panels and the form fields, then writes four
    * outputs in order: the language source, the Java class, the properties snippet and the .pic
    * picture. The parameter userBlocksSrcDir shadows the field of the same name.
    */
   public void writeSources(File userBlocksDir,File userBlocksSrcDir) throws IOException
   {
      int                 bpMin     =  pSPanelParameters.getMin();
      int                 bpMax     =  pSPanelParameters.getMax();
      int                 bpInit    =  pSPanelParameters.getInit();
      int                 spMin     =  pSPanelStrings.getMin();
      int                 spMax     =  pSPanelStrings.getMax();
      int                 spInit    =  pSPanelStrings.getInit();
      int                 inpMin    =  iOPanelInputs.getMin();
      int                 inpMax    =  iOPanelInputs.getMax();
      int                 inpInit   =  iOPanelInputs.getInit();
      int                 outMin    =  iOPanelOutputs.getMin();
      int                 outMax    =  iOPanelOutputs.getMax();
      int                 outInit   =  iOPanelOutputs.getInit();
      // parseInt throws NumberFormatException on non-numeric text; the Finish checks are what keep
      // these fields numeric.
      int                 nInts     =  Integer.parseInt(txtIPs.getText());
      int                 nReals    =  Integer.parseInt(txtRPs.getText());      
      String              blockName =  upperCaseBlockName();
      String              description=txtDescription1.getText();
      String              shortDescription = jTextFieldShortDescription.getText();
      String              funcName  =  functionName();
      PrintWriter         pw;
      CodeCreator         codeCreator;
      
      // One CodeCreator serves both the source file and the fileType used for the icon names.
      codeCreator = CodeCreator.createCodeCreator((String)cmbLanguage.getSelectedItem());
      
      //.cpp or .f or .f90 code
      //======================================================================================================
      String srcFileName      = userBlocksSrcDir+"/"+funcName+"."+codeCreator.getExtension();
      // The path joins the directory, the function name and the extension with a dot, for example
      // ubfoo plus cpp gives ubfoo.cpp; FileWriter overwrites a file that already has that name.
      File   srcFile          = new File(srcFileName);
      srcFile.createNewFile();
      pw                      = new PrintWriter(new FileWriter(srcFile));
      // Arguments are positional and must follow CodeCreator.writeCode's parameter order.
      codeCreator.writeCode(pw
                          , blockName
                          , description
                          , funcName
                          , inpMin,inpMax,inpInit
                          , iOPanelInputs.getLabels()
                          , outMax,outInit
                          , iOPanelOutputs.getLabels()
                          , bpMin, bpMax, bpInit
                          , pSPanelParameters.getLabels()
                          , spMin, spMax, spInit
                          , pSPanelStrings.getLabels()
                          , nInts, nReals
                          , groupType
                          , group);
      
      //.java-Code
      //======================================================================================================
      String fileType      = codeCreator.getFileType();
      // The Java file is named after the upper-case block name, for example UBFOO.java, which
      // matches the public class emitted by writeJavaCode.
      String javaFileName  = userBlocksSrcDir+"/"+blockName+".java";
      File   javaFile      = new File(javaFileName);
      javaFile.createNewFile();
      // writeJavaCode flushes and closes this writer when it finishes.
      PrintWriter javaPW   = new PrintWriter(new FileWriter(javaFile));
      writeJavaCode(javaPW,blockName
                         , inpMin,inpMax,inpInit
                         , outMin,outMax,outInit
                         , bpMin, bpMax, bpInit
                         , spMin, spMax, spInit
                         , fileType);
      
      //i18nUserBlock.properties-Snippet
      //======================================================================================================
      writeProperties(userBlocksSrcDir,blockName,shortDescription,inpMax, outMax, bpMax, spMax);
      
      //.pic
      //======================================================================================================
      String picFileName      = userBlocksDir+"/doc/pic/"+blockName.toLowerCase()+".pic";
      File   picFile          = new File(picFileName);
      picFile.createNewFile();
      pw                      = new PrintWriter(new FileWriter(picFile));
      // Block parameters and string parameters are counted together for the single parameter label
      // drawn beside the box.
      int parameters = bpMax+spMax;
      // The picture draws the minimum input and output counts, not the maximums.
      writeTexPicture(pw,blockName,inpMin,outMin,parameters,fileType); 
   }
   
   private void writeJavaCode(PrintWriter pw,String blockName
                             ,int inpMin,int inpMax,int inpInit
                             ,int outMin,int outMax,int outInit
                             ,int bpMin, int bpMax, int bpInit
                             ,int spMin, int spMax, int spInit
                             ,String fileType)
{
   // Running suffix for the generated field names, starting at 1 for each group.
   int num = 1;
   //package
   //-----------------------------
   String line;
   line   = "package eu.zalvino.userblock;";
   pw.println(line);

   line   = "";
   pw.println(line);
   
   //imports
   //-----------------------------
   line   = "import de.zalvitro.network.Attribute;";
   pw.println(line);
   line   = "import de.zalvitro.network.schema.Icon;";
   pw.println(line);
   line   = "import de.zalvitro.network.schema.StringType;";
   pw.println(line);
   line   = "import eu.zalvino.block.Block;";
   pw.println(line);
   line   = "import eu.zalvino.block.BlockInfo;";
   pw.println(line);
   line   = "";
   pw.println(line);
   
   //annotation
   //-----------------------------
   line   = "@Icon(path=\"icons/ub"+fileType+".png\")";
   pw.println(line);
   line   = "";
   pw.println(line);
   line   = "@BlockInfo(inMin  = "+inpMin+",";
   pw.println(line);
   line   = "   inMax  = "+inpMax+",";
   pw.println(line);
   line   = "   inIni  = "+inpInit+",";
   pw.println(line);
   line   = "   outMin = "+outMin+",";
   pw.println(line);
   line   = "   outMax = "+outMax+",";
   pw.println(line);
   line   = "   outIni = "+outInit+",";
   pw.println(line);
   line   = "   bpMin  = "+bpMin+",";
   pw.println(line);
   line   = "   bpMax  = "+bpMax+",";
   pw.println(line);
   line   = "   spMin  = "+spMin+",";
   pw.println(line);
   line   = "   spMax  = "+spMax+")";
   pw.println(line);
   line   = "";
   pw.println(line);
   
   //class
   //-----------------------------
   line   = "public final class "+blockName.toUpperCase()+" extends Block <"+blockName.toUpperCase()+">";
   pw.println(line);
   line   = "{";
   pw.println(line);
   if(bpMax>0)
   {
      for (int i = 0; i < bpMax; i++)
      {
         // Column 4 of the parameter table supplies each field's init value in @StringType.
         line = "\tpublic @StringType(init=\""+pSPanelParameters.dataOfCell(i,4)+"\") Attribute<String> bp"+num+";";
         pw.println(line);
         num++;
      }
   }
   // Resets the suffix so string fields are numbered sp1, sp2, and so on, independently of bp.
   num = 1;
   if(spMax>0)
   {
      for (int i = 0; i < spMax; i++)
      {
         line = "\tpublic @StringType(init=\""+pSPanelStrings.dataOfCell(i,4)+"\") Attribute<String> sp"+num+";";
         pw.println(line);
         num++;
      }
   }
   // The blank separator line is written only when at least one field was emitted.
   if(bpMax+spMax>0)
   {
      line   = "";
      pw.println(line);
   }
   
   line   = "   public "+blockName.toUpperCase()+"(){}";
   pw.println(line);
   line   = "}";
   pw.println(line);
   line   = "";
   pw.println(line);

   
   // Closes the writer passed in, so the caller must not write to it afterwards.
   pw.flush();
   pw.close();      
}

   /**
    * Builds one entry keyed by the block name holding the short description, plus for each row i
    * (numbered from 1) keys such as UBFOO.in1 and UBFOO.out1 from column 1 of the IO tables.
    * Parameter and string rows add UBFOO.bp1 and UBFOO.sp1 from column 1 and UBFOO.bp1-DESCR and
    * UBFOO.sp1-DESCR from column 2.
    */
   private void writeProperties(File userBlocksSrcDir,String blockName, String shortDescription, int inpMax, int outMax, int bpMax, int spMax) throws IOException
   {
      // Entries go into SortedProperties, whose keys() enumerates them in ascending order.
      SortedProperties prop = new SortedProperties(); 
      
      prop.put(blockName, shortDescription);

      if(inpMax>0)
      {
         for (int i = 0; i < inpMax; i++)
         {
            String v = iOPanelInputs.dataOfCell(i,1);
            prop.put(blockName+".in"+(i+1), v);
         }
      }

      if(outMax>0)
      {
         for (int i = 0; i < outMax; i++)
         {
            String v = iOPanelOutputs.dataOfCell(i,1);
            prop.put(blockName+".out"+(i+1), v);
         }
      }
      
      if(bpMax>0)
      {
         for (int i = 0; i < bpMax; i++)
         {
            String v = pSPanelParameters.dataOfCell(i,1);
            prop.put(blockName+".bp"+(i+1), v);
            
            String description = pSPanelParameters.dataOfCell(i,2);
            prop.put(blockName+".bp"+(i+1)+"-DESCR",description);
         }
      }

      if(spMax>0)
      {
         for (int i = 0; i < spMax; i++)
         {
            String v = pSPanelStrings.dataOfCell(i,1);
            prop.put(blockName+".sp"+(i+1), v);
           
            String description = pSPanelStrings.dataOfCell(i,2);
            prop.put(blockName+".sp"+(i+1)+"-DESCR",description);
         }
      }

      // Opened in append mode, so each call adds another stored block, with store's comment and
      // date header lines, after whatever the file already contains; earlier entries are never
      // rewritten.
      try(FileOutputStream fos = new FileOutputStream(userBlocksSrcDir+"/i18nUserBlock.properties",true))
      {
         prop.store(fos, " ");
      }
   }
   
   /**
    * Writes a LaTeX picture of the block: an icon placed as a margin label, a framed box with the
    * block name, numbered input arrows above it, output arrows below it and a parameter label to
    * its right. Coordinates are in picture units, with ports 10 units apart.
    */
   private void writeTexPicture(PrintWriter pw,String blockName
                              ,int inMin,int outMin
                              ,int parameters
                              ,String fileType)
{
   int i;
   int o;
   int j;
   int jp1;
   int l;
   int ins;
   int outs;
   int width;
   String line;  

   
   // At most 8 ports per side are drawn; larger counts are capped and marked with an ellipsis in
   // the loops below.
   ins = inMin;
   if(ins>8) ins = 8;
   outs = outMin;
   if(outs>8) outs = 8;

   i = 0;
   o = 0;

   // The side with more ports sets the width, 10 per port, and starts at x=5; the other side stays
   // 0 here and is centred below.
   if(ins>=outs)
   {
      width = ins*10;
      i     = 5;
   }
   else
   {
      width = outs*10;
      o     = 5;
   }
   
   // Minimum width 20, and a single port sits at x=10, the centre of that minimum box.
   if(width<20) width = 20;
   if(ins==1) i = 10;
   if(outs==1) o = 10;

   // Centres the smaller side. For example 4 inputs and 2 outputs give width 40, inputs at 5, 15,
   // 25, 35, and o = (40-10)/2 = 15, so outputs sit at 15 and 25.
   if(i==0) i = (width-(ins-1)*10)/2;
   if(o==0) o = (width-(outs-1)*10)/2;

   line   = "\\mmarginlabel";
   pw.println(line);
   line   = "{";
   pw.println(line);
   line   = "\\begin{picture}(0,0)";
   pw.println(line);
   line   = "\\put(-10,0){";
   pw.println(line);
   // The icon path is relative to the doc/pic output location and uses the same ub-plus-fileType
   // name as the Java @Icon annotation.
   line   = "\\includegraphics[height=10mm]{../../../src/icons/ub"+fileType+".png}}";
   pw.println(line);
   line   = "\\end{picture}";
   pw.println(line);
   line   = "}";
   pw.println(line);
   line   = "\\begin{picture}("+width+",30)(0,0)";
   pw.println(line);

   for(j=0;j<ins;j++)
   {
      jp1 = j+1;
      l = i+j*10;
      // inMin equal to ins means nothing was capped, so every port is numbered. Otherwise ports 1
      // to 7 are numbered and the eighth shows an ellipsis, so inMin 12 draws 1 to 7 and then an
      // ellipsis.
      if(inMin==ins)
      {
         line   = "   \\put("+l+",30){\\makebox(0,0)[t]{\\strut$"+jp1+"$}}";
      }
      else
      {
         if(jp1<8)
            line   = "   \\put("+l+",30){\\makebox(0,0)[t]{\\strut$"+jp1+"$}}";
         else
            line   = "   \\put("+l+",30){\\makebox(0,0)[t]{\\strut$\\ldots$}}";
      }
      pw.println(line);
      // Each input arrow runs from y=25 down 5 units to the box's top edge at y=20.
      line   = "   \\put("+l+",25){\\vector(0,-1){5}}";
      pw.println(line);
   }
   // The box spans y=10 to 20 across the full width, labelled with the upper-case block name.
   line   = "   \\put(0,10){\\framebox("+width+",10){"+blockName.toUpperCase()+"}}";
   pw.println(line);
   if(parameters>0)
   {
      int widthPlus = width+5;
      // One to three parameters are listed individually; more are written as p_1 to p_n, for
      // example p_1 … p_{5} for 5, placed 5 units right of the box.
      switch(parameters)
      {
         case 1: line = "   \\put("+widthPlus+",10){\\makebox(0,0)[bl]{$p_1$}}"; break;
         case 2: line = "   \\put("+widthPlus+",10){\\makebox(0,0)[bl]{$p_1, p_2$}}"; break;
         case 3: line = "   \\put("+widthPlus+",10){\\makebox(0,0)[bl]{$p_1,p_2,p_3$}}"; break;
         default:line = "   \\put("+widthPlus+",10){\\makebox(0,0)[bl]{$p_1 \\ldots p_{"+parameters+"}$}}"; break;
      }
      pw.println(line);
   }
   for(j=0;j<outs;j++)
   {
      jp1 = j+1;
      l = o+j*10;
      // Same capping rule as the inputs: an ellipsis in the eighth slot only when outMin exceeded
      // 8.
      if(outMin==outs)
      {
         line   = "   \\put("+l+",0){\\makebox(0,0)[b]{\\strut$"+jp1+"$}}";
      }
      else
      {
         if(jp1<8)
            line   = "   \\put("+l+",0){\\makebox(0,0)[b]{\\strut$"+jp1+"$}}";
         else
            line   = "   \\put("+l+",0){\\makebox(0,0)[b]{\\strut$\\ldots$}}";
      }
      pw.println(line);
      // Each output arrow runs from the box's bottom at y=10 down 5 units, with its number placed
      // at y=0.
      line   = "   \\put("+l+",10){\\vector(0,-1){5}}";
      pw.println(line);
   }

   line   = "\\end{picture}";
   pw.println(line);

   // Closes the writer passed in by writeSources.
   pw.flush();
   pw.close();
}
   private JButton btnCancel;
   private JButton btnFinish;
   private JButton btnHelp;
   /**
    * Raw type; its selected item is compared with the literal labels set in initComponents.
    */
   private JComboBox cmbGroupType;
   private JComboBox cmbLanguage;
   /**
    * The input and output tables supply the counts and labels read by writeSources and
    * writeProperties.
    */
   private IOPanel iOPanelInputs;
   private IOPanel iOPanelOutputs;
   private JLabel jLabel1;
   private JScrollPane jScrollPane1;
   private JTextField jTextFieldShortDescription;
   private JLabel lblBlockName;
   private JLabel lblDescription;
   private JLabel lblFunction;
   private JLabel lblGroupType;
   private JLabel lblIPs;
   private JLabel lblLanguage;
   private JLabel lblRPs;
   /**
    * The parameter and string tables supply the counts, names, descriptions and init values used
    * for the generated fields and properties.
    */
   private PSPanel pSPanelParameters;
   private PSPanel pSPanelStrings;
   private JPanel pnlBlock;
   private JTabbedPane tabTable;
   private JTextField txtBlockName;
   private JTextArea txtDescription1;
   private JTextField txtFunction;
   private JTextField txtIPs;
   private JTextField txtRPs;
   /**
    * Inner Properties subclass used by writeProperties whose key enumeration is sorted.
    */
   class SortedProperties extends Properties
   {
      /**
       * Overrides, called by the store method.
       */
      @SuppressWarnings({ "unchecked", "rawtypes" })
      public Enumeration keys()
      {
         // Copies the keys into a Vector, sorts them by natural String order and returns an
         // enumeration of the copy; the cast assumes every key is a String, which holds for all
         // keys writeProperties adds.
         Enumeration keysEnum = super.keys();
         Vector<String> keyList = new Vector<String>();
         while(keysEnum.hasMoreElements()){
           keyList.add((String)keysEnum.nextElement());
         }
         Collections.sort(keyList);
         return keyList.elements();
      }
   }

}
