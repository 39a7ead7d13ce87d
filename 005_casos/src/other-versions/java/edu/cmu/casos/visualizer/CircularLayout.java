/*
 * Places drawable graph nodes on concentric rings. Each node stores a ring index, and circleLookup
 * groups nodes by that index. doLayout and doBetweennessLayout fill the table by spreading
 * breadth-first from seed nodes, and runTreeLayout then turns each index into a radius and spaces
 * the nodes of each ring evenly by angle. firstcircle and finalcircle bound the indices the
 * drawing loop visits, so they must be set together with the table before runTreeLayout runs. The
 * controller supplies nodes, edges and measures, stops any running layout and repaints.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.collections.ListUtils;

public class CircularLayout {

	private VisualizerController controller;
	/**
	 * Holds every node of the betweenness run. doBetweennessLayout clears it first; doLayout does
	 * not use it.
	 */
	private List<TGNode> nodelist = new ArrayList<TGNode>();
	/**
	 * Maps a ring index to the list of nodes on that ring.
	 */
	private Hashtable<Integer, List<TGNode>> circleLookup;
	/**
	 * Lowest and highest ring indices in use. runTreeLayout visits every index between them, and
	 * higher indices are drawn nearer the center.
	 */
	private int finalcircle = 0;
	private int firstcircle = 0;
	
	public CircularLayout(VisualizerController controller) {
		circleLookup = new Hashtable<Integer, List<TGNode>>();
		this.controller = controller;
		// setLayout is empty, so constructing the object positions no nodes.
		setLayout();
	}
	
	public void doLayout(boolean autozoom) {
		// Every layout run starts with a new lookup, so ring lists from an earlier run are not
		// reused. The firstcircle and finalcircle bounds are reset here too.
		circleLookup = new Hashtable<Integer, List<TGNode>>();;
		firstcircle = 0;
		finalcircle = 0;
		addNodes();
		runTreeLayout(autozoom);
	}
	
	/**
	 * Seeds are the nodes with the highest betweenness, on ring 0. Each step away lowers the index
	 * by one, and finalcircle stays 0, so the seeds end up innermost.
	 */
	public void doBetweennessLayout(boolean autozoom) {
		circleLookup = new Hashtable<Integer, List<TGNode>>();;
		nodelist.clear();
		firstcircle = 0;
		finalcircle = 0;
		MetaMatrix matrix = controller.getVisibleMetaMatrix();
		addNodesBetweenness(matrix);
		runTreeLayout(autozoom);
	}
	
	/**
	 * adds a single group of nodes to circle 0
	 * @param layoutnodes
	 * @param autozoom
	 */
	public void runSingleCircleOnTheseNodes(List<TGNode> layoutnodes, boolean autozoom) {
		// The list is stored as given, and the nodes' own indices are not changed. Other entries
		// left in circleLookup are ignored because both bounds are 0.
		circleLookup.put(0, layoutnodes);
		firstcircle = 0;
		finalcircle = 0;
		runTreeLayout(autozoom);
	}
	
	private void addToLookup (TGNode node) {
		// The node's ring index must be set before this call, since it selects the list; a list is
		// created on first use.
		int circle = node.getCircleCounter();
		List<TGNode> tmplist = circleLookup.get(circle);
		if (tmplist == null) {
			tmplist = new ArrayList<TGNode>();
			tmplist.add(node);
			circleLookup.put(circle, tmplist);
		} else {
			tmplist.add(node);
		}
	}
	
	/**
	 * adds node based on the highest betweeness centrality 
	 * @param metamatrix
	 */
	private void addNodesBetweenness(MetaMatrix metamatrix) {
		List<OrgNode> orgnodes = metamatrix.getAllNodesList();
		List<TGNode> centerlist = new ArrayList<TGNode>();
		List edges = metamatrix.getAllEdgesList();
		float highval = -2;
		List<TGNode> highlist = new ArrayList<TGNode>();
		//ensure that we have betweenness centrality computed
		//if it is already computed this will return true right away
		controller.computeMeasure(metamatrix, "betweennessCentrality", true);
		
		for (OrgNode onode: orgnodes) {
			TGNode gnode = controller.getDrawableNode(onode);
			nodelist.add(gnode);
			Float betweeness = controller.getMeasureContainer().getMeasureValue("betweennessCentrality", gnode);
			// Keeps every node tied for the highest value: a new maximum restarts highlist and an
			// equal value is appended. With values 0.1, 0.5, 0.5, 0.2, the two 0.5 nodes remain.
			float oldmax = highval;
			highval = Math.max(highval, betweeness);
			if (highval == betweeness) {
				if (highval == oldmax) {
					highlist.add(gnode);
				} else {
					highlist = new ArrayList<TGNode>();
					highlist.add(gnode);
				}
			}
		}
		
		centerlist.addAll(highlist);
		for (TGNode tgnode: centerlist) {
			tgnode.setCircleCounter(0);
			addToLookup(tgnode);
		}
	
		// centerlist grows while it is scanned, so each newly reached node is expanded in turn.
		// Only edges of the visible matrix count, and a neighbor gets its discoverer's index minus
		// one (seed 0, then -1, then -2). firstcircle tracks the lowest index.
		for (int k = 0; k < centerlist.size(); k++) {					
			TGNode shell0node = centerlist.get(k);
			for (TGEdge tgedge: shell0node.edges) {
				Object medge = tgedge.getEdge();
				if (edges.contains(medge)) {
					TGNode endpoint1 = tgedge.from;
					TGNode endpoint2 = tgedge.to;
					TGNode otherNode = (endpoint1 == shell0node? endpoint2: endpoint1);
					if (!centerlist.contains(otherNode)) {	
						int circulation = shell0node.getCircleCounter() - 1;							
						centerlist.add(otherNode);
						otherNode.setCircleCounter(circulation);
						addToLookup(otherNode);
						firstcircle = Math.min(circulation, firstcircle);
					}
				}
			}			
		}
		
		// Unreached nodes share one extra ring below the lowest index, which is drawn with the
		// largest radius.
		List<TGNode> leftover = (List<TGNode>)ListUtils.subtract(nodelist, centerlist);		
		if (leftover.size() > 0)
			firstcircle -= 1;
		for (TGNode tgnode: leftover) {
			tgnode.setCircleCounter(firstcircle);
			addToLookup(tgnode);
		}
	}
	private void addNodes() {
		List<TGNode> nodes = controller.getVisibleDrawableNodeList();
		List<TGEdge> edges = controller.getVisibleDrawableEdgeList();
		List<TGNode> centerlist = new ArrayList<TGNode>();
		
		// Isolates seed ring 0, the outermost ring, and pendants seed ring 1. Any other node is
		// reached only through the walk below.
		for (TGNode node: nodes){
			if (node.isPendant()) {
				centerlist.add(node);
				node.setCircleCounter(1);
				addToLookup(node);
			} else if (node.isIsolate()) {
				centerlist.add(node);
				node.setCircleCounter(0);
				addToLookup(node);
			}
		}
		//outer most circle has all the isolates	
		for(int j = 0; j < centerlist.size(); j++){
			TGNode shell1node = centerlist.get(j);
			for (TGEdge tgedge: shell1node.edges) {
				// Here the TGEdge itself is checked against the visible edge list, while the
				// betweenness walk checks the underlying matrix edge. A neighbor gets its
				// discoverer's index plus one.
				if (edges.contains(tgedge)) {
					TGNode endpoint1 = tgedge.from;
					TGNode endpoint2 = tgedge.to;
					TGNode otherNode = (endpoint1 == shell1node? endpoint2: endpoint1);
					if (!centerlist.contains(otherNode)) {
						int circulation = shell1node.getCircleCounter() + 1;
						centerlist.add(otherNode);
						otherNode.setCircleCounter(circulation);
						addToLookup(otherNode);
						finalcircle = Math.max(circulation, finalcircle);
					}
				}
			}			
		}
		
		// Unreached nodes go one ring above finalcircle, which becomes the innermost ring.
		List<TGNode> leftover = (List<TGNode>)ListUtils.subtract(nodes, centerlist);
		if (leftover.size() > 0)
			finalcircle += 1;
		for (TGNode tgnode: leftover) {
			tgnode.setCircleCounter(finalcircle);
			addToLookup(tgnode);
		}
	}
	
	private void setLayout(){
		
	}
	
	
	/**
	 * d is an angle in radians, and one radius unit is 200 pixels. For example, radius 2 at π/2
	 * gives about (0, 400).
	 */
	private void getLocation(float radius, double d, TGNode node) {
		double sina = Math.sin(d);
		double cosa = Math.cos(d);
		double y = sina * radius * 200;
		double x = cosa * radius * 200;
		node.setX(x);
		node.setY(y);
	}
	public void runTreeLayout(boolean autozoom) {
		controller.stopLayout();
		
		for (int i = firstcircle; i <= finalcircle; i++){
			List<TGNode> circlelist = circleLookup.get(i);
			// Ring i gets radius finalcircle + 1 - i, so ring finalcircle - 2 has radius 3 (600
			// pixels). The innermost ring is overridden to 0.5, and a lone node there is placed at
			// the origin.
			float divisor = finalcircle + 1 - i;
			int j = 0;
			if (circlelist == null) {
				//do nothing,
			} else {
				double twoPI = 2 * Math.PI;
				// The n nodes of a ring are spaced 2π/n apart, starting at angle 0; four nodes sit
				// at 0, 90, 180 and 270 degrees. Missing indices are skipped.
				double potentialAngle = twoPI / circlelist.size();			
				for(TGNode node: circlelist){
					double start = potentialAngle * j;
					if (i == finalcircle) { //innermost circle
						divisor = (float) 0.5;
						if (circlelist.size() == 1) {
							//its okay to position this at the center
							node.setX(0.0);
							node.setY(0.0);
						} else {
							getLocation(divisor, start, node);
						}
					} else {
						getLocation(divisor, start, node);
					}
					j++;
				}
			}
		}	
		// Repaints with the new positions before the optional auto-zoom.
		controller.repaint();
		if(autozoom)
			controller.runAutoZoom();
	}
	
	
	
}
