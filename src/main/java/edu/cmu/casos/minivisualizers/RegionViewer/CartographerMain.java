/*
 * Turns a meta-network's location nodes into map locations for the region viewer and hands them to
 * a CartographerController. Location nodes whose geometries share an envelope's lower-left corner
 * are merged into one SimpleLocation. That location gathers the location nodes, a joined title,
 * and every node linked to them through located-at networks. Which nodesets and networks count as
 * locations depends on the GIS configuration. The three-argument constructor then colors the layer
 * and opens a CartographerFrame; the filename-only constructor does neither until loadMatrix is
 * called.
 */
package edu.cmu.casos.minivisualizers.RegionViewer;

import com.bbn.openmap.gui.BasicMapPanel;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import edu.cmu.casos.gis.dialogs.ColorPolyByAttributeDialog;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.util.GISConfiguration;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.minivisualizers.RegionViewer.Data.SimpleLocation;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ORA Cartographer's main operating methods
 */
public class CartographerMain {
	/**
	 * Type name, matched ignoring case, for location nodesets and for the target of located-at
	 * networks under the default configuration.
	 */
	public static String LOCATION_TYPE = "location";

	private GISConfiguration gisConf;

	// raw data
	private MetaMatrix matrix;
	
	private CartographerController controller;

	public CartographerMain(String filename) {
		this.controller = new CartographerController(filename);
	}

	public CartographerMain(MetaMatrix matrix, String shapefileLocation, OraController oraParent) {
		this.controller = new CartographerController(shapefileLocation, oraParent);
		this.matrix = matrix;
		this.gisConf = GISConfiguration.DEFAULT;

		//load data
		loadMetaMatrix();
		controller.colorTheLayer();
		
		//open basic map
		CartographerFrame cpf = new CartographerFrame(controller, oraParent.getPreferencesModel());
		cpf.setVisible(true);
	}
	
	/**
	 * Replaces the matrix, resets the configuration to default and reloads locations into the same
	 * controller. It opens no new frame.
	 */
	public void loadMatrix(MetaMatrix matrix) {
		//reload data
		this.matrix = matrix;
		this.gisConf = GISConfiguration.DEFAULT;

		//load data
		loadMetaMatrix();
		controller.colorTheLayer();
	}

	private String generateKey(Geometry geom) {
		Envelope env = geom.getEnvelopeInternal();
		// The key is the envelope's minimum Y, then its minimum X. A geometry whose envelope
		// starts at x=-90, y=35 gives "35.0,-90.0", and any geometry with that same corner shares
		// the key.
		return "" + env.getMinY() + "," + env.getMinX();
	}

	/**
	 * Finds the existing SimpleLocation for the geometry (to add multiple nodes to one location) or creates a new one.
	 * 
	 * @param mainLocationHashTable
	 * @param geom
	 */
	private SimpleLocation getSimpleLocation(HashMap<String, SimpleLocation> mainLocationHashTable, Geometry geom) {
		SimpleLocation ret = mainLocationHashTable.get(generateKey(geom));
		if (ret == null) {
			// A new location is not stored here; loadMetaMatrix puts it into the table under the
			// same key.
			ret = new SimpleLocation(geom);
		}
		return ret;
	}

	/**
	 * Returns the nodes linked to the given location node through located-at networks.
	 * 
	 * @param node
	 */
	protected ArrayList<OrgNode> getNodesAtLocation(OrgNode node) {
		// The set keeps a node only once even when several located-at edges link it to this
		// location.
		HashSet<OrgNode> set = new HashSet<OrgNode>();
		for (Edge e : node.getIncidentEdges()) {
			if (isLocatedAtNetwork(e.getGraph())) {
				OrgNode n = e.getAlter(node);
				// Nodes from LocationNetwork's temporary nodesets are skipped.
				if (LocationNetwork.isTempNodeset(n.getContainer()))
					continue;
				set.add(n);
			}
		}
		return new ArrayList<OrgNode>(set);
	}

	public boolean isLocatedAtNetwork(Graph g) {
		if (gisConf != GISConfiguration.DEFAULT) {
			if (gisConf.isLocatedAtNetwork(g))
				return true;
			return false;
		} else {
			// With the default configuration, a network is located-at when its target nodeset is a
			// location and its source is not, so location-to-location networks are left out.
			if (g.getTargetNodeset().getType().equalsIgnoreCase(LOCATION_TYPE)
					&& !g.getSourceNodeset().getType().equalsIgnoreCase(LOCATION_TYPE))
				return true;
			return false;
		}
	}

