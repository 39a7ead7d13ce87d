/*
 * Builds small meta-networks in code and checks measures and algorithms on them. These are density
 * and component statistics, degree counts from incremental statistics, the union of two networks,
 * the large-scale CSV degree reader, and both AlphaFog grouping implementations. Each test makes
 * its own data, so the tests share no state. Only the large-scale test touches disk, through a
 * temp file.
 */
package edu.cmu.casos.measures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.datafiles.FileInfo;
import edu.cmu.casos.fog.model.CountFG;
import edu.cmu.casos.fog.model.Link;
import edu.cmu.casos.fog.model.LinkSet;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.measures.incremental.IncrementalMetaMatrixStatistics;
import edu.cmu.casos.measures.largescale.LargeScaleController;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.largescale.LargeScaleColumnInfo;
import edu.cmu.casos.metamatrix.largescale.LargeScaleColumnType;
import edu.cmu.casos.metamatrix.largescale.LargeScaleDataType;
import edu.cmu.casos.metamatrix.largescale.LargeScaleLabels;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The Java-side measures compute from a meta-network made here. */
public class MeasuresAlgorithmsTest {

	@Test
	public void densityAndComponentsOfASmallNetwork() throws Exception {
		MetaMatrix mm = new MetaMatrix("m");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		for (String id : new String[] { "a", "b", "c", "d" }) {
			agents.getOrCreateNode(id);
		}
		// The links are two reciprocal pairs, a<->b and c<->d, which make two separate two-node
		// components and leave no isolate.
		Graph g = mm.createGraph("agent x agent", agents, agents);
		g.createEdge("a", "b", 1f);
		g.createEdge("b", "a", 1f);
		g.createEdge("c", "d", 1f);
		g.createEdge("d", "c", 1f);

		// 4 links of the 16 a directed 4-node network with self-loops (the default) can hold
		assertEquals(4.0 / 16.0, GraphMeasures.density(g), 1e-6);

		// the statistics the meta-network composer panel shows: two dyads
		IncrementalGraphStatistics stats = new IncrementalMetaMatrixStatistics(mm).getGraphStatisticsMap().get("agent x agent");
		// 4 counts directed links, not the 2 pairs.
		assertEquals(4, stats.getEdgeCount());
		// Both components have size 2, so both count as dyads.
		ComponentStatistics components = new ComponentStatistics(stats.getConnectedComponents().getComponentSizes());
		assertEquals(Integer.valueOf(2), components.getDyadCount());
		assertEquals(Integer.valueOf(0), components.getIsolateCount());
	}

	@Test
	public void anUndirectedAgentByLocationNetworkCountsEveryLink() throws Exception {
		// The statistics are fed by calls, not from a MetaMatrix. setCurrentNodeset and
		// setCurrentGraph choose where the following addNode and addEdge calls go, so the order of
		// calls matters.
		IncrementalMetaMatrixStatistics mm = new IncrementalMetaMatrixStatistics();
		mm.setCurrentNodeset("agent", NodesetType.Agent);
		mm.addNode("ann");
		mm.addNode("bob");
		mm.setCurrentNodeset("location", NodesetType.Location);
		mm.addNode("home");
		mm.addNode("work");
		// Only the directed flag is set on the traits; every other field keeps its default.
		GraphEdgeTraits undirected = new GraphEdgeTraits();
		undirected.directed = false;
		mm.setCurrentGraph("agent x location", "agent", "location", undirected, false);
		// Each location gets one link, ann-work and bob-home, so both home and work have total
		// degree 1 and their order in the array does not matter.
		mm.addEdge("ann", "work", 1f);
		mm.addEdge("bob", "home", 1f);
		assertEquals(2, mm.getGraphStatisticsMap().get("agent x location").getEdgeCount());
		assertArrayEquals(new float[] { 1, 1 }, mm.getTotalDegree("location", false), 0f);
	}

	@Test
	public void theUnionTakesTheLinksOfEveryNetworkInAFixedList() throws Exception {
		MetaMatrix mm = new MetaMatrix("m");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		agents.getOrCreateNode("a");
		agents.getOrCreateNode("b");
		// first holds a->b and second holds b->a. The networks share no link, so the SUM union has
		// 2 links whatever SUM does with a shared one.
		Graph first = mm.createGraph("first", agents, agents);
		first.createEdge("a", "b", 1f);
		Graph second = mm.createGraph("second", agents, agents);
		second.createEdge("b", "a", 1f);
		assertEquals(2, GraphMeasures.unionGraphs(mm, Arrays.asList(first, second), EdgeValueRule.SUM, "both").getEdgeCount());
	}

	/**
	 * The test fails after 20 seconds, so a reader that stalls on the bad line fails instead of
	 * hanging.
	 */
	@Test(timeout = 20000)
	public void theLargeScaleReaderPassesOverALineWithoutADelimiter() throws Exception {
		Path file = Files.createTempFile("edges", ".csv");
		// Of the three lines, a,b and b,d hold the comma delimiter and c does not.
		Files.write(file, "a,b\nc\nb,d\n".getBytes());
		FileInfo info = new FileInfo(file.toString(), ',', false);
		LargeScaleColumnInfo[] columns = {
				new LargeScaleColumnInfo(0, LargeScaleColumnType.SOURCE_NODE_NAME, LargeScaleDataType.STRING),
				new LargeScaleColumnInfo(1, LargeScaleColumnType.TARGET_NODE_NAME, LargeScaleDataType.STRING) };
		LargeScaleController controller = new LargeScaleController();
		LargeScaleLabels labels = controller.getLargeScaleLabels(info, columns[0], columns[1], true);
		// a-b and b-d: the line "c" adds no link
		assertArrayEquals(new int[] { 1, 1, 0 }, controller.getDegreeInfo(info, columns, labels).out);
	}

	@Test
	public void alphaFogLetsALinkLeaveTheGroupItJoinedOnTheFirstPass() throws Exception {
		// Only the nodes of the meta-network are needed; no graph is built.
		Nodeset agents = new MetaMatrix("m").getOrCreateNodeset("agent", "Agent");
		LinkSet links = new LinkSet();
		// b-d is added three times, so the set holds five links over three distinct pairs.
		for (String[] pair : new String[][] { { "a", "b" }, { "a", "c" }, { "b", "d" }, { "b", "d" }, { "b", "d" } }) {
			links.add(new Link(Arrays.asList(agents.getOrCreateNode(pair[0]), agents.getOrCreateNode(pair[1]))));
		}
		// the first pass gathers all five links; on the second, a-c, scored against its group
		// without itself, fits a group of its own better
		for (List<CountFG> groups : Arrays.asList(edu.cmu.casos.fog.algo.AlphaFog.doAlphaFog(links, 0.25, 2),
				edu.cmu.casos.fog.algorithms.AlphaFog.doAlphaFog(links, 0.25, 2))) {
			// The supports are sorted so the check does not depend on group order: 1 for a-c
			// alone, and 4 for a-b with the three b-d links. Both AlphaFog implementations must
			// agree.
			double[] supports = groups.stream().mapToDouble(CountFG::getSupport).sorted().toArray();
			assertArrayEquals(new double[] { 1, 4 }, supports, 0);
		}
	}
}
