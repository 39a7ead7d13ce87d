/*
 * Writes a two-agent meta-network into prepared under a temporary base folder, saves a change list
 * deleting one agent as base/changelist.xml, calls the step's main with the base path, and reads
 * the cleaned copy back to check that the deletion was applied. A second test leaves out the
 * change list and expects no cleaned file.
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

/** The project pipeline step applies base/changelist.xml to each base/prepared file into base/cleaned. */
public class SudanPreparedToCleanedTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appliesChangeListToPreparedFiles() throws Exception {
		File base = tmp.getRoot();
		File prepared = tmp.newFolder("prepared");
		File cleaned = tmp.newFolder("cleaned");

		MetaMatrix metaMatrix = new MetaMatrix("a");
		Nodeset agents = metaMatrix.createNodeset("agent", "agent");
		agents.createNode("ann");
		agents.createNode("bob");
		metaMatrix.createGraph("agent x agent", agents, agents).createEdge(agents.getNode("ann"), agents.getNode("bob"), 1f);
		metaMatrix.writeToFile(new File(prepared, "a.xml"));

		// The change list records a delete of bob from the agent nodeset; it is saved in the base
		// folder, beside prepared and cleaned.
		ChangeListManager changes = new ChangeListManager();
		changes.addDelete(agents, "bob");
		changes.getChangelist().saveToDynetml(new File(base, "changelist.xml"));

		// main is called directly rather than by reflection, so any exception it throws reaches
		// the test unwrapped.
		SudanPreparedToCleaned.main(new String[] {base.getPath()});

		File out = new File(cleaned, "a.xml");
		assertTrue(out.isFile());
		// The cleaned file is read back from disk, so the check covers what was written, not the
		// in-memory network.
		Nodeset result = DynetmlImporter.readFileAsMetaMatrix(out.getPath()).getNodeset("agent");
		assertNotNull(result.getNode("ann"));
		assertNull(result.getNode("bob"));
		// The change list sits in the base folder and must not be copied into cleaned.
		assertFalse(new File(cleaned, "changelist.xml").exists());
	}

	@Test
	public void missingChangeListWritesNoCleanedFiles() throws Exception {
		File prepared = tmp.newFolder("prepared");
		File cleaned = tmp.newFolder("cleaned");
		MetaMatrix metaMatrix = new MetaMatrix("a");
		metaMatrix.createNodeset("agent", "agent").createNode("ann");
		metaMatrix.writeToFile(new File(prepared, "a.xml"));

		// No changelist.xml exists under this base, so the test passes only if main returns
		// without throwing and writes no cleaned copy.
		SudanPreparedToCleaned.main(new String[] {tmp.getRoot().getPath()});

		assertFalse(new File(cleaned, "a.xml").exists());
	}
}
