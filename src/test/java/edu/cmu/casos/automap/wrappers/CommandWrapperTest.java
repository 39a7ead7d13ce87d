/*
 * Runs a lowercasing text tool through the command wrapper both inside this JVM and in a new java
 * process, checking the written file and the boolean the wrapper returns. A third test overlaps
 * two in-process runs from separate threads, ordered by a latch and a join, and checks that no
 * security manager is left installed once both end.
 */
package edu.cmu.casos.automap.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.automap.wrappers.CommandWrapper.ExecutionT;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A text tool's main run by the command wrapper, in this JVM (its exit trapped) and in a new one. */
public class CommandWrapperTest {

	static final String TOOL = "edu.cmu.casos.automap.Lowercase";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates a fresh input folder holding one mixed-case file; each test calls this once, because
	 * the folder name is fixed.
	 */
	File in() throws Exception {
		File in = folder.newFolder("in");
		Files.write(new File(in, "a.txt").toPath(), "The Cat Sat\n".getBytes(StandardCharsets.UTF_8));
		return in;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
	}

	@Test
	public void runsTheMainInProcessAndTrapsItsExit() throws Exception {
		File in = in(), out = folder.newFolder("out");
		// A true result means the run succeeded; the lowercased file appears in out under the same
		// name.
		assertTrue(CommandWrapper.issueCommand("lowercase", "java", new String[0], TOOL, ExecutionT.INTERNAL, in.getPath(), out.getPath()));
		assertEquals("the cat sat", read(new File(out, "a.txt")));
		// without arguments the tool prints its usage and exits with status 1
		assertFalse(CommandWrapper.issueCommand("lowercase", "java", new String[0], TOOL, ExecutionT.INTERNAL));
		// The exit trap is a security manager held only for the run, so none may be left once it
		// returns.
		assertNull(System.getSecurityManager());
	}

	@Test
	public void runsTheMainInANewJvm() throws Exception {
		File in = in(), out = folder.newFolder("out");
		// The child process is started with this JVM's java binary and class path so it can load
		// the tool class.
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		String[] params = { "-cp", System.getProperty("java.class.path") };
		assertTrue(CommandWrapper.issueCommand("lowercase", java, params, TOOL, ExecutionT.EXTERNAL, in.getPath(), out.getPath()));
		assertEquals("the cat sat", read(new File(out, "a.txt")));
		assertFalse(CommandWrapper.issueCommand("lowercase", java, params, TOOL, ExecutionT.EXTERNAL));
	}

	/**
	 * Both nested tool classes run in this JVM, so they share this latch and the thread field
	 * below.
	 */
	static final CountDownLatch secondStarted = new CountDownLatch(1);
	/**
	 * Set before the first run starts, so the second run can join on it.
	 */
	static Thread firstRun;

	/** Waits a little for the second run to start. */
	public static class First {
		public static void main(String[] args) throws Exception {
			// Waits at most two seconds and ignores whether the latch opened, so the first run
			// ends even if the second never starts.
			secondStarted.await(2, TimeUnit.SECONDS);
		}
	}

	/** Ends only after the first run has ended. */
	public static class Second {
		public static void main(String[] args) throws Exception {
			secondStarted.countDown();
			// Makes the second run end after the first, so both exit traps overlap and the first
			// is removed while the second is still active.
			firstRun.join();
		}
	}

	@Test(timeout = 60000)
	public void runsFromTwoThreadsLeaveNoExitTrapBehind() throws Exception {
		firstRun = new Thread(() -> {
			try {
				// Exceptions from the first run are swallowed; only the state left after both runs
				// is checked.
				CommandWrapper.safeExecuteMain("first", First.class.getName());
			} catch (Exception e) {
			}
		});
		firstRun.start();
		// Polls until the first run has installed its exit trap, so the second run starts while
		// the first is still active.
		while (System.getSecurityManager() == null) {
			Thread.sleep(10);
		}
		assertTrue(CommandWrapper.safeExecuteMain("second", Second.class.getName()));
		// The manager is read, then cleared before asserting, so a failure cannot leave it
		// installed for later tests.
		SecurityManager left = System.getSecurityManager();
		System.setSecurityManager(null);
		assertNull(left);
	}
}
