/*
 * Lays out the org nodes of a dynamic meta-network with a spring model and colours them.
 * annealing_DynamicMetaNetwork walks each date in turn. For that date it adds the edge graph's
 * source and target nodes, runs spring passes of falling strength, recolours from the agent graph
 * and then marks every node as positioned. Marked nodes are skipped by later passes, so nodes
 * placed at an earlier date are not moved again while nodes first seen at a later date are laid
 * out among them. nodes and nodeMap hold the same SpringNode objects, so a change through one is
 * seen through the other.
 */
package edu.cmu.casos.visualizer3d.SpringVisualizer;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the spring nodes of the 3D visualizer and their colouring.
 */

public class SpringEnvironment {
	/**
	 * Insertion-ordered list of every SpringNode; spring passes and recolouring visit nodes in
	 * this order.
	 */
	ArrayList<SpringNode> nodes;
	/**
	 * Keyed by OrgNode id, so a node that reappears at a later date maps to the same SpringNode
	 * instead of getting a duplicate.
	 */
	HashMap<String, SpringNode> nodeMap;
	
	//for normalization
	int maxOutDegree;
	int maxInDegree;
	
	private Color baseColor;
	private Color aggregateColor;
	
	Color backgroundColor = Color.WHITE;
	
	
	SpringEnvironment() {
		nodes = new ArrayList<SpringNode>();
		nodeMap = new HashMap<String, SpringNode>();
		baseColor = Color.BLUE;
		aggregateColor = Color.YELLOW;
	}

	/*
	 * performs a single spring iteration with the given strength
	 * for every node whose position has not yet been adjusted
	 */
	void adjustAllSprings(double strength) {
			// Each unpositioned node is given this environment and its org node's outgoing edges,
			// so it works from whatever OrgNode was last bound to it.
			for (SpringNode node : nodes) {
				//only apply springs to nodes that haven't had forces adjusted this frame
				if(!node.positionAdjusted)
					node.adjustSprings(this, node.getOrgNode().getOutgoingEdges(), strength);
			}			
		}

	void annealing_DynamicMetaNetwork(String edgeGraphName, String agentGraphName, DynamicMetaNetwork dynamicMetaNetwork) {
		for( Date date : (List<Date>) (List) dynamicMetaNetwork.getAllDatesList() ){
			MetaMatrix metaMatrix = dynamicMetaNetwork.getOrCreateMetaMatrix( date );
			Graph edgeGraph = metaMatrix.getGraph( edgeGraphName );
			Graph agentGraph = metaMatrix.getGraph( agentGraphName );
			addUnrepresentedNodesToEnvironment(edgeGraph.getSourceNodeset());
			addUnrepresentedNodesToEnvironment(edgeGraph.getTargetNodeset());
			// Strength falls linearly from 0.3 in steps of 0.002, giving roughly 150 passes;
			// floating-point subtraction means the final strength is only near zero, not exactly
			// zero.
			for (double strength = 0.3; strength > 0.0; strength -= 0.002) {
				adjustAllSprings(strength);
			}
			updateColoring(agentGraph);
			// Must come after the passes and recolouring for this date; the next date's
			// adjustAllSprings then leaves these nodes where they are.
			markNodesPositioned();
		}
	}
		
	void markNodesPositioned() {
		for(SpringNode spNode : nodes) {
			spNode.positionAdjusted = true;
		}
	}
	
	
	void addUnrepresentedNodesToEnvironment(Nodeset nodeset) {
		//add all nodes to align forces
		for(OrgNode node : (Iterable<OrgNode>) (Iterable) nodeset.getNodes()) {
			// A known id is rebound to this date's OrgNode rather than replaced, keeping its
			// position while edges are read from the new date.
			if (!nodeMap.containsKey(node.getId())) {

                SpringNode springNode = new SpringNode(node);
				nodes.add(springNode);
				nodeMap.put(node.getId(), springNode);
			}
			else
				nodeMap.get(node.getId()).setOrgNode(node);
		}
        //need to recalculate
        SpringNode.normalizeNodeAttributes(maxOutDegree, maxInDegree, nodes);
	}
	
	
	
	void setAllNodesNotVisible() {
		for(SpringNode node : nodes) {
			node.isVisible = false; 
		}
	}


	Color getBaseColor() {
		return baseColor;
	}
	
	Color getAggegrateColor() {
		return aggregateColor;
	}
	
	void changeBaseColor(Color newBaseColor, Graph agentGraph) {
		baseColor= newBaseColor;
		updateColoring(agentGraph);
	}
	
	void changeAggregateColor(Color newAggColor, Graph agentGraph) {
		aggregateColor = newAggColor;
		updateColoring(agentGraph);
	}
	
	void updateColoring(Graph agentGraph) {
		// With no agents this is 0, and the division below gives NaN, which the int casts turn
		// into 0, so every node is drawn black.
		double totalAgents = agentGraph.getSourceNodeset().getSize();
		
		for(SpringNode node : nodes) {
			double countAgentsWithLink = 0.0;
			for(OrgNode agent: (Iterable<OrgNode>) (Iterable) agentGraph.getSourceNodeset().getNodes()) {
				if(agentGraph.getLink(agent.getId(), node.getOrgNode().getId()) != null)
					countAgentsWithLink = countAgentsWithLink + 1.0;
			}
			
			// Example: base blue (0,0,255), aggregate yellow (255,255,0), 1 of 4 agents linked
			// gives 0.25, so red 63.75, green 63.75, blue 191.25.
			double fracWithLink = countAgentsWithLink/totalAgents;
			
			//blend base and aggregate colour by the fraction of agents linked to the node
			double redVal = baseColor.getRed() * (1 - fracWithLink) + aggregateColor.getRed() * fracWithLink;
			double blueVal = baseColor.getBlue() * (1 - fracWithLink) + aggregateColor.getBlue() * fracWithLink;
			double greenVal = baseColor.getGreen() * (1 - fracWithLink) + aggregateColor.getGreen() * fracWithLink;
			
			// The int casts truncate, so the example above becomes (63,63,191).
			node.currentDrawColor = new Color((int)redVal, (int)greenVal, (int)blueVal);
		}
	}
	
}
