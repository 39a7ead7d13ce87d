/*
 * Groups other graph nodes into one node that sizes itself from the number of plain nodes nested
 * inside it, paints itself in one of three styles and builds text or HTML summaries of its
 * internal edges and density. Components are added one at a time through addComponentNode. The
 * edge statistics count an edge only when both of its endpoints report this node from
 * getContainerMetanode. The Box and Polygon styles draw nothing until setVisibleNodeCount has been
 * given a value of at least one.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.metamatrix.MetaOrgNode;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * The MetaNode class is a special type of <code>TGNode</code> that has a collection of internal <code>TGNode</code>s
 * as well as visual properties.
 */
public class MetaNode extends TGNode
{
    /**
     * Direct members in insertion order, with no duplicate check; a nested MetaNode counts as one
     * entry here but is expanded by calculateInternalSize.
     */
    private List<TGNode> componentNodesCollection = new ArrayList<TGNode>();
    private AbstractNodeRenderer renderer;
    private OrgNode orgNode;

    /**
     * Default hands painting to the MetaNodeRenderer built in the constructor.
     */
    private DrawStyle drawingStyle = DrawStyle.Default;
    /**
     * Starts at zero, so the Box and Polygon styles stay invisible until the setter is called.
     */
    private int visibleNodeCount = 0;

    /**
     * Creates a MetaNode.
     *
     * @param ID
     * @param Label
     * @param tgPanel
     */
    public MetaNode(String ID, String Label, TouchgraphCanvas tgPanel)
    {
        // tgPanel must be non-null, because its controller is read both here and when building the
        // org node.
        super(ID, Label, tgPanel.getController());
        //node will be in a cluster
        this.setBackgroundColor(Color.cyan);
        this.tgPanel = tgPanel;
        this.renderer = new MetaNodeRenderer(this, this.tgPanel, "MetaNode");
        // The ID is passed as both the id and the title of the new MetaOrgNode, which lives in the
        // current meta matrix's meta nodeset.
        this.orgNode = new MetaOrgNode(this.getID(), this.getID(), tgPanel.getController().getCurrentMetaMatrix().getMetaNodeset());
    }

    /**
     * Sets the drawing style according to the <code>DrawStyle</code> enum.
     *
     * @param drawingStyle
     */
    public void setDrawingStyle(DrawStyle drawingStyle)
    {
        this.drawingStyle = drawingStyle;
    }

    @Override
    public OrgNode getOrgNode()
    {
        return this.orgNode;
    }

    /**
     * Sets the number of visible nodes; box and polygon styles are not drawn when it is below one.
     *
     * @param visibleNodeCount
     */
    public void setVisibleNodeCount(int visibleNodeCount)
    {
        this.visibleNodeCount = visibleNodeCount;
    }

    /**
     * Sets the color of the MetaNode.
     * @param color
     */ 
    @Override
    public void setColor( Color color ) 
     {
		super.setColor( color );
	}

    /**
     * 
     * @return List of Touchgraph nodes within the MetaNode
     */
    public List<TGNode> getComponentNodesCollection()
    {
        return componentNodesCollection;
    }

    /**
     * Collects the container id of each component's org node, skipping any container whose type is
     * exactly "FOG Groups"; the set keeps one copy when several components share a container.
     */
    public Set<String> getComponentNodesetIds()
    {
        Set<String> nodesets = new HashSet<String>();
        for (TGNode componentNode : getComponentNodesCollection())
        {
                OrgNode orgNode = componentNode.getOrgNode();
                if (orgNode.getContainer().getType().equals("FOG Groups"))
                {
                    //FOG group containers are skipped
                }
                else
                {
                    nodesets.add(orgNode.getContainer().getId());
                }
        }
        
        return nodesets;
    }
    
    /**
     * Matches container ids ignoring case and, unlike getComponentNodesetIds, does not skip FOG
     * group containers.
     */
    public Set<TGNode> getComponentsFromNodeset(String nodesetId)
    {
    	Set<TGNode> components = new HashSet<TGNode>();
    	for (TGNode componentNode : getComponentNodesCollection())
        {
    		if( componentNode.getOrgNode().getContainer().getId().equalsIgnoreCase(nodesetId))
				components.add( componentNode );
        }
		return components;
    }

