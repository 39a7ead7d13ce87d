/*
 * Drives an OpenMap map view for the GIS frame. createMapPanel builds the panel, bean, layer
 * handler, grid, network layer and mouse listener; the view methods (center, zoom, world view,
 * clipboard and PNG export) then read and change that bean. Loaded GIS files become
 * OMGraphicHandlerLayer objects through createGISLayer and are kept in the inherited gisLayerList,
 * which the show, hide and update methods and the polygon-colouring routines read. Each colouring
 * routine walks every layer from getGISLayers that is not a ShapeLayer and has a graphic list. For
 * each polygon it finds the MetaLocations whose envelope corner lies inside, derives one number
 * (agent count, attribute value, link count or ratio), tracks the range, and then turns the
 * numbers into fill colours. Every method that touches mapBean, layerHandler or mapHandler needs
 * createMapPanel to have run, and resetComponents clears that state again.
 */
package edu.cmu.casos.gis.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.geo.GeoRegion;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.image.AbstractImageFormatter;
import com.bbn.openmap.image.SunJPEGFormatter;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.layer.shape.ShapeLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.plugin.CSVTiledImagePlugIn;
import com.bbn.openmap.plugin.esri.EsriLayer;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.ProjectionFactory;
import com.vividsolutions.jts.geom.Envelope;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.AbstractMapManager;
import edu.cmu.casos.gis.GISConstants;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.GISMapManager;
import edu.cmu.casos.gis.GISMouseListener;
import edu.cmu.casos.gis.dialogs.ColorPolyByAttributeDialog;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.layers.GISFileLayer.GISLayerType;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.util.GraphicsUtilities;
import edu.cmu.casos.gis.util.ImageSelection;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.components.ColorGenerator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

public class OpenmapMapManager extends AbstractMapManager<OMGraphicHandlerLayer> implements GISMapManager
{

	/**
	 * Grid layer drawn behind the others: it is appended at the end of the handler's list, and
	 * saveMapToPNG paints from the last index to the first. toggleGrid builds a fresh grid each
	 * time it re-adds one rather than reusing this instance.
	 */
	private Layer mapGrid;

	public static final String PROJECTION_TYPE = "projType";
	/**
	 * Id of the node class that handleEsriPolyList creates region nodes in; it also ends each
	 * network name built there, e.g. a nodeset with id "Agent" links through "Agent X Shape
	 * Region".
	 */
	public static final String SHAPE_REGION_ID = "Shape Region";
	/**
	 * Maps an option key to a human-readable description and is built once when the class loads.
	 * getMapManagerOptions hands out this same HashMap instance, so every manager and caller
	 * shares it.
	 */
	public static final Map<String, String> MAP_OPTIONS;
	static
	{
		MAP_OPTIONS = createMapOptions();
	}


	public static Map<String, String> createMapOptions() {
		Map<String, String> options = new HashMap<String, String>();
		options.put("saveAsDefaultMap", "Save the current layers as the default");
		options.put("saveLayersToFile", "Save the current layers to a file");
		return options;
	}

	/**
	 * Map scale that corresponds to a zoom of 1
	 */
	public static final double MAX_SCALE = 1e8;

	/**
	 * Created in createMapPanel with the panel, the layer handler and this manager, and added to
	 * the map handler after the MouseDelegator.
	 */
	protected OpenmapMouseListener mouseManager;

	/**
	 * Bean that draws the map; most view methods here read or change its center, scale or
	 * projection, so they need createMapPanel to have run and resetComponents not to have run
	 * since.
	 */
	protected MapBean mapBean;

	protected LayerHandler layerHandler;

	protected MapHandler mapHandler;
	/**
	 * Network layer inserted at index 0 of the layer handler, the front of the draw order;
	 * repaintMap re-prepares it on every call while it is set.
	 */
	public AbstractNetworkLayer DNALayer;
	/**
	 * Threads that first appeared while BasicMapPanel was being constructed; resetComponents
	 * interrupts them and then drops the set.
	 */
	public Set<Thread> newlyCreatedThreads;

	/**
	 * Both constructors call repaintMap right after the superclass constructor, and repaintMap
	 * dereferences mapBean, so the bean must exist by the time super returns.
	 */
	public OpenmapMapManager(AbstractMapManager parentManager) {
		super(parentManager);
		repaintMap();
	}

	public OpenmapMapManager(AbstractGISFrame gisFrame, GISController gisController)
	{
		super(gisFrame, gisController);

		repaintMap();
	}

	@Override
	public BasicMapPanel getMapPanel()
	{
		return mapPanel;
	}

	@Override
	public void resetComponents()
	{

		// newlyCreatedThreads is read before any null check, so a reset needs a createMapPanel
		// call since the previous reset.
		Iterator<Thread> iterator = newlyCreatedThreads.iterator();
		// An exception from interrupting a thread is swallowed so the rest of the teardown still
		// runs; threads after the failing one in the set are then not interrupted.
		try
		{
			while (iterator.hasNext())
			{
				Thread thready = iterator.next();
				thready.interrupt();
			}

		}
		catch (Exception e)
		{

		}
		newlyCreatedThreads = null;
		if (mapPanel != null)
		{
			mapPanel = null;
		}
		if (mapHandler != null)
		{
			mapHandler.dontUseGui();
			mapHandler = null;
		}

		// The layer handler, mouse listener and network layer are cleared only when a bean
		// existed; if mapBean was already null they keep their old values.
		if (mapBean != null)
		{
			mapBean.dispose();
			mapBean = null;
			layerHandler.setSynchronousThreading(false);
			layerHandler = null;
			mouseManager = null;
			DNALayer = null;

		}

	}

	@Override
	public void createMapPanel()
	{
		// The difference between the live-thread snapshots taken before and after the panel is
		// built picks out the panel's threads. Example: if threads A and B exist beforehand and A,
		// B and C afterwards, only C is recorded.
		newlyCreatedThreads = new HashSet<Thread>();
		Map<Thread, StackTraceElement[]> beforeThreads = Thread.getAllStackTraces();

		mapPanel = null;
		mapPanel = new BasicMapPanel();

		// remember the threads started by the map panel
		for (Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
		{
			Thread thready = entry.getKey();
			// Every live thread in the JVM is renamed here, including those that existed before
			// the panel, not only the ones recorded.
			thready.setName("tesT");
			if (!beforeThreads.containsKey(thready))
			{
				newlyCreatedThreads.add(thready);
			}
		}

		// Generate MapBean component from MapPanel
		mapHandler = mapPanel.getMapHandler();
		mapBean = mapPanel.getMapBean();

		// Add default layers to map panel
		layerHandler = new LayerHandler();
		mapHandler.add(layerHandler);
		mapGrid = UtilityLayerGenerator.getMapGrid();
		layerHandler.addLayer(mapGrid, layerHandler.getMapLayers().length);

		UtilityLayerGenerator.getPoliticalBoundaryDescriptor();

		DNALayer = new OpenmapNetworkLayer(gisController);
		layerHandler.addLayer(DNALayer, 0);

		// Add MouseDelegator to map handler
		MouseDelegator mouseDelegator = new MouseDelegator();
		mapHandler.add(mouseDelegator);

		// Add mouse manager to map handler
		mouseManager = new OpenmapMouseListener(mapPanel, layerHandler, this);
		mapHandler.add(mouseManager);
	}

	/**
	 * Removes the grid if the handler has it; otherwise creates a new grid and appends it at the
	 * back of the draw order, as createMapPanel does.
	 */
	public void toggleGrid()
	{
		if (layerHandler.hasLayer(mapGrid))
		{
			layerHandler.removeLayer(mapGrid);
		}
		else
		{
			mapGrid = UtilityLayerGenerator.getMapGrid();
			layerHandler.addLayer(mapGrid, layerHandler.getMapLayers().length);
		}
	}

	/**
	 * The new scale is the old one times scaleFactor, so a factor below 1 zooms in: scale 2e7 with
	 * factor 0.5 becomes 1e7. The scale is applied before the center moves, and one repaint
	 * follows.
	 */
	protected void performZoom(LatLonPoint center, float scaleFactor)
	{
		mapBean.setScale(mapBean.getScale() * scaleFactor);
		mapBean.setCenter(center);
		mapBean.repaint();
	}

	@Override
	public void setCenter(double[] lonLat)
	{
		// The array is read as longitude at index 0 and latitude at index 1, the same order
		// getCenter returns.
		setCenter(lonLat[0], lonLat[1]);
	}

	@Override
	public void setCenter(double longitude, double latitude)
	{
		// MapBean takes latitude first, so the arguments swap order here; both narrow from double
		// to float.
		mapBean.setCenter((float) latitude, (float) longitude);
		mapBean.repaint();
	}

	@Override
	public double[] getCenter()
	{
		LatLonPoint p = mapBean.getCenter();
		return new double[] { p.getLongitude(), p.getLatitude() };
	}

	@Override
	public void setZoom(double zoom)
	{
		// Zoom is the bean scale as a fraction of MAX_SCALE: zoom 1 gives scale 1e8 and zoom 0.01
		// gives 1e6. A larger zoom value is a larger scale and shows more area; getZoom divides
		// back out.
		mapBean.setScale((float) (zoom * MAX_SCALE));
		mapBean.repaint();

	}

	@Override
	public double getZoom()
	{
		return mapBean.getScale() / MAX_SCALE;
	}

	@Override
	public void gotoWorldView()
	{
		// Uses a fixed center at latitude 43, longitude -95 and the scale MAX_SCALE, which getZoom
		// reports as 1.
		MapBean bean = mapPanel.getMapBean();
		bean.setCenter(new LatLonPoint(43.0f, -95.0f));
		bean.setScale(1e8f);
		bean.repaint();
	}

	@Override
	public void clipboardCopy()
	{
		// The JPEG formatter renders the bean at its current on-screen size. Only its
		// BufferedImage is used: it is wrapped in ImageSelection and placed on the system
		// clipboard with no ownership listener.
		AbstractImageFormatter formatter = new SunJPEGFormatter();
		formatter.getImageFromMapBean(mapBean,
				mapBean.getSize().width,
				mapBean.getSize().height);

		ImageSelection imageSelection = new ImageSelection(formatter.getBufferedImage());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imageSelection, null);
	}

