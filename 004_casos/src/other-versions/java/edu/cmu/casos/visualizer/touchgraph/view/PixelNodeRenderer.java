/*
 * Draws a node as a fixed 4-pixel square centred on its draw point and filled with the border
 * colour. A label is added through MediumNodeRenderer's label routine when the node data asks for
 * one.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Graphics;

/** renders a node as a small square.
 * 
 */
public class PixelNodeRenderer extends AbstractNodeRenderer {
	private VisualizerController controller;
	
	public PixelNodeRenderer(TGNode n, TouchgraphCanvas wl, String shapeName) {
		super(n, wl, shapeName);
		// Without a canvas the constructor stops here, leaving controller null and the shape key
		// unchanged.
		if (wl == null) return;
		this.controller = wl.getController();
		n.setShapeKey("spot");
	}
	
	public String getType() {
		return "pixel";
	}
	
	public int getHeight() {
		return 4;
	}
	
	public int getWidth() {
		return getHeight();
	}
	
	public void paintInternal(Graphics g, int drawLabels, String label) {
		paintInternal(g, drawLabels, label, getNodeData().drawx(), getNodeData().drawy());
	}
	
	public void paintInternal(Graphics g, int drawLabels, String label, int drawX, int drawY) {
		int size = getWidth();
		int diff = size/2;
		// With size 4 and diff 2, a node at (100,50) fills x 98..101 and y 48..51.
		int sx = (drawX)-diff;
		int sy = (drawY)-diff;
		
	
		g.setColor(super.getPaintBorderColor());
		g.fillRect(sx,sy,size,size);
		
		if (getNodeData().drawLabels()) {
			// A label passed in overrides the node data's own label.
			String lbl = label == null ? getNodeData().lbl() : label;
			MediumNodeRenderer.paintLabel(g, sx, sy, getNodeData(), super.getFontColor(), drawLabels, lbl, size, controller);

		}
	}
	
}
