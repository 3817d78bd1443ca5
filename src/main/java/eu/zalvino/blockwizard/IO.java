/*
 * Table model for a block's list of inputs or outputs, where each row is one port with an ID built
 * from the prefix and row number, an editable label, and Required and Initial flags. The flags are
 * not stored per row. They are derived from two counts, min and ini, so ticking row r sets a count
 * to r+1 and unticking sets it to r, which keeps the ticked rows contiguous from the top.
 */
package eu.zalvino.blockwizard;

import java.util.ArrayList;

public class IO extends TableModel
{
   public IO(String idPrefix)
   {
      super(idPrefix, new String[]{"ID","Label","Required","Initial"}, new ArrayList<>(), 0, 0, 4);
   }

   /**
    * Adds a new label
    * @param newLabel the label to be added.
    */
   @Override
   void addLabel(String newLabel)
   {
      super.addLabel(newLabel);
      // If every row was initial before the add (ini equals the old row count), ini grows so the
      // new row is initial too; for example, ini 2 with 2 rows becomes 3 with 3 rows.
      int ini = getIni();
      if (getRowCount() == ini + 1)
         setIni(ini+1);
      fireTableRowsInserted(getRowCount(), getRowCount());
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {
      switch (columnIndex) {
         case 0: return getIdPrefix() + (rowIndex + 1);
         case 1: return getLabelAtRow(rowIndex);
         case 2: return rowIndex < getMin();
         case 3: return rowIndex < getIni();
         default: return null;
      }
   }

   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
      switch (columnIndex)
      {
         case 1: // label
            setLabelAtRow(rowIndex, (String)aValue);
            break;
         case 2: // required
            // Requiring row r makes rows 0..r required and raises ini to at least min, because
            // required rows also count as initial; for example, ticking row 2 gives min 3 and ini
            // max(ini, 3).
            if (((Boolean)aValue).booleanValue()) {
               setMin(rowIndex+1);
               setIni(Math.max(getIni(), getMin()));
               fireTableRowsUpdated(0, rowIndex);
            } else {
               // Unticking lowers the count to r, which can change every row from r down to the
               // last.
               setMin(rowIndex);
               fireTableRowsUpdated(rowIndex, getRowCount()-1);
            }
            break;
         case 3: // initial
            if (((Boolean)aValue).booleanValue()) {
               setIni(rowIndex+1);
               fireTableRowsUpdated(0, rowIndex);
            } else {
               setIni(rowIndex);
               fireTableRowsUpdated(rowIndex, getRowCount()-1);
            }
            break;
         default:
            assert(false);
      }
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      // Initial is editable only on rows that are not required, because required rows are always
      // reported as initial.
      return columnIndex == 1 || columnIndex == 2 || (columnIndex == 3 && rowIndex >= getMin());
   }

   @Override
   public Class<?> getColumnClass(int columnIndex)
   {
      return columnIndex > 1 ? Boolean.class : String.class;
   }
}
