package edu.cmu.casos.editors;

import java.awt.Color;
import java.util.ArrayList;

/**
 * A row of data that employs a auxiliary data structure(s) to store cell
 * information including cell values and display characteristics.
 * 
 * The ColumnRow class is used to record data and color information for each
 * cell in the TextViewAndEditor's delimited grid.
 * 
 * ColumnRow is used to provide a means of assigning colors and tool tips to
 * cells that are changed at the time of a save operation in TextViewAndEditor.
 */
public class ColumnRow {
	/**
	 * Simple storage list to hold data in a compact manner.
	 */
	private ArrayList<String> data = new ArrayList<String>();
	/**
	 * colorData is kept the same length as data; every add and remove touches both.
	 */
	private ArrayList<Color> colorData = new ArrayList<Color>();
	/** Boolean value that flags whether this row has been selected. */
	private boolean isSelected;
	/**
	 * Auxiliary data structure employed to store additional tool tip data for
	 * individual cells
	 */
	private ArrayList<String> toolTips;

	/**
	 * Builds an empty ColumnRow and initializes all known data structures.
	 */
	public ColumnRow() {
		this(null);
	}

	/**
	 * Builds a ColumnRow composed of the supplied data array.
	 * 
	 * @param rowData
	 *            string array containing data
	 */
	public ColumnRow(String[] rowData) {
		this(rowData, false);
	}

	/**
	 * Builds a ColumnRow composed of the supplied data array which has an
	 * initial selection status as specified by isSelected.
	 * 
	 * @param rowData
	 *            string array
	 * @param isSelected
	 *            selection status
	 */
	public ColumnRow(String[] rowData, boolean isSelected) {
		this.isSelected = isSelected;
		// toolTips follows data only when built from an array; addValue does not add a tool tip.
		this.toolTips = new ArrayList<String>();
		if (rowData != null) {
			for (int i = 0; i < rowData.length; i++) {
				this.data.add(rowData[i]);
				colorData.add(Color.WHITE);
				toolTips.add("");
			}
		}
	}

	/**
	 * Returns the specified cell value.
	 * 
	 * @param index
	 *            index of specified cell
	 * @return cell result if found, otherwise null.
	 */
	public String getColumnValue(int index) {
		if (index >= 0 && index < data.size()) {
			return data.get(index);
		}
		return null;
	}

	/**
	 * Modifies the specified cell value.
	 * 
	 * @param index
	 *            index of the specified cell
	 * @param value
	 *            value to modify cell contents
	 * @return the previous value of the specified element if set has been
	 *         performed, otherwise null if the operation failed.
	 */
	public String setColumnValue(int index, String value) {
		String ret = null;
		if (index >= 0 && index < data.size()) {
			ret = data.set(index, value);
		}
		return ret;
	}

	public Color getColorValue(int index) {
		if (index >= 0 && index < colorData.size()) {
			return colorData.get(index);
		}
		return Color.WHITE;
	}

	public Color setColorValue(int index, Color color) {
		Color ret = Color.WHITE;
		if (index >= 0 && index < colorData.size()) {
			ret = colorData.set(index, color);
		}
		return ret;
	}

	/**
	 * Appends the given value to the end of the row.
	 * 
	 * @param value
	 *            value to be appended
	 */
	public void addValue(String value) {
		addValue(value, Color.WHITE);
	}

	/**
	 * Appends the given value to the end of the row.
	 * 
	 * @param value
	 *            value to be appended
	 */
	public void addValue(String value, Color color) {
		this.data.add(value);
		this.colorData.add(color);
	}

	/**
	 * Removes the value at the given index from the row.
	 * 
	 * @param index
	 *            index of the value to be removed
	 */
	public boolean removeValue(int index) {
		if (index >= 0 && index < data.size()) {
			data.remove(index);
			colorData.remove(index);
			return true;
		}
		return false;
	}

	/**
	 * Retrieves the number of columns present in this row.
	 * 
	 * @return number of columns present in this row
	 */
	public int getRowLength() {
		return data.size();
	}

	/**
	 * Retrieves the current row as an array.
	 * 
	 * @return an array containing all the elements in this row.
	 */
	public String[] getRow() {
		String[] ret = null;
		if (getRowLength() > 0) {
			ret = new String[data.size()];
			ret = data.toArray(ret);
		}
		return ret;
	}

	/**
	 * get the selection status of this ColumnRow.
	 * 
	 * @return selection status
	 */
	public boolean isSelected() {
		return this.isSelected;
	}

