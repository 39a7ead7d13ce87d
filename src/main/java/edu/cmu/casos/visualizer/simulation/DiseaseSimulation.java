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

/**
 * Simulation of vectors of transmission.
 * A node can pass a disease to a receiving neighbor for up to a certain number of periods,
 * and a numeric parameter may be entered indicating the percentage of nodes that are immune at the start.
 * @see AbstractSimulation
 *
 */
public class DiseaseSimulation extends AbstractSimulation {

	@Override
	public String getSimulationType() {
		return "Disease";
	}

  @Override
  protected List<Component> getExtraComponents() {
    List<Component>list = new ArrayList<>();
    list.add(contagiousPeriodSpinner);
    list.add(contagiousPeriodLabel);
    list.add(percentImmuneLabel);
    list.add(immuneSpinner);
    return list;
  }

  /**
   * Add extra components to the top part of the panel
   */
  @Override
  public void addExtraComponents(Container panel) {
    panel.add(contagiousPeriodSpinner);
    panel.add(contagiousPeriodLabel);
    panel.add(immuneSpinner);
    panel.add(percentImmuneLabel);
  }

  /**
   * Lay out the extra components in the top part of the panel
   */
  @Override
  public void layoutExtraComponents(SpringLayout layout, Component previousComponent, Container panel) {
    layout.putConstraint(SpringLayout.NORTH, contagiousPeriodLabel, 10, SpringLayout.SOUTH, previousComponent);
    layout.putConstraint(SpringLayout.WEST, contagiousPeriodLabel, 5, SpringLayout.WEST, panel);
    layout.putConstraint(SpringLayout.EAST, contagiousPeriodLabel, -5, SpringLayout.EAST, panel);

    layout.putConstraint(SpringLayout.NORTH, contagiousPeriodSpinner, 2, SpringLayout.SOUTH, contagiousPeriodLabel);
    layout.putConstraint(SpringLayout.WEST, contagiousPeriodSpinner, 5, SpringLayout.WEST, panel);
    layout.putConstraint(SpringLayout.EAST, contagiousPeriodSpinner, 100, SpringLayout.WEST, contagiousPeriodSpinner);
    
    layout.putConstraint(SpringLayout.NORTH, percentImmuneLabel, 10, SpringLayout.SOUTH, contagiousPeriodSpinner);
    layout.putConstraint(SpringLayout.WEST, percentImmuneLabel, 5, SpringLayout.WEST, panel);
    layout.putConstraint(SpringLayout.EAST, percentImmuneLabel, -5, SpringLayout.EAST, panel);

    layout.putConstraint(SpringLayout.NORTH, immuneSpinner, 2, SpringLayout.SOUTH, percentImmuneLabel);
    layout.putConstraint(SpringLayout.WEST, immuneSpinner, 5, SpringLayout.WEST, panel);
    layout.putConstraint(SpringLayout.EAST, immuneSpinner, 100, SpringLayout.WEST, immuneSpinner);
  }
  
  Set<OrgNode> alreadyInfected = new HashSet();
  
  SpinnerNumberModel contagiousPeriodModel = new SpinnerNumberModel(1.0,1.0,99.0,1.0);
  JSpinner contagiousPeriodSpinner = new JSpinner(contagiousPeriodModel);
  
  SpinnerNumberModel immuneModel = new SpinnerNumberModel(0.0,0.0,100.0,1.0);
  JSpinner immuneSpinner = new JSpinner(immuneModel);
  
  private JLabel contagiousPeriodLabel = new JLabel("<html>Number of periods nodes remain contagious</html>");
  private JLabel percentImmuneLabel = new JLabel("<html>Percent nodes immune at start</html>");
  
  
  @Override
  /**
   * Perform activities which can only be done once the metamatrix and viewModel have been set.
   */
  public void colorInit(){
	// Add a generic rule, to color nodes not yet hit by the traversers.
	Nodeset ns = frankenMatrix.getNodesets().get(0);
	generic = new OrgNode("generic", "generic",ns);
	 Color nodeColor = viewModel.getValue(ViewProperty.NODE_COLOR, generic);
	if (colorNodes) {
		viewModel.addRule(GenericRules.createByNodesetRule(
				origMatrix.getNodeClass(ns.getId()), nodeColor),
				ViewProperty.NODE_COLOR);
	}
	preImmunize();
  }
  
