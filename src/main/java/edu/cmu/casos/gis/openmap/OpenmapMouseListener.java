/*
 * Turns mouse input on an OpenMap MapBean into map actions chosen by the inherited mouse mode. A
 * right click recentres the map; a left click zooms, pans or opens a selection window at one
 * point; a left drag in ZOOM_IN or SELECT draws a rubber-band rectangle that mouseReleased turns
 * into a zoom or a GlobeSector selection. The dragging flag and the drag origin carry state from
 * mouseDragged to mouseReleased, and mouseMoved clears the flag. MouseUILayer draws the rectangle
 * over the map, and DNALayer is found by the layer name DNAVisualizer. The MapMouseMode methods at
 * the end are stubs.
 */
package edu.cmu.casos.gis.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.gui.MapPanel;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import edu.cmu.casos.gis.GISMouseListener;
import edu.cmu.casos.gis.dialogs.GISNodeSelectionWindow;
import edu.cmu.casos.gis.util.GISAngle;
import edu.cmu.casos.gis.util.GlobeSector;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * This is the mouse listener for the OpenMap implementation.
 */
public class OpenmapMouseListener extends GISMouseListener implements MapMouseMode
{
  /**
   * True from the first drag event until the next release or plain move; while it is set, dragX
   * and dragY hold the screen point where the drag began.
   */
  public boolean dragging;
  public int dragY;
  public int dragX;
  public boolean active;

  public JPopupMenu popup;
  public MapPanel panel;
  public MapBean map;
  public LayerHandler layerHandler;
  public AbstractNetworkLayer DNALayer;
  public MouseUILayer UILayer;


  public OpenmapMouseListener(MapPanel mapPanel, LayerHandler layerHandler, OpenmapMapManager mapManager)
  {
    super(mapManager);

    this.layerHandler = layerHandler;
    this.panel = mapPanel;
    map = panel.getMapBean();

    // The rectangle layer is inserted at position 0 of the layer handler, the top of OpenMap's
    // layer order, so it is drawn over the network layer.
    UILayer = new MouseUILayer();
    UILayer.setVisible(true);
    layerHandler.addLayer(UILayer, 0);

    // Scans every layer registered with the map handler and keeps the last one named
    // DNAVisualizer. If none exists yet, DNALayer stays null, and the select paths search again
    // when they need it.
    Object ltmp[] = (panel.getMapHandler().getAll("com.bbn.openmap.Layer")).toArray();
    for(int i = 0; i < ltmp.length; i++)
    {
      Layer t = ((Layer)ltmp[i]);
      if(t.getName() != null)
      {
        if(t.getName().equals("DNAVisualizer"))
          DNALayer = (AbstractNetworkLayer)t;
      }
    }
  }

  private OpenmapMapManager getMapManager()
  {
    return (OpenmapMapManager)mapManager;
  }

  /**
   * Invoked when the mouse has been clicked on a component.
   */
  public void mouseClicked(MouseEvent ev)
  {
    if(ev.getButton() == MouseEvent.BUTTON3)
    {
      java.awt.geom.Point2D dp = map.getCoordinates(ev);

      // Near the poles the clicked latitude is not used: a click at longitude 10, latitude 80
      // recentres to longitude 10 at the map's current centre latitude. Here x is longitude and y
      // is latitude.
      if(Math.abs(dp.getY()) > 70.0)
        dp = new java.awt.geom.Point2D.Double(dp.getX(), map.getCenter().getY());

      getMapManager().setCenter(dp);
    } else if(ev.getButton() == MouseEvent.BUTTON1 && getMouseMode() == GISMouseListener.GISMouseMode.ZOOM_IN)
    {
      java.awt.geom.Point2D dp = map.getCoordinates(ev);
      // ZOOM_IN passes a factor of 0.5 and ZOOM_OUT a factor of 2.0 to the same manager call, both
      // centred on the clicked point.
      getMapManager().performZoom(dp, 0.5f);

    } else if(ev.getButton() == MouseEvent.BUTTON1 && getMouseMode() == GISMouseListener.GISMouseMode.ZOOM_OUT)
    {
      java.awt.geom.Point2D dp = map.getCoordinates(ev);
      getMapManager().performZoom(dp, 2.0f);

    } else if(ev.getButton() == MouseEvent.BUTTON1 && getMouseMode() == GISMouseListener.GISMouseMode.PAN)
    {
      java.awt.geom.Point2D dp = map.getCoordinates(ev);
      // PAN recentres the MapBean directly rather than going through the map manager.
      map.setCenter(dp.getY(), dp.getX());
      map.repaint();

    } else if(ev.getButton() == MouseEvent.BUTTON1 && getMouseMode() == GISMouseListener.GISMouseMode.SELECT)
    {
      // The manager's layer is preferred, and the search by name is only a fallback.
      DNALayer = getMapManager().getDNALayer();
      if(DNALayer == null)
      {
        Object ltmp[] = (panel.getMapHandler().getAll("com.bbn.openmap.Layer")).toArray();
        for(int i = 0; i < ltmp.length; i++)
        {
          Layer t = ((Layer)ltmp[i]);
          if(t.getName() != null)
          {
            if(t.getName().equals("DNAVisualizer"))
              DNALayer = (AbstractNetworkLayer)t;
          }
        }
      }

      com.bbn.openmap.proj.coords.LatLonPoint llp;
      // The click is inverse-projected to latitude and longitude, and the window gets that single
      // point rather than a sector.
      llp = (com.bbn.openmap.proj.coords.LatLonPoint)
          map.getProjection().inverse(ev.getX(), ev.getY());
      new GISNodeSelectionWindow(
          getMapManager().getGISController().getLocationNetwork(), llp.getLatitude(), llp.getLongitude(),
          getMapManager().getGISController().getFrame());
    }
  }