    /**
     * Overrides <code>TGNode.paint</code>
     *
     * @param g
     * @param tgPanel
     */
    @Override
    public void paint(Graphics g, TouchgraphCanvas tgPanel)
    {
        this.tgPanel = tgPanel;

        // A null style matches no branch, so nothing is painted.
        if (drawingStyle == DrawStyle.Default)
            this.renderer.paint(g);

        else if (drawingStyle == DrawStyle.Box)
            drawAsBox(g, tgPanel);

        else if (drawingStyle == DrawStyle.Polygon)
            drawAsPoly(g, tgPanel);
    }

    /**
     * Counts leaves recursively, so a nested MetaNode adds its own leaf count rather than one; for
     * example, two plain nodes plus a MetaNode holding three plain nodes gives 5.
     */
    public int calculateInternalSize()
    {
        int result = 0;

        for (TGNode n : componentNodesCollection)
            if (n instanceof MetaNode)
                result += ((MetaNode) n).calculateInternalSize();

            else result++;

        return result;
    }

    @Override
    public int getWidth()
    {
        // The int cast applies to the square root before the factor of 5, so 10 leaves give sqrt
        // 3.16, truncated to 3, for a width of 15; 0 leaves are raised to 5 and 10000 or more
        // leaves are capped at 500.
        return Math.max((Math.min((int) Math.sqrt(calculateInternalSize()) * 5, 500)), 5);
    }

    @Override
    public int getHeight()
    {
        return getWidth();
    }


    /**
     * Walks the edges of every component and keeps an edge only when both endpoints belong to this
     * node and neither endpoint is this node; the contains check stops an edge from being added
     * twice when it is reached from both ends, and self loops are kept.
     */
    private Vector getInternalEdges()
    {
        Vector internalEdges = new Vector<TGEdge>();

        for (TGNode component : componentNodesCollection)
            for (TGEdge componentEdge : component.edges)
            {
                TGNode from = componentEdge.from;
                TGNode to = componentEdge.to;

                if (from.getContainerMetanode() == this
                        && to.getContainerMetanode() == this
                        && from != this
                        && to != this
                        && !internalEdges.contains(componentEdge))
                    internalEdges.add(componentEdge);
            }

        return internalEdges;
    }

    /**
     * Here "duplicates" means self links: true returns every internal edge, while false counts
     * only edges whose endpoints differ.
     */
    private int internalEdgeCount(boolean includeDuplicates)
    {
        Vector internalEdges = this.getInternalEdges();
        Iterator iterator = internalEdges.iterator();

        if (includeDuplicates)
            return internalEdges.size();

        else
        {
            int count = 0;

            while (iterator.hasNext())
            {
                TGEdge tgEdge = (TGEdge) iterator.next();
                if (tgEdge.from != tgEdge.to)
                    count++;
            }
            return count;
        }
    }

    /**
     * Divides the internal edge count by n*n when self links are included and by n*(n-1)
     * otherwise, where n is the direct component count; for example, 4 components and 6 edges
     * without self links give 6/12 = 0.5. Float division means a zero denominator yields NaN or
     * Infinity instead of throwing.
     */
    private float calculateMetanodeDensity(boolean includeDuplicates)
    {
        int metanodeSize = this.componentNodesCollection.size();
        float result = 0;
        int modSize = metanodeSize;
        if (!includeDuplicates)
        {
            modSize--;
        }
        result = (float) internalEdgeCount(includeDuplicates) / (float) (metanodeSize * modSize);


        return result;

    }

