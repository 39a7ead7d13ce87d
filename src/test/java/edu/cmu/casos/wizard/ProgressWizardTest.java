/*
 * The test builds the window on the event thread, checks it and disposes it there, then runs
 * ProgressWizard's main in a separate JVM, since that main ends the process.
 */
package edu.cmu.casos.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The progress window shows, and its start runs a command and ends with that command's status. */
public class ProgressWizardTest {
	@Test
	public void windowShowsAndRunsACommand() throws Exception {
		ProgressWizard[] wizard = new ProgressWizard[1];
		// The one-element array lets the lambda hand the window back to the test thread.
		SwingUtilities.invokeAndWait(() -> wizard[0] = new ProgressWizard(0, 800, 0, 600, "Task"));
		assertTrue(wizard[0].isShowing());
		assertEquals("Task", wizard[0].getTitle());
		assertTrue(wizard[0].getContentPane().getComponent(1) instanceof JProgressBar);
		SwingUtilities.invokeAndWait(wizard[0]::dispose);

		String log = Jobs.run("edu.cmu.casos.wizard.ProgressWizard", "0", "800", "0", "600", "echo", "extracted");
		// The log must hold the echoed word, followed by the command's exit status 0 on its own
		// line.
		assertTrue(log, log.contains(" extracted\n0\n"));
	}

	@Test
	public void windowEndsWhenTheCommandCannotStart() throws Exception {
		// The output is discarded because only the exit status is checked. destroyForcibly stops a
		// process still running after 60 seconds.
		Process p = new ProcessBuilder(Jobs.java(new ArrayList<String>(), "edu.cmu.casos.wizard.ProgressWizard", "0", "800", "0", "600",
				"/no/such/command")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		boolean ended = p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended);
		assertEquals(1, p.exitValue());
	}
}
