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
 * Extends {@link TGNode}.
 * A node representing a group of nodes and edges.
 */
public class MetaNode extends TGNode {

    public enum DrawStyle { Default, Polygon, Box };
    private List<TGNode> componentNodesCollection = new ArrayList<TGNode>();
    private AbstractNodeRenderer renderer;
    private OrgNode orgNode;
    private DrawStyle drawingStyle = DrawStyle.Default;

    /**
     * Creates a MetaNode Instance.
     * @param id  Id of node
     * @param label  node label
     * @param tgPanel  {@link TouchgraphCanvas}
     */
    public MetaNode(String id, String label, TouchgraphCanvas tgPanel) {
        super(id, label, tgPanel.getController());        
        this.setColor(Color.cyan);
        this.tgPanel = tgPanel;
        this.renderer = new MetaNodeRenderer(this, this.tgPanel, "MetaNode");
        // The ID is used for both of the org node's first two arguments.
        this.orgNode = new MetaOrgNode(this.getID(), this.getID(), tgPanel.getController().getCurrentMetaMatrix().getMetaNodeset(),
        		tgPanel.getController().getCurrentMetaMatrix());
        
        // A failed add is only printed; construction continues and this node keeps an org node
        // that is not in the nodeset.
        if (!tgPanel.getController().getCurrentMetaMatrix().getMetaNodeset().addNode(this.orgNode)) {
            System.out.println("Add Meta-Node Error");
        }
        
    }
    
    public void setDrawingStyle(DrawStyle style){
        this.drawingStyle = style;
    }
    
    private boolean isVisible = true;
    public boolean isVisible(){
        return this.isVisible;
    }
    public void setVisible(boolean visible){
        this.isVisible = visible;
    }

    public OrgNode getOrgNode() {
        return this.orgNode;
    }
    
    /**
     * Set from outside. drawAsBox and drawAsPoly draw nothing while this is below 1.
     */
    private int visibleNodeCount = 0;
    public void setVisibleNodeCount(int count){
        this.visibleNodeCount = count;
    }

    public void setColor(Color c) {
        super.setColor(c);
    }

    /**
     * Gets collection of all component nodes of this node.
     * @return  List of component nodes
     */
    public List<TGNode> getComponentNodesCollection(){
        return componentNodesCollection;
    }
    
    /**
     * Collects the distinct nodeset ids of the components, skipping containers whose type is "FOG
     * Groups".
     */
    public Set<String> getComponentNodesetIds(){
        Set<String> nsIds = new HashSet<String>();
        
        for (Iterator<TGNode> it = this.getComponentNodesCollection().iterator(); it.hasNext();){
            TGNode node = it.next();
            OrgNode orgNode = node.getOrgNode();
            if (orgNode.getContainer().getType().equals("FOG Groups")){
                continue;
            }

                nsIds.add(orgNode.getContainer().getId());
        }
        
        return nsIds;
    }
    
    public Set<TGNode> getComponentsFromNodeset(String nodesetId){
        Set<TGNode> nsIds = new HashSet<TGNode>();
        
        for (Iterator<TGNode> it = this.getComponentNodesCollection().iterator(); it.hasNext();){
            TGNode node = it.next();
            OrgNode orgNode = node.getOrgNode();
            // The nodeset id is matched case-insensitively.
            if (orgNode.getContainer().getId().equalsIgnoreCase(nodesetId)){
                nsIds.add(node);
            }
            
        }
        
        return nsIds;
    }

    /**
     * Draws the node according to its drawing style.
     * @param g  graphics
     * @param tgPanel  {@link TouchgraphCanvas} the node is drawn on
     */
    public void paint(Graphics g, TouchgraphCanvas tgPanel) {
        this.tgPanel = tgPanel;
        if (this.drawingStyle == DrawStyle.Default){
            renderer.paint(g);
        } else if (this.drawingStyle == DrawStyle.Box){
            this.drawAsBox(g, tgPanel);
        }else if (this.drawingStyle == DrawStyle.Polygon){
            this.drawAsPoly(g, tgPanel);
        }
    }

