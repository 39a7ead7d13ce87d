/*
 * Draws one node as a large shape: a gradient body, a border, an optional outer ring, a selection
 * outline and a centered label. The constructor fixes the shape once, from the node's own
 * large-node shape or else from its type string. getWidth and getHeight size the shape from the
 * label text that paintInternal measures at the start of each paint. paintInternal sets the alpha,
 * fills the body, then draws the border and the selection outline over it. It restores paint and
 * composite before drawing the label.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.VisualizerOrgNode;
import edu.cmu.casos.visualizer.touchgraph.RoundGradientPaint;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Point2D;

public class LargeNodeRenderer extends AbstractNodeRenderer {
	
	/**
	 * Set once in the constructor. Every later size and drawing branch switches on this value.
	 */
	private Shape nodeShape;
	public static final Shape SHAPE_DEFAULT = Shape.SHAPE_RECTANGLE;

	/**
	 * Type is matched ignoring case and before the VisualizerOrgNode check, so a VisualizerOrgNode
	 * of type "task" still gets a hexagon. A shape key is set only when no shape came from the
	 * node.
	 */
	public LargeNodeRenderer(TGNode n,TouchgraphCanvas tgcanvas, String type) {
		super(n,tgcanvas,type);
		Shape s = n.getLargeNodeShape();
		if (s !=null){
			nodeShape = s;
		} else {
			
			if (type.equalsIgnoreCase("agent")){
				nodeShape = Shape.SHAPE_CIRCLE;
			}
			else if (type.equalsIgnoreCase("knowledge")){
				nodeShape = Shape.SHAPE_RECTANGLE;
			}
			else if (type.equalsIgnoreCase("resource")){
				nodeShape = Shape.SHAPE_ELLIPSE;
			}
			else if (type.equalsIgnoreCase("task")){
				nodeShape = Shape.SHAPE_HEXAGON;
			}
			else if (type.equalsIgnoreCase("MetaNode")){
				nodeShape = Shape.SHAPE_CIRCLE;
			} 
			else if ((n.getOrgNode() != null) && 
					(n.getOrgNode() instanceof VisualizerOrgNode)){
				nodeShape = Shape.SHAPE_CIRCLE;
			}
			else {
				nodeShape = SHAPE_DEFAULT;
			}
			n.setShapeKey(Defaults.getLShapeKey(type));

		}
	}

	public Shape getShape(){
		return nodeShape;
	}
	
	public Color getFontColor(TouchgraphCanvas tgcanvas) {
		
		if (getNodeData().blackAndWhiteOnly()) {
			return Color.BLACK;
		} else {
			return Color.BLACK;
		}
	}
	
	public int getVisualizerOrgNodeSize(){
		final IProperty nodeProp = ((VisualizerOrgNode) 
				node.getOrgNode()).getProperty("Total Node Count");
		int nodeCountVal = 1;
		if (nodeProp != null)
			nodeCountVal = Integer.parseInt(nodeProp.getValue());
		// The square root is truncated before multiplying, then the result is clamped to 5..200.
		// For example, a count of 50 gives 7*5=35, 2000 gives 44*5=220, capped to 200, and 0 gives
		// 5. A non-numeric property makes parseInt throw.
		return Math.max(Math.min((int)Math.sqrt(nodeCountVal) * 5, 200), 5);
	}
	
	/**
	 * VisualizerOrgNode nodes are square and sized by node count. Circles are a fixed 40. Other
	 * shapes use the label height plus 10, or 30 without labels. getWidth follows the same pattern
	 * with text width plus 12.
	 */
	public int getHeight() {
		if ((node.getOrgNode() != null) && (node.getOrgNode() instanceof VisualizerOrgNode)){
			return getVisualizerOrgNodeSize();
		} else {
			if (nodeShape == Shape.SHAPE_CIRCLE) return 40;
			
			if (getNodeData().drawLabels()) {
				return getNodeData().currentTextHeight() + 10;
			} else {
				return 30;
			}
		}
	}

	public int getWidth() {
		if ((node.getOrgNode() != null) && (node.getOrgNode() instanceof VisualizerOrgNode)){
			return getVisualizerOrgNodeSize();
		} else {
			if (nodeShape == Shape.SHAPE_CIRCLE) return 40;
			
			if (getNodeData().drawLabels() && nodeShape != Shape.SHAPE_CIRCLE) {
				return getNodeData().currentTextWidth() + 12;
			} else {
				return 30;
			}
		}
	}
	
	@Override
	public void paintInternal(Graphics g, int i, String string) {
		paintInternal(g, i, string, getNodeData().drawx(), getNodeData().drawy());
	}

	@Override
	void paintInternal(Graphics g, int pass, String s, int currentDrawx, int currentDrawy) {
		// The label size is stored on the node data here, so getWidth and getHeight below size the
		// shape from the current font.
		getNodeData().currentTextWidth = g.getFontMetrics().stringWidth(getNodeData().lbl());
		getNodeData().currentTextHeight = g.getFontMetrics().getHeight();

		// Alpha is 0.6, or 0.8 under the mouse, and 1 in grayscale. It is applied only when
		// transparency is on and the node is not black and white.
		float alpha = (float)0.6;
		if (getNodeData().mouseOverNode()) {
			alpha = (float)0.8;
		}
		if (getNodeData().grayScale()) {
			alpha = 1;
		}
		
		Graphics2D g2 = (Graphics2D) g;
		Composite originalComposite = g2.getComposite();
		if (getNodeData().transparencyEffectsEnabled() && !getNodeData().blackAndWhiteOnly() ) {
			g2.setComposite(makeComposite(alpha));
		}

		if (node.getTgPanel() != null) {
			g2.setFont(getNodeData().font());
		}
		int drawx, drawy, h, w;
		drawx = currentDrawx;
		drawy = currentDrawy;
		h = getHeight();
		w = getWidth();
		// d is taken before the ellipse grows, so rounded corners follow the unenlarged height.
		final int d = h / 2;

		if (nodeShape == Shape.SHAPE_ELLIPSE) {
			h += 4;
			w += 6;
		}
		final Color UVU = getBackgroundColor();
		Paint originalPaint = g2.getPaint();
		RoundGradientPaint gp;

		// A node being removed fades: alpha drops to the smaller of the current value and
		// massfade.
		if (getNodeData().markedForRemoval() && getNodeData().transparencyEffectsEnabled()) {
			alpha = Math.min(alpha,
					new Float(getNodeData().massfade()).floatValue());
			if (!getNodeData().blackAndWhiteOnly()) {
				g2.setComposite(makeComposite(alpha));
			}
		}

		Color c;
		// The gradient runs from a brightened background color to the same color darkened twice.
		// The darkening is skipped in grayscale, and the hovered state starts one step brighter.
		if (getNodeData().mouseOverNode()) {
			c = new Color(UVU.brighter().getRed(), UVU.brighter()
					.getGreen(), UVU.brighter().getBlue(), 255).brighter();
		
			Color c2 = new Color(c.getRed(), c.getGreen(), c.getBlue(), 255);

			if (!getNodeData().grayScale()) {
				c2 = c2.darker().darker();
			}
			gp = new RoundGradientPaint(drawx - w / 4, drawy
					- h / 2, c, new Point2D.Double(w / 2, h), c2);
		} else {
			c = new Color(UVU.getRed(), UVU.getGreen(), UVU.getBlue(),
					255).brighter();
			
			Color c2 = new Color(c.getRed(), c.getGreen(), c.getBlue(), 255);

			if (!getNodeData().grayScale()) {
				c2 = c2.darker().darker();
			}

			gp = new RoundGradientPaint(drawx - w / 4, drawy
					- h / 2, c, new Point2D.Double(w / 2, h), c2);
		}

		g2.setPaint(gp);
		
		// In black-and-white mode the gradient is dropped for a solid color.
		if (getNodeData().blackAndWhiteOnly()) {
			g2.setPaint(originalPaint);
			g2.setColor(c);
		}

		final int hsize = 0 / 2;
		final int hwidth = 12;
		final int hh = 2;
		final int w2 = w / 2;
		final int hw2 = hwidth / 2;
		// Hexagon vertices, starting bottom-left and going clockwise. Its flat top and bottom sit
		// 6 px inside the box edge, and its side tips extend 6 px past it. It is 2 px taller at
		// each end. With w=40, the tips are at drawx-26 and drawx+26.
		int nxpoints[] = { (drawx + hw2 - w2), (drawx + hw2 - w2 - hwidth), (drawx + hw2 - w2), (drawx - hw2 + w2),
				(drawx - hw2 + w2 + hwidth), (drawx - hw2 + w2) };
		int nypoints[] = { (drawy + h / 2 + hh), (drawy ), (drawy - h / 2 - hh), (drawy - h / 2 - hh),
				(drawy ), (drawy + h / 2 + hh) };
		
		// The ring box is the unenlarged size plus 10 px on each side. With w=40 it is 60 wide and
		// starts at drawx-30.
		if (getNodeData().drawRing()) {
			int outerBorder = 10;
			int borderSizeWidth = getWidth();
			int borderSizeHeight = getHeight();
			MediumNodeRenderer.paintRing(g,drawx-(borderSizeWidth/2)-outerBorder,drawy-(borderSizeHeight/2)-outerBorder, 
					getNodeData(), super.getPaintBorderColor(), borderSizeWidth+(2*outerBorder),borderSizeHeight+(2*outerBorder));
		}

		drawNodeBody(g2, drawx, drawy, w, h, d, hsize, w2, nxpoints, nypoints);
		
		Stroke originalStroke = g2.getStroke();
		// The selection outline, a 2 px black line, is drawn over the 4 px white border that
		// drawNodeEdge uses for selected nodes.
		drawNodeEdge(g2, drawx, drawy, w, h, d, w2, nxpoints, nypoints);
		
		drawNodeSelectionHighlight(g2, drawx, drawy, w, h, d, w2, nxpoints, nypoints);
		
		// Only a selected node changed the stroke, so only then is it restored.
		if (getNodeData().isCurrentlySelected()) {
			g2.setStroke(originalStroke);
		}

		// Paint and composite are reset before the label so the text is drawn opaque and solid.
		g2.setPaint(originalPaint);
		g2.setComposite(originalComposite);
		if (getNodeData().drawLabels()) {
			drawLabel(g, g2, drawx, drawy, s);
		}
	}
	
	private void drawLabel(Graphics g, Graphics2D g2, int drawx, int drawy, String s){

		Color fc = null;
		if (Math.pow((double) getBackgroundColor().getRed() / 256, 2)
				+ Math.pow((double) getBackgroundColor().getGreen() / 256, 2)
				+ Math.pow((double) getBackgroundColor().getBlue() / 256, 2) > 0.5) {
			fc = Color.black;
		} else {
			fc = Color.white;
		}

		fc = super.getFontColor();

		// Grayscale picks the label color by weighted luminance (0.3, 0.59, 0.11). For example,
		// pure red gives 76, at most 128, so the label is white.
		if (getNodeData().grayScale()) {
			final Color c2 = node.getColor();
			int gray = (int) (c2.getRed() * .3 + c2.getGreen() * .59 + c2
					.getBlue() * .11);
			if (gray > 128) {
				fc = Color.black;
			} else {
				fc = Color.white;
			}
		}
		g2.setColor(fc);

		if (node.getTgPanel() != null) {
			g.setFont(node.tgPanel.getController().font);
		}
		FontMetrics fm = g.getFontMetrics();


		String label;
		if (s == null) {
			label = getNodeData().lbl();
		} else {
			label = s;
		}
		
		// The text is centered horizontally on the measured label width. The baseline is offset by
		// half of (ascent minus descent) so the glyphs center on drawy.
		g.drawString(label, drawx
				- (getNodeData().currentTextWidth()) / 2, drawy
				+ (fm.getAscent() - fm.getDescent()) / 2);
	}

	private void drawNodeSelectionHighlight(Graphics2D g2, int drawx, int drawy, int w,
			int h, final int d, int w2, int[] nxpoints, int[] nypoints) {
		
		if (getNodeData().isCurrentlySelected()) {
			final Stroke st2 = new BasicStroke(2f);
			g2.setStroke(st2);
			g2.setColor(Color.black);

			if (nodeShape == Shape.SHAPE_ROUNDRECT) {
				g2.drawRoundRect(drawx - w2, drawy - h / 2, w, h, d, d);
			} else if (nodeShape == Shape.SHAPE_ELLIPSE) {
				trace.out("draw oval");
				g2.drawOval(drawx - w2, drawy - h / 2, w, h);
			} else if (nodeShape == Shape.SHAPE_CIRCLE) {
				// Circles use the width for both dimensions, so they stay round even when the
				// height differs.
				g2.drawOval(drawx - w2, drawy - w2, w, w);
			} else if (nodeShape == Shape.SHAPE_HEXAGON) {
				g2.drawPolygon(nxpoints, nypoints, nxpoints.length);
			} else {
				g2.drawRect(drawx - w2, drawy - h / 2, w, h);
			}
		}
	}
	
	private void drawNodeEdge(Graphics2D g2, int drawx, int drawy, int w,
			  int h, final int d, int w2, int[] nxpoints, int[] nypoints) {

		g2.setColor(getPaintBorderColor());
		

		if (getNodeData().isCurrentlySelected()) {
			g2.setColor(Color.white);
			final Stroke st = new BasicStroke(4f);
			g2.setStroke(st);
		}

		if (nodeShape == Shape.SHAPE_ROUNDRECT) {
			g2.drawRoundRect(drawx - w2, drawy - h / 2, w, h, d, d);
		} else if (nodeShape == Shape.SHAPE_ELLIPSE) {
			g2.drawOval(drawx - w2, drawy - h / 2, w, h);
		} else if (nodeShape == Shape.SHAPE_CIRCLE) {
			g2.drawOval(drawx - w2, drawy - w2, w, w);
		} else if (nodeShape == Shape.SHAPE_HEXAGON) {
			g2.drawPolygon(nxpoints, nypoints, nxpoints.length);
		} else {
			g2.drawRect(drawx - w2, drawy - h / 2, w, h);
		}
	}
		
	
	/**
	 * Each branch repeats the geometry of drawNodeEdge so that fill and border line up. Anything
	 * not listed falls to a plain rectangle.
	 */
	private void drawNodeBody(Graphics2D g2, int drawx, int drawy, int w,
			  int h, final int d, final int hsize, int w2, int[] nxpoints, int[] nypoints) {

		if (nodeShape == Shape.SHAPE_ROUNDRECT) {
			g2.fillRoundRect(drawx - w2 + hsize, drawy - h / 2 + hsize, w - hsize, h - hsize, d, d);
		} else if (nodeShape == Shape.SHAPE_ELLIPSE) {
			g2.fillOval(drawx - w2 + hsize, drawy - h / 2 + hsize, w - hsize, h - hsize);
		} else if (nodeShape == Shape.SHAPE_CIRCLE) {
			g2.fillOval(drawx - w2 + hsize, drawy - w2 + hsize, w - hsize, w - hsize);
		} else if (nodeShape == Shape.SHAPE_HEXAGON) {
			g2.fillPolygon(nxpoints, nypoints, nxpoints.length);
		} else {
			g2.fillRect(drawx - w2 + hsize, drawy - h / 2 + hsize, w - hsize,h - hsize);
		}
	}
	
	
	@Override
	public String getType() {
		return "large";
	}
	
	/**
	 * SRC_OVER blends the node over what is already drawn, at the given opacity.
	 */
	public Composite makeComposite(float alpha) {
		int type = AlphaComposite.SRC_OVER;
		return (AlphaComposite.getInstance(type, alpha));
	}

	public static enum Shape {
		SHAPE_ELLIPSE, SHAPE_CIRCLE, SHAPE_RECTANGLE, SHAPE_ROUNDRECT, SHAPE_HEXAGON
	};
}
