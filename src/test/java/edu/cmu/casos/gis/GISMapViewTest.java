/*
 * Checks the GIS side of the program against small networks built in memory, whose location nodes
 * carry latitude and longitude properties and which agents reach through an agent x location
 * network. Static helpers build that data, either as one meta-network of two places or as a
 * dynamic network of three keyframes, and the tests feed it to the KML writer, the location
 * network, the configuration classes, the clustering and entropy code, and the map frames. Tests
 * that open windows are skipped when the environment is headless and run their Swing calls on the
 * event thread through the Gui helpers. Each of them closes its controller or disposes its frame
 * in a finally block, so no map window is left over for a later test.
 */
package edu.cmu.casos.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoly;
import com.greef.ui.calendar.JCalendar;
import com.infomatiq.jsi.rtree.RTree;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.gis.algorithms.ClusterableLocation;
import edu.cmu.casos.gis.algorithms.DBSCAN;
import edu.cmu.casos.gis.algorithms.DBScanJSI;
import edu.cmu.casos.gis.algorithms.DBScanJTS;
import edu.cmu.casos.gis.algorithms.InformationGain;
import edu.cmu.casos.gis.algorithms.MyEnvelope;
import edu.cmu.casos.gis.algorithms.MySTRTree;
import edu.cmu.casos.gis.dialogs.InformationGainPanel;
import edu.cmu.casos.gis.jmap.JMapCustomViewer;
import edu.cmu.casos.gis.jmap.JMapMapManager;
import edu.cmu.casos.gis.jmap.JMapShapeLayer;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.layers.GISLayerHandler;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocationEdge;
import edu.cmu.casos.gis.openmap.OpenmapMapManager;
import edu.cmu.casos.gis.quickshape.ShapefileGraphic;
import edu.cmu.casos.gis.util.GISAttribute;
import edu.cmu.casos.gis.util.GISAttributeType;
import edu.cmu.casos.gis.util.GISConfiguration;
import edu.cmu.casos.gis.util.GISConfigurationHandler;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.gis.util.GlobeSector;
import edu.cmu.casos.gis.util.GraphicsUtilities;
import edu.cmu.casos.gis.util.KMLWriter;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.visualizer.components.ColorGenerator;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** The GIS map view job: a meta-network whose locations carry latitude and longitude, shown on the map and exported as KML. */
public class GISMapViewTest {
	/**
	 * A fresh root per test for the KML, network and layer files, which JUnit deletes after the
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Two located places, each visited by one agent, so the tests below can count on exactly two
	 * locations and two placemarks.
	 */
	static MetaMatrix placesNetwork() {
		MetaMatrix mm = new MetaMatrix("places");
		Nodeset agents = mm.getOrCreateNodeset("agent", "agent");
		Nodeset locations = mm.getOrCreateNodeset("location", "location");
		// Coordinates go in as text, latitude before longitude.
		place(locations, "pittsburgh", "40.44", "-79.99");
		place(locations, "boston", "42.36", "-71.06");
		Graph visits = mm.getOrCreateNetwork("agent x location", agents, locations);
		visits.createEdge(agents.getOrCreateNode("ann"), locations.getNode("pittsburgh"), 1f);
		visits.createEdge(agents.getOrCreateNode("bob"), locations.getNode("boston"), 1f);
		return mm;
	}

	/**
	 * The node is fetched or created by id, so a repeated id adds the properties to the node that
	 * already exists rather than to a second node.
	 */
	static void place(Nodeset locations, String id, String latitude, String longitude) {
		OrgNode node = locations.getOrCreateNode(id);
		node.addProperty("latitude", "Number", latitude);
		node.addProperty("longitude", "Number", longitude);
	}

