package edu.cmu.casos.script;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Extract runs the script only on a workspace that holds its RawTexts and Settings folders (run under Xvfb). */
public class VibesControllerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void extractLeavesAWorkspaceWithoutSettings() throws Exception {
		folder.newFolder("RawTexts");
		VibesController vibes = new VibesController("Vibes");
		vibes.workDir = folder.getRoot().getPath();
		vibes.outputDir = folder.newFolder("out").getPath();
		vibes.mouseReleased(null);
		assertFalse(new File("script.config").exists());
		vibes.dispose();
	}
}
