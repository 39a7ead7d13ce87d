package edu.cmu.casos.OraUI.controller;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RunOraHelp opens the help window.
 */
public class RunOraHelpStartTest {

    @BeforeClass
    public static void setUserHome() throws Exception {
        // A fresh home directory keeps anything under user.home out of the real one.
        System.setProperty("user.home", Files.createTempDirectory("ora-home").toString());
    }

    @Test
    public void opensHelpWindow() throws Exception {
        // There is no wait on the event thread, so the help window must already be visible when
        // main returns.
        RunOraHelp.main(new String[0]);

        boolean shown = false;
        for (Frame f : Frame.getFrames()) {
            shown |= "Help".equals(f.getTitle()) && f.isVisible();
        }
        // Frames are disposed before the assertion, so a failure leaves no window behind.
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
        assertTrue("help window shown", shown);
    }
}
