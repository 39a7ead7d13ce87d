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
 * This class contains methods that are used by several edge renders to draw edges, create and manipulate colors.
 */

public class EdgeRenderer {
    // 15 degrees in radians
    private static final double ARROW_ANGLE = 0.2617993877991494;

    public EdgeRenderer() {
    }


    /**
     * Draws in a solid straight line between two points
     *
     * @param g      the Graphics object of the image to draw on
     * @param offset offset for the arrow head
     */
    public static void paintEdge(Graphics g, Color fontColor, int sx, int sy, int tx, int ty, boolean curved, DrawableController controller, float opacity, int offset) {
        g.setColor(fontColor);
        drawSmoothLine(g, sx, sy, tx, ty, opacity);
        if (controller.getShowArrows()) {
            paintNormalArrow((Graphics2D) g, sx, sy, tx, ty, offset);
        }
    }


    /**
     * Draws in a solid curved line between two points
     *
     * @param g the Graphics object of the image to draw on
     * @return the Point where the label should be added
     */
    public static Point paintEdge(Graphics g, Color fontColor, int sx, int sy, int tx, int ty, boolean curved, DrawableController controller, float opacity, int offset, int index, QuadCurve2D quad) {
        g.setColor(fontColor);
        if (controller instanceof VisualizerController && ((VisualizerController) controller).areLinksCurved()) {
            Point labelPoint = drawCurvedLine(g, sx, sy, tx, ty, opacity, index, quad);
            if (controller.getShowArrows()) {
                // The arrow direction is taken from the label point, not the source, so the head
                // follows the bend into the target instead of the straight chord.
                paintNormalArrow((Graphics2D) g, labelPoint.x, labelPoint.y, tx, ty, offset);
            }
            return labelPoint;
        } else {
            drawSmoothLine(g, sx, sy, tx, ty, opacity);
            if (controller.getShowArrows()) {
                paintNormalArrow((Graphics2D) g, sx, sy, tx, ty, offset);
            }
            // The sum is done in float so large coordinates cannot overflow int; the cast
            // truncates, so 3 and 4 give 3.
            return new Point((int) ((((float) sx + tx) / 2)), (int) ((((float) sy + ty) / 2)));
        }
    }


    /**
     * Draws in a dotted straight line between two points
     *
     * @param g the Graphics object of the image to draw on
     */
    public static void paintDottedEdge(Graphics g, Color fontColor, int sx, int sy, int tx, int ty, boolean curved, DrawableController controller, float opacity, int offset) {
        g.setColor(fontColor);
        drawDottedLine(g, sx, sy, tx, ty, opacity);
        if (controller.getShowArrows()) {
            paintNormalArrow((Graphics2D) g, sx, sy, tx, ty, offset);
        }
    }

    /**
     * Draws in a dotted curved line between two points
     *
     * @param g the Graphics object of the image to draw on
     * @return the Point where the label should be added
     */
    public static Point paintDottedEdge(Graphics g, Color fontColor, int sx, int sy, int tx, int ty, boolean curved, DrawableController controller, float opacity, int offset, int index, QuadCurve2D quad) {
        g.setColor(fontColor);
        if (controller instanceof VisualizerController && ((VisualizerController) controller).areLinksCurved()) {
            Point p = drawCurvedLine(g, sx, sy, tx, ty, opacity, index, quad, true);
            if (controller.getShowArrows()) {
                paintNormalArrow((Graphics2D) g, p.x, p.y, tx, ty, offset);
            }
            return p;
        } else {
            drawDottedLine(g, sx, sy, tx, ty, opacity);
            if (controller.getShowArrows()) {
                paintNormalArrow((Graphics2D) g, sx, sy, tx, ty, offset);
            }
            return new Point((int) ((((float) sx + tx) / 2)), (int) ((((float) sy + ty) / 2)));
        }

    }

    /**
     * Draws in a dotted black, straight line between two points
     *
     * @param g       the Graphics object of the image to draw on
     * @param offset  offset for the arrow head
     * @param opacity thickness of the line
     */
    public static void paintCommentEdge(Graphics g, Color fontColor, int sx, int sy, int tx, int ty, boolean curved, DrawableController controller, float opacity, int offset) {
        g.setColor(fontColor);
        drawDottedLine(g, sx, sy, tx, ty, opacity);
        // Unlike paintEdge, the arrow is drawn whatever getShowArrows says.
        paintNormalArrow((Graphics2D) g, sx, sy, tx, ty, offset);
    }

    /**
     * Draws a solid line with a filled arrow head between two points
     *
     * @param g       the Graphics object of the image to draw on
     * @param offset  offset for the arrow head
     * @param opacity thickness of the line
     */
    public static void paintVector(Graphics g,
                                   Color fontColor,
                                   int sx,
                                   int sy,
                                   int tx,
                                   int ty,
                                   DrawableController controller,
                                   float opacity,
                                   int offset) {
        g.setColor(fontColor);
        drawSmoothLine(g, sx, sy, tx, ty, opacity);
        // The arrow is always drawn here, whatever getShowArrows says.
        paintNormalArrow((Graphics2D) g, sx, sy, tx, ty, offset);
    }

