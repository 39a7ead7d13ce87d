package edu.cmu.casos.script;

import static edu.cmu.casos.script.Windows.frame;
import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Condor job tracker and pool status windows poll the Condor stand-in's commands (run under Xvfb).
 * Both poll until the program ends, so each runs in a daemon thread and its window is closed here.
 */
public class CondorTest {

	@BeforeClass
	public static void condorHome() {
		System.setProperty("CONDOR_HOME", new File("stubs/condor/bin").getAbsolutePath());
	}

	@After
	public void close() throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof CondorProgress || f instanceof CondorTable || f == CondorQueue.workingFrame)
					f.dispose();
		});
	}

	@Test
	public void queueShowsTheProgressOfAJob() throws Exception {
		start(() -> CondorQueue.main(new String[] {"job_num=42", "processes=3"}));
		CondorProgress progress = frame(CondorProgress.class);
		// The stand-in scheduler keeps no queue: none of the job's 3 processes is listed, so all are completed.
		EventQueue.invokeAndWait(() -> {
			assertEquals("3 of 3 completed.", progress.completedLbl.getText().trim());
			assertEquals(3, progress.bar.getMaximum());
		});
	}

	@Test
	public void statusShowsThePoolsMachinesAndTotals() throws Exception {
		start(() -> CondorStatus.main(new String[0]));
		CondorTable table = frame(CondorTable.class);
		EventQueue.invokeAndWait(() -> {
			assertEquals(1, table.status.getRowCount());
			assertEquals("Name", table.status.getColumnName(0));
			assertEquals("slot1@localhost", table.status.getValueAt(0, 0));
			assertEquals("Unclaimed", table.status.getValueAt(0, 3));
			assertEquals(2, table.summary.getRowCount());
			assertEquals("Total", table.summary.getColumnName(1));
			assertEquals("X86_64/LINUX", table.summary.getValueAt(0, 0));
			assertEquals("1", table.summary.getValueAt(1, 1));
		});
	}

	private static void start(Runnable main) {
		Thread t = new Thread(main);
		t.setDaemon(true);
		t.start();
	}
}
