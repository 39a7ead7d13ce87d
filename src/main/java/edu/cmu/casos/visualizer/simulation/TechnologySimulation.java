/*
 * Models adoption of a technology: nodes adopt with a chance set by how many transmissions reach
 * them, and can drop it again. Each record is a one-set list of all current adopters, seeded from
 * the selected nodes by extraNodeOperation. computeNewStep copies the previous adopters, removes
 * those picked by calculateUnAdoption and counts hits from the rest with calculateAdoptionHits. It
 * turns hit counts into adoption chances, recolors nodes (dropped ones red) and stores the updated
 * adopter set.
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

	public String getSimulationType() {
		return "Adoption of Technology";
	}


	/**
	 * Replaces record 0 with a single set of the selected nodes, the one-set shape computeNewStep
	 * reads via get(0); duplicate selections collapse.
	 */
	@Override
	protected void extraNodeOperation(List<OrgNode> selectedNodes) {

		List<Set<OrgNode>> record = new ArrayList();
		Set<OrgNode> nodes = new HashSet();

		for (OrgNode node : selectedNodes){
			nodes.add(node);
		}
		record.add(nodes);
		records.put(0, record);
	}

	/**
	 * Maps each reached neighbor to the number of successful transmissions it got this step. A
	 * node reached by three adopters whose edges all pass both draws maps to 3; unreached nodes
	 * are absent.
	 */
	private Map<OrgNode, Integer> calculateAdoptionHits(Set<OrgNode> adopters, Graph graph){
		Map<OrgNode, Set<OrgNode>> adopterProssiblyAdopts = new HashMap();
		Map<OrgNode, Integer> hitInformation = new HashMap();

		for (OrgNode adopter : adopters){
			List<Edge> neighbors = graph.getOutgoingEdges(adopter);
			for (Edge e : neighbors) {
				OrgNode neighbor;
				if (e.getTargetNode() == adopter) {
					neighbor = e.getSourceNode();
				} else {
					neighbor = e.getTargetNode();
				}

				float chance = e.getValue();
				if (chance < 0) {
					chance = 10f;
				}
				float score = (float) Math.random();
				if (score <= chance) {
					float secondScore = (float) Math.random();
					if (secondScore <= 1 - transmissionResistance) {
						Integer currentlyHits = hitInformation.get(neighbor);
						addTransmission(adopter, neighbor);
						if (currentlyHits == null){
							hitInformation.put(neighbor, 1);
						} else {
							hitInformation.put(neighbor, currentlyHits + 1);
						}
					}
				}
			}
		}
		return hitInformation;
	}

	/**
	 * Only the first set of the record is read; an empty list yields no drops.
	 */
	private List<OrgNode> calculateUnAdoption(List<Set<OrgNode>> stepRecord, Graph graph){
		List<OrgNode> unAdopted = new ArrayList();
		if (stepRecord.iterator().hasNext()){
			Set<OrgNode> adopters = stepRecord.iterator().next();
			Map<OrgNode, Float> adoptProbs = new HashMap();

			for (OrgNode adopter : adopters){
				int numberAdoptedNeighbors = 0;

				// Adopted neighbors are counted over incoming sources and outgoing targets, so a
				// node tied both ways to one adopter counts it twice. totalNeighbors counts edges
				// the same way.
				for (Edge e: graph.getIncomingEdges(adopter)){
					if (adopters.contains(e.getSourceNode())){
						numberAdoptedNeighbors++;
					}
				}
				for (Edge e: graph.getOutgoingEdges(adopter)){
					if (adopters.contains(e.getTargetNode())){
						numberAdoptedNeighbors++;
					}
				}
				int totalNeighbors = graph.getOutgoingEdges(adopter).size() + graph.getIncomingEdges(adopter).size();
				float prob;
				// With k adopted among n neighbors, the drop chance is 0.125 if k is 0, 0 if k
				// equals n, 0.025 if k is n - 1, else 0.025 + (1 - k/(n-1)) × 0.1. For n = 5 and k
				// = 2 that is 0.025 + 0.5 × 0.1 = 0.075.
				if (numberAdoptedNeighbors == 0) {
					prob = .125f;
				} else if (numberAdoptedNeighbors == totalNeighbors){
					prob = 0.0f;
				} else if (numberAdoptedNeighbors == totalNeighbors -1){
					prob = .025f;
				} else {
					prob = .025f + (1 - ((float)numberAdoptedNeighbors) / ((float)(totalNeighbors - 1))) * .1f;
				}
				float score = (float)Math.random();
				if (score <= prob){
					unAdopted.add(adopter);
					System.out.println(adopter + " Unadopted");
				}
			}
		}
		return unAdopted;
	}

	//currently assumes only one graph
	public void computeNewStep(){
		System.out.println(" ");
		// Cleared first so it ends true only if some node adopts this step; drops alone do not set
		// it.
		nodesChanged = false;
		List<Set<OrgNode>> stepRecordPrev = records.get(currentIndex - 1);
		Set<OrgNode> adoptedSet = new HashSet<OrgNode>();
		adoptedSet.addAll(stepRecordPrev.get(0));
		Graph graph = frankenMatrix.getGraph(0);


		List<OrgNode> unAdopted;
		List<OrgNode> unAdoptedVisual = new ArrayList();
		// Drops run only from step 3 on. They are judged on the record two steps back but removed
		// from the adopter set copied from the previous step.
		if (currentIndex - 2 > 0){
			List<Set<OrgNode>> stepRecordBeforePrev = records.get(currentIndex - 2);
			unAdopted = calculateUnAdoption(stepRecordBeforePrev, graph);
			for (OrgNode node : unAdopted){
				adoptedSet.remove(node);
			}
			for (OrgNode node: unAdopted){
				unAdoptedVisual.add(origMatrix.getMatchingNode(node));
			}
		}


		Map<OrgNode, Integer> hitMap = calculateAdoptionHits(adoptedSet, graph);
		// Every node with no incoming edges gets an entry with 0 hits, replacing any count, so it
		// is still considered for adoption.
		for (OrgNode isolate : frankenMatrix.getAllNodesList()){
			if (graph.getIncomingEdges(isolate).size() == 0){
				hitMap.put(isolate, 0);
			}
		}


		Set<OrgNode> anyNewSet = new HashSet();

		// now we pick the those that switched
		for (Map.Entry<OrgNode, Integer> entry : hitMap.entrySet()){
			OrgNode node = entry.getKey();
			int hits = entry.getValue();

			// With d incoming neighbors the chance is 0.125 if d is 0, 0.05 if d is 1, else 0.05 +
			// (hits - 1)/(d - 1) × 0.2. Three hits with five incoming neighbors give 0.05 + 0.5 ×
			// 0.2 = 0.15. Current adopters get 0.
			int denom = graph.getIncomingNeighbors(node).size();
			float score = (float)Math.random();
			float chance = .05f;
			if (denom > 1){
				chance = .05f + ((hits - 1.0f) / (denom -  1f)) * .2f;
			} else if (denom == 0){
				chance = .125f;
			} else if (denom == 1){
				chance = 0.05f;
			}
			if (adoptedSet.contains(node)){
				chance = 0.0f;
			}

			if (score <= chance){
				nodesChanged = true;
				if (resizeUponHit && colorNodes) {
					double alpha = 0.0d;
					double newSize = viewModel.getValue(ViewProperty.NODE_SIZE, node);
					newSize = newSize + 3.0;
					if (colorNodes) {
						viewModel.addRule(NodeSizeRules.createSizeNodesByNodeRule(node, newSize), 
								ViewProperty.NODE_SIZE);
					}
				}
				anyNewSet.add(node);
				System.out.println(node + " Adopted");
			}

		}
		List<Set<OrgNode>> newRecord = new ArrayList();
		newRecord.add(anyNewSet);
		// This record of only the new adopters is replaced at the end of the method by the full
		// adopter set.
		records.put(currentIndex, newRecord);


		List<OrgNode> passiveNodes = new ArrayList();
		// The previous step's adopters are colored passive; the red rule for dropped nodes is
		// added after this.
		List<Set<OrgNode>> practicalRecords = records.get(currentIndex - 1);
		for (Set<OrgNode> nodeSet : practicalRecords){
			for (OrgNode node: nodeSet){
				passiveNodes.add(origMatrix.getMatchingNode(node));
			}
		}
		if (passiveNodes.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(passiveNodes, passiveColor), ViewProperty.NODE_COLOR);
		}


		List<OrgNode> activeNodes = new ArrayList();
		for (Set<OrgNode> nodeSet : newRecord){
			for (OrgNode node: nodeSet){
				activeNodes.add(origMatrix.getMatchingNode(node));
			}
		}
		if (activeNodes.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(activeNodes, activeColor), ViewProperty.NODE_COLOR);
		}


		if (unAdoptedVisual.size() > 0 && colorNodes){
			viewModel.addRule(GenericRules.createByElementListRule(unAdoptedVisual, Color.red), ViewProperty.NODE_COLOR);
		}



		// The final record merges the remaining previous adopters with this step's new ones. The
		// next step reads it via get(0), and calculateUnAdoption reads it two steps later.
		List<Set<OrgNode>> finalRecord = new ArrayList();
		adoptedSet.addAll(anyNewSet);
		finalRecord.add(adoptedSet);
		records.put(currentIndex, finalRecord);
	}

}
