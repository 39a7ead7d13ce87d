package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.pluginrelated.MovableEdge;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.mirror.MirrorPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.QuadCurve2D;

/**
 * Visual edge between two TGNodes; holds the drawing state (color, width, dash, curve, label
 * style) and a lazily built backing Edge for value lookups.
 */
public class TGEdge extends DrawableEdge<TGNode> implements MovableEdge {

	public enum LabelStyle {
		None, WeightValue, WeightSign
	};

	/*
	 * Container graph for edges created on demand by getAsEdge().
	 */
	protected static Graph nullGroup = Graph.create(null);
	public static double FLEXIBLE_CURVE = Double.MAX_VALUE;

	public static Color DEFAULT_COLOR = Color.decode("#006090").brighter();
	static Color MOUSE_OVER_COLOR = Color.decode("#ccddff");

	public static int DEFAULT_LENGTH = 50;

	// default edge
	private static String DEFAULT_EDGETYPE = "double";
	private static float DEFAULT_EDGEVALUE = 1;

	// The desired length of this edge
	protected int length = DEFAULT_LENGTH;

	// whether mouseover edge
	public boolean mouseOverEdge = false;

	//whether edge is selected
	public boolean selected = false;

	// the object associated with the edge
	private Object userObject;

	VisualizerController controller;
	private float[] dash = new float[] { 25 };

	private int transparency = 255;

	private String linkLabel = "";
	private boolean useCustomColor = false;

	private int sizeOffset = 0;
	private double rigidity = 1.0;
	private double curveLevel = 1.0;
	private int numberOfCurves = 0;
	QuadCurve2D q = new QuadCurve2D.Double();

	/** The display weight of this edge */
	protected float display_weight;
	/** Default edge width */
	public static final float DEFAULT_WIDTH = 0.25f;
	private boolean dotted = false;

	public static void setEdgeDefaultColor(Color color) {
		DEFAULT_COLOR = color;
	}

	public static void setEdgeMouseOverColor(Color color) {
		MOUSE_OVER_COLOR = color;
	}

	public static void setEdgeDefaultLength(int i) {
		DEFAULT_LENGTH = i;
	}

	public TGEdge(TGNode n1, TGNode n2, String label, float edgeValue,
			VisualizerController controller) {
		this(n1, n2, edgeValue, DEFAULT_WIDTH, controller);
	}

	public TGEdge(TGNode n1, TGNode n2, float edgeValue,
			VisualizerController controller) {
		this(n1, n2, edgeValue, DEFAULT_WIDTH, controller);
	}

	/**
	 * @param n1
	 * @param n2
	 * @param controller
	 */
	public TGEdge(TGNode n1, TGNode n2, VisualizerController controller) {
		this(n1, n2, DEFAULT_EDGETYPE, DEFAULT_EDGEVALUE, controller);
	}

	/**
	 * @param n1
	 * @param n2
	 * @param value
	 * @param displayWeight
	 * @param controller
	 */
	public TGEdge(TGNode n1, TGNode n2, float value, float displayWeight,VisualizerController controller) {
		super(n1, n2, controller);
		this.controller = controller;
		from = n1;
		to = n2;
		this.edgeValue = value;
		display_weight = displayWeight;
	}

	public int getLength() {
		return length;
	}

	public double getRigidity() {
		// When link rigidity is scaled, the absolute edge value replaces the stored rigidity, so
		// setRigidity has no effect in that mode; a value of -2.5 gives rigidity 2.5.
		return controller.getscaleLinkRigidity() ? Math.abs(this.edgeValue) * 1.0 : rigidity;

	}

	public void setRigidity(double d) {
		this.rigidity = d;
	}

	public void setLength(int l) {
		length = l;
	}

	public TGNode getOtherEndpoint(DrawableNode n) {
		// For a self-loop both ends are the same node, so either branch returns it.
		if (to != n)
			return to;
		else
			return from;
	}

	public void reverse() {
		TGNode tempNode = to;
		to = from;
		from = tempNode;
	}

	/**
	 * @return an Edge based on the underlying ora.graph TYPE (metaMatrix API)
	 */
	public Edge getAsEdge() {
		// The backing edge is built once and cached; later calls return the same instance even if
		// the endpoints are reversed afterwards.
		if (oraEdge != null)
			return oraEdge;
		VisualizerEdge mmEdge = new VisualizerEdge(nullGroup, from.getOrgNode(), to.getOrgNode());
		mmEdge.setValue(edgeValue);
		oraEdge = mmEdge;
		return mmEdge;
	}

