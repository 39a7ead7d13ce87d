package edu.cmu.casos.ora.gui.controller;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraTrialLimits;

import java.lang.reflect.InvocationTargetException;

public class OraMainStudentLicense extends OraMain {

    /**
     * Main program for the Student Version.
     */
    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        //set the student limits in the oraConstants
        OraConstants.setTrialLimits(OraTrialLimits.STUDENT);
        // The limits and the export flag are set before startLog and mainOra, so they are already
        // in place when the program starts.
        OraConstants.ALLOW_KML_EXPORT = true;
        startLog();
        mainOra(args);
    }
}
