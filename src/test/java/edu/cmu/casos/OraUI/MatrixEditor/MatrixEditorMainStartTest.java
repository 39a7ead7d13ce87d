package edu.cmu.casos.OraUI.MatrixEditor;

import static org.junit.Assert.assertTrue;

import edu.cmu.casos.OraUI.mainview.OraFrame;

import java.awt.Frame;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MatrixEditorMain opens the older main window.
 */
public class MatrixEditorMainStartTest {

    @BeforeClass
    public static void setUserHome() throws Exception {
        // A temporary home, so the program's settings are neither read from nor written to the
        // real one.
        System.setProperty("user.home", Files.createTempDirectory("ora-home").toString());
    }

    @Test
    public void opensWindow() throws Exception {
        MatrixEditorMain.main(new String[0]);

        boolean shown = false;
        for (Frame f : Frame.getFrames()) {
            shown |= (f instanceof OraFrame) && f.isVisible();
            // Every frame is disposed, shown or not, so no window outlives the test.
            f.dispose();
        }
        assertTrue("main window shown", shown);
    }
}