	/** Three periods in which ann and bob move among four located places. */
	static DynamicMetaNetwork tripsNetwork() {
		// Each row is id, latitude and longitude, and stays refers to the rows by their position.
		String[][] places = {{"pittsburgh", "40.44", "-79.99"}, {"boston", "42.36", "-71.06"}, {"chicago", "41.88", "-87.63"}, {"denver", "39.74", "-104.99"}};
		// Each row gives the place indexes of ann and bob for one period: pittsburgh and boston,
		// then chicago and denver, then boston and pittsburgh, so in the last period the two have
		// swapped places.
		int[][] stays = {{0, 1}, {2, 3}, {1, 0}};
		DynamicMetaNetwork dmn = new DynamicMetaNetwork("trips");
		dmn.setMetaMatrixEmulation(false);
		for (int period = 0; period < stays.length; period++) {
			// 86400000 ms is one day, so the keyframes fall one, two and three days after the
			// epoch.
			MetaMatrix mm = dmn.getOrCreateKeyframeMetaNetwork(new Date((period + 1) * 86400000L));
			Nodeset agents = mm.getOrCreateNodeset("agent", "agent");
			Nodeset locations = mm.getOrCreateNodeset("location", "location");
			for (String[] p : places) {
				place(locations, p[0], p[1], p[2]);
			}
			Graph visits = mm.getOrCreateNetwork("agent x location", agents, locations);
			// The location is picked by position, which matches the places rows because each
			// keyframe creates its four places in that order.
			visits.createEdge(agents.getOrCreateNode("ann"), locations.getNode(stays[period][0]), 1f);
			visits.createEdge(agents.getOrCreateNode("bob"), locations.getNode(stays[period][1]), 1f);
		}
		return dmn;
	}

	@Test
	public void locatedNodesAreExportedAsKml() throws Exception {
		// The placemarks are counted by splitting the text on the tag, which gives one more piece
		// than there are tags: 2 placemarks leave 3 pieces.
		File kml = new File(tmp.getRoot(), "places.kml");
		KMLWriter.metaMatrixToKml(placesNetwork(), kml.getPath());
		String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<kml"));
		assertEquals(text, 2, text.split("<Placemark>").length - 1);
		// KML writes longitude first, so each coordinates element should start with -79.9 or
		// -71.0.
		assertTrue(text, text.contains("<coordinates>-79.9") && text.contains("<coordinates>-71.0"));
	}

	@Test
	public void eachLinkBetweenTwoPlacesCountsOnceInTheirRegionLink() {
		MetaMatrix mm = placesNetwork();
		Nodeset agents = mm.getNodeset("agent");
		// cat also visits pittsburgh, so both knows links below go from a pittsburgh agent to
		// boston's bob.
		mm.getGraph("agent x location").createEdge(agents.getOrCreateNode("cat"), mm.getNodeset("location").getNode("pittsburgh"), 1f);
		Graph knows = mm.getOrCreateNetwork("agent x agent", agents, agents);
		knows.createEdge(agents.getNode("ann"), agents.getNode("bob"), 1f);
		knows.createEdge(agents.getNode("cat"), agents.getNode("bob"), 1f);

		LocationNetwork network = new LocationNetwork(mm, null);
		// The links ann to bob and cat to bob both join pittsburgh with boston, so they are
		// expected to merge into one region link of size 2 and value 2.0, not two links.
		assertEquals(1, network.getLocationLinks().size());
		MetaLocationEdge link = network.getLocationLinks().get(0);
		assertEquals(2, link.getSize());
		assertEquals(2.0, link.getValue(), 0.0);
	}

	@Test
	public void theMaximumNodeSizeCanBeSetBeforeAnyNetworkChange() {
		LocationNetwork network = new LocationNetwork(placesNetwork(), null);
		GISViewModelCache cache = new GISViewModelCache(network);
		// The setter is called right after construction, before any network change has reached the
		// cache.
		cache.setMaximumNodeSize(10);
		assertEquals(10, cache.getMaximumNodeSize());
	}

	@Test
	public void aLatitudeLongitudeAttributeIsNotMixedIntoACartesianConfiguration() {
		GISConfiguration configuration = new GISConfiguration((GISController) null);
		configuration.addLocationAttribute("rooms", new GISAttribute(GISAttributeType.CARTESIAN, new String[] {"x", "y"}));
		configuration.addLocationAttribute("location", new GISAttribute(GISAttributeType.Latitude_Longitude, new String[] {"latitude", "longitude"}));
		// Once the configuration holds a Cartesian attribute, the latitude and longitude attribute
		// added afterwards is not listed under location.
		assertTrue(configuration.getLocationAttributes("location").isEmpty());
	}

