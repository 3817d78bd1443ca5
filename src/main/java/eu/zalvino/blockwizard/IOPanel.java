/*
 * Swing panel that edits a list of input or output entries in a table backed by the package's IO
 * model. It has Add, Delete, Move Up and Move Down buttons, plus a text field that writes a label
 * into the selected row. The handlers share the table's current selection: clicking a row enables
 * the row buttons, and each handler first commits any open cell edit, then changes the model, then
 * sets which of Up and Down stay enabled. The table name given to setIoPanel decides whether Add
 * creates input or output entries, and getMin, getMax and getInit recount the flag columns on
 * every call.
 */
package eu.zalvino.blockwizard;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public class IOPanel extends JPanel {
    /**
     * Results of the last getData call: min counts rows whose column 2 is true, max is the row
     * count, and init counts rows whose column 3 is true.
     */
    private int min = 0;
    private int max = 0;
    private int init = 0;
    /**
     * addNewItem resets these to 1 when the table is empty and then increments them, so adding the
     * first input gives countI 2.
     */
    private int countI = 1;
    private int countO = 1;
    private JButton btnIOAdd;
    private JButton btnIODel;
    private JButton btnIODown;
    private JButton btnIOUp;
    private JScrollPane jScrollPane2;
    private JLabel lblIODefault;
    private JTable tblIO;
    private JTextField txtIODefault;

    /**
     * Add compares this name against "tblInputs"; until this is called the table keeps the name
     * "tblIO", so Add creates output entries.
     */
    public void setIoPanel(String tableName) {

        tblIO.setName(tableName);
    }

    public IOPanel() {
        initComponents();

        // Fixes the ID column at 50 pixels and the two flag columns at 60 pixels, so only the
        // label column grows with the panel.
        TableColumnModel tcm = tblIO.getTableHeader().getColumnModel();
        tcm.getColumn(0).setMinWidth(50);
        tcm.getColumn(0).setMaxWidth(50);
        tcm.getColumn(2).setMinWidth(60);
        tcm.getColumn(2).setMaxWidth(60);
        tcm.getColumn(3).setMinWidth(60);
        tcm.getColumn(3).setMaxWidth(60);
        // Enables the row buttons only if a row is already selected; otherwise they stay disabled
        // as set in initComponents.
        getSelection();
    }

    private void initComponents() {
        jScrollPane2 = new JScrollPane();
        tblIO = new JTable();
        btnIOAdd = new JButton();
        btnIODel = new JButton();
        btnIOUp = new JButton();
        btnIODown = new JButton();
        lblIODefault = new JLabel();
        txtIODefault = new JTextField();

        jScrollPane2.setName("ioPanelScroller"); // NOI18N

        tblIO.setModel(new IO("In"));
        tblIO.setName("tblIO"); // NOI18N
        tblIO.getTableHeader().setReorderingAllowed(false);
        tblIO.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tblIOMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(tblIO);

        btnIOAdd.setText("Add"); // NOI18N
        btnIOAdd.setName("btnIOAdd"); // NOI18N
        btnIOAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIOAddActionPerformed(evt);
            }
        });

        btnIODel.setText("Delete"); // NOI18N
        // Delete, Move Up and Move Down start disabled because each of them acts on the selected
        // row, and no row is selected yet.
        btnIODel.setEnabled(false);
        btnIODel.setName("btnIODel"); // NOI18N
        btnIODel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIODelActionPerformed(evt);
            }
        });

        btnIOUp.setText("Move Up"); // NOI18N
        btnIOUp.setEnabled(false);
        btnIOUp.setName("btnIOUp"); // NOI18N
        btnIOUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIOUpActionPerformed(evt);
            }
        });

        btnIODown.setText("Move Down"); // NOI18N
        btnIODown.setEnabled(false);
        btnIODown.setName("btnIODown"); // NOI18N
        btnIODown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIODownActionPerformed(evt);
            }
        });

        lblIODefault.setText("Optional default label:"); // NOI18N
        lblIODefault.setName("lblIODefault"); // NOI18N

        txtIODefault.setName("txtIODefault"); // NOI18N
        txtIODefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtIODefaultActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 486, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 446, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(lblIODefault)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(txtIODefault, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(btnIOAdd, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(btnIODel, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(btnIOUp, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(btnIODown, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap()))
            );

        // Linking gives the four buttons one common width (and, further down, one common height),
        // so their different preferred widths only set a minimum.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {btnIOAdd, btnIODel, btnIODown, btnIOUp});
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 311, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(16, 16, 16)
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnIOAdd)
                        .addComponent(btnIODel)
                        .addComponent(btnIOUp, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnIODown, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblIODefault)
                        .addComponent(txtIODefault, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
            );

        layout.linkSize(SwingConstants.VERTICAL, new Component[] {btnIOAdd, btnIODel, btnIODown, btnIOUp});
    }

    /**
     * Each getter recounts through getData, so the result reflects any edits made since the
     * previous call.
     */
    public int getMin() {
        // Refresh the counts before returning
        getData();
        return min;
    }
    public int getMax() {
        getData();
        return max;
    }
    public int getInit() {
        getData();
        return init;
    }
    /**
     * Casts the cell value to String, so it suits only String-valued columns; the Boolean flag
     * columns read by getData would fail the cast.
     */
    public String dataOfCell(int row, int column) {
        IO model = (IO) tblIO.getModel();
        return (String) model.getValueAt(row, column);
    }
    private void getSelection() {
        int rowSelected = tblIO.getSelectedRow();
        if (rowSelected >= 0) {
            buttonEnable(btnIOAdd);
        }
    }

    /**
     * Uses the "I" entry kind only when the table is named "tblInputs"; any other name gives the
     * "O" kind.
     */
    private void btnIOAddActionPerformed(ActionEvent evt) {
        if (tblIO.getName().equals("tblInputs")) {
            addNewItem("I");
        } else {
            addNewItem("O");
        }
        // Scroll to display
        Rectangle cellRect = tblIO.getCellRect(tblIO.getRowCount() -1, 0, true);
        tblIO.scrollRectToVisible(cellRect);
    }

    private void btnIODelActionPerformed(ActionEvent evt) {
        // Committing an open edit first stops the editor from writing its pending text into a row
        // index that no longer matches after the removal.
        tableCellEdit();
        removeItem();
        // After a removal no row the buttons were enabled for stays selected, so all three are
        // disabled until the next click.
        btnIODel.setEnabled(false);
        btnIOUp.setEnabled(false);
        btnIODown.setEnabled(false);
    }

    private void btnIOUpActionPerformed(ActionEvent evt) {
        tableCellEdit();
        up();
        // Move Up can only leave the selection at row 0 or above, so it decides whether Up stays
        // enabled and always re-enables Down.
        buttonDisabled(btnIOUp, btnIODown);
    }

    private void btnIODownActionPerformed(ActionEvent evt) {
        tableCellEdit();
        down();
        buttonDisabled(btnIODown, btnIOUp);
    }

    private void txtIODefaultActionPerformed(ActionEvent evt) {
        defaultLabel(txtIODefault);
    }

    /**
     * Enables all three row buttons, then setSelection turns off Up on the first row and Down on
     * the last; with a single row both end up disabled.
     */
    private void tblIOMouseClicked(MouseEvent evt) {
        buttonEnable(btnIOAdd);
        setSelection(btnIOUp, btnIODown);
    }

    /**
     * Runs when Enter is pressed in the text field and writes its text into the label column of
     * the selected row, so a row must be selected first.
     */
    private void defaultLabel(JTextField txt) {
        String text = txt.getText();
        int row = tblIO.getSelectedRow();
        IO model = (IO) tblIO.getModel();
        model.setValueAt(text, row,1);
    }

    /**
     * Casts to the package's TableModel class, not the Swing interface, and returns its labels.
     */
    String[] getLabels() {
        TableModel model = (TableModel) tblIO.getModel();
        return model.getLabels();
    }

    /**
     * Example with 3 rows: if Down moves the selection from row 1 to row 2, row 2 is the last row
     * (count - 1), so Down is disabled and Up is enabled again.
     */
    private void buttonDisabled(JButton button, JButton other){
        int row = tblIO.getSelectedRow();
        if (button == btnIOUp) {
            if (row == 0) {
                button.setEnabled(false);
            }
            other.setEnabled(true);
        } else if (button == btnIODown) {
            int count = tblIO.getRowCount();
            if (row == count - 1) {
                button.setEnabled(false);
            }
            other.setEnabled(true);
        }
    }

    /**
     * A row of -1 (nothing selected) matches neither check when the table has rows, so both
     * buttons stay as they were.
     */
    private void setSelection(JButton buttonUp, JButton buttonDown) {
        int row = tblIO.getSelectedRow();
        if (row == 0) {
            buttonUp.setEnabled(false);
        }
        int count =tblIO.getRowCount();
        if (row == count -1) {
            buttonDown.setEnabled(false);
        }
    }

    /**
     * Swaps only the label column between the selected row and the one above; the flag columns
     * stay at their positions. Needs row >= 1, which the disabled Up button on row 0 keeps.
     */
    private void up() {
        int row = tblIO.getSelectedRow();
        IO model = (IO) tblIO.getModel();
        Object above = model.getValueAt(row - 1, 1);
        model.setValueAt(model.getValueAt(row, 1), row - 1, 1);
        model.setValueAt(above, row, 1);
        row--;
        ListSelectionModel selectionModel = tblIO.getSelectionModel();
        // Moves the selection with the label, so repeated Move Up clicks keep acting on the same
        // entry.
        selectionModel.setSelectionInterval(row, row);
    }

    /**
     * Mirror of up: swaps the label with the row below and needs the selected row to be before the
     * last.
     */
    private void down() {
        int row = tblIO.getSelectedRow();
        IO model = (IO) tblIO.getModel();
        Object below = model.getValueAt(row + 1, 1);
        model.setValueAt(model.getValueAt(row, 1), row + 1, 1);
        model.setValueAt(below, row, 1 );
        row++;
        int rowCount = tblIO.getRowCount();
        ListSelectionModel selectionModel = tblIO.getSelectionModel();
        // Selects the moved row when it is in range; otherwise it falls back to the last row.
        if (rowCount > row) {
            selectionModel.setSelectionInterval(row, row);
        } else {
            selectionModel.setSelectionInterval(rowCount -1, rowCount - 1);
        }
    }

    /**
     * Stops any open cell editor so that the text being typed is stored in the model before rows
     * are moved, removed or read.
     */
    public void tableCellEdit() {
        TableCellEditor tce = null;
        if (tblIO.isEditing()) {
            tce = tblIO.getCellEditor();
        }
        if (tce != null) {
            tce.stopCellEditing();
        }
    }

    /**
     * Sets the model's ID prefix to "in" or "out" for the entry kind before adding an empty label;
     * any other kind adds nothing.
     */
    private void addNewItem(String kind) {
        IO model = (IO) tblIO.getModel();
        int rowCount = model.getRowCount();
        if (kind.equals("I")) {
            if (rowCount == 0) {
                countI = 1;
            }
            model.setIdPrefix("in");
            model.addLabel("");
            countI++;
        }
        if (kind.equals("O")) {
            if (rowCount == 0) {
                countO = 1;
            }
            model.setIdPrefix("out");
            model.addLabel("");
            countO++;
        }
    }

    private void removeItem() {
        IO model = (IO) tblIO.getModel();
        // Does nothing when no row is selected (-1).
        if (tblIO.getSelectedRow() != -1) model.removeLabelAt(tblIO.getSelectedRow());
    }

    /**
     * Only the Add button passed here enables the other three; any other button is ignored.
     */
    private void buttonEnable(JButton button) {
        if (button == btnIOAdd) {
            btnIODel.setEnabled(true);
            btnIOUp.setEnabled(true);
            btnIODown.setEnabled(true);
        }
    }

    /**
     * Example with 4 rows whose column 2 values are true, true, false, false and column 3 values
     * are true, false, false, false: min 2, max 4, init 1.
     */
    public void getData() {
        int cMin = 0;
        int cInit =0;
        IO model = (IO) tblIO.getModel();
        int rowC = tblIO.getRowCount();
        for (int i = 0; i < rowC; i++) {
            Boolean minFlag = (Boolean) model.getValueAt(i, 2);
            Boolean initFlag = (Boolean) model.getValueAt(i, 3);
            if (minFlag){
                cMin++;
            }
            if (initFlag) {
                cInit++;
            }
        }
        min = cMin;
        max = rowC;
        init = cInit;
    }
}
