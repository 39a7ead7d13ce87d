/*
 * Drives ORAServiceWrapper methods on small meta-network files written into a temporary folder
 * shared by the class, and checks what each one visibly produces. The results checked are an HTML
 * page with a readable PNG image, the time viewer stepping to the last of two files, a path finder
 * dialog that blocks its caller until closed, and launchOra running the program named by the
 * ora.exe system property. Windows are looked up on the event thread through showing, and all
 * windows are disposed after the class. The controller reached through OraControllerWrapper is
 * shared state that several tests read.
 */
package edu.cmu.casos.ora.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.visualizer.animation.NetworkAnimationWindow;
import edu.cmu.casos.visualizer.dialogs.PathFinderDialog;

import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main program's functions started on files through the service wrapper. */
public class ORAServiceWrapperTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a meta-network with agents alice and bob and one link from alice to bob, using the
	 * given name as both ids, and returns the file. Writing the same name twice overwrites the
	 * file.
	 */
	static File file(String name) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), ("<DynamicMetaNetwork id=\"" + name + "\"><MetaNetwork id=\"" + name + "\"><nodes>"
				+ "<nodeset id=\"agent\" type=\"Agent\"><node id=\"alice\"/><node id=\"bob\"/></nodeset></nodes><networks>"
				+ "<network id=\"agent x agent\" source=\"agent\" sourceType=\"Agent\" target=\"agent\" targetType=\"Agent\">"
				+ "<link source=\"alice\" target=\"bob\" value=\"1\"/></network></networks></MetaNetwork></DynamicMetaNetwork>")
				.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Collects the showing windows of the given type on the event thread. invokeAndWait makes sure
	 * the list is complete before it is returned.
	 */
	static List<Window> showing(Class<? extends Window> type) throws Exception {
		List<Window> found = new ArrayList<Window>();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) found.add(w);
			}
		});
		return found;
	}

	@AfterClass
	public static void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Disposes every window, including those the tests open indirectly, so none outlive
			// the class.
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	@Test(timeout = 120000)
	public void visualizeGraphWritesAPageWithTheNetworkImage() throws Exception {
		File out = new File(folder.getRoot(), "images");
		String page = new ORAServiceWrapper().visualizeGraph(file("week1.xml").getPath(), out.getPath());
		String html = new String(Files.readAllBytes(new File(new URI(page)).toPath()), StandardCharsets.UTF_8);
		// The image name is the text between "<img src='" and "' alt=". The offset 10 is the
		// length of "<img src='", so the substring starts right after the quote.
		String image = html.substring(html.indexOf("<img src='") + 10, html.indexOf("' alt="));
		assertTrue(html, image.endsWith(".png"));
		// ImageIO.read returns null for data it cannot decode, so this checks that a real image
		// exists in the output directory.
		assertNotNull(ImageIO.read(new File(out, image)));
	}

	@Test(timeout = 120000)
	public void showOverTimeStepsThroughTheFilesInTheTimeViewer() throws Exception {
		new ORAServiceWrapper().showOverTime(new String[] { file("day1.xml").getPath(), file("day2.xml").getPath() });
		assertEquals(2, OraControllerWrapper.getOraController().getDatasetModel().getMetaMatrixCount());
		Gui.find(Gui.find(null, NetworkAnimationWindow.class), JLabel.class, l -> "Viewing metamatrix 2 of 2".equals(l.getText()));
	}

	@Test(timeout = 120000)
	public void findPathsShowsThePathFinderUntilItIsClosed() throws Exception {
		String paths = file("paths.xml").getPath();
		// findPaths runs on its own thread because it does not return while the dialog is open, as
		// the isAlive check below shows. The loop waits until the dialog is showing.
		Thread call = new Thread(() -> new ORAServiceWrapper().findPaths(paths));
		call.start();
		while (showing(PathFinderDialog.class).isEmpty()) {
			Thread.sleep(100);
		}
		// The loaded meta-network takes the file name, paths.xml, as its id.
		assertEquals("paths.xml", OraControllerWrapper.getOraController().getDatasetModel().getMetaMatrixSeries().asList().get(0).getId());
		assertTrue(call.isAlive());
		Window dialog = showing(PathFinderDialog.class).get(0);
		// Closing the dialog on the event thread lets findPaths return, so the join ends.
		SwingUtilities.invokeAndWait(dialog::dispose);
		call.join();
	}

	@Test(timeout = 60000)
	public void launchOraStartsTheNamedProgram() throws Exception {
		// ora.exe is not set yet, so launchOra reports that it cannot find the program.
		assertTrue(new ORAServiceWrapper().launchOra().startsWith("Could not find ora executable"));
		File started = new File(folder.getRoot(), "started");
		File program = new File(folder.getRoot(), "ora.sh");
		// A shell script whose only effect is to create the started file, so its run can be seen
		// on disk. This step needs /bin/sh.
		Files.write(program.toPath(), ("#!/bin/sh\ntouch '" + started.getPath() + "'\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(program.setExecutable(true));
		System.setProperty("ora.exe", program.getPath());
		try {
			assertEquals("success", new ORAServiceWrapper().launchOra());
			// launchOra may return before the program has run, so the test waits for the file, and
			// the test timeout bounds the wait.
			while (!started.exists()) {
				Thread.sleep(100);
			}
		} finally {
			// Cleared in finally so that later tests do not see the property.
			System.clearProperty("ora.exe");
		}
	}
}