	@Test
	public void aSavedConfigurationLoadsBackItsLocationAttributeAndNetwork() throws Exception {
		GISConfigurationHandler saved = new GISConfigurationHandler(null);
		saved.getConfiguration().addLocationAttribute("location", new GISAttribute(GISAttributeType.Latitude_Longitude, new String[] {"latitude", "longitude"}));
		saved.getConfiguration().addLocationNetwork("agent", "agent x location");
		StringWriter xml = new StringWriter();
		// A StAX writer into a string; it is closed before the string is read so that all output
		// has been written.
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(xml);
		saved.writeXML(writer);
		writer.close();

		// A new handler acts as the SAX content handler, so whatever it holds afterwards comes
		// only from the parsed XML.
		GISConfigurationHandler loaded = new GISConfigurationHandler(null);
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setContentHandler(loaded);
		reader.parse(new InputSource(new StringReader(xml.toString())));
		assertEquals(Arrays.asList("latitude", "longitude"), Arrays.asList(loaded.getConfiguration().getLocationAttributes("location").get(0).attributes));
		assertEquals(Arrays.asList("agent x location"), loaded.getConfiguration().getLocatedAtNetworks("agent"));
	}

	@Test
	public void aSouthernLatitudeInDegreesMinutesSecondsLiesBeyondItsDegree() {
		OrgNode node = new MetaMatrix("places").getOrCreateNodeset("location", "location").getOrCreateNode("sydney");
		// Degrees and minutes separated by a colon: 52.12 minutes is 0.8687 degrees, which puts
		// the point at -33 - 0.8687 = -33.87, not at -33 + 0.87 = -32.13.
		node.addProperty("latitude", "Text", "-33:52.12");
		node.addProperty("longitude", "Text", "151:12.36");
		// The point's X is the longitude and its Y the latitude: 151 + 12.36 / 60 = 151.21.
		Point sydney = (Point) GeometryUtilities.getOrgNodeLocation(node);
		assertEquals(-33.87, sydney.getY(), 0.001);
		assertEquals(151.21, sydney.getX(), 0.001);
	}

	/**
	 * A comb of ten places: five in a row one apart, each with one more place one apart above or
	 * below it (alternately, so those are farther apart). Within a distance of 1, each place of the
	 * row has at least three places (itself counted), each tooth two.
	 */
	static double[][] comb() {
		double[][] places = new double[10][];
		// Row place x goes into slot x and its tooth into slot 5 + x, at y 1 for even x and -1 for
		// odd x, so neighbouring teeth lie sqrt(5), about 2.24, apart.
		for (int x = 0; x < 5; x++) {
			places[x] = new double[] {x, 0};
			places[5 + x] = new double[] {x, x % 2 == 0 ? 1 : -1};
		}
		return places;
	}

	@Test
	public void everyToothOfTheCombJoinsTheRowsCluster() {
		MySTRTree tree = new MySTRTree();
		for (double[] p : comb()) {
			// A JTS Envelope takes x1, x2, y1, y2, so each envelope here is the single point
			// (p[0], p[1]).
			ClusterableLocation location = new ClusterableLocation(null, new Envelope(p[0], p[0], p[1], p[1]));
			tree.insert(location, location);
		}
		// Epsilon 1 with a minimum of 3 places: the row end (0,0) reaches itself, (1,0) and its
		// tooth (0,1), which makes 3, while a tooth reaches only itself and its row place, which
		// makes 2.
		DBSCAN dbscan = new DBSCAN(1, 3);
		// each run takes the places in a new shuffled order: a tooth taken before its cluster is
		// found is noise at first, and joins once the cluster reaches the tooth's place in the row
		for (int run = 0; run < 30; run++) {
			// One DBSCAN object is reused for every run, so the checks also require each run to
			// start fresh: a cluster carried over from an earlier run would make more than one
			// cluster or more than ten members.
			dbscan.executeClustering(tree);
			assertEquals(0, dbscan.getNoise().size());
			assertEquals(1, dbscan.getClusters().length);
			assertEquals(10, dbscan.getClusters()[0].size());
		}
	}

	@Test
	public void everyToothOfTheCombJoinsTheRowsClusterInTheJtsVersion() {
		MySTRTree tree = new MySTRTree();
		Nodeset locations = new MetaMatrix("places").getOrCreateNodeset("location", "location");
		for (double[] p : comb()) {
			// The node id comes from the coordinates, for example "0.0 1.0", so the ten places get
			// ten different nodes instead of being merged by getOrCreateNode.
			tree.insert(new MyEnvelope(p[0], p[1], p[0], p[1]), locations.getOrCreateNode(p[0] + " " + p[1]));
		}
		DBScanJTS dbscan = new DBScanJTS(1, 3);
		// each run takes the places in a new shuffled order: a tooth taken before its cluster is
		// found is noise at first, and joins once the cluster reaches the tooth's place in the row
		for (int run = 0; run < 30; run++) {
			dbscan.executeClustering(tree);
			assertEquals(0, dbscan.getNoise().size());
			assertEquals(1, dbscan.getClusters().length);
			assertEquals(10, dbscan.getClusters()[0].size());
		}
	}