	/**
	 * Saves the currently drawn map to a PNG file at the given resolution
	 * Note: the resolution is relative to the current size of the map.
	 * 
	 * @param fileName
	 * @param resolution
	 * @throws IOException
	 */
	@Override
	public void saveMapToPNG(final String fileName, final double resolution)
			throws IOException
	{
		// Resolution scales the bean's current pixel size; for example 2.0 on an 800 by 600 bean
		// gives 1600 by 1200. The cast truncates, and the six-argument overload raises anything
		// under 50 to 50. The call passes height before width.
		final int height = (int) (resolution * mapPanel.getMapBean().getHeight());
		final int width = (int) (resolution * mapPanel.getMapBean().getWidth());
		saveMapToPNG(fileName, height, width);
	}

	/**
	 * Saves the currently drawn map to a PNG file at the given resolution
	 * 
	 * @param fileName
	 * @param height of png
	 * @param width of png
	 * @throws IOException
	 */
	@Override
	public void saveMapToPNG(final String fileName, final int height, final int width) throws IOException
	{
		// centerX holds the latitude and centerY the longitude; the six-argument overload passes
		// them to ProjectionFactory in that latitude, longitude order.
		Proj projection = (Proj) mapBean.getProjection();
		float centerX = projection.getCenter().getLatitude();
		float centerY = projection.getCenter().getLongitude();
		saveMapToPNG(fileName, height, width, projection.getScale(), centerX, centerY);
	}

	/**
	 * Saves the currently drawn map to a PNG file at the given resolution
	 * 
	 * @param fileName
	 * @param height of png
	 * @param width of png
	 * @param scale of current projection
	 * @throws IOException
	 */
	public void saveMapToPNG(final String fileName, final int height, final int width, final float scale)
			throws IOException
	{
		// Keeps the current center but uses the caller's scale, so the export can show more or
		// less area than the screen does.
		final Proj projection = (Proj) mapBean.getProjection();
		final float centerX = projection.getCenter().getLatitude();
		final float centerY = projection.getCenter().getLongitude();
		saveMapToPNG(fileName, height, width, scale, centerX, centerY);
	}

