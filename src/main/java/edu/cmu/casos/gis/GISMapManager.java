package edu.cmu.casos.gis;

import edu.cmu.casos.gis.layers.GISFileLayer;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;

/**
 * This interface provides GISFrame the ability to interact with the Map View.  The intent here
 * is to make it so GISFrame does not have to depend directly on the implementation for the Map
 * View.
 * 
 *
 */
public interface GISMapManager {
	/** Gets the map component. */
	JComponent getMapComponent();	// Map Menu
	/** Map Menu. */
	void gotoWorldView();
	/** Adds a gis file layer. */
	void addGISLayer(GISFileLayer layer);
	/** Removes a gis file layer. */
	void removeGISLayer(GISFileLayer layer);
	/** Gets the collection of active gis layers. */
	Collection<GISFileLayer> getGISLayers();
	/** Copies the map image to the clipboard. */
	void clipboardCopy(); // Edit Menu
	/** Saves the map to a PNG file. */
	void saveMapToPNG(String filename, double scaleFactor) throws IOException;
	/** Saves the map to a PNG file. */
	void saveMapToPNG(String filename, int dpi, int margin) throws IOException;
	/** Saves the map to a PNG file. */
	void saveMapToPNG(String filename, int dpi, int margin, float svgCanvasDpi, double mapCenterX, double mapCenterY) throws IOException;
	/** Converts the mouse pixel location to geographic coordinates. */
	Point2D getCoordinates(Point point); // Mouse
	/** Gets the menubar filename for GIS interface. */
	String getMenuBarDescriptionFile(); // Menu Bar File
	
	// Map Manipulation Commands
	/** Sets the map center coordinates. */
	void setCenter(double center[]);
	/** Sets the map center coordinates. */
	void setCenter(double longitude, double latitude);
	/** Gets the coordinates of the map center. */
	double[] getCenter();

	/** Ugly method to return map panel as opposed to map manager. */
	JComponent getMapPanel();

	/** Call this to force a repaint with up to date data */
	public void repaintMap();
	
	/** Gets the Mouse Mode. */
	GISMouseListener.GISMouseMode getMouseMode();
	/** Gets the GISController. */
	GISController getGISController();
	
	/** Shows a GISLayer on the map. */
	void showGISLayer(GISFileLayer gisLayer);
	/** Hides a GISLayer from the map. */
	void hideGISLayer(GISFileLayer gisLayer);
	/** Updates a layer on the map. */
	void updateLayer(GISFileLayer gisLayer);
	/** Gets the visibile GISLayers. */
	Collection<GISFileLayer> getVisibleGISLayers();
	/** Sets the map zoom. */
	void setZoom(double zoom);
	/** Gets the map zoom. */
	double getZoom();
	
	/** Sets the map Scale. */
	void setScale(double scale);

}
