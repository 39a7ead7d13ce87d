/*
 * Range and step that limit a series, given either by dates or by index.
 */
package edu.cmu.casos.ora.gui.charts.overtime.model;

import java.util.Date;

public interface IOverTimeRestrictorParameters {
    boolean isUseDates();

    Date getStartDate();

    Integer getStartIndex();

    Date getEndDate();

    Integer getEndIndex();

    Integer getSkip();

}
