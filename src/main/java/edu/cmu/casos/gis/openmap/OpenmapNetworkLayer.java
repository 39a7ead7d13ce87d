/*
 * Draws a LocationNetwork as an OpenMap layer named DNAVisualizer. networkChanged builds one
 * graphic per location and one line per edge into cache maps and records the largest location
 * size, then doPrepare leads to prepare. prepare clears selectedList, restyles the cached graphics
 * according to the controller's flags for labels, edges, curves and arrows, and generates them for
 * the current projection. Cached graphics are reused and restyled on each prepare, and only
 * locations and edges present in the caches are drawn. Changes to the view-model cache trigger
 * only a repaint.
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

public class OpenmapNetworkLayer extends AbstractNetworkLayer implements LocationNetworkListener, ChangeListener {
  /**
   * Holds Integer.MIN_VALUE until networkChanged has seen at least one location; it is the divisor
   * for the hex-mode fill opacity.
   */
  protected int maxLocationSize = Integer.MIN_VALUE;
  /**
   * Filled only in networkChanged; a location with no entry is skipped when nodes are added.
   */
  protected Map<MetaLocation, OMGraphic> nodeGraphicMap = new HashMap<MetaLocation, OMGraphic>();
  protected HashMap<MetaLocationEdge, OMLine> edgeGraphicMap = new HashMap<MetaLocationEdge, OMLine>();

  /**
   * This constructor leaves locationNetwork unset and does not subscribe to network changes,
   * unlike the one below.
   */
  public OpenmapNetworkLayer(MetaMatrix metaMatrix, GISController gisController) {
    this.gisController = gisController;

    setName("DNAVisualizer");
    selectedList = new OMGraphicList();

    this.gisController.getViewModelCache().addChangeListener(this);
  }

  public OpenmapNetworkLayer(GISController gisController) {
    setName("DNAVisualizer");
    this.gisController = gisController;
    selectedList = new OMGraphicList();
    // Subscribing here makes networkChanged fill the graphic caches whenever the network changes.
    locationNetwork = this.gisController.getLocationNetwork();
    locationNetwork.addNetworkChangeListener(this);

    this.gisController.getViewModelCache().addChangeListener(this);
  }

  public void reset() {
    super.reset();
    nodeGraphicMap.clear();
    edgeGraphicMap.clear();
  }

  public OMGraphicList prepare() {
    setupGraphicList();
    // The list is rebuilt first so that generate gives every new graphic screen coordinates before
    // it is returned for painting.
    selectedList.generate(getProjection());

    return selectedList;
  }

  /**
   * Set up all the OMGraphics of the Node Layer
   */
  public OMGraphicList setupGraphicList() {
    if(selectedList == null)
      selectedList = new OMGraphicList();

    selectedList.clear();
    // After reset the controller is null, so an empty list is returned.
    if(gisController == null)
      return selectedList;
    for(MetaLocation cur : locationNetwork.getLocations()) {
      addNetworkNode(selectedList, cur);
      if(gisController.getShowLabels()) {
        addNetworkNodeLabel(selectedList, cur);
      }
    }

    if(gisController.getShowEdges()) {
      for(MetaLocationEdge mll : locationNetwork.getLocationLinks()) {
        addNetworkEdge(selectedList, mll);
      }
    }
    return selectedList;
  }

  public void addNetworkEdge(OMGraphicList graphicList, MetaLocationEdge edge, int lineWidth) {
    OMLine omLine = getEdgeGraphic(edge);
    // Edges with no cached line are skipped.
    if(omLine == null) {
      return;
    }

    Color lineColor;
    lineColor = edge.getColor();

    omLine.setStroke(new BasicStroke(lineWidth));
    if(gisController.isCurveLinks())
      omLine.setArc(new ArcCalc(0.7853981633974483D, true));
    else
      omLine.setArc(null);
    omLine.setLinePaint(lineColor);
    omLine.setSelectPaint(lineColor);
    // The same cached line is restyled on every prepare, so the arrow head is removed explicitly
    // when arrows are turned off; otherwise one from an earlier pass would remain.
    if(gisController.getShowArrows())
      omLine.addArrowHead(0, 100, 7, 15);
    else
      omLine.setArrowHead(null);
    // A failed projection is only logged, and the line is still added to the list.
    boolean projectSuccess = omLine.generate(getProjection());
    if(!projectSuccess)
      System.out.println("failed to project: " + omLine.toString());
    graphicList.add(graphicList.size(), omLine);
  }

  public void addNetworkEdge(OMGraphicList graphicList, MetaLocationEdge edge) {
    addNetworkEdge(graphicList, edge, gisController.getScaledEdgeWidth(edge));
  }

  public void addNetworkNode(OMGraphicList graphicList, MetaLocation metaLocation) {
    addNetworkNode(graphicList, metaLocation, (int)metaLocation.getViewableSize());
  }

  public void addNetworkNode(OMGraphicList graphicList, MetaLocation metaLocation, int thickness) {
    // The outline colour is the location's colour brightened twice and rebuilt without alpha, so
    // an alpha can be applied to the fill below.
    Color lightBlue = metaLocation.getColor().brighter().brighter();
    Color defaultColor = new Color(lightBlue.getRed(), lightBlue.getGreen(), lightBlue.getBlue());
    OMGraphic o = getNodeGraphic(metaLocation);
    if(o == null)
      return;

    // Hex mode always uses a 2-pixel outline; otherwise areas of influence use 2 pixels and other
    // locations use the given thickness.
    if(GraphicsUtilities.render == GraphicsUtilities.RenderType.renderAsHex) {
      o.setStroke(new BasicStroke(2.0f));
    } else {
      if(!metaLocation.isAreaOfInfluence()) {
        o.setStroke(new BasicStroke(thickness));
      } else {
        o.setStroke(new BasicStroke(2.0f));
      }
    }
    o.setLinePaint(defaultColor);
    o.setSelectPaint(defaultColor);

    // The alpha is out of 255. In hex mode it becomes size / max * 200, so a size of 30 with a
    // maximum of 60 gives 100, and the largest location gets 200.
    int alphaVal = 50;
    // in hex mode the fill opacity reflects the location's relative size
    if(GraphicsUtilities.render == GraphicsUtilities.RenderType.renderAsHex)
      alphaVal = (int)((float)(metaLocation.getSize()) / (float)maxLocationSize * 200.0f);

    o.setFillPaint(new Color(defaultColor.getRed(), defaultColor.getGreen(), defaultColor.getBlue(), alphaVal));

    graphicList.add(o);
  }

  public void addNetworkNodeLabel(OMGraphicList graphicList, MetaLocation metaLocation) {
    // The label size follows the controller's current font size on every rebuild.
    Font labelFont = new Font("Arial", Font.PLAIN, gisController.getFontSize());
    OMText omText = GraphicsUtilities.createOMTextLabel(metaLocation, labelFont);
    Color textColor = metaLocation.getColor().brighter().brighter();
    omText.setLinePaint(textColor);
    omText.setSelectPaint(textColor);
    graphicList.add(graphicList.size(), omText);
  }

  protected OMGraphic getNodeGraphic(MetaLocation metaLocation) {
    return nodeGraphicMap.get(metaLocation);
  }

  protected OMLine getEdgeGraphic(MetaLocationEdge mll) {
    return edgeGraphicMap.get(mll);
  }

  public void networkChanged(LocationNetworkEvent metaLocationNetworkEvent) {
    gisController.getFrame().getProgressBar();

    // The maximum is recomputed from scratch over the current locations; with no locations it
    // stays at Integer.MIN_VALUE.
    maxLocationSize = Integer.MIN_VALUE;

    // New maps are built first and then copied into the fields, so the fields are replaced in one
    // step after the loops finish.
    Map<MetaLocation, OMGraphic> nodeGraphicMapTemp = new HashMap<MetaLocation, OMGraphic>();
    Map<MetaLocationEdge, OMLine> edgeGraphicMapTemp = new HashMap<MetaLocationEdge, OMLine>();
    for(MetaLocation cur : locationNetwork.getLocations()) {
      nodeGraphicMapTemp.put(cur, GraphicsUtilities.createOMGraphic(cur));
      maxLocationSize = Math.max(maxLocationSize, cur.getSize());
    }

    for(MetaLocationEdge mll : locationNetwork.getLocationLinks()) {
      OMLine edge = GraphicsUtilities.createEdgeOMGraphic(mll.getSource(), mll.getTarget());
      edgeGraphicMapTemp.put(mll, edge);
    }

    nodeGraphicMap.clear();
    nodeGraphicMap.putAll(nodeGraphicMapTemp);

    edgeGraphicMap.clear();
    edgeGraphicMap.putAll(edgeGraphicMapTemp);

    doPrepare();
  }

  public void stateChanged(ChangeEvent changeEvent) {
    // Only a repaint is done; restyling and rebuilding graphics happen through prepare.
    repaint();
  }

}
