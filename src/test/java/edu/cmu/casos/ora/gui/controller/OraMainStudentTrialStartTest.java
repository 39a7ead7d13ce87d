/*
 * Starts the student-trial launcher on a sample file and checks three things: the global trial
 * limits are OraTrialLimits.STUDENT, no OraFrame was opened, and the startup log in the user home
 * directory says "not launched". Those limits stay in force after main returns, so the fresh
 * meta-network built next is under them. Adding exactly the cap of nodes must succeed, creating
 * one more must return null, and the size must stay at the cap.
 */
package edu.cmu.casos.ora.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraTrialLimits;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OraMainStudentTrial: the start sets the student limits and goes through the trial launcher (whose
 * licence stand-in refuses, so no main window opens); under those limits a nodeset is capped.
 */
public class OraMainStudentTrialStartTest {

    @BeforeClass
    public static void setUserHome() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("ora-home").toString());
    }

    @Test
    public void trialStartCapsNodeset() throws Exception {
        try {
            OraMainStudentTrial.main(new String[]{"src/test/resources/metamatrix/small.xml"});
        } finally {
            // endLog runs even when main throws, so the startup log has been ended before it is
            // read below.
            OraMain.endLog();
        }
        // The trial limits are global state that main leaves set, and the nodeset checks below
        // depend on that.
        assertEquals(OraTrialLimits.STUDENT, OraConstants.getTrialLimits());
        for (Frame f : Frame.getFrames()) {
            assertFalse("no main window without a licence", f instanceof OraFrame);
        }
        String log = new String(Files.readAllBytes(new File(OraConstants.USER_HOME_DIRECTORY, "ora_startup_log.txt").toPath()));
        // The log text is also the failure message, so a failing run shows what was logged.
        assertTrue(log, log.contains("not launched"));

        int cap = OraTrialLimits.STUDENT.getNodesetLimit();
        Nodeset agents = new MetaMatrix("trial").createNodeset("agent", "Agent");
        List<String> ids = new ArrayList<String>();
        // Builds ids a0 up to a(cap-1). With a cap of 3, for example, that gives a0, a1 and a2,
        // which fill the nodeset exactly.
        for (int i = 0; i < cap; i++) {
            ids.add("a" + i);
        }
        // addNodes returns how many nodes it added, and all cap ids must be accepted.
        assertEquals(cap, agents.addNodes(ids));
        assertNull("one node past the cap is refused", agents.createNode("one-more"));
        assertEquals(cap, agents.size());
    }
}
