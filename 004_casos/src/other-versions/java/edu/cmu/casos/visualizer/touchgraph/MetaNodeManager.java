/*
 * Collapses visible graph nodes into metanodes and expands them again. Each create method picks a
 * string id for every non-metanode visible node (a property value, a measure value, the nodeset
 * id, a classification tree leaf or a fuzzy group index), or takes an explicit list. It attaches
 * the nodes to the metanode for that id, then passes the collected components and metanodes to
 * doUpdate. doUpdate hides the components, builds aggregated edges, shows the metanodes and
 * restarts the layout. Metanodes are cached by id in metaNodeHashMap, so repeated groupings reuse
 * a metanode until deleteMetanode unregisters it.
 */
package edu.cmu.casos.visualizer.touchgraph;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.dialogs.EnhancedAttributeDialog;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

public class MetaNodeManager {
	private TouchgraphCanvas tgPanel;
	/**
	 * Used to control the system currently
	 * Used for getting visibilities
	 */
	private VisualizerController controller;
	
	/**
	 * The edge mode is read by computeEdges(Set) in a fixed order: proportionalEdges first, then
	 * absoluteEdges, otherwise the block-model threshold. The setters do not clear each other, so
	 * absolute mode only takes effect once proportionalEdges is set to false.
	 */
	boolean proportionalEdges = true;
	boolean absoluteEdges = false;
	boolean blockModelEdges = false;
	
	/**
	 * Ids are shared by every grouping method, so a property value "1" and the first fuzzy group
	 * resolve to the same cached metanode.
	 */
	private HashMap<String, MetaNode> metaNodeHashMap = new HashMap<String, MetaNode>();

	private void setMetaNodePrefix(String prefix){
		//do nothing
	}
	
	/**
	 * The first registration for an id wins; a later node with the same id is neither stored nor
	 * given the id.
	 */
	private void registerMetanode(String id, MetaNode node){
		if(!metaNodeHashMap.containsKey(id)){
			node.setID(id);
			metaNodeHashMap.put(id,node);
		}
	}
	
	private void unregisterMetanode(String id){
		if(metaNodeHashMap.containsKey(id)){
			metaNodeHashMap.remove(id);
		}
	}
	
	/**
	 * Only the first character is upper-cased and the rest is kept, e.g. "role" gives "Role" and
	 * "x" gives "X"; null gives an empty string.
	 */
	private String firstLetterUpperCase(String s){
		String ret = "";
		if(s == null){
			ret = "";
		} else if(s.length()<2){
			ret = s.toUpperCase();
		} else {
		    char firstChar = s.charAt(0);
	        String firstLetter = Character.toString(firstChar);
	        ret = firstLetter.toUpperCase()+s.substring(1);
		}
		return ret;
	}
	
	/**
	 * Registers this manager with the canvas so that the panel can reach it; the controller must
	 * already have a canvas.
	 */
	public MetaNodeManager(VisualizerController controller) {
		this.tgPanel = controller.getTgPanel();
		this.controller = controller;
		tgPanel.setMetaNodeManager(this);
	}
	
	/**
	 * Null and empty ids both become "none", so nodes with no value for the grouping key share one
	 * "none" metanode, which is created on first use.
	 */
	private MetaNode getMetaNode(String id){
		MetaNode metaNode = null;
		if(id==null) id = "none";
		if(id.length()==0) id="none";
		if(metaNodeHashMap.containsKey(id)){
			metaNode = metaNodeHashMap.get(id);
		} else {
			metaNode = createMetaNode(id);
		}		
		return metaNode;
	}

	/**
	 * The link goes both ways, metanode to component and component to container; expandMetaNode
	 * clears the back pointer.
	 */
	private void addComponentNodeToMetaNode(MetaNode metaNode, TGNode node){
		metaNode.addComponentNode(node);
		node.setContainerMetanode(metaNode);
	}
  
