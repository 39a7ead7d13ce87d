package edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.DateType;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.controls.date.DateTypeSelector;

/**
 * DateColumnControl
 * Controls for selecting a date type and date format string.
 */

public class DateColumnControl extends AbstractColumnControl {
	private final DateTypeSelector dateFormatComboBox = DateTypeSelector.createVertical();

	/**
	 * Controls for selecting a date type.
	 */
	public DateColumnControl() {
		alignLeft(dateFormatComboBox);
	}

	/**
	 * Enable the controls if the state is true, else disable them.
	 */
	public void setEnabled(boolean state) {
		dateFormatComboBox.setEnabled(state);
	}

	/**
	 * Set the date type.
	 * @param dateType
	 */
	public void setDateType(DateType dateType) {
		dateFormatComboBox.setDateType(dateType);
	}

	/**
	 * Get the date format string.
	 * @return
	 */
	public String getDateFormatString() {
		return dateFormatComboBox.getDateFormatString();
	}

	/**
	 * Set the date format string.
	 *
	 */
	public void setDateFormatString(String dateFormatString) {
		dateFormatComboBox.setDateFormatString(dateFormatString);
	}

	/**
	 * Checks the selector's current entry, with this panel as the dialog parent.
	 */
	public boolean validateState() {
		return dateFormatComboBox.validateState(this);
	}

	public TableImportScript.Column getColumn() {
		TableImportScript.DateColumn column = new TableImportScript.DateColumn(getHeader());
		DateType dateType = dateFormatComboBox.getDateType();
		column.dateInfo = new DateInfo(dateType);
		// The format string is saved only for DATE_STRING; other date types carry no format.
		if (dateType == DateType.DATE_STRING) {
			column.dateInfo.setDateFormatString(getDateFormatString());
		}

		return column;
	}
}
