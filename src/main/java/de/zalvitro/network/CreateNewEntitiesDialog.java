package de.zalvitro.network;

import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/** Modal dialog asking for the number of new entities of a type to create and
 * how many of them to place per row.
 * In case more new entities are requested than currently allowed, a beep is
 * elicited and the hint showing the max number is highlighted, so that the
 * user can correct the selected number. */
class CreateNewEntitiesDialog extends JDialog {
  private NetworkEditor myNetworkEditor;
  private EntityType<? extends EntityClient> type;
  private final JLabel topLabel;
  private final JSpinner numberSpinner;
  private final JLabel hintLabel;
  private final JSpinner rowSpinner;
  
  CreateNewEntitiesDialog(NetworkApplication application) {
    super(application.getUIProvider().mainFrame(), true);
    setResizable(false);
    setTitle(application.applicationName());
    JPanel inputPanel = new JPanel(new GridBagLayout());
    inputPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
    // Init default values for leading labels
    GridBagConstraints labelGbc = new GridBagConstraints();
    labelGbc.gridx = 0;
    labelGbc.anchor = GridBagConstraints.EAST;
    labelGbc.insets = new Insets(0, 0, 6, 0);
    // Init default values for trailing inputs or hints
    GridBagConstraints inputGbc = new GridBagConstraints();
    inputGbc.insets = new Insets(0, 6, 6, 0);
    // Title
    topLabel = new JLabel();
    topLabel.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD));
    GridBagConstraints titleGbc = new GridBagConstraints();
    titleGbc.gridwidth = 3;
    titleGbc.anchor = GridBagConstraints.WEST;
    titleGbc.insets = new Insets(6, 0, 18, 0);
    inputPanel.add(topLabel, titleGbc);
    // Enter number of clients to create
    inputPanel.add(new JLabel(application.i18n("DIALOG-CreateEntitiesNumber")),
        labelGbc);
    // Minimum is 1 and there is no maximum until updateHint() sets one.
    numberSpinner = new JSpinner(new SpinnerNumberModel(1, 1, null, 1));
    Dimension dim = numberSpinner.getPreferredSize();
    // This width is reused for the row spinner below, so both spinners match.
    dim.setSize(50, dim.height);
    numberSpinner.setPreferredSize(dim);
    inputGbc.gridx = 1;
    inputPanel.add(numberSpinner, inputGbc);
    // Hint of current max. number
    hintLabel = new JLabel();
    inputGbc.gridx = 2;
    inputPanel.add(hintLabel, inputGbc);
    // Label of spinner "Entities per row"
    inputPanel.add(new JLabel(application.i18n(
        "DIALOG-CreateEntitiesPerRow")), labelGbc);
    rowSpinner = new JSpinner(new SpinnerNumberModel(10, 1, null, 1));
    rowSpinner.setPreferredSize(dim);
    inputGbc.gridx = 1;
    inputPanel.add(rowSpinner, inputGbc);
    add(inputPanel, BorderLayout.CENTER);
    // Icon on the left
    JLabel iconLabel = new JLabel();
    iconLabel.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
    iconLabel.setVerticalAlignment(SwingConstants.TOP);
    iconLabel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    add(iconLabel, BorderLayout.WEST);
    // Buttons for OK and cancel
    JButton okButton = new JButton("OK");
    okButton.addActionListener((ActionEvent ev) -> {
      createEntities();
    });
    JButton cancelButton = new JButton(application.i18n("DIALOG-Cancel"));
    cancelButton.addActionListener((ActionEvent ev) -> {
      // The dialog is only hidden; the same instance is reused by later show() calls.
      setVisible(false);
    });
    JPanel buttonPanel = UIUtilities.getCommandRow(new JButton[] { cancelButton,
        okButton }, 1);
    add(buttonPanel, BorderLayout.SOUTH);
    // Press ENTER for creation
    getRootPane().setDefaultButton(okButton);
    // Make everything visible (well, hint may be invisible) and correctly sized
    pack();
  }
  
  void show(NetworkEditor myEditor,
      EntityType<? extends EntityClient> entityType) {
    this.myNetworkEditor = myEditor;
    this.type = entityType;
    NetworkApplication application = myEditor.application();
    topLabel.setText(application.i18n("DIALOG-CreateEntitiesTitle",
        this.type.name()));
    updateHint();
    // Clears any red highlight left over from an earlier rejected attempt.
    hintLabel.setForeground(UIManager.getColor("Label.foreground"));
    // Packs again because the hint text and its visibility may have changed the size.
    pack();
    setLocationRelativeTo(myEditor);
    // Modal, so this blocks until OK or cancel hides the dialog.
    super.setVisible(true);
  }
  
  private void createEntities() {
    int n = (Integer) numberSpinner.getValue();
    // The allowed maximum is recomputed here because it may have changed since the dialog opened.
    int maxn = updateHint();
    if (maxn < n) {
      Toolkit.getDefaultToolkit().beep();
      hintLabel.setForeground(Color.red);
      // Packs again because the hint may now be longer.
      pack();
    } else {
      myNetworkEditor.createEntities(type, n,
        (Integer) rowSpinner.getValue(), true);
      setVisible(false);
    }
  }

  @SuppressWarnings("unchecked")
  private int updateHint() {
    SpinnerNumberModel sm = (SpinnerNumberModel) numberSpinner.getModel();
    int maxNum;
    if (type.creationAllowedByState()) {
      EntityType.MostRestricting restr = type.globallyAllowedCreations();
      maxNum = restr.maxNumberOfNewEntities;
      // Integer.MAX_VALUE means there is no limit, so the hint is hidden and the spinner is
      // unbounded.
      if (maxNum == Integer.MAX_VALUE) {
        hintLabel.setVisible(false);
        sm.setMaximum(null);
      } else {
        hintLabel.setText("(max. " + maxNum + ", defined in "
            + restr.mostRestrictingType.name() + ")");
        // The value is lowered first so the model never holds a value above its new maximum.
        if (sm.getNumber().intValue() > maxNum) {
          sm.setValue(maxNum);
        }
        sm.setMaximum(maxNum);
        hintLabel.setVisible(true);
      }
    } else {
      maxNum = 0;
      // The spinner minimum stays 1, so any requested number exceeds 0 and OK only beeps.
      sm.setMaximum(0);
      hintLabel.setText("(current state of application vetoes creation)");
      hintLabel.setVisible(true);
    }
    return maxNum;
  }
}