	@Override
	public void saveMapToPNG(final String fileName, final int height, final int width, final float scale,
			final float centerX, final float centerY) throws IOException
	{
		// Each side is clamped to at least 50 pixels on its own: a request of 20 by 400 yields 50
		// by 400.
		final int minimumImageSize = 50;
		int imageHeight = height;
		int imageWidth = width;
		if (imageHeight < minimumImageSize)
		{
			imageHeight = minimumImageSize;
		}

		if (imageWidth < minimumImageSize)
		{
			imageWidth = minimumImageSize;
		}

		// An ARGB image starts fully transparent, so any area that no layer paints stays
		// transparent in the PNG.
		BufferedImage bufferedImage = new BufferedImage(imageWidth, imageHeight,
				BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = bufferedImage.createGraphics();

		MapBean bean = mapPanel.getMapBean();

		// The live bean is resized to the export size and then given the new projection. Nothing
		// here restores its previous bounds or projection, so the on-screen map keeps them after
		// the export.
		Rectangle rect = bean.getBounds();
		rect.height = imageHeight;
		rect.width = imageWidth;
		mapPanel.getMapBean().setBounds(rect);

		Proj projection = (Proj) mapBean.getProjection();
		projection.getCenter();
		// Builds a projection of the same class as the current one, sized to the image, with the
		// given center and scale.
		Proj newProjection = (Proj) ProjectionFactory.makeProjection(projection.getClass(), centerX, centerY,
				scale, imageWidth, imageHeight);
		bean.setProjection(newProjection);

		try
		{
			// Blocks the calling thread for two seconds before the layers render into the image;
			// an interrupt only ends the pause early and is otherwise ignored.
			Thread.sleep(2000);
		}
		catch (Exception e)
		{
		}
		Layer[] mapLayers = layerHandler.getMapLayers();
		// Index 0 is the front layer, so walking down from the last index paints the network layer
		// last, on top of the rest.
		for (int i = mapLayers.length - 1; i >= 0; i--)
		{
			// to draw from back to front
			mapLayers[i].renderDataForProjection(bean.getProjection(), graphics);
		}

		File outputFile = new File(fileName);
		// ImageIO writes PNG data to fileName, replacing any file already there; an IOException
		// propagates to the caller.
		ImageIO.write(bufferedImage, "png", outputFile);

		graphics.dispose();

	}

	private void addWorldCity()
	{

		// This label flag is read from the "showEdges" checkbox, while the airport and harbor
		// layers read "showLabels".
		boolean showLabels = gisFrame.getMenuManager().getMenuCheckBox("showEdges").isSelected();
		// If a layer named "cities" is already in the map handler it is only made visible again,
		// so repeated calls never add a second one.
		Object[] layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
		Layer mapLayer;
		for (int i = 0; i < layers.length; i++)
		{
			mapLayer = (Layer) layers[i];
			if (mapLayer.getName() != null && mapLayer.getName().equals("cities"))
			{
				mapLayer.setVisible(true);
				mapBean.repaint();
				return;
			}
		}

		mapPanel.getMapHandler().add(UtilityLayerGenerator.getCities(showLabels));
		// Re-applying the current center leaves the view where it is while making the bean update
		// its projection for the newly added layer.
		mapBean.setCenter(mapBean.getCenter());
		mapBean.repaint();
	}

	private void removeWorldCities()
	{
		// Only the first layer named "cities" is removed; when none is found the method returns
		// without repainting.
		Object[] layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
		Layer mapLayer;
		for (int i = 0; i < layers.length; i++)
		{
			mapLayer = (Layer) layers[i];
			if (mapLayer.getName() != null && mapLayer.getName().equals("cities"))
			{
				mapPanel.getMapHandler().remove(mapLayer);
				mapBean.setCenter(mapBean.getCenter());
				mapBean.repaint();
				return;
			}
		}
	}

	private void addWorldAirport(JCheckBoxMenuItem menuItem)
	{

		// Label visibility for a new layer comes from the "showLabels" checkbox at creation time;
		// an existing airports layer keeps whatever label setting it was built with.
		boolean showLabels = gisFrame.getMenuManager().getMenuCheckBox("showLabels").isSelected();
		Object[] layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
		Layer mapLayer;
		for (int i = 0; i < layers.length; i++)
		{
			mapLayer = (Layer) layers[i];
			if (mapLayer.getName() != null && mapLayer.getName().equals("airports"))
			{
				mapLayer.setVisible(true);
				mapBean.repaint();
				return;
			}
		}

		mapPanel.getMapHandler().add(UtilityLayerGenerator.getAirports(showLabels));
		mapBean.setCenter(mapBean.getCenter());
		mapBean.repaint();
	}

	private void removeWorldAirports()
	{
		// Same lookup as removeWorldCities, by the layer name "airports"; only the first match is
		// removed.
		Object[] layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
		Layer mapLayer;
		for (int i = 0; i < layers.length; i++)
		{
			mapLayer = (Layer) layers[i];
			if (mapLayer.getName() != null && mapLayer.getName().equals("airports"))
			{
				mapPanel.getMapHandler().remove(mapLayer);
				mapBean.setCenter(mapBean.getCenter());
				mapBean.repaint();
				return;
			}
		}
	}

	private void addHarbor(JCheckBoxMenuItem menuItem)
	{

		// Reuses a layer named "harbors" if one exists; otherwise builds one with the current
		// "showLabels" setting.
		boolean showLabels = gisFrame.getMenuManager().getMenuCheckBox("showLabels").isSelected();
		Object[] layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
		Layer mapLayer;
		for (int i = 0; i < layers.length; i++)
		{
			mapLayer = (Layer) layers[i];
			if (mapLayer.getName() != null && mapLayer.getName().equals("harbors"))
			{
				mapLayer.setVisible(true);
				mapBean.repaint();
				return;
			}
		}

		mapPanel.getMapHandler().add(UtilityLayerGenerator.getHarbors(showLabels));
		mapBean.setCenter(mapBean.getCenter());
		mapBean.repaint();
	}

	private void removeWorldHarbors()
	{
		// Same lookup as removeWorldCities, by the layer name "harbors"; only the first match is
		// removed.
		Object[] layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
		Layer mapLayer;
		for (int i = 0; i < layers.length; i++)
		{
			mapLayer = (Layer) layers[i];
			if (mapLayer.getName() != null && mapLayer.getName().equals("harbors"))
			{
				mapPanel.getMapHandler().remove(mapLayer);
				mapBean.setCenter(mapBean.getCenter());
				mapBean.repaint();
				return;
			}
		}
	}

	@Override
	protected void addGISLayerImpl(OMGraphicHandlerLayer layer) {
		Object[] layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();

		// GIS layers go in at position 2, behind whatever holds positions 0 and 1. Right after
		// createMapPanel those are the network layer and the grid, so a first GIS layer lands
		// after both.
		layerHandler.addLayer(layer, 2);

		for (Object o : layers)
		{
		}

		for (Object o : mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray())
		{

		}

	}

	/**
	 * Collects every node of each location whose envelope's minimum corner falls inside any part
	 * of the polygon list. Each match is also recorded in the meta-network as edges from the
	 * location's nodes to a region node named from polyNumber. All parts of one list share that
	 * number, so they link to the same region node.
	 */
	private Set<OrgNode> handleEsriPolyList(EsriPolygonList shape, ArrayList<MetaLocation> locations, int polyNumber)
	{
		Set<OrgNode> uniqueAgents = new HashSet<OrgNode>();
		for (int i = 0, size = shape.size(); i < size; i++)
		{
			EsriPolygon polygon = (EsriPolygon) shape.getOMGraphicAt(i);
			float[] latLonVertices = polygon.getLatLonArray();
			GeoRegion.Impl polyArea = new GeoRegion.Impl(latLonVertices, false);

			for (MetaLocation location : locations)
			{
				Envelope vertex = location.getEnvelope();
				// technically, x is longitude and y is latitude. which is why this may seem odd.
				if (polyArea.isPointInside(new Geo(vertex.getMinY(), vertex.getMinX())))
				{

					uniqueAgents.addAll(location.getAllNodes());

					// The size test covers the whole call, not just this location: once an earlier
					// match has added nodes, later matches link even when their own location added
					// none.
					if (uniqueAgents.size() > 0)
					{
						// Both lookups are get-or-create, so calling this again with the same
						// polygon number reuses the "Shape Region" class and the region node
						// instead of creating duplicates.
						Nodeset shapeRegionNodeset = gisController.getMetaNetwork().getOrCreateNodeClass(SHAPE_REGION_ID, "Unknown");
						OrgNode polyNode = shapeRegionNodeset.getOrCreateNode("region_" + polyNumber, "Region " + polyNumber);

						for (OrgNode agent : location.getLocations())
						{
							Nodeset agentNodeSet = agent.getContainer();
							// The network is keyed by the node's own nodeset id, so nodes from
							// different nodesets link to the region through separate networks.
							gisController.getMetaNetwork().getOrCreateNetwork(agentNodeSet.getId() + " X " + SHAPE_REGION_ID, agentNodeSet, shapeRegionNodeset)
									.createEdge(agent, polyNode);
						}
					}
				}
			}
		}
		return uniqueAgents;
	}

	/**
	 * Same containment test as handleEsriPolyList, but it returns the matching locations
	 * themselves and leaves the meta-network untouched.
	 */
	private Set<MetaLocation> handleEsriPolyListForLocations(EsriPolygonList shape, ArrayList<MetaLocation> locations, int polyNumber)
	{
		Set<MetaLocation> locationsInThisPolygon = new HashSet<MetaLocation>();
		for (int i = 0, size = shape.size(); i < size; i++)
		{
			EsriPolygon polygon = (EsriPolygon) shape.getOMGraphicAt(i);

			float[] latLonVertices = polygon.getLatLonArray();
			GeoRegion.Impl polyArea = new GeoRegion.Impl(latLonVertices, false);

			for (MetaLocation location : locations)
			{
				Envelope vertex = location.getEnvelope();
				// technically, x is longitude and y is latitude. which is why this may seem odd.
				if (polyArea.isPointInside(new Geo(vertex.getMinY(), vertex.getMinX())))
				{
					locationsInThisPolygon.add(location);
				}
			}
		}
		return locationsInThisPolygon;
	}

	/**
	 * Returns null for any graphic that is neither an EsriPolygonList nor an OMPoly, such as a
	 * point; the link-colouring methods skip those graphics entirely.
	 */
	private Set<MetaLocation> computeUniqueLocationsForPoly(OMGraphic poly, ArrayList<MetaLocation> locations, int polyNumber)
	{
		Set<MetaLocation> uniqueLocations = null;

		if (poly instanceof EsriPolygonList)
		{
			EsriPolygonList shape = (EsriPolygonList) poly;
			uniqueLocations = handleEsriPolyListForLocations(shape, locations, polyNumber);
		}
		else if (poly instanceof OMPoly)
		{
			uniqueLocations = new HashSet<MetaLocation>();
			OMPoly polyPoly = (OMPoly) poly;

			float[] latLonVertices = polyPoly.getLatLonArray();
			GeoRegion.Impl polyArea = new GeoRegion.Impl(latLonVertices, false);
			for (MetaLocation location : locations)
			{
				Envelope vertex = location.getEnvelope();
				// technically, x is longitude and y is latitude. which is why this may seem odd.
				if (polyArea.isPointInside(new Geo(vertex.getMinY(), vertex.getMinX())))
				{
					uniqueLocations.add(location);
				}
			}
		}

		return uniqueLocations;
	}

	/**
	 * Returns null for graphics that are neither polygon lists nor polygons. Only the
	 * EsriPolygonList branch creates region nodes and edges, so the methods that call this change
	 * the meta-network only for polygon lists.
	 */
	private Set<OrgNode> computeUniqueAgentsForPoly(OMGraphic poly, ArrayList<MetaLocation> locations,
			int polyNumber, OMGraphicHandlerLayer layer)
	{
		Set<OrgNode> uniqueAgents = null;
		if (poly instanceof EsriPolygonList)
		{
			EsriPolygonList shape = (EsriPolygonList) poly;
			uniqueAgents = handleEsriPolyList(shape, locations, polyNumber);
		}
		else if (poly instanceof OMPoly)
		{
			uniqueAgents = new HashSet<OrgNode>();
			OMPoly polyPoly = (OMPoly) poly;

			float[] latLonVertices = polyPoly.getLatLonArray();
			GeoRegion.Impl polyArea = new GeoRegion.Impl(latLonVertices, false);
			for (MetaLocation location : locations)
			{
				Envelope vertex = location.getEnvelope();
				// technically, x is longitude and y is latitude. which is why this may seem odd.
				if (polyArea.isPointInside(new Geo(vertex.getMinY(), vertex.getMinX())))
				{

					uniqueAgents.addAll(location.getAllNodes());

					if (uniqueAgents.size() > 0)
					{
					}

				}
			}
		}
		return uniqueAgents;
	}

	/**
	 * Blends the RGB channels linearly from min to max. Alpha is not carried over, so the result
	 * is always opaque.
	 */
	private Color generatePolyColor(Color min, Color max, float agentCount, float minAgent, float maxAgent)
	{
		int minR = min.getRed();
		int minG = min.getGreen();
		int minB = min.getBlue();

		int maxR = max.getRed();
		int maxG = max.getGreen();
		int maxB = max.getBlue();

		float redDist = maxR - minR;
		float greenDist = maxG - minG;
		float blueDist = maxB - minB;

		// The value is mapped to a 0..1 position between minAgent and maxAgent. Example: count 5
		// in range 0..10 gives 0.5, and blue to red gives (127,0,127). When min equals max every
		// value maps to the min colour.
		float agentDist = (maxAgent == minAgent) ? 0f : ((float) agentCount - minAgent) / (maxAgent - minAgent);

		// The int casts truncate toward zero, which is why a half-way blend gives 127 rather than
		// 128.
		int resultR = (int) (minR + agentDist * redDist);
		int resultG = (int) (minG + agentDist * greenDist);
		int resultB = (int) (minB + agentDist * blueDist);

		Color ret;
		// A value outside minAgent..maxAgent can push a channel outside 0..255, and the Color
		// constructor then throws, so the colour falls back to black. Example: blue to red with
		// range 1..3 and value -4 gives a position of -2.5 and a red channel of -637, hence black.
		try
		{
			ret = new Color(resultR, resultG, resultB);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = Color.black;
		}

		return ret;
	}

	/**
	 * Nodes without the property are skipped, and a property that is not a number makes
	 * Float.parseFloat throw a NumberFormatException out of this method. The handler reduces the
	 * possibly empty list to one value, and callers treat a NaN result as no value.
	 */
	private float computeSingleAttributeValue(Set<OrgNode> agents, String attributeName,
			ColorPolyByAttributeDialog.MultipleAttributeHandler handler) {
		Iterator<OrgNode> uIter = agents.iterator();
		float ret;
		List<Float> attrValues = new ArrayList<Float>();

		while (uIter.hasNext())
		{
			OrgNode crtLoc = (OrgNode) uIter.next();
			String crtValue = crtLoc.getPropertyValue(attributeName);
			if (crtValue != null)
			{
				attrValues.add(Float.parseFloat(crtValue));
			}
		}
		ret = handler.getValue(attrValues);
		return ret;
	}

	/**
	 * Colours each polygon by an attribute of the nodes located inside it, combined by the
	 * handler. Polygons with no nodes or a NaN value are stored with the Float.MIN_NORMAL marker
	 * and painted white, and only real values widen the range. If no polygon has a value, every
	 * entry is the marker and the unset range is never used.
	 */
	public void colorLayerPolygonsByAttribute(String attribute,
			ColorPolyByAttributeDialog.MultipleAttributeHandler handler,
			ColorGenerator cg)
	{
		ArrayList<MetaLocation> locations = gisController.getLocationNetwork().getLocations();

		float crtValue = Float.NaN;
		Map<OMGraphic, Float> graphicToAttrValues = new HashMap<OMGraphic, Float>();

		// The range starts inverted so the first real value sets both ends. A real value that
		// equals Float.MIN_NORMAL cannot be told apart from the marker and is painted white too.
		Float minAttrValue = Float.MAX_VALUE;
		Float maxAttrValue = -Float.MAX_VALUE;

		Color minColor = Color.blue;
		Color maxColor = Color.red;

		for (GISFileLayer gisLayer : getGISLayers())
		{
			OMGraphicHandlerLayer layer = gisLayerList.get(gisLayer);
			if (layer instanceof ShapeLayer)
			{
				continue; // skip any esri shape files
			}
			if (layer.getList() == null)
			{
				continue; // if it doesn't get defined....
			}
			// polyNumber restarts at 1 for each layer and moves on only past polygons that hold
			// nodes. Region numbers therefore count non-empty polygons, and polygons in different
			// layers can share a region node name.
			int polyNumber = 1;
			Iterator<OMGraphic> polyIter = layer.getList().iterator();

			while (polyIter.hasNext())
			{
				OMGraphic poly = polyIter.next();
				// Graphics that are not polygons yield null and get neither a value nor an outline
				// change.
				Set<OrgNode> agents = computeUniqueAgentsForPoly(poly, locations, polyNumber, layer);

				if (agents == null)
				{
					continue;
				}

				crtValue = computeSingleAttributeValue(agents, attribute, handler);

				// polygons without a value are marked with Float.MIN_NORMAL and painted white
				if (agents.size() == 0 || Float.isNaN(crtValue))
				{
					crtValue = Float.MIN_NORMAL;
				}
				else
				{
					minAttrValue = Math.min(minAttrValue, (float) crtValue);
					maxAttrValue = Math.max(maxAttrValue, (float) crtValue);
				}

				graphicToAttrValues.put(poly, crtValue);
				if (agents.size() > 0)
				{
					polyNumber++;
				}
				// The outline is set back to the layer's configured colour; the fill is decided in
				// the loop below.
				poly.setLinePaint(gisLayer.getOutlineColor());
			}

		}
		for (Entry<OMGraphic, Float> entry : graphicToAttrValues.entrySet())
		{
			Color crtColor;
			float crtFloatValue = entry.getValue();
			if (crtFloatValue == Float.MIN_NORMAL)
			{
				crtColor = Color.WHITE;
			}
			else if (cg == null)
			{
				crtColor = generatePolyColor(minColor, maxColor, crtFloatValue, minAttrValue, maxAttrValue);
			}
			else
			{
				// The same range is set on the generator for every entry; it is fixed once the
				// first loop finishes.
				cg.setRange(minAttrValue, maxAttrValue);
				crtColor = cg.generateColor(crtFloatValue);

			}
			entry.getKey().setFillPaint(crtColor);
		}
		repaintMap();
	}

	/**
	 * Groups polygons by the attribute value computed as in colorLayerPolygonsByAttribute and adds
	 * one new layer per distinct value. Float keys compare by bit pattern, so every NaN result
	 * falls into one group, while 0.0 and -0.0 form two groups.
	 */
	public void attemptMerge(String attribute,
			ColorPolyByAttributeDialog.MultipleAttributeHandler handler)
	{
		ArrayList<MetaLocation> locations = gisController.getLocationNetwork().getLocations();

		float crtValue = Float.NaN;
		Map<Float, List<OMGraphic>> graphicToAttrValues = new HashMap<Float, List<OMGraphic>>();

		for (GISFileLayer gisLayer : getGISLayers())
		{
			OMGraphicHandlerLayer layer = gisLayerList.get(gisLayer);
			if (layer instanceof ShapeLayer)
			{
				continue; // skip any esri shape files
			}
			if (layer.getList() == null)
			{
				continue; // if it doesn't get defined....
			}
			int polyNumber = 1;
			Iterator<OMGraphic> polyIter = layer.getList().iterator();

			while (polyIter.hasNext())
			{
				OMGraphic poly = polyIter.next();
				Set<OrgNode> agents = computeUniqueAgentsForPoly(poly, locations, polyNumber, layer);

				if (agents == null)
				{
					continue;
				}

				crtValue = computeSingleAttributeValue(agents, attribute, handler);

				if (agents.size() > 0)
				{
					polyNumber++;
				}
				// Getting the list, adding to it and putting it back creates the list the first
				// time a value is seen and extends it after that.
				List<OMGraphic> graphics = graphicToAttrValues.get(crtValue);
				if (graphics == null)
				{
					graphics = new ArrayList<OMGraphic>();
				}
				graphics.add(poly);
				graphicToAttrValues.put(crtValue, graphics);
			}

		}
		for (Entry<Float, List<OMGraphic>> entry : graphicToAttrValues.entrySet())
		{
			// Each group layer goes through addGISLayerImpl straight into the layer handler and
			// gets no GISFileLayer key, so getGISLayers and the colouring methods do not include
			// it. Each graphic also stays in its original layer's list.
			OMGraphicHandlerLayer newLayer = new OMGraphicHandlerLayer();
			for (OMGraphic g : entry.getValue())
			{
				newLayer.getList().add(g);
			}
			addGISLayerImpl(newLayer);
		}
	}

	/**
	 * given the currently selected "rendered" layers and their respective polygon sets, color each
	 * polygon based on the number of agents that fall into that polygon.
	 */
	public void colorLayerPolygons(ColorGenerator cg)
	{

		ArrayList<MetaLocation> locations = gisController.getLocationNetwork().getLocations();

		Map<OMGraphic, Integer> graphicToAgentCount = new HashMap<OMGraphic, Integer>();

		// numAgents holds the smallest agent count seen and maxAgents the largest. With counts 2,
		// 4 and 10, the blue-to-red blend puts the 4-agent polygon at position 0.25, which gives
		// (63,0,191).
		int numAgents = Integer.MAX_VALUE;
		int maxAgents = Integer.MIN_VALUE;

		Color minColor = Color.blue;
		Color maxColor = Color.red;

		int numLayers = 0;
		for (GISFileLayer gisLayer : getGISLayers())
		{
			OMGraphicHandlerLayer layer = gisLayerList.get(gisLayer);

			if (layer instanceof ShapeLayer)
			{
				continue; // skip any esri shape files
			}
			if (layer.getList() == null)
			{
				continue; // if it doesn't get defined....
			}

			int polyNumber = 1;
			Iterator<OMGraphic> polyIter = layer.getList().iterator();
			// numLayers counts only layers that passed both filters. With none, the user is told
			// no shape files exist and no fill changes.
			numLayers++;
			while (polyIter.hasNext())
			{
				OMGraphic poly = polyIter.next();
				Set<OrgNode> agents = computeUniqueAgentsForPoly(poly, locations, polyNumber, layer);

				if (agents == null)
				{
					continue;
				}

				// Empty polygons are kept with a count of 0 and coloured too, unlike the
				// link-based methods, which skip polygons without locations.
				graphicToAgentCount.put(poly, agents.size());
				if (agents.size() > 0)
				{
					polyNumber++;
				}
				if (agents.size() > 1)
				{
					System.out.println();
				}

				numAgents = Math.min(numAgents, agents.size());
				maxAgents = Math.max(maxAgents, agents.size());
				poly.setLinePaint(gisLayer.getOutlineColor());
			}

		}

		if (numLayers == 0)
		{
			JOptionPane.showMessageDialog(gisFrame,
					"<html>No shape files were detected.  Please load in one to use this feature.",
					"No Shape Files", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		for (Entry<OMGraphic, Integer> entry : graphicToAgentCount.entrySet())
		{
			Color crtColor = null;
			if (cg == null)
			{
				crtColor = generatePolyColor(minColor, maxColor, entry.getValue(), numAgents, maxAgents);
			}
			else
			{
				cg.setRange(numAgents, maxAgents);
				crtColor = cg.generateColor(entry.getValue());
			}
			entry.getKey().setFillPaint(crtColor);
		}

		repaintMap();
	}

	/**
	 * given the currently selected "rendered" layers and their respective polygon sets, color each
	 * polygon based on the number of links from locations inside that polygon to locations outside it.
	 */
	public void colorLayerPolygonsByExternalOutCount(ColorGenerator cg)
	{

		ArrayList<MetaLocation> locations = gisController.getLocationNetwork().getLocations();

		Map<OMGraphic, Float> graphicToAgentCount = new HashMap<OMGraphic, Float>();

		// Float.MIN_VALUE is the smallest positive float, so the running maximum never drops below
		// it. When every count is 0, the range runs from 0 to that tiny value and all polygons get
		// the min colour.
		float minNumAgents = Float.MAX_VALUE;
		float maxNumAgents = Float.MIN_VALUE;

		float minNoExternalLinkNumAgents = Float.MAX_VALUE;
		float maxNoExternalLinkNumAgents = Float.MIN_VALUE;

		Color minColor = Color.blue;
		Color maxColor = Color.red;
		int numShapeFiles = 0;

		for (GISFileLayer gisLayer : getGISLayers())
		{
			OMGraphicHandlerLayer layer = gisLayerList.get(gisLayer);

			if (layer instanceof ShapeLayer)
			{
				continue; // skip any esri shape files
			}
			if (layer.getList() == null)
			{
				continue; // if it doesn't get defined....
			}

			numShapeFiles++;
			int polyNumber = 1;
			Iterator<OMGraphic> polyIter = layer.getList().iterator();

			while (polyIter.hasNext())
			{
				OMGraphic poly = polyIter.next();
				// Locations come from computeUniqueLocationsForPoly, which leaves the meta-network
				// alone. Polygons with no locations keep whatever fill they already had.
				Set<MetaLocation> locationsInThisPolygon = computeUniqueLocationsForPoly(poly, locations, polyNumber);

				if (locationsInThisPolygon == null || locationsInThisPolygon.size() == 0)
				{
					continue; // do nothing, there is nothing to link to/from
				}

				int externalEdges = 0;
				float tempValue = 0;
				for (MetaLocation source : locationsInThisPolygon)
				{
					// Only the key set of each source's edge map is read, so each distinct target
					// counts once per source location. Example: A inside, linking to X and Y
					// outside and to B inside, gives 2.
					Map<MetaLocation, ?> edgeList = (Map<MetaLocation, ?>) gisController.getLocationNetwork().getEdgeMapBySource().get(source);

					if (edgeList != null)
					{
						for (MetaLocation target : edgeList.keySet())
						{
							if (!locationsInThisPolygon.contains(target))
							{
								externalEdges++;
							}
						}
					}
				}
				polyNumber++;

				tempValue = externalEdges;

				minNumAgents = Math.min(minNumAgents, tempValue);
				maxNumAgents = Math.max(maxNumAgents, tempValue);
				graphicToAgentCount.put(poly, tempValue);

				poly.setLinePaint(gisLayer.getOutlineColor());

			}

		}
		if (numShapeFiles == 0)
		{
			JOptionPane.showMessageDialog(gisFrame,
					"<html>No shape files were detected.  Please load in one to use this feature.",
					"No Shape Files", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		for (Entry<OMGraphic, Float> entry : graphicToAgentCount.entrySet())
		{
			Color crtColor = null;
			if (cg == null)
			{
				crtColor = generatePolyColor(minColor, maxColor, entry.getValue(), minNumAgents, maxNumAgents);
			}
			else
			{
				cg.setRange(minNumAgents, maxNumAgents);
				crtColor = cg.generateColor(entry.getValue());
			}
			entry.getKey().setFillPaint(crtColor);
		}

		repaintMap();
	}

	/**
	 * given the currently selected "rendered" layers and their respective polygon sets, color each
	 * polygon based on the number of outgoing and incoming links between locations inside that
	 * polygon and locations outside it.
	 */
	public void colorLayerPolygonsByExternalOutAndInCount(ColorGenerator cg)
	{

		ArrayList<MetaLocation> locations = gisController.getLocationNetwork().getLocations();

		Map<OMGraphic, Float> graphicToAgentCount = new HashMap<OMGraphic, Float>();

		float minNumAgents = Float.MAX_VALUE;
		float maxNumAgents = Float.MIN_VALUE;

		float minNoExternalLinkNumAgents = Float.MAX_VALUE;
		float maxNoExternalLinkNumAgents = Float.MIN_VALUE;

		Color minColor = Color.blue;
		Color maxColor = Color.red;
		int numShapeFiles = 0;

		for (GISFileLayer gisLayer : getGISLayers())
		{
			OMGraphicHandlerLayer layer = gisLayerList.get(gisLayer);

			if (layer instanceof ShapeLayer)
			{
				continue; // skip any esri shape files
			}
			if (layer.getList() == null)
			{
				continue; // if it doesn't get defined....
			}

			numShapeFiles++;
			int polyNumber = 1;
			Iterator<OMGraphic> polyIter = layer.getList().iterator();

			while (polyIter.hasNext())
			{
				OMGraphic poly = polyIter.next();
				Set<MetaLocation> locationsInThisPolygon = computeUniqueLocationsForPoly(poly, locations, polyNumber);

				if (locationsInThisPolygon == null || locationsInThisPolygon.size() == 0)
				{
					continue; // do nothing, there is nothing to link to/from
				}

				int externalEdges = 0;
				for (MetaLocation source : locationsInThisPolygon)
				{
					Map<MetaLocation, ?> edgeList = (Map<MetaLocation, ?>) gisController.getLocationNetwork().getEdgeMapBySource().get(source);
					if (edgeList != null)
					{
						for (MetaLocation target : edgeList.keySet())
						{
							if (!locationsInThisPolygon.contains(target))
							{
								externalEdges++;
							}
						}
					}

					// The by-target map lists the locations with edges into this one, and those
					// outside the polygon add to the same counter. Example: A inside with A to X
					// and Y to A, where X and Y are outside, gives 2.
					edgeList = (Map<MetaLocation, ?>) gisController.getLocationNetwork().getEdgeMapByTarget().get(source);
					if (edgeList != null)
					{
						for (MetaLocation target : edgeList.keySet())
						{
							if (!locationsInThisPolygon.contains(target))
							{
								externalEdges++;
							}
						}
					}
				}
				polyNumber++;

				float tempValue = externalEdges;

				minNumAgents = Math.min(minNumAgents, tempValue);
				maxNumAgents = Math.max(maxNumAgents, tempValue);
				graphicToAgentCount.put(poly, tempValue);

				poly.setLinePaint(gisLayer.getOutlineColor());

			}

		}
		if (numShapeFiles == 0)
		{
			JOptionPane.showMessageDialog(gisFrame,
					"<html>No shape files were detected.  Please load in one to use this feature.",
					"No Shape Files", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		for (Entry<OMGraphic, Float> entry : graphicToAgentCount.entrySet())
		{
			Color crtColor = null;
			if (cg == null)
			{
				crtColor = generatePolyColor(minColor, maxColor, entry.getValue(), minNumAgents, maxNumAgents);
			}
			else
			{
				cg.setRange(minNumAgents, maxNumAgents);
				crtColor = cg.generateColor(entry.getValue());
			}
			entry.getKey().setFillPaint(crtColor);
		}

		repaintMap();
	}

	/**
	 * given the currently selected "rendered" layers and their respective polygon sets, color each
	 * polygon based on the number of links between locations inside that polygon.
	 */
	public void colorLayerPolygonsByInternalCount(ColorGenerator cg)
	{

		ArrayList<MetaLocation> locations = gisController.getLocationNetwork().getLocations();

		Map<OMGraphic, Float> graphicToAgentCount = new HashMap<OMGraphic, Float>();

		float minNumAgents = Float.MAX_VALUE;
		float maxNumAgents = Float.MIN_VALUE;

		float minNoExternalLinkNumAgents = Float.MAX_VALUE;
		float maxNoExternalLinkNumAgents = Float.MIN_VALUE;

		Color minColor = Color.blue;
		Color maxColor = Color.red;
		int numShapeFiles = 0;

		for (GISFileLayer gisLayer : getGISLayers())
		{
			OMGraphicHandlerLayer layer = gisLayerList.get(gisLayer);

			if (layer instanceof ShapeLayer)
			{
				continue; // skip any esri shape files
			}
			if (layer.getList() == null)
			{
				continue; // if it doesn't get defined....
			}

			numShapeFiles++;
			int polyNumber = 1;
			Iterator<OMGraphic> polyIter = layer.getList().iterator();

			while (polyIter.hasNext())
			{
				OMGraphic poly = polyIter.next();
				Set<MetaLocation> locationsInThisPolygon = computeUniqueLocationsForPoly(poly, locations, polyNumber);

				if (locationsInThisPolygon == null || locationsInThisPolygon.size() == 0)
				{
					continue; // do nothing, there is nothing to link to/from
				}

				// Each link with both ends inside is counted once, from its source side. A to B
				// plus B to A within one polygon gives 2, and a location listed as its own target
				// counts as well.
				int internalEdges = 0;
				for (MetaLocation source : locationsInThisPolygon)
				{
					Map<MetaLocation, ?> edgeList = (Map<MetaLocation, ?>) gisController.getLocationNetwork().getEdgeMapBySource().get(source);
					if (edgeList != null)
					{
						for (MetaLocation target : edgeList.keySet())
						{
							if (locationsInThisPolygon.contains(target))
							{
								internalEdges++;
							}
						}
					}
				}
				polyNumber++;

				float tempValue = internalEdges;

				minNumAgents = Math.min(minNumAgents, tempValue);
				maxNumAgents = Math.max(maxNumAgents, tempValue);
				graphicToAgentCount.put(poly, tempValue);

				poly.setLinePaint(gisLayer.getOutlineColor());

			}

		}
		if (numShapeFiles == 0)
		{
			JOptionPane.showMessageDialog(gisFrame,
					"<html>No shape files were detected.  Please load in one to use this feature.",
					"No Shape Files", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		for (Entry<OMGraphic, Float> entry : graphicToAgentCount.entrySet())
		{
			Color crtColor = null;
			if (cg == null)
			{
				crtColor = generatePolyColor(minColor, maxColor, entry.getValue(), minNumAgents, maxNumAgents);
			}
			else
			{
				cg.setRange(minNumAgents, maxNumAgents);
				crtColor = cg.generateColor(entry.getValue());
			}
			entry.getKey().setFillPaint(crtColor);
		}

		repaintMap();
	}

	/**
	 * given the currently selected "rendered" layers and their respective polygon sets, color each
	 * polygon that has no outgoing links to other polygons by its internal link count (at least 1);
	 * polygons with external links get 0, which is painted white when a color generator is given.
	 */
	public void colorLayerPolygonsWithNoExternalLinks(ColorGenerator cg)
	{

		ArrayList<MetaLocation> locations = gisController.getLocationNetwork().getLocations();

		Map<OMGraphic, Float> graphicToAgentCount = new HashMap<OMGraphic, Float>();

		float minNumAgents = Float.MAX_VALUE;
		float maxNumAgents = Float.MIN_VALUE;

		float minNoExternalLinkNumAgents = Float.MAX_VALUE;
		float maxNoExternalLinkNumAgents = Float.MIN_VALUE;

		Color minColor = Color.blue;
		Color maxColor = Color.red;
		int numShapeFiles = 0;

		for (GISFileLayer gisLayer : getGISLayers())
		{
			OMGraphicHandlerLayer layer = gisLayerList.get(gisLayer);

			if (layer instanceof ShapeLayer)
			{
				continue; // skip any esri shape files
			}
			if (layer.getList() == null)
			{
				continue; // if it doesn't get defined....
			}

			numShapeFiles++;
			int polyNumber = 1;
			Iterator<OMGraphic> polyIter = layer.getList().iterator();

			while (polyIter.hasNext())
			{
				OMGraphic poly = polyIter.next();
				Set<MetaLocation> locationsInThisPolygon = computeUniqueLocationsForPoly(poly, locations, polyNumber);

				if (locationsInThisPolygon == null || locationsInThisPolygon.size() == 0)
				{
					continue; // do nothing, there is nothing to link to/from
				}

				int internalEdges = 0;
				int externalEdges = 0;
				for (MetaLocation source : locationsInThisPolygon)
				{
					Map<MetaLocation, ?> edges = (Map<MetaLocation, ?>) gisController.getLocationNetwork().getEdgeMapBySource().get(source);
					if (edges != null)
					{
						for (MetaLocation target : edges.keySet())
						{
							if (locationsInThisPolygon.contains(target))
							{
								internalEdges++;
							}
							else
							{
								externalEdges++;
							}
						}
					}
				}
				polyNumber++;

				// Example: 3 internal and no external links give 3, no links at all give 1, and
				// any external link gives 0 whatever the internal count. The floor of 1 keeps
				// closed polygons without links apart from those marked 0.
				float tempValue = 0;
				if (externalEdges > 0)
				{
					tempValue = 0;
				}
				else
				{
					tempValue = internalEdges;
					if (tempValue < 1)
					{
						tempValue = 1;
					}
				}

				minNumAgents = Math.min(minNumAgents, tempValue);
				maxNumAgents = Math.max(maxNumAgents, tempValue);
				graphicToAgentCount.put(poly, tempValue);

				poly.setLinePaint(gisLayer.getOutlineColor());

			}

		}
		if (numShapeFiles == 0)
		{
			JOptionPane.showMessageDialog(gisFrame,
					"<html>No shape files were detected.  Please load in one to use this feature.",
					"No Shape Files", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		for (Entry<OMGraphic, Float> entry : graphicToAgentCount.entrySet())
		{
			Color crtColor = null;
			if (cg == null)
			{
				crtColor = generatePolyColor(minColor, maxColor, entry.getValue(), minNumAgents, maxNumAgents);
			}
			else
			{
				// Without a generator, 0 maps to the blend's min colour, blue, instead of white,
				// because the range starts at 0 whenever some polygon has external links.
				cg.setRange(minNumAgents, maxNumAgents);
				crtColor = cg.generateColor(entry.getValue());
				if (entry.getValue() < 1)
				{
					crtColor = Color.white;
				}
			}
			entry.getKey().setFillPaint(crtColor);
		}

		repaintMap();
	}

	/**
	 * given the currently selected "rendered" layers and their respective polygon sets, color each
	 * polygon based on the ratio of its internal to its external outgoing links. Polygons without
	 * external links get the negated internal link count (0.1 when there are none).
	 */
	public void colorLayerPolygonsByLinkRetention(ColorGenerator cg)
	{

		ArrayList<MetaLocation> locations = gisController.getLocationNetwork().getLocations();

		Map<OMGraphic, Float> graphicToAgentCount = new HashMap<OMGraphic, Float>();

		float minNumAgents = Float.MAX_VALUE;
		float maxNumAgents = Float.MIN_VALUE;

		float minNoExternalLinkNumAgents = Float.MAX_VALUE;
		float maxNoExternalLinkNumAgents = Float.MIN_VALUE;

		Color minColor = Color.blue;
		Color maxColor = Color.red;
		int numShapeFiles = 0;

		for (GISFileLayer gisLayer : getGISLayers())
		{
			OMGraphicHandlerLayer layer = gisLayerList.get(gisLayer);

			if (layer instanceof ShapeLayer)
			{
				continue; // skip any esri shape files
			}
			if (layer.getList() == null)
			{
				continue; // if it doesn't get defined....
			}

			numShapeFiles++;
			int polyNumber = 1;
			Iterator<OMGraphic> polyIter = layer.getList().iterator();

			while (polyIter.hasNext())
			{
				OMGraphic poly = polyIter.next();
				Set<MetaLocation> locationsInThisPolygon = computeUniqueLocationsForPoly(poly, locations, polyNumber);

				if (locationsInThisPolygon == null || locationsInThisPolygon.size() == 0)
				{
					continue; // do nothing, there is nothing to link to/from
				}

				int internalEdges = 0;
				int externalEdges = 0;
				for (MetaLocation source : locationsInThisPolygon)
				{
					Map<MetaLocation, ?> edges = (Map<MetaLocation, ?>) gisController.getLocationNetwork().getEdgeMapBySource().get(source);
					if (edges != null)
					{
						for (MetaLocation target : edges.keySet())
						{
							if (locationsInThisPolygon.contains(target))
							{
								internalEdges++;
							}
							else
							{
								externalEdges++;
							}
						}
					}
				}
				polyNumber++;

				float tempValue = 0;
				// Example: 6 internal and 2 external links give 3.0. With no external links the
				// value is negated so it sits below every ratio, so 4 internal links give -4. Only
				// the ratios set minNumAgents and maxNumAgents; the negated values feed the
				// separate no-external range.
				if (externalEdges == 0)
				{
					// here we need to add in epsilon for the tempValue
					float typhoidValue = 0.1f;
					if (internalEdges != 0)
					{
						typhoidValue = internalEdges;
					}
					minNoExternalLinkNumAgents = Math.min(minNoExternalLinkNumAgents, typhoidValue);
					maxNoExternalLinkNumAgents = Math.max(maxNoExternalLinkNumAgents, typhoidValue);
					tempValue = 0 - typhoidValue;
				}
				else
				{
					tempValue = (float) internalEdges / externalEdges;
					minNumAgents = Math.min(minNumAgents, tempValue);
					maxNumAgents = Math.max(maxNumAgents, tempValue);
				}

				graphicToAgentCount.put(poly, tempValue);

				poly.setLinePaint(gisLayer.getOutlineColor());
			}

		}
		if (numShapeFiles == 0)
		{
			JOptionPane.showMessageDialog(gisFrame,
					"<html>No shape files were detected.  Please load in one to use this feature.",
					"No Shape Files", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		for (Entry<OMGraphic, Float> entry : graphicToAgentCount.entrySet())
		{

			Color crtColor = null;
			if (cg == null)
			{
				// Negative values lie below the ratio range, so the built-in blend can push the
				// red channel below 0, and generatePolyColor then returns black for that polygon.
				crtColor = generatePolyColor(minColor, maxColor, entry.getValue(), minNumAgents, maxNumAgents);
			}
			else
			{
				cg.setRange(minNumAgents, maxNumAgents);
				crtColor = cg.generateColor(entry.getValue());
			}
			entry.getKey().setFillPaint(crtColor);

		}
		repaintMap();

	}

	@Override
	protected void removeGISLayerImpl(OMGraphicHandlerLayer layer) {
		layerHandler.removeLayer(layer);
	}

	@Override
	public void showGISLayer(GISFileLayer layer) {

		// A layer not yet built is created through addGISLayer and read back from gisLayerList
		// before it is shown.
		OMGraphicHandlerLayer crtLayer = gisLayerList.get(layer);
		if (crtLayer == null)
		{
			addGISLayer(layer);
			crtLayer = gisLayerList.get(layer);
		}
		else if (crtLayer.getList() == null)
		{

		}
		crtLayer.setVisible(true);
		mapBean.repaint();
	}

	/**
	 * For a ShapeLayer the colours go on the layer's shared drawing attributes. For other layers
	 * every graphic gets the fill and outline, which replaces any fill set by the
	 * polygon-colouring methods. If the layer still cannot be built after addGISLayer, nothing
	 * happens.
	 */
	@Override
	public void updateLayer(GISFileLayer layer)
	{

		OMGraphicHandlerLayer crtLayer = gisLayerList.get(layer);
		if (crtLayer == null)
		{
			addGISLayer(layer);
			crtLayer = gisLayerList.get(layer);
			if (crtLayer == null)
				return;
		}
		if (crtLayer instanceof ShapeLayer)
		{
			ShapeLayer esriLayer = (ShapeLayer) crtLayer;
			esriLayer.getDrawingAttributes().setFillPaint(layer.getFillColor());
			esriLayer.getDrawingAttributes().setLinePaint(layer.getOutlineColor());
		}
		else if (crtLayer.getList() == null)
		{

		}
		else
		{
			Iterator<OMGraphic> graphicIter = crtLayer.getList().iterator();
			while (graphicIter.hasNext())
			{
				OMGraphic geo = graphicIter.next();
				geo.setFillPaint(layer.getFillColor());
				geo.setLinePaint(layer.getOutlineColor());
			}
		}
		// After the colours change the layer re-prepares, and setting the bean's own projection
		// again pushes a projection change so every layer redraws against it.
		crtLayer.doPrepare();
		crtLayer.repaint();
		repaintMap();
		mapBean.repaint();
		mapBean.setProjection(mapBean.getProjection());
		mapBean.repaint();
	}

	@Override
	public void hideGISLayer(GISFileLayer layer) {

		// Hiding only clears visibility. The layer stays in gisLayerList and in the handler, so
		// the colouring methods, which walk getGISLayers, still process it.
		Layer crtLayer = gisLayerList.get(layer);
		if (crtLayer == null)
		{
			return;
		}
		crtLayer.setVisible(false);

		mapBean.repaint();
	}

	@Override
	public Collection<GISFileLayer> getGISLayers() {
		return gisLayerList.keySet();
	}

	@Override
	public Collection<GISFileLayer> getVisibleGISLayers() {
		// Builds a new list on each call. Every key must map to a non-null layer, or isVisible
		// throws.
		ArrayList<GISFileLayer> ret = new ArrayList<GISFileLayer>();
		for (GISFileLayer layer : getGISLayers())
		{
			if (gisLayerList.get(layer).isVisible())
			{
				ret.add(layer);
			}
		}
		return ret;
	}

	@Override
	protected OMGraphicHandlerLayer createGISLayer(GISFileLayer layerToCreate) {
		// Returns null when a shapefile read fails (the exception is printed) or when a helper
		// returns null, such as an ESRI file with no graphics. An unknown type throws
		// UnsupportedOperationException naming that type.
		OMGraphicHandlerLayer layer = null;

		if (layerToCreate.type == GISLayerType.ESRI_SHAPEFILE)
		{
			layer = createESRILayer(layerToCreate.file);
		}
		else if (layerToCreate.type == GISLayerType.SHAPEFILE_OPENMAP)
		{
			layer = createOpenmapSHPLayer(layerToCreate.file);
		}
		else if (layerToCreate.type == GISLayerType.SHAPEFILE_GEOTOOLS)
		{
			try {
				layer = createGeotoolsSHPLayer(layerToCreate.file);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (layerToCreate.type == GISLayerType.E00)
		{
			layer = createE00Layer(layerToCreate.file);
		}
		else if (layerToCreate.type == GISLayerType.PNG)
		{
			layer = createPNGLayer(layerToCreate.file);
		}
		else
		{
			throw new UnsupportedOperationException(layerToCreate.type.toString());
		}

		return layer;
	}

	public OMGraphicHandlerLayer createOpenmapSHPLayer(String filepath) {
		return UtilityLayerGenerator.getSHPLayer(filepath);
	}

	public OMGraphicHandlerLayer createESRILayer(String selectedFile) {
		EsriLayer layer = UtilityLayerGenerator.getESRILayer(selectedFile);
		// A layer whose graphic list is missing or empty is reported as null, so callers see the
		// same outcome for both.
		if (layer.getList() == null)
		{
			return null;
		}

		if (layer.getList().size() > 0)
		{
			return layer;
		}
		else
		{
			return null;
		}

	}

	public OMGraphicHandlerLayer createGeotoolsSHPLayer(String selectedFile) throws Exception {
		// Any exception from reading the shapefile propagates to createGISLayer, which prints it
		// and yields null.
		OMGraphicList omgList = GraphicsUtilities.createOMGraphListFromShapefile(new File(selectedFile).toURL());
		return createOMGraphicLayer(omgList);
	}

	public OMGraphicHandlerLayer createOMGraphicLayer(OMGraphicList list) {
		OMGraphicHandlerLayer ogr = new OMGraphicHandlerLayer();
		ogr.setList(list);
		return ogr;

	}

	public OMGraphicHandlerLayer createE00Layer(String selectedFile) {
		return UtilityLayerGenerator.getE00Layer(selectedFile);
	}

	public OMGraphicHandlerLayer createPNGLayer(String filepath)
	{
		CSVTiledImagePlugIn pngLayer = UtilityLayerGenerator.getPNGLayer(filepath);

		// The plugin goes in through the map handler; a false result is printed and reported as
		// null.
		boolean addPngLayerSuccess = mapHandler.add(pngLayer);

		if (!addPngLayerSuccess)
		{
			System.out.println("failed to add PNG layer");
			return null;
		}

		// Returns whatever layer is last in the layer handler after the add, cast to
		// OMGraphicHandlerLayer. This relies on the add having placed the plugin's layer at the
		// end.
		return (OMGraphicHandlerLayer) layerHandler.getLayers()[layerHandler.getLayers().length-1];

	}

	public Layer addCSVLayer(edu.cmu.casos.gis.layers.CSVLayer csvLayer)
	{

		// Labels follow the "showEdges" checkbox. A layer whose name equals the CSV file path is
		// reused: it is made visible and null is returned. Otherwise the new layer is added,
		// stored in csvLayer.layer and returned.
		boolean showLabels = gisFrame.getMenuManager().getMenuCheckBox("showEdges").isSelected();
		Object[] layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
		Layer mapLayer;
		for (int i = 0; i < layers.length; i++)
		{
			mapLayer = (Layer) layers[i];
			if (mapLayer.getName() != null && mapLayer.getName().equals(csvLayer.filepath))
			{
				mapLayer.setVisible(true);
				mapBean.repaint();
				return null;
			}
		}

		Layer layer = UtilityLayerGenerator.getCSVLayer(showLabels, csvLayer);
		mapPanel.getMapHandler().add(layer);

		mapBean.repaint();
		csvLayer.layer = layer;

		return layer;
	}

	@Override
	public void setShowLabels(boolean value)
	{
		gisController.setShowLabels(value);
		mapBean.repaint();
	}

	@Override
	public LatLonPoint getCoordinates(Point p)
	{
		// Inverts the current projection, turning a pixel position on the bean into latitude and
		// longitude.
		LatLonPoint llp = mapBean.getProjection().inverse(p);
		return llp;
	}

	@Override
	public Component getMapComponent()
	{
		return mapBean;
	}

	public void performZoom(LatLonPoint llp, double factor)
	{
		// Narrows the factor to float and delegates; the protected overload does the scale
		// arithmetic.
		performZoom(llp, (float) factor);
	}

	@Override
	public String getMenuBarDescriptionFile()
	{
		return GISConstants.MENU_FILE;
	}

	@Override
	public void repaintMap() {
		// Repaints are suppressed while the network layer re-prepares and the center and scale are
		// set again to their own values. A single repaint follows once suppression ends.
		mapBean.setIgnoreRepaint(true);

		if (DNALayer != null)
		{
			DNALayer.doPrepare();
		}
		mapBean.setCenter(mapBean.getCenter().getLatitude(), mapBean.getCenter().getLongitude());

		mapBean.setScale(mapBean.getScale());
		mapBean.setIgnoreRepaint(false);
		mapBean.repaint();
	}

	@Override
	public Nodeset createNodesetFromGISLayer(OMGraphicHandlerLayer layer, String nodesetName)
	{
		gisController.getMetaNetwork();
		// The nodeset is built on its own and returned; this method does not add it to the
		// meta-network. Node ids are the running size as text, "0", "1" and so on, in graphic
		// order.
		Nodeset nodeset = new Nodeset(nodesetName, "Location", null);

		OMGraphicList omgs = layer.getList();

		for (int i = 0; i < omgs.size(); i++)
			createNodeFromOMGraphic(nodeset, omgs.getOMGraphicAt(i));

		return nodeset;
	}

	protected void createNodeFromOMGraphic(Nodeset nodeset, OMGraphic g)
	{
		// Every graphic except a polygon list gets a node before its type is checked, so an
		// unsupported graphic still leaves a numbered node with no properties. A polygon list gets
		// no node itself; each of its parts recurses and becomes its own node.
		OrgNode node = (g instanceof EsriPolygonList) ? null : nodeset.createNode("" + nodeset.size());

		if (g instanceof OMPoint)
		{
			OMPoint p = (OMPoint) g;
			node.addProperty("latitude", "number", "" + p.getLat());
			node.addProperty("longitude", "number", "" + p.getLon());
		}
		else if (g instanceof OMPoly)
		{
			float[] points = ((OMPoly) g).getLatLonArray();

			// The array alternates latitude and longitude, so each step of 2 adds one latitude and
			// one longitude property for a vertex to the same node.
			for (int i = 0; i < points.length; i += 2)
			{
				node.addProperty("latitude", "number", "" + points[i]);
				node.addProperty("longitude", "number", "" + points[i + 1]);
			}
		}
		else if (g instanceof EsriPolygonList)
		{
			EsriPolygonList polyList = (EsriPolygonList) g;

			for (int i = 0; i < polyList.size(); i++)
				createNodeFromOMGraphic(nodeset, polyList.getOMGraphicAt(i));
		}
		else
		{
			System.err.println("Can't process OMGraphic: " + g);
		}

	}

	public void moveSelectedLayerForwardMenu() {

	}

	public void moveSelectedLayerBackwardMenu() {

	}

	public void moveSelectedLayerToFrontMenu() {

	}

	public void moveSelectedLayerToBackMenu() {

	}

	public void addAsAttributeMenu() {

	}

	@Override
	public GISMouseListener.GISMouseMode getMouseMode()
	{
		return gisController.getMouseMode();
	}

	@Override
	public GISController getGISController()
	{
		return gisController;
	}

	@Override
	public Map<String, String> getMapManagerOptions() {
		// Returns the shared static map, not a copy.
		return MAP_OPTIONS;
	}
}