  /**
   * Invoked when a mouse button is pressed on a component and then
   * dragged.  <code>MOUSE_DRAGGED</code> events will continue to be
   * delivered to the component where the first originated until the
   * mouse button is released (regardless of whether the mouse position
   * is within the bounds of the component).
   */
  public void mouseDragged(MouseEvent e)
  {
    if(getMouseMode() == GISMouseListener.GISMouseMode.ZOOM_IN || getMouseMode() == GISMouseListener.GISMouseMode.SELECT)
    {

      // Only the first drag event of a gesture fixes the origin; later events move only the
      // opposite corner of the rectangle.
      if(!dragging)
      {
        dragX = e.getX();
        dragY = e.getY();
      }

      int bX = e.getX();
      int bY = e.getY();

      UILayer.setRect(dragX, dragY, bX, bY);
      dragging = true;
      map.setCenter(map.getCenter()); // re-apply the current center so the layers refresh
      map.repaint();

      DNALayer = getMapManager().getDNALayer();
    }

  }

  /**
   * Invoked when the mouse enters a component.
   */
  public void mouseEntered(MouseEvent e)
  {
  }

  /**
   * Invoked when the mouse exits a component.
   */
  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * Invoked when the mouse button has been pressed on a component.
   */
  public void mousePressed(MouseEvent e)
  {
  }

  /**
   * Invoked when a mouse button has been released on a component.
   */
  public void mouseReleased(MouseEvent e)
  {
    if(e.getButton() == MouseEvent.BUTTON1 && dragging && getMouseMode() == GISMouseListener.GISMouseMode.ZOOM_IN)
    {
      int bX = e.getX();
      int bY = e.getY();
      com.bbn.openmap.proj.coords.LatLonPoint llp;
      llp = (com.bbn.openmap.proj.coords.LatLonPoint)
          map.getProjection().inverse((bX + dragX) / 2, (bY + dragY) / 2);

      int xSize = Math.abs(bX - dragX);
      int ySize = Math.abs(bY - dragY);

      int mapHeight = map.getSize().height;

      // The larger of the width and height fractions is used, so the whole rectangle fits the new
      // view: a 200 by 50 drag on an 800 by 600 map gives max(0.25, 0.083) = 0.25.
      float scaleFactor = Math.max((float)xSize / (float)map.getSize().width, (float)ySize / (float)mapHeight);
      UILayer.clear();

      // Drags under 1 percent of the map, for example 5 pixels on an 800-pixel-wide map (0.00625),
      // zoom by 1.0 at the rectangle's centre instead of the tiny factor.
      if(scaleFactor > 0.01)
      {
        getMapManager().performZoom(llp, scaleFactor);
      } else
      {
        getMapManager().performZoom(llp, 1.0f);
      }
    }
    if(e.getButton() == MouseEvent.BUTTON1 && dragging && getMouseMode() == GISMouseListener.GISMouseMode.SELECT)
    {
      int bX = e.getX();
      int bY = e.getY();

      if(DNALayer == null)
      {
        Object ltmp[] = (panel.getMapHandler().getAll("com.bbn.openmap.Layer")).toArray();
        for(int i = 0; i < ltmp.length; i++)
        {
          Layer t = ((Layer)ltmp[i]);
          if(t.getName() != null)
          {
            if(t.getName().equals("DNAVisualizer"))
              DNALayer = (AbstractNetworkLayer)t;
          }
        }
      }

      int minX, minY;
      int maxX, maxY;

      minX = dragX;
      minY = dragY;
      maxX = bX;
      maxY = bY;

      // Corners are ordered whatever the drag direction: a drag from (300, 100) to (100, 250)
      // gives minimum (100, 100) and maximum (300, 250).
      if(dragX > bX)
      {
        minX = bX;
        maxX = dragX;
      }

      if(dragY > bY)
      {
        minY = bY;
        maxY = dragY;
      }
      GlobeSector gs = getSelection(minX, maxX, minY, maxY);
      System.out.println(gs.toString());

      new GISNodeSelectionWindow(
          getMapManager().getGISController().getLocationNetwork(),
          gs,
          getMapManager().getGISController().getFrame());

      // The rectangle is removed and the map refreshed only after the selection window is created.
      UILayer.clear();
      map.setCenter(map.getCenter()); // re-apply the current center so the layers refresh
      map.repaint();

    }

    // Any release, of any button and in any mode, ends the drag, so the next drag records a new
    // origin.
    dragging = false;
  }