	private void loadMetaMatrix() {
		HashMap<String, SimpleLocation> mainLocationHashTable = new HashMap<String, SimpleLocation>();

		for (String nsId : getLocationNodesets()) {
			for (OrgNode node : matrix.getNodeset(nsId).getNodes()) {
				Geometry geom = getOrgNodeLocation(node);
				// ignore any node without a location
				if(geom == null)
					continue;

				SimpleLocation simpleLocation = this.getSimpleLocation(mainLocationHashTable, geom);

				// Titles of merged location nodes are joined with slashes: "A" followed by "B"
				// gives "A/B".
				if (simpleLocation.getTitle().length() < 1) {
					simpleLocation.setTitle(node.getTitle());
				} else {
					String temp = simpleLocation.getTitle();
					temp += "/" + node.getTitle();
					simpleLocation.setTitle(temp);
				}

				// Add THIS node (location node)
				simpleLocation.addNode(node);

				// Add nodes at this location
				for (OrgNode lnode : getNodesAtLocation(node)) {
					simpleLocation.addNode(lnode);
				}

				// Putting the entry back under the same key registers a new location and leaves an
				// existing one in place.
				mainLocationHashTable.put(this.generateKey(geom), simpleLocation);
			}
		}

		//add locations to the controller
		for (SimpleLocation simpleLocation : mainLocationHashTable.values())
		{
			controller.addLocation(simpleLocation);
		}
		
		// The locations are added before the matrix is set on the controller.
		controller.setMetaMatrix(matrix);
	}

	private Geometry getOrgNodeLocation(OrgNode node) {
		return GeometryUtilities.getOrgNodeLocation(node, this.gisConf);
	}

	private Set<String> getLocationNodesets() {
		// A non-default configuration names its own location nodesets; otherwise every nodeset
		// whose type is "location", ignoring case, is used.
		if (this.gisConf != GISConfiguration.DEFAULT)
			return this.gisConf.getLocationNodesets();

		HashSet<String> set = new HashSet<String>();
		for (Nodeset nodeset : this.matrix.getNodesets()) {
			if (nodeset.getType().equalsIgnoreCase("location")) {
				set.add(nodeset.getId());
			}
		}
		return set;
	}

	public CartographerController getController() {
		return controller;
	}

	public static void main(String[] args) {
		BasicMapPanel bmp = new BasicMapPanel();
		System.out.println("");
		
		String shapefile = "C:\\Users\\exampleuser\\Desktop\\ORA - Shapefiles\\tl_2012_us_state\\tl_2012_us_state.shp";
		
		String screenshotDir = "C:\\Users\\exampleuser\\Documents\\Ora Screenshots\\";
		
		try {
			DynamicMetaNetwork dmn = edu.cmu.casos.metamatrix.dynetml.DynetmlImporter.readFile("C:\\Users\\exampleuser\\Google Drive\\Work Stuff\\Data\\Demo Data\\flightpaths.xml");
			
			MetaMatrix matrix = null;
			// A network that emulates a single meta-matrix is used directly; otherwise a matrix is
			// built for its last date.
			if(dmn.isMetaMatrixEmulation()) {
				matrix = dmn.getMetaMatrix();
			} else {
				matrix = dmn.createMetaMatrix(dmn.getLastDate());
			}
			
			// Loads the map without data, sets zoom and center, then loads the matrix so the
			// locations land on the positioned map.
			CartographerMain cm = new CartographerMain(shapefile);
			CartographerController mainHandler = cm.getController();

			//zoom in about the united states
			mainHandler.zoomTo(5000000f);
			mainHandler.centerOn(35f, -90f);
			System.out.println("Begin Load");
			cm.loadMatrix(matrix);
			
			System.out.println("Done Zooming");
			// Colors shapes by total degree centrality from blue to red, using the maximum when a
			// shape has several values, then saves a 5000 by 5000 PNG.
			mainHandler.colorShapesByMeasure("totalDegreeCentrality", ColorPolyByAttributeDialog.MultipleAttributeHandler.Maximum, Color.blue, Color.red);
			
			mainHandler.saveImage("blargh.png", screenshotDir, 5000, 5000);
			
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			mainHandler.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