  private OrgNode generic;
  
  private Color immuneColor = Color.yellow.darker().darker();
  
  /**
   * Before we begin our iterations, we may wish to immunize a certain fraction of nodes.
   */
  public void preImmunize(){
	  // Starting from an empty set drops any immunized nodes from an earlier run, so calling this
	  // again re-immunizes from scratch rather than adding to the old set.
	  alreadyInfected = new HashSet();
	  double immuneNodePercent = (Double)immuneSpinner.getValue()/100;
	  Nodeset nodes = frankenMatrix.getGraph(0).getSourceNodeClass();
	  // The count is rounded to the nearest integer, so 15 percent of 10 nodes gives 2 immune
	  // nodes (1.5 rounds to the even 2) and 25 percent of 10 gives 2 (2.5 rounds to 2).
	  int numImmuneNodes = (int)Math.rint(immuneNodePercent * nodes.getSize());
	  List<OrgNode> nodeList = nodes.getNodeList();
	  // Shuffling then taking the first entries picks a uniformly random subset; this reorders
	  // whatever list getNodeList hands back.
	  Collections.shuffle(nodeList);
	  System.out.println(numImmuneNodes);
	  for (int i=0;i< numImmuneNodes;i++){
		  OrgNode node = nodeList.get(i);
		  // Immune nodes are stored in the same set as infected ones, so the transmission step
		  // skips them exactly as it skips nodes already hit.
		  alreadyInfected.add(node);
	  }
	  if (colorNodes) {
	  viewModel.addRule(GenericRules.createByElementListRule(
				new ArrayList<OrgNode>(alreadyInfected), immuneColor),
				ViewProperty.NODE_COLOR);
	  }
  }
  
  
  
  
  