	/**
	 * The new metanode starts at the canvas draw center, and updatePosFromDraw then brings its
	 * layout position in line with those draw coordinates; the label is the capitalized id while
	 * the id itself is unchanged.
	 */
	private MetaNode createMetaNode(String id) {
		String prettyName = "";
		if(id==null) id = "none";
		if(id.length()==0) id="none";
		prettyName = firstLetterUpperCase(id);
		MetaNode metaNode = new MetaNode(id,prettyName,tgPanel);
		TGPoint2D drawCenter = tgPanel.getDrawCenter();
		metaNode.setDrawX(drawCenter.x);
		metaNode.setDrawY(drawCenter.y);
		tgPanel.updatePosFromDraw(metaNode);
		registerMetanode(id,metaNode);
		return metaNode; 
	}

	/**
	 * Unlike the other creators this always builds a fresh metanode instead of looking one up; if
	 * the name is already registered, the map keeps the earlier metanode. A null or empty list
	 * returns before anything changes.
	 */
	public void createMetaNodeFromList(String metaNodeName, ArrayList<TGNode> nodes){
		if(nodes == null || nodes.size() == 0){
			return;
		}
		//Create the new metaNode
		MetaNode metaNode = createMetaNode(metaNodeName);
		ArrayList<TGNode> metaNodeComponentNodes = new ArrayList<TGNode>();
		Set<MetaNode> newMetaNodes = new HashSet<MetaNode>();
		for(TGNode node : nodes){
			addComponentNodeToMetaNode(metaNode, node);
			metaNodeComponentNodes.add(node);
		}
		// The metanode takes the background color of the first node in the list.
		metaNode.setBackgroundColor(nodes.get(0).getBackgroundColor());
		newMetaNodes.add(metaNode);
				
		VisibleLocality visibleNodes = (VisibleLocality)tgPanel.getVisibleNodes();
		doUpdate(visibleNodes, metaNodeComponentNodes, newMetaNodes);
	}

	/**
	 * Existing metanodes in the visible set are skipped, so grouping never nests one metanode
	 * inside another.
	 */
	public void createMetaNodeByProperty(String propName) {
		VisibleLocality visibleNodes = (VisibleLocality)tgPanel.getVisibleNodes();
 		ArrayList<TGNode> metaNodeComponentNodes = new ArrayList<TGNode>();
 		Set<MetaNode> newMetaNodes = new HashSet<MetaNode>();
 		Iterator vNodes = visibleNodes.getNodes();
 		if (vNodes == null)
 		{
 			return;
 		}
 		// The busy cursor set here is restored by doUpdate; the early return above leaves the
 		// cursor untouched.
 		tgPanel.cursorBusy();
		setMetaNodePrefix(firstLetterUpperCase(propName)+":");
		while(vNodes.hasNext()) {
			TGNode node = (TGNode)vNodes.next();
			if (node instanceof MetaNode) {
				// do nothing, already a metanode
			}
			else { 
				String propValue = node.getOrgNode().getPropertyValue(propName);
		    	MetaNode metaNode = getMetaNode(propValue);
		    	// The color is overwritten for each component, so the metanode ends with the color
		    	// of the last node assigned to it.
		    	metaNode.setBackgroundColor(node.getBackgroundColor());
		    	metaNode.setNodeType(propName);
		    	addComponentNodeToMetaNode(metaNode, node);
		    	metaNodeComponentNodes.add(node);
		    	newMetaNodes.add(metaNode);
			}
		}
		doUpdate(visibleNodes,metaNodeComponentNodes,newMetaNodes);
	}