    /**
     * Reports the component count, the internal edge count and the density. When self links exist,
     * the edge count and the density each appear twice, with and without self links.
     */
    public String getNodeAttributes(boolean useHTML)
    {
        String start, mid;

        StringBuffer attribSB = new StringBuffer("");

        int edgeCountWithDuplicates = internalEdgeCount(true);
        int edgeCountWithoutDuplicates = internalEdgeCount(false);

        String lineBreak = "";

        if (useHTML)
            lineBreak = "<br>";

        else
            lineBreak = "\n";

        // The &nbsp; and <b> markup is written even when useHTML is false; only the line break
        // changes.
        attribSB.append("&nbsp;<b>&nbsp;Component Nodes</b>" + lineBreak);
        attribSB.append("&nbsp;Contains " + componentNodesCollection.size() + " node(s)" + lineBreak + lineBreak);

        attribSB.append("&nbsp;<b>&nbsp;Internal Component Edges</b>" + lineBreak);


        // Equal counts mean there are no self links, so a single edge line is enough.
        if (edgeCountWithDuplicates == edgeCountWithoutDuplicates)
            attribSB.append("&nbsp;Edges = " + edgeCountWithDuplicates + " edge(s)" + lineBreak);

        else
        {
            attribSB.append("&nbsp;Edges with self links = " + internalEdgeCount(true) + " edge(s)" + lineBreak);
            attribSB.append("&nbsp;Edges without self links = " + internalEdgeCount(false) + " edge(s)" + lineBreak);
        }
        attribSB.append(lineBreak);
        attribSB.append("&nbsp;<b>&nbsp;MetaNode Density</b>" + lineBreak);
        if (edgeCountWithDuplicates == edgeCountWithoutDuplicates)
            attribSB.append("&nbsp;Density = " + calculateMetanodeDensity(true) + lineBreak);

        else
        {
            attribSB.append("&nbsp;Density with self links = " + calculateMetanodeDensity(true) + lineBreak);
            attribSB.append("&nbsp;Density without self links = " + calculateMetanodeDensity(false) + lineBreak);
        }
        attribSB.append(lineBreak);

        start = lineBreak;
        mid = attribSB.toString();

        // The result always begins with one extra line break ahead of the summary.
        return start + mid;
    }

    /**
     * Supplies the endpoint kind shown in each edge line of getMetaNodeDetails.
     */
    private String nodeObjectType(TGNode node)
    {
        if (node instanceof MetaNode)
        {
            return "MetaNode";
        }
        return "Node";
    }

    /**
     * Lists the density first, then each component by ID and label, then every internal edge with
     * each endpoint's kind, ID and label, in the order returned by getInternalEdges.
     */
    public String getMetaNodeDetails(boolean useHTML)
    {

        StringBuffer attribSB = new StringBuffer("");

        String mid;
        String lineBreak = "";
        if (useHTML)
        {
            lineBreak = "<br>";
        }
        else
        {
            lineBreak = "\n";
        }

        String s = "";
        String s2 = "";
        int edgeCountWithDuplicates = internalEdgeCount(true);
        int edgeCountWithoutDuplicates = internalEdgeCount(false);
        attribSB.append(lineBreak + "<b>MetaNode Density</b>" + lineBreak);
        if (edgeCountWithDuplicates == edgeCountWithoutDuplicates)
            attribSB.append("Density = " + calculateMetanodeDensity(true) + lineBreak);

        else
        {
            attribSB.append("Density with self links = " + calculateMetanodeDensity(true) + lineBreak);
            attribSB.append("Density without self links = " + calculateMetanodeDensity(false) + lineBreak);
        }
        attribSB.append(lineBreak);

        // check for singular/plural of the word "Node"
        if (componentNodesCollection.size() != 1)
            s2 = "s";
        attribSB.append("<b>Component Nodes</b><br>");
        attribSB.append("Contains " + componentNodesCollection.size() + " Node" + s2 + lineBreak);

        for (TGNode componentNode : componentNodesCollection)
        {
            attribSB.append("Node: " + componentNode.getID() + " (" + componentNode.getLabel() + ")" + lineBreak);
        }
        attribSB.append(lineBreak);
        attribSB.append("<b>Component Edges</b>" + lineBreak);

        Vector internalEdges = this.getInternalEdges();

        // Any count other than 1, including 0, takes the plural "Links".
        if (internalEdges.size() != 1)
            s = "s";

        attribSB.append("Contains " + internalEdges.size() + " Link" + s + lineBreak);

        // The difference between the two counts is the number of self links; for example, 5
        // internal edges of which 2 are loops gives "including 2 self link(s)".
        if (edgeCountWithDuplicates != edgeCountWithoutDuplicates)
            attribSB.append("including " + (internalEdgeCount(true) - internalEdgeCount(false)) + " self link(s)" + lineBreak);

        attribSB.append(lineBreak);

        Iterator iterator = internalEdges.iterator();

        while (iterator.hasNext())
        {
            TGEdge currentEdge = (TGEdge) iterator.next();
            attribSB.append("From " + nodeObjectType(currentEdge.from) + " &quot;" + currentEdge.from.getID() + "&quot; (" + currentEdge.from.getLabel() + ")" + " to " + nodeObjectType(currentEdge.to) + " &quot;" + currentEdge.to.getID() + "&quot; (" + currentEdge.to.getLabel() + ")" + lineBreak);
        }

        attribSB.append(lineBreak);
        mid = attribSB.toString();


        return mid;
    }

