package edu.cmu.casos.gis;

import com.bbn.openmap.LatLonPoint;

import edu.cmu.casos.gis.layers.GISFileLayer;

import java.awt.Component;
import java.awt.Point;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;

/**
 * An interface external applications should use to interact with the GIS 
 * interface.
 * 
 */
public interface GISMapManager {

	
	/**
	 * Get the map component that holds the map.  This method should be used when you wish to add the map itself to a GUI.
	 *
	 * @return Component
	 */
	public Component getMapComponent ();
	
	/**
	 * Will move the display to a view in which the entire world map is shown.
	 */
	public void gotoWorldView();
	
	/**
	 * Adds a layer to the map.
	 * @param layer - The GISFileLayer to be added to the map
	 */
	public void addGISLayer(GISFileLayer layer);
	
	/**
	 * Removes a layer from the map.
	 * @param layer - the GISFileLayer to be removed from the map.  
	 */
	public void removeGISLayer(GISFileLayer layer);
	
	/**
	 * Returns all layers currently in the map.
	 * @return - A Collection of GISFileLayers that are all gis layers currently in the map.
	 */
	public Collection<GISFileLayer> getGISLayers();
	
	/**
	 * Save the map to the clip board
	 */
	public void clipboardCopy();
	
	/**
	 * Save the map to a PNG file.
	 * 
	 * @param fileName - The name of the path the map will be saved to.
	 * @param scale - A scaling factor for the resulting PNG file, generally from 0 to 1.  The scaling
	 * factor is relative to the size of the map as displayed on the screen.  Warning - This parameter is implemented
	 * differently in the WorldWind and Openmap GIS interfaces.  
	 */
	public void saveMapToPNG(String fileName, double scale) throws IOException;



	/**
	 * Save the map to a PNG file, with a defined horizontal width and vertical width of the resulting picture. 
	 * 
	 * @param fileName - The name of the path the map will be saved to.
	 * @param width - The width of the resulting picture.
	 * @param height - The height of the resulting picture.
	 */
	public void saveMapToPNG(String fileName, int width, int height) throws IOException;
	
	
	/**
	 * Save the map to a PNG file, with a defined horizontal width and vertical width of the resulting picture, and
	 * a representative width of the globe in three dimensions. This method is only relevant for three dimensional maps.
	 * It should only be used by WWJ maps.  In essence, width determines the width facing the user, zWidth determines
	 * the width of the globe as a plane perpendicular to x, and y the width of the globe as a plane perpendicular to
	 * z. 
	 * 
	 * 
	 * @param fileName - The name of the path the map will be saved to.
	 * @param xWidth - The width of the resulting picture. 
	 * @param yWidth - The height of the resulting picture.
	 * @param xGlobeWidth - The width of the globe facing the camera.
	 * @param yGlobeWidth - The height of the globe as a plane perpendicular to the direction the camera is facing.
	 * @param zGlobeWidth - The height of the globe as a plane perpendicular to the planet's rotation access, on the side
	 * of the globe facing the camera.
	 */
	public void saveMapToPNG(String fileName, int xWidth, int yWidth, float xGlobeWidth, float yGlobeWidth, float zGlobeWidth) throws IOException; 
	
	
	/**
	 * Return a LatLonPoint representing the coordinates of a given pixel point on the map.
	 * 
	 * @param point - A Point, representing the pixels from the upper lefthand corner.
	 * @return A LatLonPoint representing the coordinates on the map corresponding to the 
	 * pixel point.
	 */
	public LatLonPoint getCoordinates(Point point);
	
	
	/**
	 * Get the XML description of the menu items a map manager wishes to add to the menu.
	 * 
	 * @return - the String location of the XML file.  This is a path to a relative location in the JAR file.
	 * The location can be correctly read by calling the getClass().getResource(file) method.
	 */
	public String getMenuBarDescriptionFile();
	
	/**
	 * Centers the map on a coordinate pair, latitude first and longitude second, the same order
	 * getCenter returns.
	 */
	public void setCenter(double[] latLon);
	
	/**
	 * Set the center of the map view.
	 * @param lat - The latitude to center the map on.
	 * @param lon - The longitude to center the map on.
	 */
	public void setCenter(double lat, double lon);
	
	/**
	 * Get the current center coordinates of the map.
	 * @return An array with the first element latitude and the second longitude.
	 */
	public double[] getCenter();
	
	/**
	 * Gives the panel holding the map, as a JComponent, in contrast to getMapComponent, which
	 * returns a plain Component.
	 */
	public JComponent getMapPanel();
	
	/**
	 * Asks the map to redraw, for use after changes made outside the layer methods.
	 */
	public void repaintMap();
	
	/**
	 * Reports the current mouse interaction mode, such as select, pan or zoom.
	 */
	public GISMouseListener.GISMouseMode getMouseMode();
	
	/**
	 * Returns the controller this manager was built with.
	 */
	public GISController getGISController();
	
	/**
	 * Make an already present layer visible
	 * @param gisLayer - The GISFileLayer to turn on
	 */
	public void showGISLayer(GISFileLayer gisLayer);
	
	
	/**
	 * Hide an already present layer
	 * @param gisLayer - The GISFileLayer to turn off
	 */
	public void hideGISLayer(GISFileLayer gisLayer);
	
	/**
	 * Perform updates on an already present layer
	 * @param gisLayer - The layer to update
	 */
	public void updateLayer(GISFileLayer gisLayer);
	
	/**
	 * Return all GISFileLayers currently visible on the map.
	 * @return A Collection of GISFileLayers currently visible on the map.
	 */
	public Collection<GISFileLayer> getVisibleGISLayers();
	
	/**
	 * Sets the zoom level read back by getZoom; its scale depends on the map implementation.
	 */
	public void setZoom(double zoom);
	public double getZoom();
}
