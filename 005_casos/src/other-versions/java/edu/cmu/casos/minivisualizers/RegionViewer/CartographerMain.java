package edu.cmu.casos.minivisualizers.RegionViewer;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.util.GISConfiguration;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.minivisualizers.RegionViewer.Data.SimpleLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads every node in the location nodesets, groups them by geometry key into SimpleLocations, and
 * hands those plus the metamatrix to the controller.
 */
public class CartographerMain {
	public static String LOCATION_TYPE = "location";


	private GISConfiguration gisConfiguration;
	// The current metamatrix
	private MetaMatrix matrix;
	//The controller of the shapefiles and images
	private CartographerController controller;


	public CartographerMain(String shapePath){
		controller = new CartographerController(shapePath);
		this.matrix = matrix;
		this.gisConfiguration = GISConfiguration.DEFAULT;
		if (this.matrix != null)
			this.loadMetaMatrix();
		this.controller.colorTheLayer();
	}

	/**
	 * Standard constructor for the cartographer with filepath to a shapefile
	 * @param shapePath
	 */
	public CartographerMain(MetaMatrix currentMatrix, String shapePath, 
			OraController oraController){


		// Locations are loaded into the controller before the layer is colored, and both happen
		// before the frame is built on that controller.
		this.controller = new CartographerController(shapePath, oraController);
		this.matrix = currentMatrix;
		this.gisConfiguration = GISConfiguration.DEFAULT;
		this.loadMetaMatrix();
		this.controller.colorTheLayer();

		CartographerFrame frame = new CartographerFrame(controller, oraController
				.getPreferencesModel());

		frame.setVisible(true);
	}


	/**
	 * The key is the envelope's lower-left corner as "minY,minX". Geometries sharing that corner
	 * merge into one location even if their shapes differ. A point with y 40.5 and x -80.0 gives
	 * "40.5,-80.0".
	 */
	private String generateKey(Geometry location){
		Envelope envelope = location.getEnvelopeInternal();
		return "" + envelope.getMinY() + "," + envelope.getMinX();
	}

	/**
	 * This returns the mapped location or a new one that is not yet in the map. The caller must
	 * put it back under the same key.
	 */
	private SimpleLocation getSimpleLocation (final HashMap<String, SimpleLocation> locationMap,
			final Geometry location){

		// Need to ensure that any nodes that are sometime moving in the same
		// area still show
		SimpleLocation simpleLocation = locationMap.get(generateKey(location));
		if (simpleLocation == null){
			simpleLocation = new SimpleLocation(location);

		}
		return simpleLocation;
	}	
	/**
	 * Get all nodes connected to a network at a specific location.
	 *
	 * @param locationNode
	 *
	 * @return nodeList List of nodes connected to the location.
	 */
	protected ArrayList<OrgNode> getNodesAtLocation(OrgNode locationNode) {
		// The set drops nodes reached through several edges. The order of the returned list is
		// unspecified.
		HashSet<OrgNode> connectedNodes = new HashSet<OrgNode>();

		// Find at-location networks (as opposed to location at-network)
		for (Edge edge : locationNode.getIncidentEdges()) {
			if (isLocatedAtNetwork(edge.getGraph())) {
				OrgNode connectedNode = edge.getAlter(locationNode);
				// Skip nodes that belong to temporary nodesets
				if (!LocationNetwork.isTempNodeset(connectedNode.getContainer())) {
					connectedNodes.add(connectedNode);
				}
			}
		}
		return new ArrayList<OrgNode>(connectedNodes);
	}

