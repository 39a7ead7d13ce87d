/*
 * Stages the edges for one transition step and then writes them into graphs. populateEdges clears
 * earlier state and fills parallel source and target id lists according to the multiple-location
 * option. It also records which new locations should be carried forward. createEdges then adds a
 * value to each staged edge in a given graph, and it can be called for several graphs in a row.
 */
package edu.cmu.casos.loom.algorithms;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

class TransitionEdgeFactory
{
	private MultipleLocationOption multipleLocationOption = MultipleLocationOption.CONNECT_ALL;
	private Random random = new Random();
	/**
	 * The two lists are parallel: index i of each holds the ends of one edge.
	 */
	private final List<String> sourceIds = new ArrayList<String>();
	private final List<String> targetIds = new ArrayList<String>();
	private final List<String> lastKnownLocations = new ArrayList<String>();

	public MultipleLocationOption getMultipleLocationOption()
	{
		return multipleLocationOption;
	}

	public void setMultipleLocationOption(MultipleLocationOption multipleLocationOption)
	{
		this.multipleLocationOption = multipleLocationOption;
	}

	public int getEdgeCount()
	{
		return sourceIds.size();
	}

	public String getSourceId(int i)
	{
		return sourceIds.get(i);
	}

	public String getTargetId(int i)
	{
		return targetIds.get(i);
	}

	public void populateEdges(List<String> lastKnownLocations, List<String> allNodeIds, boolean isForward)
	{
		clearEdges();

		// Without both old and new locations no edge is made; the new ids, which may be empty,
		// become the carried-forward locations.
		if (lastKnownLocations.isEmpty() || allNodeIds.isEmpty())
		{
			this.lastKnownLocations.addAll(allNodeIds);
			return;
		}

		switch (getMultipleLocationOption())
		{
		case CONNECT_ALL_FRACTIONAL_WEIGHT:
		// Every old location links to every new one; e.g. old [A,B] and new [C,D] give A→C, A→D,
		// B→C and B→D.
		case CONNECT_ALL:
			for (String lastId : lastKnownLocations)
			{
				for (String newId : allNodeIds)
				{
					addEdge(lastId, newId, isForward);
				}
			}
			this.lastKnownLocations.addAll(allNodeIds);
			break;
		case PICK_ONE_AT_RANDOM:
			// One random old and one random new location are linked, and only that new location is
			// carried forward.
			String newId = random(allNodeIds);
			addEdge(random(lastKnownLocations), newId, isForward);
			this.lastKnownLocations.add(newId);
			break;
		case RANDOMLY_ORDER:
			// Both of the caller's lists are shuffled in place; e.g. old [B,A] and new [D,C] give
			// B→A, A→D and D→C, and C is carried forward.
			Collections.shuffle(lastKnownLocations);
			Collections.shuffle(allNodeIds);
			addEdgeSequence(lastKnownLocations, isForward);
			addEdge(last(lastKnownLocations), first(allNodeIds), isForward);
			addEdgeSequence(allNodeIds, isForward);
			this.lastKnownLocations.add(last(allNodeIds));
			break;
		}
	}

	public List<String> getLastKnownLocations()
	{
		return lastKnownLocations;
	}

	public void createEdges(Graph graph, Double value)
	{
		Nodeset sourceNodeset = graph.getSourceNodeset();
		Nodeset targetNodeset = graph.getTargetNodeset();
		// The value is spread over the staged edges; e.g. 1.0 over four edges adds 0.25 to each.
		if (getMultipleLocationOption() == MultipleLocationOption.CONNECT_ALL_FRACTIONAL_WEIGHT)
		{
			value = value / getEdgeCount();
		}
		for (int edge = 0; edge < getEdgeCount(); edge++)
		{
			// Nodes missing from the output graph's nodesets are created by id, and the value is
			// added to any existing link.
			graph.incrementLinkValue(
					sourceNodeset.getOrCreateNode(getSourceId(edge)),
					targetNodeset.getOrCreateNode(getTargetId(edge)),
					value.floatValue());
		}
	}

	private void clearEdges()
	{
		sourceIds.clear();
		targetIds.clear();
		lastKnownLocations.clear();
	}

	private void addEdge(String sourceId, String targetId, boolean isForward)
	{
		// When isForward is false, source and target swap, which reverses the edge.
		sourceIds.add(isForward ? sourceId : targetId);
		targetIds.add(isForward ? targetId : sourceId);
	}

	private void addEdgeSequence(List<String> nodeIds, boolean isForward)
	{
		for (int i = 1; i < nodeIds.size(); i++)
		{
			String sourceId = nodeIds.get(i - 1);
			// Each pair links an earlier id to the one after it in list order.
			String targetId = nodeIds.get(i);
			addEdge(sourceId, targetId, isForward);
		}
	}
	
	private String random(List<String> list)
	{
		// The list must not be empty; populateEdges returns early before this is reached with an
		// empty list.
		return list.get(random.nextInt(list.size()));
	}

	private String first(List<String> list)
	{
		return list.isEmpty() ? null : list.get(0);
	}

	private String last(List<String> list)
	{
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
