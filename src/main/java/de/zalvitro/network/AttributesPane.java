/*
 * Lays out labelled input fields in a vertically scrolling pane backed by a GridBagLayout panel.
 * Each addInputField call appends a field's label, input component and info label, putting the
 * label either in front of the input on the same row or above it on its own row. Position and
 * alignment come from the field's look or, where that says DEFAULT, from the user preferences.
 * addFiller, called after the last field, adds a row that takes all spare height.
 */
package de.zalvitro.network;

import de.zalvitro.network.schema.EditorLabelAlignment;
import de.zalvitro.network.schema.EditorLabelPosition;
import de.zalvitro.network.schema.InputFieldLook;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/** Scrollable pane containing input fields, including their layout.
 * A filler can be added below the fields, so that, when the pane is higher
 * than preferred, the input fields do not spread apart. */
class AttributesPane extends JScrollPane {
  /**
   * gridy -1 is GridBagConstraints.RELATIVE, so each component goes below those already in its
   * columns; column 1 holds labels, column 2 inputs, and a width of two covers both.
   */
  private static final GridBagConstraints LABEL_BEFORE_GBC =
      new GridBagConstraints(1, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(11,8,0,2), 0, 0);
  private static final GridBagConstraints LABEL_ABOVE_GBC =
      new GridBagConstraints(1, -1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(8,8,0,8), 0, 0);
  private static final GridBagConstraints INPUT_BEFORE_GBC =
      new GridBagConstraints(2, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(8,8,0,8), 0, 0);
  private static final GridBagConstraints INPUT_ABOVE_GBC =
      new GridBagConstraints(1, -1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(3,8,0,8), 0, 0);
  private static final GridBagConstraints INFO_GBC =
      new GridBagConstraints(1, -1, 2, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(0,0,0,8), 0, 0);
  /**
   * The only constraint with vertical weight, so the filler row absorbs any extra height and the
   * fields stay packed at the top.
   */
  private static final GridBagConstraints FILLER_GBC =
      new GridBagConstraints(1, -1, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.VERTICAL, new Insets(0,0,0,0), 0, 0);
  private final JPanel inputPane = new JPanel(new GridBagLayout());
  
  AttributesPane() {
    setViewportView(inputPane);
    setVerticalScrollBarPolicy(
      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    setHorizontalScrollBarPolicy(
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    // Scrolls by 32 pixels per unit step of the scroll bars.
    getVerticalScrollBar().setUnitIncrement(32);
    getHorizontalScrollBar().setUnitIncrement(32);
    setMinimumSize(new Dimension(32, 32));
    inputPane.setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 0));
  }
  
  void addInputField(InputField<?> inputField) {
    NetworkApplication netApp = inputField.attributeType.network()
        .application();
    EditorLabelPosition defaultLabelPosition = netApp.userPrefs().labelPosition
        .get(NetAppPreferences.LabelPosition.inFront).getPosition();
    InputFieldLook el = inputField.attributeType.inputFieldLook;
    EditorLabelPosition elPos = el.labelPosition();
    // A DEFAULT position falls back to the user preference, with inFront passed as the default to
    // the preference lookup.
    if (elPos == EditorLabelPosition.DEFAULT) {
      elPos = defaultLabelPosition;
    }
    EditorLabelAlignment elAlign = el.labelAlignment();
    if (elAlign == EditorLabelAlignment.DEFAULT) {
      // The default alignment depends on the already resolved position, since labels in front and
      // labels above have separate preferences.
      elAlign = elPos == EditorLabelPosition.IN_FRONT
          ? netApp.userPrefs().labelAlignInFront
            .get(NetAppPreferences.LabelAlignment.left).getAlignment()
          : netApp.userPrefs().labelAlignAbove
            .get(NetAppPreferences.LabelAlignment.left).getAlignment();
    }
    GridBagConstraints labelGBC, inputGBC;
    if (elPos == EditorLabelPosition.IN_FRONT) {
      labelGBC = LABEL_BEFORE_GBC;
      inputGBC = INPUT_BEFORE_GBC;
    } else {
      labelGBC = LABEL_ABOVE_GBC;
      inputGBC = INPUT_ABOVE_GBC;
    }
    // The anchor is written into the shared static constraints right before each add;
    // GridBagLayout copies constraints when a component is added, so earlier labels keep their own
    // alignment.
    labelGBC.anchor = elAlign.getAlignmentConst();
    inputPane.add(inputField.label, labelGBC);
    inputPane.add(inputField.getInputComponent(), inputGBC);
    // The info label spans both columns on its own row below the input, anchored to the right.
    inputPane.add(inputField.infoLabel, INFO_GBC);
  }

  void addFiller() {
    JPanel filler = new JPanel();
    // A zero preferred size keeps the filler from adding height when the pane is not taller than
    // its content.
    filler.setPreferredSize(new Dimension(0, 0));
    inputPane.add(filler, FILLER_GBC);
  }

  /**
   * Makes focus traversal cycle among the components inside this pane.
   */
  @Override public boolean isFocusCycleRoot() { return true; }

}
