package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import edu.cmu.casos.dataimport.DateType;

/**
 * Interface for controls related to date import options for table imports and SNA imports.
 */
public interface IDateControl {
    /**
     * True when the user has chosen to import date information.
     */
    boolean isDateSelected();
    String getDateColumnName();
    DateType getDateType();
    String getDateFormatString();
    boolean isCreateDeltas();
}
