/*
 * Tests the movie recorder by overriding its output, encoding, closing and run steps in anonymous
 * subclasses. The first test expects initializeOutput to throw a RuntimeException naming the
 * failure, create no file and leave the recorder not running. The second test encodes frames in a
 * loop while running, and shuts down during a frame. It then checks that closeStreams did not run
 * until that frame finished.
 */
package edu.cmu.casos.visualizer.moviewizard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;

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
		MovieCreatorGizmo gizmo = new MovieCreatorGizmo() {
			@Override
			public void run() {
			}
		};
		try {
			gizmo.initializeOutput(641, 481, movie.getPath());
			// Reached only if initializeOutput returns normally, which fails the test.
			assertTrue("the output should not open", false);
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("could not open output file"));
		}
		assertFalse(movie.exists());
		assertFalse(gizmo.isRunning());
	}

	@Test
	public void stopWaitsForTheFrameBeingEncodedBeforeClosing() throws Exception {
		CountDownLatch encoding = new CountDownLatch(1);
		// One-element arrays let the anonymous subclass set flags, because captured locals must be
		// effectively final.
		boolean[] busy = new boolean[1];
		boolean[] closedWhileBusy = new boolean[1];
		MovieCreatorGizmo gizmo = new MovieCreatorGizmo() {
			@Override
			public void initializeOutput(int width, int height, String outfilename) {
			}

			@Override
			public void encodeImage(BufferedImage input) {
				busy[0] = true;
				encoding.countDown();
				try {
					// The 300 ms sleep keeps the frame busy while shutDown is called.
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				busy[0] = false;
			}

			@Override
			public void closeStreams() {
				closedWhileBusy[0] = busy[0];
			}

			@Override
			public void run() {
				while (isRunning()) {
					encodeImage(null);
				}
			}
		};
		gizmo.startUp(640, 480, new File(tmp.getRoot(), "movie.mov").getPath());
		// Waiting here makes shutDown start only after busy has been set.
		encoding.await();
		gizmo.shutDown();
		assertFalse("the streams were closed while a frame was being encoded", closedWhileBusy[0]);
	}
}
