/*
 * Turns the located nodes of a meta-matrix, or of a trail set converted into one, into regions and
 * region-to-region links for a map view. Nodes with a geometry from the location nodesets go into
 * a spatial index. Regions are then formed by distance clustering over that index, by shared
 * attribute values, or from a map the caller supplies. Every eligible graph edge is then folded
 * into aggregate links between the regions of its two ends, so a rebuild must compute nodes before
 * edges. Listeners get an event after each rebuild, and the results can be exported as a
 * sub-matrix, a dynamic meta-network with cluster location nodes, or a trail set remapped onto
 * cluster nodes.
 */
package edu.cmu.casos.gis.model;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import edu.cmu.casos.draft.model.SubMetaNetwork;
import edu.cmu.casos.draft.model.SubMetaNetworkChangeEvent;
import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SubMetaNetworkChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.GISLinkToolbar;
import edu.cmu.casos.gis.algorithms.DBScanJTS;
import edu.cmu.casos.gis.algorithms.MyEnvelope;
import edu.cmu.casos.gis.algorithms.MySTRTree;
import edu.cmu.casos.gis.util.BoundingRegion;
import edu.cmu.casos.gis.util.GISConfiguration;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.gis.util.ViewModelUtilities;
import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.DeltaLink;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNode;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * This class takes a MetaMatrix containing nodes, with optional coordinate data
 * Extracts OrgNodes with valid coordinates, and groups them together
 * internally, and interacting with other components
 */
public class LocationNetwork implements SubMetaNetworkChangeListener {

    /**
     * Id used for the location nodeset when a trail set is converted elsewhere; the type constant
     * below is what the default configuration compares against, ignoring case.
     */
    public static final String LOCATION_ID = "Location";
    public static final String LOCATION_TYPE = "location";

    /**
     * Id and title prefix of the nodeset that the dynamic-network export fills with one node per
     * region, for example "ClusterLocation 0".
     */
    public static final String STORED_REGION_ID = "ClusterLocation";
    /**
     * Nodesets with this id are treated as generated, so they are kept out of location nodesets
     * and out of link aggregation; the same id also names the region nodeset in region exports.
     */
    public static final String REGION_ID = "Region";
    public static final String REGION_TYPE = NodesetType.parse("meta").toString();

    /**
     * Regions built by the last node computation; only regions holding at least one location are
     * kept here.
     */
    protected ArrayList<MetaLocation> locations;
    /**
     * Aggregated links between regions, rebuilt by each edge computation.
     */
    protected ArrayList<MetaLocationEdge> locationLinks;
    protected EventListenerList listenerList = new EventListenerList();
    protected MetaMatrix matrix;
    protected TrailSet selectedTrailSet;
    /**
     * Built lazily by constructSpatialIndex; node computations and queries rely on it, and it is
     * rebuilt whenever the configuration changes.
     */
    protected MySTRTree spatialIndex = null;
    /**
     * Half the bounding-box area per located node, set by recalibrateNetworkScale and used to turn
     * a relative scale into an absolute clustering distance.
     */
    private double densityScalingFactor;
    /**
     * This variable controls the distance for DBScan
     * it is used directly for DBScan.
     */
    private double networkScale = 0.01;

    /**
     * Outer key is the source region and inner key the target region; each pair maps to the one
     * aggregate edge for that ordered pair.
     */
    private Map<MetaLocation,Map<MetaLocation,MetaLocationEdge>> edgeMapBySource;
    /**
     * Same aggregate edges as the source map, indexed target first and then source.
     */
    private Map<MetaLocation,Map<MetaLocation,MetaLocationEdge>> edgeMapByTarget;
    /**
     * Maps each region node back to its region, so a node's region neighbours can be turned into
     * regions.
     */
    private HashMap<OrgNode, MetaLocation> orgNodeMap = new HashMap<OrgNode, MetaLocation>();
    /**
     * Insertion counter value to located node, filled in the order nodes enter the spatial index;
     * nodes without a geometry get no number.
     */
    private final HashMap<Integer, OrgNode> nodeIndexMap = new HashMap<Integer, OrgNode>();

    private final HashSet<Nodeset> locatedNodesets = new HashSet<Nodeset>();
    private GISConfiguration gisConfiguration;
    private final GISController gisController;
    private SubMetaNetwork visibleNetwork = null;
    /**
     * Holds the location-to-region links that getOrgNodeMetaLocations and createRegionMetaNetwork
     * read back; every node computation clears it first.
     */
    private RegionManager manager = new RegionManager();

    /**
     * A null configuration is passed on to reconfigure, which copies it unless it is the default.
     */
    public LocationNetwork(MetaMatrix matrix, GISController gisController) {
        this(matrix, gisController, null);
    }

    public LocationNetwork(MetaMatrix matrix, GISController gisController, GISConfiguration location) {
        // Chaining first creates the empty region and link lists, which the model update run by
        // resetNetwork clears and fills.
        this(gisController);
        this.selectedTrailSet = null;
        // Builds the index, calibrates the scale and runs a full model update before the
        // constructor returns.
        resetNetwork(matrix, location, true);

    }

    /**
     * Leaves the matrix unset; a resetNetwork call is needed before any update or query.
     */
    public LocationNetwork(GISController gisController) {
        this.gisController = gisController;
        this.locations = new ArrayList<MetaLocation>();
        this.locationLinks = new ArrayList<MetaLocationEdge>();
        this.gisConfiguration = null;

    }


    public LocationNetwork(TrailSet trailSet, GISController gisController) {
        this(trailSet, gisController, null);
    }

    public LocationNetwork(TrailSet trailSet, GISController gisController, GISConfiguration location) {
        // The trail set is stored only after chaining, because resetNetwork inside the chained
        // constructor sets it to null.
        this(TrailSetToGraph.toMetaMatrix(trailSet, true), gisController, location);
        selectedTrailSet = trailSet;
    }

    /**
     * Returns the instance to its empty state and drops all registered listeners by replacing the
     * listener list; a resetNetwork call is needed before it can be used again.
     */
    public void reset() {

        this.locations.clear();
        this.locationLinks.clear();
        this.listenerList = new EventListenerList();
        this.matrix = null;
        this.selectedTrailSet = null;
        this.spatialIndex = null;

        if (this.edgeMapBySource != null)
            this.edgeMapBySource.clear();
        if (this.edgeMapByTarget != null)
            this.edgeMapByTarget.clear();
        if (this.orgNodeMap != null)
            this.orgNodeMap.clear();
        if (this.nodeIndexMap != null)
            this.nodeIndexMap.clear();
        if (this.locatedNodesets != null)
            this.locatedNodesets.clear();

        this.visibleNetwork = null;

    }

    public GISConfiguration getGISConfiguration() {
        // Returns a copy, so callers cannot change the configuration this network uses without
        // going through reconfigure.
        return GISConfiguration.copyConfiguration(gisConfiguration);
    }

    public GISController getGisController() {
        return gisController;
    }

