/*
 * Spreads ideas over the first graph of frankenMatrix one step at a time, using the previous
 * step's record as the sources and following outgoing edges only. Unlike the disease model, nodes
 * are never marked as done, so a holder keeps spreading and can be hit again. After each step,
 * every new set is merged with the matching previous set, so records hold every node reached so
 * far. The run reports no change once no set grows.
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

	@Override
	public String getSimulationType() {
		return "Ideas";
	}

	@Override
	protected void extraNodeOperation(List<OrgNode> allNodes) {
	}

	@Override
	public void computeNewStep() {
		List<Set<OrgNode>> previousList = records.get(currentIndex - 1);
		List<Set<OrgNode>> nodesHit = new ArrayList<Set<OrgNode>>();
		Set<OrgNode> allHit = new HashSet<OrgNode>();
		Graph graph = frankenMatrix.getGraph(0);
		// Each set in the previous record spreads on its own and yields one set at the same
		// position, which keeps the layout needed for the merge below.
		for (Set<OrgNode> hitsSet : previousList) {
			Set<OrgNode> newSet = new HashSet<OrgNode>();
			for (OrgNode sourceNode : hitsSet) {
				allHit.add(sourceNode);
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
					// Negative weights become 10 so they always pass. The second draw then lets
					// about (1 - transmissionResistance) of the passing edges transmit.
					if ((float) Math.random() <= weight) {
						if((float) Math.random() <= (1 - transmissionResistance)) {
							allHit.add(hitNode);
							nodesChanged = true;
							if (resizeUponHit) {

								Double currentSize = 0.0;
								currentSize = (Double) viewModel.getValue(ViewProperty.NODE_SIZE, hitNode);
								Double newSize = currentSize + 3;
								if (colorNodes) viewModel.addRule(NodeSizeRules.createSizeNodesByNodeRule(hitNode, newSize), ViewProperty.NODE_SIZE);
							}
							addTransmission(sourceNode, hitNode);
							newSet.add(hitNode);
						}
					}
				}
			}
			nodesHit.add(newSet);
		}
		records.put(currentIndex, nodesHit);
		if(currentMeasureRecord != null) currentMeasureRecord.nodesThatHaveStuff.addAll(allHit);

		List<OrgNode> oldOnes = new ArrayList<OrgNode>();
		for (Set<OrgNode> hits : previousList) {
			for (OrgNode hitNode : hits) {
				oldOnes.add(origMatrix.getMatchingNode(hitNode));
			}
		}

		if (oldOnes.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(oldOnes, passiveColor), ViewProperty.NODE_COLOR);
		}

		List<OrgNode> allNodes2 = new ArrayList<OrgNode>();
		for (Set<OrgNode> hits : nodesHit) {
			for (OrgNode hitNode : hits) {
				allNodes2.add(origMatrix.getMatchingNode(hitNode));
			}
		}

		if (allNodes2.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(allNodes2, activeColor), ViewProperty.NODE_COLOR);
		}
		
		// Merging into the sets already stored in records makes those records cumulative. If every
		// merged set is no larger than its previous set, no new node was reached and nodesChanged
		// is cleared.
		int bothLevels = 0;
		for(int i = 0; i < nodesHit.size(); i++) {
			Set<OrgNode> currentSet = nodesHit.get(i);
			currentSet.addAll(previousList.get(i));
			if(currentSet.size() == previousList.get(i).size()) {
				bothLevels++;
			}
		}
		if(bothLevels == nodesHit.size()) {
			nodesChanged = false;
		}
	}
}
