/*
 * Maps a renderer type name to a node renderer. A null or unrecognized name falls back to the
 * medium renderer, and "small" yields a spot renderer.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

public class NodeRendererFactory {
	public static AbstractNodeRenderer createRenderer(String type,TGNode n,String shapeKey, TouchgraphCanvas wl) {
		
		if (type==null) return new MediumNodeRenderer(n,wl,shapeKey);
		
		if (type.equals("pixel")) return new PixelNodeRenderer(n,wl,shapeKey);
		if (type.equals("small")) return new SpotNodeRenderer(n,wl,shapeKey);
		if (type.equals("medium")) return new MediumNodeRenderer(n,wl,shapeKey);
		if (type.equals("large")) return new LargeNodeRenderer(n,wl,shapeKey);
		if (type.equals("image")) return new ImageNodeRenderer(n,wl,shapeKey);
		
		return new MediumNodeRenderer(n,wl,shapeKey);
	}
}
