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
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * updates dna nodes when changed dynamically
 */
public class OpenmapNetworkLayer extends AbstractNetworkLayer implements LocationNetworkListener, ChangeListener {
	/**
	 * Largest MetaLocation size from the last networkChanged. It is the denominator for hex fill
	 * transparency, so it is reset to Integer.MIN_VALUE before each rebuild and any real size
	 * replaces it.
	 */
	protected int maxLocationSize = Integer.MIN_VALUE;
	
	/**
	 * Filled only by networkChanged. Graphics are reused on every prepare, and nodes or edges
	 * missing from these maps are not drawn.
	 */
	protected Map<MetaLocation,OMGraphic> nodeGraphicMap = new HashMap<>();
	protected HashMap<MetaLocationEdge,OMLine> edgeGraphicMap = new HashMap<>();
	
	/**
	 * Registers only for view-model changes, not for network changes.
	 */
	public OpenmapNetworkLayer(MetaMatrix dna,GISController gisController) {		
		this.gisController = gisController;
		setName("DNAVisualizer");
		selectedList = new OMGraphicList();

		//TODO Refactor code to avoid having dependencies on the view model (use it as a utility object as needed).
		gisController.getViewModelCache().addChangeListener(this);
	}

	/**
	 * Network changes rebuild the graphic maps; view-model changes only repaint.
	 */
	public OpenmapNetworkLayer(GISController gisController) {
		setName("DNAVisualizer");
		this.gisController = gisController;
		selectedList = new OMGraphicList();
		this.locationNetwork = gisController.getLocationNetwork();
		this.locationNetwork.addNetworkChangeListener(this);
		gisController.getViewModelCache().addChangeListener(this);
	}

	/**
	 * The list is rebuilt first, then every graphic is projected to the current view.
	 */
	public OMGraphicList prepare() {
		setupGraphicList();
		selectedList.generate(getProjection());
		return selectedList;
	}

	/**
	 * Initializes the OMGraphicList to display dna network nodes and edges
	 * 
	 * @return OMGraphicList
	 */
	public OMGraphicList setupGraphicList() {
		if (selectedList == null)
			selectedList = new OMGraphicList();
		// Cached graphics are added again on each pass, so without clearing they would pile up.
		selectedList.clear();

		// With no controller the result is an empty list.
		if (gisController == null)
			return selectedList;
		
		for (MetaLocation location : locationNetwork.getLocations()) {
			addNetworkNode(selectedList, location);
			if (gisController.getShowLabels())
				addNetworkNodeLabel(selectedList, location);
		}

		if (gisController.getShowEdges()) {
			for (MetaLocationEdge edge : locationNetwork.getLocationLinks()) {
				addNetworkEdge(selectedList, edge);
			}
		}
		return selectedList;
	}
	
	 /**
	 * add or update a specific edge, given a weight (line thickness) that may different than the actual
	 */
	public void addNetworkEdge(OMGraphicList list, MetaLocationEdge edge, int width) {		
		// Edges that had no graphic at the last networkChanged are skipped.
		OMLine ge = getEdgeGraphic(edge);
		if (ge == null)
			return;
		Color edgeColor = edge.getColor();

		// The width is in tenths of a pixel, so a width of 25 gives a 2.5 px stroke.
		ge.setStroke(new BasicStroke((float) width / 10));
		ge.setLinePaint(edgeColor);
		ge.setSelectPaint(edgeColor);
		// The line graphic is reused, so the arrowhead must be cleared explicitly when arrows are
		// off.
		if (gisController.getShowArrows())
			ge.addArrowHead(0, 100, 7, 15);
		else
			ge.setArrowHead(null);
		// A projection failure is only logged, and the line is still added.
		boolean success = ge.generate(getProjection());
		if (!success)
			System.out.println("failed to project: " + ge.toString());

		list.addOMGraphic(ge);

	}

	/**
	 * add or update a specific edge.
	 */
	public void addNetworkEdge(OMGraphicList list, MetaLocationEdge edge) {
		int width = gisController.getScaledEdgeWidth(edge);
		addNetworkEdge(list, edge, width);
	}
	
	/**
	 * add or update a node in the network
	 */
	public void addNetworkNode(OMGraphicList list, MetaLocation node) {
		// The cast truncates, so a viewable size of 7.9 draws as 7.
		int size = (int) node.getViewableSize();
		addNetworkNode(list, node, size);
	}

