/*
 * Draws the location network on an OpenMap layer named "DNAVisualizer", which is the name the
 * mouse listener searches for among map layers. When the network changes, networkChanged builds
 * one graphic per location and one line per edge, swaps them into nodeGraphicMap and
 * edgeGraphicMap, and then calls doPrepare. prepare then rebuilds selectedList from those cached
 * graphics, styles each one from the node or edge and the controller's show flags, and projects
 * the list. The maps must be filled first: nodes and edges with no cached graphic are skipped, so
 * before the first networkChanged only labels can appear.
 */
package edu.cmu.casos.gis.openmap;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMText;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.LocationNetworkEvent;
import edu.cmu.casos.gis.model.LocationNetworkListener;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;
import edu.cmu.casos.gis.util.GraphicsUtilities;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * NetworkLayer draws the network on the map.
 */
public class OpenmapNetworkLayer extends AbstractNetworkLayer
implements LocationNetworkListener, ChangeListener {
    /**
     * mapping from nodes to node shapes
     */
    protected Map<MetaLocation, OMGraphic> nodeGraphicMap = new HashMap<MetaLocation, OMGraphic>();
    /**
     * mapping from edges to edge representations
     */
    protected HashMap<MetaLocationEdge, OMLine> edgeGraphicMap = new HashMap<MetaLocationEdge, OMLine>();

    /**
     * Listens to the view-model cache, whose events reach the empty stateChanged; this constructor
     * does not subscribe to network changes.
     */
    public OpenmapNetworkLayer(MetaMatrix m, GISController gisController) {
        this.gisController = gisController;
        this.setName("DNAVisualizer");
        selectedList = new OMGraphicList();
        this.gisController.getViewModelCache().addChangeListener(this);
    }

    /**
     * Subscribing to the controller's location network is what makes networkChanged run and fill
     * the graphic maps.
     */
    public OpenmapNetworkLayer(GISController gisController) {
        setName("DNAVisualizer");
        this.gisController = gisController;
        selectedList = new OMGraphicList();
        locationNetwork = this.gisController.getLocationNetwork();
        locationNetwork.addNetworkChangeListener(this);
    }

    /**
     * Prepare the network graphic list.
     */
    public OMGraphicList prepare() {

        // The list is rebuilt before generate, so every graphic is projected against the layer's
        // current projection before it is returned for painting.
        setupGraphicList();
        System.out.println("setup graphics in OpenMap\n");

        selectedList.generate(getProjection());
        return selectedList;

    }

    /**
     * Setup the Graphic List of the network nodes, labels and edges.
     * 
     * @return the graphic list of the network
     */
    public OMGraphicList setupGraphicList() {

        // Clearing drops the graphics from the previous pass, so graphics reused from the maps are
        // not added twice.
        if (selectedList == null) {
            selectedList = new OMGraphicList();
        }
        selectedList.clear();

        // With no controller, the list is returned empty.
        if (gisController == null) {
            return selectedList;
        }
        // mark nodes
        for (MetaLocation node : locationNetwork.getLocations()) {

            // Labels are added only when the controller's show-labels flag is set, and edges only
            // when show-edges is set, so turning either flag off hides them on the next prepare.
            addNetworkNode(selectedList, node);
            
            if (gisController.getShowLabels()) {
                addNetworkNodeLabel(selectedList, node);
            }
        }

        // mark links
        if (gisController.getShowEdges()) {

            for (MetaLocationEdge link : locationNetwork.getLocationLinks()) {
                addNetworkEdge(selectedList, link);
            }
        }

        return selectedList;
    }


    /**
     * add a link graphic to a graphic list.
     *
     * @param add
     *            the graphic list
     * @param link
     *            the edge to draw
     * @param width
     *            the edge width, scaled down by ten for the stroke
     */
    public void addNetworkEdge(OMGraphicList add,
            MetaLocationEdge link, int width) {
        
        // A missing line means the edge was not in the network at the last networkChanged, so
        // nothing is drawn for it.
        OMLine myLine = getEdgeGraphic(link);
        if (myLine == null) {
            return;
        }
        Color color = link.getColor();

        // The stroke is a tenth of the scaled width, so a width of 25 gives a 2.5-pixel line.
        myLine.setStroke(new BasicStroke(width / 10f));
        myLine.setLinePaint(color);
        myLine.setSelectPaint(color);

        // Line objects are reused across passes, so clearing the arrow head matters: without it,
        // an arrow added earlier would stay after arrows are switched off.
        if (gisController.getShowArrows()) {
            myLine.addArrowHead(0, 100 /* angle */, 5, 10 /* stretch,len */);
        } else {
            myLine.setArrowHead(null);
        }

        // A failed projection is only logged, and the line is still added to the list.
        if (!myLine.generate(getProjection())) {
            System.out.println("failed to project: " + myLine.toString());

        }
        add.addOMGraphic(myLine);

    }

    public void addNetworkEdge(OMGraphicList add, MetaLocationEdge link) {
        this.addNetworkEdge(add, link, gisController.getScaledEdgeWidth(link));
    }

    /**
     * 
     * @param add
     * @param node
     */
    public void addNetworkNode(OMGraphicList add, MetaLocation node) {
        // The viewable size is truncated, so 7.9 becomes a stroke width of 7.
        this.addNetworkNode(add, node, (int) node.getViewableSize());
    }

    /**
     * mark a node graphic on the map.
     * 
     * @param add
     * @param node
     * @param size
     */
    public void addNetworkNode(OMGraphicList add, MetaLocation node, int size) {
        // The colour is brightened twice; rebuilding it from RGB alone makes the outline fully
        // opaque.
        Color nodeColor = node.getColor().brighter().brighter();

        nodeColor = new Color(nodeColor.getRed(), nodeColor.getGreen(),
                nodeColor.getBlue());

        OMGraphic newNode = getNodeGraphic(node);
        if (newNode == null) {
            return;
        }
        newNode.setStroke(new BasicStroke(size));
        newNode.setLinePaint(nodeColor);
        newNode.setSelectPaint(nodeColor);

        // The fill uses the same hue with alpha 6 out of 255, so the inside of a node is almost
        // transparent.
        newNode.setFillPaint(new Color(nodeColor.getRed(), nodeColor.getGreen(),
                nodeColor.getBlue(), 6));

        add.addOMGraphic(newNode);
    }

    /**
     * mark a node label on the map.
     * 
     * @param add
     * @param spell
     */
    public void addNetworkNodeLabel(OMGraphicList add, MetaLocation spell) {

        // Labels are not cached like nodes and edges; a new label is built on every pass, with the
        // controller's current font size.
        OMText newNode = GraphicsUtilities.createOMTextLabel(spell, new Font("Arial", Font.PLAIN, gisController.getFontSize() /* pointSize */));

        Color nodeColor = spell.getColor().brighter().brighter();


        newNode.setLinePaint(nodeColor);
        newNode.setSelectPaint(nodeColor);

        add.addOMGraphic(newNode);
    }

    protected OMGraphic getNodeGraphic(MetaLocation location) {
        return nodeGraphicMap.get(location);
    }

    protected OMLine getEdgeGraphic(MetaLocationEdge edge) {
        return edgeGraphicMap.get(edge);
    }

    @Override
    public void networkChanged(LocationNetworkEvent networkEvent) {
        System.out.println("reacting in networklayer in EDT? " + EventQueue.isDispatchThread());
        gisController.getFrame().getProgressBar();
        System.out.println("updating graphics in EDT? " + EventQueue.isDispatchThread()+ ", "+Thread.currentThread().getId());
        
        // New maps are built first and then copied into the existing ones, so the map objects stay
        // the same. Locations or edges no longer in the network drop out.
        Map<MetaLocation, OMGraphic> newNodeGraphicMap = new HashMap<MetaLocation, OMGraphic>();
        HashMap<MetaLocationEdge, OMLine> newEdgeGraphicMap = new HashMap<MetaLocationEdge, OMLine>();

        for (MetaLocation location : locationNetwork.getLocations()) {
            
            // Add nodegraphics to node->nodeGraphicMap
            OMGraphic nodeGraphic = GraphicsUtilities.createOMGraphic(location);
            newNodeGraphicMap.put(location, nodeGraphic);
        }
        for (MetaLocationEdge edge : locationNetwork.getLocationLinks()) {
            
            // Add OMLines to edge->edgeGraphicMap
            OMLine edgeGraphic = GraphicsUtilities.createEdgeOMGraphic(edge.getSource(), edge.getTarget());
            newEdgeGraphicMap.put(edge, edgeGraphic);
        } 
        nodeGraphicMap.clear();
        nodeGraphicMap.putAll(newNodeGraphicMap);
        edgeGraphicMap.clear();
        edgeGraphicMap.putAll(newEdgeGraphicMap);
        
        // Asks for a new prepare pass, so the layer redraws from the rebuilt graphics.
        doPrepare();
        
       
    }

    @Override
    public void stateChanged(ChangeEvent arg0) {
        
    }

}
