package edu.cmu.casos.OraUI.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The older OraMainRemoteControl with a script that loads a meta-network and saves it.
 */
public class OraMainRemoteControlStartTest {

    @BeforeClass
    public static void setUserHome() throws Exception {
        // A fresh home directory keeps anything read or written under user.home out of the real
        // home directory.
        System.setProperty("user.home", Files.createTempDirectory("ora-home").toString());
    }

    @Test
    public void scriptSavesLoadedFile() throws Exception {
        File saved = new File("target/ora-remote-saved.xml");
        // Deleting first means a file left by an earlier run cannot make the isFile check pass.
        // The result of delete is ignored, so a missing file is fine.
        saved.delete();
        OraMainRemoteControl.main(new String[]{"src/test/resources/ora/remote-control.xml"});
        // The script runs on the event thread: wait until it is done.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });

        assertTrue("saved file written", saved.isFile());
        MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(saved.getPath());
        // Reading the saved file back checks its content as well as its existence: 2 agents and 1
        // organization.
        assertEquals(2, metaMatrix.getNodeset("agent").size());
        assertEquals(1, metaMatrix.getNodeset("organization").size());

        boolean shown = false;
        for (Frame f : Frame.getFrames()) {
            // Frames are disposed inside the same loop, before the last assertion, so a failed
            // check still leaves no window open.
            shown |= (f instanceof OraFrame) && f.isVisible();
            f.dispose();
        }
        assertTrue("main window shown", shown);
    }
}
