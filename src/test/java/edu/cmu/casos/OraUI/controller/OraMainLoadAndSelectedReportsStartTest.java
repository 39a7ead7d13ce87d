package edu.cmu.casos.OraUI.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.OraUI.mainview.OraFrame;

import java.awt.Frame;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OraMainLoadAndSelectedReports opens the older main window with the file given on the command
 * line loaded.
 */
public class OraMainLoadAndSelectedReportsStartTest {

    @BeforeClass
    public static void setUserHome() throws Exception {
        // Pointing user.home at a fresh temporary directory means anything the program reads or
        // writes under the home directory starts empty and stays out of the real one.
        System.setProperty("user.home", Files.createTempDirectory("ora-home").toString());
    }

    /**
     * The polling loop below can take up to 300 × 100 ms = 30 s, so the timeout leaves room for
     * startup as well.
     */
    @Test(timeout = 120000)
    public void opensWindowWithFile() throws Exception {
        OraMainLoadAndSelectedReports.main(new String[]{"src/test/resources/metamatrix/small.xml"});
        // The window is built on the event thread: wait until it is done.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });

        OraFrame frame = null;
        for (Frame f : Frame.getFrames()) {
            // Hidden frames are skipped, and if several OraFrames are visible the last one found
            // wins.
            if ((f instanceof OraFrame) && f.isVisible()) {
                frame = (OraFrame) f;
            }
        }
        assertTrue("main window shown", frame != null);
        // The file is read by a background task that adds it on the event thread.
        for (int i = 0; i < 300 && frame.getController().getDatasetModel().getMetaMatrixCount() == 0; i++) {
            // The invokeAndWait after each sleep lets queued event-thread work run before the
            // count is read again.
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
        }
        assertEquals(1, frame.getController().getDatasetModel().getMetaMatrixCount());
        // Every frame is disposed, not only this one, so no window is left for later tests in the
        // same JVM.
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
    }
}
