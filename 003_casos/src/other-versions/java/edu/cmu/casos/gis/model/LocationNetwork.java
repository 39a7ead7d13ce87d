/*
 * Groups the located nodes of a MetaMatrix into regions and sums the matrix's other links into
 * region-to-region edges for map display. A reset stores the matrix, indexes located nodes in an
 * STRtree and derives a density factor. updateModel then builds regions by clustering, by
 * attribute value or from a caller's map, writing each one as a node in the 'region' nodeset with
 * links from its members, before aggregating the remaining links. The node pass fills orgNodeMap
 * and locatedNodesets, which the edge pass reads, so nodes must be computed before edges. Results
 * export as MetaMatrix, DynamicMetaNetwork or TrailSet, and listeners hear of each rebuild.
 */
package edu.cmu.casos.gis.model;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.SubMetaNetwork;
import edu.cmu.casos.draft.model.SubMetaNetworkChangeEvent;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SubMetaNetworkChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.GISLinkToolbar;
import edu.cmu.casos.gis.algorithms.DBScanJTS;
import edu.cmu.casos.gis.algorithms.MyEnvelope;
import edu.cmu.casos.gis.util.BoundingRegion;
import edu.cmu.casos.gis.util.GISConfiguration;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.gis.util.ViewModelUtilities;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeClass;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * The <code>LocationNetwork</code> class manages network data in three
 * forms: the raw network (<code>MetaMatrix</code>), aggregated location regions (<code>locations</code>) and the
 * links between them (<code>locationLinks</code>). Client code may redefine default handling for nodes and edges
 * via a <code>GISConfiguration</code> and then calling
 * {@link #reconfigure(edu.cmu.casos.gis.util.GISConfiguration)} .
 */
public class LocationNetwork implements SubMetaNetworkChangeListener {
	/**
	 * Nodeset ids and types that mark geography: LOCATION_TYPE picks location nodesets when no
	 * configuration is set, REGION_ID names the working nodeset rebuilt on every node pass and
	 * tested by isTempNodeset, and STORED_REGION_ID names the region nodeset written into exported
	 * dynamic networks.
	 */
	public static final String LOCATION_ID = "Location";
	public static final String LOCATION_TYPE = "location";
	public static final String STORED_REGION_ID = "ClusterLocation";
	public static final String REGION_ID = "region";
	public static final String REGION_TYPE = OrganizationFactory.NodesetType.parse("meta").toString();

	/**
	 * Regions kept by addMetaLocation on the last node pass and directed region-to-region edges
	 * from the last edge pass; each pass clears its list in place rather than replacing it.
	 */
	protected ArrayList<MetaLocation> locations;
	protected ArrayList<MetaLocationEdge> locationLinks;

	protected EventListenerList listenerList = new EventListenerList();
	protected MetaMatrix matrix;
	protected TrailSet selectedTrailSet;

	/**
	 * Built by constructSpatialIndex from the envelopes of located nodes; null until then, which
	 * the compute methods check so they can build it lazily.
	 */
	protected STRtree spatialIndex = null;
	/**
	 * Half the bounding-box area per located node, set by recalibrateNetworkScale;
	 * setRelativeNetworkScale multiplies it into networkScale.
	 */
	private double densityScalingFactor;
	/**
	 * Passed as the first argument to DBScanJTS on each clustering pass; setNetworkScale and
	 * setRelativeNetworkScale both change it and rerun updateModel.
	 */
	private double networkScale = 0.01;
	/**
	 * Two views of the same MetaLocationEdge objects: edgeMapBySource is keyed by source region
	 * then target region, edgeMapByTarget by target then source. Both are replaced with new maps
	 * on each edge pass.
	 */
	private Map<MetaLocation,Map<MetaLocation,MetaLocationEdge>> edgeMapBySource;
	private Map<MetaLocation,Map<MetaLocation,MetaLocationEdge>> edgeMapByTarget;

	/**
	 * Maps each node in the region nodeset to the MetaLocation built with it; filled by
	 * createRegion and cleared at the start of every node pass.
	 */
	HashMap<OrgNode, MetaLocation> orgNodeMap = new HashMap<OrgNode, MetaLocation>();
	/**
	 * Running index to node for each entry inserted into the spatial index, in insertion order.
	 */
	private final HashMap<Integer, OrgNode> nodeIndexMap = new HashMap<Integer, OrgNode>();
	/**
	 * Nodesets with at least one link into the region nodeset after the last node pass; the edge
	 * pass only aggregates graphs whose two ends are both in this set.
	 */
	private final HashSet<Nodeset> locatedNodesets = new HashSet<Nodeset>();


	/**
	 * Null means default handling, in which location nodesets and location networks are found by
	 * nodeset type.
	 */
	private GISConfiguration gisConfiguration;
	private final GISController gisController;
	/**
	 * Sub-network this object listens to; each change to it triggers a full updateModel.
	 */
	private SubMetaNetwork visibleNetwork = null;

	public LocationNetwork(MetaMatrix matrix, GISController gisController) {
		this(matrix, gisController, null);
	}

	/**
	 * Delegates to the controller-only constructor for empty lists, then calls resetNetwork with
	 * true, so the index, the scale and the model are all computed before the constructor returns.
	 */
	public LocationNetwork(MetaMatrix matrix, GISController gisController, GISConfiguration gisConfiguration) {
		this(gisController);
		this.selectedTrailSet = null;
		resetNetwork(matrix, gisConfiguration, true);
	}

	/**
	 * Leaves matrix null; resetNetwork must run before any update or query method, since they all
	 * read matrix.
	 */
	public LocationNetwork(GISController gisController) {

        this.gisController = gisController;

		locations = new ArrayList<MetaLocation>();
		locationLinks = new ArrayList<MetaLocationEdge>();

		gisConfiguration = null;
	}

	public LocationNetwork(TrailSet selectedTrailSet, GISController gisController) {
		this(selectedTrailSet, gisController, null);
	}

	/**
	 * The trail set is converted to a MetaMatrix first; selectedTrailSet is assigned only after
	 * the delegated constructor because resetNetwork clears it.
	 */
	public LocationNetwork(TrailSet selectedTrailSet, GISController gisController, GISConfiguration gisConfiguration) {
		this(TrailSetToGraph.toMetaMatrix(selectedTrailSet, true), gisController, gisConfiguration);
		this.selectedTrailSet = selectedTrailSet;
	}

	/**
	 * Hands out the result of copyConfiguration on the stored configuration; changes to it take
	 * effect only when passed back through reconfigure.
	 */
	public GISConfiguration getGISConfiguration() {
		return GISConfiguration.copyConfiguration(gisConfiguration);
	}

	public GISController getGisController() {
		return this.gisController;
	}

	/**
	 * Full rebuild of regions and then links. Matrix events are turned off during the work so the
	 * many node and edge insertions do not each fire; the finally block turns them back on and
	 * fires one matrix change and one LocationNetworkEvent, even if computing throws.
	 */
	public void updateModel()
	{
	    try
	    {
	    	if (gisController != null) {
	    		gisController.showWaitCursor();
	    	}
	        matrix.setEnableEvents(false);
	        System.out.println("Updating LocationNetwork model");
	        // Order matters: computeEdgesToDisplay reads locatedNodesets and the region links made
	        // by the node pass.
	        this.computeNodesToDisplay();
	        this.computeEdgesToDisplay();
	    }
	    finally
	    {
	    	if (gisController != null)
	    	{
	    		gisController.restoreCursor();
	    	}
	    	matrix.setEnableEvents(true);
	        matrix.fireChangeEvent();
			this.fireNetworkChange(new LocationNetworkEvent(this));
	    }
	}

	/**
	 * Keeps the current regions and only re-aggregates links, dropping the ones shouldBeRemoved
	 * selects; for example, GREATER_THAN with 5 leaves out links weighing more than 5.
	 */
	public void updateModelOnlyLinks(GISLinkToolbar.Operand operand, double value)
	{
	    try
	    {
	    	if (gisController != null)
	    	{
	    		gisController.showWaitCursor();
	    	}
	        matrix.setEnableEvents(false);
	        this.computeEdgesToDisplay(operand, value);
	    }
	    finally
	    {
	    	if (gisController != null)
	    	{
	    		gisController.restoreCursor();
	    	}
	    	matrix.setEnableEvents(true);
	        matrix.fireChangeEvent();
			this.fireNetworkChange(new LocationNetworkEvent(this));
	    }
	}

	/**
	 * Same pattern as updateModel, but with one region per attribute value instead of spatial
	 * clusters; this variant calls the controller directly, so it requires a non-null
	 * GISController.
	 */
	public void updateAccordingToAttributeModel(String attribute)
	{
	    try
	    {
	    	gisController.showWaitCursor();
	        matrix.setEnableEvents(false);
	        System.out.println("Updating LocationNetwork model");
		    this.computeClusteredNodesToDisplayByAttribute(attribute);
	        this.computeEdgesToDisplay();
	    }
	    finally
	    {
	    	gisController.restoreCursor();
	    	matrix.setEnableEvents(true);
	        matrix.fireChangeEvent();
			this.fireNetworkChange(new LocationNetworkEvent(this));
	    }
	}

	/**
	 * One region per map key, whose members are the listed nodes; like the attribute variant, it
	 * requires a non-null GISController.
	 */
	public void updateAccordingToMapModel(Map<OrgNode, List<OrgNode>> map)
	{
	    try
	    {
	    	gisController.showWaitCursor();
	        matrix.setEnableEvents(false);
	        System.out.println("Updating LocationNetwork model");
	        this.computeClusteredNodesToDisplayByMap(map);
	        this.computeEdgesToDisplay();
	    }
	    finally
	    {
	    	gisController.restoreCursor();
	    	matrix.setEnableEvents(true);
	        matrix.fireChangeEvent();
			this.fireNetworkChange(new LocationNetworkEvent(this));
	    }
	}

	/**
	 * Reset the network with a new underlying MetaMatrix and the given configuration.
	 * @param matrix new underlying MetaMatrix to replace current
	 * @param gisConfiguration GISConfiguration customization
	 * @param conditional indicates whether the model should be updated immediately
	 */
	public void resetNetwork(MetaMatrix matrix, GISConfiguration gisConfiguration, boolean conditional) {
		// Cleared so a MetaMatrix reset drops any trail set; the TrailSet overload sets it again
		// afterwards.
		this.selectedTrailSet = null;
		this.matrix = matrix;
		this.reconfigure(gisConfiguration, conditional);
	}

	public void resetNetwork(MetaMatrix matrix, GISConfiguration gisConfiguration) {
		this.resetNetwork(matrix, gisConfiguration, true);
	}

	/**
	 * Reuses the stored configuration, so settings carry over to the new matrix.
	 */
	public void resetNetwork(MetaMatrix matrix) {
		this.resetNetwork(matrix, gisConfiguration);
	}

	public void resetNetwork(TrailSet selectedTrailSet, GISConfiguration gisConfiguration) {
		this.resetNetwork(TrailSetToGraph.toMetaMatrix(selectedTrailSet, true), gisConfiguration, true);
		this.selectedTrailSet = selectedTrailSet;
	}

	public void reconfigure(GISConfiguration gisConfiguration) {
		reconfigure(gisConfiguration, true);
	}

	/**
	 * A configuration equal to GISConfiguration.DEFAULT is stored as null, and anything else is
	 * stored through copyConfiguration. The spatial index and density factor are rebuilt on every
	 * call because both depend on which nodesets count as located; the model is recomputed only
	 * when conditional is true.
	 */
	public void reconfigure(GISConfiguration gisConfiguration, boolean conditional) {
		this.gisConfiguration = null;
		if (gisConfiguration != GISConfiguration.DEFAULT) {
			this.gisConfiguration = GISConfiguration.copyConfiguration(gisConfiguration);
		}
		this.constructSpatialIndex();
        this.recalibrateNetworkScale();
        if (conditional)
        	this.updateModel();
	}

	/**
	 * With a configuration, its set is returned as is; otherwise every nodeset whose type is
	 * 'location', in any letter case, except the working region nodeset.
	 */
	public Set<String> getLocationNodesets() {
		if (this.gisConfiguration != GISConfiguration.DEFAULT) {
			return this.gisConfiguration.getLocationNodesets();
		}
		Set<String> result = new HashSet<String>();
		for (Nodeset nodeset : matrix.getNodesets()) {
			if (nodeset.getType().equalsIgnoreCase(LOCATION_TYPE) && !isTempNodeset(nodeset)) {
				result.add(nodeset.getId());
			}
		}
		return result;
	}

	/**
	 * Decides whether a graph ties nodes to places; such graphs are used to find nodes at a
	 * location and are left out of link aggregation. Without a configuration, the target must be
	 * 'location'-typed and the source must not be, so a location-to-location graph does not count.
	 */
	public boolean isLocatedAtNetwork(Graph network) {
		if (this.gisConfiguration != GISConfiguration.DEFAULT) {
			if (this.gisConfiguration.isLocatedAtNetwork(network))
				return true;
			return false;
		}
		if (network.getTargetNodeClass().getType().equalsIgnoreCase(LOCATION_TYPE) &&
				!network.getSourceNodeClass().getType().equalsIgnoreCase(LOCATION_TYPE)) {
			return true; // not configured: a network from non-location nodes into 'location' nodes holds location info
		}		
		return false;
	}

	public void constructSpatialIndex() {
		// A fresh tree on each call, since a JTS STRtree cannot accept inserts once a query has
		// built it.
		spatialIndex = new STRtree();

		nodeIndexMap.clear();

		int index = 0;
		for (String locationNodesetName : getLocationNodesets()) {
			// Nodes without a geometry are skipped and get no index entry, so index counts only
			// located nodes.
			for (OrgNode orgNode : matrix.getNodeset(locationNodesetName).getNodeList()) {
				Geometry g = getOrgNodeLocation(orgNode);
				if (g != null) {
					MyEnvelope me = new MyEnvelope(g.getEnvelopeInternal());
					this.nodeIndexMap.put(index, orgNode);
					spatialIndex.insert(me, orgNode);
					index++;
				}
			}
		}
		double idepth = spatialIndex.depth();
		double isize = spatialIndex.size();

		Envelope ienv = (Envelope) spatialIndex.getBounds();
		System.out.println("found " + index + " nodes, constructed index with size: " + spatialIndex.size());
		if (spatialIndex.getBounds() != null) {
			System.out.println("bounds: " + ((Envelope) spatialIndex.getBounds()).toString());
		}
	}

	/**
	 * The geometry lookup uses the current configuration, so a node may be located differently
	 * after reconfigure.
	 */
	public Geometry getOrgNodeLocation(OrgNode node) {
		return GeometryUtilities.getOrgNodeLocation(node, this.gisConfiguration);
	}

	public void computeNodesToDisplay() {
		computeClusteredNodesToDisplayIndexed();
	}

	/**
	 * Only connectLocationNodesToRegions is called here, so unlike the attribute and clustering
	 * passes, non-location nodes placed at the members are not pulled into the regions.
	 */
	public void computeClusteredNodesToDisplayByMap(Map<OrgNode, List<OrgNode>> map) {
		Nodeset region = matrix.getOrCreateNodeClass(LocationNetwork.REGION_ID, LocationNetwork.REGION_TYPE);
		// Empties the region nodeset and removes every graph touching it, so region ids restart at
		// region0 and no links from the previous pass remain.
		region.clearNodes();
		for (Graph network : matrix.getGraphsAssociatedWithNodeset(region)) {
			matrix.removeGraph(network);
		}

		orgNodeMap.clear();
		locations.clear();
		locatedNodesets.clear();

		// Built only when missing, not on every pass.
		if (spatialIndex == null) {
			this.constructSpatialIndex();
		}
		// Colors are spread over the number of entries and handed out in the map's iteration
		// order.
		List<Color> colorList = ColorDistribution.distributedColorSpectrum(map.size());
		Map<OrgNode,Color> nodeColorMap = new HashMap<OrgNode,Color>();
		int colorIndex = 0;
		for(Map.Entry<OrgNode, List<OrgNode>> entry:map.entrySet()){
			List<OrgNode> entryList = entry.getValue();
			MetaLocation metaLocation = createRegion(region);
			metaLocation.setViewableColor(colorList.get(colorIndex));
			nodeColorMap.put(entry.getKey(),colorList.get(colorIndex));
			metaLocation.setTitle(entry.getKey().getTitle());
			metaLocation.setPrimaryNode(entry.getKey());
			colorIndex++;
			OrgNode regionOrgNode = metaLocation.getOrgNode();
			for(OrgNode node:entryList){
				connectLocationNodesToRegions(node, metaLocation, regionOrgNode);
			}
			// Only this map-driven pass marks regions as areas of influence.
			metaLocation.setIsAreaOfInfluence(true);
			addMetaLocation(metaLocation);
		}
		// Adds a view rule that colors each key node with its region's color.
		this.gisController.getViewModel().addRule(GenericRules.createByMap(nodeColorMap), ViewProperty.NODE_COLOR);
		// Records which nodesets now link into the region nodeset; computeEdgesToDisplay uses this
		// set as its filter.
		for (Graph network : matrix.getGraphsAssociatedWithNodeset(region)) {
			if (network.getTargetNodeClass() != region) {
				continue;
			}
			locatedNodesets.add(network.getSourceNodeClass());
		}
	}

	/**
	 * Groups located nodes by their values of the attribute. A node with several values lands in
	 * several groups and so in several regions, and a node whose values list is null goes under
	 * 'Does Not Exist'. For example, values [a, b] on node N put N into the regions titled a and
	 * b.
	 */
	public void computeClusteredNodesToDisplayByAttribute(String attribute) {
		Nodeset region = matrix.getOrCreateNodeClass(LocationNetwork.REGION_ID, LocationNetwork.REGION_TYPE);
		region.clearNodes();
		for (Graph network : matrix.getGraphsAssociatedWithNodeset(region)) {
			matrix.removeGraph(network);
		}

		orgNodeMap.clear();
		locations.clear();
		locatedNodesets.clear();

		if (spatialIndex == null) {
			this.constructSpatialIndex();
		}

		Map<String,List<OrgNode>> attributeMap = new HashMap<String,List<OrgNode>>();
		for (String locationNodesetName : getLocationNodesets()) {
			for (OrgNode orgNode : matrix.getNodeset(locationNodesetName).getNodeList()) {
				Geometry g = getOrgNodeLocation(orgNode);
				if (g != null) {
					List<String> attributes = orgNode.getPropertyValues(attribute);
					if (attributes == null) {
						String value = "Does Not Exist";
						List<OrgNode> attributeList = attributeMap.get(value);
						if (attributeList == null)
							attributeList = new ArrayList<OrgNode>();
						attributeList.add(orgNode);
						attributeMap.put(value, attributeList);
					}
					else {
						for (String value : attributes) {
							List<OrgNode> attributeList = attributeMap.get(value);
							if (attributeList == null)
								attributeList = new ArrayList<OrgNode>();
							attributeList.add(orgNode);
							attributeMap.put(value, attributeList);
						}
					}
				}
			}
		}

		// Colors go out in the HashMap's iteration order over the value groups.
		List<Color> colorList = ColorDistribution.distributedColorSpectrum(attributeMap.size());
		int i = 0;
		for(Map.Entry<String, List<OrgNode>> entry:attributeMap.entrySet()){
			List<OrgNode> entryList = entry.getValue();
			MetaLocation metaLocation = createRegion(region);
			metaLocation.setViewableColor(colorList.get(i++));
			metaLocation.setTitle(entry.getKey());
			OrgNode regionOrgNode = metaLocation.getOrgNode();
			for(OrgNode node:entryList){
				connectLocationNodesToRegions(node, metaLocation, regionOrgNode);
				connectNLNodesToRegions(node, metaLocation, regionOrgNode);
			}
			addMetaLocation(metaLocation);
		}
		for (Graph network : matrix.getGraphsAssociatedWithNodeset(region)) {
			if (network.getTargetNodeClass() != region) {
				continue;
			}
			locatedNodesets.add(network.getSourceNodeClass());
		}
	}

	/**
	 * Spatial clustering: DBScanJTS clusters the indexed node envelopes with networkScale and 2 as
	 * its arguments. Each cluster becomes one region, and each noise entry becomes a region of its
	 * own. Members and the non-location nodes placed at them are linked to the region node.
	 */
	public void computeClusteredNodesToDisplayIndexed() {

		long start = System.currentTimeMillis();
		System.out.println("^^^^^^^ starting computeClusteredNodesToDisplay " + start);

		Nodeset region = matrix.getOrCreateNodeClass(LocationNetwork.REGION_ID, LocationNetwork.REGION_TYPE);
		region.clearNodes();
		for (Graph network : matrix.getGraphsAssociatedWithNodeset(region)) {
			matrix.removeGraph(network);
		}

		orgNodeMap.clear();
		locations.clear();
		locatedNodesets.clear();

		if (spatialIndex == null) {
			this.constructSpatialIndex();
		}

		DBScanJTS dbscanjts = new DBScanJTS(networkScale,2);
		dbscanjts.executeClustering(spatialIndex);

		ArrayList<AbstractMap.SimpleEntry<Envelope, OrgNode>>[] clusters = dbscanjts.getClusters();
		int cluster = 0;

		long currentTimeMetaLocationsLoop = System.currentTimeMillis();
                for (cluster = 0; cluster < clusters.length; cluster++) {
                	Envelope env = new Envelope();
                	for (int i = 0; i < clusters[cluster].size(); i++) {
                		env.expandToInclude(clusters[cluster].get(i).getKey());
				}
                	MetaLocation metaLocation = createRegion(region);
                	OrgNode regionOrgNode = metaLocation.getOrgNode();
                	for (int i = 0; i < clusters[cluster].size(); i++) {
                		OrgNode node = clusters[cluster].get(i).getValue();
                		connectLocationNodesToRegions(node, metaLocation, regionOrgNode);
        				connectNLNodesToRegions(node, metaLocation, regionOrgNode);
        			}
           			// A region whose members are all in hidden nodesets has no locations and is
           			// not kept, but its region node stays in the nodeset and in orgNodeMap.
           			addMetaLocation(metaLocation);
           		}
        System.out.println("\t^^^^^^^ ending metaLocationsLoop " + (System.currentTimeMillis() - currentTimeMetaLocationsLoop) / 1000f + " seconds to complete\n");

        //handle noise: each unclustered node gets its own region
        long currentTimeMetaLocationsNoise = System.currentTimeMillis();

        for (AbstractMap.SimpleEntry<Envelope, OrgNode> simpleEntry : dbscanjts.getNoise()) {
        	Envelope bound = new MyEnvelope(simpleEntry.getKey());
        	MetaLocation metaLocation = createRegion(region);
        	OrgNode regionOrgNode = metaLocation.getOrgNode();
        	OrgNode node = simpleEntry.getValue();
        		connectLocationNodesToRegions(node,metaLocation, regionOrgNode);
				connectNLNodesToRegions(node, metaLocation, regionOrgNode);
			addMetaLocation(metaLocation);
		}
        System.out.println("\t^^^^^^^ ending node noise " + (System.currentTimeMillis() - currentTimeMetaLocationsNoise) / 1000f + " seconds to complete\n");

		long currentTimeRegionNodes = System.currentTimeMillis();
		for (Graph network : matrix.getGraphsAssociatedWithNodeset(region)) {
			if (network.getTargetNodeClass() != region) {
				continue;
			}
			locatedNodesets.add(network.getSourceNodeClass());
		}
		System.out.println("\t^^^^^^^ ending addNodes " + (System.currentTimeMillis() - currentTimeRegionNodes) / 1000f + " seconds to complete\n");

		System.out.println("^^^^^^^ ending computeClusteredNodesToDisplay " + (System.currentTimeMillis() - start) / 1000f + " seconds to complete\n");

		System.out.println("computed nodes: " + locations.size() + "\n" + region.size() + " region Nodes: |" + region.getId() + "|");
	}

	/**
	 * Region node ids come from the current nodeset size: with three nodes present, the new node
	 * is 'region3' with the title 'region 3'. Each node pass empties the nodeset first, so ids run
	 * region0, region1 and so on in creation order.
	 */
	protected MetaLocation createRegion(Nodeset container) {
		OrgNode node2 = container.createNode(LocationNetwork.REGION_ID + container.size(), REGION_ID + " " + container.size());
		MetaLocation location = new MetaLocation(this, node2);
		orgNodeMap.put(node2, location);
		return location;
	}

	/**
	 * Nodes in nodesets the controller hides are skipped entirely. A visible node becomes a
	 * location and a member of the region, and gets an edge to the region node in the graph
	 * '<nodeset id>--region', created on first use; getOrgNodeMetaLocations later finds regions
	 * through exactly these edges.
	 */
	protected void connectLocationNodesToRegions(OrgNode node, MetaLocation metaLocation, OrgNode regionOrgNode) {
		if (gisController != null && ! gisController.isNodesetVisible(node.getContainer())) {
			if (gisController == null) {
				System.out.println("GIS controller is NULL!");
			}
			return;
		}
		metaLocation.addLocation(node);
		// A failure to add the member is only printed; the location before it and the region edge
		// after it are still recorded.
		try {
			metaLocation.addOrgNode(node);
		} catch (Exception e) {
			e.printStackTrace();
		}
		matrix.getOrCreateNetwork(node.getContainer().getId() + "--" + LocationNetwork.REGION_ID, node.getContainer(), regionOrgNode.getContainer()).createEdge(node, regionOrgNode);
	}

	/**
	 * Pulls in the nodes tied to a location node through location networks, skipping hidden
	 * nodesets. Each is added as a member at most once and linked to the region node in the same
	 * way as a location.
	 */
	protected void connectNLNodesToRegions(OrgNode neighborNode, MetaLocation metaLocation, OrgNode regionOrgNode) {
		for (OrgNode node : this.getNodesAtLocation(neighborNode)) {
			if (gisController != null && ! gisController.isNodesetVisible(node.getContainer())) {
				continue;
			}
			metaLocation.addLocation(neighborNode);
			if (!metaLocation.contains(node)) {
				metaLocation.addOrgNode(node);
			}
			matrix.getOrCreateNetwork(node.getContainer().getId() + "--" + LocationNetwork.REGION_ID, node.getContainer(), regionOrgNode.getContainer()).createEdge(node, regionOrgNode);
		}
	}

	/**
	 * Only regions with at least one location are kept in locations.
	 */
	protected void addMetaLocation(MetaLocation metaLocation) {
		if (metaLocation.getLocations().size() > 0) {
			locations.add(metaLocation);
		}
	}

	protected void computeEdgesToDisplay() {
		computeEdgesToDisplay(null, 0);
	}

	/**
	 * A null operand keeps every link. Otherwise GREATER_THAN removes weights above value and
	 * LESS_THAN removes those below; with value 2.0, a link of 3.0 is removed under GREATER_THAN
	 * and kept under LESS_THAN.
	 */
	protected boolean shouldBeRemoved(Edge link, GISLinkToolbar.Operand operand, double value) {
		if (operand == null) {
			return false;
		}
		float weight = link.getValue();
		if (operand == GISLinkToolbar.Operand.GREATER_THAN) {
			return weight > value;
		}
		if (operand == GISLinkToolbar.Operand.LESS_THAN) {
			return weight < value;
		}
		return weight == value; // any other operand: equality
	}

	/**
	 * Turns links between located nodes into directed region-to-region edges. It takes each
	 * visible, non-temporary graph whose two ends are located and which is not itself a location
	 * graph. Every link that shouldBeRemoved keeps is spread over the regions of its source and
	 * its target, and each ordered pair of regions gets one MetaLocationEdge collecting all such
	 * links.
	 */
	protected void computeEdgesToDisplay(GISLinkToolbar.Operand operand, double value) {

		int sameRegion = 0;

		long start = System.currentTimeMillis();
		System.out.println("^^^^^^^ starting computeEdgesToDisplay " + start);

		Nodeset region = matrix.getOrCreateNodeClass(LocationNetwork.REGION_ID, LocationNetwork.REGION_TYPE);
		// Makes sure the region--region graph exists; nothing is added to it here.
		matrix.getOrCreateNetwork(LocationNetwork.REGION_ID + "--" + LocationNetwork.REGION_ID, region, region);

		locationLinks.clear();
		// New maps rather than cleared ones, so maps already handed out by the getters keep the
		// earlier result.
		edgeMapBySource = new HashMap<MetaLocation,Map<MetaLocation,MetaLocationEdge>>();
		edgeMapByTarget = new HashMap<MetaLocation,Map<MetaLocation,MetaLocationEdge>>();
		for (String locationId : matrix.getGraphIds()) {

			float time1 = 0;
			float time2 = 0;
			float time3 = 0;
			Graph network = matrix.getGraph(locationId);
			// Graphs touching the region nodeset are this class's own output and are skipped.
			if ((network == null) || (isTempGraph(network))) {
				continue;
			}
			// skip graphs that are not visible
			if (gisController != null && ! gisController.isGraphVisible(network)) {
				continue;
			}
			if ((!this.locatedNodesets.contains(network.getSourceNodeClass())) || (!this.locatedNodesets.contains(network.getTargetNodeClass()))) {
				continue; // ignore if either node set is not located
			}
			if (this.isLocatedAtNetwork(network)) {
				continue; // ignore if this is a location link
			}
			long loopStart = System.currentTimeMillis();

			for (Edge link : network.getLinks()) {
				if (shouldBeRemoved(link, operand, value)) {
					continue;
				}

				OrgNode node0 = link.getSourceNode();
				OrgNode node1 = link.getTargetNode();

				long getOrgNodeMetaLocationsStart = System.currentTimeMillis();
				// A node in two regions yields two entries, so a link whose two ends are each in
				// two regions is added to four region pairs.
				ArrayList<MetaLocation> metaLocationList0 =  getOrgNodeMetaLocations(node0);
				ArrayList<MetaLocation> metaLocationList1 =  getOrgNodeMetaLocations(node1);
				time1 += (System.currentTimeMillis() - getOrgNodeMetaLocationsStart) / 1000f;
				
				long secondLoopStart = System.currentTimeMillis();
				for (MetaLocation meta0 : metaLocationList0) {
					for (MetaLocation meta1 : metaLocationList1) {
						// Entries can be null when a neighboring region node has no MetaLocation
						// in orgNodeMap.
						if (meta0 == null || meta1 == null) {
							continue;
						}
						// A link inside one region is counted and still produces a self-loop
						// MetaLocationEdge from the region to itself.
						if (meta0 == meta1) {
							sameRegion++;
						}
						long loopStart2 = System.currentTimeMillis();

						// add the link to an existing region edge in either direction, if there is one
						boolean found = false;
						// Both lookups test the same ordered pair, with meta0 as source and meta1
						// as target, so links from A to B and from B to A end up in separate
						// edges.
						Map<MetaLocation,MetaLocationEdge> map1 = edgeMapBySource.get(meta0);
						Map<MetaLocation,MetaLocationEdge> map2 = edgeMapByTarget.get(meta1);

						if(map1!=null){
							MetaLocationEdge edge = map1.get(meta1);
							if(edge!=null){
								found = true;
								edge.addEdge(link);
							}
						}
						if(!found && map2 != null){
							MetaLocationEdge edge = map2.get(meta0);
							if(edge!=null){
								found = true;
								edge.addEdge(link);
							}
						}

						time2 += (System.currentTimeMillis() - loopStart2) / 1000f;
						// First link for this pair: the edge is created and registered in both
						// maps so later links find it.
						if(!found){
							MetaLocationEdge edge =  new MetaLocationEdge(meta0,meta1,link);
							locationLinks.add(edge);
							Map<MetaLocation,MetaLocationEdge> edgeS = edgeMapBySource.get(meta0);
							if(edgeS==null){
								edgeS = new HashMap<MetaLocation,MetaLocationEdge>();
							}
							edgeS.put(meta1, edge);
							edgeMapBySource.put(meta0, edgeS);
							Map<MetaLocation,MetaLocationEdge> edgeT = edgeMapByTarget.get(meta1);
							if(edgeT==null){
								edgeT = new HashMap<MetaLocation,MetaLocationEdge>();
							}
							edgeT.put(meta0, edge);
							edgeMapByTarget.put(meta1, edgeT);
						}

					}
				}
				time3 += (System.currentTimeMillis() - secondLoopStart) / 1000f;
			}


			System.out.println("\t^^^^^^^ ending source node array list searches " + (time1) + " seconds to complete");
			System.out.println("\t^^^^^^^ ending source target search elapsed " + (time2) + " seconds to complete");
			System.out.println("\t^^^^^^^ ending source target loops elapsed " + (time3) + " seconds to complete");
			System.out.println("\t^^^^^^^ ending computing edge link list " + (System.currentTimeMillis() - loopStart) / 1000f + " seconds to complete");
		}

		long addingEdges = System.currentTimeMillis();
		System.out.println("\t^^^^^^^ ending adding edges " + (System.currentTimeMillis() - addingEdges) / 1000f + " seconds to complete\n");

		System.out.println("found " + locationLinks.size() + " links");
		System.out.println("^^^^^^^ ending computeEdgesToDisplay " + (System.currentTimeMillis() - start) / 1000f + " seconds to complete\n");
	}

	/**
	 * Splits a byte count with 1024*1024 and 1024 as divisors, labelled MB, KB and BYTES:
	 * 3,000,000 gives 2, the remaining 902,848 gives 881, and 704 is left over, producing '2MB
	 * 881KB 704BYTES'.
	 */
	public String memorySizeToString(long size) {
		int gb = (int) (size / (1024 * 1024));
		long leftover = size - (gb * 1024 * 1024);
		int mb = (int) (leftover / 1024);
		leftover = leftover - mb * 1024;
		int kb = (int) leftover;
		String result = gb + "MB " + mb + "KB " + kb + "BYTES";
		String newResult = new String(result);
		return newResult;
	}

	/**
	 * Finds a node's regions through its neighbors in the nodeset with id 'region', that is,
	 * through the edges the node pass created. Duplicates are dropped, and a region node missing
	 * from orgNodeMap gives a null entry, which callers skip.
	 */
	public ArrayList<MetaLocation> getOrgNodeMetaLocations(OrgNode node) {
		final ArrayList<MetaLocation> nodeList = new ArrayList<MetaLocation>();
		Collection<OrgNode> neighbors = node.getNeighborNodes();
		for (OrgNode neighbor : neighbors) {
			if (neighbor.getContainer().getId().equals(REGION_ID)) {
				MetaLocation metaLocation = orgNodeMap.get(neighbor);
				if(!nodeList.contains(metaLocation)){
					nodeList.add(metaLocation);
				}
			}
		}
		return nodeList;
	}

	/**
	 * Empties the region nodeset and removes its graphs, then sets densityScalingFactor to half
	 * the bounding-box area per located node: 20 nodes in a 10 by 4 box give 0.5*40/20 = 1.0. With
	 * no located nodes, the double division gives NaN.
	 */
	protected void recalibrateNetworkScale()
	{
		Nodeset region = matrix.getOrCreateNodeClass(LocationNetwork.REGION_ID, LocationNetwork.REGION_TYPE);
		region.clearNodes();
		for (Graph network : matrix.getGraphsAssociatedWithNodeset(region)) {
			matrix.removeGraph(network);
		}

		int count = 0;
		Set<String> locationNodesets = getLocationNodesets();
		Envelope env = new Envelope();
		for (String locationNodesetName : locationNodesets)
		{
			for (Object o : matrix.getNodeset(locationNodesetName).getNodeList())
			{
				OrgNode node = (OrgNode) o;
				Geometry geometry = getOrgNodeLocation((OrgNode) o);
				if (geometry != null)
				{
					count++;
					env.expandToInclude(geometry.getEnvelopeInternal());
				}
			}
		}

		densityScalingFactor = 0.5 * (env.getHeight() * env.getWidth()) / count;
	}

	/**
	 * Exports the current regions and links.
	 */
	public DynamicMetaNetwork createDynamicMetaNetworkFromPlaces() {
		return createDynamicMetaNetworkFromPlaces(this.getLocations(), this.getLocationLinks());
	}

	/**
	 * If the trail set carries a dynamic network, the regions are written into a copy of that
	 * network; in every other case, the sub-matrix from createMetaMatrixFromPlaces is wrapped in a
	 * new DynamicMetaNetwork.
	 */
	public DynamicMetaNetwork createDynamicMetaNetworkFromPlaces(ArrayList<MetaLocation> locations2,
			ArrayList<MetaLocationEdge> locationLinks2)
	{
		DynamicMetaNetwork dynamicMetaMatrix = matrix.getDynamicMetaMatrix();
		DynamicMetaNetwork dm = null;
		if (selectedTrailSet != null) {
			if (selectedTrailSet.getDynamicMetaNetwork() != null) {
				return createDynamicMetaNetworkFromTrailSetPlaces(locations2, locationLinks2);
			}
			else {
				MetaMatrix cr = createMetaMatrixFromPlaces(locations2, locationLinks2);
				dm = new DynamicMetaNetwork(cr);
				return dm;
			}
		}
		else {
			if ((dynamicMetaMatrix == null) || (dynamicMetaMatrix.isMetaMatrixEmulation())) {
				MetaMatrix cr = createMetaMatrixFromPlaces(locations2, locationLinks2);
				dm = new DynamicMetaNetwork(cr);
				return dm;
			}
			else {
				MetaMatrix cr = createMetaMatrixFromPlaces(locations2, locationLinks2);
				dm = new DynamicMetaNetwork(cr);
				return dm;
			}
		}
	}
	
	/**
	 * Rewrites the selected trail set in terms of regions, or returns null when there is none.
	 * Each region node becomes a location in a new nodeset that reuses the old locations' id, with
	 * latitude and longitude properties taken from its region's weighted center. Waypoints and
	 * segment ends then move to the region of their location and keep their times.
	 */
	public TrailSet createTrailSetFromPlaces() {
		if (! isTrailSet()) {
			return null;
		}
		TrailSet ts = null;
		
		// Reads the working nodeset directly, so a node pass must have run first.
		Nodeset regionNodeSet = matrix.getNodeset("region");
		
		Nodeset locationNodeSet = new Nodeset(getTrailSet().getLocations().getId(),"Location",null);
		for (OrgNode node : regionNodeSet.getNodeList()) {
			locationNodeSet.addNode(node);
			MetaLocation loc = orgNodeMap.get(node);
			node.addProperty("latitude", "number", "" + loc.getWeightedCenter()[0]);
			node.addProperty("longitude", "number", "" + loc.getWeightedCenter()[1]);
		}
		TrailSet nts = new TrailSet(this.getTrailSet().getId(), this.getTrailSet().getSubjects(), locationNodeSet);
		Object loc = null;
		for (Trail oldTrail : getTrailSet().getTrails()) {
			OrgNode subjectNode = oldTrail.getSubject();
			Trail nt = nts.getOrCreateTrail(subjectNode);
			if (nt == null) {
				continue;
			}
			for (Map.Entry<Date,Waypoint> wpe : oldTrail.getPointMap().entrySet()) {
				Waypoint wp = wpe.getValue();
				loc = wp.getLocation();
				// Waypoints with no location are dropped from the new trail.
				if (loc == null) {
					System.out.println("can't find: location" + wp);
					continue;
				}
				OrgNode meta = null;
				loc = null;
				OrgNode metaMatrixLocationNode = wp.getLocation();
				// A location in no region keeps its own node, so the trail is still complete.
				MetaLocation metaMatrixLocationNodeCluster = getClusterLocation(metaMatrixLocationNode);
				if (metaMatrixLocationNodeCluster == null) {
					System.out.println("Not a geographic location: " + metaMatrixLocationNode.getId());
					meta = metaMatrixLocationNode;
				}
				else {
					meta = metaMatrixLocationNodeCluster.getOrgNode();
					assert (regionNodeSet == meta.getContainer());
				}
				Waypoint nwp = new Waypoint(subjectNode, meta, wpe.getKey(), false);
				nt.addWaypoint(nwp);
			}
			for (Map.Entry<Date,Segment> sge : oldTrail.getSegMap().entrySet()) {
				Segment sg = sge.getValue();
				OrgNode startLoc = sg.getStart().getLocation();
				OrgNode endLoc = sg.getEnd().getLocation();
				
				OrgNode meta = null;
				loc = null;
				// Start and end are mapped independently; either one stays an original location
				// when it lies in no region.
				MetaLocation startLocCluster = getClusterLocation(startLoc);
				if (startLocCluster == null) {
					System.out.println("Not a geographic location: " + startLoc.getId());
					meta = startLoc;
				}
				else {
					meta = startLocCluster.getOrgNode();
					assert (regionNodeSet == meta.getContainer());
				}
				loc = null;
				MetaLocation endLocCluster = getClusterLocation(endLoc);
				if (endLocCluster == null) {
					System.out.println("Not a geographic location: " + endLoc.getId());
					loc = endLoc;
				}
				else {
					loc = endLocCluster.getOrgNode();
					assert (regionNodeSet == ((OrgNode) loc).getContainer());
				}
				Segment nsg = new Segment(subjectNode, meta, 
						sg.getStart().getTime(), (OrgNode) loc, sg.getEnd().getTime()
						);
				nt.addSegment(nsg);
			}
			nts.addTrail(nt);
		}
		
		return nts;
	}

	/**
	 * Returns the first non-null region of the node, or null if it lies in none; a node in several
	 * regions is always mapped to the first one found.
	 */
	private MetaLocation getClusterLocation(OrgNode node) {
		for (MetaLocation ml : getOrgNodeMetaLocations(node)) {
			if (ml != null) return ml;
		}
		return null;
	}

	/**
	 * Copies the trail set's dynamic network and adds a 'ClusterLocation' nodeset to its first
	 * keyframe, with one node per region named 'ClusterLocation i' by list position and holding
	 * the weighted center as coordinates. At each date, matching nodes are then linked to their
	 * cluster node, and finally the region links are written into the keyframe. Null lists fall
	 * back to the current locations and links.
	 */
	@SuppressWarnings("unchecked")
	public DynamicMetaNetwork createDynamicMetaNetworkFromTrailSetPlaces(ArrayList<MetaLocation> locations2, ArrayList<MetaLocationEdge> locationLinks2)
	{
		if (selectedTrailSet == null)
			throw new IllegalArgumentException("This action requires a non-null selectedTrailSet");
		DynamicMetaNetwork dynamicMetaMatrix = selectedTrailSet.getDynamicMetaNetwork();
		if (dynamicMetaMatrix == null)
			throw new UnsupportedOperationException("This action requires a selectedTrailSet with a non-null DynamicMetaNetwork");
		if (locations2 == null) {
			locations2 = this.getLocations();
		}
		if (locationLinks2 == null) {
			locationLinks2 = this.getLocationLinks();
		}
		DynamicMetaNetwork newDynamicMetaMatrix =  new DynamicMetaNetwork(dynamicMetaMatrix);
		MetaMatrix keyframeMatrix = (MetaMatrix) newDynamicMetaMatrix.getKeyframeList().get(0);;
		OrgNode node = null;
		Nodeset regionNodeset = keyframeMatrix.getOrCreateNodeClass(STORED_REGION_ID, LOCATION_TYPE);
		regionNodeset.clearNodes();
		// id of a located node -> cluster node of its region
		Map<String,OrgNode> nodeMetaLocationMap = new HashMap<String,OrgNode>();
		Map<MetaLocation,OrgNode> metaLocationOrgNodeMap = new HashMap<MetaLocation,OrgNode>();
		// The id map is filled only from each region's locations, so in the dated networks only
		// nodes whose id matches a location get a region link; a location in two regions keeps the
		// later one.
		for (int i=0; i< locations2.size(); i++) {
			MetaLocation metaLocation = locations2.get(i);
			node = regionNodeset.createNode("ClusterLocation " + i, "ClusterLocation " + i);
			node.addProperty("latitude","number", "" + metaLocation.getWeightedCenter()[1]);
			node.addProperty("longitude","number", "" + metaLocation.getWeightedCenter()[0]);

			metaLocationOrgNodeMap.put(metaLocation, node);
			
			for(OrgNode nodes:metaLocation.getLocations()){
				nodeMetaLocationMap.put(nodes.getId(),node);
			}
		}

		// Each date uses its keyframe or its delta network; if a date is both, the delta one is
		// used because it is assigned second.
		for (Date date : newDynamicMetaMatrix.getAllDatesList()) {
			IMetaNetwork dObject2 = null;
			INodeClass regionNodeClass = null;
			boolean isDelta = false;
			if (newDynamicMetaMatrix.isKeyframeDate(date)) {
				dObject2 = newDynamicMetaMatrix.getKeyframeMetaNetwork(date);
				regionNodeClass = dObject2.getOrCreateNodeClass(STORED_REGION_ID, LOCATION_TYPE);
			}
			if (newDynamicMetaMatrix.isDeltaDate(date)) {
				isDelta = true;
				dObject2 = newDynamicMetaMatrix.getDeltaMetaNetwork(date);
				regionNodeClass = dObject2.getOrCreateNodeClass(STORED_REGION_ID, LOCATION_TYPE);
			}
			if (dObject2 == null) {
				continue;
			}
			List<INodeClass> nodeClasses = dObject2.getNodeClassList();
			// The cluster nodeset itself is skipped so region nodes are not linked to themselves.
			for (INodeClass nodeClass : nodeClasses) {
				if (nodeClass == regionNodeClass) {
					continue;
				}
				OrgNode regionNode = null;
				if (isDelta == false) {
					// Keyframes get a '<nodeset id>--ClusterLocation' graph for every nodeset up
					// front.
					MetaMatrix matrix = MetaMatrix.class.cast(dObject2);
					matrix.getOrCreateNetwork(nodeClass.getId() + "--" + STORED_REGION_ID, (Nodeset) nodeClass, (Nodeset) regionNodeClass);
				}
				List<INode> sNodes = nodeClass.getNodeList();
				for (INode sNode : sNodes) {
					OrgNode mapNode = nodeMetaLocationMap.get(sNode.getId());
					if (mapNode == null) {
						// unlocated node
						continue;
					}
					regionNode = null;
					if (isDelta) {
						DeltaMetaNetworkFactory.DeltaMetaNetwork dN = DeltaMetaNetworkFactory.DeltaMetaNetwork.class.cast(dObject2);
						DeltaInterfaces.IDeltaNode deltaNode = (DeltaInterfaces.IDeltaNode) sNode;					
						// Only nodes added in this delta are handled. A cluster node is obtained
						// with a NULL operation, and every link in a network of the node's nodeset
						// for which getAlter of this node is not null gives an ADD link from that
						// other end to the cluster node.
						if (deltaNode.getOperation() == DeltaInterfaces.Operation.ADD) {
							DeltaMetaNetworkFactory.DeltaNode region = dN.getOrCreateNode((DeltaMetaNetworkFactory.DeltaNodeClass) regionNodeClass, mapNode.getId(), DeltaInterfaces.Operation.NULL);
							Iterator<?> nets = dN.getNetworkByNodeClass((DeltaMetaNetworkFactory.DeltaNodeClass) nodeClass).iterator();
							while (nets.hasNext()) {
								for (DeltaMetaNetworkFactory.DeltaLink dL : ((DeltaMetaNetworkFactory.DeltaNetwork) nets.next()).getLinks()) {
									DeltaMetaNetworkFactory.DeltaNode alter = dL.getAlter((DeltaMetaNetworkFactory.DeltaNode) sNode);
									if (alter == null) {
										continue;
									}
									DeltaMetaNetworkFactory.DeltaNodeClass alterNC = alter.getContainer();
									DeltaInterfaces.IDeltaNetwork dN2 = dN.getOrCreateNetwork(alterNC.getId() + "--" + STORED_REGION_ID, alterNC, (DeltaMetaNetworkFactory.DeltaNodeClass) regionNodeClass);
									dN2.addLink(new DeltaMetaNetworkFactory.DeltaLink(dN2, alter, region, DeltaInterfaces.Operation.ADD));
								}
							}
						}
					}
					else {
						// In keyframes a region node is built from the cluster node in this date's
						// region nodeset, and each of its neighbors gets a weight 1.0 edge to it
						// in a graph named after the neighbor's id rather than its nodeset.
						regionNode = new OrgNode(mapNode, (Nodeset) regionNodeClass);
						List<OrgNode> nodes = regionNode.getNeighborNodes();
						for (OrgNode neighbor : nodes) {
							MetaMatrix matrix = MetaMatrix.class.cast(dObject2);
							Graph auto = matrix.getOrCreateNetwork(neighbor.getId() + "--" + STORED_REGION_ID, neighbor.getContainer(), (Nodeset) regionNodeClass);
							auto.addEdge(new Edge(auto, neighbor, regionNode, 1.0f));
						}
					}
				}
			}
		}
			
			// The region-to-region links are built once in the keyframe, with each
			// MetaLocationEdge value as the link weight.
			Graph network = keyframeMatrix.getOrCreateNetwork(STORED_REGION_ID + "--" + STORED_REGION_ID, regionNodeset, regionNodeset);
			// Endpoints are looked up through metaLocationOrgNodeMap; a node missing from the
			// cluster nodeset is reported on standard error before the edge is added.
			for (MetaLocationEdge place : locationLinks2) {
				MetaLocation sLoc = place.getSource();
				MetaLocation tLoc = place.getTarget();
				OrgNode srcNode = (OrgNode) metaLocationOrgNodeMap.get(sLoc);
				OrgNode dstNode = (OrgNode) metaLocationOrgNodeMap.get(tLoc);
				if ((!regionNodeset.containsNode(srcNode)) || (!regionNodeset.containsNode(dstNode))) {
					System.err.println("Nodes not found");
				}
				network.addEdge(new Edge(network, srcNode, dstNode, (float) place.getValue()));
			}
			
			regionNodeset.setType(LOCATION_TYPE);

		return newDynamicMetaMatrix;
	}


	/**
	 * Null arguments fall back to the current lists. Gathers every node of the regions and every
	 * edge of the region links and cuts them out of the matrix as filtered by the controller's
	 * view model, so a GISController is required.
	 */
	public MetaMatrix createMetaMatrixFromPlaces(ArrayList<MetaLocation> locations2, ArrayList<MetaLocationEdge> locationLinks2) {
		if (locations2 == null) {
			locations2 = this.getLocations();
		}
		if (locationLinks2 == null) {
			locationLinks2 = this.getLocationLinks();
		}

		MetaMatrix test = ViewModelUtilities.getVisibleMetaMatrix(gisController.getViewModel(), matrix);
		List<OrgNode> nodes = new ArrayList<OrgNode>();
		List<Edge> edges = new ArrayList<Edge>();
		for (MetaLocation metaLocation : locations2) {
			nodes.addAll(metaLocation.getAllNodes());
		}
		for (MetaLocationEdge metaLocationEdge : locationLinks2) {
			edges.addAll(metaLocationEdge.getAllEdges());
		}
		MetaMatrix result = new MetaMatrix(MetaMatrix.getSubMatrix(test, nodes, edges));
		return result;
	}

	public synchronized void addNetworkChangeListener(LocationNetworkListener listener) {
		listenerList.add(LocationNetworkListener.class, listener);
	}

	public synchronized void removeNetworkChangeListener(LocationNetworkListener listener) {
		listenerList.remove(LocationNetworkListener.class, listener);
	}

	public synchronized void shapeRendererChanged(){
		fireNetworkChange(new LocationNetworkEvent(this));
	}

	/**
	 * Listeners are called synchronously on the calling thread while this object's lock is held,
	 * in the order EventListenerList returns them; the printout tells whether that thread is the
	 * Swing event thread.
	 */
	protected synchronized void fireNetworkChange(LocationNetworkEvent evt) {
		Object[] listeners = listenerList.getListeners(LocationNetworkListener.class);
		LocationNetworkEvent event = evt;
		System.out.println("" + "pre-firing change in EDT? " + EventQueue.isDispatchThread() + ", " + Thread.currentThread().getId());

		for (int i = 0; i < listeners.length; i++) {
			System.out.println("" + i);
			((LocationNetworkListener) listeners[i]).networkChanged(event);
		}
	}
	
	
	/**
	 * Only the working 'region' nodeset counts as temporary; the exported 'ClusterLocation'
	 * nodeset does not.
	 */
	public static boolean isTempNodeset(Nodeset nodeset) {
		if (nodeset.getId().equals(REGION_ID)) {
			return true;
		}
		return false;
	}
	
	/**
	 * A graph is temporary when either end is the region nodeset, which keeps this class's own
	 * links out of aggregation.
	 */
	public static boolean isTempGraph(Graph network) {
		if (isTempNodeset(network.getSourceNodeClass()) || isTempNodeset(network.getTargetNodeClass())) {
			return true;
		}
		return false;
	}

	public boolean isTrailSet() {
		return this.selectedTrailSet != null;
	}

	public ArrayList<MetaLocationEdge> getLocationLinks() {
		return locationLinks;
	}

	/**
	 * Replacing the list leaves the edge maps untouched; the next edge pass clears whichever list
	 * is set at that time.
	 */
	public void setLocationLinks(ArrayList<MetaLocationEdge> locationLinks) {
		this.locationLinks = locationLinks;
	}

	public ArrayList<MetaLocation> getLocations() {
		return locations;
	}

	public void setLocations(ArrayList<MetaLocation> locations) {
		this.locations = locations;
	}

	public MetaMatrix getMatrix() {
		return matrix;
	}

	public TrailSet getTrailSet() {
		return this.selectedTrailSet;
	}
	public double getNetworkScale() {
		return networkScale;
	}

	/**
	 * Absolute value; reruns the whole model.
	 */
	public void setNetworkScale(double scaleValue) {
		this.networkScale = scaleValue;
		this.updateModel();
	}
	
	/**
	 * Scale relative to node density: with densityScalingFactor 1.0, a relative scale of 2 gives
	 * networkScale 2.0. The factor is set by recalibrateNetworkScale during reconfigure.
	 */
	public void setRelativeNetworkScale(double relativeScale) {
		networkScale = relativeScale * densityScalingFactor;
		this.updateModel();
	}

	private IViewModel getViewModel() {
		if (gisController == null) {
			return null;
		}
		return gisController.getViewModel();
	}

	/**
	 * Returns, without duplicates, the other ends of the node's edges in location networks,
	 * leaving out region nodes.
	 */
	protected ArrayList<OrgNode> getNodesAtLocation(OrgNode node) {
		HashSet<OrgNode> set = new HashSet<>();
		for (Edge edge : node.getIncidentEdges()) {
			if (isLocatedAtNetwork(edge.getGraph())) {
				OrgNode neighbor = edge.getAlter(node);
				if (isTempNodeset(neighbor.getContainer())) {
					continue;
				}
				set.add(neighbor);
			}
		}
		ArrayList<OrgNode> nodeList = new ArrayList<OrgNode>(set);
		return nodeList;
	}

	/**
	 * Uses dimension 1 of the bounding region as x and dimension 0 as y, asks the spatial index
	 * for nodes through containsQuery, and returns the distinct regions those nodes belong to.
	 */
	public ArrayList<MetaLocation> getLocationsContainedBy(BoundingRegion region) {
		Envelope boundedRegionEnvelope = new Envelope(region.getMin(1), region.getMax(1), region.getMin(0), region.getMax(0));
		List<OrgNode> nodeList = (List) spatialIndex.containsQuery(boundedRegionEnvelope);

		Set<MetaLocation> set = new HashSet<>();

		for(OrgNode orgNode:nodeList){
			ArrayList<MetaLocation> orgNodeMetaLocations = getOrgNodeMetaLocations(orgNode);
			if(orgNodeMetaLocations!=null&&!orgNodeMetaLocations.isEmpty()){
				set.addAll(getOrgNodeMetaLocations(orgNode));
			}
		}
		return new ArrayList<>(set);
	}

	/**
	 * Queries the index around the point (x, y) with the threshold, then collects, without
	 * duplicates, the regions of each node found and of the nodes located at it.
	 */
	public ArrayList<MetaLocation> getLocationsContainedBy(double x, double y, double threshold) {
			Envelope origin = new Envelope(x, x, y, y);
			List<OrgNode> nodeList = (List) spatialIndex.distanceQuery(origin, threshold);

			Set<MetaLocation> set = new HashSet<>();
			for(OrgNode node:nodeList){
				ArrayList<MetaLocation> orgNodeMetaLocations = getOrgNodeMetaLocations(node);
				if(orgNodeMetaLocations!=null&&!orgNodeMetaLocations.isEmpty()){
					set.addAll(getOrgNodeMetaLocations(node));
				}
				for(OrgNode fromNode:getNodesAtLocation(node)){
					ArrayList<MetaLocation> orgNodeFromList = getOrgNodeMetaLocations(fromNode);
					if(orgNodeFromList!=null&&!orgNodeFromList.isEmpty()){
						set.addAll(getOrgNodeMetaLocations(fromNode));
					}
				}
			}
			return new ArrayList<>(set);
	}

	public ArrayList<MetaLocation> getNearestLocations(double x, double y) {
		ArrayList<MetaLocation> nearestNodeList = new ArrayList<MetaLocation>();
		return nearestNodeList;
	}

	/**
	 * Bounds of the spatial index; this can be null, which constructSpatialIndex checks for.
	 */
	public Envelope getBounds() {
		return (Envelope) this.spatialIndex.getBounds();
	}

	/**
	 * Any change in the watched sub-network reruns the full model.
	 */
	@Override
	public void subMetaNetworkChanged(SubMetaNetworkChangeEvent e) {
		this.updateModel();
	}

	/**
	 * Moves this listener from the old sub-network to the new one, so only one sub-network is
	 * watched at a time.
	 */
	public void setVisibleSubNetwork(SubMetaNetwork visibleNetwork) {
		if (this.visibleNetwork != null)
			this.visibleNetwork.removeSubMetaNetworkChangeListener(this);
		this.visibleNetwork = visibleNetwork;
		visibleNetwork.addSubMetaNetworkChangeListener(this);		
	}

	/**
	 * Returns the live map from the last edge pass; it is null before the first pass.
	 */
	public Map<MetaLocation,Map<MetaLocation,MetaLocationEdge>> getEdgeMapBySource() {
		return edgeMapBySource;
	}

	public Map<MetaLocation,Map<MetaLocation,MetaLocationEdge>> getEdgeMapByTarget() {
		return edgeMapByTarget;
	}
}
