package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.visualizer.DrawableController;

import java.util.Date;

public class DateMarker {
    protected boolean appliesToAllTimeslices;
    protected Date dateOfCreation;

    public DateMarker(boolean appliesToAllTimeslices, Date dateOfCreation) {
        this.appliesToAllTimeslices = appliesToAllTimeslices;
        this.dateOfCreation = dateOfCreation;
    }

    /**
     * Uses exact Date equality, so only the timeslice at that instant matches. dc is not read when
     * all timeslices apply.
     */
    public boolean ruleApplies(DrawableController dc) {
        // if always applies, true
        if (appliesToAllTimeslices) {
            return true;
        }

        // get the current date from the drawable controller and test if it is equal to this date
        if (dc.getCurrentTime().equals(dateOfCreation)) {
            return true;
        }

        return false;
    }
}