	/**
	 * Same as createMetaNodeByProperty except that nodes whose property value is null are skipped
	 * and stay visible and ungrouped; an empty value still maps to "none".
	 */
	public void createMetaNodeByPropertyNoNull(String propName){
		VisibleLocality visibleNodes = (VisibleLocality)tgPanel.getVisibleNodes();
 		ArrayList<TGNode> metaNodeComponentNodes = new ArrayList<TGNode>();
 		Set<MetaNode> newMetaNodes = new HashSet<MetaNode>();
 		Iterator vNodes = visibleNodes.getNodes();
 		if (vNodes == null){
 			return;
 		}
 		tgPanel.cursorBusy();
		setMetaNodePrefix(firstLetterUpperCase(propName)+":");
		while(vNodes.hasNext()) {
			TGNode node = (TGNode)vNodes.next();
			if (node instanceof MetaNode) {
				// do nothing, already a metanode
			}
			else { 
				String propValue = node.getOrgNode().getPropertyValue(propName);
				if(propValue != null){
			    	MetaNode metaNode = getMetaNode(propValue);
			    	metaNode.setBackgroundColor(node.getBackgroundColor());
			    	metaNode.setNodeType(propName);
			    	addComponentNodeToMetaNode(metaNode, node);
			    	metaNodeComponentNodes.add(node);
			    	newMetaNodes.add(metaNode);
				}
			}
		}
		doUpdate(visibleNodes,metaNodeComponentNodes,newMetaNodes);
	}

