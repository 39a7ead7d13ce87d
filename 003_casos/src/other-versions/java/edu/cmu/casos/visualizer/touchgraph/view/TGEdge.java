/*
 * Holds one drawable link between two TGNodes, together with its value, display weight, color,
 * dash pattern, transparency, curve level and label, and paints it on the canvas. Hit testing
 * measures how far a point lies from the straight segment, or from a fixed spot on a self loop.
 * paint skips links whose endpoints fall off screen on some axis and picks a line width from
 * controller settings. It hands the line, curve or loop drawing to EdgeRenderer and writes a label
 * at the position it returns. The controller is read on every paint and rigidity query, and the
 * static defaults are shared by all instances.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.pluginrelated.MovableEdge;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.QuadCurve2D;

/**
 * TGEdge represents a link in the network, and includes methods for rendering the link and allowing
 * the user to interact with the link.
 */
public class TGEdge extends DrawableEdge<TGNode> implements MovableEdge {

    /**
     * A default group for newly created edges.
     */
    protected static Graph nullGroup = new Graph();
    /**
     * These defaults are static and shared by every edge; the static setters below replace them
     * for all instances.
     */
    public static Color DEFAULT_COLOR = java.awt.Color.decode("#006090").brighter();
    static Color MOUSE_OVER_COLOR = java.awt.Color.decode("#ccddff");
    public static int DEFAULT_LENGTH = 50;
    private static String DEFAULT_EDGETYPE = "double";
    private static float DEFAULT_EDGEVALUE = 1.0f;
    /**
     * Length of the edge
     */
    protected int length = DEFAULT_LENGTH;
    /**
     * Set from outside; while true it enlarges the label font and takes precedence over a custom
     * color in getCurrentColor.
     */
    public boolean mouseOverEdge = false;
    /**
     * Whether the edge is selected or not
     */
    public boolean selected = false;
    /**
     * The associated metamatrix edge object.
     */
    private Object userObject;
    /**
     * The visualizer controller.
     */
    VisualizerController controller;
    /**
     * Indicates how to render a dotted, or dashed, line.
     */
    private float[] dash = {25f};
    /**
     * Transparency of the edge, from 0 to 255
     */
    private int transparency = 255;
    /**
     * Used for rendering edges with labels
     */
    private String linkLabel = "";
    /**
     * If true, use a custom color to render the link.
     */
    private boolean useCustomColor = false;
    /**
     * Moved one step at a time by enlarge and shrink; each step adds half a pixel of width unless
     * edge weights are shown.
     */
    private int sizeOffset = 0;
    /**
     * Rigidity used when link rigidity is not scaled by the edge value.
     */
    private double rigidity = 1.0;
    /**
     * Number of collinear edges on top of one another.
     */
    private int curveLevel = 1;
    /**
     * Number of edges occupying the same curve level.
     */
    private int numberOfCurves = 0;
    /**
     * Rendering of a curved link
     */
    QuadCurve2D q = new QuadCurve2D.Double();
    /**
     * Multiplies the line width only when edge weights are shown.
     */
    protected float display_weight;
    public static final float DEFAULT_WIDTH = 0.25f;
    private boolean dotted = false;

    public TGEdge(TGNode from, TGNode to, String edgeType, float edgeValue, VisualizerController controller) {
        this(from, to, edgeValue, DEFAULT_WIDTH, controller);
    }

    /**
     * Creates a link with a given "edgeValue"
     */
    public TGEdge(TGNode from, TGNode to, float edgeValue, VisualizerController controller) {
        this(from, to, edgeValue, DEFAULT_WIDTH, controller);
    }

    /**
     * Creates a link with a default edgeType: {@link TGEdge#DEFAULT_EDGETYPE} and edgeValue: {@link TGEdge#DEFAULT_EDGEVALUE}
     */
    public TGEdge(TGNode from, TGNode to, VisualizerController controller) {
        this(from, to, DEFAULT_EDGETYPE, DEFAULT_EDGEVALUE, controller);
    }

    /**
     * Creates a link with a given "edgeValue" and display weight
     */
    public TGEdge(TGNode from, TGNode to, float edgeValue, float display_weight, VisualizerController controller) {
        // The endpoints and controller are passed to the superclass and then assigned again here.
        super(from, to, controller);
        this.controller = controller;
        this.from = from;
        this.to = to;
        this.edgeValue = edgeValue;
        this.display_weight = display_weight;
    }

    public static void setEdgeDefaultColor(java.awt.Color color) {
        DEFAULT_COLOR = color;
    }

