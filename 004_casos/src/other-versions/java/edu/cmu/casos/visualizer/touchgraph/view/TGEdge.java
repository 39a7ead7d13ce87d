/*
 * Represents a drawable edge between two TGNode endpoints and paints it. paint skips edges whose
 * endpoint box lies off the canvas, picks a color through getCurrentColor, and derives a line
 * width from one of three controller modes. It then hands the drawing to EdgeRenderer as a loop, a
 * dotted curve or a solid curve, and may place a weight or sign label at the point the renderer
 * returns. Hit-testing goes through distFromPoint and containsPoint. The static defaults for
 * color, mouse-over color and length are shared by every instance and changed through static
 * setters.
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

public class TGEdge extends DrawableEdge<TGNode> implements MovableEdge {
    /**
     * Shared empty graph that holds the edges getAsEdge builds when no model edge is attached.
     */
    private static Graph nullGroup = new Graph();
    static public Color DEFAULT_COLOR = Color.decode("#006090").brighter();
    static Color MOUSE_OVER_COLOR = Color.decode("#ccddff");
    static public int DEFAULT_LENGTH = 50;
    private static String DEFAULT_EDGETYPE = "double";
    private static float DEFAULT_EDGEVALUE = 1f;
    
    /**
     * Style for how the label should be drawn on an edge. 
     *
     */
    public static enum LabelStyle {
    	None,
    	WeightValue,
    	WeightSign
    }
    
    /**
     * Copied from DEFAULT_LENGTH when the edge is created, so setEdgeDefaultLength affects only
     * edges created afterwards.
     */
    protected int length = DEFAULT_LENGTH;
    /**
     * Hover and selection flags, read by getCurrentColor and by the label font choice in paint.
     */
    public boolean mouseOverEdge = false;
    public boolean selected = false;
    private Object userObject;
    VisualizerController controller;
    /**
     * When true, setColor is ignored, and the stored color is drawn unless the edge is hovered or
     * selected or the controller is black-and-white only.
     */
    private boolean useCustomColor = false;
    /**
     * Changed by enlarge and shrink. Each step adds or removes half a pixel of line width in the
     * modes that use it, and the value can go negative.
     */
    private int sizeOffset = 0;
    private int curveLevel = 1;
    private int numberOfCurves = 0;
    /**
     * Handed to EdgeRenderer on each non-loop paint and returned by getCurve.
     */
    QuadCurve2D q = new QuadCurve2D.Double();
    /**
     * Multiplies the controller edge width when edge weights are shown.
     */
    protected float display_weight;
    static public final float WEIGHT_SCALE = 8f;
    static public final float DEFAULT_WIDTH = 0.25f;
    private boolean dotted = false;

    public TGEdge(TGNode f, TGNode t, String edgeType, float val, VisualizerController controller) {
        this(f, t, val, DEFAULT_WIDTH, controller);
    }

    public TGEdge(TGNode f, TGNode t, float val, VisualizerController controller) {
        this(f, t, val, DEFAULT_WIDTH, controller);
    }

    public TGEdge(TGNode f, TGNode t, VisualizerController controller) {
        // Passes a value of 1; the display weight becomes DEFAULT_WIDTH through the chained
        // constructor.
        this(f, t, DEFAULT_EDGETYPE, DEFAULT_EDGEVALUE, controller);
    }

    /**
     * Create a new edge between from and to of the specified weight, and with the specified width.
     * Width refers to the scaling factor to the edge weight on the display.
     * 
     * @param from From node.
     * @param to To node.
     * @param edgeval Edge weight.
     * @param width Scaling factor for the edge weight.
     * @param controller Visualizer controller.
     */
    public TGEdge(TGNode from, TGNode to, float edgeval, float width, VisualizerController controller) {
        super(from, to, controller);
        this.controller = controller;
        this.from = from;
        this.to = to;
        this.edgeValue = edgeval;
        this.display_weight = width; 
    }

    public static void setEdgeDefaultColor(Color ec) {
        DEFAULT_COLOR = ec;
    }

    /* Edge color for mouse over events. */
    public static void setEdgeMouseOverColor(Color ec) {
        MOUSE_OVER_COLOR = ec;
    }

    public static void setEdgeDefaultLength(int len) {
        DEFAULT_LENGTH = len;
    }

    public int getLength() {
        return length;
    }

    public double getRigidity() {
        return 1.0;
    }

    public void setLength(int l) {
        length = l;
    }

    /**
     * Returns to unless n is to. A node that is neither endpoint therefore gets to, and a loop
     * returns the same node.
     */
    public TGNode getOtherEndpoint(DrawableNode n) {
        if (to != n) {
            return to;
        } else {
            return from;
        }
    }

    public void reverse() {
        TGNode t = to;
        to = from;
        from = t;
    }

    public Edge getAsEdge() {
        // Builds a new Edge on every call when no model edge is attached, so each call returns a
        // distinct object.
        if (oraEdge != null) { return oraEdge; }

        return new Edge(nullGroup,
                from.getOrgNode(),
                to.getOrgNode(), edgeValue);
    }

    /* True if the edge's bounding box overlaps the given area */
    public boolean intersects(Dimension d) {
        int ux = (int) from.getDrawX(),
                uy = (int) from.getDrawY(),
                vx = (int) to.getDrawX(),
                vy = (int) to.getDrawY();
        // Each pair of conditions checks that the span of the two coordinates overlaps the open
        // range 0..width or 0..height. An edge crossing the canvas therefore counts even when both
        // endpoints lie outside it.
        return (ux > 0 || vx > 0) && (ux < d.width || vx < d.width) && (uy > 0 || vy > 0) && (uy < d.height || vy < d.height);
    }

    /**
     * Vertical and horizontal distance of position (x,y) from edge assuming
     * that (x,y) is within bounding box of edge.
     */
    public double distFromPoint(double x, double y) {
        double ux = from.getDrawX(),
                uy = from.getDrawY(),
                vx = to.getDrawX(),
                vy = to.getDrawY();
        // Points more than 8 pixels outside the endpoint box count as far away, with a distance of
        // 1000.
        if ((x < Math.min(ux, vx) - 8) || (x > Math.max(ux, vx) + 8) ||
                (y < Math.min(uy, vy) - 8) || (y > Math.max(uy, vy) + 8)) {
            return 1000;
        }
        double dist = 1000;
        // Vertical distance to the line through the endpoints, skipped for vertical edges. The
        // next step takes the horizontal distance, skipped for horizontal edges, and the smaller
        // of the two wins. From (0,0) to (10,10), the point (5,7) gives 2 both ways.
        if ((ux - vx) != 0)
            dist = Math.abs((vy - uy) / (vx - ux) * (x - ux) + (uy - y));
        if ((uy - vy) != 0)
            dist = Math.min(dist, Math.abs((vx - ux) / (vy - uy) * (y - uy) + (ux - x)));
        return dist;
    }

    public boolean containsPoint(double x, double y) {
        // The point above, at distance 2, therefore counts as lying on the edge.
        return distFromPoint(x, y) < 10;
    }

    public void paint(Graphics g, TouchgraphCanvas tgPanel) {
        // Edges that are off the canvas are not drawn at all.
        if (!this.intersects(tgPanel.getSize())) { return; }

        Color ec = getCurrentColor();

        int x0 = (int) from.getDrawX(), y0 = (int) from.getDrawY(),
                x1 = (int) to.getDrawX(), y1 = (int) to.getDrawY();
        boolean loop = (to == from);
        VisualizerController controller = this.controller;

        float w = display_weight;

        //Total possible node body size
        int twidth = to.getWidth();
        int theight = to.getHeight();
        // Half the target node's width and height; these are averaged below and passed to the
        // renderer.
        int ox = twidth / 2;
        int oy = theight / 2;
        
        float lineWidth;
        // Curve-count mode: 4 curves and an offset of 2 give 4 * 0.5 / 2 + 2 * 0.5 = 2.
        if (controller.isShowNumberOfCurves()) {
            lineWidth = (float) this.getNumberOfCurves() * 0.5f / 2 + (float) this.sizeOffset * 0.5f;
        }
        else if(!controller.getShowEdgeWeights()){
        	lineWidth = controller.getEdgeWidth() + ((float) this.sizeOffset) * 0.5f;
        }
        else{
        	lineWidth = controller.getEdgeWidth();
        	// A non-positive controller width becomes 0.5 before it is scaled by the display
        	// weight, so the default weight of 0.25 yields 0.125.
        	if (lineWidth <= 0) {
                lineWidth = 0.5f;
            }
        	lineWidth = w * lineWidth;
        }
        
        Point points = null;
        // Looped edges leave points null, so they never get a label.
        if (loop) {
            EdgeRenderer.drawLoopedEdge((Graphics2D) g, x0, y0, ec, ox, oy);
        } else if(dotted){
        	// first check to see if this is a dotted line
        	points = EdgeRenderer.paintDottedEdge(g, ec, x0, y0, x1, y1, loop, controller, lineWidth, (ox + oy) / 2, curveLevel, q);
        } else {
            points = EdgeRenderer.paintEdge(g, ec, x0, y0, x1, y1, loop, controller, lineWidth, (ox + oy) / 2, curveLevel, q);
        }
        
        
        LabelStyle linkLabelStyle = controller.getLinkLabelStyle();
        if(points != null && linkLabelStyle != LabelStyle.None){
        	
        	Float value = null;
        	String label = "";

        	Font font = controller.font;
            
            if(linkLabelStyle == LabelStyle.WeightValue){
            	// Weight labels grow by 3 points on hover or selection and shrink by 3 otherwise,
            	// never going below 10.
            	label = "" + this.edgeValue;
            	
            	if(mouseOverEdge || selected ){
            		g.setFont(new Font(font.getFontName(), Font.PLAIN, Math.max(font.getSize() + 3, 10)));
            	} else {
            		//smaller
            		g.setFont(new Font(font.getFontName(), Font.PLAIN, Math.max(font.getSize() - 3, 10)));
            	}
            }
            
            if(linkLabelStyle == LabelStyle.WeightSign){
            	// A zero value leaves the sign label empty.
            	if(this.edgeValue < 0)
            		label = "-";
            	if(this.edgeValue > 0)
            		label = "+";
            	
            	if(mouseOverEdge || selected ){
            		// Sign labels are drawn larger than weight labels: 10 points up on hover or
            		// selection, 7 otherwise.
            		g.setFont(new Font(font.getFontName(), Font.PLAIN, Math.max(font.getSize() + 10, 10)));
            	} else {
            		g.setFont(new Font(font.getFontName(), Font.PLAIN, Math.max(font.getSize() + 7, 10)));
            	}
            }
            
    		int strWidth = g.getFontMetrics().stringWidth(label);
    		// Centers the text horizontally on the returned point; the vertical shift also uses
    		// half the string width.
    		int dx = points.x - strWidth / 2;
    		int dy = points.y + strWidth / 2;
        	
        	Color fontColor = null;
        	// Text color is the target's highlight color if set, else its background when there is
        	// no panel, else the panel's font color.
        	if(to.getHighlitColor() != null ){
        		fontColor = to.getHighlitColor();
        	}
        	else  if(tgPanel == null){
        		fontColor = to.getBackgroundColor();        		
        	} else {
        		fontColor = tgPanel.getFontColor();
        	}
        	
        	g.setColor(fontColor);  
        	g.drawString(label, dx, dy);            	
        }
    }

    /**
     * Set/get the passed in object to attach to this edge.
     * Stored as userObject.
     * 
     * @param user User object to associate with this edge.
     */
    public void setMetaMatrixEdge(Object user) {
       userObject = user;
    }

    public Object getMetaMatrixEdge() {
       return userObject;
    }

    public String toString() {
        if (this.getAsEdge() != null) {
            return getAsEdge().getContainer().getId() + ":" + from.getLabel() + " -> " + to.getLabel();
        }
        return "TGEdge: [" + from + ", " + to + "]";
    }

    public void setColor(Color color) {
        if (!this.useCustomColor) {
            this.edgeColor = color;
        }
    }

    public void setColorViaLegend(Color color) {
        // Unlike setColor, this always replaces the stored color, even on custom-colored edges.
        this.edgeColor = color;
    }

    public void setUseCustomColor(boolean useCustomColor) {
        this.useCustomColor = useCustomColor;
    }

    public Color getCurrentColor() {
        Color newBaseColor;
        // Hover, selection or black-and-white mode always route through EdgeRenderer, overriding a
        // custom color.
        if (!this.useCustomColor || mouseOverEdge || selected || controller.getBlackAndWhiteOnly()) {
            newBaseColor = EdgeRenderer.getEdgeColor(this.edgeColor, (mouseOverEdge || selected), controller, from, to);
        } else {
            newBaseColor = this.edgeColor;
        }
        return newBaseColor;
    }

    public Edge getEdge() {
        // Gives the same result as getAsEdge.
        if (this.oraEdge != null) {
            return this.oraEdge;
        } else {
            return this.getAsEdge();
        }
    }

    public float getDisplay_weight() {
        return display_weight;
    }

    public void setDisplay_weight(float sizeofWeight) {
        this.display_weight = sizeofWeight;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void enlarge() {
       this.sizeOffset++;
    }

    public void shrink() {
       this.sizeOffset--;
    }

    public boolean isDotted() {
        return dotted;
    }

    public void setDotted(boolean dotted) {
        this.dotted = dotted;
    }
    
    /**
     * Used by the edge renderer to place the control point of the
     * quadratic curve drawn for this edge.
     * 
     * @return the curve level of this edge
     */
	public int getCurveLevel() {
		return curveLevel;
	}

	public void setCurveLevel(int curveLevel) {
		this.curveLevel = curveLevel;
	}

	public void setNumberOfCurves(int numberOfCurves) {
		this.numberOfCurves = numberOfCurves;
	}
	
	public java.awt.geom.QuadCurve2D getCurve(){
		return this.q;
	}

	public int getNumberOfCurves() {
		return numberOfCurves;
	}

	public double getValue() {
		return this.edgeValue;
	}
}