	/*
	 * Whether this edge intersects the rectangle defined by (0,0) to dim
	 */
	public boolean intersects(Dimension dim) {

		int x1 = (int) from.getDrawX();
		int y1 = (int) from.getDrawY();
		int x2 = (int) to.getDrawX();
		int y2 = (int) to.getDrawY();

		// True unless both endpoints lie beyond the same side of the panel; an edge whose ends are
		// on opposite sides still counts as visible.
		if ((x1 > 0 || x2 > 0) && (x1 < dim.width || x2 < dim.width)
				&& (y1 > 0 || y2 > 0) && (y1 < dim.height || y2 < dim.height)) {
			return true;
		}
		return false;
	}
	/**
	 * For a self-loop the hit distance is measured to a point offset half a node width right and
	 * half a node height up from the node's draw position.
	 */
	private double distFromPointUsingSelfLoop(double x, double y){
		int BOX_SIZE = 25;
		int NODE_RADIUS = BOX_SIZE / 2;
		int nodeWidth = to.getWidth();
		int nodeHeight = to.getHeight();
		int halfNodeWidth = nodeWidth/2;
		int halfNodeHeight= nodeHeight/2;
		int node_CenterX = (int)to.getDrawX() + halfNodeWidth;
		int node_CenterY = (int)to.getDrawY() - halfNodeHeight;

		double diffY = (double)node_CenterY - y;
		double diffX= (double)node_CenterX - x;
		return Math.sqrt(diffY * diffY + diffX * diffX) ;
	}

	/*
	 * Using distance to line segment formula,
	 * most likely not the fastest solution but works for quick implementation 
	 */
	public double distFromPoint(double x1, double y1) {
		if(isSelfLink())
			return distFromPointUsingSelfLoop(x1, y1);
		
		double x2 = from.getDrawX(), y2 = from.getDrawY(); // Draw position of
		double x3 = to.getDrawX(), y3 = to.getDrawY(); // begin
		double tolerance = 8;
		// If the projection of the point is outside the line then no need to continue
		if(x1 < Math.min(x2, x3) - tolerance || x1 > Math.max(x2,x3) + tolerance)
			return 1000.0;
		if(y1 < Math.min(y2, y3) - tolerance || y1 > Math.max(y2, y3) + tolerance)
			return 1000.0;
		
		// Set min distance to 1000 for default
		double dist = 1000.0;

		// This takes the vertical and horizontal offsets to the infinite line, not the
		// perpendicular distance, and keeps the smaller; each division is skipped when its axis
		// has zero span.
		if (x2 - x3 != 0)
			dist = Math.abs(((y3 - y2) / (x3 - x2)) * (x1 - x2) + (y2 - y1));
		if (y2 - y3 != 0)
			dist = Math.min(dist, Math.abs(((x3 - x2) / (y3 - y2)) * (y1 - y2) + (x2 - x1)));
		return dist;
	}
	
	public boolean containsPoint(double x, double y){
		double threshold = 10.0;
		return distFromPoint(x,y)  < threshold;
	}

