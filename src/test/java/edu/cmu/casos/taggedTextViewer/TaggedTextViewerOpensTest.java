/*
 * Writes a short text file, wraps it in a NetMapperOutput with paths derived from its name, and
 * asks TaggedTextViewerFactory to open a viewer for it under a new OraController. It then polls
 * the open frames for a showing TaggedTextViewerFrame, checks its two menus and their first items,
 * and checks that the source list shows the file's name. The frame is disposed on the event thread
 * at the end.
 */
package edu.cmu.casos.taggedTextViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperOutput;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The tagged-text viewer opens on a text file with its menu bar and source list. */
public class TaggedTextViewerOpensTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Collects the text of every JTextPane under the container, depth-first in component order; a
	 * container with none gives an empty string.
	 */
	private static String text(Container container) {
		StringBuilder sb = new StringBuilder();
		for (Component c : container.getComponents()) {
			if (c instanceof JTextPane) sb.append(((JTextPane) c).getText());
			if (c instanceof Container) sb.append(text((Container) c));
		}
		return sb.toString();
	}

	@Test
	public void viewerOpens() throws Exception {
		File text = tmp.newFile("story.txt");
		FileWriter writer = new FileWriter(text);
		writer.write("Ann met Bob in Paris.");
		writer.close();
		List<NetMapperOutput> outputs = new ArrayList<NetMapperOutput>();
		outputs.add(new NetMapperOutput(text, new File(text.getPath() + ".summary.csv"), new File(""),
				new File(text.getPath() + ".meta.dynetml"), null));
		OraController controller = new OraController(".preferences");
		TaggedTextViewerFactory.createViewer(controller, outputs);

		TaggedTextViewerFrame frame = null;
		// Up to 100 tries, 100 ms apart, so about 10 seconds. The empty invokeAndWait lets the
		// events queued so far run before the frames are checked.
		for (int i = 0; i < 100 && frame == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
			for (Frame f : Frame.getFrames()) {
				if (f instanceof TaggedTextViewerFrame && f.isShowing()) frame = (TaggedTextViewerFrame) f;
			}
		}
		assertTrue(frame != null);
		JMenuBar menuBar = frame.getJMenuBar();
		assertEquals(2, menuBar.getMenuCount());
		assertEquals("File", menuBar.getMenu(0).getText());
		assertEquals("Close", menuBar.getMenu(0).getItem(0).getText());
		assertEquals("View", menuBar.getMenu(1).getText());
		assertEquals("Original Text", menuBar.getMenu(1).getItem(0).getText());
		// The first View item, Original Text, is expected to be selected as soon as the viewer
		// opens.
		assertTrue(menuBar.getMenu(1).getItem(0).isSelected());
		assertTrue(text(frame.getSourceListRef()).contains("story.txt"));
		final TaggedTextViewerFrame shown = frame;
		// A final copy of the frame is needed because the loop variable is reassigned and so
		// cannot be captured by the lambda.
		SwingUtilities.invokeAndWait(() -> shown.dispose());
	}
}
