/*
 * Builds the pile sort window on the event thread and drives its declared addFile, saveAs and
 * createSemanticLists methods by reflection, each with a File argument. The first test loads three
 * lines, two of them starting with <PILE>, and expects the saved file to repeat those lines
 * exactly. The second loads the same pair in two piles and expects the semantic list to count it
 * four times. Checked exceptions inside the event-thread task are rethrown unchecked so that
 * invokeAndWait reports them.
 */
package edu.cmu.casos.pilesort;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A pile file loaded into the window comes back out of its save path pile for pile. */
public class PileSortGUITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadedPilesAndCardsAreSavedInThePileFormat() throws Exception {
		File in = folder.newFile("piles.txt");
		Files.write(in.toPath(), Arrays.asList("<PILE>apple,pear", "<PILE>car", "boat"), StandardCharsets.UTF_8);
		File out = new File(folder.getRoot(), "saved.txt");

		final PileSortGUI[] gui = new PileSortGUI[1];
		// Creating the window and both calls share one event-thread task, so saving sees the
		// loaded piles and the file is written before invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> {
			try {
				gui[0] = new PileSortGUI();
				call(gui[0], "addFile", in);
				call(gui[0], "saveAs", out);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Disposed after the task so the window does not outlive the test.
		gui[0].dispose();

		List<String> saved = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("<PILE>apple,pear", "<PILE>car", "boat"), saved);
	}

	@Test
	public void aPairInTwoPilesIsCountedForBothPiles() throws Exception {
		File in = folder.newFile("twice.txt");
		Files.write(in.toPath(), Arrays.asList("<PILE>apple,pear", "<PILE>apple,pear"), StandardCharsets.UTF_8);
		File out = new File(folder.getRoot(), "semantic.csv");

		final PileSortGUI[] gui = new PileSortGUI[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				gui[0] = new PileSortGUI();
				call(gui[0], "addFile", in);
				call(gui[0], "createSemanticLists", out);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		gui[0].dispose();

		// Each pile visits the pair in both orders, so two piles count it four times.
		List<String> saved = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("concept,concept,frequency", "\"apple\",\"pear\",4"), saved);
	}

	/**
	 * Looks up a method of this name declared on PileSortGUI itself that takes one File, and
	 * setAccessible lets it be called even when it is not public. Exceptions thrown by the method
	 * arrive wrapped in InvocationTargetException.
	 */
	private static void call(PileSortGUI gui, String name, File file) throws Exception {
		Method method = PileSortGUI.class.getDeclaredMethod(name, File.class);
		method.setAccessible(true);
		method.invoke(gui, file);
	}
}