	@Test
	public void fivePlacesInARowWithinEpsilonOfTheNextFormOneClusterInTheJsiVersion() {
		RTree<GlobeSector, OrgNode> tree = new RTree<>();
		Nodeset locations = new MetaMatrix("places").getOrCreateNodeset("location", "location");
		for (int x = 0; x < 5; x++) {
			tree.add(new GlobeSector(x, 0, x, 0), locations.getOrCreateNode("place " + x));
		}
		// With epsilon 1.5, place 2 reaches places 1, 2 and 3, which is three and enough to be a
		// core, while places two apart stay outside epsilon.
		DBScanJSI<GlobeSector> dbscan = new DBScanJSI<>(1.5, 3);
		// the ends have two places within epsilon, so each run's shuffled order may take one first as noise
		for (int run = 0; run < 10; run++) {
			dbscan.executeClustering(tree);
			assertEquals(0, dbscan.getNoise().size());
			assertEquals(1, dbscan.getClusters().length);
			assertEquals(5, dbscan.getClusters()[0].size());
		}
	}

	@Test
	public void theEntropyOfAClusteringIsKeptInItsResult() {
		MetaMatrix mm = new MetaMatrix("pairs");
		Nodeset agents = mm.getOrCreateNodeset("agent", "agent");
		Graph knows = mm.getOrCreateNetwork("agent x agent", agents, agents);
		knows.createEdge(agents.getOrCreateNode("ann"), agents.getOrCreateNode("bob"), 1f);
		knows.createEdge(agents.getNode("bob"), agents.getNode("ann"), 1f);
		knows.createEdge(agents.getOrCreateNode("cat"), agents.getOrCreateNode("dan"), 1f);
		knows.createEdge(agents.getNode("dan"), agents.getNode("cat"), 1f);
		// The two clusters match the two linked pairs exactly and do not overlap, so the simple
		// and the overlapping calculation are expected to give the same entropy.
		List<List<OrgNode>> clusters = Arrays.asList(Arrays.asList(agents.getNode("ann"), agents.getNode("bob")), Arrays.asList(agents.getNode("cat"), agents.getNode("dan")));
		// each cluster holds 2 of its 4 pairs, and no pair between the clusters is linked
		double entropy = 8 * InformationGain.calculateEntropy(2, 2) + 8 * InformationGain.calculateEntropy(0, 4);
		assertEquals(entropy, new InformationGain().calculateSimpleClusteringEntropy(mm, clusters).entropy, 1e-9);
		assertEquals(entropy, new InformationGain().calculateOverlappingClusteringEntropy(mm, clusters).entropy, 1e-9);
	}

