/*
 * Runs a contagion spread with a limited contagious period and an optional share of nodes made
 * immune before the run. colorInit sets the base node color and then calls preImmunize, which
 * fills alreadyInfected. Each later computeNewStep reads the records of the last contagiousPeriod
 * steps and lets those nodes try to infect neighbors along edges in either direction. It stores
 * the newly hit nodes as the current record and recolors nodes as passive, active or immune.
 * alreadyInfected is shared across steps and keeps a node from being infected twice; once it
 * covers every node, everyNodeHit is set.
 */
package edu.cmu.casos.visualizer.simulation;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeSizeRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

public class DiseaseSimulation extends AbstractSimulation{

	public String getSimulationType() {
		return "Disease";
	}

	/**
	 * Every node infected so far plus the pre-immunized ones. A node in this set is skipped as an
	 * infection target, and preImmunize replaces it with a fresh set.
	 */
	Set<OrgNode> alreadyInfected = new HashSet();




	/**
	 * Whole periods a node keeps spreading, from 1 to 99 in steps of 1. The model holds Double
	 * values, which is why computeNewStep casts getValue() to double.
	 */
	SpinnerNumberModel contagiousPeriodModel = new SpinnerNumberModel(1.0, 1.00, 99.0, 1.0);
	JSpinner contagiousPeriodSpinner = new JSpinner(contagiousPeriodModel);

	/**
	 * Percent of nodes immune at the start, from 0 to 100; preImmunize divides it by 100.
	 */
	SpinnerNumberModel immuneModel = new SpinnerNumberModel(0.0, 0.0, 100.0, 1.0);
	JSpinner immuneSpinner = new JSpinner(immuneModel);

	private JLabel contagiousPeriodLabel = new JLabel("<html>Number of periods nodes remain contagious</html>");
	private JLabel percentImmuneLabel = new JLabel("<html>Percent nodes immune at start</html>");
	private OrgNode generic;
	/**
	 * Used both for pre-immunized nodes and for nodes whose contagious period has ended.
	 */
	private Color immuneColor = Color.yellow.darker().darker();




	@Override
	public void addExtraComponents(Container container) {
		container.add(contagiousPeriodSpinner);
		container.add(contagiousPeriodLabel);
		container.add(immuneSpinner);
		container.add(percentImmuneLabel);
	}

	@Override
	public void layoutExtraComponents(SpringLayout layout, Component lastThingAdded, Container container) {
		// Each label sits 10 px under the component above it and spans the container with 5 px
		// margins. Each spinner sits 2 px below its label and is fixed at 100 px wide by tying its
		// east edge to its own west edge.
		layout.putConstraint(SpringLayout.NORTH, contagiousPeriodLabel, 10, SpringLayout.SOUTH, lastThingAdded);
		layout.putConstraint(SpringLayout.WEST, contagiousPeriodLabel, 5, SpringLayout.WEST, container);
		layout.putConstraint(SpringLayout.EAST, contagiousPeriodLabel, -5, SpringLayout.EAST, container);
		layout.putConstraint(SpringLayout.NORTH, contagiousPeriodSpinner, 2, SpringLayout.SOUTH, contagiousPeriodLabel);
		layout.putConstraint(SpringLayout.WEST, contagiousPeriodSpinner, 5, SpringLayout.WEST, container);
		layout.putConstraint(SpringLayout.EAST, contagiousPeriodSpinner, 100, SpringLayout.WEST, contagiousPeriodSpinner);
		layout.putConstraint(SpringLayout.NORTH, percentImmuneLabel, 10, SpringLayout.SOUTH, contagiousPeriodSpinner);
		layout.putConstraint(SpringLayout.WEST, percentImmuneLabel, 5, SpringLayout.WEST, container);
		layout.putConstraint(SpringLayout.EAST, percentImmuneLabel, -5, SpringLayout.EAST, container);
		layout.putConstraint(SpringLayout.NORTH, immuneSpinner, 2, SpringLayout.SOUTH, percentImmuneLabel);
		layout.putConstraint(SpringLayout.WEST, immuneSpinner, 5, SpringLayout.WEST, container);
		layout.putConstraint(SpringLayout.EAST, immuneSpinner, 100, SpringLayout.WEST, immuneSpinner);

	}


	protected List<Component> getExtraComponents(){
		List<Component> compList = new ArrayList();
		compList.add(contagiousPeriodSpinner);
		compList.add(contagiousPeriodLabel);
		compList.add(percentImmuneLabel);
		compList.add(immuneSpinner);
		return compList;
	}




	@Override
	public void colorInit(){
		// Builds a throwaway node in the first node class only to ask the view model what color
		// that class gets now, then adds a rule coloring the class with it. preImmunize runs
		// afterwards, so its immune rule is added after this base rule.
		Nodeset nodeset = frankenMatrix.getNodeClassList().get(0);
		// color by nodeclass
		generic = new OrgNode("generic", "generic", nodeset);
		Color color = viewModel.getValue(ViewProperty.NODE_COLOR, generic);
		if (colorNodes) {
			viewModel.addRule(GenericRules.createByNodesetRule(origMatrix.getNodeClass(nodeset.getId()), color), ViewProperty.NODE_COLOR);
		}
		preImmunize();
	}


