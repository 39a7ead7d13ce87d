package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.collections.ListUtils;

/**
 * Layout nodes in circles.
 *
 */
public class CircularLayout {
	private VisualizerController controller;
	private List <TGNode> nodelist;
	private Hashtable <Integer, List <TGNode>> circleLookup;
	private int finalcircle;
	private int firstcircle;

	public CircularLayout(VisualizerController controller) {
		this.nodelist = new ArrayList<>();
		this.finalcircle = 0;
		this.firstcircle = 0;
		this.controller = controller;
		circleLookup = new Hashtable<>();
		setLayout();
	}

	/**      
	 * This sets the layout for the circular layout - based on pendants to pendants = 1, etc. 
	 */
	public void doLayout(boolean autoZoom) {
		// The lookup, firstcircle and finalcircle are reset at the start of each run.
		circleLookup = new Hashtable<>();
		finalcircle = 0;
		firstcircle = 0;
		addNodes();
		runTreeLayout(autoZoom);
	}

	public void doBetweennessLayout(boolean autoZoom) {
		circleLookup = new Hashtable<>();
		nodelist.clear();
		finalcircle = 0;
		firstcircle = 0;
		addNodesBetweenness(controller.getVisibleMetaMatrix());
		runTreeLayout(autoZoom);
	}

	/**
	 * firstcircle and finalcircle are reset to 0, so only this one list is laid out.
	 */
	public void runSingleCircleOnTheseNodes(List<TGNode> nodeinfo, boolean autoZoom) {
		circleLookup.put(0, nodeinfo);
		finalcircle = 0;
		firstcircle = 0;
		runTreeLayout(autoZoom);
	}

	private void addToLookup(TGNode node) {
		int circleCounter = node.getCircleCounter();
		List <TGNode> sublist = circleLookup.get(circleCounter);
		if (sublist == null) {
			sublist = new ArrayList<>();
			sublist.add(node);
			circleLookup.put(circleCounter, sublist);
		} else {
			sublist.add(node);
		}
	}

	private void addNodesBetweenness(MetaMatrix mmatrix) {
		List<OrgNode> nodeinfo = mmatrix.getAllNodesList();
		List <TGNode> newnodes = new ArrayList<>();
		List <?> edgeinfo = mmatrix.getAllEdgesList();
		float max = -2.0f;

		// Get betweenness statistics and graph
		controller.computeMeasure(mmatrix, "betweennessCentrality", true);

		List <TGNode> maxmembers = new ArrayList<>();
		// We start by setting our max to -2.0, an impossible value for centrality scores.
		// We then iterate through the nodes and collect all nodes that share the highest score.
		for (OrgNode orgnode: nodeinfo) {
			TGNode node = controller.getDrawableNode(orgnode);
			nodelist.add(node);
			Float mscore = controller.getMeasureContainer().getMeasureValue("betweennessCentrality", node);
			float oldmax = max;
			// The first node always replaces the -2 start, since real scores are never below it.
			// An exact tie adds the node; a strictly higher score restarts the list.
			max = Math.max(max, mscore);
			if (max == mscore) {
				if (max == oldmax) {
					maxmembers.add(node);
				} else {
					maxmembers = new ArrayList<>();
					maxmembers.add(node);
				}
			}
		}

		// Start the first circle with the nodes with the maximum betweenness
		// and add them to the 0 circle.
		newnodes.addAll(maxmembers);
		for (TGNode node: newnodes) {
			node.setCircleCounter(0);
			addToLookup(node);
		}

		// For each node on our list, add the adjacent nodes that are not on the list yet
		// and set their circle counter to one less
		for (int i = 0; i < newnodes.size(); i++) {
			TGNode node = newnodes.get(i);
			for (TGEdge edge: node.edges) {
				// Only edges of the given matrix count, so edges hidden from it do not link nodes.
				if (edgeinfo.contains(edge.getEdge())) {
					TGNode from = edge.from;
					TGNode to = edge.to;
					TGNode neighbor;
					if (from == node) {
						neighbor = to;
					} else {
						neighbor = from;
					}
					if (!newnodes.contains(neighbor)) {
						int count = node.getCircleCounter() - 1;
						newnodes.add(neighbor);
						neighbor.setCircleCounter(count);
						addToLookup(neighbor);
						firstcircle = Math.min(count, firstcircle);
					}
				}
			}
		}

		// Take the difference between nodelist and newnodes and put those in the most minimum circle
		List<TGNode> difference = (List <TGNode>) ListUtils.subtract(nodelist,newnodes);
		if (difference.size() > 0) {
			firstcircle--; // we have 1 extra circle
		}

		// Now go through difference and set the circle counters to the value of firstcircle
		for (TGNode node: difference) {
			node.setCircleCounter(firstcircle);
			addToLookup(node);
		}
	}