	@Test
	public void theMostSpatialInformationIsTheSpreadOfAllPlacesTogether() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MetaMatrix mm = placesNetwork();
		place(mm.getNodeset("location"), "chicago", "41.88", "-87.63");
		File file = new File(tmp.getRoot(), "places.xml");
		mm.writeToFile(file);
		OraGIS.main(new String[] {"-m", file.getPath()});
		GISController controller = Gui.find(null, AbstractGISFrame.class).getController();
		// The map places the locations only after the frame is shown, so the test waits until all
		// three places, chicago included, are loaded.
		Gui.waitFor(() -> controller.getLocationNetwork().getLocations().size() == 3);
		InformationGainPanel panel = Gui.onEdt(() -> new InformationGainPanel(controller));
		// ann stands at pittsburgh and bob at boston, so five nodes are located: the most is the normal
		// entropy 0.5 * ln(2 pi e variance) of their five latitudes plus that of their five longitudes
		double expected = 0;
		// The five values on each axis are the three places plus ann at pittsburgh and bob at
		// boston. For the latitudes the mean is 41.496, the squared deviations sum to about 3.871,
		// and the sample variance is 3.871 / 4, about 0.968.
		for (double[] axis : new double[][] {{40.44, 40.44, 42.36, 42.36, 41.88}, {-79.99, -79.99, -71.06, -71.06, -87.63}}) {
			double mean = Arrays.stream(axis).average().getAsDouble(), squares = 0;
			for (double v : axis) {
				squares += (v - mean) * (v - mean);
			}
			// The sample variance divides by n - 1.
			expected += 0.5 * Math.log(2 * Math.PI * Math.E * squares / (axis.length - 1));
		}
		// The maximum is held only in a private field, so it is read through reflection.
		Field maxSpatialEntropy = InformationGainPanel.class.getDeclaredField("maxSpatialEntropy");
		maxSpatialEntropy.setAccessible(true);
		try {
			// The field is read only after shapeRendererChanged has run on the event thread.
			Gui.edt(() -> controller.getLocationNetwork().shapeRendererChanged());
			assertEquals(expected, maxSpatialEntropy.getDouble(panel), 1e-5);
		} finally {
			Gui.edt(() -> controller.close());
		}
	}

	@Test
	public void colouringShapesByLinkRetentionRatesAShapeWithoutLinksBelowEveryRatio() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		OraController ora = Gui.onEdt(() -> new OraController(".OraPreferences"));
		GISController controller = Gui.onEdt(() -> {
			GISController c = new GISController(ora);
			// The frame is set up in the JMap mode, so the map manager can be cast to
			// JMapMapManager below.
			c.setupGISFrame(false, GISController.GISMode.JMAP);
			return c;
		});
		try {
			JMapMapManager map = (JMapMapManager) controller.getFrame().getMapManager();
			JMapShapeLayer regions = new JMapShapeLayer("regions", controller, null);
			// A shape graphic built with no shape data, so no place falls inside it.
			ShapefileGraphic empty = new ShapefileGraphic(null);
			regions.addShapefileGraphics(Arrays.asList(empty));
			Field layers = JMapMapManager.class.getDeclaredField("layers");
			layers.setAccessible(true);
			((Map<GISFileLayer, Object>) layers.get(map)).put(new GISFileLayer(GISFileLayer.GISLayerType.ESRI_SHAPEFILE, "regions.shp"), regions);
			// The generator always returns red, so only the value stored on the shape is checked.
			Gui.edt(() -> map.colorLayerPolygonsByLinkRetention(new ColorGenerator() {
				public Color generateColor(double value) {
					return Color.red;
				}
			}));
			// a shape holding no places has no links at all, which link retention rates -0.1
			assertEquals(-0.1f, empty.getCurrentValue(), 0f);
		} finally {
			// The controller is removed as a layer event listener through a static method, so it
			// is no longer among the listeners after the test.
			GISFileLayer.removeLayerEventListener(controller);
			Gui.edt(() -> controller.getFrame().dispose());
		}
	}

	@Test
	public void anExtentGrownFromASectorLeavesThatSectorAsItWas() {
		GlobeSector pittsburgh = new GlobeSector(-80, 40, -79, 41);
		GlobeSector extent = new GlobeSector();
		// The extent starts empty and takes pittsburgh in first, so the second expansion grows an
		// extent that already holds pittsburgh's bounds.
		extent.expandToInclude(pittsburgh);
		extent.expandToInclude(new GlobeSector(-72, 42, -71, 43));
		assertEquals(-71, extent.getEastLongitude().degrees, 1e-9);
		// pittsburgh's east edge must still be -79 after the extent that took it in has grown east
		// to -71.
		assertEquals(-79, pittsburgh.getEastLongitude().degrees, 1e-9);
	}

	@Test
	public void aLineGeometryStaysOpenOnTheMap() {
		LineString road = GeometryUtilities.factory.createLineString(new Coordinate[] {new Coordinate(-79.99, 40.44), new Coordinate(-71.06, 42.36)});
		OMPoly line = (OMPoly) GraphicsUtilities.convertJTSGeomToOMGeom(road);
		// Two points as latitude and longitude pairs give 4 values; a repeated first point that
		// closed the line would give 6.
		assertEquals(4, line.getLatLonArray().length);
	}

	@Test
	public void draggingTheMapMovesItByTheDraggedDistance() {
		JMapCustomViewer viewer = new JMapCustomViewer();
		viewer.setSize(400, 400);
		// A 400 by 400 viewer centred on pixel 1024, 1024 at zoom 3; pixel row 300 is 100 pixels
		// below the centre.
		viewer.setDisplayPosition(1024, 1024, 3);
		double below = viewer.getPosition(200, 300).getLat();
		viewer.moveMap(0, 100);
		// After moveMap(0, 100), the latitude that was at row 300 is found at row 200, so the map
		// has moved by exactly the 100 dragged pixels.
		assertEquals(below, viewer.getPosition(200, 200).getLat(), 1e-9);
	}

	@Test
	public void theLayersSavedToAFileLoadBack() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File file = new File(tmp.getRoot(), "places.xml");
		placesNetwork().writeToFile(file);
		OraGIS.main(new String[] {"-m", file.getPath()});
		AbstractGISFrame frame = Gui.find(null, AbstractGISFrame.class);
		try {
			OpenmapMapManager map = (OpenmapMapManager) frame.getMapManager();
			File layers = new File(tmp.getRoot(), "layers.xml");
			// A KML layer entry with an empty OpenMap layer is added to the manager's layer list
			// before saving.
			Gui.edt(() -> map.gisLayerList.put(new GISFileLayer(GISFileLayer.GISLayerType.KML, "roads.kml"), new OMGraphicHandlerLayer()));
			Gui.onEdt(() -> {
				map.saveLayersToFile(layers.getPath());
				return null;
			});
			GISLayerHandler handler = new GISLayerHandler();
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(layers.getPath()));
			// The saved file is expected to hold exactly that one layer, with its type and file
			// name unchanged.
			assertEquals(1, handler.getLayers().size());
			GISFileLayer layer = handler.getLayers().iterator().next();
			assertEquals(GISFileLayer.GISLayerType.KML, layer.type);
			assertEquals("roads.kml", layer.file);
		} finally {
			Gui.edt(() -> frame.getController().close());
		}
	}

	@Test
	public void oraGisOpensTheMapWithTheNetworksLocations() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File file = new File(tmp.getRoot(), "places.xml");
		placesNetwork().writeToFile(file);

		OraGIS.main(new String[] {"-m", file.getPath()});

		AbstractGISFrame frame = Gui.find(null, AbstractGISFrame.class);
		// (the map places the locations just after it is shown)
		Gui.waitFor(() -> frame.getController().getLocationNetwork().getLocations().size() == 2);
		Gui.edt(() -> frame.getController().close());
	}

	@Test
	public void aLayerChangedAfterTheMapIsClosedLeavesThatMapAlone() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File file = new File(tmp.getRoot(), "places.xml");
		placesNetwork().writeToFile(file);
		OraGIS.main(new String[] {"-m", file.getPath()});
		AbstractGISFrame frame = Gui.find(null, AbstractGISFrame.class);
		Gui.edt(() -> frame.getController().close());
		// This line has no assertion: the test passes as long as changing a layer's opacity after
		// the map is closed throws nothing.
		new GISFileLayer(GISFileLayer.GISLayerType.KML, "roads.kml").setOutlineOpacity(0.5);
	}

	@Test
	public void theMainWindowsHandlerOpensTheMapWhoseFileMenuSavesKml() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MetaMatrix mm = placesNetwork();
		OraController ora = Gui.onEdt(() -> new OraController(".OraPreferences"));
		Gui.edt(() -> {
			ora.getDatasetModel().add(mm);
			ora.getDatasetModel().setSelectionList(Arrays.<IDynamicMetaNetworkElement>asList(mm));
			// The map is opened for the selected network from the main window's controller, the
			// same handler the main window uses.
			ora.geospatialMenu();
		});
		AbstractGISFrame frame = Gui.find(null, AbstractGISFrame.class);
		try {
			Gui.waitFor(() -> frame.getController().getLocationNetwork().getLocations().size() == 2);
			File kml = new File(tmp.getRoot(), "map.kml");
			Gui.menu(frame, "File", "Save as KML...");
			Gui.choose(kml);
			// The save is confirmed in a dialog whose message names the file, and the written KML
			// again holds the two placemarks.
			assertEquals("Saved: " + kml.getPath(), Gui.answer(JOptionPane.OK_OPTION));
			String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
			assertEquals(text, 2, text.split("<Placemark>").length - 1);
		} finally {
			Gui.edt(() -> frame.getController().close());
		}
	}

	@Test
	public void trailsAcrossAllTimesShowTheirLinksOnTheMap() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DynamicMetaNetwork trips = tripsNetwork();
		OraController ora = Gui.onEdt(() -> new OraController(".OraPreferences"));
		Gui.edt(() -> {
			ora.getDatasetModel().add(trips);
			ora.getDatasetModel().setSelectionList(Arrays.<IDynamicMetaNetworkElement>asList(trips));
		});
		// The menu handler is queued rather than waited on, so the test thread stays free to
		// answer the dialogs it opens.
		SwingUtilities.invokeLater(ora::geospatialMenu);
		Gui.answer("View Trails Across All Times");
		// The trails follow the agent x location graph of the first keyframe.
		Gui.answer(trips.getKeyframeMetaNetwork(trips.getFirstDate()).getGraph("agent x location"));
		AbstractGISFrame frame = Gui.find(null, AbstractGISFrame.class);
		try {
			OpenmapMapManager map = (OpenmapMapManager) frame.getMapManager();
			Gui.waitFor(() -> {
				for (OMGraphic g : map.getDNALayer().getList()) {
					// A line whose shape is not null has been projected onto the map, not just
					// added to the layer.
					if (g instanceof OMLine && g.getShape() != null) {
						return true;
					}
				}
				return false;
			});
		} finally {
			Gui.edt(() -> frame.getController().close());
		}
	}

	@Test
	public void trailsWhosePlacesTheUserConfiguredShowThosePlaces() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DynamicMetaNetwork trips = tripsNetwork();
		for (MetaMatrix mm : trips.getKeyframeList()) {
			for (OrgNode node : mm.getNodeset("location").getNodeList()) {
				// Each location's coordinates are copied under the names north and east and the
				// standard names are removed, so the places can be found only through the
				// configuration below.
				node.addProperty("north", "Number", node.getProperty("latitude").getValue());
				node.addProperty("east", "Number", node.getProperty("longitude").getValue());
				node.removeProperty("latitude");
				node.removeProperty("longitude");
			}
		}
		TrailSet trails = new TrailSet(trips, new GraphInfo(trips.getKeyframeMetaNetwork(trips.getFirstDate()).getGraph("agent x location")));
		GISConfiguration configuration = new GISConfiguration((GISController) null);
		configuration.addLocationAttribute("location", new GISAttribute(GISAttributeType.Latitude_Longitude, new String[] {"north", "east"}));
		OraController ora = Gui.onEdt(() -> new OraController(".OraPreferences"));
		GISController controller = Gui.onEdt(() -> OraGIS.createGISVisualizer(trails, configuration, ora, true, GISController.GISMode.DEFAULT));
		try {
			// All four places of the trips are expected to be placed on the map through the north
			// and east attribute.
			Gui.waitFor(() -> controller.getLocationNetwork().getLocations().size() == 4);
		} finally {
			Gui.edt(() -> controller.close());
		}
	}

	@Test
	public void cancellingTheDateOfAStaticViewOpensNoMap() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DynamicMetaNetwork trips = tripsNetwork();
		int keyframes = trips.getKeyframeList().size();
		OraController ora = Gui.onEdt(() -> new OraController(".OraPreferences"));
		Gui.edt(() -> {
			ora.getDatasetModel().add(trips);
			ora.getDatasetModel().setSelectionList(Arrays.<IDynamicMetaNetworkElement>asList(trips));
		});
		// done is set only when the menu handler returns, which happens after the dialogs are
		// cancelled.
		boolean[] done = new boolean[1];
		SwingUtilities.invokeLater(() -> {
			ora.geospatialMenu();
			done[0] = true;
		});
		Gui.answer("View Static Networks");
		JCalendar calendar = Gui.find(null, JCalendar.class);
		// Day 10 after the epoch is not one of the keyframe days 1 to 3.
		Gui.edt(() -> calendar.setSelectedDate(new Date(10 * 86400000L)));
		JButton cancel = Gui.find(SwingUtilities.getWindowAncestor(calendar), JButton.class, b -> "Cancel".equals(b.getText()));
		SwingUtilities.invokeLater(cancel::doClick);
		Gui.waitFor(() -> done[0]);
		for (Frame f : Frame.getFrames()) {
			if (f instanceof AbstractGISFrame && f.isShowing()) {
				Gui.edt(() -> ((AbstractGISFrame) f).getController().close());
				fail("a map was opened for the cancelled date");
			}
		}
		// Cancelling must also leave the keyframe list as it was, with no keyframe added for the
		// chosen date.
		assertEquals(keyframes, trips.getKeyframeList().size());
	}
}
