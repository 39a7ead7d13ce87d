package edu.cmu.casos.ora.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * edu.cmu.casos.ora.script.OraScriptMain runs a script headless through the engine and writes its log.
 * It ends with System.exit, so it runs in a child JVM.
 */
public class OraScriptMainStartTest {

    @Test(timeout = 120000)
    public void runsScriptAndWritesLog() throws Exception {
        runsScriptAndWritesLog("edu.cmu.casos.ora.script.OraScriptMain");
    }

    /** Runs the batch script start of that name in a child JVM on the test script. */
    public static void runsScriptAndWritesLog(String mainClass) throws Exception {
        File home = Files.createTempDirectory("ora-home").toFile();
        File log = new File(home, "ora-script.log");
        File out = new File(home, "out.txt");
        // The child uses the same java and class path as the test, runs headless, and keeps its
        // user files in the temporary home.
        Process p = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"),
                mainClass,
                "-s", "src/test/resources/ora/ora-script.xml",
                "-m", "include/OraFiles/xml/ora_xml_measures.xml",
                "-l", log.getPath())
                .redirectErrorStream(true).redirectOutput(out).start();
        // The child must end with status 0, and the test timeout bounds this wait.
        assertEquals(0, p.waitFor());
        String console = new String(Files.readAllBytes(out.toPath()));
        assertTrue(console, console.contains("check the log file"));
        assertTrue("log written", log.isFile() && log.length() > 0);
    }
}