	public void preImmunize(){
		alreadyInfected = new HashSet();
		double percentImmune = (Double)immuneSpinner.getValue();
		percentImmune /= 100;
		Nodeset ns = frankenMatrix.getGraph(0).getSourceNodeClass();

		// Math.rint rounds halves to even: 15% of 10 nodes gives 1.5 and becomes 2, while 25% of
		// 10 gives 2.5 and also becomes 2.
		int immuneNodes = (int)Math.rint(percentImmune * ns.getSize());

		List<OrgNode> inputNodes = ns.getNodeList();
		// Shuffling before taking the first immuneNodes entries picks a random subset of the list
		// returned by getNodeList.
		Collections.shuffle(inputNodes);
		System.out.println(immuneNodes);
		for (int i = 0; i < immuneNodes; i++){
			OrgNode immune = inputNodes.get(i);
			// Immune nodes only enter alreadyInfected, never a step record, so they are never
			// targets and never spread.
			alreadyInfected.add(immune);
		}


		if (colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(new ArrayList(alreadyInfected), immuneColor), ViewProperty.NODE_COLOR);
		}
	}

	//currently assumes only one graph
	public void computeNewStep() {
		Set<OrgNode> historicallySick = new HashSet();
		List<Set<OrgNode>> stepRecord = null;

		stepRecord = new ArrayList();
		Graph graph = frankenMatrix.getGraph(0);
		// Looks back one step per contagious period: with a period of 3 at step 7 it reads records
		// 6, 5 and 4. Missing records, as in the first steps of a run, are skipped.
		for (int i = 1; i <= (double)contagiousPeriodSpinner.getValue(); i++){
			List<Set<OrgNode>> historicalStepRecord = records.get(currentIndex - i);
			if (historicalStepRecord == null){
				continue;
			}
			for (Set<OrgNode> historicalSet : historicalStepRecord){
				Set<OrgNode> hitInRound = new HashSet();
				for (OrgNode n : historicalSet){
					// Nodes in their last contagious step (i equal to the period) still infect
					// others this step but are left out of historicallySick, which feeds the
					// measure record.
					if(i != (double)contagiousPeriodSpinner.getValue()){
						historicallySick.add(n); //this is a little complicated-> we add this because technically they are visibly contagious
					}
					alreadyInfected.add(n);
					List<Edge> outgoing = graph.getOutgoingEdges(n);
					// Incoming edges are appended so the disease crosses each tie in both
					// directions; the far end is found by checking which side is n.
					outgoing.addAll(graph.getIncomingEdges(n));
					for (Edge e : outgoing) {
						OrgNode neighbor;
						if (e.getTargetNode() == n) {
							neighbor = e.getSourceNode();
						} else {
							neighbor = e.getTargetNode();
						}
						float chance = e.getValue();
						// A negative edge value becomes 10, which every Math.random() draw (always
						// below 1) passes, so such edges always reach the resistance check.
						if (chance < 0) {
							chance = 10f;
						}

						float score = (float) Math.random();
						if (score <= chance) {
							if (!alreadyInfected.contains(neighbor)) {
								//if you are already sick there aren't consequences, viruses don't compete (at least in biology)
								float secondScore = (float) Math.random();
								// The second draw applies resistance: with transmissionResistance
								// 0.3 a reached, uninfected neighbor is infected about 70% of the
								// time.
								if (secondScore <= 1 - transmissionResistance) {
									nodesChanged = true;
									// Resizing needs both resizeUponHit and colorNodes; each hit
									// adds 3 to the node's current size.
									if (resizeUponHit && colorNodes) {
										double alpha = 0.0d;
										double newSize = viewModel.getValue(ViewProperty.NODE_SIZE, neighbor);
										newSize = newSize + 3.0;
										if (colorNodes) {
											viewModel.addRule(NodeSizeRules.createSizeNodesByNodeRule(neighbor, newSize), ViewProperty.NODE_SIZE);
										}
									}
									addTransmission(n, neighbor);
									historicallySick.add(neighbor);
									hitInRound.add(neighbor);
									alreadyInfected.add(neighbor);
								}
							}

						}
					}
				}
				// One set is added per looked-back set, so a step's record can hold several sets,
				// each with only the neighbors newly infected from that set.
				stepRecord.add(hitInRound);
			}
		}



		records.put(currentIndex, stepRecord);


		if(currentMeasureRecord != null) {
			currentMeasureRecord.nodesThatHaveStuff.addAll(historicallySick);
		}

		List<OrgNode> passiveNodes = new ArrayList();
		// Nodes infected in the previous step are colored passive; this reads the record at
		// currentIndex - 1.
		for (Set<OrgNode> sickSet : records.get(currentIndex -1)){
			for (OrgNode node : sickSet){
				passiveNodes.add(origMatrix.getMatchingNode(node));
			}
		}
		if (passiveNodes.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(passiveNodes, passiveColor), ViewProperty.NODE_COLOR);
		}


		List<OrgNode> activeNodes = new ArrayList();
		for (Set<OrgNode> sickSet : stepRecord){
			for (OrgNode node : sickSet){
				activeNodes.add(origMatrix.getMatchingNode(node));
			}
		}

		if (activeNodes.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(activeNodes, activeColor), ViewProperty.NODE_COLOR);
		}

		List<OrgNode> immuneNodes = new ArrayList();
		int fullLength = (int)(double)contagiousPeriodSpinner.getValue();
		// Nodes infected exactly contagiousPeriod steps ago have finished spreading and get the
		// immune color. Until that many steps exist, nothing is colored immune and everyNodeHit is
		// not checked.
		if (currentIndex - fullLength >= 0){

			for (Set<OrgNode> sickSet : records.get(currentIndex - fullLength)){
				for (OrgNode node : sickSet){
					immuneNodes.add(origMatrix.getMatchingNode(node));
				}
			}

			if (immuneNodes.size() > 0 && colorNodes) {
				viewModel.addRule(GenericRules.createByElementListRule(immuneNodes, immuneColor), ViewProperty.NODE_COLOR);
			}

			// This compares the count of all nodes infected or immune so far with the whole node
			// count.
			if (alreadyInfected.size() == frankenMatrix.getNodeCount()){
				everyNodeHit = true;
			}
		}

	}




}
