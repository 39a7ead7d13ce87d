/*
 * Runs a disease-spread simulation over the first graph of frankenMatrix, with Swing controls for
 * how many steps a node stays contagious and what percent of nodes start immune. colorInit sets a
 * base node color and calls preImmunize, which seeds alreadyInfected with a random immune share.
 * Each computeNewStep call reads earlier steps from records, spreads the disease from
 * still-contagious nodes and writes the current step. Once a node enters alreadyInfected it cannot
 * be hit again, so each node is infected at most once per run. Colors show the previous step as
 * passive, new hits as active, and nodes whose contagious period has ended in immuneColor.
 */
package edu.cmu.casos.visualizer.simulation;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeSizeRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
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

public class DiseaseSimulation extends AbstractSimulation {
	/**
	 * Nodes that can no longer be hit: the pre-immunized nodes plus every node that has acted as a
	 * source or become a new hit. preImmunize replaces this set.
	 */
	Set<OrgNode> alreadyInfected = new HashSet<OrgNode>();

	/**
	 * Contagious period in steps, from 1 to 99; computeNewStep reads it as a Double and looks back
	 * that many records.
	 */
	SpinnerNumberModel contagiousPeriodModel = new SpinnerNumberModel(1.0, 1.0, 99.0, 1.0);
	JSpinner contagiousPeriodSpinner = new JSpinner(contagiousPeriodModel);
	
	/**
	 * Percent of first-nodeset nodes made immune at the start, from 0 to 100 in whole steps.
	 */
	SpinnerNumberModel immuneModel = new SpinnerNumberModel(0.0, 0.0, 100.0, 1.0);
	JSpinner immuneSpinner = new JSpinner(immuneModel);
	

	
	private JLabel contagiousPeriodLabel = new JLabel("<html>Number of periods nodes remain contagious</html>");
	private JLabel percentImmuneLabel = new JLabel("<html>Percent nodes immune at start</html>");

	/**
	 * Placeholder node in the first nodeset, built only to ask the view model for the current node
	 * color.
	 */
	private OrgNode generic;

	/**
	 * Color for pre-immunized nodes and for nodes whose contagious period has ended.
	 */
	private Color immuneColor = Color.yellow.darker().darker();

	@Override
	public String getSimulationType() {
		return "Disease";
	}

	@Override
	public void addExtraComponents(Container container) {
		container.add(contagiousPeriodSpinner);
		container.add(contagiousPeriodLabel);
		container.add(immuneSpinner);
		container.add(percentImmuneLabel);
	}

	@Override
	public void layoutExtraComponents(SpringLayout layout, Component lastPanel,	Container container) {
		// Stacks each label above its spinner below lastPanel. Labels stretch to the container
		// width with 5-pixel margins, and spinners are fixed at 100 pixels wide.
		layout.putConstraint(SpringLayout.NORTH, contagiousPeriodLabel, 10, SpringLayout.SOUTH, lastPanel);
		layout.putConstraint(SpringLayout.WEST, contagiousPeriodLabel,	5, SpringLayout.WEST, container);
		layout.putConstraint(SpringLayout.EAST, contagiousPeriodLabel, -5, SpringLayout.EAST, container);
		layout.putConstraint(SpringLayout.NORTH, contagiousPeriodSpinner, 2, SpringLayout.SOUTH, contagiousPeriodLabel);
		layout.putConstraint(SpringLayout.WEST, contagiousPeriodSpinner, 5, SpringLayout.WEST, container);
		layout.putConstraint(SpringLayout.EAST, contagiousPeriodSpinner, 100, SpringLayout.WEST, contagiousPeriodSpinner);
		
		layout.putConstraint(SpringLayout.NORTH, percentImmuneLabel, 10, SpringLayout.SOUTH, contagiousPeriodSpinner);
		layout.putConstraint(SpringLayout.WEST, percentImmuneLabel,	5, SpringLayout.WEST, container);
		layout.putConstraint(SpringLayout.EAST, percentImmuneLabel, -5, SpringLayout.EAST, container);
		layout.putConstraint(SpringLayout.NORTH, immuneSpinner, 2, SpringLayout.SOUTH, percentImmuneLabel);
		layout.putConstraint(SpringLayout.WEST, immuneSpinner, 5, SpringLayout.WEST, container);
		layout.putConstraint(SpringLayout.EAST, immuneSpinner, 100, SpringLayout.WEST, immuneSpinner);

	}