    /**
     * Draws in a dotted straight line between two points
     */
    static void drawDottedLine(Graphics g, int sx, int sy, int tx, int ty, float opacity) {
        Graphics2D g2 = (Graphics2D) g;
        Stroke old = g2.getStroke();
        // The opacity value is used as the stroke width, scaled by 8, so 0.5 gives a 4 pixel line.
        // The one-element dash array means 10 pixels on, 10 off.
        opacity *= 8.0f;
        {   //make dotted line
            float[] dash = new float[1];
            dash[0] = 10;
            g2.setStroke(new BasicStroke(opacity, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10, dash, 0));
        }
        g2.draw(new Line2D.Float(sx, sy, tx, ty));
        // Restore the caller's stroke so that this width and dash don't carry into later drawing.
        g2.setStroke(old);
    }


    /**
     * Draws a looped edge
     */
    static void drawLoopedEdge(Graphics2D g, int sx, int sy, Color fontColor, int xOffset, int yOffset) {
        g.setColor(fontColor);
        int loopSize = 25;
        int loopRadius = loopSize / 2;
        // This is a 25 pixel circle centred at (sx + xOffset, sy - yOffset). It starts at the left
        // and sweeps 270 degrees clockwise, leaving one quarter open.
        g.drawArc(sx + xOffset - loopRadius, sy - yOffset - loopRadius, loopSize, loopSize, 180, -270);

        Composite oc = g.getComposite();
        g.setComposite(edu.cmu.casos.visualizer.touchgraph.view.EdgeRenderer.makeComposite(1.0f));
        g.setComposite(oc);
    }

    /**
     * Draws an arrow
     */
    static void paintNormalArrow(Graphics2D g,
                                 int sx,
                                 int sy,
                                 int tx,
                                 int ty,
                                 int relsize) {
        int ARROWHEIGHT = 15;
        double base_angle;
        double yy = Math.abs((double) (ty - sy));
        double xx = Math.abs((double) (tx - sx));
        // this should give a range of values between 0 and PI/2
        if (xx == 0) {
            base_angle = Math.PI / 2;
        } else {
            base_angle = Math.atan(yy / xx);
        }

        int px = tx;
        int py = ty;

        if (sy > ty) {
            base_angle *= -1;
            // if sy>ty then mirror the angle so that it points upwards
        }
        // Negating both the angle and the height flips only the x offsets of the vertices, because
        // cos is even and sin is odd. This mirrors the head left to right, and relsize is negated
        // so the pull-back follows the same flip.
        if (sx > tx) {
            base_angle *= -1;
            ARROWHEIGHT *= -1;
            relsize *= -1;
            // if sx>tx then change sign for x coordinates for arrowhead vertices
        }

        int x1, x2, y1, y2;

        // coordinates of one of the arrowhead vertices (the one rotated by
        // ARROW_ANGLE)
        x1 = (int) (-ARROWHEIGHT * Math.cos(base_angle + ARROW_ANGLE) + tx);
        y1 = (int) (-ARROWHEIGHT * Math.sin(base_angle + ARROW_ANGLE) + ty);

        // coordinates of the other vertex (rotated by -ARROW_ANGLE)
        x2 = (int) (-ARROWHEIGHT * Math.cos(base_angle - ARROW_ANGLE) + tx);
        y2 = (int) (-ARROWHEIGHT * Math.sin(base_angle - ARROW_ANGLE) + ty);

        // relsize moves the arrowhead back along the edge so that it appears
        // outside the target node, not inside.
        int relx, rely;
        relx = (int) (-relsize * Math.cos(base_angle));
        rely = (int) (-relsize * Math.sin(base_angle));

        int[] xpoints = {px + relx, x1 + relx, x2 + relx};
        int[] ypoints = {py + rely, y1 + rely, y2 + rely};
        g.fillPolygon(xpoints, ypoints, 3);
    }