  @Override
  public void computeNewStep(){
	// Take all the nodes contagious in the past several periods, look at all the incoming and outgoing edges.  
	// With a random distribution exceeding the resistance, infect that node. 
	Set<OrgNode> contagiousNodes = new HashSet<OrgNode>();  // The set of nodes that are contagious
	Graph g = null;
	List<Set<OrgNode>> myRecord = new ArrayList<Set<OrgNode>>();
    // We only have one graph, graph number zero.
    g = frankenMatrix.getGraph(0);
 
    // Look at to the number of periods preceding the current index.
    for (int periods=1;periods<=(Double)contagiousPeriodSpinner.getValue(); periods++){
    	// Records are keyed by step index, so for index 0 and one contagious period this looks up
    	// index -1; a missing entry yields null and is skipped.
    	List<Set<OrgNode>> pastNodes = records.get(currentIndex - periods); // Nodes infected 
    	if (pastNodes==null){
    		continue;
    	}
    	for (Set<OrgNode> oset : pastNodes){
    		Set<OrgNode> thisNodeRecord = new HashSet<OrgNode>();
    		for (OrgNode node : oset){
    			// A node infected exactly a full contagious period ago is still walked for
    			// transmission below but is not counted as contagious; with a period of 1 no node
    			// is ever added here, only newly infected neighbors are.
    			if (periods==(Double)contagiousPeriodSpinner.getValue()){
    				// This node can't send to others
    			}
    			else {
    				contagiousNodes.add(node); // This node is contagious
    			}
    			alreadyInfected.add(node);
    			List<Edge> edges = g.getOutgoingEdges(node);
    			List<Edge> temp = g.getIncomingEdges(node);
    			// The incoming edges are appended to the outgoing list, so the disease spreads
    			// along edges in both directions.
    			edges.addAll(temp);
    			for (Edge edge : edges){
    				OrgNode neighbor;
    				// Edges reached through the incoming list have this node as target, so the
    				// other end is the source; for outgoing edges it is the target.
    				if (edge.getTargetNode()==node){
    					neighbor = edge.getSourceNode();
    				}
    				else {
    					neighbor = edge.getTargetNode();
    				}
    				
    				// Based on the strength of the edge, infect the node. If strength is negative (not specified), it is deterministic.
    				float edgeFactor = edge.getValue();
    				// Random values lie in [0,1), so any edge value of 1 or more, including the
    				// substituted 10, always passes this first check.
    				if (edgeFactor<0)
    					edgeFactor = 10; // Effectively change to deterministic
    				// Infection takes two independent draws: one against the edge value and one
    				// against 1 minus transmissionResistance. With value 0.5 and resistance 0.2 a
    				// neighbor is hit with probability 0.4.
    				if ( (float)Math.random() <= edgeFactor && !(alreadyInfected.contains(neighbor))) 
					 {
						// This node is infected
						// And it can pass it on!
					    if ( (float)Math.random() <= (1.0 - transmissionResistance)) {
					    
					    	nodesChanged = true;
	
							if (resizeUponHit &&colorNodes) { // Increase head node size as reward for being hit
					            double nsize = 0;
					            double newNodeSize = viewModel
					                .getValue(ViewProperty.NODE_SIZE, neighbor).doubleValue() +3 ;	
								if (colorNodes) {
					            viewModel.addRule(NodeSizeRules.createSizeNodesByNodeRule(
					            		neighbor, newNodeSize), ViewProperty.NODE_SIZE);
								}
							}
							addTransmission(node,neighbor);
							contagiousNodes.add(neighbor);
							thisNodeRecord.add(neighbor);
							// Marking the neighbor right away keeps it from being infected twice
							// in the same step by another contagious node.
							alreadyInfected.add(neighbor);
					    }
					 }
    	      }
    		}
    		// Each past record set gives one set of new infections, so the stored record for this
    		// step has one set per past set visited.
    		myRecord.add(thisNodeRecord);
    	}
    }
	// This entry is what later steps read back through records.get(currentIndex - periods).
	records.put(this.currentIndex,myRecord);
	if (currentMeasureRecord != null) {
		currentMeasureRecord.nodesThatHaveStuff.addAll(contagiousNodes);
    }
    
    // Make previously infected dark
    List<OrgNode> previouslyHitOnes = new ArrayList<OrgNode>();
    // This has no null check, unlike the loop above, so a record must exist for the previous index
    // whenever a step is computed.
    List<Set<OrgNode>> prevTemp = records.get(currentIndex-1);
    for (Set<OrgNode> prev : prevTemp){
    	for (OrgNode prevTempNode : prev){
    		// Records hold nodes of the simulation matrix; coloring rules need the matching node
    		// of the original matrix.
    		OrgNode oNode = origMatrix.getMatchingNode(prevTempNode);
    		previouslyHitOnes.add(oNode);
    	}
    }
	if (previouslyHitOnes.size()>0 ) {
	     if (colorNodes) {
	       viewModel.addRule(GenericRules.createByElementListRule(previouslyHitOnes,
	                                                passiveColor),
	                         ViewProperty.NODE_COLOR);
	     }
	}
	
	// Make active ones light 
	List<OrgNode> currentlyHitOnes = new ArrayList<OrgNode>();
	for (Set<OrgNode> oset : myRecord){
		for (OrgNode newNode : oset){
			OrgNode oNode = origMatrix.getMatchingNode(newNode);
			currentlyHitOnes.add(oNode);
		}
	}
	if (currentlyHitOnes.size()>0 ){
	     if (colorNodes) {
	       viewModel.addRule(GenericRules.createByElementListRule(currentlyHitOnes,
	                                                activeColor),
	                         ViewProperty.NODE_COLOR);
	     }
	}
	
	// Color the nodes hit a full contagious period ago with the immune color
	List<OrgNode> recoveredOnes = new ArrayList<OrgNode>();
	// The spinner holds a Double, so it is unboxed and truncated to an int step count.
	int prevPrevIndex = (int)(double)(Double)contagiousPeriodSpinner.getValue();
	if (currentIndex - prevPrevIndex >=0){ 
	   List<Set<OrgNode>> prevPrevTemp = records.get(currentIndex-prevPrevIndex);
	   for (Set<OrgNode> prevPrev : prevPrevTemp){
	      for (OrgNode prevPrevTempNode : prevPrev){
		OrgNode oNode = origMatrix.getMatchingNode(prevPrevTempNode);
			recoveredOnes.add(oNode);
		   }
	      }
	   if (recoveredOnes.size()>0){
	       if (colorNodes) {
	         viewModel.addRule(GenericRules.createByElementListRule(recoveredOnes,
	                                    immuneColor),
	                  ViewProperty.NODE_COLOR);
	       }
        }
		// everyNodeHit is set once all nodes infected or immune so far equal the whole node count.
		if (alreadyInfected.size()==frankenMatrix.getNodeCount()){
			everyNodeHit=true;
		}
	}
		
  }



}
