/*
 * Paints graph edges with Java2D as straight, dashed or quadratic curved lines, with optional
 * filled arrowheads, self-loop arcs and a colour choice. Each public paint method sets the colour,
 * draws the line through drawSmoothLine, drawDottedLine or drawCurvedLine, then calls
 * paintNormalArrow. The overloads that take a QuadCurve2D return a point for placing the label.
 * The line helpers cast the Graphics to Graphics2D, and each restores the stroke it found.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.DrawableController;
import edu.cmu.casos.visualizer.VisualizerController;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;

/**
 * This class does the work of painting the edges of the graph
 * It is a static class that simply paints edges between nodes
 */
public class EdgeRenderer {

	/**
	 * Half-angle, in radians, between the edge direction and each back corner of the arrowhead;
	 * paintNormalArrow widens it when arrow scaling is on.
	 */
	private static final double ARROW_ANGLE = Math.PI / 17;
	private static final double ARROW_LENGTH = 15.0;

	public static void paintEdge(Graphics g, Color col, int x1, int y1, int x2,
			int y2, boolean mouseOver, DrawableController controller,
			float lineThickness, int nodeSize) {
		g.setColor(col);
		drawSmoothLine(g, x1, y1, x2, y2, lineThickness);
		if (controller.getShowArrows()) {
			paintNormalArrow((Graphics2D) g, x1, y1, x2, y2, nodeSize,
					lineThickness, controller.isScaleArrow());
		}
	}

	/**
	 * Curves only when the controller is a VisualizerController reporting curved links; any other
	 * controller falls back to a straight line. In the curved case the arrow is aimed from the
	 * returned point to (x2,y2), so it follows the curve's approach rather than the chord.
	 */
	public static Point paintEdge(Graphics g, Color col, int x1, int y1,
			int x2, int y2, boolean mouseOver, DrawableController controller,
			float lineThickness, int nodeSize, int curveVal,
			QuadCurve2D quadCurve) {
		g.setColor(col);
		// Check to see if the Visualizer Controller is set, and that I can draw
		// curved lines
		if (controller instanceof VisualizerController
				&& ((VisualizerController) controller).areLinksCurved()) {
			Point floatingPoint = drawCurvedLine(g, x1, y1, x2, y2,
					lineThickness, curveVal, quadCurve);
			if (controller.getShowArrows()) {
				paintNormalArrow((Graphics2D) g, floatingPoint.x, floatingPoint.y,
						x2, y2, nodeSize, lineThickness,
						controller.isScaleArrow());
			}
			return floatingPoint;
		} else {
			drawSmoothLine(g, x1, y1, x2, y2, lineThickness);
			if (controller.getShowArrows()) {
				paintNormalArrow((Graphics2D) g, x1, y1, x2, y2, nodeSize,
						lineThickness, controller.isScaleArrow());
			}
			// Float sum, then truncation: (0,0) to (5,3) gives (2,1).
			return new Point((int) (((float) x1 + x2) / 2F), (int) (((float) y1 + y2) / 2F));
		}
	}

	public static void paintDottedEdge(Graphics g, Color col, int x1, int y1,
			int x2, int y2, boolean mouseOver, DrawableController controller,
			float lineThickness, int nodeSize) {
		float[] dashes = new float[1];
		dashes[0] = 10f;
		g.setColor(col);
		drawDottedLine(g, x1, y1, x2, y2, lineThickness, dashes);
		if (controller.getShowArrows()) {
			paintNormalArrow((Graphics2D) g, x1, y1, x2, y2, nodeSize,
					lineThickness, controller.isScaleArrow());
		}
	}

