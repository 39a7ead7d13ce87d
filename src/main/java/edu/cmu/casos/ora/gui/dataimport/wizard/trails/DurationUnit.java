/*
 * Choices of unit for the duration, each with a display label, a tooltip text and the matching
 * MetaDateUtils increment. toString returns the label, so lists and combo boxes that render the
 * enum show it.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.metamatrix.MetaDateUtils;

/**
 * Units, for Duration used for grouping. The dateIncrement entries are a subset of the MetaDateUtils.DateIncrementOption
 * used in MetaDateUtils, for working with dates.
 */
public enum DurationUnit implements IToolTipProvider {
	/**
	 * This is the only entry with a null increment, so callers of getDateIncrement must handle
	 * null for sequential ordering.
	 */
	FIXED("Sequential", "<html>This lists the states sequentially ignoring duration.", null),
	YEAR("Years", "Duration is number of years.", MetaDateUtils.DateIncrementOption.YEAR),
	MONTH("Months", "Duration is number of months.", MetaDateUtils.DateIncrementOption.MONTH),
	DAY("Days", "Duration is number of days.", MetaDateUtils.DateIncrementOption.DAY),
	HOUR("Hours", "Duration is number of hours.", MetaDateUtils.DateIncrementOption.HOUR),
	MINUTE("Minutes", "Duration is number of minutes.", MetaDateUtils.DateIncrementOption.MINUTE),
	SECOND("Seconds", "Duration is number of seconds.", MetaDateUtils.DateIncrementOption.SECOND),
	MILLISECOND("Milliseconds", "Duration is number of milliseconds.", MetaDateUtils.DateIncrementOption.MILLISECOND);

	private final String label;
	private final String description;
	final MetaDateUtils.DateIncrementOption dateIncrement;

	DurationUnit(String label, String description, MetaDateUtils.DateIncrementOption dateIncrement) {
		this.label = label;
		this.description = description;
		this.dateIncrement = dateIncrement;
	}

	public MetaDateUtils.DateIncrementOption getDateIncrement() { return dateIncrement; }

	/**
	 * Supplies the description as the tooltip through IToolTipProvider.
	 */
	public String getToolTipText() { return description; }

	public String toString() {
		return label;
	}
}