  protected GlobeSector getSelection(int minX, int maxX, int minY, int maxY)
  {
    // Screen y grows downward, so on a north-up projection inverse(minX, maxY) is the south-west
    // corner and inverse(maxX, minY) the north-east one. The sector therefore gets the smaller
    // latitude, then the larger, then the smaller longitude, then the larger.
    return getSelection((LatLonPoint)map.getProjection().inverse(minX, maxY), (LatLonPoint)map.getProjection().inverse(maxX, minY));
  }

  protected GlobeSector getSelection(LatLonPoint upperLeft, LatLonPoint lowerRight)
  {
    return new GlobeSector(
        GISAngle.fromDegrees(upperLeft.getLatitude()),
        GISAngle.fromDegrees(lowerRight.getLatitude()),
        GISAngle.fromDegrees(upperLeft.getLongitude()),
        GISAngle.fromDegrees(lowerRight.getLongitude()));
  }

  public void mouseMoved(MouseEvent e)
  {
    // Moving the mouse without a button pressed ends any drag, so a stale origin is not reused.
    dragging = false;
  }

  /**
   * Invoked when the mouse wheel is rotated.
   */
  public void mouseWheelMoved(MouseWheelEvent e)
  {
  }

  /**
   * Overlay layer that holds at most one rectangle, given in screen pixels.
   */
  class MouseUILayer extends Layer
  {
    private static final long serialVersionUID = 1L;
    private final OMGraphicList omgraphics = new OMGraphicList();
    private Projection projection;

    public MouseUILayer()
    {
    }

    public void setRect(int p1x, int p1y, int p2X, int p2y)
    {
      // Clearing first keeps only the newest rectangle as the drag moves.
      omgraphics.clear();
      List<OMGraphic> ltmp = new ArrayList<OMGraphic>();
      // This OMRect constructor takes pixel coordinates, so the rectangle follows the cursor and
      // no latitude or longitude conversion is needed.
      ltmp.add(new OMRect(p1x, p1y, p2X, p2y));
      omgraphics.addAll(ltmp);
    }

    public void clear()
    {
      omgraphics.clear();
    }

    public void paint(Graphics g)
    {
      omgraphics.render(g);
    }

    public void projectionChanged(ProjectionEvent pe)
    {
      projection = pe.getProjection().makeClone();
      // Re-projects with forced regeneration and then repaints, so the overlay keeps showing after
      // the view changes.
      omgraphics.project(projection, true);
      repaint();
    }
  }

  class PopupListener extends MouseAdapter
  {
    public void mousePressed(MouseEvent e)
    {
      maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e)
    {
      maybeShowPopup(e);
    }

    /**
     * The popup is checked on both press and release because platforms differ on which event
     * carries the popup trigger.
     */
    private void maybeShowPopup(MouseEvent e)
    {
      if(e.isPopupTrigger())
      {
        popup.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  /**
   * The MapMouseMode methods from here to the end only return fixed values (false, null or 0) or
   * do nothing.
   */
  public void listenerPaint(Graphics g)
  {
  }

  public boolean actAsProxyFor(MapMouseMode mapmousemode)
  {
    return false;
  }

  public boolean actAsProxyFor(MapMouseMode mapmousemode, int i)
  {
    return false;
  }

  public void addMapMouseListener(MapMouseListener mapmouselistener)
  {
  }

  public Icon getGUIIcon()
  {
    return null;
  }

  public String getID()
  {
    return null;
  }

  public Cursor getModeCursor()
  {
    return null;
  }

  public String getPrettyName()
  {
    return null;
  }

  public int getProxyDistributionMask()
  {
    return 0;
  }

  public boolean isProxyFor(MapMouseMode mapmousemode)
  {
    return false;
  }

  public boolean isVisible()
  {
    return false;
  }

  public void releaseProxy()
  {
  }

  public void removeAllMapMouseListeners()
  {
  }

  public void removeMapMouseListener(MapMouseListener mapmouselistener)
  {
  }

  public void setActive(boolean flag)
  {
  }

  public void setProxyDistributionMask(int i)
  {
  }

  public void addPropertyChangeListener(PropertyChangeListener propertychangelistener)
  {
  }

  public MapMouseMode getProxied()
  {
    return null;
  }

  public void removePropertyChangeListener(PropertyChangeListener propertychangelistener)
  {
  }
}
