package eu.zalvino.zalvitro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Modal dialog that lets the user pick one of the user blocks listed in a table for deletion.
 * The dialog shows itself when it is constructed; afterwards {@link #getReturnCode()} tells
 * whether it was approved, and the selection of the table tells which block was chosen.
 */
public class DeleteBlockDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /** 1 if the dialog was closed with OK, 0 if it was cancelled. */
    private int returnCode = 0;

    /**
     * Creates and shows the dialog; returns when the user has closed it.
     *
     * @param owner  the frame that owns the dialog
     * @param table  the table of user blocks; its selection model holds the chosen row
     */
    public DeleteBlockDialog(JFrame owner, JTable table) {
        super(owner, i18n("DeleteBlockDialog.title"), true);
        JButton okButton = new JButton(i18n("DeleteBlockDialog.ok"));
        JButton cancelButton = new JButton(i18n("DeleteBlockDialog.cancel"));
        okButton.setEnabled(table.getSelectedRow() >= 0);
        table.getSelectionModel().addListSelectionListener(ev -> okButton.setEnabled(table.getSelectedRow() >= 0));
        okButton.addActionListener(ev -> {
            returnCode = 1;
            dispose();
        });
        cancelButton.addActionListener(ev -> dispose());

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(600, 300));
        JPanel buttons = new JPanel(new GridLayout(1, 2, 6, 0));
        buttons.add(okButton);
        buttons.add(cancelButton);
        JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonBar.add(buttons);
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(i18n("DeleteBlockDialog.message")), BorderLayout.NORTH);
        content.add(scrollPane, BorderLayout.CENTER);
        content.add(buttonBar, BorderLayout.SOUTH);
        setContentPane(content);

        getRootPane().setDefaultButton(okButton);
        getRootPane().registerKeyboardAction(ev -> dispose(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    /**
     * @return 1 if the user approved the dialog with OK, 0 if it was cancelled or closed
     */
    public int getReturnCode() {
        return returnCode;
    }

    /** Texts come from the application's i18n bundle, as those of {@link InselZalvitro}. */
    private static String i18n(String key) {
        return ResourceBundle.getBundle("eu.zalvino.zalvitro.i18n").getString(key);
    }
}