	/**
	 * Draw an edge on the Graphics panel (g) for a mirror panel. Both nodes are
	 * assumed to be visible.
	 * 
	 * @param g
	 * @param mirror
	 */
	public void paintMirror(Graphics g, MirrorPanel mirror) {
		if (!intersects(mirror.getSourcePanel().getSize())) {
			// Don't render the edge at all
			return;
		}

		// The alpha of the current color is replaced by the edge's transparency, 0 to 255.
		Color myColor = getCurrentColor();
		myColor = new Color(myColor.getRed(), myColor.getGreen(),
				myColor.getBlue(), transparency);

		int x1Draw = (int) from.getDrawX();
		int y1Draw = (int) from.getDrawY();

		int x2Draw = (int) to.getDrawX();
		int y2Draw = (int) to.getDrawY();

		// Correct coordinates using mirror
		x1Draw = mirror.modifyDrawX(x1Draw);
		y1Draw = mirror.modifyDrawY(y1Draw);
		x2Draw = mirror.modifyDrawX(x2Draw);
		y2Draw = mirror.modifyDrawY(y2Draw);

		boolean loop = to == from;
		VisualizerController cntrl = controller;
		float wt = display_weight;

		int nodeWidth = to.getWidth();
		int nodeHeight = to.getHeight();
		int halfNodeWidth = nodeWidth/2;
		int halfNodeHeight= nodeHeight/2;
		float weighting;
		// Width priority: curve count first, then the plain edge width, then edge width times
		// display weight. Sizing offsets from enlarge/shrink add half a pixel per step, except in
		// weighted mode, where they are ignored.
		if (cntrl.isShowNumberOfCurves()) {
			weighting = getNumberOfCurves()
					* cntrl.getEdgeWidth()
					/ (2.0f) + (sizeOffset * 0.5f);
		} else if (cntrl.getShowEdgeWeights() != true) {
			weighting = cntrl.getEdgeWidth() + (sizeOffset * 0.5f);
		} else {
			// Weight edge based on display weight
			float baseWidth = cntrl.getEdgeWidth();
			// A non-positive base width would hide weighted edges, so 0.5 is used instead.
			if (baseWidth <= 0.f)
				baseWidth = 0.5f;
			weighting = baseWidth * wt;
		}
				


		Point posn = null;
		if (loop) {
			posn = EdgeRenderer.drawLoopedEdge((Graphics2D) g, x1Draw, y1Draw,
					myColor, halfNodeWidth, halfNodeHeight, weighting);
		} else if (dotted || getValue() < 0)
			posn = EdgeRenderer.paintDottedEdge(g, myColor, x1Draw, y1Draw,
					x2Draw, y2Draw, loop, cntrl, weighting, (halfNodeWidth+halfNodeHeight)/2, curveLevel, q,
					dash);
		else
			posn = EdgeRenderer.paintEdge(g, myColor, x1Draw, y1Draw, x2Draw,
					y2Draw, loop, cntrl, weighting, (halfNodeWidth+halfNodeHeight)/2, curveLevel, q);

		LabelStyle style = cntrl.getLinkLabelStyle();
		// Draw text
		if (posn != null && style != LabelStyle.None) {
			// Display the edge weight/value on the graph
			String edgeLabel = null;
			String labelText = "";

			Font curFont = cntrl.font;
			if(style == LabelStyle.WeightValue)
			{
				// Unlike paint, the mirror shows the raw float text rather than the
				// CasosNumberFormat output.
				labelText = ""+edgeValue;
				
				// Labels grow by 3 points when hovered or selected and otherwise shrink by 3,
				// never below 10; a 12-point font gives 15 or 10.
				if (this.mouseOverEdge || selected)
					g.setFont(new Font(curFont.getFontName(), Font.PLAIN, Math.max(
							curFont.getSize() + 3, 10)));
				else
					g.setFont(new Font(curFont.getFontName(), Font.PLAIN, Math.max(
							curFont.getSize() - 3, 10)));
			}
			else if(style == LabelStyle.WeightSign)
			{
				// A zero value leaves the sign label empty.
				if (edgeValue < 0) {
					labelText = "-";
				}
				if (edgeValue > 0) {
					labelText = "+";
				}
				if (this.mouseOverEdge || selected)
					g.setFont(new Font(curFont.getFontName(), Font.PLAIN, Math.max(
							curFont.getSize() + 3, 10)));
				else
					g.setFont(new Font(curFont.getFontName(), Font.PLAIN, Math.max(
							curFont.getSize(), 10)));
			}

			//get the text width and translate the point so that the label is centered.
			edgeLabel = MediumNodeRenderer.getLabelText(labelText);
			
			FontMetrics fm = g.getFontMetrics();
			int lineW = fm.stringWidth(edgeLabel);

			Color fontColor;
			// Centers the label horizontally on the returned point and drops it by half the line
			// height.
			int ptX = posn.x - lineW / 2;
			int ptY = posn.y + fm.getHeight() / 2;
			
			// If targeted node 'to' has a highlit color,
			// draw the label with this color, otherwise with the
			// default font color.
			if(to.getHighlitColor() != null) {
				fontColor = to.getHighlitColor();
			}
			else {
				if(mirror.getSourcePanel() == null)
					fontColor = to.getBackgroundColor();
				else
					fontColor =  mirror.getSourcePanel().getFontColor();
			}
			
			g.setColor(fontColor);
			
			g.drawString(edgeLabel, ptX, ptY);
		}
	}
	/**
	 * Draw an edge on the Graphics panel (g) for a TouchgraphCanvas. Both nodes are
	 * assumed to be visible.
	 * 
	 * @param g
	 * @param tgPanel
	 */
	public void paint(Graphics g, TouchgraphCanvas tgPanel) {

		if (!intersects(tgPanel.getSize())) {
			// Don't render the edge at all
			return;
		}

		Color myColor = getCurrentColor();
		myColor = new Color(myColor.getRed(), myColor.getGreen(),
				myColor.getBlue(), transparency);

		int x1Draw = (int) from.getDrawX();
		int y1Draw = (int) from.getDrawY();

		int x2Draw = (int) to.getDrawX();
		int y2Draw = (int) to.getDrawY();

		boolean loop = to == from;
		VisualizerController cntrl = controller;
		float wt = display_weight;
		
		int nodeWidth = to.getWidth();
		int nodeHeight = to.getHeight();
		int halfNodeWidth = nodeWidth/2;
		int halfNodeHeight= nodeHeight/2;
		float weighting;
		if (cntrl.isShowNumberOfCurves()) {
			weighting = getNumberOfCurves()
					* cntrl.getEdgeWidth()
					/ (2.0f) + (sizeOffset * 0.5f);
		} else if (cntrl.getShowEdgeWeights() != true) {
			weighting = cntrl.getEdgeWidth() + (sizeOffset * 0.5f);
		} else {
			// Weight edge based on display weight
			float baseWidth = cntrl.getEdgeWidth();
			if (baseWidth <= 0.f)
				baseWidth = 0.5f;
			weighting = baseWidth * wt;
		}
				


		Point posn = null;
		if (loop) {
			posn = EdgeRenderer.drawLoopedEdge((Graphics2D) g, x1Draw, y1Draw,
					myColor, halfNodeWidth, halfNodeHeight, weighting);
		} else if (dotted || getValue() < 0)
			posn = EdgeRenderer.paintDottedEdge(g, myColor, x1Draw, y1Draw,
					x2Draw, y2Draw, loop, cntrl, weighting, (halfNodeWidth+halfNodeHeight)/2, curveLevel, q,
					dash);
		else
			posn = EdgeRenderer.paintEdge(g, myColor, x1Draw, y1Draw, x2Draw,
					y2Draw, loop, cntrl, weighting, (halfNodeWidth+halfNodeHeight)/2, curveLevel, q);

		LabelStyle style = cntrl.getLinkLabelStyle();
		// Draw text
		if (posn != null && style != LabelStyle.None) {
			// Display the edge weight/value on the graph
			String edgeLabel = null;
			String labelText = "";

			Font curFont = cntrl.font;
			if(style == LabelStyle.WeightValue)
			{
				labelText = CasosNumberFormat.format(edgeValue);
				
				if (this.mouseOverEdge || selected)
					g.setFont(new Font(curFont.getFontName(), Font.PLAIN, Math.max(
							curFont.getSize() + 3, 10)));
				else
					g.setFont(new Font(curFont.getFontName(), Font.PLAIN, Math.max(
							curFont.getSize() - 3, 10)));
			}
			else if(style == LabelStyle.WeightSign)
			{
				if (edgeValue < 0) {
					labelText = "-";
				}
				if (edgeValue > 0) {
					labelText = "+";
				}
				if (this.mouseOverEdge || selected)
					g.setFont(new Font(curFont.getFontName(), Font.PLAIN, Math.max(
							curFont.getSize() + 3, 10)));
				else
					g.setFont(new Font(curFont.getFontName(), Font.PLAIN, Math.max(
							curFont.getSize(), 10)));
			}

			//get the text width and translate the point so that the label is centered.
			edgeLabel = MediumNodeRenderer.getLabelText(labelText);
			
			FontMetrics fm = g.getFontMetrics();
			int lineW = fm.stringWidth(edgeLabel);

			Color fontColor;
			int ptX = posn.x - lineW / 2;
			int ptY = posn.y + fm.getHeight() / 2;
			
			// If targeted node 'to' has a highlit color,
			// draw the label with this color, otherwise with the
			// default font color.
			if(to.getHighlitColor() != null) {
				fontColor = to.getHighlitColor();
			}
			else {
				if(tgPanel == null)
					fontColor = to.getBackgroundColor();
				else
					fontColor =  tgPanel.getFontColor();
			}
			
			g.setColor(fontColor);
			
			g.drawString(edgeLabel, ptX, ptY);
		}
	}

