package edu.cmu.casos.ora.gui.controller;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraTrialLimits;

import java.lang.reflect.InvocationTargetException;

public class OraMainStudentTrial extends OraMain {
    /**
     * Main program for the Student Trial Version.
     */
    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        //set the student limits in the oraConstants
        OraConstants.setTrialLimits(OraTrialLimits.STUDENT);
        // The limits and the export flag are set before startLog and trialVersion, so the trial
        // starts with them already applied.
        OraConstants.ALLOW_KML_EXPORT = true;
        startLog();
        trialVersion(args);
    }
}
