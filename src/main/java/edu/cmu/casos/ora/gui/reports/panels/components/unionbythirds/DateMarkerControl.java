/*
 * Lets the user pick two dates, the start of the middle period and the start of the end period,
 * and reports each as a DynetML date string through IMarkerControl. setRange loads the first and
 * last dates of the series into the two pickers. validateState compares the two strings and shows
 * an error dialog when the end marker sorts before the middle marker.
 */
package edu.cmu.casos.ora.gui.reports.panels.components.unionbythirds;

import edu.cmu.casos.gui.controls.date.DateControls;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaDateUtils;

import info.clearthought.layout.TableLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

/**
 *
 * Display controls to allow the user to specify date markers.
 *
 */
class DateMarkerControl extends WindowUtils.VerticalFormPanel implements IMarkerControl
{
    private DateControls.BasicDateControl middleMarkerControl;
    private DateControls.BasicDateControl endMarkerControl;

    /**
     * Bounds last passed to setRange; either may be null.
     */
    private Date firstValidDate;
    private Date lastValidDate;

    DateMarkerControl()
    {
        super(3, 3, TableLayout.PREFERRED, TableLayout.PREFERRED);
        this.middleMarkerControl = DateControls.BasicDateControl.createInstance();
        this.endMarkerControl = DateControls.BasicDateControl.createInstance();
        super.addRow("Starting date of Middle period:", middleMarkerControl);
        super.addRow("Starting date of End period:", endMarkerControl);
    }

    @Override
    public boolean validateState()
    {
        // The comparison is String.compareTo on the formatted date text, not on Date values.
        if (getEndMarker().compareTo(getMiddleMarker()) < 0)
        {
            JOptionPane.showMessageDialog(this, "End marker cannot be less than middle marker.",
                    "Invalid End Marker", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    public void setRange(Date firstId, Date lastId)
    {
        this.firstValidDate = firstId;
        this.lastValidDate = lastId;

        // The middle marker starts at the first date, the end marker at the last date.
        final Calendar cal = GregorianCalendar.getInstance();
        // A null bound leaves that picker at whatever date it already shows.
        if (firstValidDate != null)
        {
            cal.setTime(firstValidDate);
            middleMarkerControl.setDate(cal);
        }
        if (lastValidDate != null)
        {
            // The same Calendar is reused: it is reset to the last date after the middle picker
            // has been given the first date.
            cal.setTime(lastValidDate);
            endMarkerControl.setDate(cal);
        }
    }

    public String getMiddleMarker()
    {
        // The picker's date is turned into text through MetaDateUtils, and this text is what
        // validateState compares.
        return MetaDateUtils.createDynetmlDateString(middleMarkerControl.getMetaDate());
    }

    public String getEndMarker()
    {
        return MetaDateUtils.createDynetmlDateString(endMarkerControl.getMetaDate());
    }
}
