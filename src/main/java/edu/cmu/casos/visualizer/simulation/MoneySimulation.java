/*
 * Moves money one tie per step, tracking the nodes that hold it. computeNewStep takes each holder
 * from the previous record and asks passOffMoney for the next holder. It stores the results as the
 * current record, coloring previous holders passive and new holders active. passOffMoney tries the
 * holder's edges in random order and hands the money to the first neighbor that passes both draws,
 * or else keeps it with the holder.
 */
package edu.cmu.casos.visualizer.simulation;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeSizeRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoneySimulation extends AbstractSimulation {

	public String getSimulationType() {
		return "Money";
	}


	/**
	 * Shuffles the given list in place, so ties are tried in random order. Returns node itself
	 * when no edge succeeds, including for an empty list. Self-loops are never taken, because the
	 * neighbor must differ from node.
	 */
	private OrgNode passOffMoney(OrgNode node, List<Edge> neighbors) {

		// Shuffle the ties.

		Collections.shuffle(neighbors);

		for (Edge e : neighbors) {
			OrgNode neighbor;
			if (e.getTargetNode() == node) {
				neighbor = e.getSourceNode();
			} else {
				neighbor = e.getTargetNode();
			}

			// A negative edge value becomes 10, which every draw passes, leaving only the
			// resistance draw to stop the transfer.
			float chance = e.getValue();
			if (chance < 0) {
				chance = 10f;
			}

			// See if the money went to this neighbor.
			float score = (float) Math.random();
			if (score <= chance) {
				if (neighbor != node) {
					// See if the neighbor resists the money.
					float secondScore = (float) Math.random();
					if (secondScore <= 1 - transmissionResistance) {
						// Transfer the money to that neighbor.
						addTransmission(node, neighbor);
						nodesChanged = true;
						// Returning on the first success means a holder passes money at most once
						// per step.
						return neighbor;
					}
				}
			}
		}
		return node;
	}

	//currently assumes only one graph
	public void computeNewStep(){
		List<Set<OrgNode>> stepRecordPrev = records.get(currentIndex - 1);
		List<Set<OrgNode>> stepRecord = new ArrayList();
		Graph graph = frankenMatrix.getGraph(0);
		for (Set<OrgNode> nodeSet : stepRecordPrev){
			Set<OrgNode> stuffLastTime = nodeSet;
			Set<OrgNode> stuffThisTime = new HashSet();
			for (OrgNode node : stuffLastTime){
				List<Edge> neighbors = graph.getOutgoingEdges(node);

				OrgNode targetNode = passOffMoney(node, neighbors);
				// Only a real transfer grows the receiving node, by 3.
				if (resizeUponHit && colorNodes && targetNode != node) {
					double alpha = 0.0d;
					double newSize = viewModel.getValue(ViewProperty.NODE_SIZE, targetNode);
					newSize = newSize + 3.0;
					if (colorNodes) {
						viewModel.addRule(NodeSizeRules.createSizeNodesByNodeRule(targetNode, newSize), 
								ViewProperty.NODE_SIZE);
					}
				}
				// stuffThisTime is a set, so two holders in one set that end at the same node are
				// stored once.
				stuffThisTime.add(targetNode);
			}


			stepRecord.add(stuffThisTime);
		}

		records.put(currentIndex, stepRecord);


		// The measure record receives every holder after this step's moves.
		if(currentMeasureRecord != null){
			for (Set<OrgNode> nodesThatGotStuff : stepRecord){
				currentMeasureRecord.nodesThatHaveStuff.addAll(nodesThatGotStuff);
			}
		}

		List<OrgNode> passiveNodes = new ArrayList();
		for (Set<OrgNode> nodeSet : stepRecordPrev){
			for (OrgNode node: nodeSet){
				passiveNodes.add(origMatrix.getMatchingNode(node));
			}
		}
		if (passiveNodes.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(passiveNodes, passiveColor), ViewProperty.NODE_COLOR);
		}


		List<OrgNode> activeNodes = new ArrayList();
		for (Set<OrgNode> nodeSet : stepRecord){
			for (OrgNode node: nodeSet){
				activeNodes.add(origMatrix.getMatchingNode(node));
			}
		}
		if (activeNodes.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(activeNodes, activeColor), ViewProperty.NODE_COLOR);
		}
	}

}
