package edu.cmu.casos.ora.gui.controller;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraTrialLimits;

import java.lang.reflect.InvocationTargetException;

/**
 * Bootstrap class extending {@link OraMain} that launches ORA without trial limits
 * and with KML export enabled.
 */
public class OraMainGeneralCTLicense extends OraMain {
    public static void main(String argv[]) throws InterruptedException, InvocationTargetException {
        // No trial limits and KML export enabled, with startup output going to the log file.
        OraConstants.setTrialLimits(OraTrialLimits.NONE);
        OraConstants.ALLOW_KML_EXPORT = true;
        startLog();
        mainOra(argv);
    }
}
