/*
 * Writes a small OrgAhead log with two simulation runs and parses it using the name prefix "unit".
 * Each run yields one dynamic meta-network, and the log's SIMULATION RUN 0 gets the id "unit - 1".
 * Its keyframe at 1 s (Date(1000)) must hold four agents, three resources and two agent links,
 * among them Agent_2 to Agent_3, plus a link from Agent_2 to Resource_3. The second run's
 * structure line has no cycle prefix, yet it still yields two agent-resource links.
 */
package edu.cmu.casos.orgahead.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The OrgAhead simulation log (what the OrgAhead dialog reads after its runs): each simulation
 * run becomes a meta-network over time with one keyframe per organizational structure (the first
 * at 1 s).
 */
public class LogfileToMetaNetworkParserTest {
	/**
	 * A per-test rule, so each test gets its own folder and the log file is removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachSimulationRunBecomesAMetaNetwork() throws Exception {
		File log = tmp.newFile("unit.txt");
		Files.write(log.toPath(), ("OrgAhead log\n2\n3\n4\n5\nparameters tc [3]\n"
				+ "SIMULATION RUN 0\nagent levels 2\nagents per_level 2\ncycle 1 organizational structure\nAB\nAB BC\n"
				+ "SIMULATION RUN 1\nagent levels 2\nagents per_level 2\norganizational structure\nA\nA 0C\n").getBytes("UTF-8"));
		LogfileToMetaNetworkParser parser = new LogfileToMetaNetworkParser();
		parser.setNamePrefix("unit");

		List<DynamicMetaNetwork> runs = parser.parse(log.getPath());

		assertEquals(2, runs.size());
		assertEquals("unit - 1", runs.get(0).getId());
		MetaMatrix first = runs.get(0).getKeyframeMetaNetwork(new Date(1000));
		Nodeset agents = first.getNodeset("Agent"), resources = first.getNodeset("Resource");
		assertEquals(4, agents.size());
		assertEquals(3, resources.size());
		assertEquals(2, first.getGraph("Agent x Agent").getEdgeCount());
		assertNotNull(first.getGraph("Agent x Agent").getLink(agents.getNode("Agent_2"), agents.getNode("Agent_3")));
		assertNotNull(first.getGraph("Agent x Resource").getLink(agents.getNode("Agent_2"), resources.getNode("Resource_3")));
		assertEquals(2, runs.get(1).getKeyframeMetaNetwork(new Date(1000)).getGraph("Agent x Resource").getEdgeCount());
	}
}
