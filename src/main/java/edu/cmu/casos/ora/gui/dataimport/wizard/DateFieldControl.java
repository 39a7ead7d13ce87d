/*
 * Column selector paired with a DateTypeSelector laid out beside it. Together they let a column be
 * read as a date string in a given format, a time period string or epoch seconds. Calls that set
 * or read the date type go to the selector, and setEnabled keeps the selector in step with the
 * column choice.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.DateType;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.controls.date.DateTypeSelector;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header.ColumnSelectorControl;

import java.awt.event.ItemListener;

/**
 * This class allows selection of a column and formatting/parsing of that column
 * as date. A time period column can be handled as a column type.
 */
public class DateFieldControl extends ColumnSelectorControl
{
	private DateTypeSelector dateSelector;

	public DateFieldControl(HeaderListModel headerListModel)
	{
		super(headerListModel);
	}

	@Override
	protected void createControls()
	{
		// Builds the inherited column selector, then the date selector that layoutControls places
		// beside it.
		super.createControls();
		dateSelector = DateTypeSelector.createHorizontal();
	}

	/**
	 * Initializes the internal components based on the date information.
	 */
	public void initialize(DateInfo dateInfo)
	{
		// Only two outcomes: a time period string, or a date string with the info's format string.
		// Epoch seconds must be chosen through initializeAsEpoch or setDateType.
		if (dateInfo.isTimePeriodString())
		{
			initializeAsTimePeriod();
		}
		else
		{
			initializeAsDate(dateInfo.getDateFormatString());
		}
	}

	public void initializeAsTimePeriod()
	{
		dateSelector.setDateType(DateType.TIME_PERIOD_STRING);
	}

	public void initializeAsEpoch()
	{
		dateSelector.setDateType(DateType.EPOCH_SECONDS);
	}

	public void initializeAsDate(String simpleDateFormatString)
	{
		dateSelector.setDateType(DateType.DATE_STRING);
		dateSelector.setDateFormatString(simpleDateFormatString);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Without this the date selector would stay editable while the column choice is disabled.
		dateSelector.setEnabled(enabled);
	}

	@Override
	protected void layoutControls()
	{
		alignLeft(columnSelector, dateSelector);
	}

	public void addFormatSelectorListener(ItemListener listener)
	{
		dateSelector.addDateTypeItemListener(listener);
	}

	public DateType getDateType()
	{
		return dateSelector.getDateType();
	}

	public void setDateType(DateType dateType)
	{
		dateSelector.setDateType(dateType);
	}

	public String getDateFormatString()
	{
		return dateSelector.getDateFormatString();
	}

	public DateInfo getDateInfo()
	{
		return dateSelector.getDateInfo();
	}

	public void setDefaultDateTypeFromFilename(String filename)
	{
		dateSelector.setDefaultDateTypeFromFilename(filename);
	}
}
