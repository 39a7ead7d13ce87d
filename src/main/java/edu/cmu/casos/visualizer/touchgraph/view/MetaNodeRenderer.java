/*
 * A large renderer whose width and height come from its MetaNode, so the drawn shape grows with
 * the member count.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

public class MetaNodeRenderer extends LargeNodeRenderer {
	private MetaNode metaNode;
	
	public MetaNodeRenderer(MetaNode metaNode,TouchgraphCanvas wl,String type) {
		super(metaNode,wl,type);
		this.metaNode = metaNode;
	}
	
	public int getHeight() {
		return metaNode.getHeight();
	}
	
	public int getWidth() {
		return metaNode.getWidth();
	}
	
	
}