    /**
     * Calculates size of MetaNode internally.
     * @return  total number of nodes and meta-nodes internal to this meta-node, recursively
     */
    public int calculateInternalSize() {
        // Counts leaf nodes recursively: a nested meta-node adds its own leaf count, not 1, and an
        // empty one adds 0. No meta-node may contain itself, directly or indirectly.
        int innerSize = 0;
        TGNode scanRow;

        for (final Iterator<TGNode> it = this.componentNodesCollection.iterator(); it.hasNext();) {
            scanRow = it.next();
            if (scanRow instanceof MetaNode) {
                innerSize += ( (MetaNode) scanRow).calculateInternalSize();
            } else {
                innerSize += 1;
            }
        }
        return innerSize;
    }

    /**
     * Get width of node.
     * @return  width
     */
    public int getWidth() {
        // The cast truncates the square root before multiplying by 5, then the result is clamped
        // to [5, 500]. For example, 10 leaves give sqrt ≈ 3.16, so 3 × 5 = 15; 0 leaves give 5.
        return Math.max(Math.min((int) Math.sqrt(calculateInternalSize()) * 5, 500), 5);
    }

    /**
     * Get height of node.
     * @return  height
     */
    public int getHeight() {
        return getWidth();
    }

    private Vector getInternalEdges() {
        // Returns all edges that exist between nodes inside this meta-node
        Vector internalEdges = new Vector();
        // The contained edges are in the nodes inside the metanode.
        final List<TGNode> allNodes = this.componentNodesCollection; // these are the nodes inside this meta-node at the top level
        TGNode tn;
        TGEdge currEdge;
        TGNode from, to;
        for (final Iterator scanNodes = allNodes.iterator(); scanNodes.hasNext(); ) { //for each of the nodes inside this meta-node
            tn = (TGNode) scanNodes.next();
            for (final Iterator scanEdges = tn.edges.iterator(); scanEdges.hasNext(); ) { // for each edge from this node
                currEdge = (TGEdge) scanEdges.next();
                from = currEdge.from; // end 1 of the edge, could be an old-style node or a meta-node
                to = currEdge.to;     // end 2
                // Both ends must sit directly in this meta-node. The same edge can be reached from
                // both of its endpoints, so the contains check keeps it once.
                if ( from.getContainerMetanode() == this && to.getContainerMetanode() == this) { // if both end of the edge are inside this meta-node
                    if (from != this && to != this){ // not attached to this meta-node itself
                        if (!internalEdges.contains(currEdge)){ // it should not be in the collection, but do this just in case
                            internalEdges.add(currEdge);
                        }
                    }
                }
            }
        }
        return internalEdges;
    }
    /**
     * With countSelfLinks false, only edges whose two ends differ are counted, despite the
     * variable's name.
     */
    private int internalEdgeCount(boolean countSelfLinks) {
        //returns the number of edges between nodes inside this metanode
        int selfLinkCount = 0;
        Vector edgeVector = this.getInternalEdges();
        Iterator scanner = edgeVector.iterator();
        TGEdge currEdge;
        if (countSelfLinks) { // return the edge count
            return edgeVector.size();
        } else {
            while (scanner.hasNext()) {
                currEdge = (TGEdge) scanner.next();
                if (currEdge.from != currEdge.to) selfLinkCount++; //don't count self links
            }
            return selfLinkCount;
        }
    }
    private float calculateMetanodeDensity(boolean countSelfLinks) {
        // N counts top-level components only, unlike calculateInternalSize.
        int N = this.componentNodesCollection.size();
        float density = 0f;
        if (countSelfLinks) {
            // Float division, so N = 0 yields NaN rather than an exception. For example, 6 edges
            // among 4 nodes give 6 / 16 = 0.375.
            density = (float) internalEdgeCount(countSelfLinks) / (float) (N * N); // max edges with self links
        } else {
            // Without self links, 6 edges among 4 nodes give 6 / 12 = 0.5. N of 0 or 1 divides by
            // zero and yields NaN or Infinity.
            density = (float) internalEdgeCount(countSelfLinks) / (float) (N * ( N - 1 ) ); // max edges without self links
        }
        return density;
    }
    /**
     * Gets local node attributes as a string.
     * @return a String representing local node attributes
     */
    public String getNodeAttributes(boolean htmlOutput) {
        // The HTML entities and tags are emitted in both modes; only the line break changes. The
        // whole result is prefixed by one extra line break.
        StringBuffer returnString = new StringBuffer("");
        int countSelfLinks = internalEdgeCount(true);
        int countNoSelfLinks = internalEdgeCount(false);
        // HTML or plain text?
        String CR;
        if (htmlOutput) {
            CR = "<br>";
        } else {
            CR = "\n";
        }
// HEADINGS:
        returnString.append("&nbsp;<b>&nbsp;Component Nodes</b>"+ CR);
        returnString.append("&nbsp;Contains "+this.componentNodesCollection.size()+ " node(s)"+ CR+CR);
        returnString.append("&nbsp;<b>&nbsp;Internal Component Edges</b>"+ CR);
        // Equal counts mean there are no self links, so a single figure is reported.
        if (countSelfLinks == countNoSelfLinks) {
            returnString.append("&nbsp;Edges = "+countSelfLinks+ " edge(s)"+ CR);
        } else {
            returnString.append("&nbsp;Edges with self links = "+internalEdgeCount(true)+ " edge(s)"+ CR);
            returnString.append("&nbsp;Edges without self links = "+internalEdgeCount(false)+ " edge(s)"+ CR);
        }
        returnString.append(CR);
        returnString.append("&nbsp;<b>&nbsp;MetaNode Density</b>"+ CR);
        if (countSelfLinks == countNoSelfLinks) {
            returnString.append("&nbsp;Density = "+calculateMetanodeDensity(true)+CR);
        } else {
            returnString.append("&nbsp;Density with self links = "+calculateMetanodeDensity(true)+CR);
            returnString.append("&nbsp;Density without self links = "+calculateMetanodeDensity(false)+CR);
        }
        returnString.append(CR);
        return CR+returnString.toString();
    }
    private String nodeObjectType(TGNode n) {
        if (n instanceof MetaNode) return "MetaNode"; else return "Node";
    }
    public String getMetaNodeDetails(boolean htmlOutput) {
        StringBuffer returnString = new StringBuffer("");
        // HTML or plain text?
        String CR;
        if (htmlOutput) {
            CR = "<br>";
        } else {
            CR = "\n";
        }
        String pluralNodes = "";
        String pluralEdges = "";
        int countSelfLinks = internalEdgeCount(true);
        int countNoSelfLinks = internalEdgeCount(false);
// HEADINGS:
        returnString.append(CR+"<b>MetaNode Density</b>"+ CR);
        if (countSelfLinks == countNoSelfLinks) {
            returnString.append("Density = "+calculateMetanodeDensity(true)+CR);
        } else {
            returnString.append("Density with self links = "+calculateMetanodeDensity(true)+CR);
            returnString.append("Density without self links = "+calculateMetanodeDensity(false)+CR);
        }
        returnString.append(CR);
        if (this.componentNodesCollection.size() != 1) pluralNodes = "s";
        returnString.append("<b>Component Nodes</b><br>");
        returnString.append("Contains "+this.componentNodesCollection.size()+" Node"+pluralNodes+CR);
        for (Iterator scanner = this.componentNodesCollection.iterator(); scanner.hasNext(); ) {
            TGNode currNode = (TGNode) scanner.next();
            returnString.append("Node: "+ currNode.getID() + " (" + currNode.getLabel() + ")" + CR);
        }
        returnString.append(CR);
        returnString.append("<b>Component Edges</b>"+ CR);
        Vector edgeVector = this.getInternalEdges();
        if (edgeVector.size() != 1) pluralEdges = "s";
        returnString.append("Contains "+edgeVector.size()+" Link"+pluralEdges+CR);
        if (countSelfLinks != countNoSelfLinks) {
            // The difference between the two counts is the number of self links.
            returnString.append("including "+(countSelfLinks-countNoSelfLinks)+" self link(s)"+CR);
        }
        returnString.append(CR);
        for (Iterator scanner = edgeVector.iterator(); scanner.hasNext(); ) {
            TGEdge currEdge = (TGEdge) scanner.next();
            returnString.append("From "+nodeObjectType(currEdge.from)+" &quot;"+currEdge.from.getID()+"&quot; ("+currEdge.from.getLabel()+") to "+
                    nodeObjectType(currEdge.to)+" &quot;"+currEdge.to.getID()+"&quot; ("+currEdge.to.getLabel()+")"+
                    CR);
        }
        returnString.append(CR);
        return returnString.toString();
    }

        
    /**
     * Prints this node to the terminal in form label.
     * @return text string
     */
    public String toString() {
        return "MetaNode: " + this.label;
    }

