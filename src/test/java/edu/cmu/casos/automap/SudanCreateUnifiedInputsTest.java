/*
 * Builds a small meta-network with an agent nodeset, one agent-to-agent link and an Unknown
 * nodeset, and writes it into cleaned under a temporary base folder. It then runs the pipeline
 * step on that base and reads the union_ready copy back, checking that Unknown is gone while the
 * agents remain and that a non-network file beside it is not carried over.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The last project pipeline step drops the Unknown nodeset of each base/cleaned file into base/union_ready. */
public class SudanCreateUnifiedInputsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dropsUnknownNodeset() throws Exception {
		// The temporary root serves as the base folder, with cleaned and union_ready created as
		// its subfolders.
		File base = tmp.getRoot();
		File cleaned = tmp.newFolder("cleaned");
		File unionReady = tmp.newFolder("union_ready");

		MetaMatrix metaMatrix = new MetaMatrix("a");
		Nodeset agents = metaMatrix.createNodeset("agent", "agent");
		agents.createNode("ann");
		agents.createNode("bob");
		metaMatrix.createGraph("agent x agent", agents, agents).createEdge(agents.getNode("ann"), agents.getNode("bob"), 1f);
		metaMatrix.createNodeset("Unknown", "Unknown").createNode("thing");
		metaMatrix.writeToFile(new File(cleaned, "a.xml"));
		// A plain text file in cleaned checks that non-network files are not copied into
		// union_ready.
		Tools.write(cleaned, "notes.txt", "not a network");

		// The step is started by reflection like the other tools, so an exception from its main
		// reaches the test wrapped.
		Tools.run(SudanCreateUnifiedInputs.class.getName(), base.getPath());

		File out = new File(unionReady, "a.xml");
		assertTrue(out.isFile());
		MetaMatrix result = DynetmlImporter.readFileAsMetaMatrix(out.getPath());
		assertNull(result.getNodeset("Unknown"));
		assertNotNull(result.getNodeset("agent").getNode("bob"));
		assertFalse(new File(unionReady, "notes.txt").exists());
	}
}