	public static Point paintDottedEdge(Graphics g, Color col, int x1, int y1,
			int x2, int y2, boolean mouseOver, DrawableController controller,
			float lineThickness, int nodeSize, int curveVal,
			QuadCurve2D quadCurve, float[] dashes) {
		g.setColor(col);

		if (controller instanceof VisualizerController
				&& ((VisualizerController) controller).areLinksCurved()) {
			Point floatingPoint = drawCurvedLine(g, x1, y1, x2, y2,
					lineThickness, curveVal, quadCurve, true, dashes);
			if (controller.getShowArrows()) {
				paintNormalArrow((Graphics2D) g, floatingPoint.x, floatingPoint.y,
						x2, y2, nodeSize, lineThickness,
						controller.isScaleArrow());
			}
			return floatingPoint;
		} else {
			drawDottedLine(g, x1, y1, x2, y2, lineThickness, dashes);
			if (controller.getShowArrows()) {
				paintNormalArrow((Graphics2D) g, x1, y1, x2, y2, nodeSize,
						lineThickness, controller.isScaleArrow());
			}
			return new Point((int) (((float) x1 + x2) / 2F), (int) (((float) y1 + y2) / 2F));
		}
	}

	public static void paintCommentEdge(Graphics g, Color col, int x1, int y1,
			int x2, int y2, boolean mouseOver, DrawableController controller,
			float lineThickness, int nodeSize) {
		float[] dashes = new float[1];
		dashes[0] = 10f;
		g.setColor(col);
		drawDottedLine(g, x1, y1, x2, y2, lineThickness, dashes);
		// Unlike paintDottedEdge, the arrow here is drawn whatever getShowArrows returns;
		// paintVector does the same.
		paintNormalArrow((Graphics2D) g, x1, y1, x2, y2, nodeSize, lineThickness,
				controller.isScaleArrow());
	}

	public static void paintVector(Graphics g, Color col, int x1, int y1,
			int x2, int y2, DrawableController controller, float lineThickness,
			int nodeSize) {
		g.setColor(col);
		drawSmoothLine(g, x1, y1, x2, y2, lineThickness);
		paintNormalArrow((Graphics2D) g, x1, y1, x2, y2, nodeSize, lineThickness,
				controller.isScaleArrow());
	}

