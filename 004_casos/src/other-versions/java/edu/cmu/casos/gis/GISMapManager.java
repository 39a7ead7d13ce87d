/*
 * Contract each map view must meet so the frame and tools can drive it the same way: giving its
 * Swing component, managing GIS file layers (add, remove, show, hide, update, list all or only
 * visible ones), exporting images or the clipboard, and controlling centre and zoom. Each call
 * works on the view behind the manager, so callers need not know which map library draws it.
 */
package edu.cmu.casos.gis;

import com.bbn.openmap.LatLonPoint;

import edu.cmu.casos.gis.layers.GISFileLayer;

import java.awt.Component;
import java.awt.Point;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;

/**
 * Defines methods common to all GIS map representations.  For each map representation, a corresponding
 * implementation must exist.
 */
public interface GISMapManager {

	public Component getMapComponent();

	public void gotoWorldView();

	public void addGISLayer(GISFileLayer layer);
	public void removeGISLayer(GISFileLayer layer);
	public Collection<GISFileLayer> getGISLayers();
	public void clipboardCopy();
	public void saveMapToPNG(String filename, double scale) throws IOException;
	public void saveMapToPNG(String filename, int width, int height) throws IOException;	
	/**
	 * Turns a screen point on the map component into a latitude/longitude position.
	 */
	public LatLonPoint getCoordinates(Point thisPoint);
	public String getMenuBarDescriptionFile();

	public void setCenter(double[] latlonpoint);
	public void setCenter(double lat, double lon);
	public double[] getCenter();

	public JComponent getMapPanel();

	public void repaintMap();

	public GISMouseListener.GISMouseMode getMouseMode();

	public GISController getGISController();

	public void showGISLayer(GISFileLayer layer);

	public void hideGISLayer(GISFileLayer layer);

	/**
	 * Redraws a layer already added from its current GISFileLayer settings.
	 */
	public void updateLayer(GISFileLayer layer);

	public Collection<GISFileLayer> getVisibleGISLayers();

	public void setZoom(double level);

	public double getZoom();
}
