package edu.cmu.casos.OraScript;

import org.junit.Test;

/**
 * The older batch script start, edu.cmu.casos.OraScript.OraScriptMain, runs a script through the
 * engine and writes its log, as the newer one does. It ends with System.exit, so it runs in a child JVM.
 */
public class OraScriptMainStartTest {

    @Test(timeout = 120000)
    public void runsScriptAndWritesLog() throws Exception {
        // Runs the newer start's test body with the older start's class name.
        edu.cmu.casos.ora.gui.controller.OraScriptMainStartTest.runsScriptAndWritesLog("edu.cmu.casos.OraScript.OraScriptMain");
    }
}
