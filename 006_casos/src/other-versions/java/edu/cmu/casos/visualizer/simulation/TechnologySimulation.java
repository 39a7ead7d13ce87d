/*
 * Simulates adoption of a technology on the first graph of frankenMatrix, where nodes may adopt or
 * drop the technology each step with small probabilities. extraNodeOperation stores the given
 * nodes as the adopters at step 0. Each computeNewStep takes the previous adopters, removes
 * dropouts judged on the record two steps back, lets the remaining adopters send hits to their
 * neighbors, and turns those hits into adoption chances. Each record holds a single set: it is
 * written first with the new adopters for coloring, then replaced with all current adopters for
 * the next step.
 */
package edu.cmu.casos.visualizer.simulation;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeSizeRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TechnologySimulation extends AbstractSimulation {

	@Override
	public String getSimulationType() {
		return "Adoption of Technology";
	}

	@Override
	protected void extraNodeOperation(List<OrgNode> allNodes) {
		List<Set<OrgNode>> zeroLevel = new ArrayList<Set<OrgNode>>();
		Set<OrgNode> temp = new HashSet<OrgNode>();
		for(OrgNode node : allNodes) {
		temp.add(node);
		}			
		zeroLevel.add(temp);
		records.put(0, zeroLevel);
	}

	/**
	 * Counts, for each neighbor, how many adopters reached it along outgoing edges after passing
	 * both the weight draw and the resistance draw. Each success is also passed to
	 * addTransmission.
	 */
	private Map<OrgNode, Integer> calculateAdoptionHits(Set<OrgNode> previousList, Graph graph) {
		Map<OrgNode, Integer> nodesHit;
		nodesHit = new HashMap<OrgNode, Integer>();
		for (OrgNode sourceNode : previousList) {
			List<Edge> edgeList = graph.getOutgoingEdges(sourceNode);
			for (Edge edge : edgeList) {
				OrgNode hitNode;
				if (edge.getTargetNode() == sourceNode) {
					hitNode = edge.getSourceNode();
				} else {
					hitNode = edge.getTargetNode();
				}
				float weight = edge.getValue();
				if (weight < 0) { weight = 10f;}

				if ((float) Math.random() <= weight) {
					if((float) Math.random() <= (1 - transmissionResistance)) {
						Integer numberOfHits = nodesHit.get(hitNode);
						addTransmission(sourceNode, hitNode);
						if (numberOfHits == null) {
							nodesHit.put(hitNode, 1);
						} else {
							nodesHit.put(hitNode, numberOfHits + 1);
						}
					}


				}
			}
		}
		return nodesHit;
	}

	/**
	 * Decides which nodes of the first set in prevPrevList drop out; the method returns after
	 * handling that first set.
	 */
	private List<OrgNode> calculateUnAdoption(List<Set<OrgNode>> prevPrevList, Graph graph) {
		List<OrgNode> deadNodes = new ArrayList<OrgNode>();
		for(Set<OrgNode> prevPreviousList : prevPrevList) {
			Map<OrgNode, Integer> nodesHit2;
			nodesHit2 = new HashMap<OrgNode, Integer>();
			for (OrgNode sourceNode : prevPreviousList) {
				int prevPrevAdoptHits = 0;

				List<Edge> edgeList = graph.getIncomingEdges(sourceNode);
				for (Edge edge : edgeList) {
					// Counts the neighbors that were also adopters in that record, over both
					// incoming and outgoing edges.
					if(prevPreviousList.contains(edge.getSourceNode())) {
						prevPrevAdoptHits += 1; 
						continue;
					}
				}

				edgeList = graph.getOutgoingEdges(sourceNode);
				for (Edge edge : edgeList) {
					if(prevPreviousList.contains(edge.getTargetNode())) {
						prevPrevAdoptHits += 1;
					}
				}
				int nodeEdgeCount = graph.getOutgoingEdges(sourceNode).size() +  graph.getIncomingEdges(sourceNode).size();
				float chance;
				// The drop chance falls as the share of adopting neighbors rises. No adopting
				// neighbors gives 0.125, all edges adopting gives 0, and one short gives 0.025.
				// With 5 edges and 2 adopting neighbors it is 0.025 + (1 - 2/4) * 0.1 = 0.075.
				if(prevPrevAdoptHits == 0) {
					chance = .125f;
				} else if ( prevPrevAdoptHits == nodeEdgeCount) { //none died
					chance = 0;
				} else if(prevPrevAdoptHits == nodeEdgeCount - 1) {
					chance = .025f;
				} else {
					chance = .025f + (1 - (float)prevPrevAdoptHits / (float)(nodeEdgeCount -1)) * .1f;
				}
				if ((float) Math.random() <= chance) {
					deadNodes.add(sourceNode);
					System.out.println(sourceNode + " Unadopted");
				}
			}

			return deadNodes;
		}
		return deadNodes;
	}

	@Override
	public void computeNewStep() {
		System.out.println(" ");
		// Cleared first so that a step with no adoption reports no change.
		nodesChanged = false;
		List<Set<OrgNode>> previousList = records.get(currentIndex - 1);
		Set<OrgNode> previousListFull = new HashSet<OrgNode>();
		// Only the first set of the previous record is read; after each step that set holds all
		// current adopters.
		previousListFull.addAll(previousList.get(0));
		Graph graph = frankenMatrix.getGraph(0);
		List<OrgNode> deadNodes = null;
		List<OrgNode> allNodes3 = new ArrayList<OrgNode>();
		// Dropouts start at step 3 and are judged on the record two steps back. They leave the
		// source set and are drawn red later.
		if(currentIndex - 2 > 0) {
			deadNodes = calculateUnAdoption(records.get(currentIndex-2), graph);
			for(OrgNode node : deadNodes) {
				previousListFull.remove(node);
			}

			for(OrgNode node : deadNodes) {
				allNodes3.add(origMatrix.getMatchingNode(node));
			}
		}
		Map<OrgNode, Integer> nodesHit = calculateAdoptionHits(previousListFull, graph);

		// Nodes with no incoming edges get an entry with zero hits, so they can still adopt on
		// their own.
		for(OrgNode adoptNode : frankenMatrix.getAllNodes()) {
			if(graph.getIncomingEdges(adoptNode).size() == 0) {
				nodesHit.put(adoptNode, 0);
			}
		}

		Set<OrgNode> nodeHit = new HashSet<OrgNode>();
		for(Map.Entry<OrgNode, Integer> entry : nodesHit.entrySet()) {
			OrgNode sourceNode = entry.getKey();
			Integer numHits = entry.getValue();
			int prevAdoptHits = graph.getIncomingNeighbors(sourceNode).size();
			// With more than one incoming neighbor, the chance grows with hits: 3 hits among 5
			// neighbors gives 0.05 + (2/4) * 0.2 = 0.15. No incoming neighbors gives 0.125, and
			// one gives 0.05.
			float chance = .05f;
			if(prevAdoptHits > 1) {
				chance = .05f + ((float)(numHits -1) / (float)(prevAdoptHits - 1))*.20f;
			} else if ( prevAdoptHits == 0) {
				chance = .125f;
			} else if(prevAdoptHits == 1) {
				chance = .05f;
			}
			// Current adopters cannot adopt again.
			if(previousListFull.contains(sourceNode)) {
				chance = 0f;
			}
			if ((float) Math.random() <= chance) {
				nodesChanged = true;
				if (resizeUponHit && colorNodes) {
					Double currentSize = 0.0;
					currentSize = (Double) viewModel.getValue(ViewProperty.NODE_SIZE, sourceNode);
					Double newSize = currentSize + 3;
					if (colorNodes) viewModel.addRule(NodeSizeRules.createSizeNodesByNodeRule(sourceNode, newSize), ViewProperty.NODE_SIZE);
				}
				nodeHit.add(sourceNode) ;
				System.out.println(sourceNode + " Adopted");
			}
		}
		List<Set<OrgNode>> nodesHit3 = new ArrayList<Set<OrgNode>>();
		nodesHit3.add(nodeHit);
		// This first record holds only the new adopters, which are used below for active coloring;
		// it is replaced at the end.
		records.put(currentIndex, nodesHit3);
		List<OrgNode> oldOnes = new ArrayList<OrgNode>();
		for (Set<OrgNode> hits : (List<Set<OrgNode>>)records.get(currentIndex-1)) {
			for (OrgNode hitNode : hits) {
				oldOnes.add(origMatrix.getMatchingNode(hitNode));
			}
		}

		if (oldOnes.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(oldOnes, passiveColor), ViewProperty.NODE_COLOR);
		}

		List<OrgNode> allNodes2 = new ArrayList<OrgNode>();
		for (Set<OrgNode> hits : nodesHit3) {
			for (OrgNode hitNode : hits) {
				allNodes2.add(origMatrix.getMatchingNode(hitNode));
			}
		}

		if (allNodes2.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(allNodes2, activeColor), ViewProperty.NODE_COLOR);
		}

		// Dropouts get red in a rule added after the passive and active rules.
		if(allNodes3.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(allNodes3, Color.red), ViewProperty.NODE_COLOR);	
		}
		List<Set<OrgNode>> records2 = new ArrayList<Set<OrgNode>>();
		// The final record joins the new adopters with the previous adopters that did not drop
		// out, and becomes the next step's previousListFull.
		nodeHit.addAll(previousListFull);
		records2.add(nodeHit);
		records.put(currentIndex, records2);

	}
}