	/**
	 * Set pendants to circle 1, etc. 
	 */
	private void addNodes() {
		// for all nodes - start with pendants
		List <TGNode> nodeinfo = controller.getVisibleDrawableNodeList();
		List <TGEdge> edgeinfo = controller.getVisibleDrawableEdgeList();
		List <TGNode> newnodes = new ArrayList<>();
		
		// First find pendants and isolates. Pendants get circle count 1, isolates 0
		for (TGNode node: nodeinfo) {
			if (node.isPendant()) {
				newnodes.add(node);
				node.setCircleCounter(1);
				addToLookup(node);
			} else if (node.isIsolate()) {
				newnodes.add(node);
				node.setCircleCounter(0);
				addToLookup(node);
			}
		}

		// Now go adjacent. For each node we have on our list, find all other nodes adjacent that are not on our list - 
		// we then put them on our list as well as set their circle counter to +1 
		for (int i = 0; i < newnodes.size(); i++) {
			TGNode node = newnodes.get(i);
			for (TGEdge edge: node.edges) {
				if (edgeinfo.contains(edge)) {
					TGNode from = edge.from;
					TGNode to = edge.to;
					TGNode neighbor;
					if (from == node) {
						neighbor = to;
					} else {
						neighbor = from;
					}
					if (!newnodes.contains(neighbor)) {
						int count = node.getCircleCounter() + 1;
						newnodes.add(neighbor);
						neighbor.setCircleCounter(count);
						addToLookup(neighbor);
						finalcircle = Math.max(count, finalcircle);
					}
				}
			}
		}

		// Nodes that were not reached go into one extra circle
		List<TGNode> difference = (List <TGNode>) ListUtils.subtract(nodeinfo,newnodes);
		if (difference.size() > 0) {
			// Nodes not reached, such as those in components with no pendant, share one extra
			// circle that becomes the new innermost one.
			finalcircle++; // we have 1 extra middle circle
		}

		// Now go through the difference list and set those nodes to the circle counter finalcircle
		for (TGNode node: difference) {
			node.setCircleCounter(finalcircle);
			addToLookup(node);
		}
	}

	private void setLayout() {
	}

	/**
	 * Places the node on a circle of the given radius at angle theta.
	 */
	private void getLocation(float circleRadius, double theta, TGNode node) { 
		double y = (Math.sin(theta) * circleRadius);
		double x = (Math.cos(theta) * circleRadius);

		node.setX(x);
		node.setY(y);
	}

	/**
	 * Implementation of running the tree layout (based on number of circles currently present)
	 */
	public void runTreeLayout(boolean autoZoom) {
		controller.stopLayout();
		double theta;
		double thetaIncrement;
		int circleSize;
		float circleRadius;

		// Circle i gets radius finalcircle + 1 - i, so the lowest counter is outermost; for
		// example, with circles 0 to 2, circle 0 has radius 3 and circle 1 has radius 2. The
		// innermost circle is instead shrunk to 0.5, and a lone node there is placed at the
		// origin.
		for (int i = firstcircle; i <= finalcircle; i++) {
			List <TGNode> circle = circleLookup.get(i);
			circleRadius = finalcircle + 1 - i;
			int assignthis = 0;
			if (circle != null) {
				 circleSize = circle.size();
				 thetaIncrement = (2 * Math.PI) / circleSize;
				for (TGNode node: circle) {
					theta = thetaIncrement * assignthis;
					if (i == finalcircle) { // we are on the innermost circle
						circleRadius = (float).5;
						if (circle.size() == 1) {
							node.setX(0);
							node.setY(0);
						} else {
							getLocation(circleRadius, theta, node);
						}
					} else {
						getLocation(circleRadius, theta, node);
					}
					assignthis++;
				}
			}
		}

		controller.repaint();
		if (autoZoom) {
			controller.runAutoZoom();
		}
	}
}