	/**
	 * BasicStroke reads the dash array cyclically, so the single entry {10} used by callers gives
	 * 10-pixel dashes with 10-pixel gaps.
	 */
	static void drawDottedLine(Graphics g, int x1, int y1, int x2, int y2, float lineThickness, float[] dashes) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke orgPen = g2.getStroke();
		float dashPhaseFloat = 0f;
		int lineStyle = BasicStroke.CAP_BUTT;
		int lineJoint = BasicStroke.JOIN_MITER;
		g2.setStroke(new BasicStroke(lineThickness, lineStyle, lineJoint, 10.0f,
				dashes, dashPhaseFloat));
		g2.draw(new Line2D.Float(x1, y1, x2, y2));
		g2.setStroke(orgPen);
	}

	/**
	 * The arc's 25-pixel box is centred at (x+size, y-size2); it starts at 180 degrees and the
	 * negative extent sweeps 270 degrees clockwise.
	 */
	static void drawLoopedEdge(Graphics2D g2, int x, int y, Color col,
			int size, int size2, float lineThickness) {
		g2.setColor(col);
		int loopSize = 25;
		int loopHalf = loopSize / 2;
		float lineThick = (float) lineThickness;
		Stroke orgPen = g2.getStroke();
		g2.setStroke(new BasicStroke(lineThick, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_ROUND));
		g2.drawArc(x + size - loopHalf, y - size2 - loopHalf,
				loopSize, loopSize, 180, -270);
		g2.setStroke(orgPen);
		Composite cposite = g2.getComposite();
		g2.setComposite(makeComposite(1.0F));
		g2.setComposite(cposite);
	}

	/**
	 * theta comes from atan of the absolute slope, and its sign is then set by which way y and x
	 * run. Example: (0,0) to (10,0) gives theta 0; the tip sits at x2 minus nodeSize and the
	 * corners lie radius pixels behind it at plus and minus spread.
	 */
	static void paintNormalArrow(Graphics2D g2, int x1, int y1, int x2, int y2,
			int nodeSize, float lineThickness, boolean scale) {
		double w = Math.abs((double) (y2 - y1));
		double h = Math.abs((double) (x2 - x1));
		double theta;
		int x3 = x2;
		int y3 = y2;
		// Vertical edge: atan would divide by zero, so theta is set to PI/2, and becomes -PI/2
		// when y1 > y2.
		if (h == 0) {
			theta = Math.PI / 2;
		} else {
			theta = Math.atan(w / h);
		}
		if (y1 > y2) {
			theta *= -1;
		}
		// Arrow length grows with thickness: thickness 1 gives 12, thickness 3 gives 16.
		double radius = 10f + lineThickness * 2f;
		// For leftward edges, negating radius and nodeSize flips the cos and sin terms so the
		// arrow points left instead of right.
		if (x1 > x2) {
			theta *= -1;
			radius *= -1;
			nodeSize *= -1;
		}

		double spread = ARROW_ANGLE;
		if (scale) {
			// Each unit of thickness widens the spread by PI/75, so thickness 2 adds about 0.084
			// rad.
			spread += Math.PI / 75 * lineThickness;
		}
		int x4 = (int) (-radius * Math.cos(theta + spread) + x3);
		int y4 = (int) (-radius * Math.sin(theta + spread) + y3);
		int x5 = (int) (-radius * Math.cos(theta - spread) + x3);
		int y5 = (int) (-radius * Math.sin(theta - spread) + y3);
		// Pulls the whole triangle back by nodeSize along the edge, so the tip meets the node's
		// edge instead of hiding under it.
		int xOffset = (int) (-nodeSize * Math.cos(theta));
		int yOffset = (int) (-nodeSize * Math.sin(theta));
		// Build polygon.
		int[] xPoints = {x3 + xOffset, x4 + xOffset, x5 + xOffset};
		int[] yPoints = {y3 + yOffset, y4 + yOffset, y5 + yOffset};
		// Paint the arrow
		g2.fillPolygon(xPoints, yPoints, 3);

	}

	public static void drawSmoothLine(Graphics g, int x1, int y1, int x2,
			int y2, float lineThickness) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke orgPen = g2.getStroke();
		int capStyle = BasicStroke.CAP_BUTT;
		int jointStyle = BasicStroke.JOIN_ROUND;
		g2.setStroke(new BasicStroke(lineThickness, capStyle, jointStyle));
		Line2D line = new Line2D.Float(x1, y1, x2, y2);
		g2.draw(line);
		g2.setStroke(orgPen);
	}
	
	/**
	 * Draws a curved line and returns a point near the middle of the curve,
	 * used for placing its label and arrow
	 */
	static Point drawCurvedLine(Graphics g, int x1, int y1, int x2, int y2,
			float lineThickness, int curveVal, QuadCurve2D quadCurve) {
		return drawCurvedLine(g, x1, y1, x2, y2, lineThickness, curveVal, quadCurve, false, new float[]{10f});
	}

	/**
	 * The control point is moved off the segment midpoint, perpendicular to it, by dev = 25 *
	 * curveVal; a curveVal of 0 gives a straight curve and a negative one bends to the other side.
	 */
	static Point drawCurvedLine(Graphics g, int x1, int y1, int x2,
			int y2, float lineThickness, int curveVal, QuadCurve2D quadCurve, boolean isDotted, float[] dashes) {
		Graphics2D g2 = (Graphics2D) g;
		// --Compute curve deviations--
		double curveScale = 25;
		double dev = curveScale * curveVal;
		// Coordinates of the control point
		double xa = 0, ya = 0;
		// Coordinates of a midpoint
		double midX = ((float) x1 + x2) / 2F, midY = ((float) y1 + y2) / 2F;
		// c is the point returned for placing the label and arrow
		Point c = null;
		// Deal with vertical or horizontal lines
		if (y1 == y2) {
			xa = midX;
			// Horizontal edge: (0,0) to (100,0) with curveVal 1 puts the control point at (50,25).
			// In the two axis-aligned cases the returned point equals the control point.
			ya = midY + dev;
			c = new Point((int)xa, (int)ya);
		} else if (x1 == x2) {
			xa = midX + dev;
			ya = midY;
			c = new Point((int)xa, (int)ya);
		} else {
			// (sin a, cos a) with tan a = -dy/dx is perpendicular to (dx,dy). Example: (0,0) to
			// (10,10) with dev 25 gives the control point (-12.7, 22.7).
			double offsetAngle = Math.atan(-1.0 * 
					((double) ((float) y2 - y1) / ((float) x2 - x1)));
			xa = midX + dev * Math.sin(offsetAngle);
			ya = midY + dev * Math.cos(offsetAngle);
			// Halfway between midpoint and control point, which is where a quadratic curve passes
			// at t = 0.5; for the example above this is (-3,13) after truncation.
			c = new Point((int)(midX + (dev*Math.sin(offsetAngle))/2d), 
					(int)(midY + (dev*Math.cos(offsetAngle))/2d));
		}

		// Store previous graphics environment
		Stroke orgPen = g2.getStroke();
		// Setup the desired environment
		float dashPhaseFloat = 0f;
		int lineStyle = BasicStroke.CAP_BUTT;
		int lineJoint = BasicStroke.JOIN_MITER;
		// The dotted stroke is fixed at width 3; lineThickness only affects the solid stroke.
		if (isDotted) 
			g2.setStroke(new BasicStroke(3f, lineStyle, lineJoint, 10.0f, dashes,
					dashPhaseFloat));
		else
			g2.setStroke(new BasicStroke(lineThickness, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND));
		// Draw the curved line
		quadCurve.setCurve(x1, y1, xa, ya, x2, y2);
		// setCurve overwrites the caller's quadCurve, so the caller holds the drawn geometry after
		// return.
		g2.draw(quadCurve);
		// Restore previous graphics environment
		g2.setStroke(orgPen);
		return c;
	}

	private static AlphaComposite makeComposite(float alpha) {
		int type = AlphaComposite.SRC_OVER;
		return (AlphaComposite.getInstance(type, alpha));
	}

	/**
	 * The first matching rule wins: black-and-white mode, then mouse-over, then style 0 (source
	 * colour) or style 1 (destination colour). Any other style, or a null node, keeps
	 * standardColor.
	 */
	public static Color getEdgeColor(Color standardColor, boolean mouseOver,
			DrawableController controller, DrawableNode sourceNode,
			DrawableNode destinationNode) {
		Color result = standardColor;
		if (controller.getBlackAndWhiteOnly()) {
			result = Color.black;
		} else if (mouseOver) {
			result = TGEdge.MOUSE_OVER_COLOR;
		} else if (controller.getEdgeColorStyle() == 0) {
			if (sourceNode != null) {
				result = sourceNode.getColor();
			}
		} else if (controller.getEdgeColorStyle() == 1) {
			if (destinationNode != null) {
				result = destinationNode.getColor();
			}
		}
		return result;
	}

	/**
	 * Rounds a channel to a multiple of 128, minus 1, with a floor of 0: 200 gives 255, 100 gives
	 * 127, and 64 or 30 give 0.
	 */
	public static int modifyColor(int i) {
		i = ((i / 128) + ((i % 128 > 64) ? 1 : 0));
		return Math.max(128 * i - 1, 0);
	}

	public static Color getEdgeColor(Color standardColor,
			DrawableController controller, DrawableNode sourceNode,
			DrawableNode destinationNode) {
		return getEdgeColor(standardColor, false, controller, sourceNode,
				destinationNode);
	}
}
