/*
 * Starts the main program on small.xml and checks the window in three ways. First, the menu bar
 * must list the same menu texts, in the same order, as the window named "ora" in the menu file
 * that OraMain reports. Second, the dataset must come to hold one dynamic meta-network with id
 * "small", polled for about ten seconds because loading ends off the calling thread. Third, a
 * screen capture of the window is written to target/ora-main-window.png before the frame is
 * disposed.
 */
package edu.cmu.casos.ora.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OraMain with a file: the main window opens with the menu bar of the menu file and the file loaded.
 */
public class OraMainStartTest {

    @BeforeClass
    public static void setUserHome() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("ora-home").toString());
    }

    @Test
    public void opensWindowWithMenusAndLoadedFile() throws Exception {
        OraMain.main(new String[]{"src/test/resources/metamatrix/small.xml"});

        // If more than one visible OraFrame exists, the last one found is used.
        OraFrame frame = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof OraFrame && f.isVisible()) {
                frame = (OraFrame) f;
            }
        }
        assertNotNull("main window open", frame);

        List<String> expected = new ArrayList<String>();
        // Expected texts come from the menu file itself: for each window child of the root whose
        // name is "ora", the text attribute of each menu child, in document order.
        for (Object window : new SAXBuilder().build(new File(OraMain.getMenuFile())).getRootElement().getChildren("window")) {
            if ("ora".equals(((Element) window).getAttributeValue("name"))) {
                for (Object menu : ((Element) window).getChildren("menu")) {
                    expected.add(((Element) menu).getAttributeValue("text"));
                }
            }
        }
        JMenuBar bar = frame.getJMenuBar();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            shown.add(bar.getMenu(i).getText());
        }
        // Keeps the test from passing on two empty lists when the menu file has no matching
        // window.
        assertTrue(expected.size() > 0);
        assertEquals(expected, shown);

        // The file is loaded in the background: wait for the dataset to hold it.
        List<DynamicMetaNetwork> loaded = frame.getController().getDatasetModel().getDynamicMetaMatrixList();
        // At most 100 polls of 100 ms each, about 10 s, and the list is read again on every pass.
        for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
            Thread.sleep(100);
            loaded = frame.getController().getDatasetModel().getDynamicMetaMatrixList();
        }
        assertEquals(1, loaded.size());
        // The expected id "small" is the base name of the loaded file small.xml.
        assertEquals("small", loaded.get(0).getId());

        // The pause and the empty event-thread task let the window finish painting before the
        // capture. Robot needs a real display, so this test cannot run headless.
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
        Rectangle bounds = frame.getBounds();
        // Creates target if it is missing, since ImageIO.write does not create directories.
        new File("target").mkdirs();
        ImageIO.write(new Robot().createScreenCapture(bounds), "png", new File("target/ora-main-window.png"));
        frame.dispose();
    }
}