	@Override
	protected List<Component> getExtraComponents() {
		List<Component> components = new ArrayList<Component>();
		components.add(contagiousPeriodSpinner);
		components.add(contagiousPeriodLabel);
		components.add(percentImmuneLabel);
		components.add(immuneSpinner);
		return components;
	}

	@Override
	public void colorInit() {
		// When coloring is on, the color read for the placeholder node becomes a rule on the
		// matching origMatrix nodeset. preImmunize adds its immune rule after this one.
		Nodeset sourceNodeset = frankenMatrix.getNodesets().get(0);
		generic = new OrgNode("generic", sourceNodeset);
		Color currentNodeColor = (Color) viewModel.getValue(ViewProperty.NODE_COLOR, generic);
		if (colorNodes) {
			viewModel.addRule(GenericRules.createByNodesetRule(origMatrix.getNodeset(sourceNodeset.getId()), currentNodeColor), ViewProperty.NODE_COLOR);
		}		
		
		preImmunize();
	}
	
	public void preImmunize() {
		alreadyInfected = new HashSet<OrgNode>();
		double percentImmune = (Double) immuneSpinner.getValue();
		percentImmune = percentImmune / 100.0;
		Nodeset firstNodeset = frankenMatrix.getGraph(0).getSourceNodeset();
		// Math.rint rounds half to even, so 25% of 10 nodes gives 2.5, which becomes 2 immune
		// nodes, while 35% of 10 gives 3.5, which becomes 4.
		int numberOfInitalInfections = (int) Math.rint(percentImmune * firstNodeset.getSize());
		List<OrgNode> allNodes = IteratorUtils.toList(firstNodeset.getNodes());
		// Shuffling and then taking the first n entries picks n distinct nodes at random.
		Collections.shuffle(allNodes);
		System.out.println(numberOfInitalInfections);
		for (int i = 0; i < numberOfInitalInfections; i++) {
			OrgNode node = allNodes.get(i);
			alreadyInfected.add(node);
		}
		if (colorNodes) viewModel.addRule(GenericRules.createByElementListRule(new ArrayList<>(alreadyInfected), immuneColor), ViewProperty.NODE_COLOR);
	}

