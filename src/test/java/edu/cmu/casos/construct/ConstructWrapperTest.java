/*
 * Exercises ConstructWrapper.submitCondorJobs end to end against a real temporary input file and
 * output folder. The test checks the returned message, the per-run folders and the single
 * condorJob submit file it leaves in the output folder.
 */
package edu.cmu.casos.construct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Construct runs are handed to Condor: one folder a run and a submit file built from the template. */
public class ConstructWrapperTest {

	/**
	 * Each test gets its own folder, so the condorJob file count of 1 is not disturbed by other
	 * tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void submitsTheRunsThroughTheCondorSubmitter() throws Exception {
		File input = folder.newFile("model.xml");
		File out = folder.newFolder("runs");

		// The run count of 2 drives both the run0 and run1 folders and the "queue 2" line; the
		// last argument is passed empty.
		String message = ConstructWrapper.submitCondorJobs(input.getPath(), out.getPath(), 2, "");

		assertTrue(message, message.contains("job(s) submitted to cluster"));
		assertTrue(new File(out, "run0").isDirectory() && new File(out, "run1").isDirectory());
		File[] jobs = out.listFiles((dir, name) -> name.startsWith("condorJob"));
		assertEquals(1, jobs.length);
		String job = new String(Files.readAllBytes(jobs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(job, job.contains("transfer_input_files = " + input.getAbsolutePath()));
		// The $(Process) macro makes each queued process run in its own folder: process 0 uses
		// run0 and process 1 uses run1.
		assertTrue(job, job.contains("initialdir = " + out.getAbsolutePath() + File.separator + "run$(Process)"));
		assertTrue(job, job.contains("queue 2"));
	}

	@Test
	public void submitsWhenTheOutputFolderHasASpace() throws Exception {
		File input = folder.newFile("model.xml");
		// The only requirement here is that a folder name containing a space still reaches a
		// successful submission message.
		File out = folder.newFolder("my runs");

		String message = ConstructWrapper.submitCondorJobs(input.getPath(), out.getPath(), 1, "");

		assertTrue(message, message.contains("job(s) submitted to cluster"));
	}
}
