/*
 * Extends JMapViewer with all default mouse handling removed, vertical panning kept inside the
 * map, and longitudes from screen points wrapped into -180 to 180. updateLayer swaps one layer's
 * markers and polygons for its current elements. paint sets every MapObjectImpl marker's font to
 * the GISController's size and then draws an optional outline rectangle set through setRect.
 * setGISController must be called before painting any such marker, because paint reads the
 * controller.
 */
package edu.cmu.casos.gis.jmap;

import edu.cmu.casos.gis.GISController;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import org.openstreetmap.gui.jmapviewer.Coordinate;
import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.Layer;
import org.openstreetmap.gui.jmapviewer.MapObjectImpl;
import org.openstreetmap.gui.jmapviewer.MapPolygonImpl;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;
import org.openstreetmap.gui.jmapviewer.interfaces.MapObject;
import org.openstreetmap.gui.jmapviewer.interfaces.MapPolygon;

public class JMapCustomViewer extends JMapViewer {
	private static final long serialVersionUID = 1L;
	private Rectangle rect;
	private GISController controller;
	
	public JMapCustomViewer(String config) {
		
	}
	// remove default mouse controls
	public JMapCustomViewer() {

		// The map repeats horizontally, which is why only the vertical direction is clamped in
		// moveMap.
		setScrollWrapEnabled(true);
		
		// Listeners are copied into arrays first, then each one is removed, so none of the
		// viewer's built-in pan or zoom handling remains.
		MouseListener[] iMouseListeners = getMouseListeners();
		MouseMotionListener[] iMouseMotionListeners = getMouseMotionListeners();
		MouseWheelListener[] iMouseWheelListeners = getMouseWheelListeners();
		
		for (MouseListener l : iMouseListeners) removeMouseListener(l);
		for (MouseMotionListener l : iMouseMotionListeners) removeMouseMotionListener(l);
		for (MouseWheelListener l : iMouseWheelListeners) removeMouseWheelListener(l);

	}

	public void setGISController(GISController controller) {
		this.controller = controller;
	}
	// replace the layer's map elements with its current elements
	
	
	public void updateLayer(Layer layer) {
		
		// Elements are matched to the layer by reference. Matches are collected before removal so
		// the list is not changed while it is being iterated.
		List<MapMarker> mapMarkersToRemove = new ArrayList<MapMarker>();
		for (MapMarker marker : this.mapMarkerList) {
			if (marker.getLayer() == layer) mapMarkersToRemove.add(marker);
		}
		for (MapMarker marker : mapMarkersToRemove) {
			this.mapMarkerList.remove(marker);
		}
		
		List<MapPolygon> mapPolygonsToRemove = new ArrayList<MapPolygon>();
		for (MapPolygon polygon : this.mapPolygonList) {
			if (polygon.getLayer() == layer) mapPolygonsToRemove.add(polygon);
		}
		for (MapPolygon polygon : mapPolygonsToRemove) {
			this.mapPolygonList.remove(polygon);
		}
		
		// update layer elements
		if (layer.getElements() != null) {
			// Only MapMarker and MapPolygonImpl elements are added back; any other kind of
			// MapObject is skipped.
			for (MapObject me : layer.getElements()) {
				if (me instanceof MapMarker) {
					addMapMarker((MapMarker)me);
				} else if (me instanceof MapPolygonImpl) {
					addMapPolygon((MapPolygonImpl)me);
				}
			}
		}
	}	
	
	/**
	 * The font is derived once, from the first MapObjectImpl marker's font at the controller's
	 * size, and applied to every such marker before the base paint draws them. The rectangle
	 * outline is drawn last, on top of the map.
	 */
	public void paint(Graphics g) {
		Font font = null;
		List<MapMarker> markers = getMapMarkerList();
		for (MapMarker marker: markers) {
			if (marker instanceof MapObjectImpl) {
				if (font == null) {// derive the font only once
					font = ((MapObjectImpl)marker).getFont().deriveFont((float)controller.getFontSize());
				}
				((MapObjectImpl)marker).setFont(font);
			}
		}
		super.paint(g);
		if (rect != null) {
			Graphics2D g2d = (Graphics2D)g;
			g2d.setColor(Color.BLACK);
			g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
		}
		
	}
	
	/**
	 * Passing null removes the outline on the next repaint.
	 */
	public void setRect(Rectangle rect) {
		this.rect = rect;
		repaint();
	}
	
	/**
	 * Example: at zoom 2 the map is 1024 pixels tall; with a 600-pixel view, min is 300 and max is
	 * 724. With center.y 700 and y 50, newY is 750, so dy becomes 24. At zoom 1 the map is 512
	 * pixels, shorter than the view, so dy instead moves the center to 256.
	 */
	public void moveMap(int x, int y) {
		int iMapSize = 256 * (int)Math.pow(2, this.zoom);//TILE_SIZE
		int halfHeight = getHeight() / 2;
		int min = halfHeight;
		int max = iMapSize - halfHeight;
		// The moved center is computed here to test the bound; the clamped dy passed on below is
		// measured from the current center.
		int newY = center.y + y;
		
		// dx is never clamped, since the map wraps horizontally.
		int dx = x;
		int dy = y;
		
		if (iMapSize < getHeight()) {
			dy = (iMapSize / 2) - center.y;
		} else if (newY <= min) {
			dy = min - center.y;
		} else if (newY >= max) {
			dy = max - center.y;
		}
		super.moveMap(dx, dy);
	}
	
	public void setDisplayPosition(Coordinate coord, int zoom) {
		super.setDisplayPosition(coord, zoom);
	}
	public void setDisplayPosition(int mapTilePositionX, int mapTilePositionY, int zoom) {
		super.setDisplayPosition(mapTilePositionX, mapTilePositionY, zoom);
	}
	public void setDisplayPosition(Point mapPoint, Coordinate coord, int zoom) {
		super.setDisplayPosition(mapPoint, coord, zoom);
	}
	public void setDisplayPosition(Point mapPoint, int mapTilePositionX, int mapTilePositionY, int zoom) {
		super.setDisplayPosition(mapPoint, mapTilePositionX, mapTilePositionY, zoom);
	}
	public void setZoom(int zoom, Point mapPoint) {
		super.setZoom(zoom, mapPoint);
		// Zooming changes the map height, so the center is clamped again with a zero move.
		moveMap(0, 0);//call moveMap to keep Y within bounds
	}
	
	/**
	 * Wraps by whole turns of 360 degrees. For example, a longitude of 190 becomes -170, and -540
	 * becomes -180.
	 */
	public Coordinate getPosition(int x, int y)
	{	
		Coordinate c = (Coordinate) super.getPosition(x, y);
		while (c.getLon() > 180.0) c.setLon(c.getLon() - 360.0);
		while (c.getLon() < -180.0) c.setLon(c.getLon() + 360.0);
		return c;
	}
}
