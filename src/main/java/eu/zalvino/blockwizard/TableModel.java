/*
 * An abstract table model in which each row is represented by a label string in a list, so the row
 * count always equals the number of labels. Subclasses add and remove rows through addLabel and
 * removeLabelAt, and they supply the cell values themselves. The model also carries an ID prefix
 * and min and ini values that subclasses may read and set.
 */
package eu.zalvino.blockwizard;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Base class for table models that keep a list of row labels.
 */
public abstract class TableModel extends AbstractTableModel {

	private String idPrefix;
	private final String[] columnNames;
	private final ArrayList<String> labels;
	private int min;
	private int ini;

	protected TableModel(String idPrefix, String[] columnNames,
			ArrayList<String> labels, int min, int ini, int column) {
		this.idPrefix = idPrefix;
		this.columnNames = columnNames;
		// The list is stored as given, so the caller and this model share it.
		this.labels = labels;
		this.min = min;
		this.ini = ini;
	}

	void setIdPrefix(String prefix) {
		idPrefix = prefix;
	}

	String getIdPrefix() {
		return idPrefix;
	}

	void addLabel(String label) {
		labels.add(label);
		// min grows only when the add takes the row count one past it; with min 2 and 2 labels,
		// adding a third label makes min 3.
		if (getRowCount() == min + 1) {
			min++;
		}
	}

	void removeLabelAt(int index) {
		labels.remove(index);
	    // The deletion event tells the attached table to drop the row from its view.
	    fireTableRowsDeleted(index, index);
	}

	void setLabelAtRow(int rowIndex, String label) {
		labels.set(rowIndex, label);
	}

	String getLabelAtRow(int rowIndex) {
		return labels.get(rowIndex);
	}

	String[] getLabels() {
		// Returns a new array, so changing it leaves the model unchanged.
		return labels.toArray(new String[labels.size()]);
	}

	void setMin(int min) {
		this.min = min;
	}

	int getMin() {
		return min;
	}

	void setIni(int ini) {
		this.ini = ini;		
	}

    int getIni() {
        return ini;
    }

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		return labels.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

}