	@Override
	public void computeNewStep() {
		Set<OrgNode> allHit = new HashSet<OrgNode>();
		OrgNode node = null;
		List<Set<OrgNode>> nodesHit = new ArrayList<Set<OrgNode>>();
		Graph graph = frankenMatrix.getGraph(0);
		// Looks back over every step that is still contagious. With a period of 3 at currentIndex
		// 5, records 4, 3 and 2 act as sources; indices with no record are skipped.
		for(int timeDistance = 1; timeDistance <= (Double)contagiousPeriodSpinner.getValue(); timeDistance++) {
			List<Set<OrgNode>> pastHits = records.get(currentIndex - timeDistance);
			if(pastHits == null) continue;
			for (Set<OrgNode> hits : pastHits) {
				Set<OrgNode> newHits = new HashSet<OrgNode>();
				for (OrgNode sourceNode : hits) {
					// Sources at the last step of their period, where timeDistance equals the
					// period, still spread this step but are left out of allHit.
					if(timeDistance != (Double)contagiousPeriodSpinner.getValue()) allHit.add(sourceNode);
					alreadyInfected.add(sourceNode);
					List<Edge> edgeList = graph.getOutgoingEdges(sourceNode);
					// Spread runs both ways along edges, so incoming edges are added too. The
					// neighbor is whichever end of the edge is not the source.
					edgeList.addAll(graph.getIncomingEdges(sourceNode));
					for (Edge edge : edgeList) {
						OrgNode hitNode;
						if (edge.getTargetNode() == sourceNode) {
							hitNode = edge.getSourceNode();
						} else {
							hitNode = edge.getTargetNode();
						}
						float weight = edge.getValue();
						// A negative weight becomes 10, and any weight of 1 or more always passes
						// the random draw; a weight of 0.4 passes about 40% of the time.
						if (weight < 0) { weight  = 10f;}

						if ((float) Math.random() <= weight && !alreadyInfected.contains(hitNode)) {
							// Second draw: with transmissionResistance at 0.3, about 70% of edge
							// hits become infections.
							if((float) Math.random() <= (1 - transmissionResistance)) {
								nodesChanged = true;
								if (resizeUponHit && colorNodes) {
									Double currentSize = 0.0;
									currentSize = (Double) viewModel.getValue(ViewProperty.NODE_SIZE, hitNode);
									Double newSize = currentSize + 3;
									if (colorNodes) viewModel.addRule(NodeSizeRules.createSizeNodesByNodeRule(hitNode, newSize), ViewProperty.NODE_SIZE);
								}
								addTransmission(sourceNode, hitNode);
								allHit.add(hitNode);
								newHits.add(hitNode);
								// Marking the node at once stops other sources in the same step
								// from infecting it again.
								alreadyInfected.add(hitNode);
							}
						}
					}
				}
			// Produces one set of new hits for each earlier set read, so the stored list can hold
			// several sets per step.
			nodesHit.add(newHits);
			}
		}
		records.put(currentIndex, nodesHit);
		if(currentMeasureRecord != null) currentMeasureRecord.nodesThatHaveStuff.addAll(allHit);
		
		List<OrgNode> oldOnes = new ArrayList<OrgNode>();
		// The previous step's hits are drawn passive and this step's new hits active, each mapped
		// to its origMatrix node for the view rules.
		for (Set<OrgNode> hits : (List<Set<OrgNode>>)records.get(currentIndex-1)) {
			for (OrgNode hitNode : hits) {
				oldOnes.add(origMatrix.getMatchingNode(hitNode));
			}
		}

		if (oldOnes.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(oldOnes, passiveColor), ViewProperty.NODE_COLOR);
		}

		
		List<OrgNode> allNodes3 = new ArrayList<OrgNode>();
		for (Set<OrgNode> hits : nodesHit) {
			for (OrgNode hitNode : hits) {
				allNodes3.add(origMatrix.getMatchingNode(hitNode));
			}
		}

		if (allNodes3.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(allNodes3, activeColor), ViewProperty.NODE_COLOR);
		}
		
		List<OrgNode> allNodes4 = new ArrayList<OrgNode>();
		// Holds the contagious period as a whole number of steps.
		int percentInfected = (int)((double)((double)((Double)contagiousPeriodSpinner.getValue())));
		if(currentIndex - percentInfected >= 0) {
		// Nodes infected exactly one period ago finished their last contagious step now and get
		// immuneColor. everyNodeHit is set when that one step's list matches the node count.
		for (Set<OrgNode> hits : (List<Set<OrgNode>>)records.get(currentIndex-percentInfected)) {
			for (OrgNode hitNode : hits) {
				allNodes4.add(origMatrix.getMatchingNode(hitNode));
			}
		}

		if (allNodes4.size() > 0 && colorNodes) {
			viewModel.addRule(GenericRules.createByElementListRule(allNodes4, immuneColor), ViewProperty.NODE_COLOR);
		}
		
		if(allNodes4.size() == frankenMatrix.getNodeCount()) {
			everyNodeHit = true;
		}
		}
	}

}