    public static void setEdgeMouseOverColor(java.awt.Color color) {
        MOUSE_OVER_COLOR = color;
    }

    /**
     * length copies DEFAULT_LENGTH only when a field is initialized, so changing the default later
     * affects only edges created afterwards.
     */
    public static void setEdgeDefaultLength(int edgeDefaultLength) {
        DEFAULT_LENGTH = edgeDefaultLength;
    }

    public int getLength() {
        return length;
    }

    /**
     * Returns the absolute edge value if link rigidity is scaled, otherwise the set rigidity.
     */
    public double getRigidity() {

        // With scaled rigidity the sign of the value is dropped, so an edge value of -3 gives
        // rigidity 3.
        if (controller.getscaleLinkRigidity()) {
            return Math.abs(edgeValue) * 1;
        } else {
            return rigidity;
        }
    }

    public void setRigidity(double d) {
        rigidity = d;
    }

    public void setLength(int length) {
        this.length = length;
    }


    /**
     * Returns to unless dn is that very object, so a node that is neither endpoint also yields to.
     */
    public TGNode getOtherEndpoint(DrawableNode dn) {
        if (to != dn) {
            return to;
        } else {
            return from;
        }
    }

    /**
     * Only the endpoints swap; the stored metamatrix edge is left as it was.
     */
    public void reverse() {
        TGNode temp = to;
        to = from;
        from = temp;
    }

    /**
     * With no metamatrix edge, each call builds a new Edge in the shared nullGroup that carries
     * the current edge value.
     */
    public edu.cmu.casos.metamatrix.Edge getAsEdge() {
        if (oraEdge != null) {
            return oraEdge;
        } else {
            return new edu.cmu.casos.metamatrix.Edge(nullGroup, from.getOrgNode(), to.getOrgNode(), edgeValue);
        }
    }

    /**
     * A coarse visibility test: each axis needs at least one endpoint inside the screen range.
     * Endpoints (-10,50) and (900,50) on an 800-wide screen pass because one x is above 0 and the
     * other is below 800.
     */
    public boolean intersects(Dimension screenSize) {
        int x0 = (int) from.getDrawX();
        int y0 = (int) from.getDrawY();
        int x1 = (int) to.getDrawX();
        int y1 = (int) to.getDrawY();

        boolean b = (x0 > 0 || x1 > 0) &&
                (x0 < screenSize.width || x1 < screenSize.width) &&
                (y0 > 0 || y1 > 0) &&
                (y0 < screenSize.height || y1 < screenSize.height);

        return b;
    }


    /**
     * Self loops are hit-tested against the top-right corner of the node's box: a node at
     * (100,100) that is 20 by 10 gives the point (110,95).
     */
    private double distFromPointUsingSelfLoop(double px, double py) {
        int radius = 25 / 2;

        int selfEdgeWidth = to.getWidth();
        int selfEdgeHeight = to.getHeight();

        int xloc = selfEdgeWidth / 2;
        int yloc = selfEdgeHeight / 2;

        int nodex = (int) to.getDrawX();
        int nodey = (int) to.getDrawY();
        int x = nodex + xloc;
        int y = nodey - yloc;

        double d1 = y - py;
        double d2 = x - px;

        return Math.sqrt(d1 * d1 + d2 * d2);

    }

    /**
     * Points more than 8 pixels outside the segment's bounding box count as 1000 away. Otherwise
     * the result is the smaller of the vertical and horizontal offsets from the line rather than
     * the perpendicular distance. For (0,0)-(10,10) and point (5,3), both offsets are 2. When both
     * endpoints coincide, neither branch runs and 1000 is kept.
     */
    public double distFromPoint(double px, double py) {
        if (isSelfLink()) {
            return distFromPointUsingSelfLoop(px, py);
        }

        double x0 = from.getDrawX();
        double y0 = from.getDrawY();
        double x1 = to.getDrawX();
        double y1 = to.getDrawY();

        final double MAXERROR = 8;
        if (px < Math.min(x0, x1) - MAXERROR) {
            return 1000;
        }
        if (px > Math.max(x0, x1) + MAXERROR) {
            return 1000;
        }
        if (py < Math.min(y0, y1) - MAXERROR) {
            return 1000;
        }
        if (py > Math.max(y0, y1) + MAXERROR) {
            return 1000;
        }

        double d = 1000;
        if (x0 - x1 != 0.0) {
            d = Math.abs((y1 - y0) / (x1 - x0) * (px - x0) + (y0 - py));
        }

        if (y0 - y1 != 0.0) {
            d = Math.min(d, Math.abs((x1 - x0) / (y1 - y0) * (py - y0) + (x0 - px)));
        }

        return d;
    }


