/*
 * A Swing panel for editing a list of table rows: one JTable backed by a PS model, Add/Delete/Move
 * Up/Move Down buttons, and a text field that writes a label into the selected row. Clicking a row
 * enables Delete and the move buttons, then disables whichever move would run past the first or
 * last row. Each button handler first commits any open cell edit and then changes the model. The
 * getters getMin, getMax and getInit re-scan the table on every call, so their results always
 * reflect the current rows and the sticky flags in column 3.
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

public class PSPanel extends JPanel {

	/**
	 * Cached results of getData; they are valid only right after getData runs, which is why each
	 * getter calls it first.
	 */
	private int min = 0;
	private int max = 0;
	private int init = 0;
	/**
	 * Counters that restart at 1 when an add finds the table empty and grow by one on each add of
	 * their kind.
	 */
	private int countP = 1;
	private int countS = 1;

    /** Creates new form PSPanel */
    public PSPanel(){
        initComponents();
        // Equal min and max widths lock these columns: the ID column at 50, the sticky column at
        // 60 and column 4 at 80, leaving columns 1 and 2 to share the remaining width.
        TableColumnModel tcm = tblPS.getTableHeader().getColumnModel();
        tcm.getColumn(0).setMinWidth(50);// set column widths
        tcm.getColumn(0).setMaxWidth(50);
        tcm.getColumn(3).setMinWidth(60);// Sticky colomn has a fixed size in the table.
        tcm.getColumn(3).setMaxWidth(60);
        tcm.getColumn(4).setMinWidth(80);
        tcm.getColumn(4).setMaxWidth(80);
        // A new table has no selected row, so this enables nothing, and Delete and the move
        // buttons stay disabled.
        getSelection();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jScrollPane2 = new JScrollPane();
        tblPS = new JTable();
        btnPSAdd = new JButton();
        btnPSDel = new JButton();
        btnPSUp = new JButton();
        btnPSDown = new JButton();
        txtPSDefault = new JTextField();
        lblPSDefault = new JLabel();

        jScrollPane2.setName("psPanelScroller");
        tblPS.setModel(new PS("Bp"));
        tblPS.setName("tblPS");
        tblPS.getTableHeader().setReorderingAllowed(false);

        tblPS.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				tblPSMouseClicked(evt);
			}

		});
        jScrollPane2.setViewportView(tblPS);
        btnPSAdd.setText("Add");
        btnPSAdd.setName("btnPSAdd");
        btnPSAdd.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				btnPSAddActionPerformed(evt);
			}

		});
        btnPSDel.setText("Delete");
        // Delete and both move buttons act on the selected row, so they stay off until a row click
        // enables them.
        btnPSDel.setEnabled(false);
        btnPSDel.setName("btnPSDel");
        btnPSDel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				btnPSDelActionPerformed(evt);
			}

		});
        btnPSUp.setText("Move Up");
        btnPSUp.setEnabled(false);
        btnPSUp.setName("btnPSUp");
        btnPSUp.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				btnPSUpActionPerformed(evt);
			}

		});
        btnPSDown.setText("Move Down");
        btnPSDown.setEnabled(false);
        btnPSDown.setName("btnPSDown");
        btnPSDown.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				btnPSDownActionPerformed(evt);
			}

		});
        txtPSDefault.setName("txtPSDefault");
        txtPSDefault.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				txtPSDefaultActionPerformed(evt);
			}
		});

        lblPSDefault.setText("Optional default label");
        lblPSDefault.setName("lblPSDefault");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 486, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(jScrollPane2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 446, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
            .addComponent(lblPSDefault)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(txtPSDefault, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
            .addComponent(btnPSAdd, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(btnPSDel, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(btnPSUp, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(btnPSDown, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())));
        // linkSize gives the four buttons the largest preferred width among them, so with
        // preferred widths of 90, 107, 46 and 60 all four end up 107 wide.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {btnPSAdd, btnPSDel, btnPSDown, btnPSUp});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 311, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addGap(16, 16, 16)
            .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(btnPSAdd)
            .addComponent(btnPSDel)
            .addComponent(btnPSUp, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            .addComponent(btnPSDown, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(lblPSDefault)
            .addComponent(txtPSDefault, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
        // Heights are linked the same way, so Move Up and Move Down, asked for 20, grow to the
        // taller default height of Add and Delete.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {btnPSAdd, btnPSDel, btnPSDown, btnPSUp});

    }

    // Variables declaration - do not modify
    private JButton btnPSAdd;
    private JButton btnPSDel;
    private JButton btnPSDown;
    private JButton btnPSUp;
    private JScrollPane jScrollPane2;
    private JLabel lblPSDefault;
    private JTable tblPS;
    private JTextField txtPSDefault;
    // End of variables declaration

    private void tblPSMouseClicked(MouseEvent evt) {
        // First enables all three row buttons, then setSelection turns off Up on the first row or
        // Down on the last; in a 3-row table, clicking row 2 leaves Delete and Up enabled.
        buttonEnable(btnPSAdd);
        setSelection(btnPSUp, btnPSDown);
    }

    private void btnPSAddActionPerformed(ActionEvent evt) {
        // The table name set through setPsPanel picks the row kind: only "tblParameters" adds a
        // "P" row, and any other name adds an "S" row.
        if(tblPS.getName().equals("tblParameters")){
            addNewItem("P");
        }else{
            addNewItem("S");
        }
        // New rows are appended, so the panel scrolls to the last row to keep the added row in
        // view.
        Rectangle cellRect = tblPS.getCellRect(tblPS.getRowCount()-1,0, true);
        tblPS.scrollRectToVisible(cellRect);
    }

    private void btnPSDelActionPerformed(ActionEvent evt) {
        // Stops a pending edit first, so the edited value reaches the model before the row is
        // removed.
        tableCellEdit();
        removeItem();
        // The deleted row was the selection, so these stay off until another row is clicked.
        btnPSDel.setEnabled(false);
        btnPSUp.setEnabled(false);
        btnPSDown.setEnabled(false);
    }

	private void btnPSUpActionPerformed(ActionEvent evt) {
        // Committing the edit before the swap means the typed value moves with its row.
        tableCellEdit();
        up();
        // After the move, this disables Up if the selection reached row 0 and re-enables Down.
        buttonDisabled(btnPSUp, btnPSDown);
    }

	private void btnPSDownActionPerformed(ActionEvent evt) {
        tableCellEdit();
        down();
        buttonDisabled(btnPSDown, btnPSUp);
    }

	private void txtPSDefaultActionPerformed(ActionEvent evt) {
        // Pressing Enter in the field writes its text into column 1 of the selected row.
        defaultLabel(txtPSDefault);
    }



    /**
     * The name set here is what btnPSAddActionPerformed checks to choose between "P" and "S" rows.
     */
    public void setPsPanel(String tableName){
        tblPS.setName(tableName);
    }

    public int getMin() {
        // Each getter recounts the rows through getData, so the value matches the table at the
        // moment of the call.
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

	String[] getLabels() {
		// The cast requires the table's model to be a TableModel subclass; the labels come back as
		// a new array.
		TableModel model = (TableModel) tblPS.getModel();
		return model.getLabels();
	}

    private void getSelection(){
        int rowSelected = tblPS.getSelectedRow();
        if(rowSelected >= 0){
            buttonEnable(btnPSAdd);
        }
    }

    private void defaultLabel(JTextField txt){
        String text = txt.getText();
        // The text goes to whichever row is selected when Enter is pressed.
        int row = tblPS.getSelectedRow();
        PS model = (PS) tblPS.getModel();
        model.setValueAt(text,row,1);
    }

    private void buttonDisabled(JButton button, JButton otherButton){ //define move up down button.
        int row = tblPS.getSelectedRow();
        // Called after a move with the button just used; on reaching an end row that button is
        // disabled, and the opposite one is always enabled, because the row can now move back.
        if(button == btnPSUp){
            if(row == 0 ){
                button.setEnabled(false);
            }
            otherButton.setEnabled(true);
        }else if(button == btnPSDown){
            int count = tblPS.getRowCount();
            if(row == (count-1)){
                button.setEnabled(false);
            }
            otherButton.setEnabled(true);
        }
    }

    private void setSelection(JButton buttonUp, JButton buttonDown){
        int row = tblPS.getSelectedRow();
        // Both checks run, so in a one-row table where row 0 is also the last row, both Up and
        // Down are disabled.
        if(row == 0){
            buttonUp.setEnabled(false);
        }
        int count = tblPS.getRowCount();
        if(row == (count-1)){
            buttonDown.setEnabled(false);
        }
    }

    private void up(){
        int row = tblPS.getSelectedRow();
        PS model = (PS) tblPS.getModel();
        // Swaps columns 1 and 2 with the row above; together with the column 4 swap below, columns
        // 0 and 3 stay where they are, so the ID and the sticky flag remain with the row position.
        for(int i=1; i<3; i++){
            Object temp = model.getValueAt(row-1,i);
            model.setValueAt(model.getValueAt(row,i),row-1,i);
            model.setValueAt(temp,row,i);
         }
            Object temp2 = model.getValueAt(row-1,4);
            model.setValueAt(model.getValueAt(row,4),row-1,4);
            model.setValueAt(temp2,row,4);
            row--;
            // The selection follows the moved content, so repeated Move Up clicks keep moving the
            // same entry.
            ListSelectionModel selectionModel = tblPS.getSelectionModel();
            selectionModel.setSelectionInterval(row,row);
    }

    private void down(){
        int row = tblPS.getSelectedRow();
        PS model = (PS) tblPS.getModel();
        for(int i=1; i<3; i++){
            Object temp = model.getValueAt(row+1,i);
            model.setValueAt(model.getValueAt(row,i),row+1,i);
            model.setValueAt(temp,row,i);
         }
            Object temp2 = model.getValueAt(row+1,4);
            model.setValueAt(model.getValueAt(row,4),row+1,4);
            model.setValueAt(temp2,row,4);
            row++;
            int rowCount = tblPS.getRowCount();
            ListSelectionModel selectionModel = tblPS.getSelectionModel();
            // If row+1 is past the end, the selection falls back to the last row.
            if((rowCount > row)){
                selectionModel.setSelectionInterval(row,row);
            }else{
                selectionModel.setSelectionInterval(rowCount-1,rowCount-1);
            }
    }

    public void tableCellEdit(){
        TableCellEditor tce = null;
        // getCellEditor is only read while an edit is active; stopCellEditing then stores the
        // editor's value in the model.
        if(tblPS.isEditing()){
            tce = tblPS.getCellEditor();
        }
        if(tce != null){
            tce.stopCellEditing();
        }
    }

    private void addNewItem(String type) {
        PS model = (PS) tblPS.getModel();
        int count = model.getRowCount();
        // When the table is empty, the counter of the chosen kind resets to 1 before the add; the
        // ID prefix is set before addLDI on each call, so it matches the kind being added.
        if (type.equals("S")) {
            if( count == 0){
                countS = 1;
            }
            model.setIdPrefix("sp");
            model.addLDI("", "", "");
            countS++;
        }
        if (type.equals("P")) {
            if( count == 0){
                countP = 1;
            }
            model.setIdPrefix("bp");
            // Unlike "S" rows, "P" rows start with "0" as their third value.
            model.addLDI("", "", "0");
            countP++;
        }
    }

    private void removeItem() {

        PS model = (PS) tblPS.getModel();
        // Does nothing when no row is selected (-1).
        if (tblPS.getSelectedRow() != -1) {
            model.removeLDI(tblPS.getSelectedRow());
        }
    }

    private void buttonEnable(JButton button) {
        // Only btnPSAdd is acted on; for that argument all three row buttons are enabled at once.
        if (button == btnPSAdd) {
            // Enable the delete and move buttons.
            btnPSDel.setEnabled(true);
            btnPSUp.setEnabled(true);
            btnPSDown.setEnabled(true);
        }
    }

    public void getData() {
        int cMin = 0; //Number of sticky rows

        PS model = (PS) tblPS.getModel();
        int rowC = tblPS.getRowCount(); //how many pulse data exist?
        for (int i = 0; i < rowC; i++) {
            // Counts rows whose column 3 Boolean is true; with 5 rows of which 2 are sticky, min
            // and init become 2 and max becomes 5.
            Boolean selected = (Boolean) model.getValueAt(i, 3);// Column 3 is the sticky column.
            if (selected) {
                cMin++;
            }
        }
        min = cMin;
        max = rowC;
        init = cMin;// init always equals min
    }

    public String dataOfCell(int row, int column){
        PS model = (PS) tblPS.getModel();
        // The cell value is cast to String, so this suits text columns only.
        return (String)model.getValueAt(row, column);
    }

}
