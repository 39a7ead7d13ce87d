/*
 * Starts the expo-trial launcher on a sample meta-network and checks that it refuses to open the
 * main program. A daemon watcher thread polls the open windows every 200 ms until it sees a
 * showing JDialog, then records the dialog's title and disposes it on the event thread so main can
 * return. After main returns, the test requires that title to be "Trial Expired" and that no frame
 * is an OraFrame.
 */
package edu.cmu.casos.ora.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OraMainExpoTrial outside its date window: it shows the expiry dialog and returns without the main window.
 */
public class OraMainExpoTrialStartTest {

    /**
     * Runs once before the test, so main already sees a fresh, empty temp directory as user.home.
     */
    @BeforeClass
    public static void setUserHome() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("ora-home").toString());
    }

    /**
     * The timeout bounds the run if no dialog is ever closed and main never returns.
     */
    @Test(timeout = 60000)
    public void refusesOutsideItsWindow() throws Exception {
        // A one-element array lets the anonymous thread hand the title back, and while the entry
        // is null the watcher keeps polling.
        final String[] title = new String[1];
        Thread closer = new Thread() {
            public void run() {
                while (title[0] == null) {
                    for (final Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            title[0] = ((JDialog) w).getTitle();
                            // Disposal is queued on the event thread, where Swing windows are
                            // handled, so that a main waiting on the dialog can go on.
                            SwingUtilities.invokeLater(new Runnable() { public void run() { w.dispose(); } });
                        }
                    }
                    try { Thread.sleep(200); } catch (InterruptedException e) { return; }
                }
            }
        };
        // As a daemon, a watcher that is still polling cannot keep the JVM alive after the test.
        closer.setDaemon(true);
        closer.start();

        OraMainExpoTrial.main(new String[]{"src/test/resources/metamatrix/small.xml"});

        // A null here means that no showing dialog was seen before main returned.
        assertEquals("Trial Expired", title[0]);
        for (Frame f : Frame.getFrames()) {
            assertFalse("no main window after expiry", f instanceof OraFrame);
        }
    }
}
