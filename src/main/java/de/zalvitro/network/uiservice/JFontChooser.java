package de.zalvitro.network.uiservice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A panel to choose a font by family, style and size, shown in a modal dialog
 * by {@link #showDialog(Component)}.
 */
public class JFontChooser extends JPanel {
    private static final long serialVersionUID = 1L;

    /** Return values of {@link #showDialog(Component)}. */
    private static final int OK_OPTION = 0, CANCEL_OPTION = 1;

    /** Style names, indexed by the style constants of {@link Font} (PLAIN, BOLD, ITALIC, BOLD|ITALIC). */
    private static final String[] STYLE_NAMES = {"Plain", "Bold", "Italic", "Bold Italic"};
    /** Style names as {@link Font#decode(String)} reads them, same indexing. */
    private static final String[] STYLE_CODES = {"PLAIN", "BOLD", "ITALIC", "BOLDITALIC"};

    /**
     * Families are read once per chooser. Fonts installed later are not listed.
     */
    private final List<String> families = Arrays.asList(
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    private final JList<String> familyList = new JList<>(families.toArray(new String[0]));
    private final JList<String> styleList = new JList<>(STYLE_NAMES);
    /**
     * Sizes run from 1 to 999 in steps of 1, starting at 12.
     */
    private final JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(12, 1, 999, 1));
    private final JLabel preview = new JLabel("AaBbYyZz 0123456789", SwingConstants.CENTER);
    /** Family of the font given to {@link #setSelectedFont(Font)}, used when the list has none selected. */
    private String givenFamily = Font.DIALOG;
    private int result = CANCEL_OPTION;

    public JFontChooser() {
        super(new BorderLayout(0, 8));
        familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        styleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        familyList.addListSelectionListener(ev -> updatePreview());
        styleList.addListSelectionListener(ev -> updatePreview());
        sizeSpinner.addChangeListener(ev -> updatePreview());

        JScrollPane familyScroller = new JScrollPane(familyList);
        familyScroller.setPreferredSize(new Dimension(220, 180));
        JScrollPane styleScroller = new JScrollPane(styleList);
        styleScroller.setPreferredSize(new Dimension(110, 180));
        JPanel sizePanel = new JPanel(new BorderLayout());
        sizePanel.add(sizeSpinner, BorderLayout.NORTH);

        JPanel lists = new JPanel();
        lists.setLayout(new BoxLayout(lists, BoxLayout.X_AXIS));
        lists.add(column("Font", familyList, familyScroller));
        lists.add(Box.createHorizontalStrut(8));
        lists.add(column("Style", styleList, styleScroller));
        lists.add(Box.createHorizontalStrut(8));
        lists.add(column("Size", sizeSpinner, sizePanel));
        add(lists, BorderLayout.CENTER);

        preview.setPreferredSize(new Dimension(0, 80));
        JPanel previewPanel = new JPanel(new BorderLayout());
        previewPanel.setBorder(BorderFactory.createTitledBorder("Preview"));
        previewPanel.add(preview, BorderLayout.CENTER);
        add(previewPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        setSelectedFont(new Font(Font.DIALOG, Font.PLAIN, 12));
    }

    private static JPanel column(String title, JComponent labelled, JComponent content) {
        JPanel column = new JPanel(new BorderLayout(0, 4));
        JLabel label = new JLabel(title);
        label.setLabelFor(labelled);
        column.add(label, BorderLayout.NORTH);
        column.add(content, BorderLayout.CENTER);
        return column;
    }

    /**
     * Selects family, style and size of the given font.
     * A font whose family is not installed keeps its name, but none is selected in the family list.
     */
    public void setSelectedFont(Font font) {
        if (font == null)
            return;
        // The font's name is used when it is itself a listed family. Otherwise its family is used.
        givenFamily = families.contains(font.getName()) ? font.getName() : font.getFamily();
        familyList.setSelectedValue(givenFamily, true);
        // setSelectedValue keeps the old selection when the value is absent. Clearing it makes
        // getSelectedFont fall back to givenFamily.
        if (!givenFamily.equals(familyList.getSelectedValue()))
            familyList.clearSelection();
        // Masking with BOLD|ITALIC (1|2 = 3) gives 0 to 3, the same indexing as STYLE_NAMES.
        styleList.setSelectedIndex(font.getStyle() & (Font.BOLD | Font.ITALIC));
        // A font of size 0 is shown as 1 to stay inside the spinner's range.
        sizeSpinner.setValue(Math.max(1, font.getSize()));
        updatePreview();
    }

    /** Returns the font of the chosen family, style and size. */
    public Font getSelectedFont() {
        String family = familyList.getSelectedValue();
        // With no style selected, the index -1 becomes PLAIN.
        int style = Math.max(0, styleList.getSelectedIndex());
        return new Font(family == null ? givenFamily : family, style, (Integer) sizeSpinner.getValue());
    }

    private void updatePreview() {
        preview.setFont(getSelectedFont());
    }

    /**
     * Shows this chooser in a modal dialog over the given component.
     * @param parent the component over which the dialog appears, may be null
     * @return 0 if the dialog was approved with OK, 1 if it was cancelled or closed
     */
    public int showDialog(Component parent) {
        JDialog dialog = new JDialog(parent == null ? null : SwingUtilities.getWindowAncestor(parent),
            "Font", Dialog.ModalityType.APPLICATION_MODAL);
        JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        // Reset on each showing, so an earlier OK does not carry over.
        result = CANCEL_OPTION;
        okButton.addActionListener(ev -> {
            result = OK_OPTION;
            dialog.dispose();
        });
        cancelButton.addActionListener(ev -> dialog.dispose());
        JPanel buttons = new JPanel(new GridLayout(1, 2, 6, 0));
        buttons.add(okButton);
        buttons.add(cancelButton);
        JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 8));
        buttonBar.add(buttons);

        dialog.getContentPane().add(this, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonBar, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(okButton);
        // Escape and the close button dispose without setting the result, so they count as cancel.
        dialog.getRootPane().registerKeyboardAction(ev -> dialog.dispose(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // Scrolls to the selected family, or to the top when none is selected (-1).
        familyList.ensureIndexIsVisible(Math.max(0, familyList.getSelectedIndex()));
        // Blocks until the dialog is disposed, because it is modal.
        dialog.setVisible(true);
        // Detaches the panel so the chooser can be shown again in a new dialog. A component can
        // have only one parent.
        dialog.getContentPane().remove(this);
        return result;
    }

    /**
     * Returns the text that {@link Font#decode(String)} reads back to the given font:
     * name, style and size joined by '-', e.g. "Dialog-BOLDITALIC-12".
     */
    public static String redecode(Font font) {
        // The style is masked to 0 to 3 like the list index. Example: a bold italic Dialog font of
        // size 12 gives "Dialog-BOLDITALIC-12".
        return font.getName() + "-" + STYLE_CODES[font.getStyle() & (Font.BOLD | Font.ITALIC)] + "-" + font.getSize();
    }
}
