/*
 * Starts ORA without feature limits but through trialVersion, so the monthly launcher check still
 * runs, with console output redirected to the startup log.
 */
package edu.cmu.casos.ora.gui.controller;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraTrialLimits;

import java.lang.reflect.InvocationTargetException;

public class OraMainGeneralPurposeTimeLimit extends OraMain {
    public static void main(String argv[]) throws InterruptedException, InvocationTargetException {
        OraConstants.setTrialLimits(OraTrialLimits.NONE);
        OraConstants.ALLOW_KML_EXPORT = true;
        startLog();
        trialVersion(argv);
    }
}
