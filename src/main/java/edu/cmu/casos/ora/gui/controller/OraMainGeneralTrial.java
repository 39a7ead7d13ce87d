/*
 * Starts ORA with student trial limits and KML export off, logging console output to the startup
 * file and passing through the monthly launcher check in trialVersion.
 */
package edu.cmu.casos.ora.gui.controller;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraTrialLimits;

import java.lang.reflect.InvocationTargetException;

public class OraMainGeneralTrial extends OraMain {

    public static void main(String argv[]) throws InterruptedException, InvocationTargetException {
        OraConstants.setTrialLimits(OraTrialLimits.STUDENT);
        OraConstants.ALLOW_KML_EXPORT = false;
        startLog();
        trialVersion(argv);
    }
}