	/**
	 * Determine if the network is at-location or location at-network.
	 *
	 * @param graph
	 *
	 * @return true for location at-network, false for at-location networks
	 */
	public boolean isLocatedAtNetwork(Graph graph) {

		// This is an identity check, so only the DEFAULT instance uses the type-name rule. Any
		// other configuration decides alone.
		if (this.gisConfiguration != GISConfiguration.DEFAULT) {
			//Use the gis configs
			if (this.gisConfiguration.isLocatedAtNetwork(graph))
				return true;
			else
				return false;
		}
		//default config
		else {
			//Target is location and source is not
			if (graph.getTargetNodeClass().getType().equalsIgnoreCase(LOCATION_TYPE)
					&& !graph.getSourceNodeClass().getType().equalsIgnoreCase(LOCATION_TYPE)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Look at the entire metamatrix and make a list of all of the locations.
	 * 
	 */
	private void loadMetaMatrix(){

		HashMap<String, SimpleLocation> locationMap = new HashMap<String, SimpleLocation>();

		//Get location nodesets
		for (String nodesetId : getLocationNodesets()) {
			//Add each node at those nodesets as locations
			Nodeset locationNodeSet = matrix.getNodeset(nodesetId);

			// For each node in the locations nodesets find the edges and add node
			// attributes to a geographical location list.
			for (OrgNode currNode : locationNodeSet.getNodeList()) {
				//Discover location for each of these nodes
				Geometry location = getOrgNodeLocation(currNode);
				if (location != null){
					// Several location nodes with the same key share one SimpleLocation. Titles
					// join in visiting order, so "A" then "B" gives "A/B".
					SimpleLocation simpleLocation = getSimpleLocation(locationMap, location);
					//Rename if it's the first node
					if (simpleLocation.getTitle().length() < 1)
						simpleLocation.setTitle(currNode.getTitle());
					else
						simpleLocation.setTitle(simpleLocation.getTitle() + "/" + currNode.getTitle());
					simpleLocation.addNode(currNode);

					//Add their neighbors
					ArrayList<OrgNode> neighbors = this.getNodesAtLocation(currNode);
					for (OrgNode neighbor : neighbors)
						simpleLocation.addNode(neighbor);
					// Putting it back every time is what registers a new location. Re-putting an
					// existing one changes nothing.
					locationMap.put(generateKey(location), simpleLocation);
				}
			}
		}

		//Add these simple locations to the controller
		for (SimpleLocation simpleLocation : locationMap.values())
			controller.addLocation(simpleLocation);
		//Make sure the controller knows about the metamatrix
		controller.setMetaMatrix(matrix);
	}

	private Geometry getOrgNodeLocation(OrgNode node){
		return GeometryUtilities.getOrgNodeLocation(node, this.gisConfiguration);
	}


	/**
	 * Retrieve the list of nodesets which contain location nodes.
	 *
	 * @return nodesetIds
	 */
	private Set<String> getLocationNodesets() {
		if (this.gisConfiguration != GISConfiguration.DEFAULT) {
			//Use the gis configs
			return this.gisConfiguration.getLocationNodesets();
		}
		//default config
		else {
			Collection<Nodeset> nodesets = matrix.getNodesets();
			HashSet<String> locationNodesets = new HashSet<String>();
			for (Nodeset nodeset : nodesets) {
				// Types match case-insensitively, so "Location" also counts.
				if (nodeset.getType().equalsIgnoreCase("location"))
					locationNodesets.add(nodeset.getId());
			}
			return locationNodesets;
		}
	}

	/**
	 * Main method
	 * @param args
	 */
	public static void main(String args[]) {
		String shapefilePath = "C:\\Documents and Settings\\jdoe\\Desktop\\" +
		"Project Cartographer\\shapefiles\\world\\TM_WORLD_BORDERS-0.3.shp";
		String resourcesDir = "C:\\Documents and Settings\\jdoe\\Desktop\\" +
		"Project Cartographer\\";

		// This renders the shapefile alone, with no metamatrix, and saves an 800x600 PNG.
		CartographerController controller = new CartographerController(shapefilePath);
		controller.colorTheLayer();
		int picture_width = 800;
		int picture_height = 600;
		controller.saveImage("blargh.png", resourcesDir, picture_width, picture_height);
	}
}
