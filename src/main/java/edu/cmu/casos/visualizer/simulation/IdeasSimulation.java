/*
 * Spreads an idea outward each step from the nodes that held it in the previous step, with no
 * recovery or immunity. computeNewStep reads the previous record, tries each outgoing edge of each
 * holder and stores the reached neighbors as the current record. It then colors previous holders
 * passive and reached ones active. Finally it merges the previous holders into the stepRecord sets
 * (the same set objects passed to records.put), so holders accumulate. nodesChanged is cleared
 * when no set gained a node.
 */
package edu.cmu.casos.visualizer.simulation;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeSizeRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IdeasSimulation extends AbstractSimulation {

	public String getSimulationType() {
		return "Ideas";
	}



	/**
	 * Left empty, so selected nodes get no extra setup in this simulation.
	 */
	@Override
	protected void extraNodeOperation(List<OrgNode> selectedNodes) {
	}

	//currently assumes only one graph
	public void computeNewStep(){
		List<Set<OrgNode>> stepRecordPrev = records.get(currentIndex - 1);
		List<Set<OrgNode>> stepRecord = new ArrayList();
		Set<OrgNode> nodesThatGotStuff = new HashSet();
		Graph graph = frankenMatrix.getGraph(0);

		for (Set<OrgNode> nodeSet : stepRecordPrev){
			Set<OrgNode> stuffLastTime = nodeSet;
			Set<OrgNode> stuffThisTime = new HashSet();
			for (OrgNode node : stuffLastTime){
				nodesThatGotStuff.add(node);
				// Only outgoing edges are followed, so ideas move in edge direction; the target
				// check still picks the far end if an edge lists node as its target.
				List<Edge> neighbors = graph.getOutgoingEdges(node);
				for (Edge e : neighbors){
					OrgNode neighbor;
					if (e.getTargetNode() == node){
						neighbor = e.getSourceNode();
					} else {
						neighbor = e.getTargetNode();
					}

					float chance = e.getValue();
					if (chance < 0) {
						chance = 10f;
					}

					float score = (float)Math.random();
					// The edge value and resistance both gate a transfer: an edge of 0.5 with
					// resistance 0.2 gives about 0.5 × 0.8 = 0.4 per edge per step. A negative
					// value becomes 10, so only resistance can stop it.
					if (score <= chance){
						// stuff did travel along the edge
						float secondScore = (float) Math.random();
						if (secondScore <=  1-transmissionResistance){
							// A neighbor that already holds the idea is still counted and colored
							// active again; nothing here checks earlier holders.
							nodesThatGotStuff.add(neighbor);
							nodesChanged = true;
							if (resizeUponHit) {
								double alpha = 0.0d;
								double newSize = viewModel.getValue(ViewProperty.NODE_SIZE, neighbor);
								newSize = newSize + 3.0;
								if (colorNodes) {
									viewModel.addRule(NodeSizeRules.createSizeNodesByNodeRule(neighbor, newSize), 
											ViewProperty.NODE_SIZE);
								}
							}
							addTransmission(node, neighbor);
							stuffThisTime.add(neighbor);
						}
					}
				}
			}
			stepRecord.add(stuffThisTime);
		}




		records.put(currentIndex,  stepRecord);


		if(currentMeasureRecord != null){
			currentMeasureRecord.nodesThatHaveStuff.addAll(nodesThatGotStuff);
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

		boolean anyNewInfections = false;
		// Each new set is merged in place with the previous set at the same index. An unchanged
		// size means no new holder: previous {A, B} and reached {B} merge to {A, B}, size 2 both
		// times.
		for (int i = 0; i < stepRecord.size(); i++){
			Set<OrgNode> hit = stepRecord.get(i);
			hit.addAll(stepRecordPrev.get(i));
			if (hit.size() == stepRecordPrev.get(i).size()){
				continue;
			} else {
				anyNewInfections = true;
			}
		}
		if (!anyNewInfections){
			nodesChanged = false;
		}
	}

}