	/**
	 * Sets an object associated with the edge.
	 * 
	 * @param userObject
	 */
	public void setMetaMatrixEdge(Object userObject) {
		this.userObject = userObject;
	}

	/**
	 * Returns the original object associated with the edge.
	 * 
	 * @return Object The object associated with the edge.
	 */
	public Object getMetaMatrixEdge() {
		return userObject;
	}

	public String toString() {
		// getAsEdge always creates an edge when none exists, so the else branch is not reached.
		if (getAsEdge() != null)
			return getAsEdge().getContainer().getId() + ":"
					+ from.getLabel() + " -> "
					+ to.getLabel();
		else
			return "TGEdge: [" + from + ", " + to + "]";
	}

	public void setColor(Color col) {
		// Once a custom color is set, plain color updates are ignored; setColorViaLegend overrides
		// it anyway.
		if (!useCustomColor)
			edgeColor = col;
	}

	public void setColorViaLegend(Color col) {
		edgeColor = col;
	}

	public void setUseCustomColor(boolean b) {
		useCustomColor = b;
	}

	public Color getCurrentColor() {
		// The custom color is shown only in the idle, colored state; hover, selection or
		// black-and-white mode defer to EdgeRenderer.
		if (useCustomColor && !mouseOverEdge && !selected && !controller.getBlackAndWhiteOnly())
			return edgeColor;
		else
			return EdgeRenderer.getEdgeColor(edgeColor, mouseOverEdge
					|| selected, controller, from, to);
	}

