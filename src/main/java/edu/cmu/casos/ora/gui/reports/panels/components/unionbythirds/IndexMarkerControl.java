/*
 * Lets the user choose, with two spinners, the 1-based starting positions of the middle and end
 * periods of a series. setRange splits the series into thirds to pick default positions and limits
 * both spinners to the range 1 to lastId. The getters hand back 0-based indices as strings, and
 * validateState parses those strings again to check that the end period does not start before the
 * middle one.
 */
package edu.cmu.casos.ora.gui.reports.panels.components.unionbythirds;

import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 *
 * Display controls to allow the user to specify indices for markers.
 *
 */
class IndexMarkerControl extends WindowUtils.VerticalFormPanel implements IMarkerControl
{
    private JSpinner middleMarkerControl;
    private JSpinner endMarkerControl;

    IndexMarkerControl()
    {
        super(3, 3, TableLayout.PREFERRED, 100d);
        // Until setRange runs, each spinner allows only the value 1.
        this.middleMarkerControl = new JSpinner(new SpinnerNumberModel(1, 1, 1, 1));
        this.endMarkerControl = new JSpinner(new SpinnerNumberModel(1, 1, 1, 1));
        super.addRow("Starting index of Middle period:", middleMarkerControl);
        super.addRow("Starting index of End period:", endMarkerControl);
    }

    @Override
    public boolean validateState()
    {
        // Both values were shifted down by one, so their order is the same as the order of the
        // spinner values.
        final int middleMarker = Integer.valueOf(getMiddleMarker());
        final int endMarker = Integer.valueOf(getEndMarker());

        if (endMarker < middleMarker)
        {
            JOptionPane.showMessageDialog(this, "End marker cannot be less than middle marker.",
                    "Invalid End Marker", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    public void setRange(int firstId, int lastId)
    {
        // Example: with firstId 0 and lastId 10, intervals is 10, timeSteps is 3 and leftovers is
        // 1. So midStart is 4 and endStart is 8, and the periods cover 1–3, 4–7 and 8–10; the
        // leftover interval goes to the middle period.
        final int intervals = lastId - firstId;
        final int timeSteps = (int)Math.floor((double)intervals / 3d);
        final int leftovers = intervals % 3;

        // Default middle marker is the 1st time step.
        final int midStart = timeSteps + 1;

        // Default end marker is the 2nd time step plus any leftover intervals
        final int endStart = 2 * timeSteps + leftovers + 1;

        // SpinnerNumberModel rejects a start value outside min..max. With the three or more
        // entries that the page requires, both defaults stay within 1..lastId; for example, lastId
        // 3 gives 2 and 3.
        this.middleMarkerControl.setModel(new SpinnerNumberModel(midStart, 1, lastId, 1));
        this.endMarkerControl.setModel(new SpinnerNumberModel(endStart, 1, lastId, 1));
    }

    public String getMiddleMarker()
    {
        // Turns the 1-based spinner value into a 0-based index, so a spinner showing 4 returns
        // "3".
        return Integer.valueOf((Integer)middleMarkerControl.getValue() - 1).toString();
    }

    /**
     * Takes a 1-based spinner value, not the 0-based index the getter returns.
     */
    public void setMiddleMarker(Integer value)
    { this.middleMarkerControl.setValue(value); }

    public String getEndMarker()
    {
        return Integer.valueOf((Integer)endMarkerControl.getValue() - 1).toString();
    }
    
    public void setEndMarker(Integer value)
    { this.endMarkerControl.setValue(value); }
}
