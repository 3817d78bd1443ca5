/*
 * Table model for parameter slots that keeps descriptions and initial values in two lists parallel
 * to the labels held by the TableModel superclass. Rows are added and removed through addLDI and
 * removeLDI so that all three lists stay the same length and stay aligned by row. The Required
 * column is not stored per row: it is derived from the superclass's min value, so required slots
 * always form a leading block of rows.
 */
package eu.zalvino.blockwizard;

import java.util.ArrayList;

/**
 * Central data structure for parameter slots. Each item consists of these columns: label,
 * description, required flag, and init value. Some columns are in class TableModel
 */
public class PS extends TableModel {
    private final ArrayList<String> descriptions = new ArrayList<>();
    private final ArrayList<String> inits = new ArrayList<>();


    public PS(String idPrefix) {
        super(idPrefix, new String[]{"ID", "Label", "Description", "Required", "Initial Value"}, new ArrayList<String>(), 0, 0, 5);
    }
    /**
     * Appends the label, description and initial value together, so row i of each list belongs to
     * the same slot.
     */
    void addLDI(String newLabel, String newDescription, String newInit) {
        super.addLabel(newLabel);
        descriptions.add(newDescription);
        inits.add(newInit);
        fireTableRowsInserted(getRowCount(), getRowCount());
    }
    void removeLDI(int index) {
        descriptions.remove(index);
        inits.remove(index);
        super.removeLabelAt(index);
    }
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Column 0 is derived, not stored: with prefix "p", row 0 shows "p1". Column 3 is true
        // exactly for rows before min.
        switch (columnIndex) {
            case 0:
                return this.getIdPrefix() + (rowIndex + 1);
            case 1:
                return this.getLabelAtRow(rowIndex);
            case 2:
                return descriptions.get(rowIndex);
            case 3:
                return rowIndex < this.getMin();
            case 4:
                return inits.get(rowIndex);
        }
        return null;
    }
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 1:
                this.setLabelAtRow(rowIndex, (String)aValue);
                break;
            case 2:
                descriptions.set(rowIndex, (String) aValue);
                break;
            // Ticking row r sets min to r + 1, making rows 0..r required; unticking sets min to r,
            // making r..last optional. Example with 5 rows: tick row 2 gives min 3 (rows 0-2),
            // then untick row 1 gives min 1 (row 0 only).
            case 3:
                if ((Boolean) aValue) {
                    this.setMin(rowIndex +1);
                    fireTableRowsUpdated(0, rowIndex);
                } else {
                    this.setMin(rowIndex);
                    fireTableRowsUpdated(rowIndex,getRowCount() -1);
                }
                break;
            case 4:
                inits.set(rowIndex, (String) aValue);
                break;
            default:
                assert (false);
        }
    }
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 1 || columnIndex == 2 || columnIndex == 3 || columnIndex == 4;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Reporting Boolean for column 3 makes JTable draw that column with its default checkbox
        // renderer and editor.
        return (columnIndex == 3) ? Boolean.class : String.class;
    }
}