    /**
     * Draws a smooth line between two points
     */
    static void drawSmoothLine(Graphics g, int sx, int sy, int tx, int ty, float opacity) {
        Graphics2D g2 = (Graphics2D) g;
        Stroke old = g2.getStroke();
        opacity *= 8.0f;
        g2.setStroke(new BasicStroke(opacity, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.draw(new Line2D.Float(sx, sy, tx, ty));
        g2.setStroke(old);
    }


    /**
     * Draws a solid curved line
     */
    static Point drawCurvedLine(Graphics g,
                                int sx,
                                int sy,
                                int tx,
                                int ty,
                                float opacity,
                                int multies,
                                QuadCurve2D quad) {
        return edu.cmu.casos.visualizer.touchgraph.view.EdgeRenderer.drawCurvedLine(g, sx, sy, tx, ty, opacity, multies, quad, false);
    }

    /**
     * Draws a curved line
     *
     * @return the point where the label should be added
     */
    static Point drawCurvedLine(Graphics g,
                                int sx,
                                int sy,
                                int tx,
                                int ty,
                                float opacity,
                                int multies,
                                QuadCurve2D quad,
                                boolean dotted) {
        Graphics2D g2 = (Graphics2D) g;
        // Each parallel edge index moves the control point 25 pixels further from the chord
        // midpoint. Index 0 puts it on the chord, which draws a straight line.
        double offset = 25.0 * multies;
        double xx = (((float) sx + tx) / 2);
        double yy = (((float) sy + ty) / 2);
        double x1;
        double y1;
        Point labelPoint = null;
        // Horizontal and vertical chords are handled apart, since a vertical chord would divide by
        // zero in the slope. Here the label point is the control point itself, twice as far from
        // the chord as the curve's peak.
        if (sy == ty) {
            x1 = xx;
            y1 = yy + offset;
            labelPoint = new Point((int) x1, (int) y1);
        } else if (sx == tx) {
            y1 = yy;
            x1 = xx + offset;
            labelPoint = new Point((int) x1, (int) y1);
        } else {
            // The slope is negated so that (sin, cos) of this angle is a unit vector at right
            // angles to the chord, with a positive y part. The curve therefore always bulges
            // toward larger y, whichever way the edge runs, and edges A to B and B to A with the
            // same index get the same curve. Example: slope 1 gives -45 degrees and a control
            // offset of (-0.71, 0.71) times offset.
            double base_angle = Math.atan(-1 * (((float) ty - sy) / ((float) tx - sx)));

            x1 = xx + offset * Math.sin(base_angle);
            y1 = yy + offset * Math.cos(base_angle);

            // Halfway to the control point is exactly the curve's point at t = 0.5, because a
            // quadratic curve's midpoint is (start + 2 * control + end) / 4.
            labelPoint = new Point((int) (xx + ((offset * Math.sin(base_angle)) / 2)), (int) (yy + ((offset * Math.cos(base_angle)) / 2)));
        }

        Stroke old = g2.getStroke();
        opacity *= 8.0f;
        if (dotted) {
            float[] dash = new float[1];
            dash[0] = 10;
            // The dotted curve uses a fixed 3 pixel width; opacity only sets the width of the
            // solid curve.
            g2.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10, dash, 0));
        } else {
            g2.setStroke(new BasicStroke(opacity, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        }
        // The caller's quad is overwritten, so after return it holds this edge's drawn curve.
        quad.setCurve(sx, sy, x1, y1, tx, ty);
        g2.draw(quad);
        g2.setStroke(old);

        return labelPoint;
    }

    private static AlphaComposite makeComposite(float opacity) {
        return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
    }

    /**
     * Determines the appropriate color for the current edge
     *
     * @param c    the default color
     * @param m    specifies if the mouse if over the edge or not
     * @param from the source node
     * @param to   the target node
     * @return the color for the edge
     */
    public static Color getEdgeColor(Color c,
                                     boolean m,
                                     DrawableController controller,
                                     DrawableNode from,
                                     DrawableNode to) {
        // Black-and-white mode wins over mouse-over. from and to are only read for styles 0 and 1;
        // any other style keeps c.
        if (controller.getBlackAndWhiteOnly()) {
            c = Color.black;
        } else if (m) {
            c = TGEdge.MOUSE_OVER_COLOR;
        } else {
            if (controller.getEdgeColorStyle() == 0) {
                c = from.getColor();
            } else if (controller.getEdgeColorStyle() == 1) {
                c = to.getColor();
            } // else keep the given color
        }
        return c;
    }


    /**
     * Rounds the value to the nearest multiple of 128, minus one, and not below zero
     */
    public static int modifyColor(int a) {
        int b;
        int c;

        // Remainders up to 64 round down and those above round up. Example: 200 gives 255, 190
        // gives 127, and 64 gives -1, which is clamped to 0. Negative input always gives 0.
        b = a / 128;
        if (a % 128 > 64) {
            b++;
        }
        c = 128 * b - 1;
        c = Math.max(c, 0);
        return c;
    }

    /**
     * Determines the appropriate color for the current edge
     *
     * @param c    the color
     * @param from the source node
     * @param to   the target node
     * @return the color for the edge
     */
    public static Color getEdgeColor(Color c, DrawableController controller, DrawableNode from, DrawableNode to) {
        return edu.cmu.casos.visualizer.touchgraph.view.EdgeRenderer.getEdgeColor(c, false, controller, from, to);
    }

}
