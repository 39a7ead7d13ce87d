package edu.cmu.casos.measures;

import static org.junit.Assert.assertEquals;

import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.measures.incremental.IncrementalMetaMatrixStatistics;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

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
		Graph g = mm.createGraph("agent x agent", agents, agents);
		g.createEdge("a", "b", 1f);
		g.createEdge("b", "a", 1f);
		g.createEdge("c", "d", 1f);
		g.createEdge("d", "c", 1f);

		// 4 links of the 16 a directed 4-node network with self-loops (the default) can hold
		assertEquals(4.0 / 16.0, GraphMeasures.density(g), 1e-6);

		// the statistics the meta-network composer panel shows: two dyads
		IncrementalGraphStatistics stats = new IncrementalMetaMatrixStatistics(mm).getGraphStatisticsMap().get("agent x agent");
		assertEquals(4, stats.getEdgeCount());
		ComponentStatistics components = new ComponentStatistics(stats.getConnectedComponents().getComponentSizes());
		assertEquals(Integer.valueOf(2), components.getDyadCount());
		assertEquals(Integer.valueOf(0), components.getIsolateCount());
	}
}
