/*
 * An OpenMap layer that draws a location network as node graphics, optional text labels and
 * optional edge lines. networkChanged builds one graphic per location and one line per edge,
 * stores them in two maps and records the largest location size, then calls doPrepare. prepare
 * calls setupGraphicList, which clears the shared selectedList and refills it from those maps,
 * styling each graphic from the controller's current settings, then projects the list. A location
 * or edge with no map entry is skipped, so nothing is drawn for it until networkChanged has run. A
 * view-model change only triggers a repaint.
 */
package edu.cmu.casos.gis.openmap;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.omGraphics.util.ArcCalc;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.LocationNetworkEvent;
import edu.cmu.casos.gis.model.LocationNetworkListener;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;
import edu.cmu.casos.gis.util.GraphicsUtilities;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OpenmapNetworkLayer
        extends AbstractNetworkLayer
        implements LocationNetworkListener, ChangeListener
{
    /**
     * Starts at Integer.MIN_VALUE so the first Math.max in networkChanged takes any real size. In
     * hex rendering it is the divisor for fill alpha.
     */
    protected int maxLocationSize = Integer.MIN_VALUE;

    /**
     * Graphics persist across redraws, so each styling pass changes the same objects again instead
     * of creating new ones.
     */
    protected Map<MetaLocation, OMGraphic> nodeGraphicMap = new HashMap<>();
    protected java.util.HashMap<MetaLocationEdge, OMLine> edgeGraphicMap = new java.util.HashMap<>();

    public OpenmapNetworkLayer(MetaMatrix metaMatrix, GISController gisController)
    {
        super();
        this.gisController = gisController;
        this.setName("DNAVisualizer");
        selectedList = new OMGraphicList();
        this.gisController.getViewModelCache().addChangeListener(this);
    }

    public OpenmapNetworkLayer(GISController gisController)
    {
        this.setName("DNAVisualizer");
        this.gisController = gisController;
        this.selectedList = new OMGraphicList();

        this.locationNetwork = this.gisController.getLocationNetwork();

        // Network changes rebuild the cached graphics through networkChanged.
        this.locationNetwork.addNetworkChangeListener(this);

        this.gisController.getViewModelCache().addChangeListener(this);
    }

    /**
     * In OpenMap, when an MapBeans needs to be rebuilt from scratch,
     * the prepare() method needs to be called for each layer that's in
     * the bean.  The same OMGraphicList is returned from the
     * preparation, with the contents population.
     * @return an OMGraphicList that contains all the graphics required to
     * represent the layer.
     */
    public OMGraphicList prepare()
    {
        setupGraphicList();

        // Projects every graphic in the list to screen coordinates for the current map view.
        selectedList.generate(getProjection());

        return selectedList;
    }

    /**
     * Set up the graphics that need to be drawn every time the
     * projection changes or new items are added.
     */
    public OMGraphicList setupGraphicList()
    {
        // Clearing rather than replacing keeps the same list instance, which prepare returns.
        if (selectedList == null) {
            selectedList = new OMGraphicList();
        }
        else
            selectedList.clear();

        // With no controller the list stays empty.
        if (gisController == null) return selectedList;

        for (MetaLocation location : locationNetwork.getLocations()) {
            addNetworkNode(selectedList, location);
            if (gisController.getShowLabels())
                addNetworkNodeLabel(selectedList, location);
        }

        // Edges are added only after all nodes and labels.
        if (gisController.getShowEdges()) {
            for (MetaLocationEdge edge : locationNetwork.getLocationLinks()) {
                addNetworkEdge(selectedList, edge);
            }
        }

        return selectedList;
    }

    public void addNetworkEdge(OMGraphicList list, MetaLocationEdge edge, int width)
    {
        OMLine edgeGraphic = getEdgeGraphic(edge);
        // Edges without a cached line are skipped silently.
        if(edgeGraphic==null)
            return;
        Color lineColor = edge.getColor();
        edgeGraphic.setStroke(new BasicStroke(width));

        if (gisController.isCurveLinks()) {
            edgeGraphic.setArc(new ArcCalc(Math.PI / 4, true));
        }
        else {
            // The line is reused, so a curve set on an earlier pass must be reset here to draw it
            // straight.
            edgeGraphic.setArc(null);
        }

        edgeGraphic.setLinePaint(lineColor);
        edgeGraphic.setSelectPaint(lineColor);
        if (gisController.getShowArrows())
            edgeGraphic.addArrowHead(0, 100, 7, 15);
        else
            edgeGraphic.setArrowHead(null);
        // A failed projection is only logged; the line is still added to the list.
        if (!edgeGraphic.generate(getProjection())) {
            System.out.println("failed to project: " + edgeGraphic.toString());
        }

        list.addOMGraphic(edgeGraphic);
    }

    public void addNetworkEdge(OMGraphicList list, MetaLocationEdge edge)
    {
        addNetworkEdge(list, edge, gisController.getScaledEdgeWidth(edge));
    }

    public void addNetworkNode(OMGraphicList list, MetaLocation location)
    {
        // The viewable size is truncated to an int and used as the stroke width.
        addNetworkNode(list, location, (int)location.getViewableSize());
    }

    public void addNetworkNode(OMGraphicList list, MetaLocation location, int strokeWidth)
    {
        Color brightColor = location.getColor().brighter().brighter();
        // Rebuilding from the RGB parts gives an opaque color, which is then reused with its own
        // alpha for the fill.
        Color lineColor = new Color(brightColor.getRed(), brightColor.getGreen(),
                brightColor.getBlue());

        OMGraphic nodeGraphic = getNodeGraphic(location);
        if(nodeGraphic==null)
            return;

        // Hex cells and areas of influence get a fixed 2-pixel outline; other nodes use the
        // size-based width.
        if(GraphicsUtilities.render== GraphicsUtilities.RenderType.renderAsHex) {
            nodeGraphic.setStroke(new BasicStroke(2f));
        } else {
            if(!location.isAreaOfInfluence())
                nodeGraphic.setStroke(new BasicStroke(strokeWidth));
            else
                nodeGraphic.setStroke(new BasicStroke(2f));
        }

        nodeGraphic.setLinePaint(lineColor);
        nodeGraphic.setSelectPaint(lineColor);
        int alpha = 50;
        if(GraphicsUtilities.render== GraphicsUtilities.RenderType.renderAsHex) {
            // Float division avoids integer truncation: size 5 with max 20 gives 0.25 * 200 = 50,
            // and the largest location gets 200.
            alpha = (int)(((float)location.getSize()/maxLocationSize)*200);
        }
        nodeGraphic.setFillPaint(new Color(lineColor.getRed(), lineColor.getGreen(),
                lineColor.getBlue(),alpha));

        list.addOMGraphic(nodeGraphic);
    }

    public void addNetworkNodeLabel(OMGraphicList list, MetaLocation location)
    {
        OMText omLabel = GraphicsUtilities.createOMTextLabel(location,
                new Font("Arial", Font.PLAIN, gisController.getFontSize()));

        Color brightColor = location.getColor().brighter().brighter();

        omLabel.setLinePaint(brightColor);
        omLabel.setSelectPaint(brightColor);
        list.addOMGraphic(omLabel);
    }

    protected OMGraphic getNodeGraphic(MetaLocation location)
    {
        return nodeGraphicMap.get(location);
    }

    protected OMLine getEdgeGraphic(MetaLocationEdge edge)
    {
        return edgeGraphicMap.get(edge);
    }

    //Listens for changes to MetaLocationNetwork
    public void networkChanged(LocationNetworkEvent locationNetworkEvent)
    {
        gisController.getFrame().getProgressBar();

        maxLocationSize = Integer.MIN_VALUE;
        // New maps are filled first, then copied into the fields with clear and putAll, so the
        // field maps keep their identity and lose entries for removed locations and edges.
        Map<MetaLocation, OMGraphic> nodeGraphicMap = new HashMap<>();
        java.util.HashMap<MetaLocationEdge, OMLine> edgeGraphicMap = new java.util.HashMap<>();

        for (MetaLocation location : locationNetwork.getLocations()) {
            nodeGraphicMap.put(location,
                    GraphicsUtilities.createOMGraphic(location));
            // Tracks the largest size, which addNetworkNode later uses to scale hex fill alpha.
            maxLocationSize = Math.max(maxLocationSize,location.getSize());
        }

        for (MetaLocationEdge edge : locationNetwork.getLocationLinks()) {
            edgeGraphicMap.put(edge,
                    GraphicsUtilities.createEdgeOMGraphic(edge.getSource(), edge.getTarget()));
        }

        this.nodeGraphicMap.clear();
        this.nodeGraphicMap.putAll(nodeGraphicMap);

        this.edgeGraphicMap.clear();
        this.edgeGraphicMap.putAll(edgeGraphicMap);

        // Has the layer run prepare again so the list is rebuilt from the new maps.
        doPrepare();
        
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent)
    {
        // Repaints the current list without restyling it; new settings are applied only on the
        // next prepare.
        repaint();
    }
}