	public Edge getEdge() {
		if (oraEdge != null)
			return oraEdge;
		else
			return getAsEdge();
	}

	/**
	 * @return the display_weight
	 */
	public float getDisplay_weight() {
		return display_weight;
	}

	/**
	 * @param weight
	 *            the display_weight to set
	 */
	public void setDisplay_weight(float weight) {
		display_weight = weight;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void enlarge() {
		sizeOffset += 1;
	}

	public void shrink() {
		sizeOffset -= 1;
	}

	public boolean isDotted() {
		return dotted;
	}

	public void setDotted(boolean dotted) {
		this.dotted = dotted;
	}

	public double getCurveLevel() {
		return curveLevel;
	}

	public void setCurveLevel(double curveLevel) {
		this.curveLevel = curveLevel;
	}

	public void setNumberOfCurves(int number) {
		this.numberOfCurves = number;
	}

	public QuadCurve2D getCurve() {
		return q;
	}

	public int getNumberOfCurves() {
		return numberOfCurves;
	}

	public String getLinkLabel() {
		return linkLabel;
	}

	public void setLinkLabel(String linkLabel) {
		this.linkLabel = linkLabel;
	}

	public double getValue() {
		return getEdge().getValue();
	}

	/**
	 * Copies into a primitive array; a null element would throw on unboxing.
	 */
	public void setDash(Float[] dash) {
		this.dash = new float[dash.length];
		for (int i = 0; i < dash.length; i++) {
			this.dash[i] = dash[i];
		}

	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;

	}

	// Inner Classes
	/**
	 * An Edge class backing this visual edge, holding its own value
	 */
	public class VisualizerEdge extends Edge {
		private float edgeValue;
		
		/**
		 * Constructor
		 * 
		 * @param group
		 * @param source
		 * @param target
		 */
		public VisualizerEdge(Graph group, OrgNode source, OrgNode target) {
			super(group, source, target);
			edgeValue = 0;
		}

		/* (non-Javadoc)
		 * @see edu.cmu.casos.metamatrix.Edge#setValue(float)
		 */
		@Override
		public DynamicOperation setValue(float edgeValue) {
			this.edgeValue = edgeValue;
			return DynamicOperation.MODIFY;
		}
		
		@Override
		public float getValue() {
			return edgeValue;
		}

		/*
		 * (non-Javadoc)
		 * @see edu.cmu.casos.metamatrix.Edge#getId()
		 */
		@Override
		public String getId() {
			// The id is derived from the endpoints, so two edges between the same nodes share an
			// id.
			return getSourceId()+"->"+getTargetId();
		}
	}
}
