package edu.cmu.casos.loom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/** The trails job: the trails of a dynamic meta-network, and the location network they make. */
public class TrailsTest {

	@Test
	public void trailsFollowTheAgentsFromDayToDay() {
		// day 1: ann at home, bob at home; day 2: ann at work, bob at the park
		String[][] days = {{"home", "home"}, {"work", "park"}};
		DynamicMetaNetwork dmn = new DynamicMetaNetwork("trips");
		Graph firstGraph = null;
		for (int day = 0; day < days.length; day++) {
			MetaMatrix mm = dmn.getOrCreateKeyframeMetaNetwork(new Date((day + 1) * 86400000L));
			Nodeset agents = mm.getOrCreateNodeset("agent", "agent");
			Nodeset locations = mm.getOrCreateNodeset("location", "location");
			Graph graph = mm.getOrCreateNetwork("agent x location", agents, locations);
			graph.createEdge(agents.getOrCreateNode("ann"), locations.getOrCreateNode(days[day][0]), 1f);
			graph.createEdge(agents.getOrCreateNode("bob"), locations.getOrCreateNode(days[day][1]), 1f);
			if (firstGraph == null) {
				firstGraph = graph;
			}
		}

		TrailSet trails = new TrailSet(dmn, new GraphInfo(firstGraph));
		assertEquals(2, trails.size());
		Trail ann = trails.getTrail(trails.getSubjects().getNode("ann"));
		assertEquals(Arrays.asList("home", "work"), Arrays.asList(ann.getLocations().get(0).getId(), ann.getLocations().get(1).getId()));
		assertEquals(3, trails.getVisitedLocations().size());

		MetaMatrix places = TrailSetToGraph.toMetaMatrix(trails, true);
		assertTrue(places.getNodesets().size() > 0);
	}
}
