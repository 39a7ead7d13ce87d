package edu.cmu.casos.visualizer.moviewizard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The movie recorder's video encoder is a stand-in: it writes no video and says it cannot. */
public class MovieCreatorGizmoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reportsThatNoVideoCanBeWritten() throws Exception {
		File movie = new File(tmp.getRoot(), "movie.mov");
		// run is emptied so the gizmo does no work of its own. Only initializeOutput is exercised.
		MovieCreatorGizmo gizmo = new MovieCreatorGizmo() {
			@Override
			public void run() {
			}
		};
		try {
			gizmo.initializeOutput(641, 481, movie.getPath());
			// Reached only when initializeOutput returns normally, which fails the test.
			assertTrue("the output should not open", false);
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("could not open output file"));
		}
		// The failed open must leave no file behind and the gizmo not running.
		assertFalse(movie.exists());
		assertFalse(gizmo.isRunning());
	}
}