	/**
	 * Set the selection status of the current row.
	 * 
	 * @param isSelected
	 *            selection status
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Compares the current ColumnRow object with the supplied one (compareRow).
	 * Each element(column) in the current ColumnRow is compared with the
	 * corresponding element in compareRow, up to the length of the shorter row.
	 * Methods to deal with data differences: 1. Cells that contain differences
	 * are changed to yellow and tool tips about the previous values will be
	 * added to the corresponding cell. 2. If compareRow has more column than
	 * the current ColumnRow, the extra columns will be added to the current
	 * ColumnRow and changed to green. The corresponding tool tips will be added
	 * as well. 3. Colunms that only appear in this array will be changed to
	 * red.
	 * 
	 * @param compareRow
	 *            compare target
	 * @return a boolean value that indicates if differences exist.
	 */
	public boolean compare(ColumnRow compareRow) {
		// Examine the lengths of the current ColumnRow and compareRow
		int length = (getRowLength() == compareRow.getRowLength()) ? getRowLength() : Math.min(getRowLength(), compareRow.getRowLength());
		// isCurrentLonger is true only when lengths differ and this row is the longer one.
		boolean isCurrentLonger = false;
		// Indicates which row is longer. false = compareRow, true =
		// CurrentRow.
		if ((length == compareRow.getRowLength()) && (compareRow.getRowLength() != getRowLength())) {
			isCurrentLonger = true;
		}
		// flag that indicates if differences exist between these two rows
		boolean isDifferent = false;
		// cells appended through addValue have no tool tip yet
		while (toolTips.size() < getRowLength()) {
			toolTips.add("");
		}

		for (int i = 0; i < length; i++) {
			// apply all the changes ONLY IF those columns contain different
			// values are found
			if (!(getColumnValue(i).equals(compareRow.getColumnValue(i)))) {
				if (compareRow.getColumnValue(i).equals("")) {
					toolTips.set(i, "<html><b>[empty]</b></html>");
				} else {
					toolTips.set(i, compareRow.getColumnValue(i));
				}
				setColorValue(i, Color.YELLOW);
				isDifferent = true;
			}
		}// end of comparison

		if (compareRow.getRowLength() != getRowLength()) {
			// record how many columns the longer row has in excess
			int lengthOfDiffColumn = 0;
			if (isCurrentLonger) {
				lengthOfDiffColumn = getRowLength() - compareRow.getRowLength();
			}// Case 1: the current row is longer
			else {
				lengthOfDiffColumn = compareRow.getRowLength() - getRowLength();
			}// Case 2: the comparison row is longer
			isDifferent = true;
			for (int i = 0; i < lengthOfDiffColumn; i++) {
				if (isCurrentLonger) {
					// Extra cells of this row stay but turn red; the tool tips appended here do
					// not line up with those cells.
					setColorValue(length + i, Color.RED);
					toolTips.add("");
				} else {
					// Extra cells from compareRow are appended in green, so after the call this
					// row is as long as compareRow.
					addValue(compareRow.getColumnValue(length + i), Color.GREEN);
					toolTips.add("");
				}
			}
		}
		return isDifferent;
	}

	/**
	 * Returns the tool tips
	 * 
	 * @param columnPos
	 *            index of the specified cell
	 * @return string that contains all the tool tips for this column
	 *         otherwise, null if the operation failed.
	 */
	public String getToolTip(int columnPos) {
		String ret = null;
		if (columnPos >= 0 && columnPos < toolTips.size()) {
			ret = this.toolTips.get(columnPos);
		}
		return ret;
	}

	public void setRowColor(Color rowColor) {
		for (int i = 0; i < colorData.size(); i++) {
			setColorValue(i, rowColor);
		}
	}

	/**
	 * Converts the arraylist data containing row data elements into a delimited
	 * format and returns the results.
	 * 
	 * @return string containing results of operation
	 */
	public String toString() {
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < data.size(); i++) {
			// Cells are joined with commas and nothing is escaped, so a value holding a comma
			// cannot be told apart on split.
			if (i + 1 < data.size()) {
				temp.append(data.get(i) + ',');
			} else {
				temp.append(data.get(i));
			}
		}
		return temp.toString();
	}

	/**
	 * Sets the new tool tips for this cell
	 * 
	 * @param columnPos
	 *            index of the current cell
	 * @param toolTip
	 *            new tool tip for the cell
	 */
	public void setToolTip(int columnPos, String toolTip) {
		if (columnPos >= 0 && columnPos < toolTips.size()) {
			this.toolTips.set(columnPos, toolTip);
		}
	}

	/**
	 * Equality test that compares the contents of the given ColumnRow to this
	 * ColumnRow. Note: this method does not utilize selection and cell
	 * attribute identifiers within its evaluation.
	 * 
	 * @param aRow
	 *            supplied row
	 * @return boolean containing the results of the test
	 */
	public boolean equals(Object aRow) {
		if (aRow instanceof ColumnRow) {
			ColumnRow rowObject = (ColumnRow) aRow;
			if (this.getRowLength() != rowObject.getRowLength()) {
				return false;
			} else {
				for (int i = 0; i < this.getRowLength(); i++) {
					// Only cell values count; colors, tool tips and selection are ignored.
					// hashCode is not overridden to match.
					if (!this.getColumnValue(i).equals(rowObject.getColumnValue(i))) {
						return false;
					}
				}
				return true;
			}
		} else {
			return false;
		}
	}

}// end of ColumnRow
