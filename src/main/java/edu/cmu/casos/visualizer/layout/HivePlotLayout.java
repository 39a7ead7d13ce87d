/*
 * Builds a hive plot: the node sets of the current meta-matrix are grouped onto straight axes that
 * radiate from the origin. Each node set becomes a node of a helper matrix, linked to every node
 * set it shares no graph with. Newman clustering of that matrix picks the groups, so node sets
 * that do share graphs tend to land on different axes. createAxes and layoutAxes then place the
 * drawable nodes along those axes.
 */
package edu.cmu.casos.visualizer.layout;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.dialogs.GroupViewerWindow;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HivePlotLayout {
	private int axisCount = 3;
	private VisualizerController controller;
	private MetaMatrix sourceMatrix;
	private Map<Integer,List<TGNode>> axisMap;
	
	
	
	public HivePlotLayout(VisualizerController controller) {
		this.controller = controller;
		this.sourceMatrix = controller.getCurrentMetaMatrix();
	}

	public void layoutNodes() {
		List<List<OrgNode>> partitionedNodeList = this.computeNewmanNonAdj();
		if (partitionedNodeList == null)
			return;
		this.createAxes(partitionedNodeList);
		this.layoutAxes();
	}
	
	/**
	 * Links every ordered pair of node sets, including a node set with itself, whenever the source
	 * matrix has no graph between them; each link has weight 1.0.
	 */
	private MetaMatrix generateNonAdjencyMatrix() {	
		MetaMatrix nonAdjMatrix = new MetaMatrix("Non");
		Nodeset nodeset = nonAdjMatrix.getOrCreateNodeset("Non", "Agent");
		List<Nodeset>  nodesets = (List<Nodeset>) (List) sourceMatrix.getNodesets();
		for (Nodeset oNodeset : nodesets){
			nodeset.createNode(oNodeset.getId(), oNodeset.getId());
		}
		
		// generate the non-adjacency matrix...
		int nodeSize = nodeset.size();
		for(int i=0; i<nodeSize;i++) {
	    	for(int j=0;j<nodeSize;j++) {
	    		String nodeAId = nodeset.getNodeId(i);
	    		String nodeBId = nodeset.getNodeId(j);
	    		Nodeset nodesetA = sourceMatrix.getNodeset(nodeAId);
	    		Nodeset nodesetB = sourceMatrix.getNodeset(nodeBId);
	    		List<?> linkedEntities = sourceMatrix.getIncidentGraphs(nodesetA, nodesetB);
	    	
	    		if (linkedEntities == null || linkedEntities.size() == 0){
	    			nonAdjMatrix.getOrCreateNetwork("NonAdj", nodeset, nodeset)
	    					.createEdge(nodeAId, nodeBId, 1.0f);
	    		}	    				    		

	    	}
		}
		return nonAdjMatrix;
	}


	/**
	 * Goes back from the last clustering level to the first and returns the first level that has
	 * at least axisCount groups; if none has that many, it returns the last level.
	 */
	private List<List<OrgNode>> computeNewmanNonAdj() {
		MetaMatrix nonAdjMatrix = generateNonAdjencyMatrix();
		Algorithms.HierarchicalClusters clusters = Algorithms.computeNewmanClusters(nonAdjMatrix);
		
		if (clusters.success){
			List partitionedNodeList = GroupViewerWindow.constructGroups(clusters, nonAdjMatrix);
			for (int i = partitionedNodeList.size()-1; i >=0; i--){
				List<List<OrgNode>> nodeList = (List<List<OrgNode>>) partitionedNodeList.get(i);
				if (nodeList.size() >= axisCount)
					return nodeList;
			}
			return (List<List<OrgNode>>) partitionedNodeList.get(partitionedNodeList.size()-1);
		}else{
			// Null tells layoutNodes that clustering failed, so no axes are built.
			return null;
		}
		
	}

	/**
	 * Axis keys run from 0 upward in partition order, which layoutAxes depends on to look up axes
	 * by index.
	 */
	private void createAxes(List<List<OrgNode>> partitionedNodeList) {
		axisMap = new HashMap<Integer, List<TGNode>>();

		int i = 0;
		for (List<OrgNode> partition : partitionedNodeList){
			List<TGNode> axisNodes = new ArrayList<TGNode>();
			
			for (OrgNode orgNode : partition){
				// Helper nodes carry node set ids, so each one is looked up in the source matrix,
				// and all drawable nodes of that node set join the axis.
				Nodeset nodeset = sourceMatrix.getNodeset(orgNode.getId());
				for (OrgNode node : (Iterable<OrgNode>) (Iterable) nodeset.getNodes())
					axisNodes.add(controller.getDrawableNode(node));
			}
			axisMap.put(i,axisNodes);
			i++;
		}
	}


	private void layoutAxes() {
		int keySize = axisMap.size();
		
		// Axes are spread evenly around the circle, except that two axes sit 90 degrees apart; for
		// example, three axes lie at 0, 120 and 240 degrees.
		double axisDistance = Math.PI *2 / keySize;
		if (keySize==2) 
			axisDistance = Math.PI/2;
		double initialAngle = 0;
		for (int i = 0; i < keySize; i++){
			List<TGNode> axis = axisMap.get(i);
		
			double angle = initialAngle + axisDistance*i;
			double xAxis = Math.sin(angle);
			double yAxis = Math.cos(angle);
			for (int j = 0;j<  axis.size(); j++){
				TGNode tgNode = axis.get(j);
				// The j-th node on an axis is placed at radius (2 + j) * 10. On the 120-degree
				// axis, the first node has radius 20, which gives x of about 17.3 and y of -10.
				double scalar = 2 + j;
				scalar = scalar * 10;
				double x = xAxis*scalar;
				double y = yAxis*scalar;
				tgNode.setX(x);
				tgNode.setY(y);
			}
		}
		// The running layout is stopped so it does not move the nodes just placed.
		controller.stopLayout();
		controller.getTgPanel().updateDrawPositions();
		controller.repaint();
	}



}
