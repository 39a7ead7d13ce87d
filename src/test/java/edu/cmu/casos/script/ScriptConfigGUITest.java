/*
 * Opens the Script Config window with user.home pointed at a temporary folder and inspects it on
 * the Swing event thread. One test reads the top-level sections of its tree and checks the config
 * copy in the home folder. The other marks the window modified, sends a close request, answers the
 * save prompt with Cancel and checks that the window stays displayable. Both start
 * ScriptRunnerTest's dialog closer, and both restore user.home and dispose the frame in finally.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Script Config opens on the default ScriptBuilder.config of the home folder and shows its sections as a tree (run under Xvfb). */
public class ScriptConfigGUITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void opensTheNodePalette() throws Exception {
		String home = System.getProperty("user.home");
		// Redirecting user.home sends the window's config copy into the temporary folder; finally
		// restores it so later tests see the real home.
		System.setProperty("user.home", folder.getRoot().getPath());
		Thread closer = ScriptRunnerTest.closeDialogs();
		JFrame[] frame = new JFrame[1];
		try {
			ScriptConfigGUI.main(new String[0]);
			List<String> sections = new ArrayList<String>();
			// Frames and the tree model are read inside invokeAndWait, so they are touched only on
			// the event thread and the test waits until the lambda has run.
			EventQueue.invokeAndWait(() -> {
				for (java.awt.Frame f : java.awt.Frame.getFrames())
					if (f instanceof ScriptConfigGUI && f.isShowing())
						frame[0] = (JFrame) f;
				TreeModel model = find(frame[0].getContentPane(), JTree.class).getModel();
				for (int i = 0; i < model.getChildCount(model.getRoot()); i++)
					sections.add(model.getChild(model.getRoot(), i).toString());
			});
			assertTrue(sections.toString(), sections.contains("Settings") && sections.contains("Utilities"));
			// The default config was copied to the user's folder for Script Runner.
			assertTrue(new File(folder.getRoot(), "automap3/ScriptBuilder.config").isFile());
		} finally {
			closer.interrupt();
			System.setProperty("user.home", home);
			if (frame[0] != null)
				EventQueue.invokeAndWait(frame[0]::dispose);
		}
	}

	@Test
	public void cancelInTheSavePromptKeepsTheWindow() throws Exception {
		String home = System.getProperty("user.home");
		System.setProperty("user.home", folder.getRoot().getPath());
		Thread closer = ScriptRunnerTest.closeDialogs();
		ScriptConfigGUI[] frame = new ScriptConfigGUI[1];
		try {
			EventQueue.invokeAndWait(() -> frame[0] = new ScriptConfigGUI());
			// The closer is stopped and joined before the close request; left running, it could
			// dispose the save prompt this test has to answer.
			closer.interrupt();
			closer.join();
			EventQueue.invokeLater(() -> {
				// The test relies on a true modified flag for the closing event to raise a save
				// prompt rather than close the window at once.
				frame[0].modified = true;
				frame[0].dispatchEvent(new WindowEvent(frame[0], WindowEvent.WINDOW_CLOSING));
			});
			JOptionPane[] prompt = new JOptionPane[1];
			// Polls up to 50 times, 100 ms apart, so about 5 seconds, for a showing dialog that
			// holds a JOptionPane; if none appears, prompt[0] stays null and the next step fails.
			for (int i = 0; i < 50 && prompt[0] == null; i++) {
				Thread.sleep(100);
				EventQueue.invokeAndWait(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing())
							prompt[0] = find(((JDialog) w).getContentPane(), JOptionPane.class);
				});
			}
			// Setting the pane's value to CANCEL_OPTION answers the prompt as the Cancel button
			// would.
			EventQueue.invokeAndWait(() -> prompt[0].setValue(JOptionPane.CANCEL_OPTION));
			boolean[] open = new boolean[1];
			EventQueue.invokeAndWait(() -> open[0] = frame[0].isDisplayable());
			assertTrue(open[0]);
		} finally {
			closer.interrupt();
			System.setProperty("user.home", home);
			if (frame[0] != null)
				EventQueue.invokeAndWait(frame[0]::dispose);
		}
	}

	/**
	 * Depth-first search that checks each child before descending into it, returning the first
	 * component of the type, or null when the tree has none.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
