/*
 * Checks that ConvertToCeasarIII turns a small task network into CAESAR files that
 * ImportCAESARFile can read back. Each test writes a DynamicMetaNetwork XML into the per-test
 * temporary folder and loads it with MetaMatrixFactory. It then runs the converter on the
 * "deliver" task, using a base name inside that folder, and re-imports the `.cae` file written
 * next to that base name. The assertions look at which agents survive and at the links the reader
 * rebuilds between them.
 */
package edu.cmu.casos.caesar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.caesar.importcae.ImportCAESARFile;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CAESAR file generator (Simulation menu wizard): the task network below a target task becomes
 * a .cae file and its flow file, which ImportCAESARFile reads back.
 */
public class ConvertToCeasarIIITest {
	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so the input XML
	 * and every converter output stay isolated per test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void taskNetworkBecomesACaesarFile() throws Exception {
		File input = tmp.newFile("ops.xml");
		// Network: "prepare" precedes "deliver"; alice does prepare and bob does deliver; bob
		// links to alice; deliver needs the knowledge "route".
		Files.write(input.toPath(), ("<DynamicMetaNetwork id=\"ops\"><MetaNetwork id=\"ops\"><nodes>"
				+ "<nodeset id=\"agent\" type=\"Agent\"><node id=\"alice\"/><node id=\"bob\"/></nodeset>"
				+ "<nodeset id=\"task\" type=\"Task\"><node id=\"prepare\"/><node id=\"deliver\"/></nodeset>"
				+ "<nodeset id=\"knowledge\" type=\"Knowledge\"><node id=\"route\"/></nodeset></nodes><networks>"
				+ "<network id=\"task x task\" source=\"task\" target=\"task\" isDirected=\"true\"><link source=\"prepare\" target=\"deliver\"/></network>"
				+ "<network id=\"agent x task\" source=\"agent\" target=\"task\" isDirected=\"true\"><link source=\"alice\" target=\"prepare\"/><link source=\"bob\" target=\"deliver\"/></network>"
				+ "<network id=\"agent x agent\" source=\"agent\" target=\"agent\" isDirected=\"true\"><link source=\"bob\" target=\"alice\"/></network>"
				+ "<network id=\"task x knowledge\" source=\"task\" target=\"knowledge\" isDirected=\"true\"><link source=\"deliver\" target=\"route\"/></network>"
				+ "</networks></MetaNetwork></DynamicMetaNetwork>").getBytes("UTF-8"));
		MetaMatrix mm = MetaMatrixFactory.readFile(input.getPath());
		// The base path has no extension; the converter's outputs are found by appending ".1.af"
		// and ".cae" to it, as the checks below do.
		String name = new File(tmp.getRoot(), "ops").getPath();

		// The conversion runs inside the constructor, so no further call is needed. "deliver" is
		// the target, which puts "prepare" before it in the task chain.
		new ConvertToCeasarIII(mm, mm.getNodeset("task").getNode("deliver"), name, null);

		// A non-empty ".1.af" file shows the flow file was written alongside the `.cae` file.
		assertTrue(new File(name + ".1.af").length() > 0);
		MetaMatrix back = ImportCAESARFile.convertCAESARtoORA(name + ".cae");
		Nodeset agents = back.getNodeset("agent");
		// The order is checked as well as membership: bob, who holds the target task, comes before
		// alice, who holds the earlier task.
		assertEquals(Arrays.asList("bob", "alice"), agents.getNodeIds());
		// The input's single agent link bob→alice is expected in both rebuilt graphs,
		// command_chain and result_sharing.
		assertNotNull(back.getGraph("command_chain").getLink(agents.getNode("bob"), agents.getNode("alice")));
		assertNotNull(back.getGraph("result_sharing").getLink(agents.getNode("bob"), agents.getNode("alice")));
	}

	/** alice holds the target and the task before it; that earlier task also feeds carol's task outside the network. */
	@Test
	public void laterTaskOfAnAgentGivesOutputToOutside() throws Exception {
		File input = tmp.newFile("ops2.xml");
		// "prepare" feeds both "deliver" and "report"; alice does prepare and deliver, and carol
		// does report.
		Files.write(input.toPath(), ("<DynamicMetaNetwork id=\"ops\"><MetaNetwork id=\"ops\"><nodes>"
				+ "<nodeset id=\"agent\" type=\"Agent\"><node id=\"alice\"/><node id=\"carol\"/></nodeset>"
				+ "<nodeset id=\"task\" type=\"Task\"><node id=\"prepare\"/><node id=\"deliver\"/><node id=\"report\"/></nodeset>"
				+ "</nodes><networks>"
				+ "<network id=\"task x task\" source=\"task\" target=\"task\" isDirected=\"true\"><link source=\"prepare\" target=\"deliver\"/><link source=\"prepare\" target=\"report\"/></network>"
				+ "<network id=\"agent x task\" source=\"agent\" target=\"task\" isDirected=\"true\"><link source=\"alice\" target=\"deliver\"/><link source=\"alice\" target=\"prepare\"/><link source=\"carol\" target=\"report\"/></network>"
				+ "</networks></MetaNetwork></DynamicMetaNetwork>").getBytes("UTF-8"));
		MetaMatrix mm = MetaMatrixFactory.readFile(input.getPath());
		String name = new File(tmp.getRoot(), "ops2").getPath();

		new ConvertToCeasarIII(mm, mm.getNodeset("task").getNode("deliver"), name, null);

		MetaMatrix back = ImportCAESARFile.convertCAESARtoORA(name + ".cae");
		Nodeset agents = back.getNodeset("agent");
		// carol holds only "report", which is not upstream of "deliver", so she is not an agent in
		// the re-imported file.
		assertEquals(Arrays.asList("alice"), agents.getNodeIds());
		// The hand-off from alice's task to carol's appears as a To_outside link from the
		// organization node "OUT" to alice.
		assertNotNull(back.getGraph("To_outside").getLink(back.getNodeset("organization").getNode("OUT"), agents.getNode("alice")));
	}
}
