/*
 * Entry point that sets the trial flag, disables KML export and starts ORA through the
 * license-checking trial launch.
 */
package edu.cmu.casos.OraUI.controller;

import edu.cmu.casos.OraUI.OraConstants;

import java.lang.reflect.InvocationTargetException;

public class OraMainGeneralTrial extends OraMain {

	public static void main(String argv[]) throws InterruptedException, InvocationTargetException {

		OraConstants.IS_TRIAL_VERSION = true;
		OraConstants.ALLOW_KML_EXPORT = false;

		trialVersion(argv);

	}

}
