/*
 * Converts a CAESAR organization file from the test resources into a meta-network and checks its
 * nodesets and graphs: two agents, IN and OUT organization nodes, and one link in each of six
 * named graphs, with the command chain running only from Commander to Scout.
 */
package edu.cmu.casos.caesar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import edu.cmu.casos.caesar.importcae.ImportCAESARFile;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** The CAESAR part of the simulation jobs: a CAESAR organization file and its flow file become a meta-network. */
public class CaesarImportTest {

	@Test
	public void caesarFileBecomesAMetaNetwork() throws Exception {
		// The resource URL is turned into a file path because the converter takes a path string,
		// so the resource must be on disk rather than inside a jar.
		String cae = new File(CaesarImportTest.class.getResource("/caesar/team.cae").toURI()).getPath();
		MetaMatrix mm = ImportCAESARFile.convertCAESARtoORA(cae);

		Nodeset agents = mm.getNodeset("agent");
		Nodeset organization = mm.getNodeset("organization");
		// Node ids are compared as ordered lists, so the order in which the converter creates
		// nodes matters.
		assertEquals(Arrays.asList("Commander", "Scout"), agents.getNodeIds());
		assertEquals(Arrays.asList("IN", "OUT"), organization.getNodeIds());

		assertLink(mm, "From_outside", organization, "IN", agents, "Commander");
		assertLink(mm, "To_outside", organization, "OUT", agents, "Scout");
		assertLink(mm, "information_sharing", agents, "Commander", agents, "Scout");
		assertLink(mm, "response_sharing", agents, "Scout", agents, "Commander");
		assertLink(mm, "result_sharing", agents, "Scout", agents, "Commander");
		assertLink(mm, "command_chain", agents, "Commander", agents, "Scout");
		// The command chain is directed: the reverse link from Scout to Commander must be absent.
		assertNull(mm.getGraph("command_chain").getLink(agents.getNode("Scout"), agents.getNode("Commander")));
	}

	/**
	 * Each named graph must hold exactly one edge, and it must join the given source and target;
	 * the graph id labels a missing link.
	 */
	private static void assertLink(MetaMatrix mm, String graphId, Nodeset source, String sourceId, Nodeset target, String targetId) {
		Graph graph = mm.getGraph(graphId);
		assertEquals(1, graph.getEdgeCount());
		assertNotNull(graphId, graph.getLink(source.getNode(sourceId), target.getNode(targetId)));
	}
}
