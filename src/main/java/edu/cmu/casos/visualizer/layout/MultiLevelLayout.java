package edu.cmu.casos.visualizer.layout;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachEdge;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/**
 * This class runs a layout on every node set present in the current network,
 * placing separate sections on top of each other.
 */
public class MultiLevelLayout {
	
	/**
	 * All nodes of one node set, with the bounding box of their current positions.
	 */
	private static class MultiLevel {
		List<TGNode> nodes = new ArrayList<TGNode>();
		double minX = Double.MAX_VALUE;
		/**
		 * Double.MIN_VALUE is the smallest positive double, not the most negative one, so the
		 * maxima start just above zero.
		 */
		double maxX = Double.MIN_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = Double.MIN_VALUE;
		
		public void computeBorders() {
			minX = Double.MAX_VALUE;
			maxX = Double.MIN_VALUE;
			minY = Double.MAX_VALUE;
			maxY = Double.MIN_VALUE;
			
			for (TGNode node : nodes) {
				minX = Math.min(minX, node.getX());
				maxX = Math.max(maxX, node.getX());
				minY = Math.min(minY, node.getY());
				maxY = Math.max(maxY, node.getY());	
			}
		}
	}

	
	/** Computes the angle of a 2D coordinate, taking quadrant info into consideration */
	private static double computeAngle(double x, double y) {
		double ny = y;
		double nx = x;
		
		// atan covers only half the circle; adding pi for negative x gives the angle in the left
		// half-plane too.
		double alpha = Math.atan(ny/nx);
		if (x == 0) {
			if (y > 0) {	//90 degrees
				alpha = Math.PI/2;	
			}
			else {	//270;
				alpha = -Math.PI/2;	
			}
		}
		if (x < 0) {
			alpha += Math.PI;
		}
		
		return alpha;
	}
	
	
	
	/** Runs the layout */
	public static void runLayout(VisualizerController controller) {
		controller.stopLayout();
		controller.getFrame().getToolBar().resetRotation();
		controller.hideIsolatedEntitiesMenu();
		
		final Map<String, MultiLevel> nodeGroups = new HashMap<String, MultiLevel>();
		TGForEachNode nodeGroupDeterminer = 
			new TGForEachNode() {
				public void forEachNode(TGNode node) {
					String groupID = node.getNodesetID();
					MultiLevel group = nodeGroups.get(groupID);
					if (group == null)
						group = new MultiLevel();
					group.nodes.add(node);
					nodeGroups.put(groupID, group);
				}
		};
		// Only visible nodes are grouped; the later rotation step uses all drawable nodes.
		controller.getTgPanel().getVisibleNodes().forAllNodes(nodeGroupDeterminer);

		/* Move each level so that its minimum corner lies at the origin */
		for (MultiLevel group : nodeGroups.values()) {
			group.computeBorders();
			for (TGNode n : group.nodes) {						
				n.setX(n.getX() - group.minX);
				n.setY(n.getY() - group.minY);
			}
		}
		
		for (MultiLevel group : nodeGroups.values()) {
			group.computeBorders();
			// Every level is stretched to 800 by 600; a level whose nodes share an x or a y keeps
			// that axis unscaled.
			double factorX = 800/(group.maxX - group.minX);
			double factorY = 600/(group.maxY - group.minY);			
			if (Double.isInfinite(factorX)) factorX = 1;
			if (Double.isInfinite(factorY)) factorY = 1;
			for (TGNode n : group.nodes) {						
				n.setX(n.getX() * factorX);
				n.setY(n.getY() * factorY);
			}
		}	
		
		// Every node is turned 10 degrees about the origin, tilting each level before it is
		// squashed vertically.
		double angle0 = 10.0* Math.PI / 180.0;
		for (TGNode n : controller.getAllDrawableNodeList()) {						
			double r = Math.sqrt((n.getX() * n.getX()) + (n.getY()*n.getY()));
			double alpha = computeAngle(n.getX(),n.getY());
			
			n.setX(r*Math.cos(alpha + angle0));
			n.setY(r*Math.sin(alpha + angle0));
		}
		
		/* Flatten each level vertically */
		for (MultiLevel group : nodeGroups.values()) {
			group.computeBorders();
			for (TGNode node : group.nodes) {
				node.setY(node.getY() * 0.5);
			}
		}	
		
		
		for (MultiLevel group : nodeGroups.values()) {
			group.computeBorders();
			for (TGNode n : group.nodes) {						
				n.setX(n.getX() - group.minX);
				n.setY(n.getY() - group.minY);
			}
		}	

		/* Separate these levels in the Y-axis */	
		int yOffset = 0;
		// Levels are stacked 600 apart in HashMap order, so the order of levels is not fixed.
		for (MultiLevel group : nodeGroups.values()) {			
			group.computeBorders();
			
			double groupWidth = group.maxX - group.minX;			
			double avgX = groupWidth / 2.0;
			// This shifts each level left by half its width, centring it on x = 0.
			double xOffset = avgX - group.maxX;
			
			for (TGNode node : group.nodes) {				
				node.setX(node.getX() + xOffset);
				node.setY(node.getY() + (yOffset * 600));
			}
			yOffset++;
		}
		
		/* Finally, give intra level edges a heavier display weight than cross level edges */
		TGForEachEdge edgeLengthifier =
			new TGForEachEdge() {
				@Override
				public void forEachEdge(TGEdge edge) {
					Edge me = edge.getEdge();
					if (me.getSourceNode().getContainer().equals(me.getTargetNode().getContainer())) {
						// Edges within one node set get weight 5 and those between node sets get
						// 0.5, so the weights drawn after this call set the two kinds apart.
						edge.setDisplay_weight(5.0f);
					} else {
						edge.setDisplay_weight(0.5f);						
					}
				}
		};
		controller.setShowEdgeWeights(true);
		controller.getTgPanel().getAllNodes().forAllEdges(edgeLengthifier);
		
		controller.getTgPanel().updateDrawPositions();
		controller.repaint();	
		controller.runAutoZoom();
	}
}