    /**
     * A point counts as on the edge when its measured distance is under 10 pixels.
     */
    public boolean containsPoint(double x, double y) {
        return distFromPoint(x, y) < 10;
    }


    public void paint(Graphics g, TouchgraphCanvas tgcomponent) {
        if (!intersects(tgcomponent.getSize())) {
            return;
        }

        // Set the opacity of the line
        Color edgeColor = getCurrentColor();
        // The transparency field becomes the alpha channel; Color rejects values outside 0 to 255
        // with IllegalArgumentException.
        Color edgeColorWithTransparency = new Color(edgeColor.getRed(), edgeColor.getGreen(), edgeColor.getBlue(), transparency);
        // Draw the line

        int x0 = (int) from.getDrawX();
        int y0 = (int) from.getDrawY();
        int x1 = (int) to.getDrawX();
        int y1 = (int) to.getDrawY();
        boolean selfLoop = to == from;

        VisualizerController controller = this.controller;
        float edgeWidth;
        int startOffset;
        int endOffset;
        float offset = display_weight;

        // Offsets are derived from the size of the target node
        int nodeWidth = to.getWidth();
        int nodeHeight = to.getHeight();
        startOffset = nodeWidth / 2;
        endOffset = nodeHeight / 2;

        // With curve counts shown, a controller width of 2, 3 curves and a size offset of 1 give 3
        // + 0.5 = 3.5. Without weights the same settings give 2.5. With weights, a width of 0 or
        // less becomes 0.5 and is multiplied by display_weight, e.g. 2 times 0.25 gives 0.5, and
        // the size offset is ignored.
        if (controller.isShowNumberOfCurves()) {
            edgeWidth = (controller.getEdgeWidth() * getNumberOfCurves()) / 2.0f + (sizeOffset * 0.5f);
        } else if (!controller.getShowEdgeWeights()) {
            edgeWidth = controller.getEdgeWidth() + (sizeOffset * 0.5f);
        } else {
            // Draw edge with the same thickness as the weight

            edgeWidth = (controller.getEdgeWidth() <= 0) ? 0.5f : controller.getEdgeWidth();
            edgeWidth *= offset;
        }

        // Get the position of the label
        Point textPosition = null;
        // Self loops leave textPosition null, so they never get a label.
        if (selfLoop) {
            EdgeRenderer.drawLoopedEdge((Graphics2D) g, x0, y0, edgeColorWithTransparency, startOffset, endOffset, edgeWidth);
        } else {
            if (dotted) {
                textPosition = EdgeRenderer.paintDottedEdge(g, edgeColorWithTransparency, x0, y0, x1, y1, selfLoop, controller, edgeWidth, (startOffset + endOffset) / 2, curveLevel, q, dash);
            } else {
                textPosition = EdgeRenderer.paintEdge(g, edgeColorWithTransparency, x0, y0, x1, y1, selfLoop, controller, edgeWidth, (startOffset + endOffset) / 2, curveLevel, q);
            }
        }

        LabelStyle Style = controller.getLinkLabelStyle();
        if (textPosition != null && (Style != LabelStyle.None)) {

            String labelText = null;
            labelText = "";
            Font font = controller.font;

            // For weight values the base font shrinks by 3 but not below 10, and grows by 3 when
            // hovered or selected: base 12 gives 10 normally and 15 highlighted.
            if (Style == LabelStyle.WeightValue) {
                labelText += edgeValue;

                if (mouseOverEdge || selected) {
                    g.setFont(new Font(font.getFontName(), Font.PLAIN, Math.max(font.getSize() + 3, 10)));
                } else {
                    g.setFont(new Font(font.getFontName(), Font.PLAIN, Math.max(font.getSize() - 3, 10)));
                }
            } else if (Style == LabelStyle.WeightSign) {
                // A zero value adds no sign, leaving an empty label.
                if (edgeValue < 0) labelText += '-';
                if (edgeValue > 0) labelText += '+';

                if (mouseOverEdge || selected) {
                    g.setFont(new Font(font.getFontName(), Font.PLAIN, Math.max(font.getSize() + 3, 10)));
                } else {
                    g.setFont(new Font(font.getFontName(), Font.PLAIN, Math.max(font.getSize(), 10)));
                }
            } else if (Style == LabelStyle.Attribute) {
                labelText += linkLabel;
                if (mouseOverEdge || selected) {
                    g.setFont(new Font(font.getFontName(), Font.PLAIN, font.getSize() + 3));
                } else {
                    g.setFont(new Font(font.getFontName(), Font.PLAIN, font.getSize()));
                }
            }

            // The label is centered horizontally on the returned position, and its baseline sits
            // half a font height below it.
            int width = g.getFontMetrics().stringWidth(labelText);
            int labelStartx = textPosition.x - width / 2;
            int labelStarty = textPosition.y + ((g.getFontMetrics().getHeight()) / 2);

            // Make the label color match the highlighted color

            Color fontc;

            // The target node's highlight color wins; otherwise the node's background is used when
            // there is no canvas, else the canvas font color.
            if (to.getHighlitColor() != null)
                fontc = to.getHighlitColor();
            else if (tgcomponent == null)
                fontc = to.getBackgroundColor();
            else
                fontc = tgcomponent.getFontColor();

            g.setColor(fontc);

            g.drawString(labelText, (int) labelStartx, (int) labelStarty);

        } // end if draw edge labels

    }

