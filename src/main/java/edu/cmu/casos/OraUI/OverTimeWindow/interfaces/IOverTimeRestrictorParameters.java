/*
 * Restriction choices read by the over-time window; RestrictionPane returns null from whichever
 * date or index getters its mode does not use.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.interfaces;

import java.util.Date;

public interface IOverTimeRestrictorParameters {
    public boolean isUseDates();

    public Date getStartDate();
    public Integer getStartIndex();
    public Date getEndDate();
    public Integer getEndIndex();

    public Integer getSkip();
}
