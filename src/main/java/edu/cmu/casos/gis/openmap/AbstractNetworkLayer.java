/*
 * Base OpenMap layer for drawing a LocationNetwork. Subclasses fill the inherited selectedList,
 * which paint projects and renders and projectionChanged regenerates for the new view.
 * getLocationsContainedBy hit-tests each location's graphic against a screen rectangle, and
 * getNearestLocations narrows that to a small box around one point. Both hit tests read
 * locationNetwork, which reset clears along with the controller.
 */
package edu.cmu.casos.gis.openmap;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.proj.Projection;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.util.GraphicsUtilities;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Abstract base class useful for implementing a visualization of a LocationNetwork.
 */
public abstract class AbstractNetworkLayer extends OMGraphicHandlerLayer
{
  protected static final long serialVersionUID = 1L;

  public AbstractNetworkLayer()
  {
  }

  public static final int NOSPECIALOVERLAP = 0;
  public static final int RADIUSOVERLAP = 1;
  public static final int WEBOVERLAP = 2;

  public static final int STRAIGHT = 1;
  public static final int CURVED = 3;
  public static final int RHUMB = 2;
  public int lineType = (CURVED);

  protected GISController gisController;
  protected LocationNetwork locationNetwork;

  public void reset()
  {
    locationNetwork = null;
    gisController = null;
  }

  /**
   * Get list of Locations that overlap with given points of interest. Takes
   * a corner point, width and height.
   */
  public ArrayList<MetaLocation> getLocationsContainedBy(int upperLeftX, int upperLeftY, int width, int height)
  {
    // The rectangle is in screen pixels. A point matches when its projected position lies inside
    // it, but a polygon matches only when its whole projected bounding box fits inside, so a
    // polygon partly outside the rectangle is not returned.
    Rectangle r = new Rectangle(upperLeftX, upperLeftY, width, height);
    ArrayList<MetaLocation> ret = new ArrayList<MetaLocation>();
    Iterator<MetaLocation> iter = locationNetwork.getLocations().iterator();
    while(iter.hasNext())
    {
      MetaLocation cur = iter.next();
      OMGraphic curG = GraphicsUtilities.createOMGraphic(cur);
      // Locations for which no graphic can be built are skipped.
      if(curG == null)
        continue;
      if(curG instanceof OMPoint)
      {
        OMPoint curN = (OMPoint)curG;
        Point2D cdp = (Point2D)getProjection().forward(curN.getLat(), curN.getLon());
        if(r.contains(cdp))
          ret.add(cur);
      } else
      {
        OMPoly curN = (OMPoly)curG;
        // The polygon must be generated against the current projection before getShape yields
        // screen coordinates; a null shape is never matched.
        curN.generate(getProjection());
        if(curN.getShape() != null && r.contains((Rectangle2D)curN.getShape().getBounds2D()))
          ret.add(cur);
      }
    }

    return ret;
  }

  public ArrayList<MetaLocation> getNearestLocations(int xPos, int yPos)
  {
    // A 10 by 10 pixel box around the point: for (100, 200) it covers x 95 to 105 and y 195 to
    // 205.
    return getLocationsContainedBy(xPos - 5, yPos - 5, 10, 10);
  }

  public void paint(Graphics g)
  {
    if(selectedList != null)
    {
      selectedList.project(getProjection());
      selectedList.render(g);
    }
  }

  public void projectionChanged(ProjectionEvent pe)
  {
    Projection projection = getProjection();
    Projection temp = pe.getProjection();
    // A clone of the event's projection is stored, doPrepare rebuilds the graphics, and the
    // current list is regenerated at once so a paint before the rebuild finishes still has screen
    // coordinates.
    Projection reprojectedProjection = temp.makeClone();
    setProjection(reprojectedProjection);
    doPrepare();
    if(selectedList != null)
    {
      selectedList.generate(reprojectedProjection);
    }
    fireStatusUpdate(8359);
  }

  public String[] getMouseModeServiceList()
  {
    String ret[] = new String[1];
    // Only the Gestures mouse mode sends its mouse events to this layer.
    ret[0] = "Gestures";
    return ret;
  }

}
