/*
 * Starts the script front end from its main, finds its frame and message text area, prints a line
 * to System.out and waits until the area shows it. It then saves the log through the File menu
 * into the temporary folder and checks the confirmation text and the saved file's header and
 * content. The saved streams are put back in finally so later tests print normally.
 */
package edu.cmu.casos.script;

import static edu.cmu.casos.editors.Gui.answer;
import static edu.cmu.casos.editors.Gui.choose;
import static edu.cmu.casos.editors.Gui.menu;
import static edu.cmu.casos.editors.Gui.waitFor;
import static edu.cmu.casos.script.Windows.find;
import static edu.cmu.casos.script.Windows.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The small script front end opens from its main, shows its message window and saves it as a log (run under Xvfb). */
public class ScriptGUITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void opensAndSavesItsMessageLog() throws Exception {
		// The window takes over the standard streams for its message window.
		PrintStream out = System.out, err = System.err;
		ScriptGUI gui = null;
		try {
			ScriptGUI.main(new String[0]);
			gui = frame(ScriptGUI.class);
			JTextArea messages = find(gui, JTextArea.class).get(0);
			System.out.println("step done");
			waitFor(() -> messages.getText().contains("step done"));

			menu(gui, "File", "Save Message Window Log");
			// The chooser is given the name log while the file read back is log.txt, so the save
			// is expected to add the .txt extension.
			choose(new File(folder.getRoot(), "log"));
			// The confirmation box is dismissed with OK, and its message is compared.
			assertEquals("Message Log saved successfully.", answer(JOptionPane.OK_OPTION));
			String log = new String(Files.readAllBytes(new File(folder.getRoot(), "log.txt").toPath()), StandardCharsets.UTF_8);
			assertTrue(log, log.startsWith("*** MESSAGE WINDOW ***") && log.contains("step done"));
		} finally {
			System.setOut(out);
			System.setErr(err);
			if (gui != null)
				EventQueue.invokeAndWait(gui::dispose);
		}
	}
}
