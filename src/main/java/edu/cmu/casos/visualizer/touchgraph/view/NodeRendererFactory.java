/*
 * Maps a renderer type key to a new renderer for the given node and panel, with a null or
 * unrecognized key falling back to MediumNodeRenderer. Keys are compared case-sensitively, so
 * "Pixel" gives the medium renderer.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

public class NodeRendererFactory {

	/*
	 * Creates a new AbstractNodeRenderer instance of the corresponding type.
	 */
	public static AbstractNodeRenderer createRenderer(	String type, TGNode tgNode, String idString, TouchgraphCanvas tgPanel	) {
		
		// The null check comes first so that the equals calls below cannot throw a
		// NullPointerException.
		if ( type == null )
			return new MediumNodeRenderer(tgNode, tgPanel, idString );
		if ( type.equals("pixel") )
			return new PixelNodeRenderer( tgNode, tgPanel, idString );
		if ( type.equals("small") )
			return new SpotNodeRenderer( tgNode, tgPanel, idString );
		if ( type.equals("medium") )
			return new MediumNodeRenderer( tgNode, tgPanel, idString );
		if ( type.equals("large") )
			return new LargeNodeRenderer( tgNode, tgPanel, idString );
		if ( type.equals("image") )
			return new ImageNodeRenderer( tgNode, tgPanel, idString );
		if ( type.equals("pie") )
			return new PieNodeRenderer( tgNode, tgPanel, idString );
		return new MediumNodeRenderer( tgNode, tgPanel, idString );
	}
}
