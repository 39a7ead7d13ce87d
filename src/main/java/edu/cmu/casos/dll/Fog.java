package edu.cmu.casos.dll;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builds groups of nodes by splitting the lowest-gain member into its children, repeating until
 * the group is large enough.
 */
public class Fog {

	/*
		getFogGroupList

		Builds a group of nodes in nodeset of size groupSize, starting from
		node "0" and repeatedly replacing the node with the minimum "gain"
		property by its children (neighbors in the same nodeset with a
		higher numeric id).
	*/
	public static List<OrgNode> getFogGroupList(Nodeset nodeset, int groupSize) {
		if (null == nodeset)
			return null;
		// The seed must have the id "0", and every node expanded later needs a numeric id and a
		// "gain" property.
		OrgNode seedNode = nodeset.getNode("0");
		List<OrgNode> group = new ArrayList<OrgNode>();
		group.add(seedNode);
		trace.out("list size = " + group.size() + " group size = " + groupSize); 
		// The loop ends once the group reaches groupSize (so a groupSize of 1 or less returns
		// just the seed) or once splitting has emptied the group.
		while(group.size() < groupSize && !group.isEmpty()) {
			expandFogNodeList(group, nodeset, null);
		}
		return group;
	}

	// Finds, for each node, the maximum link weight to neighbors in other
	// nodesets; the weights are not applied yet.
	// TODO: implement me
	public static void setDisplayWeights(Nodeset from) {
		MetaMatrix mm = from.getMetaMatrix();
		Iterator<OrgNode> fromFromIt = ((Iterable<OrgNode>) (Iterable) from.getNodes()).iterator();
		while(fromFromIt.hasNext()) {
			OrgNode thisFrom = fromFromIt.next();
			Iterator<OrgNode> neighborsIt = ((Set<OrgNode>) (Set) thisFrom.getNeighborNodes()).iterator();
			double maxWeight = 0.0;
			while(neighborsIt.hasNext()) {
				OrgNode neighbor = neighborsIt.next();
				Nodeset to = neighbor.getContainer();
				// Only links that cross into another nodeset are counted; the first incident graph
				// between the two nodesets supplies the weight.
				if(to != from) {
					List incidentMatrices = mm.getIncidentGraphs(from,to);
					Graph graph = (Graph) incidentMatrices.get(0);
					double weight = graph.getLink(thisFrom,neighbor).getValue();
					maxWeight = weight > maxWeight? weight : maxWeight;
				}
			}
			neighborsIt = ((Set<OrgNode>) (Set) thisFrom.getNeighborNodes()).iterator();
			while(neighborsIt.hasNext()) {
				OrgNode neighbor = neighborsIt.next();
				Nodeset to = neighbor.getContainer();

				if(to != from) {
					List matrices = mm.getIncidentGraphs(from,to);
					Graph g = (Graph) matrices.get(0);
					double weight = g.getLink(thisFrom,neighbor).getValue();
				}
			}
		}
	}

	/**
	 * The list is changed in place: one node is removed and its children not yet in the list are
	 * appended. A node with no such children makes the group shrink by one.
	 */
	public static void expandFogNodeList(List<OrgNode> nodeList, Nodeset nodeset, OrgNode root) {
		trace.out("expand: nodeList = " + nodeList);
		OrgNode minGainNode = getMinGainNode(nodeList);
		nodeList.remove(minGainNode);
		trace.out("removed minGainNode = " + minGainNode);
		for (OrgNode child : findFogChildren(minGainNode, nodeset)) {
			if (!nodeList.contains(child))
				nodeList.add(child);
		}
	}

	// returns null for an empty list; a gain that cannot be parsed counts as -1.
	/* TODO
	  This algorithm should be modified to apply a random selection if
	  multiple nodes have the same min value.
	 */
	static OrgNode getMinGainNode(List<OrgNode> nodes) {
		float minGain = Float.MAX_VALUE;
		OrgNode minGainNode = null;
		Iterator<OrgNode> it = nodes.iterator();
		while(it.hasNext()) {
			OrgNode node = it.next();
			String gain = node.getProperty("gain").getValue();
			float floatValue;
			try {
				floatValue = new Float(gain);
			} catch (Exception e) {
				trace.out("minGain: caught parse exception " + e);
				floatValue = -1;
			}
			// The null check lets the first node win even when its gain equals Float.MAX_VALUE,
			// and ties keep the earliest node in iteration order.
			if (null == minGainNode || floatValue < minGain) {
				minGain = floatValue;
				minGainNode = node;
			}
		}
		return minGainNode;
	}
	
	static List<OrgNode> findFogChildren(OrgNode root, Nodeset nodeset) {
		List<OrgNode> childNodes = new ArrayList<OrgNode>();
		Set neighbors = root.getNeighborNodes();
		// Children must have a larger numeric id than their parent, so expansion cannot loop back
		// to an ancestor.
		int rootId = Integer.parseInt(root.getId());
		Iterator<OrgNode> it = ((Set<OrgNode>) neighbors).iterator();
		while(it.hasNext()) {
			OrgNode neighbor = it.next();
			if(neighbor.getContainer() == nodeset) {
				if(Integer.parseInt(neighbor.getId()) > rootId ) {
					childNodes.add(neighbor);
				}
			}
		}
		return childNodes;
	}

}