    /**
     * Full rebuild: regions, then links between them, because link aggregation looks up the
     * regions each endpoint belongs to.
     */
    public void updateModel() {
        try {
            // A null controller is allowed here; cursor calls are simply skipped.
            if (gisController != null) gisController.showWaitCursor();
            // Matrix events are paused so that creating region nodes does not fire one event per
            // change; the finally block turns them back on and fires a single matrix event and a
            // single network event, even when the computation throws.
            matrix.setEnableEvents(false);
            System.out.println("Updating LocationNetwork model");

            computeNodesToDisplay();

            computeEdgesToDisplay();
        } finally {
            if (gisController != null) gisController.restoreCursor();
            matrix.setEnableEvents(true);
            matrix.fireChangeEvent();
            fireNetworkChange(new LocationNetworkEvent(this));
        }
    }

    /**
     * Recomputes only the links, keeping the current regions; operand and threshold pick which
     * edges are dropped, as decided by shouldBeRemoved.
     */
    public void updateModelOnlyLinks(GISLinkToolbar.Operand operand, double threshold){
        try {
            if (gisController != null) gisController.showWaitCursor();
            matrix.setEnableEvents(false);
            computeEdgesToDisplay(operand, threshold);
        } finally {
            if (gisController != null) gisController.restoreCursor();
            matrix.setEnableEvents(true);
            matrix.fireChangeEvent();
            fireNetworkChange(new LocationNetworkEvent(this));
        }
    }

    /**
     * Rebuilds with one region per value of the given attribute; unlike updateModel this calls the
     * controller unconditionally, so it needs a non-null controller.
     */
    public void updateAccordingToAttributeModel(String attribute) {

        try {
            gisController.showWaitCursor();

            matrix.setEnableEvents(false);
            System.out.println("Updating LocationNetwork model");

            computeClusteredNodesToDisplayByAttribute(attribute);
            computeEdgesToDisplay();

        } finally {
            gisController.restoreCursor();
            matrix.setEnableEvents(true);
            matrix.fireChangeEvent();
            fireNetworkChange(new LocationNetworkEvent(this));
        }
    }

    /**
     * Rebuilds with one region per key of the map, holding the key's listed nodes; it needs a
     * non-null controller, both for the cursor and for the colour rule added during the
     * computation.
     */
    public void updateAccordingToMapModel(Map<OrgNode, Iterable<OrgNode>> newMap) {
        try {
            gisController.showWaitCursor();

            matrix.setEnableEvents(false);
            System.out.println("Updating LocationNetwork model");

            computeClusteredNodesToDisplayByMap( newMap);
            computeEdgesToDisplay();

        } finally {
            gisController.restoreCursor();
            matrix.setEnableEvents(true);
            matrix.fireChangeEvent();
            fireNetworkChange(new LocationNetworkEvent(this));
        }
    }

    /**
     * Clears any trail set before reconfiguring; trail-set callers set it again afterwards. The
     * matrix must be assigned before reconfigure, which indexes its location nodes.
     */
    public void resetNetwork(MetaMatrix matrix, GISConfiguration location, boolean updateModel) {
        this.selectedTrailSet = null;
        this.matrix = matrix;
        reconfigure(location, updateModel);
    }

    public void resetNetwork(MetaMatrix matrix, GISConfiguration location) {
        resetNetwork(matrix, location, true);
    }

    public void resetNetwork(MetaMatrix matrix) {
        // Keeps the current configuration and rebuilds against the new matrix.
        resetNetwork(matrix, this.gisConfiguration);
    }

    public void resetNetwork(TrailSet trailSet, GISConfiguration location) {
        // The conversion flag passed here is the same one the trail-set constructor uses.
        resetNetwork(TrailSetToGraph.toMetaMatrix(trailSet, true), location, true);
        this.selectedTrailSet = trailSet;
    }

    public void reconfigure(GISConfiguration location) {
        reconfigure(location, true);
    }

    /**
     * Order matters: the index is rebuilt from the new configuration before the scale is
     * recalibrated and before clustering, which reads the index.
     */
    public void reconfigure(GISConfiguration newConfiguration, boolean updateModel) {

        // When the default configuration is passed, the field stays null instead of holding a
        // copy; other configurations are copied so later outside changes do not leak in.
        this.gisConfiguration = null;

        if (newConfiguration != GISConfiguration.DEFAULT) {
            this.gisConfiguration = GISConfiguration.copyConfiguration(newConfiguration);
        }
        constructSpatialIndex();
        recalibrateNetworkScale();
        if (updateModel) updateModel();
    }

    /**
     * Default configuration: every nodeset whose type is "location" in any case, except the
     * generated region nodeset. Otherwise the configuration lists the nodesets.
     */
    public Set<String> getLocationNodesets() {
        if (gisConfiguration == GISConfiguration.DEFAULT) {
            // include all nodesets describing locations, excluding any generated nodesets
            HashSet<String> nodesetIds = new HashSet<String>();
            for (Nodeset nodeset : matrix.getNodesets()) {
                if (nodeset.getType().equalsIgnoreCase(LOCATION_TYPE) && !isTempNodeset(nodeset)) nodesetIds.add(nodeset.getId());
            }
            return nodesetIds;
        } else {
            return gisConfiguration.getLocationNodesets();
        }
    }