    public void setMetaMatrixEdge(Object user_object) {
        this.userObject = user_object;
    }


    public Object getMetaMatrixEdge() {
        return userObject;
    }

    /**
     * With no metamatrix edge, the id printed is that of the shared nullGroup container.
     */
    public String toString() {
        if (getAsEdge() != null) {
            return getAsEdge().getContainer().getId() + ":" + from.getLabel() + " -> " + to.getLabel();
        } else {
            return "TGEdge: [" + from + ", " + to + "]";
        }
    }


    /**
     * Ignored while a custom color is in use; setColorViaLegend always overwrites the color.
     */
    public void setColor(Color c) {
        if (!useCustomColor)
            edgeColor = c;
    }

    /**
     * Set the color of the line via a legend
     */
    public void setColorViaLegend(Color c) {
        edgeColor = c;
    }

    /**
     * Draw edge with user specified color
     */
    public void setUseCustomColor(boolean b) {
        useCustomColor = b;
    }

    /**
     * The custom color is shown only when the edge is neither hovered nor selected and the
     * controller is not in black-and-white mode. In every other case EdgeRenderer picks the color
     * and is told whether to highlight it.
     */
    public Color getCurrentColor() {
        if (useCustomColor && !mouseOverEdge && !selected && !controller.getBlackAndWhiteOnly()) {
            return edgeColor;
        } else {
            return EdgeRenderer.getEdgeColor(edgeColor, mouseOverEdge || selected, controller, from, to);
        }
    }

    @Override
    public Edge getEdge() {
        if (oraEdge != null) {
            return oraEdge;
        } else {
            return getAsEdge();
        }
    }

    public float getDisplay_weight() {
        return display_weight;
    }

    public void setDisplay_weight(float edgeWidth) {
        display_weight = edgeWidth;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    /**
     * Neither method is bounded, so repeated shrinking makes the offset negative and narrows the
     * line.
     */
    public void enlarge() {
        sizeOffset++;
    }

    public void shrink() {
        sizeOffset--;
    }

    public boolean isDotted() {
        return dotted;
    }

    public void setDotted(boolean dotted) {
        this.dotted = dotted;
    }

    public int getCurveLevel() {
        return curveLevel;
    }

    /**
     * The curve level is passed to EdgeRenderer along with q when painting.
     */
    public void setCurveLevel(int i) {
        curveLevel = i;
    }

    public void setNumberOfCurves(int numberOfCurves) {
        this.numberOfCurves = numberOfCurves;
    }

    /**
     * Returns the shape that paint passes to EdgeRenderer, not a copy.
     */
    public QuadCurve2D getCurve() {
        return q;
    }

    public int getNumberOfCurves() {
        return numberOfCurves;
    }

    public java.lang.String getLinkLabel() {
        return linkLabel;
    }

    public void setLinkLabel(String s) {
        linkLabel = s;
    }

    /**
     * Reads the value from the metamatrix edge when one is set, so it can differ from the
     * edgeValue used for labels and rigidity.
     */
    @Override
    public double getValue() {
        return getEdge().getValue();
    }

    public enum LabelStyle {
        None, WeightValue, WeightSign, Attribute
    }

    /**
     * The boxed values are unboxed into a new primitive array; a null element throws
     * NullPointerException.
     */
    public void setDash(Float[] floatDash) {
        dash = new float[floatDash.length];
        for (int i = 0; i < floatDash.length; i++) {
            dash[i] = floatDash[i];
        }
    }

    public void setTransparency(int t) {
        transparency = t;
    }
}