	/**
	 * Fuzzy groups are numbered by list position, and each member is resolved to its drawable
	 * node. A node that belongs to several groups is added to each of their metanodes.
	 */
	public void createMetaNodesByGrouping(){
		List<FuzzyGroup> fuzzyGroups = controller.getFuzzyGroups();
		VisibleLocality visibleNodes = (VisibleLocality)tgPanel.getVisibleNodes();
 		ArrayList<TGNode> metaNodeComponentNodes = new ArrayList<TGNode>();
 		Set<MetaNode> newMetaNodes = new HashSet<MetaNode>();

 		tgPanel.cursorBusy();
		if (fuzzyGroups == null){
			return;
		}
		try {
			int i = 1;
			for(FuzzyGroup group :fuzzyGroups){
				// The id is the 1-based position in the group list, e.g. the third group becomes
				// metanode "3".
				MetaNode metaNode = getMetaNode(Integer.toString(i));
				newMetaNodes.add(metaNode);
				for(OrgNode node : group.getMembers()){
					TGNode tgNode = controller.getDrawableNode(node);
					addComponentNodeToMetaNode(metaNode, tgNode);
					metaNodeComponentNodes.add(tgNode);
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		doUpdate(visibleNodes,metaNodeComponentNodes,newMetaNodes);
	}

	/**
	 * Groups by the string form of each node's measure value, e.g. a measure of 0.5 puts the node
	 * in metanode "0.5".
	 */
	public void createMetaNodeByMeasure(String propName) {
		VisibleLocality visibleNodes = (VisibleLocality)tgPanel.getVisibleNodes();
 		ArrayList<TGNode> metaNodeComponentNodes = new ArrayList<TGNode>();
 		Set<MetaNode> newMetaNodes = new HashSet<MetaNode>();
 		Iterator vNodes = visibleNodes.getNodes();
 		if (vNodes == null)
 		{
 			return;
 		}
 		tgPanel.cursorBusy();
		setMetaNodePrefix(firstLetterUpperCase(propName)+":");
		while(vNodes.hasNext()) {
			TGNode node = (TGNode)vNodes.next();
			if (node instanceof MetaNode) {
				// do nothing, already a metanode
			}
			else { 
				Object propValue = tgPanel.getMeasureContainer().getMeasureValue(propName, node);
		    	MetaNode metaNode = getMetaNode(propValue.toString());
		    	metaNode.setBackgroundColor(node.getBackgroundColor());
		    	metaNode.setNodeType(propName);
		    	addComponentNodeToMetaNode(metaNode, node);
		    	metaNodeComponentNodes.add(node);
		    	newMetaNodes.add(metaNode);
			}
		}
		doUpdate(visibleNodes,metaNodeComponentNodes,newMetaNodes);
	}

	/**
	 * Groups by each node's nodeset id, and the metanode copies the component's node type rather
	 * than a property name.
	 */
	public void createMetaNodeByNodeset() {
		VisibleLocality visibleNodes = (VisibleLocality)tgPanel.getVisibleNodes();
 		ArrayList<TGNode> metaNodeComponentNodes = new ArrayList<TGNode>();
 		Set<MetaNode> newMetaNodes = new HashSet<MetaNode>();
 		Iterator vNodes = visibleNodes.getNodes();
 		if (vNodes == null)
 		{
 			return;
 		}
 		tgPanel.cursorBusy();
		setMetaNodePrefix("Meta_");
		while(vNodes.hasNext()) {
			TGNode node = (TGNode)vNodes.next();
			if (node instanceof MetaNode) {
				// do nothing, already a metanode
			}
			else { 
				String propValue = node.NodesetID;
		    	MetaNode metaNode = getMetaNode(propValue);
		    	metaNode.setBackgroundColor(node.getBackgroundColor());
		    	metaNode.setNodeType(node.getNodeType());
		    	addComponentNodeToMetaNode(metaNode, node);
		    	metaNodeComponentNodes.add(node);
		    	newMetaNodes.add(metaNode);
			}
		}
		doUpdate(visibleNodes,metaNodeComponentNodes,newMetaNodes);
	}

	/**
	 * Walks the classification tree from the given node. A leaf returns its metanode string;
	 * otherwise the search descends into the first child whose nodeApplies accepts the org node.
	 * If no child applies the result is "error", which then becomes an ordinary metanode id.
	 * Example: the root has children A and B, A rejects and B is a leaf that accepts, so B's
	 * string is returned.
	 */
	private String getMetaNodeIDForNode(TGNode node, EnhancedAttributeDialog.TreeDataNode top) {
		OrgNode onode = (OrgNode)node.getOrgNode();
		if (top.getChildCount() == 0){
			return top.getMetaNodeString();
		}
		//Otherwise, check all children to see if they apply, if they do, then recurse down the tree...
		EnhancedAttributeDialog.TreeDataNode targetChild;
		for (int i=0; i<top.getChildCount(); i++){
			targetChild = (EnhancedAttributeDialog.TreeDataNode)top.getChildAt(i);
			if (targetChild.nodeApplies(onode)){
				return this.getMetaNodeIDForNode(node, targetChild);
			}
		}
		return "error";
	}
	
	
	public void createMetaNodeByTree(EnhancedAttributeDialog.TreeDataNode topNode)
	{
		VisibleLocality visibleNodes = (VisibleLocality)tgPanel.getVisibleNodes();
 		ArrayList<TGNode> metaNodeComponentNodes = new ArrayList<TGNode>();
 		Set<MetaNode> newMetaNodes = new HashSet<MetaNode>();
 		Iterator vNodes = visibleNodes.getNodes();
 		if (vNodes == null)
 		{
 			return;
 		}
 		tgPanel.cursorBusy();
		setMetaNodePrefix("Meta_");
		while(vNodes.hasNext()) {
			TGNode node = (TGNode)vNodes.next();
			if (node instanceof MetaNode) {
				// do nothing, already a metanode
			}
			else { 
				// Each node's metanode id comes from the leaf reached in the tree, so nodes that
				// end at the same leaf share a metanode.
				String propValue = getMetaNodeIDForNode(node, topNode);
		    	MetaNode metaNode = getMetaNode(propValue);
		    	metaNode.setBackgroundColor(node.getBackgroundColor());
		    	metaNode.setNodeType(node.getNodeType());
		    	addComponentNodeToMetaNode(metaNode, node);
		    	metaNodeComponentNodes.add(node);
		    	newMetaNodes.add(metaNode);
			}
		}
		doUpdate(visibleNodes,metaNodeComponentNodes,newMetaNodes);
	}
	
	/**
	 * Removes the metanode from the visible set and from the registry, so a later grouping with
	 * the same id creates a new one. Component back pointers are not changed here; expandMetaNode
	 * clears them first.
	 */
	public void deleteMetanode(MetaNode metaNode){
		VisibleLocality visibleNodes = (VisibleLocality)tgPanel.getVisibleNodes();
		String id = metaNode.getID();
		visibleNodes.deleteNode(metaNode);
		unregisterMetanode(id);
		tgPanel.repaint();
	}
	
	/** Expand - Remove metanode and display component nodes...
	 * 
	 * The strategy used is:
	 * 1. Detach the component nodes and delete the metanode
	 * 2. Show the component nodes with their edges
	 * 3. Compute edges between the remaining visible metanodes and the component nodes
	 * 
	 * @param metaNode
	 */
	
	public void expandMetaNode(MetaNode metaNode){
		VisibleLocality visibleNodes = (VisibleLocality)tgPanel.getVisibleNodes();
		// Components are copied into a set for computeEdges and into a list for
		// showTheseNodesWithEdges.
		Iterator metaNodeComponentNodeIterator = metaNode.getComponentNodesCollection().iterator();
		Set<MetaNode> newMetaNodes = new HashSet<MetaNode>();
		Set<TGNode> metaNodeComponentTGNodes = new HashSet<TGNode>();
		List<TGNode> metaNodeComponentTGNodesList = new ArrayList<TGNode>();
		while(metaNodeComponentNodeIterator.hasNext()){
			TGNode node = (TGNode)metaNodeComponentNodeIterator.next();
			try{
				metaNodeComponentTGNodes.add(node);
				metaNodeComponentTGNodesList.add(node);
			} catch(Exception e){
				e.printStackTrace();
			}
			// The container pointer is cleared before the metanode is deleted, so restored nodes
			// no longer refer to it.
			node.setContainerMetanode(null);
		}
		deleteMetanode(metaNode);
	
		// This restores the components together with their own edges, so only edges to the
		// remaining metanodes have to be built below.
		controller.showTheseNodesWithEdges(metaNodeComponentTGNodesList);
		try {
			// The calling thread pauses for 100 ms before the visible set is read; an interruption
			// is ignored.
			Thread.sleep(100);
		} catch (Exception e) {
			//do nothing
		}
		// The expanded metanode was already deleted, so only the remaining visible metanodes get
		// aggregated edges to the restored components.
		Iterator vNodes = visibleNodes.getNodes();
		if (vNodes != null) {
			while (vNodes.hasNext()) {
				TGNode node = (TGNode) vNodes.next();
				if (node instanceof MetaNode) {
					MetaNode aMetaNode = (MetaNode) node;
					newMetaNodes.add(aMetaNode);
				}
			}
			computeEdges(newMetaNodes, metaNodeComponentTGNodes);
		}
		controller.deselectAllNodes();
	}
  
	/*
	 * Find the metaNodes
	 * Expand them
	 */
	
	public void expandAllMetaNodes(){
		// Metanodes are collected first and expanded afterwards, so expandMetaNode's deletions do
		// not happen during the forAllNodes traversal.
		GraphEltSet graphSet = tgPanel.getAllNodes();
		GraphEltSet visibleNodes = (GraphEltSet)tgPanel.getVisibleNodes();
		final ArrayList<MetaNode> metaNodesToRemove = new ArrayList<MetaNode>();
		tgPanel.cursorBusy();
		graphSet.forAllNodes(new TGForEachNode(){
			public void forEachNode(TGNode node) {
				if (node instanceof MetaNode) {
					metaNodesToRemove.add((MetaNode)node);
				}
			}
		});
		for(MetaNode metaNode : metaNodesToRemove){
			expandMetaNode(metaNode);
			visibleNodes.deleteNode(metaNode);
			metaNode = null;
		}
		tgPanel.repaintAfterMove();
	}
  
  /*
   * Hides the component nodes and shows the new metanodes with their edges.
   */
  private void doUpdate(VisibleLocality visibleNodes, ArrayList<TGNode> metaNodeComponentNodes, Set<MetaNode> newMetaNodes){
	  // The components are hidden before any edges are built. Pairwise metanode edges are then
	  // added, followed by edges to the other visible nodes. After that the metanodes are shown
	  // and the layout is jiggled and restarted. The cursor returns to normal at the end.
	  controller.deselectAllNodes();
	  controller.hideTheseNodes(metaNodeComponentNodes);
	  computeEdges(newMetaNodes);
	  computeNewToExistingEdges(visibleNodes, newMetaNodes);
	  try{
		  for(MetaNode mn: newMetaNodes){
			  controller.showNode(mn);
		  }
	  } catch(TGException e){
		  e.printStackTrace();
	  }
	  List<TGNode> showThese = new ArrayList<TGNode>();
	  showThese.addAll(newMetaNodes);
	  controller.showTheseNodesWithEdges(showThese);
	  tgPanel.repaintAfterMove();
	  tgPanel.jiggle();
	  tgPanel.tgLayout.start();
	  tgPanel.cursorNormal();
  }
  
  
  /**
   * Only visible nodes that pass the NODE_VISIBILITY check in the view model count. Their
   * metanodes are merged with the new ones for pairwise edges, while the remaining nodes receive
   * edges from the new metanodes only.
   */
  private void computeNewToExistingEdges(VisibleLocality visibleNodes, Set<MetaNode> newMetaNodes){
	  Set<MetaNode> allMetaNodes = new HashSet<MetaNode>();
	  Set<TGNode> allOtherNodes = new HashSet<TGNode>();
	  allMetaNodes.addAll(newMetaNodes);
	  Iterator vNodes = visibleNodes.getNodes();
	  if (vNodes == null){
		  return;
	  }
	  boolean visible = true;
	  while(vNodes.hasNext()){
		  TGNode node = (TGNode)vNodes.next();
		  visible = controller.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, node.getOrgNode());
		  if(visible == true){
			  if(node instanceof MetaNode){
				  MetaNode metaNode = (MetaNode)node;
				  allMetaNodes.add(metaNode);
			  } else {
				  allOtherNodes.add(node);
			  }
		  }
	  }
	  computeEdges(allMetaNodes);
	  computeEdges(newMetaNodes, allOtherNodes);
  }
  
	/**
	 * This method will create edges from newMetaNodes <--> otherNodes.
	 * 
	 * @param newMetaNodes
	 * @param otherNodes
	 */
	private void computeEdges(Set<MetaNode> newMetaNodes, Set<TGNode> otherNodes) {
		GraphEltSet graphSet = (GraphEltSet) tgPanel.getAllNodes();
		for (MetaNode metaNode : newMetaNodes) {
			List<TGNode> metaNodeComponentNodesCollection = metaNode
					.getComponentNodesCollection();
			// Both counters advance once per component for each other node and are reset
			// afterwards, so each average divides by the metanode's component count. Example: with
			// 4 components, where two link to the other node with values 1 and 3, the sum is 4 and
			// the edge weight is 4/4 = 1.0.
			int edgeSum = 0;
			int edgeMax = 0;
			double ret=0;
			double weight;
			double density = metaNodeComponentNodesCollection.size();
            float edgeValueSum = 0.0f;
            float revEdgeValueSum = 0.0f;
            boolean isUsefulEdge = false;
			for (TGNode otherNode : otherNodes) {
				for (TGNode metaNodeComponentNode : metaNodeComponentNodesCollection) {
					TGEdge edge = graphSet.findEdge(metaNodeComponentNode, otherNode);
					// Any non-null edge sets the flag to true in the next step, so a new edge is
					// shown whenever at least one component edge exists in either direction,
					// whatever EDGE_VISIBILITY returned.
					if(isUsefulEdge == false && edge!=null){
						isUsefulEdge = controller.getViewModel().getValue(ViewProperty.EDGE_VISIBILITY, edge.getEdge());
					}
					if(edge!= null){
						isUsefulEdge=true;
					}
					if (edge != null) {
						 edgeValueSum += edge.getEdgeValue();
					}
					TGEdge revEdge = graphSet.findEdge(otherNode, metaNodeComponentNode);
					if(isUsefulEdge == false && revEdge!=null){
						isUsefulEdge = controller.getViewModel().getValue(ViewProperty.EDGE_VISIBILITY, revEdge.getEdge());
					}
					if(revEdge!= null){
						isUsefulEdge = true;
					}
					if (revEdge != null) {
						revEdgeValueSum += revEdge.getEdgeValue();
					}
					edgeSum ++;
					edgeMax++;
				}
				if(edgeValueSum >0){
					ret=((edgeValueSum*1.0)/edgeSum);
					// These edges are passed to controller.showEdge and are not added to the graph
					// set, unlike the pairwise edges between metanodes.
					TGEdge newEdge = new TGEdge(metaNode, otherNode, (float)ret, (float)ret,controller);
					if(isUsefulEdge == true){
						controller.showEdge(newEdge);
					}
					int ecsize = edgeSum;
				}
				if(revEdgeValueSum>0){
					ret=((revEdgeValueSum*1.0)/edgeMax);
					TGEdge newEdge = new TGEdge(otherNode, metaNode, (float)ret, (float)ret,controller);
					if(isUsefulEdge == true){
						controller.showEdge(newEdge);
					}
					int ecsize = edgeMax;
				}
				// Every sum and the flag are reset so that each other node is scored on its own.
				edgeMax=0;
				edgeSum=0;
				revEdgeValueSum=0.0f;
				edgeValueSum=0.0f;
				isUsefulEdge=false;
			}
		}
	}
  
  /**
   * Ordered pairs are visited, including a metanode paired with itself, so internal density and
   * both directions are produced.
   */
  private void computeEdges(Set<MetaNode> newMetaNodes) {
		double edgeCount = 0;
		double edgeMax = 0;
		double weight = 0;
		// The overall density of the visible meta-matrix is the threshold for block-model edges.
		double density = tgPanel.getController().getVisibleMetaMatrix()
				.getDensity();
		GraphEltSet graphSet = (GraphEltSet) tgPanel.getAllNodes();

		for (MetaNode metaNode1 : newMetaNodes) {
			for (MetaNode metaNode2 : newMetaNodes) {
				edgeCount = computeEdgeCount(metaNode1, metaNode2);
				edgeMax = computeEdgeCountMaximum(metaNode1, metaNode2);
				// Example: A has 3 components, B has 2, and 3 component edges run from A to B,
				// giving 3/6 = 0.5. Proportional mode uses weight 0.5 and displays 5.0. Absolute
				// mode uses weight 3. Block-model mode keeps 0.5 only when it exceeds the matrix
				// density. An empty metanode gives 0/0 = NaN, which fails both comparisons, so no
				// edge is made.
				double basicDensity = (edgeCount / edgeMax);
                double displayValue = basicDensity;
				if (isProportionalEdges()) {
					weight = basicDensity;
					displayValue = basicDensity * 10.0;
				} else if (isAbsoluteEdges()) {
					weight = edgeCount;
					displayValue = edgeCount;
				} else { // block model edges
					if (basicDensity > density) {
						weight = basicDensity;
						displayValue = basicDensity * 10.0;
					} else {
						weight = 0;
					}
				}
				if (weight > 0) {
					TGEdge newEdge = new TGEdge(metaNode1, metaNode2, (float) weight, (float) displayValue, controller);
					graphSet.addEdge(newEdge);
					// The edge is also recorded as a neighbor on both metanodes' org nodes, not
					// only in the graph set.
					metaNode1.getOrgNode().addNeighbor(newEdge.getAsEdge());
					metaNode2.getOrgNode().addNeighbor(newEdge.getAsEdge());
				}
			}
		}
	}

  /**
   * Counts the directed component pairs that have an edge from a component of metaNode1 to a
   * component of metaNode2; the reverse direction is counted when the arguments are swapped.
   */
  private int computeEdgeCount(MetaNode metaNode1, MetaNode metaNode2){
    GraphEltSet graphSet = (GraphEltSet)tgPanel.getAllNodes();
    List metaNodeComponentNodesCollection1 = metaNode1.getComponentNodesCollection();
    List metaNodeComponentNodesCollection2 = metaNode2.getComponentNodesCollection();
    int autoEdgeSum = 0;
    for(Iterator metaNodeComponentNodeIterator1 = metaNodeComponentNodesCollection1.iterator();metaNodeComponentNodeIterator1.hasNext();){
      TGNode metaNodeComponentNode1 = (TGNode)metaNodeComponentNodeIterator1.next();
      for(Iterator metaNodeComponentNodeIterator2 = metaNodeComponentNodesCollection2.iterator();metaNodeComponentNodeIterator2.hasNext();){
        TGNode metaNodeComponentNode2 = (TGNode)metaNodeComponentNodeIterator2.next();
        if(graphSet.findEdge(metaNodeComponentNode1, metaNodeComponentNode2)!=null){
          autoEdgeSum++;
        }
      }
    }    
    return autoEdgeSum;
  }
  
  /**
   * The maximum is the product of the two component counts, so a metanode paired with itself also
   * counts self pairs; the int product is widened to double.
   */
  private double computeEdgeCountMaximum(MetaNode metaNode1, MetaNode metaNode2){
    List metaNodeComponentNodesCollection1 = metaNode1.getComponentNodesCollection();
    List metaNodeComponentNodesCollection2 = metaNode2.getComponentNodesCollection();
    return metaNodeComponentNodesCollection1.size()*metaNodeComponentNodesCollection2.size();
  }

  

  /*
   *  This function displays information about the given metanode
   */
  
  public void displayMetaNodeInfo(MetaNode metaNode) {

	// Create a little window to display output
	JFrame out = new JFrame("Meta-Node \"" + metaNode.getLabel() + "\" Details");

	// TextPane with Scrollbars
	JTextPane textPane = new JTextPane();
	textPane.setContentType("text/html");
	JScrollPane scrollPane = new JScrollPane(textPane,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	out.getContentPane().add(scrollPane);
	out.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

	// The pane renders HTML, so the id, label and type are quoted with &quot; entities and
	// followed by the metanode's own detail markup.
	textPane.setText("<html><b>Meta-Node Details</b><br>" + "Id = &quot;"
			+ metaNode.getID() + "&quot;<br>" + "Label = &quot;"
			+ metaNode.getLabel() + "&quot;<br>" + "Type = &quot;"
			+ metaNode.getNodeType() + "&quot;<br>"
			+ metaNode.getMetaNodeDetails(true) + "</html>");

	// The window is packed to fit its content and then capped at 600 by 600 pixels, with the
	// scroll bars covering any overflow.
	out.pack();
	Dimension d = out.getSize();
	if (d.width > 600)
		d.width = 600;
	if (d.height > 600)
		d.height = 600;
	out.setSize(d);
	// A null reference centers the window on the screen.
	out.setLocationRelativeTo(null);
	out.show();

	// Moving the caret to the start after the window is shown keeps the view scrolled to the top.
	textPane.setCaretPosition(0);
  } /* end of function displayMetaNodeInfo() */

public boolean isProportionalEdges() {
	return proportionalEdges;
}

public void setProportionalEdges(boolean proportionalEdges) {
	this.proportionalEdges = proportionalEdges;
}

public boolean isAbsoluteEdges() {
	return absoluteEdges;
}

public void setAbsoluteEdges(boolean absoluteEdges) {
	this.absoluteEdges = absoluteEdges;
}

public boolean isBlockModelEdges() {
	return blockModelEdges;
}

public void setBlockModelEdges(boolean blockModelEdges) {
	this.blockModelEdges = blockModelEdges;
}

}