    /**
     * Default configuration: a graph places nodes at locations when its target nodeset is a
     * location type and its source is not, so agent-by-location counts but location-by-location
     * does not. Such graphs attach nodes to places and are left out of link aggregation.
     */
    public boolean isLocatedAtNetwork(Graph graph) {
        if (gisConfiguration == GISConfiguration.DEFAULT) {
            // graph is at location if its target is a location and its source is not.
            if (graph.getTargetNodeset().getType().equalsIgnoreCase(LOCATION_TYPE) && !graph.getSourceNodeset().getType().equalsIgnoreCase(LOCATION_TYPE)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (gisConfiguration.isLocatedAtNetwork(graph)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /*
     * Iterates over location nodesets in this network, constructing a spatial index of these nodes
     */
    public void constructSpatialIndex() {
        // A fresh tree and numbering are made each time, so nodes removed from the matrix drop out
        // of the index.
        spatialIndex = new MySTRTree();
        nodeIndexMap.clear();
        int index = 0;
        for (String nodesetId : getLocationNodesets()) {
            // Assumes every listed nodeset id exists in the matrix; a missing id makes the loop
            // fail.
            Nodeset nodeset = matrix.getNodeset(nodesetId);
            for (OrgNode orgNode : nodeset.getNodes()) {
                Geometry orgNodeLocation = getOrgNodeLocation(orgNode);
                if (orgNodeLocation != null) {
                    //TODO: realize that the Envelope may contain a point, and later add the node by its point.
                    MyEnvelope envelope = new MyEnvelope(orgNodeLocation.getEnvelopeInternal());
                    nodeIndexMap.put(index, orgNode);
                    spatialIndex.insert(envelope, orgNode);
                    index++;
                }
            }
        }
        // Depth and size are read here only for the log lines below.
        double depth = spatialIndex.depth();
        double size = spatialIndex.size();
        Envelope bounds = spatialIndex.getBounds();
        System.out.println("found " + index + " nodes, constructed index with size: " + spatialIndex.size());
        // Bounds are logged only when the tree has bounds, which it may lack when no node had a
        // geometry.
        if(bounds!=null)
            System.out.println("bounds: " + bounds.toString());
    }

    public Geometry getOrgNodeLocation(OrgNode orgNode) {

        // The configuration decides which properties give a node its geometry; a null result means
        // the node is not placed and is skipped by every caller in this class.
        return GeometryUtilities.getOrgNodeLocation(orgNode, gisConfiguration);
    }

    /**
     * Distance clustering is the only strategy used by the plain model update and scale changes.
     */
    public void computeNodesToDisplay() {
            computeClusteredNodesToDisplayIndexed();
     }

    /**
     * Each map entry becomes one region titled after its key node, with the key as primary node
     * and the listed nodes as members. Colours come from a spectrum sized to the map and are
     * handed out in the map's iteration order. Unlike the other strategies, only the listed nodes
     * are added, not the nodes located at them.
     */
    public void computeClusteredNodesToDisplayByMap( Map<OrgNode, Iterable<OrgNode>> newMap) {
        // All region state is cleared first so regions from the previous computation cannot linger
        // in lookups.
        manager.clearAllRegions();
        orgNodeMap.clear();
        locations.clear();
        locatedNodesets.clear();

        if (spatialIndex == null) {
            constructSpatialIndex();
        }
        
        // Colour i goes to the i-th entry visited, so the same map can colour differently if its
        // iteration order changes.
        List<Color> colors =ColorDistribution.distributedColorSpectrum(newMap.size());
        Map<OrgNode, Color> colorMap = new HashMap<OrgNode, Color>();
        
        int index = 0;
       for (Map.Entry<OrgNode, Iterable<OrgNode>> entry : newMap.entrySet()) {
            
            Iterable<OrgNode> nodes = entry.getValue();
            MetaLocation metaLocation = createRegion();
            metaLocation.setViewableColor(colors.get(index));
            colorMap.put(entry.getKey(), colors.get(index));
            metaLocation.setTitle(entry.getKey().getTitle());
            metaLocation.setPrimaryNode(entry.getKey());
            index++;
            OrgNode orgNode =  metaLocation.getOrgNode();
            for (OrgNode node: nodes) {
               connectLocationNodesToRegions(node, metaLocation, orgNode);
            }
            metaLocation.setIsAreaOfInfluence(true);
            // A region whose listed nodes all sit in hidden nodesets has no locations and is not
            // kept, though its key still receives a colour in the rule below.
            addMetaLocation(metaLocation);
        }
       // add color rules by map
       IViewModel currentViewModel = gisController.getViewModel();
       // The rule colours each key node like its region, so the primary nodes and their areas
       // match on the map.
       currentViewModel.addRule(GenericRules.createByMap(colorMap), ViewProperty.NODE_COLOR);
    }
    
    /**
     * Groups located nodes by attribute value, one region per distinct value. A node with values
     * "A" and "B" joins both the "A" and the "B" region. Nodes with no values list go to a "Does
     * Not Exist" region. Nodes without a geometry are ignored.
     */
    public void computeClusteredNodesToDisplayByAttribute(String attribute) {
        manager.clearAllRegions();
        orgNodeMap.clear();
        locations.clear();
        locatedNodesets.clear();

        if (spatialIndex == null) {
            constructSpatialIndex();
        }
        Map<String, List<OrgNode>> result = new HashMap<String, List<OrgNode>>();

        for (String id : getLocationNodesets()) {
            Nodeset set = matrix.getNodeset(id);
            for (OrgNode node : set.getNodes()) {
                Geometry geometry = getOrgNodeLocation(node);
                if (geometry == null) {
                    continue;
                }

                List<String> values =  node.getPropertyValues(attribute);
                // A null values list, not an empty one, marks a missing attribute; an empty list
                // adds the node to no group at all.
                if (values == null) {
                    String attValue = "Does Not Exist";

                    List<OrgNode> nodeList = result.get(attValue);
                    if (nodeList == null) {
                        nodeList = new ArrayList<OrgNode>();
                    }
                    nodeList.add(node);
                    // Putting the list back is what stores a newly created list; for an existing
                    // list it is a harmless overwrite.
                    result.put(attValue, nodeList);

                }
                else {
                    for (String attValue : values) {
                        List<OrgNode> nodeList = result.get(attValue);
                        if (nodeList == null) {
                            nodeList = new ArrayList<OrgNode>();
                        }
                        nodeList.add(node);
                        result.put(attValue, nodeList);
                    }
                }
            }
        }

        // Colours are assigned in the HashMap's iteration order, so which value gets which colour
        // is not fixed.
        List<Color> colors =ColorDistribution.distributedColorSpectrum(result.size());

        int index = 0;
        for (Map.Entry<String, List<OrgNode>> entry : result.entrySet()) {

            List<OrgNode> list = entry.getValue();
            MetaLocation metaLocation = createRegion();
            metaLocation.setViewableColor(colors.get(index));
            metaLocation.setTitle(entry.getKey());
            index++;

            OrgNode orgNode =  metaLocation.getOrgNode();
            for (OrgNode node: list) {
                connectLocationNodesToRegions(node, metaLocation, orgNode);
                // Besides the location node, the nodes tied to it through located-at networks also
                // join the region.
                connectNLNodesToRegions(node, metaLocation, orgNode);
            }
            addMetaLocation(metaLocation);
        }

    }

    //  Iterate over all nodesets in this MetaNetwork, implementing DBSCAN version to cluster nodes by distance.
    public void computeClusteredNodesToDisplayIndexed() {
        // The timing and log lines in this method do not affect the result.
        long startMethodTime = System.currentTimeMillis();
        System.out.println("^^^^^^^ starting computeClusteredNodesToDisplay "+ startMethodTime);
        manager.clearAllRegions();
        orgNodeMap.clear();
        locations.clear();
        this.locatedNodesets.clear();

        if (spatialIndex == null) constructSpatialIndex();

        // The current networkScale is passed as the clustering distance, as the field's comment
        // describes, so a larger scale merges locations that lie farther apart into fewer regions.
        DBScanJTS dbScan = new DBScanJTS(networkScale, 2);
        dbScan.executeClustering(spatialIndex);
        ArrayList<AbstractMap.SimpleEntry<Envelope, OrgNode>>[] clusters = dbScan.getClusters();

        long mlStart = System.currentTimeMillis();	
        // Each cluster becomes one region holding the cluster's location nodes and the nodes
        // located at them.
        for (ArrayList<AbstractMap.SimpleEntry<Envelope, OrgNode>> metaLoc : clusters) {
            // The combined envelope of the cluster is accumulated here but is not passed to the
            // region.
            Envelope metaEnv = new Envelope();

            for (int i = 0; i < metaLoc.size(); i++) {
                metaEnv.expandToInclude(metaLoc.get(i).getKey());
            }
            MetaLocation temp = createRegion();
            OrgNode regionNode = temp.getOrgNode();

            // add places as nodes to create a new place network; also add nodes that defined place and their neighbor nodes
            for (int i = 0; i < metaLoc.size(); i++) {
                OrgNode locNode = metaLoc.get(i).getValue();
                connectLocationNodesToRegions(locNode, temp, regionNode);
                connectNLNodesToRegions(locNode, temp, regionNode);
            }
            addMetaLocation(temp);
        }

        long mlEndTime = System.currentTimeMillis();	
        System.out.println("\t^^^^^^^ ending metaLocationsLoop "+ ((float)(mlEndTime -mlStart))/1000 +" seconds to complete" + "\n");

        long nnStart = System.currentTimeMillis();
        // put solitary nodes (noise) into components
        for (AbstractMap.SimpleEntry<Envelope, OrgNode> noise : dbScan.getNoise()) {
            MyEnvelope metaEnv = new MyEnvelope(noise.getKey());

            MetaLocation temp = createRegion();

            OrgNode regionNode = temp.getOrgNode();
            OrgNode locNode = noise.getValue();
            connectLocationNodesToRegions(locNode, temp, regionNode);
            connectNLNodesToRegions(locNode, temp, regionNode);
            addMetaLocation(temp);
        }
        long nnEndTime = System.currentTimeMillis();
        System.out.println("\t^^^^^^^ ending node noise "+ ((float)(nnEndTime -nnStart))/1000 +" seconds to complete" + "\n");

        long anEndTime = 0;

        long anStart = System.currentTimeMillis();	
        anEndTime = System.currentTimeMillis();
        System.out.println("\t^^^^^^^ ending addNodes "+ ((float)(anEndTime -anStart))/1000 +" seconds to complete" + "\n");

        long endMethodTime = System.currentTimeMillis();	
        System.out.println("^^^^^^^ ending computeClusteredNodesToDisplay "+ ((float)(endMethodTime -startMethodTime))/1000 +" seconds to complete" + "\n");

    }

    /**
     * Names the node after the current nodeset size, so an empty nodeset gives id "Region0" and
     * title "Region 0", and the next call, with size 1, gives "Region1".
     */
    protected MetaLocation createRegion(Nodeset nodeSet) {
        OrgNode regionNode = nodeSet.createNode(REGION_ID + nodeSet.size(), "Region " + nodeSet.size());
        MetaLocation temp = new MetaLocation(this, regionNode);

        // Registering the region node is what lets getOrgNodeMetaLocations map a region neighbour
        // back to this region.
        orgNodeMap.put(regionNode, temp);
        return temp;
    }

    /**
     * Same as the overload above, but the region node comes from the region manager instead of a
     * matrix nodeset.
     */
    protected MetaLocation createRegion() {
        OrgNode regionNode = manager.createRegionNode();
        MetaLocation temp = new MetaLocation(this, regionNode);

        orgNodeMap.put(regionNode, temp);
        return temp;
    }

    /**
     * Adds a location node to a region and records the link in the region manager. Nodes in
     * nodesets the controller reports as hidden are skipped entirely; with no controller every
     * node is accepted.
     */
    protected void connectLocationNodesToRegions(OrgNode locationNode, MetaLocation temp, OrgNode regionNode) {

        // skip locations that are not currently visible
        if (gisController != null && !gisController.isNodesetVisible(locationNode.getContainer())) {
            if (gisController == null) System.out.println("GIS controller is NULL!");
        } else {
            temp.addLocation(locationNode);

            // An exception while adding the node is printed and swallowed, and the manager link is
            // still recorded afterwards.
            try{
            	temp.addOrgNode(locationNode);
            } catch(Exception e){
            	e.printStackTrace();
            }

            manager.linkLocationToRegion(locationNode, regionNode);
        }
    }

    /**
     * Pulls in the nodes placed at a location through located-at networks. Each visible one is
     * added to the region once and linked to the region node in the manager, so link aggregation
     * later finds its region.
     */
    protected void connectNLNodesToRegions(OrgNode node, MetaLocation temp, OrgNode regionNode) {
        ArrayList<OrgNode> list = getNodesAtLocation(node);

        for (OrgNode locationNode: list) {
            if ((gisController == null || gisController.isNodesetVisible(locationNode.getContainer()))) {
                // The location itself is recorded again for each visible neighbour; a location
                // with no visible neighbours is not recorded by this method.
                temp.addLocation(node);
                if(!temp.contains(locationNode))
                	temp.addOrgNode(locationNode);
                manager.linkLocationToRegion(locationNode, temp.getOrgNode());
            }
        }
    }

    protected void addMetaLocation(MetaLocation m){
        // Regions with no locations, for example when every member sat in a hidden nodeset, are
        // dropped here but stay in orgNodeMap.
        if (m.getLocations().size()>0) locations.add(m);

    }

    protected void computeEdgesToDisplay() {

        // A null operand means no edge is filtered out.
        computeEdgesToDisplay(null, 0);

    }

    /**
     * True means the edge is skipped. With threshold 2 and GREATER_THAN, an edge of value 3 is
     * dropped and one of value 2 is kept. Any operand other than the two comparisons drops only
     * exact matches. The float value is widened to double, so a threshold of 0.5 can match exactly
     * while 0.1 cannot.
     */
    protected boolean shouldBeRemoved(Edge edge, GISLinkToolbar.Operand operand, double threshold){

        if (operand == null) return false;

        float value = edge.getValue();

        if(operand == GISLinkToolbar.Operand.GREATER_THAN){

            return value > threshold;
        }
        else if(operand == GISLinkToolbar.Operand.LESS_THAN){

            return value < threshold;
        }
        else{

            return value == threshold;
        }

    }

    /**
     * Folds every eligible edge into links between regions. If a and c lie in region R1 and b in
     * R2, edges a to b and c to b create one R1 to R2 link on the first edge, and the second edge
     * is added to it. A node in several regions makes the edge count toward every source and
     * target pair.
     */
    protected void computeEdgesToDisplay(GISLinkToolbar.Operand operand, double threshold) {
        long startMethodTime = System.currentTimeMillis();
        System.out.println("^^^^^^^ starting computeEdgesToDisplay "+ startMethodTime);
        // Both lookup maps are replaced, not cleared, so a map obtained earlier from a getter
        // keeps the old links.
        this.locationLinks.clear();
        int dupeCount = 0;
        edgeMapBySource = new HashMap<MetaLocation,Map<MetaLocation,MetaLocationEdge>>();
        edgeMapByTarget = new HashMap<MetaLocation,Map<MetaLocation,MetaLocationEdge>>();
        for (String id : matrix.getGraphIds()) {
            float z2 = 0;
            float z3 = 0;
            float z4 =0;
            Graph graph = matrix.getGraph(id);
            // Skipped graphs: missing ones, those touching the generated region nodeset, those the
            // controller hides, and located-at graphs, whose edges place nodes at locations rather
            // than link them.
            if ((graph == null) || isTempGraph(graph) || (gisController != null && !gisController.isGraphVisible(graph)) || isLocatedAtNetwork(graph)) continue;
            long startComputeEdgeLinkListTime = System.currentTimeMillis();
            for (Edge edge : graph.getLinks()) {

                if(shouldBeRemoved(edge, operand, threshold)) continue;

                OrgNode sourceNode = edge.getSourceNode();
                OrgNode targetNode = edge.getTargetNode();


                long z1start =System.currentTimeMillis();

                // An endpoint with no region yields an empty list, so its edges contribute no
                // link.
                ArrayList<MetaLocation> sourceLocs =  getOrgNodeMetaLocations(sourceNode);
                ArrayList<MetaLocation> targetLocs =  getOrgNodeMetaLocations(targetNode);

                long z1end = System.currentTimeMillis();
                z2+=((float)(z1end - z1start))/1000;


                long z2start = System.currentTimeMillis();
                for (MetaLocation sourceLoc: sourceLocs) {

                    for (MetaLocation targetLoc: targetLocs) {

                        // Region lookups can yield null for a region node missing from orgNodeMap;
                        // such pairs are skipped.
                        if (sourceLoc == null || targetLoc == null) {
                            continue;
                        }

                        // Edges inside one region are counted here and still produce a self link
                        // from the region to itself.
                        if(sourceLoc==targetLoc) dupeCount++;

                        MetaLocationEdge temp;
                        boolean found = false;

                        long z3start = System.currentTimeMillis();
                        //if key exists, search for the target and add new edge
                        Map<MetaLocation,MetaLocationEdge> mle = edgeMapBySource.get(sourceLoc);
                        Map<MetaLocation,MetaLocationEdge> mleByTarget = edgeMapByTarget.get(targetLoc);
                        if(mle != null){
                            temp = mle.get(targetLoc);
                            if(temp!=null){
                                temp.addEdge(edge);
                                found = true;
                            }
                        }
                        // The target-indexed map is a second lookup for the same ordered pair.
                        if(!found && mleByTarget != null){
                            temp = mleByTarget.get(sourceLoc);
                            if(temp!=null){
                                temp.addEdge(edge);
                                found = true;
                            }
                        }
                        long z3end = System.currentTimeMillis();
                        z3+=((float)(z3end - z3start))/1000;
                        //if edge is not found, then the key did not exist
                        if(!found){
                            // The first edge for a pair creates the link; the link is then
                            // registered under both indexes so it can be found from either end.
                            MetaLocationEdge edgeLink = new MetaLocationEdge(sourceLoc, targetLoc, edge);
                            this.locationLinks.add(edgeLink);


                            Map<MetaLocation,MetaLocationEdge> targetEdges = edgeMapBySource.get(sourceLoc);
                            if(targetEdges==null) targetEdges= new HashMap<MetaLocation, MetaLocationEdge>();
                            targetEdges.put(targetLoc, edgeLink);
                            edgeMapBySource.put(sourceLoc, targetEdges);

                            Map<MetaLocation,MetaLocationEdge> sourceEdges = edgeMapByTarget.get(targetLoc);
                            if(sourceEdges==null) sourceEdges= new HashMap<MetaLocation, MetaLocationEdge>();
                            sourceEdges.put(sourceLoc, edgeLink);
                            edgeMapByTarget.put(targetLoc, sourceEdges);
                        }
                    }

                }

                long z2end =  System.currentTimeMillis();
                z4+= ((float)(z2end - z2start))/1000;
            }

            System.out.println("\t^^^^^^^ ending source node array list searches "+ z2 +" seconds to complete");
            System.out.println("\t^^^^^^^ ending source target search elapsed "+ z3 +" seconds to complete");
            System.out.println("\t^^^^^^^ ending source target loops elapsed "+ z4 +" seconds to complete");
            long endComputeEdgeLinkListTime = System.currentTimeMillis();
            System.out.println("\t^^^^^^^ ending computing edge link list "+ ((float)(endComputeEdgeLinkListTime -startComputeEdgeLinkListTime))/1000 +" seconds to complete");

        }

        long addEdgeStartTime = System.currentTimeMillis();

        long addEdgeEndTime = System.currentTimeMillis();
        System.out.println("\t^^^^^^^ ending adding edges "+ ((float)(addEdgeEndTime -addEdgeStartTime))/1000 +" seconds to complete"+ "\n");

        System.out.println("found " + this.locationLinks.size() + " links");

        long endMethodTime = System.currentTimeMillis();
        System.out.println("^^^^^^^ ending computeEdgesToDisplay "+ ((float)(endMethodTime -startMethodTime))/1000 +" seconds to complete"+ "\n");
    }

    /**
     * Splits a byte count into whole megabytes, kilobytes and remaining bytes; 1,573,000 gives
     * "1MB 512KB 136BYTES".
     */
    public String memorySizeToString(long size) {
        int mb = (int)(size/(1024*1024));
        //get remainder
        long rem = size - mb*(1024L*1024);

        int kb = (int) (rem/1024);
        //get remainder
        rem = rem - (1024*kb);

        String ret = mb + "MB " + kb + "KB " + rem + "BYTES";
        return new String(ret);
    }

    /**
     * Gathers a node's regions from two places: direct neighbours in a nodeset with the region id,
     * and the region manager's links. Duplicates are removed, but a null can appear when a region
     * node has no entry in orgNodeMap.
     */
    public ArrayList<MetaLocation> getOrgNodeMetaLocations(OrgNode node) {
        ArrayList<MetaLocation> list = new ArrayList<MetaLocation>();

        for (OrgNode neighborNode : node.getNeighborNodes()) {
            if ((neighborNode.getContainer().getId().equals(REGION_ID))) {
                MetaLocation temp = orgNodeMap.get(neighborNode);
                if (!list.contains(temp)) list.add(temp);
            }
        }
        List<OrgNode> managerContainers = manager.getContainingRegions(node);
        if (managerContainers!=null) {
        	for (OrgNode neighbor : managerContainers) {
       		 MetaLocation temp = orgNodeMap.get(neighbor);
       		 if (!list.contains(temp)) list.add(temp);
       
        	}
        } else System.out.println("asdf");
        return list;
    }

    /**
     * With located nodes spanning 10 by 4 units and 20 located nodes, the factor is 0.5 times 40
     * divided by 20, which is 1.0; a relative scale of 0.5 then gives a clustering distance of
     * 0.5. Region links are cleared first.
     */
    protected void recalibrateNetworkScale() {
        manager.clearAllRegions();
        int numberOfLocations = 0;
        Set<String> locationIDs = getLocationNodesets();

        Envelope envelope = new Envelope();
        for (String locationID : locationIDs) {
            Nodeset nodeset = matrix.getNodeset(locationID);
            for (OrgNode orgNode : nodeset.getNodes()) {
                Geometry orgNodeLocation = getOrgNodeLocation(orgNode);
                if (orgNodeLocation != null) {
                    numberOfLocations++;
                    envelope.expandToInclude(orgNodeLocation.getEnvelopeInternal());
                }
            }
        }

        densityScalingFactor = .5 * (envelope.getHeight() * envelope.getWidth()) / numberOfLocations;
    }

    public DynamicMetaNetwork createRegionMetaNetwork() {
        // Works on a sub-matrix holding all nodes and edges, so the live matrix is not changed.
        MetaMatrix newMatrix = MetaMatrix.getSubMatrix(matrix,matrix.getAllNodes(),matrix.getAllEdges());


        Nodeset newNS =newMatrix.getOrCreateNodeset(REGION_ID, REGION_TYPE);
        // For each location and each of its regions, a region node is created or reused and a
        // weight-1 edge joins them, in a network named after the region and location nodesets;
        // repeated calls with the same name return the same network.
        for(Map.Entry<OrgNode, List<OrgNode>> entry :manager.getEntireMap().entrySet()){
            OrgNode locNode = entry.getKey();
            Nodeset locNS = newMatrix.getNodeset(locNode.getContainer().getId());
            for(OrgNode node: entry.getValue()){
                OrgNode regionNode = newNS.getOrCreateNode(node.getId(), node.getTitle()); 
                Graph network = newMatrix.getOrCreateNetwork(newNS.getId()+" x "+ locNS.getId() , locNS, newNS);
                network.createEdge(locNode.getId(), regionNode.getId(), 1);
            }
        }
        
        return new DynamicMetaNetwork(newMatrix);
    }

    /**
     * Exports the current regions and links.
     */
    public DynamicMetaNetwork createDynamicMetaNetworkFromPlaces() {
        return createDynamicMetaNetworkFromPlaces(this.getLocations(), this.getLocationLinks());
    }

    public DynamicMetaNetwork createDynamicMetaNetworkFromPlaces(ArrayList<MetaLocation> locations,
                                                                 ArrayList<MetaLocationEdge> metaLocationEdges) {


        // With a trail set that has a dynamic network, the dynamic path is taken; every other case
        // builds a static sub-matrix of the regions and wraps it in a single dynamic network.
        DynamicMetaNetwork source = matrix.getDynamicMetaMatrix();

        if (this.selectedTrailSet != null) {
            if (this.selectedTrailSet.getDynamicMetaNetwork() != null) {
                return createDynamicMetaNetworkFromTrailSetPlaces(locations, metaLocationEdges);

            } else {
                MetaMatrix submatrix = createMetaMatrixFromPlaces(locations, metaLocationEdges);
                return new DynamicMetaNetwork(submatrix);

            }
        } else if (source != null && !source.isMetaMatrixEmulation()) {

            MetaMatrix submatrix = createMetaMatrixFromPlaces(locations, metaLocationEdges);
            return new DynamicMetaNetwork(submatrix);
        } else {
            MetaMatrix submatrix = createMetaMatrixFromPlaces(locations, metaLocationEdges);
            return new DynamicMetaNetwork(submatrix);
        }

    }

    /**
     * Returns null unless this network was built from a trail set. Otherwise it builds a trail set
     * over the region nodes, with every waypoint and segment endpoint moved to the region
     * containing its original location, and keeps the subjects and times.
     */
    public TrailSet createTrailSetFromPlaces() {

        if (!this.isTrailSet()) {
            return null;
        }
        // the region nodeset holds the cluster location nodes
        Nodeset clusterNodeset = this.matrix.getNodeset(REGION_ID);

        // add all cluster location nodes to a new location nodeset
        Nodeset newLocationNodeset = new Nodeset(this.getTrailSet().getLocations().getId(), NodesetType.parse("Location"));

        for (OrgNode node : clusterNodeset.getNodes()) {
            newLocationNodeset.addNode(node);

            MetaLocation ml = orgNodeMap.get(node);
            // Each region node gets coordinates from its region's weighted centre, so the region
            // must be registered in orgNodeMap.
            node.addProperty("latitude", IPropertyIdentity.Type.NUMBER, ml.getWeightedCenter()[0] + "");
            node.addProperty("longitude", IPropertyIdentity.Type.NUMBER, ml.getWeightedCenter()[1] + "");
        }

        TrailSet output = new TrailSet(this.getTrailSet().getId(), this.getTrailSet().getSubjects(), newLocationNodeset);

        // loop through all trails and segments and
        // populate new trailset
        OrgNode locationNode = null;
        for (Trail trail : this.getTrailSet().getTrails()) {
            OrgNode subject = trail.getSubject();
            Trail newTrail = output.getOrCreateTrail(subject);
            // Subjects for which no trail can be made are skipped.
            if (newTrail == null) continue;
            for (Map.Entry<Date, Waypoint> entry : trail.getPointMap().entrySet()) {

                Waypoint waypoint = entry.getValue();
                Date date = entry.getKey();
                locationNode = waypoint.getLocation();

                // Waypoints without a location are logged and left out of the new trail.
                if (locationNode == null) {
                    System.out.println("can't find: location" + waypoint);
                    continue;
                }

                OrgNode clusterNode = getClusterNode(locationNode, clusterNodeset);

                newTrail.addWaypoint(new Waypoint(subject, clusterNode, date, false));

            }

            for (Map.Entry<Date, Segment> entry : trail.getSegMap().entrySet()) {
                Segment origSeg = entry.getValue();

                OrgNode sourceClusLoc = getClusterNode(origSeg.getStart().getLocation(), clusterNodeset);
                OrgNode targClusLoc = getClusterNode(origSeg.getEnd().getLocation(), clusterNodeset);

                Segment newSeg = new Segment(subject, sourceClusLoc, origSeg.getStart().getTime(),
                        targClusLoc, origSeg.getEnd().getTime());
                newTrail.addSegment(newSeg);
            }

            output.addTrail(newTrail);
        }

        return output;
    }

    /**
     * Returns the org node of the first region containing node; a node that is in no region keeps
     * its original location node.
     */
    private OrgNode getClusterNode(OrgNode node, Nodeset clusterNodeset) {
        for (MetaLocation ml : getOrgNodeMetaLocations(node)) {
            if (ml != null) {
                OrgNode clusterNode = ml.getOrgNode();
                assert clusterNodeset == clusterNode.getContainer();
                return clusterNode;
            }
        }
        System.out.println("Not a geographic location: " + node.getId());
        return node;
    }

    /**
     * Copies the trail set's dynamic network and adds a cluster location nodeset with one node per
     * region. In keyframes, each member location is copied into that nodeset and joined to its
     * neighbours; in deltas, ADD operations on member locations gain ADD links to the cluster
     * node. Region links become weighted edges in the first keyframe.
     */
    public DynamicMetaNetwork createDynamicMetaNetworkFromTrailSetPlaces(ArrayList<MetaLocation> locations,
                                                                         ArrayList<MetaLocationEdge> metaLocationEdges) {
        // Needs a trail set with a dynamic network; each missing piece throws a different
        // exception type.
        if (this.selectedTrailSet == null) {
            throw new IllegalArgumentException("This action requires a non-null selectedTrailSet");
        }
        DynamicMetaNetwork orig = this.selectedTrailSet.getDynamicMetaNetwork();

        if (orig == null) {
            throw new UnsupportedOperationException("This action requires a selectedTrailSet with a non-null DynamicMetaNetwork");
        }
        // Null arguments fall back to the current regions and links.
        if (locations == null) {
            locations = this.getLocations();
        }
        if (metaLocationEdges == null) {
            metaLocationEdges = this.getLocationLinks();
        }
        DynamicMetaNetwork output = new DynamicMetaNetwork(orig);

        MetaMatrix m0 = output.getKeyframeList().get(0);
        Nodeset locationNodeset = null;

        // Initialize location Nodeset
        locationNodeset = m0.getOrCreateNodeset(STORED_REGION_ID, LOCATION_TYPE);
        // Clearing drops cluster nodes from any earlier export of the copied network.
        locationNodeset.clearNodes();

        // create mapping from MetaLocation to location cluster node
        HashMap<String, OrgNode> clusterNodeById = new HashMap<String, OrgNode>();
        HashMap<MetaLocation, OrgNode> clusterNodeByLocation = new HashMap<MetaLocation, OrgNode>();

        // Node i is named after the region's position in the list, and each member location id
        // maps to it, so a location in several regions ends up mapped to the last one.
        for (int i = 0; i < locations.size(); i++) {
            MetaLocation ml = locations.get(i);
            OrgNode newOC = locationNodeset.createNode(STORED_REGION_ID + " " + i,
                    STORED_REGION_ID + " " + i);
            newOC.addProperty("latitude", IPropertyIdentity.Type.NUMBER, ml.getWeightedCenter()[1] + "");
            newOC.addProperty("longitude", IPropertyIdentity.Type.NUMBER, ml.getWeightedCenter()[0] + "");

            clusterNodeByLocation.put(ml, newOC);

            for (OrgNode n : ml.getLocations()) {
                clusterNodeById.put(n.getId(), newOC);
            }
        }

        // for each date from first date through last date, clean up node/nodesets
        for (Date date : output.getAllDatesList()) {
            // check against keyframes
            IMetaNetwork metanet = null;
            boolean isDeltaNetwork = false;
            INodeset delta_locationNodeset = null;
            // A date that is both a keyframe and a delta date is treated as a delta, because the
            // delta branch runs second and overwrites the choice.
            if (output.isKeyframeDate(date)) {
                metanet = output.getKeyframeMetaNetwork(date);

                delta_locationNodeset = metanet.getOrCreateNodeset(STORED_REGION_ID, LOCATION_TYPE);
            }
            if (output.isDeltaDate(date)) {
                isDeltaNetwork = true;
                metanet = output.getDeltaMetaNetwork(date);
                delta_locationNodeset = metanet.getOrCreateNodeset(STORED_REGION_ID, LOCATION_TYPE);
            }
            // Dates with neither kind of network are skipped.
            if (metanet == null) {
                continue;
            }

            for (INodeset nodeset : (List<INodeset>)metanet.getNodesets()) {
                // The cluster nodeset itself is not processed, so cluster nodes are not mapped
                // onto themselves.
                if (nodeset == delta_locationNodeset) {
                    continue;
                }
                if (!isDeltaNetwork) {
                    // In keyframes, each other nodeset gets a network to the cluster nodeset,
                    // named "<nodeset>--ClusterLocation", before any nodes are copied.
                    MetaMatrix.class.cast(metanet).getOrCreateNetwork(nodeset.getId() + "--" + STORED_REGION_ID, (Nodeset) nodeset, (Nodeset) delta_locationNodeset);


                }

                for (INode orgNode : nodeset.getNodes()) {

                    OrgNode centerNode = clusterNodeById.get(orgNode.getId());
                    OrgNode newCopyNode = null;
                    if (centerNode != null) {
                        if (isDeltaNetwork) {
                            DeltaMetaNetwork delMetaNet = DeltaMetaNetwork.class.cast(metanet);
                            DeltaNodeset delLocNodeset = (DeltaNodeset)delta_locationNodeset;
                            // if dynamic operation is ADD then add the cluster node and its edges
                            if (((IDeltaNode) orgNode).getOperation() == DynamicOperation.ADD) {
                                DeltaNode newLocationNode = delMetaNet.getOrCreateNode(delLocNodeset, centerNode.getId(), DynamicOperation.NULL);
                                // Every link in a network of the location's nodeset with a defined
                                // other end leads to an ADD link from that other end to the
                                // cluster node.
                                for (Iterator<?> iterator2 = delMetaNet.getNetworkByNodeset((DeltaNodeset)nodeset).iterator(); iterator2.hasNext();) {
                                    INetwork network = (INetwork) iterator2.next();
                                    for (ILink edge : (Iterable<ILink>)network.getLinks()) {
                                        INode buddy = edge.getAlter(orgNode);
                                        if (buddy == null) {
                                            continue;
                                        }
                                        INodeset buddyNodeset = buddy.getContainer();
                                        // getOrCreate network to the location nodeset
                                        INetwork orCreateNetwork = delMetaNet.getOrCreateNetwork(buddyNodeset.getId() + "--" + STORED_REGION_ID, buddyNodeset, delLocNodeset);
                                        // create a new ADD delta link to the cluster node
                                        DeltaLink newDeltaLink = new DeltaLink(orCreateNetwork, buddy, newLocationNode, DynamicOperation.ADD);
                                        orCreateNetwork.addLink(newDeltaLink);

                                    }
                                }
                            }

                        } else {
                            // The cluster node is copied into this keyframe's cluster nodeset, and
                            // an edge of weight 1 is created from each neighbour of the copy.
                            newCopyNode = ((Nodeset) delta_locationNodeset).copyNode(centerNode);
                            // copy all edges to corresponding neighbors from location node to block model node

                            for (OrgNode buddyNode : newCopyNode.getNeighborNodes()) {
                                MetaMatrix.class.cast(metanet).getOrCreateNetwork(buddyNode.getId() + "--" + STORED_REGION_ID, buddyNode.getContainer(), (Nodeset) delta_locationNodeset).createEdge(buddyNode, newCopyNode, 1);
                            }
                        }
                    }

                }
            }
        }
        // add location edges to the first keyframe
            Graph j = m0.getOrCreateNetwork(STORED_REGION_ID + "--" + STORED_REGION_ID, locationNodeset,
                    locationNodeset);

            // Each region link becomes one edge weighted by the link's value; endpoints not in the
            // cluster nodeset are reported on stderr, but the edge is still attempted.
            for (MetaLocationEdge mle : metaLocationEdges) {
                OrgNode source = clusterNodeByLocation.get(mle.getSource());
                OrgNode target = clusterNodeByLocation.get(mle.getTarget());

                if (!(locationNodeset.containsNode(source) && locationNodeset.containsNode(target))) {
                    System.err.println("Nodes not found");
                }
                j.createEdge(source, target, (float) mle.getValue());
            }
            // The nodeset type is set to location at the end, after all cluster nodes and edges
            // exist.
            locationNodeset.setType("location");

        return output;

    }

    /*
     * Builds a sub-matrix of the visible network holding the nodes
     * of the given locations and the edges of the given location links.
     */

    public MetaMatrix createMetaMatrixFromPlaces(ArrayList<MetaLocation> locations, ArrayList<MetaLocationEdge> metaLocationEdges) {
        if (locations == null) {
            locations = this.getLocations();
        }
        if (metaLocationEdges == null) {
            metaLocationEdges = this.getLocationLinks();
        }
        // Starting from the view model's visible matrix means hidden nodes and edges stay out even
        // when a region lists them; this needs a non-null controller.
        MetaMatrix newMatrix = ViewModelUtilities.getVisibleMetaMatrix(gisController.getViewModel(), matrix);
        List<OrgNode> nodes = new ArrayList<OrgNode>();
        List<Edge> edges = new ArrayList<Edge>();
        for (MetaLocation ml : locations) {
            nodes.addAll(ml.getAllNodes());
        }

        for (MetaLocationEdge mle : metaLocationEdges) {
            edges.addAll(mle.getAllEdges());
        }
        // The sub-matrix is wrapped in a new matrix before it is returned.
        return new MetaMatrix(MetaMatrix.getSubMatrix(newMatrix, nodes, edges));
    }

    /**
     * Listeners are stored by class, so the same listener added twice is notified twice.
     */
    public synchronized void addNetworkChangeListener(LocationNetworkListener listener) {
        listenerList.add(LocationNetworkListener.class, listener);
    }

    public synchronized void removeNetworkChangeListener(LocationNetworkListener listener) {
        listenerList.remove(LocationNetworkListener.class, listener);
    }

    public synchronized void shapeRendererChanged() {
        fireNetworkChange(new LocationNetworkEvent(this));
    }

    /**
     * Listeners are called on the calling thread, whether or not it is the Swing event thread, and
     * in the order the listener list returns them.
     */
    protected synchronized void fireNetworkChange(LocationNetworkEvent e) {
        EventListener[] listeners = listenerList.getListeners(LocationNetworkListener.class);
        LocationNetworkEvent changeEvent = e;

        System.out.println("pre-firing change in EDT? " + EventQueue.isDispatchThread() + ", " + Thread.currentThread().getId());
        for(int i=0; i<listeners.length;i++){
            System.out.println(i + listeners[i].getClass().toString());
            ((LocationNetworkListener) listeners[i]).networkChanged(changeEvent);
        }
    }

    //Temp nodesets are marked by their ID.

    public static boolean isTempNodeset(Nodeset nodeset) {
        // Generated nodesets are told apart only by having the region id.
        if (nodeset.getId().equals(REGION_ID))
            return true;
        else
            return false;
    }

    /**
     * A graph counts as generated when either of its ends is a generated nodeset.
     */
    public static boolean isTempGraph(Graph graph) {
        if (isTempNodeset(graph.getSourceNodeset()) || isTempNodeset(graph.getTargetNodeset()))
            return true;
        else
            return false;
    }

    public boolean isTrailSet() {
        return (this.selectedTrailSet != null);
    }

    public ArrayList<MetaLocationEdge> getLocationLinks() {
        // Returns the live list; the next link computation clears and refills this same list.
        return locationLinks;
    }

    public void setLocationLinks(ArrayList<MetaLocationEdge> locationLinks) {
        // The given list becomes the live list and is cleared by the next link computation.
        this.locationLinks = locationLinks;
    }

    public ArrayList<MetaLocation> getLocations() {
        // Returns the live list; the next node computation clears it.
        return locations;
    }

    public void setLocations(ArrayList<MetaLocation> locations) {
        this.locations = locations;
    }

    public MetaMatrix getMatrix(){
        return this.matrix;
    }

    public TrailSet getTrailSet(){

        return this.selectedTrailSet;
    }

    public double getNetworkScale() {
        return networkScale;
    }

    public void setNetworkScale(double networkScale) {
        // Any change of scale triggers a full rebuild at once.
        this.networkScale = networkScale;
        updateModel();
    }

    /*
     * Sets the network scale relative to the location density
     */
    public void setRelativeNetworkScale(double relativeScale) {
        // The relative scale is measured in units of half the bounding-box area per located node,
        // as computed by recalibrateNetworkScale.
        this.networkScale = relativeScale*densityScalingFactor;
        updateModel();
    }

    private IViewModel getViewModel() {
        if (gisController == null) {
            return null;
        } else {
            return gisController.getViewModel();
        }
    }

    /**
     * Collects the nodes attached to a location through located-at networks, leaving out generated
     * region nodes; the set removes duplicates reached through several edges, and the result order
     * is not fixed.
     */
    protected ArrayList<OrgNode> getNodesAtLocation(OrgNode locationNode) {
        
    	Set<OrgNode> nodes = new HashSet<OrgNode>();
        for (Edge edge : locationNode.getIncidentEdges()) {
            if (isLocatedAtNetwork(edge.getGraph())) {
            	OrgNode alter = edge.getAlter(locationNode);	
                // get nodes in non-temporary nodesets
            	if (!isTempNodeset(alter.getContainer())) {
            		nodes.add(alter);
            	}
            }
        }
        return new ArrayList<OrgNode>(nodes);
    }

    public ArrayList<MetaLocation> getLocationsContainedBy(BoundingRegion bBox) {
        // Dimension 1 of the region gives the x range and dimension 0 the y range of the query
        // envelope.
        Envelope boundingBox = new Envelope(bBox.getMin(1), bBox.getMax(1), bBox.getMin(0), bBox.getMax(0));
        // Needs the spatial index to exist; only nodes whose indexed envelopes pass the tree's
        // contains test are returned.
        List<OrgNode> result = spatialIndex.containsQuery(boundingBox);
        HashSet<MetaLocation> metalocations = new HashSet<MetaLocation>();
        for (OrgNode presult : result) {
            // get metalocations of the result node
            ArrayList<MetaLocation>  temp = getOrgNodeMetaLocations(presult);
            if(temp!=null&&!temp.isEmpty()) metalocations.addAll(getOrgNodeMetaLocations(presult));
        }

        return new ArrayList<MetaLocation>(metalocations);
    }

    // Returns the meta locations of the nodes within the given radius of a point on the map
    public ArrayList<MetaLocation> getLocationsContainedBy(double x, double y, double radius) {
        Envelope point = new Envelope(x,x,y,y);
        List<OrgNode> result = spatialIndex.distanceQuery(point, radius);
        HashSet<MetaLocation> metalocations = new HashSet<MetaLocation>();
        for (OrgNode presult : result) {
            // get metalocations of the result node
            ArrayList<MetaLocation>  temp = getOrgNodeMetaLocations(presult);
            if(temp!=null&&!temp.isEmpty()) metalocations.addAll(getOrgNodeMetaLocations(presult));

            for (OrgNode pnn : getNodesAtLocation(presult)) {
                // get metalocations of network neighbors of the result node
                temp = getOrgNodeMetaLocations(pnn);
                if(temp!=null&&!temp.isEmpty())  metalocations.addAll(getOrgNodeMetaLocations(pnn));
            }
        }
        return new ArrayList<MetaLocation>(metalocations);
    }

    // Always returns an empty list
    public ArrayList<MetaLocation> getNearestLocations(double x, double y) {
        return new ArrayList<MetaLocation>();
    }

    public Envelope getBounds() {
        // Needs the spatial index; the bounds cover the envelopes of every indexed node.
        return spatialIndex.getBounds();
    }

    /**
     * Any change to the watched sub-network triggers a full rebuild.
     */
    public void subMetaNetworkChanged(SubMetaNetworkChangeEvent event) {
        updateModel();

    }

    /**
     * Moves this listener from the previously watched sub-network to the new one; the new one must
     * not be null.
     */
    public void setVisibleSubNetwork(SubMetaNetwork visibleNetwork) {
        if (this.visibleNetwork != null) {
            this.visibleNetwork.removeSubMetaNetworkChangeListener(this);
        }
        this.visibleNetwork = visibleNetwork;
        visibleNetwork.addSubMetaNetworkChangeListener(this);
    }

    /**
     * Null before the first link computation; each computation replaces the map, so a held
     * reference goes stale.
     */
    public Map<MetaLocation,Map<MetaLocation,MetaLocationEdge>> getEdgeMapBySource(){
        return this.edgeMapBySource;
    }

    public Map<MetaLocation,Map<MetaLocation,MetaLocationEdge>> getEdgeMapByTarget(){
        return this.edgeMapByTarget;
    }
}