    @Override
    public String toString()
    {
        // Uses the inherited label field, not the ID.
        return "MetaNode: " + label;
    }


    /**
     * Appends without checking for duplicates, so a node added twice is counted twice by the
     * size-based statistics.
     */
    public void addComponentNode(TGNode tgnode)
    {
        this.componentNodesCollection.add(tgnode);
    }

    /**
     * Draws the bounding rectangle of the components' draw positions, padded by 3 pixels and
     * stretched right and down by this node's scaled width on both axes. For example, components
     * at (10,20) and (50,40) with a scaled width of 8 give a rectangle at (7,17) of size 54x34,
     * with the label drawn just above it.
     */
    private void drawAsBox(Graphics g, TouchgraphCanvas tgPanel)
    {

        if (visibleNodeCount < 1)
            return;
        
        int margin = 3;
        
        // The cast is needed for setStroke, so the Graphics passed in must be a Graphics2D.
        Graphics2D g2 = (Graphics2D)g;
        
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

        for (TGNode tgNode : this.getComponentNodesCollection())
        {
            double x = tgNode.getDrawX();
            double y = tgNode.getDrawY();

            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }

        minX = minX - margin;
        minY = minY - margin;
        maxX = maxX + getNodeRenderingData().getScaledWidth() + margin;
        maxY = maxY + getNodeRenderingData().getScaledWidth() + margin;

        // Width and height come from the padded span, so the rectangle encloses the margin and the
        // node size on every side.
        int width = (int)(maxX - minX);
        int height = (int)(maxY - minY);

        g2.setColor(this.renderer.getFontColor());
        g2.setStroke(new BasicStroke(3));
        g2.drawRect((int)minX,(int) minY, width, height);
        g2.setFont(this.getNodeRenderingData().font());
        // The label baseline sits 3 pixels above the top edge of the rectangle.
        g2.drawString(getLabel(), (int)minX, (int)minY - margin);
    }

    /**
     * Builds the convex hull of the components' draw positions with GrahamScan, fills it with a
     * translucent copy of the renderer's background color, then outlines it in the border color.
     */
    private void drawAsPoly(Graphics g, TouchgraphCanvas tgPanel)
    {


        if (this.visibleNodeCount < 1)
            return;
        

        // The array holds one point per component, in collection order.
        Point2D.Double points[] = new Point2D.Double[this.getComponentNodesCollection().size()];
        int count = 0;


        for (TGNode n : this.getComponentNodesCollection())
        {
            points[count] = new Point2D.Double(n.getDrawX(), n.getDrawY());
            count++;
        }

        GrahamScan gs = new GrahamScan(points);

        // convex hull of the component node positions
        Stack a = gs.hullStack();
        int size = a.size();
        int xs[] = new int[size];
        int ys[] = new int[size];
        int line = 0;

        // Vertices are stored in the order they are popped from the hull stack, which is the order
        // the polygon connects them.
        while (!a.isEmpty())
        {
            GrahamScan.CustomPoint point2D = (GrahamScan.CustomPoint) a.pop();
            xs[line] = (int) point2D.getX();
            ys[line] = (int) point2D.getY();
            line++;
        }

        Color bc = renderer.getBackgroundColor();

        // An alpha of 55 out of 255 keeps the fill faint, so the component nodes stay visible
        // through it.
        g.setColor(new Color(bc.getRed(), bc.getGreen(), bc.getBlue(), 55));
        g.fillPolygon(xs, ys, size);
        g.setColor(this.renderer.getPaintBorderColor());
        g.drawPolygon(xs, ys, size);


    }


    /**
     * Enum for current MetaNode draw styles
     */
    public enum DrawStyle
    {
        /**
         * Default method of drawing for MetaNode
         */
        Default,
        /**
         * Draws a polygon that contains the component nodes of a MetaNode
         */
        Polygon,
        /**
         * Draws a rectangle that contains the component nodes of a MetaNode
         */
        Box
    }
}