    /**
     * Adds a component node to the metanode
     * @param node  Adds this node to the metanode.
     */
    public void addComponentNode(TGNode node) {
        componentNodesCollection.add(node);
    }

    private void drawAsBox(Graphics g, TouchgraphCanvas tgPanel){

        if (this.visibleNodeCount < 1){
            return;
        }
        

        
        int padding = 3;
        Graphics2D g2d = (Graphics2D) g;
        // The extremes start at ±MAX_VALUE, so the first component sets both the minimum and the
        // maximum.
        double meta_x1 = Double.MAX_VALUE;
        double meta_y1 = Double.MAX_VALUE;
        double meta_x2 = -Double.MAX_VALUE;
        double meta_y2 = -Double.MAX_VALUE;
        for (Iterator it = getComponentNodesCollection().iterator(); it.hasNext();){
            TGNode node = (TGNode) it.next();
            double x = node.getDrawX();
            double y = node.getDrawY();
            
            meta_x1 = Math.min(meta_x1, x);
            meta_x2 = Math.max(meta_x2, x);
            meta_y1 = Math.min(meta_y1, y);
            meta_y2 = Math.max(meta_y2, y);
        }
        
            
            // The rectangle spans the spread of component draw positions, widened by padding on
            // each side and by the scaled node width. Nodes at (10, 20) and (50, 80) give a rectangle at (7, 17).
        
            double boxx_x1 = meta_x1 - padding;
            double boxx_y1 = meta_y1 - padding;
            double boxx_x2 = meta_x2 + (padding+getNodeRenderingData().getScaledWidth());
            double boxx_y2 = meta_y2 + (padding+getNodeRenderingData().getScaledWidth());
            
            g2d.setColor(this.renderer.getFontColor());
            
            g2d.setStroke(new BasicStroke(3f)); 
            g2d.drawRect((int)boxx_x1, (int)boxx_y1, (int)(boxx_x2 - boxx_x1), (int)(boxx_y2 - boxx_y1));


            //Render meta node label
            g2d.setFont(getNodeRenderingData().font());
            // The label's baseline sits padding pixels above the box's top-left corner.
            g2d.drawString(this.getLabel(), (int)boxx_x1, (int)boxx_y1-padding);

    }
    private void drawAsPoly(Graphics g, TouchgraphCanvas tgPanel){
        if (this.visibleNodeCount < 1){
            return;
        }
        // The array is sized by all components, not by visibleNodeCount.
        Point2D.Double[] points = new Point2D.Double[this.getComponentNodesCollection().size()];
        
        int i = 0;
        for (Iterator it = this.getComponentNodesCollection().iterator(); it.hasNext();){
            TGNode node = (TGNode) it.next();
            Point2D.Double point = new Point2D.Double(node.getDrawX(), node.getDrawY());
            
            points[i++] = point;
           
        }
        
        GrahamScan scan = new GrahamScan(points);
        // The popped stack order is used directly as the polygon vertex order.
        Stack hull = scan.hullStack();
        
        int[] x = new int[hull.size()];
        int[] y = new int[hull.size()];
        i = 0;
        while (!hull.isEmpty()){
            GrahamScan.CustomPoint pp = (GrahamScan.CustomPoint) hull.pop();
            x[i] = (int) pp.getX();
            y[i] = (int) pp.getY();
            i ++;
        }
        
        Color c = this.renderer.getBackgroundColor();
        // An alpha of 55 out of 255 makes the fill translucent; the border drawn next is opaque.
        Color gradc = new Color(c.getRed(), c.getGreen(), c.getBlue(),55);
        

        g.setColor(gradc);

        
        g.fillPolygon(x, y, x.length);
        g.setColor(this.renderer.getPaintBorderColor());
        g.drawPolygon(x,y, x.length);
        
    }

}
