/*
 * Turns a metamatrix Graph into a LinkSet of node groups for the fog algorithms. randomTree grows
 * one group from a seed along outgoing edges, drawing random frontier nodes until it holds
 * seedsize nodes or the frontier empties. randomTrees repeats that numTreesPerNode times for each
 * node of a square graph. fromRectangular instead makes one group per node on one side of a graph
 * between two node classes, holding that node's neighbours from the other side.
 */
package edu.cmu.casos.fog.convert;

import edu.cmu.casos.fog.model.Link;
import edu.cmu.casos.fog.model.LinkSet;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GraphToLinks
{
	public static Link randomTree(Graph g, OrgNode seed, int seedsize)
	{
		Random random = new Random();
		Link link = new Link();
		List<OrgNode> possibleMembers = new ArrayList<OrgNode>();

		// Add a seed node
		link.add(seed);
		for (OrgNode neighbor : g.getOutgoingNeighbors(seed))
			if (neighbor != seed)
				possibleMembers.add(neighbor);

		possibleMembers.addAll(g.getOutgoingNeighbors(seed));
		while ((link.size() < seedsize) && (possibleMembers.size() != 0))
		{
			OrgNode addMe = possibleMembers.get(random.nextInt(possibleMembers.size()));
			link.add(addMe);
			// The candidate list may hold a node more than once, so every copy is removed;
			// otherwise the same node could be drawn again.
			while (possibleMembers.contains(addMe))
				possibleMembers.remove(addMe);

			// Only nodes not yet in the link or the candidate list join the frontier, so the link
			// grows only along outgoing edges from nodes already in it.
			for (OrgNode neighbor : g.getOutgoingNeighbors(addMe))
				if (!possibleMembers.contains(neighbor) && (!link.getNodes().contains(neighbor)))
					possibleMembers.add(neighbor);
		}

		return link;
	}

	public static LinkSet randomTrees(Graph g, int numTreesPerNode, int treeseed)
	{
		if (g.getSourceNodeClass() != g.getTargetNodeClass())
			throw new IllegalArgumentException("g must be a square graph.");

		LinkSet linkset = new LinkSet();

		for (OrgNode center : g.getSourceNodeClass().getNodeList())
			for (int i = 0; i < numTreesPerNode; ++i)
				linkset.add(randomTree(g, center, treeseed));

		return linkset;
	}

	public static LinkSet fromRectangular(Graph g, boolean groupsAreSources)
	{
		if (g.getSourceNodeClass() == g.getTargetNodeClass())
			throw new IllegalArgumentException("g must be a rectangular graph.");

		LinkSet linkset = new LinkSet();
		// If groupsAreSources is TRUE, each target node collects its source
		// nodes into one link. Otherwise, each source collects its targets.
		Map<OrgNode, Link> groupings = new HashMap<OrgNode, Link>();

		for (Edge link : g.getLinks())
		{
			// Example with groupsAreSources true: edges A->X, B->X and A->Y give the links {A,B}
			// and {A}, in HashMap iteration order.
			OrgNode group = groupsAreSources ? link.getTargetNode() : link.getSourceNode();
			OrgNode other = groupsAreSources ? link.getSourceNode() : link.getTargetNode();
			if (!groupings.containsKey(group))
				groupings.put(group, new Link());
			groupings.get(group).add(other);
		}

		// Convert it back out!
		for (Link link : groupings.values())
		{
			linkset.add(link);
		}

		return linkset;
	}
}