	/**
	 * add or update a node in the network set width independently of what may
	 * be
	 * 
	 * @param list
	 * @param size
	 */
	public void addNetworkNode(OMGraphicList list, MetaLocation ln, int size) {
		Color alpha = ln.getColor().brighter().brighter(); 
		// Rebuilt from RGB only, so the stroke is opaque whatever alpha the location color has.
		Color strokeColor = new Color(alpha.getRed(),alpha.getGreen(),alpha.getBlue());
		OMGraphic ag = getNodeGraphic(ln);
		if (ag == null)
			return;
				
		// Draw boundary for nodes not area of influence
		if (GraphicsUtilities.render == GraphicsUtilities.RenderType.renderAsHex) 
			ag.setStroke(new BasicStroke(2f));
		else if (!ln.isAreaOfInfluence())
				ag.setStroke(new BasicStroke((float) size));
		else
			ag.setStroke(new BasicStroke(2f));
		ag.setLinePaint(strokeColor);
		ag.setSelectPaint(strokeColor);
		
		// Add transparency for heat map scaling
		int alpha_perc = 50; 
		if (GraphicsUtilities.render == GraphicsUtilities.RenderType.renderAsHex) {
			// For example, size 5 with a max of 10 gives perc 0.5 and alpha 100, and the largest
			// node gets 200. Color accepts only 0-255, so sizes must lie between 0 and
			// maxLocationSize.
			float perc = (float)ln.getSize()/(float)maxLocationSize;
			alpha_perc = (int)(200f * perc);
		}
		ag.setFillPaint(new Color(strokeColor.getRed(),strokeColor.getGreen(),strokeColor.getBlue(),alpha_perc)); 
		
		list.addOMGraphic(ag);
	}

	
	/**
	 * add or update the OMText node label @TODO fix reset color - read only from series
	 */
	public void addNetworkNodeLabel(OMGraphicList list, MetaLocation ln) {
		// Labels are created fresh on every call, unlike node and edge graphics.
		OMText ot = GraphicsUtilities.createOMTextLabel(ln,	new Font("Arial", Font.PLAIN,gisController.getFontSize()));
		Color alpha = ln.getColor().brighter().brighter(); 
		ot.setLinePaint(alpha);
		ot.setSelectPaint(alpha);
		list.addOMGraphic(ot);
	}

	/**
	 * find the graphic for a network node
	 * @param mln
	 * @return
	 */
	protected OMGraphic getNodeGraphic(MetaLocation mln) {
		return nodeGraphicMap.get(mln);	
	}
	
	/**
	 * find the graphic for a network edge
	 * @param mln
	 * @return
	 */
	protected OMLine getEdgeGraphic(MetaLocationEdge mln) {
		return edgeGraphicMap.get(mln);	
	}
	
	/**
	 * rebuild node/edge graphic maps
	 */
	@Override
	public void networkChanged(LocationNetworkEvent event) {
		gisController.getFrame().getProgressBar();
		
		// rebuild nodes
		maxLocationSize = Integer.MIN_VALUE;
		// Both new maps are built completely before the shared maps are cleared, so a failure
		// while creating graphics leaves the old ones in place.
		Map<MetaLocation,OMGraphic> map = new HashMap<>();
		for (MetaLocation location:locationNetwork.getLocations()) {
			OMGraphic graphic = GraphicsUtilities.createOMGraphic(location);
			map.put(location,graphic);
			maxLocationSize = Math.max(maxLocationSize, location.getSize());
		}
		HashMap<MetaLocationEdge,OMLine> edgeMap = new HashMap<>();
		for (MetaLocationEdge edge:locationNetwork.getLocationLinks()) {
			OMLine ge = GraphicsUtilities.createEdgeOMGraphic(
					edge.getSource(),
					edge.getTarget());
			edgeMap.put(edge,ge);
		}
		
		// The existing map objects are refilled rather than replaced.
		nodeGraphicMap.clear();
		nodeGraphicMap.putAll(map);
		
		edgeGraphicMap.clear();
		edgeGraphicMap.putAll(edgeMap);
		
		// Schedules prepare so the rebuilt graphics are drawn.
		doPrepare(); // update view
	}
	
	/**
	 * if view properties changed, repaint the layer
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// Repaints the current graphics without rebuilding or reprojecting the list.
		repaint();
	}
	
}
