/*
 * Checks core meta-network operations on small networks. These are a DynetML read, write and
 * re-read, making a graph undirected, the nodeset size cap, a forward delta, node removal with
 * sources, reading stored measures, applying a modifying delta with union aggregation, and event
 * dispatch to listeners. Each test builds its own data. The cap test changes a static limit and
 * restores it in finally, so later tests run under the old value.
 */
package edu.cmu.casos.metamatrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MetaMatrixJobsTest {

	/**
	 * The sample must have two nodesets, two agents and one organization. It must also have the
	 * links alice-acme at 2 and bob-acme at 1, and alice's age 42 as text.
	 */
	private static void check(MetaMatrix mm) {
		assertEquals(2, mm.getNodesetCount());
		Nodeset agents = mm.getNodeset("agent");
		assertEquals(2, agents.size());
		assertEquals(1, mm.getNodeset("organization").size());
		Graph g = mm.getGraph("agent x organization");
		assertEquals(2, g.getEdgeCount());
		assertEquals(2f, g.getLinkValue("alice", "acme"), 0f);
		assertEquals(1f, g.getLinkValue("bob", "acme"), 0f);
		assertEquals("42", agents.getNode("alice").getPropertyValue("age"));
	}

	@Test
	public void readsWritesAndRereadsDynetml() throws Exception {
		String path = new File(getClass().getResource("/metamatrix/small.xml").toURI()).getPath();
		MetaMatrix mm = DynetmlImporter.readFile(path).getMetaMatrix();
		check(mm);
		// The temp file is removed when the JVM exits. Passing check on the re-read file shows
		// writeToFile keeps every checked value.
		File out = File.createTempFile("small", ".xml");
		out.deleteOnExit();
		mm.writeToFile(out);
		check(DynetmlImporter.readFile(out.getPath()).getMetaMatrix());
	}

	@Test
	public void makingANetworkUndirectedKeepsTheLargerOfTwoReciprocalWeights() {
		MetaMatrix mm = new MetaMatrix("pair");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		Graph g = mm.getOrCreateNetwork("agent x agent", agents, agents);
		// alice->bob weighs 1 and bob->alice weighs 3, and after setDirected(false) both
		// directions read 3, the larger.
		g.createEdge(agents.getOrCreateNode("alice"), agents.getOrCreateNode("bob"), 1f);
		g.createEdge(agents.getNode("bob"), agents.getNode("alice"), 3f);
		g.setDirected(false);
		assertEquals(3f, g.getLinkValue("alice", "bob"), 0f);
		assertEquals(3f, g.getLinkValue("bob", "alice"), 0f);
	}

	@Test
	public void nodesetCapRefusesOneNodePastLimit() {
		// NODESET_SIZE_LIMIT is a mutable static, so the old value is saved and put back in
		// finally; otherwise other tests would run under a cap of 3.
		int old = MetaMatrixConstants.NODESET_SIZE_LIMIT;
		MetaMatrixConstants.NODESET_SIZE_LIMIT = 3;
		try {
			Nodeset agents = new MetaMatrix("capped").getOrCreateNodeset("agent", "Agent");
			for (int i = 0; i < 3; i++) {
				assertNotNull(agents.getOrCreateNode("n" + i));
			}
			// At the cap, getOrCreateNode returns null and addNode returns false rather than
			// throwing, and the nodes already there remain.
			assertNull(agents.getOrCreateNode("n3"));
			assertFalse(agents.addNode("n3"));
			assertEquals(3, agents.size());
			assertTrue(agents.getNode("n2") != null);
		} finally {
			MetaMatrixConstants.NODESET_SIZE_LIMIT = old;
		}
	}

	@Test
	public void aDeltaListsEachLinkOfAnAddedNetworkOnce() throws Exception {
		MetaMatrix before = new MetaMatrix("t0");
		Nodeset agents = before.getOrCreateNodeset("agent", "Agent");
		agents.getOrCreateNode("alice");
		agents.getOrCreateNode("bob");
		// after starts from before and takes its agent nodeset from it, but the agent x agent
		// network and its one link are created only in after.
		MetaMatrix after = new MetaMatrix(before);
		Nodeset agents1 = after.getNodeset("agent");
		after.getOrCreateNetwork("agent x agent", agents1, agents1).createEdge(agents1.getNode("alice"), agents1.getNode("bob"), 1f);
		// ForwardDelta goes from before to after. The network is new, and its single link must
		// appear once in the delta's network.
		DeltaMetaNetwork delta = new DeltaMetaNetworkFactory.ForwardDelta(new DynamicMetaNetwork(after), before, after).getDelta();
		assertEquals(1, delta.getNetwork("agent x agent").getLinks().size());
	}

	@Test
	public void removingANodeKeepsEachRemainingNodesSources() {
		MetaMatrix mm = new MetaMatrix("sources");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		agents.getOrCreateNode("alice");
		agents.getOrCreateNode("bob");
		agents.getOrCreateNode("carol");
		// Only bob gets a source. After alice is removed, bob must still have exactly that one
		// source and carol must have none.
		agents.addNodeSource("bob", mm.getOrCreateSourceIdentity("report"));
		assertTrue(agents.removeNode("alice"));
		assertEquals(1, agents.getNodeSources("bob").size());
		// For a node without sources, both null and an empty collection are accepted.
		assertTrue(agents.getNodeSources("carol") == null || agents.getNodeSources("carol").isEmpty());
	}

	@Test
	public void readsTheMeasuresOfAMetaNetwork() throws Exception {
		// The measure sits inside the MetaNetwork element, and readStringAsMetaMatrix returns that
		// meta-network.
		MetaMatrix mm = DynetmlImporter.readStringAsMetaMatrix("<DynamicMetaNetwork id=\"m\"><MetaNetwork id=\"m\">"
				+ "<measures><measure name=\"density\" value=\"0.5\"/></measures></MetaNetwork></DynamicMetaNetwork>");
		assertEquals(0.5f, mm.getMeasure("density").getValue(), 0f);
	}

	@Test
	public void unionAggregationAddsAModifiedLinkOnce() throws Exception {
		MetaMatrix mm = new MetaMatrix("t0");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		mm.getOrCreateNetwork("agent x agent", agents, agents).createEdge(agents.getOrCreateNode("alice"), agents.getOrCreateNode("bob"), 2f);
		// The delta t1 marks the existing network and its alice->bob link as MODIFY, with the
		// link's value given as the text 3.
		DeltaMetaNetwork delta = new DeltaMetaNetwork("t1", null);
		delta.createNetwork("agent x agent", "agent", "Agent", "agent", "Agent", true, DynamicOperation.MODIFY)
				.createLink("alice", "bob", "3", DynamicOperation.MODIFY);
		KeyframeFactory factory = new KeyframeFactory();
		factory.setUnionAggregate(true);
		factory.applyDelta(mm, delta);
		// With union aggregation the modified value is added to the old one: 2 + 3 = 5. A result
		// of 8 would mean the link was applied twice.
		assertEquals(5f, mm.getGraph("agent x agent").getLinkValue("alice", "bob"), 0f);
	}

	@Test
	public void anEventSourceTellsItsListenersWhatHappened() {
		// Each listener method records one word, so the list shows which callbacks ran and in what
		// order.
		List<String> heard = new ArrayList<String>();
		DynamicMetaNetworkEventSource source = new DynamicMetaNetworkEventSource();
		source.addEventListener(new IDynamicMetaNetworkEventListener() {
			public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) { heard.add("added"); }
			public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) { heard.add("changed"); }
			public void removedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) { heard.add("removed"); }
			public void clearedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) { heard.add("cleared"); }
		});
		MetaMatrix mm = new MetaMatrix("events");
		// Only add, change and remove are fired, each with null as the first argument, so cleared
		// is never recorded.
		source.fireAddEvent(null, mm);
		source.fireChangeEvent(null, mm);
		source.fireRemoveEvent(null, mm);
		assertEquals(Arrays.asList("added", "changed", "removed"), heard);
	}
}
