/*
 * Arranges the members of every meta-node in a circle around that meta-node's drawn position.
 * findMetaNodes collects the meta-nodes and records the smallest and largest member count.
 * layoutstuff then sizes each circle from that range, spreads the members at equal angles, and
 * calls placeNode for each one. runIn2D must be used so that the counting happens before the
 * placing.
 */
package edu.cmu.casos.visualizer.layout;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.ArrayList;
import java.util.List;

public class CircleGroupsLayout
{
	private VisualizerController controller;
	private List<MetaNode> metaNodes;
	/**
	 * The extremes start at the opposite integer limits so that the first meta-node seen sets both
	 * of them.
	 */
	private int maxMetaSize = Integer.MIN_VALUE;
	private int minMetaSize = Integer.MAX_VALUE;
	private final int maxRadius = 50;
	private final int minRadius = 10;

	public CircleGroupsLayout(VisualizerController controller)
	{
		this.controller = controller;
	}

	public void runIn2D()
	{
		findMetaNodes();

		layoutstuff();
	}

	private void findMetaNodes()
	{
		metaNodes = new ArrayList<MetaNode>();

		controller.getAllNodes().forAllNodes(new TGForEachNode()
		{
			public void forEachNode(TGNode node)
			{
				if (node instanceof MetaNode)
				{
					MetaNode metaNode = (MetaNode) node;
					metaNodes.add(metaNode);

					maxMetaSize = Math.max(maxMetaSize, metaNode.getComponentNodesCollection().size());
					minMetaSize = Math.min(minMetaSize, metaNode.getComponentNodesCollection().size());
				}
			}
		});


	}

	private void layoutstuff()
	{
		int metaSizeRange = maxMetaSize - minMetaSize;
		int radiusRange = 40;	//hard code

		// Layout is stopped so that it does not move nodes away from their fixed circle positions.
		controller.stopLayout();

		for (MetaNode metaNode: metaNodes)
		{
			List children = metaNode.getComponentNodesCollection();
            // Gives a value from 0 to 1. With sizes from 2 to 6, a meta-node of 4 gets 0.5 and
            // radius 10 + 20 = 30. If every meta-node has the same size, 0/0 gives NaN, the int
            // cast makes it 0, and the radius is minRadius.
            float radiusFactor = (float) (children.size() - minMetaSize) / metaSizeRange;
    		int radius = minRadius + (int) (radiusFactor*radiusRange);
    		// Members are evenly spaced, starting at angle 0, which is directly to the right of
    		// the parent.
    		double per_child_angle = 2.0*Math.PI/ children.size();

    		for(int j = 0; j < children.size(); j++)
    		{
    			TGNode nodeInMetaNode = (TGNode) children.get(j);
    			placeNode(radius, j*per_child_angle, metaNode, nodeInMetaNode);
    		}
		}

		controller.repaint();
		controller.runAutoZoom();
	}

	private void placeNode(int radius, double angle, MetaNode parent, TGNode node)
	{
		double y_dist = Math.sin(angle);
    	double x_dist = Math.cos(angle);

    	double y = radius * y_dist;

    	node.setDrawX(parent.getDrawX() + x_dist * radius);
    	node.setDrawY(parent.getDrawY() + y);

    	// Updating the draw coordinates alone is not enough, so the node's layout position is
    	// re-derived from them.
    	controller.getTgPanel().updatePosFromDraw(node);
	}
}
