/*
 * Maintains a clustered view of the geographic nodes in a MetaMatrix. Location nodes that have a
 * geometry go into an STRtree and are grouped into regions, either by DBSCAN or by the values of
 * an attribute. Each group becomes a node in a scratch "region" nodeset, linked to its locations
 * and to the nodes placed at them. Edges between located nodesets are then summed into
 * MetaLocationEdges between regions, and LocationNetworkListeners are told. reconfigure must run
 * before updateModel, since the node pass needs the index and the edge pass reads what the node
 * pass leaves. Results can be exported as a MetaMatrix, DynamicMetaNetwork or TrailSet.
 */
package edu.cmu.casos.gis.model;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.SubMetaNetwork;
import edu.cmu.casos.draft.model.SubMetaNetworkChangeEvent;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SubMetaNetworkChangeListener;
import edu.cmu.casos.gis.GISController;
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
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeClass;

import java.awt.EventQueue;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * The primary model for the GIS visualization. Tracks information relationships
 * between domain (as defined by our {@link MetaMatrix}) and geographic concepts
 * used in the display.
 */
public class LocationNetwork implements SubMetaNetworkChangeListener {

    /**
     * Nodeset 'type' (i.e., concept name) used to identify the nodeset defining
     * topological places in a network
     */
    public static final String LOCATION_ID = "Location";
    /**
     * By default, nodesets whose type equals this value, ignoring case, are treated as locations.
     * The case-insensitive comparison in getLocationNodesets and isLocatedAtNetwork makes
     * "Location" and "location" equivalent.
     */
    public static final String LOCATION_TYPE = "location";
    // region-clustered location nodeset
    public static final String STORED_REGION_ID = "ClusterLocation";
    /**
     * Id of the scratch nodeset that holds one node per region inside the live matrix.
     * isTempNodeset recognises it by this id alone. Region node ids are this prefix plus a running
     * count, e.g. region0, region1.
     */
    public static final String REGION_ID = "region";
    /**
     * Type given to the region nodeset when getOrCreateNodeClass has to create it. Because it is
     * not the location type, the default getLocationNodesets never picks regions up as locations.
     */
    public static final String REGION_TYPE = "meta";

    /**
     * One MetaLocation per region that received at least one location node. Each clustering pass
     * rebuilds it from empty, and the edge pass, the exporters and the spatial queries read it.
     */
    protected ArrayList<MetaLocation> locations;
    /**
     * Aggregated links between regions, one per region pair as matched by
     * MetaLocationEdge.isLinkSet. Only computeEdgesToDisplay clears and refills it.
     */
    protected ArrayList<MetaLocationEdge> locationLinks;

    // listeners for changes to the location network
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Source network. Clustering writes the region nodeset and the "--region" graphs straight into
     * it, so anyone reading this matrix sees them until the next pass clears them.
     */
    protected MetaMatrix matrix;
    /**
     * Non-null only after construction or reset from a TrailSet. It selects the trail-aware export
     * path and enables createTrailSetFromPlaces.
     */
    protected TrailSet selectedTrailSet;

    /**
     * Holds each located OrgNode under the envelope of its geometry. It is null until
     * constructSpatialIndex runs; the clustering passes build it lazily, but the spatial queries
     * and getBounds do not.
     */
    protected STRtree spatialIndex = null;

    /**
     * Average area per located node, computed by recalibrateNetworkScale as half the bounding-box
     * area over the node count. setRelativeNetworkScale multiplies by it to turn a unitless factor
     * into a clustering radius.
     */
    private double densityScalingFactor;
    
    /* distance within which nearby points are clustered together (DBSCAN neighbourhood radius) */
    private double networkScale = 0.01;

    // map between org nodes and meta locations
    HashMap<OrgNode, MetaLocation> orgNodeMap = new HashMap<OrgNode, MetaLocation>();

    // helper map to retrieve the org nodes from the spatial index
    private final HashMap<Integer, OrgNode> nodeIndexMap = new HashMap();

    /**
     * Nodesets that own a graph pointing into the region nodeset after the last clustering pass.
     * computeEdgesToDisplay only aggregates graphs whose source and target nodesets are both in
     * this set.
     */
    private final HashSet<Nodeset> locatedNodesets = new HashSet();

    /**
     * Null when reconfigure received GISConfiguration.DEFAULT, otherwise the result of
     * copyConfiguration. Whether a configuration is stored decides if location nodesets and
     * located-at graphs come from it or from type names.
     */
    private GISConfiguration gisConfiguration;

    /**
     * May be null. The connect methods then include every node, while computeEdgesToDisplay skips
     * every graph.
     */
    private final GISController gisController;

    /**
     * The sub-network this object currently listens to, kept so setVisibleSubNetwork can
     * unregister from it before switching.
     */
    private SubMetaNetwork visibleNetwork = null;

    /**
     * Constructs a new instance for the given {@code matrix} and
     * {@code gisController}.
     *
     * @param matrix
     * @param gisController
     */
    public LocationNetwork(MetaMatrix matrix, GISController gisController) {
        // Passes a null configuration, which reconfigure compares against GISConfiguration.DEFAULT
        // before storing.
        this(matrix, gisController, null);
    }

    /**
     * Constructs a new instance for the given {@code matrix},
     * {@code gisController}, and {@code configuration}.
     *
     * @param matrix
     * @param gisController
     * @param configuration
     */
    public LocationNetwork(MetaMatrix matrix, GISController gisController, GISConfiguration configuration) {
        // Lists and controller are set up first so that resetNetwork, which indexes, rescales and
        // runs updateModel, finds them ready. Its change event fires before any caller could have
        // added a listener.
        this(gisController);
        selectedTrailSet = null;
        resetNetwork(matrix, configuration, true);
    }

    /**
     * Leaves matrix null, so resetNetwork must be called before any method that reads the matrix,
     * the index or the clustering state.
     */
    public LocationNetwork(GISController gisController) {
        this.gisController = gisController;
        locations = new ArrayList();
        locationLinks = new ArrayList();
        gisConfiguration = null;
    }

    /**
     * Constructs a new instance for the given {@code trailSet} and
     * {@code gisController}.
     *
     * @param trailSet
     * @param gisController
     */
    public LocationNetwork(TrailSet trailSet, GISController gisController) {
        this(trailSet, gisController, null);
    }

    /**
     * Constructs a new instance for the given {@code trailSet}, {@code
     * gisController}, and {@code configuration}.
     *
     * @param trailSet
     * @param gisController
     * @param configuration
     */
    public LocationNetwork(TrailSet trailSet, GISController gisController, GISConfiguration configuration) {
        // selectedTrailSet is assigned after the delegated constructor because resetNetwork inside
        // it sets the field back to null.
        this(TrailSetToGraph.toMetaMatrix(trailSet, true), gisController, configuration);
        selectedTrailSet = trailSet;
    }

    public GISConfiguration getGISConfiguration() {
        // Hands out the copyConfiguration result for the stored configuration rather than the
        // stored object itself.
        return GISConfiguration.copyConfiguration(gisConfiguration);
    }

    public GISController getGisController() {
        return gisController;
    }

    /**
     * updateModel
     */
    public void updateModel() {

        // Runs one full recompute: regions by DBSCAN, then region links, then notifications. Node
        // clustering must come before edge aggregation, because the edge pass reads the region
        // edges and locatedNodesets that the node pass writes.
        gisController.showWaitCursor();

        // disable change events on the matrix; we want to batch-process those later
        matrix.setEnableEvents(false);

        System.out.println("Updating LocationNetwork model");
        // Clears and rebuilds the regions, orgNodeMap and locatedNodesets. It also removes every
        // graph touching the region nodeset, including the previous region--region graph.
        computeNodesToDisplay();
        computeEdgesToDisplay();

        // enable change events on the matrix; fire event to update listeners
        matrix.setEnableEvents(true);
        // One matrix event covers all the node and edge changes made while events were off,
        // instead of one event per change.
        matrix.fireChangeEvent();

        // fire LocationNetworkEvent
        fireNetworkChange(new LocationNetworkEvent(this));

        gisController.restoreCursor();
    }

    /**
     * updateAccordingToAttributeModel
     */
    public void updateAccordingToAttributeModel(String property) {

        // Same sequence as updateModel, but regions come from the values of the named node
        // property instead of from DBSCAN.
        gisController.showWaitCursor();

        // disable change events on the matrix; we want to batch-process those later
        matrix.setEnableEvents(false);

        System.out.println("Updating LocationNetwork model");
        computeClusteredNodesToDisplayByAttribute(property);
        computeEdgesToDisplay();

        // enable change events on the matrix; fire event to update listeners
        matrix.setEnableEvents(true);
        matrix.fireChangeEvent();

        // fire LocationNetworkEvent
        fireNetworkChange(new LocationNetworkEvent(this));

        gisController.restoreCursor();
    }

    /**
     * Every reset clears selectedTrailSet. Only the TrailSet overload sets it again afterwards, so
     * a plain MetaMatrix reset always turns the trail-set export paths off.
     */
    public void resetNetwork(MetaMatrix matrix, GISConfiguration configuration, boolean fireEvent) {
        selectedTrailSet = null;
        this.matrix = matrix;
        reconfigure(configuration, fireEvent);
    }

    public void resetNetwork(MetaMatrix matrix, GISConfiguration configuration) {
        resetNetwork(matrix, configuration, true);
    }

    /**
     * resetNetwork
     *
     * @param matrix
     */
    public void resetNetwork(MetaMatrix matrix) {
        // Reuses the stored configuration, which is null if DEFAULT was the last one given.
        resetNetwork(matrix, gisConfiguration);
    }

    /**
     * resetNetwork
     *
     * @param trailSet
     */
    public void resetNetwork(TrailSet trailSet, GISConfiguration configuration) {
        resetNetwork(TrailSetToGraph.toMetaMatrix(trailSet, true), configuration, true);
        // The trail set is converted to a MetaMatrix first and recorded only after the reset,
        // since the reset itself nulls selectedTrailSet.
        selectedTrailSet = trailSet;
    }

    public void reconfigure(GISConfiguration configuration) {
        reconfigure(configuration, true);
    }

    /**
     * reconfigure
     */
    public void reconfigure(GISConfiguration configuration, boolean fireEvent) {
        // The field is reset first, so passing DEFAULT leaves it null; any other argument is
        // stored through copyConfiguration.
        gisConfiguration = null;
        if (configuration != GISConfiguration.DEFAULT) {
            gisConfiguration = GISConfiguration.copyConfiguration(configuration);
        }
        // The index is built before the scale because both walk getLocationNodesets, which depends
        // on the configuration just stored.
        constructSpatialIndex();
        // Also clears the region nodeset and its graphs. With fireEvent false the matrix is left
        // with no regions, while locations and locationLinks still hold the previous pass until
        // updateModel runs.
        recalibrateNetworkScale();
        if (fireEvent) {
            updateModel();
        }
    }

    /**
     * getLocationNodesets
     */
    public Set<String> getLocationNodesets() {
        // With a configuration stored, its nodeset ids are used as given. Otherwise every nodeset
        // whose type is "location" in any case is taken, except one with the region id. For
        // example, City (Location) and Port (location) are kept, while region is not.
        if (gisConfiguration != GISConfiguration.DEFAULT) {
            return gisConfiguration.getLocationNodesets();
        }
        HashSet<String> result = new HashSet();
        for (Nodeset nodeset : matrix.getNodesets()) {
            if (nodeset.getType().equalsIgnoreCase(LOCATION_TYPE) && !isTempNodeset(nodeset)) {
                result.add(nodeset.getId());
            }
        }
        return result;
    }

    public boolean isLocatedAtNetwork(Graph network) {
        // A stored configuration alone decides. By default a graph counts as located-at when only
        // its target is location-typed: Agent→City qualifies, while City→City and City→Agent do
        // not.
        if (gisConfiguration != GISConfiguration.DEFAULT) {
            if (gisConfiguration.isLocatedAtNetwork(network)) {
                return true;
            }
            return false;
        }
        if ((network.getTargetNodeClass().getType().equalsIgnoreCase(LOCATION_TYPE))
                && !(network.getSourceNodeClass().getType().equalsIgnoreCase(LOCATION_TYPE))) {
            return true;
        }
        return false;
    }

    /**
     * constructIndex
     */
    public void constructSpatialIndex() {
        // Every call makes a new tree and empties nodeIndexMap, so nodes added to or moved in the
        // matrix are picked up only by calling this again.
        spatialIndex = new STRtree();
        nodeIndexMap.clear();
        int numberIndexed = 0;
        for (String id : getLocationNodesets()) {
            for (OrgNode node : matrix.getNodeset(id).getNodeList()) {
                // Nodes without a geometry are left out of the index, so they never reach DBSCAN
                // or the spatial queries.
                Geometry geom = getOrgNodeLocation(node);
                if (geom != null) {
                    MyEnvelope me = new MyEnvelope(geom.getEnvelopeInternal());
                    // nodeIndexMap keys run 0, 1, 2, ... in insertion order and count only nodes
                    // that were indexed.
                    nodeIndexMap.put(numberIndexed, node);
                    spatialIndex.insert(me, node);
                    numberIndexed++;
                }
            }
        }

        double indexDepth = (double) spatialIndex.depth();
        double indexSize = (double) spatialIndex.size();
        Envelope indexBounds = (Envelope) spatialIndex.getBounds();

        System.out.println("found " + numberIndexed + " nodes, constructed index with size: " + spatialIndex.size());
        // getBounds gives null when nothing was indexed, hence the check before printing.
        if (spatialIndex.getBounds() != null) {
            System.out.println("bounds: " + ((Envelope) spatialIndex.getBounds()).toString());
        }
    }

    public Geometry getOrgNodeLocation(OrgNode node) {
        // Geometry is read through GeometryUtilities with the current configuration. A null result
        // marks the node as having no place, and every caller here skips such nodes.
        return GeometryUtilities.getOrgNodeLocation(node, gisConfiguration);
    }

    /**
     * computeNodesToDisplay
     */
    public void computeNodesToDisplay() {
        // Display nodes always come from the DBSCAN pass; the attribute pass is reached only
        // through updateAccordingToAttributeModel.
        computeClusteredNodesToDisplayIndexed();
    }

    /**
     * computeClusteredNodesToDisplayByAttribute: groups the location nodes into
     * regions by the values of an attribute. The input 'attributeName' is the
     * attribute to cluster by.
     */
    public void computeClusteredNodesToDisplayByAttribute(String attributeName) {

        // assume that region nodes need to be regenerated
        // therefore we remove all of the existing region nodes here
        Nodeset regionNodeset = matrix.getOrCreateNodeClass(REGION_ID, REGION_TYPE);
        // Clearing the region nodes first makes region ids restart at region0 on each pass, which
        // createRegion relies on for its numbering.
        regionNodeset.clearNodes();

        // remove any prior networks that connect region to any other nodes
        for (Graph g : matrix.getGraphsAssociatedWithNodeset(regionNodeset)) {
            // Removes the per-nodeset "--region" graphs and the region--region graph, so no
            // membership edges or links from the last pass survive.
            matrix.removeGraph(g);
        }

        // All three structures are rebuilt below. Clearing them keeps stale regions out of lookups
        // through orgNodeMap.
        orgNodeMap.clear();
        locations.clear();
        locatedNodesets.clear();

        // The grouping below does not read the index, but the spatial queries and getBounds need
        // it, so it is built here if missing.
        if (spatialIndex == null) {
            constructSpatialIndex();
        }

        // stash the attribute clusters here.
        Map<String, List<OrgNode>> attributeClusters = new HashMap<String, List<OrgNode>>();

        List<OrgNode> myClusterNodes;

        // cluster the location nodesets
        for (String id : getLocationNodesets()) {

            for (OrgNode node : matrix.getNodeset(id).getNodeList()) {

                // A node with several values joins several buckets and therefore several regions;
                // values [north, coast] put it in both. An empty list puts it in none.
                List<String> clustersNodeBelongsTo = node.getPropertyValues(attributeName);

                // A null list, meaning the node lacks the property, sends the node to one shared
                // "Does Not Exist" bucket, so all such nodes form a single region.
                if (clustersNodeBelongsTo == null) {
                    final String noProperty = "Does Not Exist";
                    myClusterNodes = attributeClusters.get(noProperty);
                    if (myClusterNodes == null) {
                        myClusterNodes = new ArrayList<OrgNode>();
                    }

                    myClusterNodes.add(node);
                    // Putting the list back is what stores a newly made list; for an existing
                    // bucket it just rewrites the same reference.
                    attributeClusters.put(noProperty, myClusterNodes);

                } else {
                    for (String clustername : clustersNodeBelongsTo) {
                        myClusterNodes = attributeClusters.get(clustername);

                        if (myClusterNodes == null) {
                            myClusterNodes = new ArrayList<OrgNode>();
                        }

                        myClusterNodes.add(node);
                        attributeClusters.put(clustername, myClusterNodes);
                    }
                }
            }
        }

        // Buckets come out of a HashMap, so which value gets region0, region1 and so on is not
        // fixed.
        for (Map.Entry<String, List<OrgNode>> cluster : attributeClusters.entrySet()) {

            myClusterNodes = cluster.getValue();

            // create a region, based off the region Nodeset
            MetaLocation ml = createRegion(regionNodeset);

            // create the region for collecting neighbors
            OrgNode region = ml.getOrgNode();

            // Each member location is joined to the region, along with the nodes that located-at
            // graphs place at it.
            for (OrgNode c : myClusterNodes) {

                // will now take care of the case where we might have
                // multiple location node sets "in" one region.
                connectLocationNodesToRegions(c, ml, region);
                connectNLNodesToRegions(c, ml, region);
            }

            // add the MetaLocation object to the model
            addMetaLocation(ml);
        }

        // Only graphs pointing into regions are taken, so locatedNodesets ends up as the source
        // nodesets of the "--region" graphs created above.
        for (Graph network : matrix.getGraphsAssociatedWithNodeset(regionNodeset)) {
            if (network.getTargetNodeClass() != regionNodeset) {
                continue;
            }
            locatedNodesets.add(network.getSourceNodeClass());
        }

    }

    /**
     * Clusters the indexed location nodes with DBSCAN and creates a region for
     * each cluster and for each noise point.
     */
    public void computeClusteredNodesToDisplayIndexed() {

        long start1 = System.currentTimeMillis();
        System.out.println("^^^^^^^ starting computeClusteredNodesToDisplay " + start1);

        // assume that region nodes need to be regenerated
        // therefore we remove all of the existing region nodes here
        Nodeset regionNodeset = matrix.getOrCreateNodeClass(REGION_ID, REGION_TYPE);
        regionNodeset.clearNodes();

        // remove any prior networks that connect region to any other nodes
        for (Graph g : matrix.getGraphsAssociatedWithNodeset(regionNodeset)) {
            matrix.removeGraph(g);
        }

        orgNodeMap.clear();
        locations.clear();
        locatedNodesets.clear();

        // DBSCAN runs over the tree, so the tree is built on first use if reconfigure has not
        // already done so.
        if (spatialIndex == null) {
            constructSpatialIndex();
        }

        // networkScale is the DBSCAN neighbourhood radius, in the same coordinate units as the
        // node geometries. Changing it through setNetworkScale reruns this pass.
        DBScanJTS dbscan = new DBScanJTS(networkScale, 2);
        dbscan.executeClustering(spatialIndex);

        // Each cluster is a list of envelope-and-node pairs taken from the index. Nodes outside
        // all clusters come back separately from getNoise.
        ArrayList<AbstractMap.SimpleEntry<Envelope, OrgNode>>[] clusters = dbscan.getClusters();

        long start = System.currentTimeMillis();
        // Each cluster becomes exactly one region node, whatever its size.
        for (ArrayList<AbstractMap.SimpleEntry<Envelope, OrgNode>> cluster : clusters) {

            // compute the envelope covering the cluster
            Envelope temp = new Envelope();
            for (int i = 0; i < cluster.size(); ++i) {
                temp.expandToInclude(cluster.get(i).getKey());
            }

            // create a region, based off the region Nodeset
            MetaLocation ml = createRegion(regionNodeset);

            // create the region for collecting neighbors
            OrgNode region = ml.getOrgNode();

            // Connecting both kinds of member here lets getOrgNodeMetaLocations later find this
            // region from either a location or a node located at it.
            for (int i = 0; i < cluster.size(); ++i) {
                OrgNode c = cluster.get(i).getValue();

                // will now take care of the case where we might have
                // multiple location node sets "in" one region.
                connectLocationNodesToRegions(c, ml, region);
                connectNLNodesToRegions(c, ml, region);
            }

            // add the MetaLocation object to the model
            addMetaLocation(ml);
        }

        long end = System.currentTimeMillis();

        System.out.println("\t^^^^^^^ ending metaLocationsLoop " + ((end - start) / 1000F) + " seconds to complete\n");

        start = System.currentTimeMillis();
        // Noise points are not dropped: each one gets a region of its own, so isolated locations
        // still get a MetaLocation.
        for (AbstractMap.SimpleEntry<Envelope, OrgNode> node : dbscan.getNoise()) {

            Envelope temp = node.getKey();

            MyEnvelope clusterBoundary = new MyEnvelope(temp);

            MetaLocation ml = createRegion(regionNodeset);
            OrgNode region = ml.getOrgNode();

            OrgNode c = node.getValue();

            // will now take care of the case where we might have
            // multiple location node sets "in" one region.
            connectLocationNodesToRegions(c, ml, region);
            connectNLNodesToRegions(c, ml, region);

            // add the MetaLocation object to the model
            addMetaLocation(ml);
        }

        end = System.currentTimeMillis();

        System.out.println("\t^^^^^^^ ending node noise " + ((end - start) / 1000F) + " seconds to complete\n");

        start = System.currentTimeMillis();

        // remember which nodesets are linked to the regions
        for (Graph network : matrix.getGraphsAssociatedWithNodeset(regionNodeset)) {
            if (network.getTargetNodeClass() != regionNodeset) {
                continue;
            }
            // Recorded after both loops, so nodesets joined through either cluster regions or
            // noise regions are included.
            locatedNodesets.add(network.getSourceNodeClass());
        }

        end = System.currentTimeMillis();

        System.out.println("\t^^^^^^^ ending addNodes " + ((end - start) / 1000F) + " seconds to complete\n");

        long end2 = System.currentTimeMillis();
        System.out.println("^^^^^^^ ending computeClusteredNodesToDisplay " + ((end2 - start1) / 1000F) + " seconds to complete\n");

        System.out.println("computed nodes: " + locations.size() + "\n" + regionNodeset.size() + " region Nodes: |" + regionNodeset.getId() + "|");
    }

    protected MetaLocation createRegion(Nodeset regionNodeset) {
        // The id suffix is the nodeset size before the new node is added. After clearNodes, ids
        // therefore run region0, region1, ... with labels "region 0", "region 1".
        OrgNode region = regionNodeset.createNode(REGION_ID + regionNodeset.size(), "region " + regionNodeset.size());
        MetaLocation ml = new MetaLocation(this, region);
        // Every created region is registered in orgNodeMap, even if addMetaLocation later drops it
        // for having no locations.
        orgNodeMap.put(region, ml);
        return ml;
    }

    protected void connectLocationNodesToRegions(OrgNode c, final MetaLocation ml, OrgNode region) {
        // Nothing is done when the node's nodeset is hidden in the controller; with a null
        // controller the node is always connected.
        if ((gisController != null) && (!gisController.isNodesetVisible(c.getContainer()))) {
            if (gisController == null) {
                System.out.println("GIS controller is NULL!");
            }
        } else {
            // add the OrgNode to the MetaLocation object
            ml.addLocation(c);
            try {
                // Failures from addOrgNode are printed and ignored. The location stays recorded by
                // addLocation and still gets its edge below.
                ml.addOrgNode(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // connect the meta node to the member org nodes

            Graph location2metaNetwork = matrix.getOrCreateNetwork(c.getContainer().getId() + "--" + REGION_ID,
                    c.getContainer(), region.getContainer());
            // Membership edges go into one graph per source nodeset, named "<nodeset id>--region"
            // (e.g. City--region) and created on first use.
            location2metaNetwork.createEdge(c, region);
        }
    }

    /**
     * Neighbour nodes are joined when their own nodeset is visible, whether or not the location's
     * nodeset is. In that case the location is still recorded through addLocation.
     */
    protected void connectNLNodesToRegions(OrgNode c, final MetaLocation ml, OrgNode region) {

        // connect relevant nodes from other nodesets associated
        // with the current location
        ArrayList<OrgNode> nearByNodes = getNodesAtLocation(c);

        for (OrgNode ne : nearByNodes) {

            // The empty branch skips hidden neighbours; a null controller lets every neighbour
            // through.
            if ((gisController != null) && (!gisController.isNodesetVisible(ne.getContainer()))) {

            } else {

                // add the original OrgNode to the MetaLocation object
                ml.addLocation(c);

                // add the nearby OrgNode object
                ml.addOrgNode(ne);

                // connect the meta node to the near member org nodes
                Graph location2RegionNetwork = matrix.getOrCreateNetwork(ne.getContainer().getId() + "--" + REGION_ID,
                        ne.getContainer(), region.getContainer());
                // Neighbour membership edges go into "<neighbour nodeset id>--region", e.g.
                // Agent--region.
                location2RegionNetwork.createEdge(ne, region);
            }
        }
    }

    protected void addMetaLocation(MetaLocation ml) {
        // Regions with no recorded location are left out of locations but stay in the region
        // nodeset and in orgNodeMap.
        if (ml.getLocations().size() > 0) {
            locations.add(ml);
        }
    }

    /**
     * computeEdgesToDisplay
     */
    protected void computeEdgesToDisplay() {
        // Builds region links from the visible graphs between located nodesets. Each edge is
        // counted once for every pair of regions its endpoints belong to.
        long start = System.currentTimeMillis();

        System.out.println("^^^^^^^ starting computeEdgesToDisplay " + start);

        Nodeset regionNodeset = matrix.getOrCreateNodeClass(REGION_ID, REGION_TYPE);
        // After a clustering pass this graph is created fresh, because that pass removed every
        // graph touching the region nodeset.
        Graph regionRegionNetwork = matrix.getOrCreateNetwork(REGION_ID + "--" + REGION_ID, regionNodeset, regionNodeset);
        locationLinks.clear();

        int locationsInSameRegion = 0;
        // Get all edges, determine meta location endpoints, compute links
        // Check both source and target's nodeset so we can get their meta locations
        for (String id : matrix.getGraphIds()) {

            float sourceTargetArrayListTimer = 0f;
            float sourceTargetSearchTimer = 0f;
            float sourceTargetTimer = 0f;

            Graph network = matrix.getGraph(id);
            // Graphs touching the region nodeset are skipped, so membership edges and earlier
            // region links are never aggregated into new links.
            if ((network == null) || (isTempGraph(network))) {
                continue;
            }
            // Unlike in the connect methods, a null controller here skips every graph, leaving
            // locationLinks empty.
            if ((gisController == null) || (!gisController.isGraphVisible(network))) {
                continue;
            }
            // only edges associated with location nodesets should be included here.
            if ((!locatedNodesets.contains(network.getSourceNodeClass()))
                    || (!locatedNodesets.contains(network.getTargetNodeClass()))
                    || (isLocatedAtNetwork(network))) {
                // Located-at graphs are excluded because their edges define membership in a region
                // rather than a relation between places.
                continue;
            }

            // aggregate the network's edges into links between meta locations
            long timer = System.currentTimeMillis();
            for (Edge e : network.getLinks()) {
                OrgNode sourceNode = e.getSourceNode();
                OrgNode targetNode = e.getTargetNode();

                long sourceTargetTime = System.currentTimeMillis();
                // Both endpoints map to the regions they are joined to, and in attribute mode a
                // node can be in several. A source in {R1} and a target in {R2, R3} contribute to
                // R1–R2 and R1–R3.
                ArrayList<MetaLocation> mySourceMetaLocationList = getOrgNodeMetaLocations(sourceNode);
                ArrayList<MetaLocation> myTargetMetaLocationList = getOrgNodeMetaLocations(targetNode);

                sourceTargetArrayListTimer = sourceTargetArrayListTimer + ((System.currentTimeMillis() - sourceTargetTime) / 1000F);

                long sourceTargetTime2 = System.currentTimeMillis();

                for (MetaLocation mySourceMetaLocation : mySourceMetaLocationList) {
                    for (MetaLocation myTargetMetaLocation : myTargetMetaLocationList) {

                        if (mySourceMetaLocation == null || myTargetMetaLocation == null) {
                            continue;
                        }
                        // An edge inside one region is counted here and still produces a link from
                        // the region to itself.
                        if (mySourceMetaLocation == myTargetMetaLocation) {
                            locationsInSameRegion++;
                        }
                        boolean newlink = true;

                        long sourceTargetSearchTime = System.currentTimeMillis();

                        // Linear search over all links found so far, so cost grows with links
                        // times region pairs. The first link whose isLinkSet accepts the pair
                        // takes the edge.
                        for (int i = 0; newlink && i < locationLinks.size(); i++) {
                            MetaLocationEdge link = locationLinks.get(i);
                            if (link.isLinkSet(mySourceMetaLocation, myTargetMetaLocation)) {
                                link.addEdge(e);
                                newlink = false;
                            }
                        }

                        sourceTargetSearchTimer = sourceTargetSearchTimer + ((System.currentTimeMillis() - sourceTargetSearchTime) / 1000F);

                        if (newlink) {
                            // A pair not yet seen starts a new MetaLocationEdge seeded with this
                            // edge.
                            locationLinks.add(new MetaLocationEdge(mySourceMetaLocation, myTargetMetaLocation, e));
                        }
                    }
                }

                sourceTargetTimer = sourceTargetTimer + ((System.currentTimeMillis() - sourceTargetTime2) / 1000F);
            }

            System.out.println("\t^^^^^^^ ending source node array list searches "
                    + sourceTargetArrayListTimer + " seconds to complete\n");

            System.out.println("\t^^^^^^^ ending source target search elapsed "
                    + sourceTargetSearchTimer + " seconds to complete\n");

            System.out.println("\t^^^^^^^ ending source target loops elapsed "
                    + sourceTargetTimer + " seconds to complete\n");

            long end = System.currentTimeMillis() - timer;
            System.out.println("\t^^^^^^^ ending computing edge link list "
                    + (end / 1000F) + " seconds to complete\n");
        }

        long timer2 = System.currentTimeMillis();

        // Events are off during the bulk insert. Each link becomes one edge weighted by
        // MetaLocationEdge.getValue, narrowed to float.
        regionRegionNetwork.setEnableEvents(false);
        for (MetaLocationEdge mle : locationLinks) {
            regionRegionNetwork.addEdge(new Edge(regionRegionNetwork, mle.getSource().getOrgNode(), mle.getTarget().getOrgNode(),
                    (float) (mle.getValue())));
        }
        regionRegionNetwork.setEnableEvents(true);

        long end2 = System.currentTimeMillis() - timer2;
        System.out.println("\t^^^^^^^ ending adding edges " + (end2 / 1000F) + " seconds to complete\n");
        System.out.println("found " + locationLinks.size() + " links");

        long end3 = System.currentTimeMillis();
        System.out.println("^^^^^^^ ending computeEdgesToDisplay " + ((end3 - start) / 1000F) + " seconds to complete\n");
    }

    /**
     * Returns the meta locations of the region nodes adjacent to {@code on}.
     */
    public ArrayList<MetaLocation> getOrgNodeMetaLocations(OrgNode on) {
        // Regions are found through adjacency, not the index: each neighbour in the nodeset with
        // the region id is looked up in orgNodeMap. The contains check keeps each region once, and
        // a node with no region neighbour gives an empty list.
        ArrayList<MetaLocation> mySourceMetaLocationList = new ArrayList();
        List<OrgNode> sn = on.getNeighborNodes();
        for (OrgNode n : sn) {
            if (n.getContainer().getId().equals(REGION_ID)) {
                MetaLocation mySourceMetaLocation = orgNodeMap.get(n);
                if (!mySourceMetaLocationList.contains(mySourceMetaLocation)) {
                    mySourceMetaLocationList.add(mySourceMetaLocation);
                }
            }
        }
        return mySourceMetaLocationList;
    }

    protected void recalibrateNetworkScale() {

        Nodeset regionNodeset = matrix.getOrCreateNodeClass(REGION_ID, REGION_TYPE);
        // Clears regions and their graphs just as a clustering pass does, leaving the matrix
        // without regions until the next updateModel.
        regionNodeset.clearNodes();

        // remove any prior networks that connect region to any other nodes
        for (Graph g : matrix.getGraphsAssociatedWithNodeset(regionNodeset)) {
            matrix.removeGraph(g);
        }
        int nodecount = 0;
        Set<String> nodesets = getLocationNodesets();
        Envelope extent = new Envelope();

        for (String id : nodesets) {
            for (OrgNode node : matrix.getNodeset(id).getNodeList()) {
                Geometry geom = getOrgNodeLocation(node);
                if (geom != null) {
                    nodecount++;
                    extent.expandToInclude(geom.getEnvelopeInternal());
                }
            }
        }

        // Half the bounding-box area over the located node count: a 2 by 1 extent with 10 nodes
        // gives 0.5·2·1/10 = 0.1. A single node gives a zero extent and a factor of 0. With no
        // nodes the empty envelope has zero size and the division is 0/0, i.e. NaN.
        double regionArea = 0.5 * extent.getHeight() * extent.getWidth();
        double avgRegionArea = regionArea / nodecount;
        this.densityScalingFactor = avgRegionArea;
    }

    public DynamicMetaNetwork createDynamicMetaNetworkFromPlaces() {
        // Exports the current regions and links as they stand; no recompute happens first.
        return createDynamicMetaNetworkFromPlaces(getLocations(), getLocationLinks());
    }

    /**
     * Creates a new {@link DynamicMetaNetwork} that represents the current
     * relationships between the {@code MetaLocation}s and (possibly agglomerated)
     * {@code MetaLocationEdge}s represented in this class.
     *
     * @return
     */
    public DynamicMetaNetwork createDynamicMetaNetworkFromPlaces(final ArrayList<MetaLocation> locations,
            final ArrayList<MetaLocationEdge> locationLinks) {

        // Only a trail set carrying its own dynamic network takes the keyframe-aware path. Every
        // other case wraps the single MetaMatrix from createMetaMatrixFromPlaces in a new
        // DynamicMetaNetwork, whatever dynamicMetaMatrix holds.
        DynamicMetaNetwork dynamicMetaMatrix = matrix.getDynamicMetaMatrix();
        
        if (selectedTrailSet != null) {
            if (selectedTrailSet.getDynamicMetaNetwork() != null) {
               return createDynamicMetaNetworkFromTrailSetPlaces(locations, locationLinks);
            } else {
                MetaMatrix metaMatrix = createMetaMatrixFromPlaces(locations, locationLinks);
                return new DynamicMetaNetwork(metaMatrix);
            }
        } else {
            if (dynamicMetaMatrix != null && !(dynamicMetaMatrix.isMetaMatrixEmulation())) {
                MetaMatrix metaMatrix = createMetaMatrixFromPlaces(locations, locationLinks);
                return new DynamicMetaNetwork(metaMatrix);
            } else {
                MetaMatrix metaMatrix = createMetaMatrixFromPlaces(locations, locationLinks);
                return new DynamicMetaNetwork(metaMatrix);
            }
        }
    }

    public TrailSet createTrailSetFromPlaces() {
        // Returns null unless the model was built from a TrailSet.
        if (!isTrailSet()) {
            return null;
        }
        TrailSet temp = null;

        Nodeset locationNodeset = matrix.getNodeset(REGION_ID);
        // The new location nodeset takes the trail set's location nodeset id and the LOCATION_ID
        // type, and is filled with the live region nodes themselves.
        Nodeset clonedNodeset = new Nodeset(getTrailSet().getLocations().getId(), LOCATION_ID, null);
        
        for(OrgNode node : locationNodeset.getNodeList()){
            clonedNodeset.addNode(node);
            MetaLocation ml = orgNodeMap.get(node);
            // Coordinates are written onto the region nodes of the live matrix: latitude from
            // index 0 of the weighted centre and longitude from index 1.
            node.addProperty("latitude", "number", ""+ml.getWeightedCenter()[0]);
            node.addProperty("longitude", "number", ""+ml.getWeightedCenter()[1]);
        }

        temp = new TrailSet(getTrailSet().getId(), getTrailSet().getSubjects(), clonedNodeset);
        // Each trail is rebuilt against the new nodeset. Every waypoint and both ends of every
        // segment are moved to their region node, and their times are kept.
        for (Trail trail : getTrailSet().getTrails()) {
            OrgNode subject = trail.getSubject();
            Trail ttrail = temp.getOrCreateTrail(subject);
            // Trails for which getOrCreateTrail gives null are left out.
            if (ttrail == null) {
                continue;
            }
            for (Map.Entry<Date, Waypoint> entry : trail.getPointMap().entrySet()) {
                Waypoint prev = (Waypoint) entry.getValue();

                OrgNode myLocationNode = prev.getLocation();

                // Waypoints without a location are logged and dropped.
                if (myLocationNode == null) {
                    System.out.println("can't find: location" + prev);
                    continue;
                }

                OrgNode censoredClone = null;
                OrgNode mySourceClone;
                // Locations in no region keep their original node in the new trail.
                MetaLocation myLocationNodeCluster = getClusterLocation(myLocationNode);
                // A location with no region keeps its original node, so the new trail can refer to
                // nodes outside the region nodeset.
                if (myLocationNodeCluster == null) {
                    System.out.println("Not a geographic location: " + myLocationNode.getId());
                    mySourceClone = myLocationNode;
                } else {
                    mySourceClone = myLocationNodeCluster.getOrgNode();
                    // Checked only with assertions enabled: a cluster's node must belong to the
                    // region nodeset read above.
                    assert (locationNodeset == mySourceClone.getContainer());
                }

                ttrail.addWaypoint(new Waypoint(subject, mySourceClone, entry.getKey(), false));
            }

            for (Map.Entry<Date, Segment> entry : trail.getSegMap().entrySet()) {
                Segment seg = (Segment) entry.getValue();
                OrgNode startNode = seg.getStart().getLocation();
                OrgNode endNode = seg.getEnd().getLocation();

                OrgNode censoredClone = null;
                OrgNode mySourceClone;
                MetaLocation startNodeCluster = getClusterLocation(startNode);
                // Start and end are resolved independently by the waypoint rule, so one end may
                // stay an original location while the other becomes a region.
                if (startNodeCluster == null) {
                    System.out.println("Not a geographic location: " + startNode.getId());
                    mySourceClone = startNode;
                } else {
                    mySourceClone = startNodeCluster.getOrgNode();
                    assert (locationNodeset == mySourceClone.getContainer());
                }

                OrgNode myTargetClone;
                MetaLocation endNodeCluster = getClusterLocation(endNode);
                if (endNodeCluster == null) {
                    System.out.println("Not a geographic location: " + endNode.getId());
                    myTargetClone = endNode;
                } else {
                    myTargetClone = endNodeCluster.getOrgNode();
                    assert (locationNodeset == myTargetClone.getContainer());
                }
                ttrail.addSegment(new Segment(subject, mySourceClone, seg.getStart().getTime(),
                        myTargetClone, seg.getEnd().getTime()));
            }
            temp.addTrail(ttrail);

        }

        return temp;
    }

    private MetaLocation getClusterLocation(OrgNode node) {
        // Returns the first non-null region adjacent to the node, in getNeighborNodes order. A
        // location in several attribute regions is thus mapped to just one of them.
        for (MetaLocation ml : getOrgNodeMetaLocations(node)) {
            if (ml != null) return ml;
        }
        return null;
    }

    public DynamicMetaNetwork createDynamicMetaNetworkFromTrailSetPlaces(final ArrayList<MetaLocation> locations,
           final ArrayList<MetaLocationEdge> locationLinks) {

        // Both a trail set and its dynamic network are required, and both checks run before any
        // copying.
        if (selectedTrailSet == null) {
            throw new IllegalArgumentException("This action requires a non-null selectedTrailSet");
        }

        DynamicMetaNetwork dmnSource = selectedTrailSet.getDynamicMetaNetwork();

        if (dmnSource == null) {
            throw new UnsupportedOperationException("This action requires a selectedTrailSet "
                    + "with a non-null DynamicMetaNetwork");
        }
        ArrayList<MetaLocation> myMetaLocations = null;
        // A null argument falls back to the current regions; links below follow the same rule.
        if (locations == null) {
            myMetaLocations = getLocations();
        }else{
            myMetaLocations = locations;
        }
        ArrayList<MetaLocationEdge> myMetaEdgeLinks = null;
        if (locationLinks == null) {
            myMetaEdgeLinks = getLocationLinks();
        }else{
            myMetaEdgeLinks = locationLinks;
        }

        // The copy made by the DynamicMetaNetwork constructor is the one edited. Cluster nodes and
        // region links go only into its first keyframe.
        DynamicMetaNetwork dmnClone = new DynamicMetaNetwork(dmnSource);

        MetaMatrix clone = (MetaMatrix) dmnClone.getKeyframeList().get(0); // Get first keyframe

        // The ClusterLocation nodeset is emptied before refilling, so only the regions passed in
        // appear in it.
        Nodeset locationNodeset = clone.getOrCreateNodeClass(STORED_REGION_ID, LOCATION_TYPE);
        locationNodeset.clearNodes();

        Map<String, OrgNode> mappedFinder = new HashMap();
        Map<MetaLocation, OrgNode> reverseOrgNodeMap = new HashMap();

        for (int i = 0; i < myMetaLocations.size(); ++i) {

            MetaLocation ml = myMetaLocations.get(i);
            // Cluster node ids contain a space and the region's index in the list, e.g.
            // "ClusterLocation 0".
            OrgNode clusterLocation = locationNodeset.createNode(STORED_REGION_ID + " " + i, STORED_REGION_ID + " " + i);

            // Latitude comes from index 1 and longitude from index 0 of the weighted centre, the
            // reverse of createTrailSetFromPlaces.
            clusterLocation.addProperty("latitude", "number", ml.getWeightedCenter()[1] + "");
            clusterLocation.addProperty("longitude", "number", ml.getWeightedCenter()[0] + "");

            reverseOrgNodeMap.put(ml, clusterLocation);
            for (OrgNode node : ml.getLocations()) {
                // Keys are node ids of the region's locations, so a location id held by several
                // regions maps to the last of them in list order.
                mappedFinder.put(node.getId(), clusterLocation);
            }
        }

        // for each key frame, find and remap the appropriate
        // "ClusterLocation" etc. links
        for (Date keyFrameDate : dmnClone.getAllDatesList()) {

            // Every date is visited. A date that is both a keyframe and a delta date ends up
            // handled as a delta frame, since the second lookup replaces the first.
            IMetaNetwork network = null;
            INodeClass clusterNodeClass = null;

            boolean isDeltaFrame = false;
            if (dmnClone.isKeyframeDate(keyFrameDate)) {

                network = dmnClone.getKeyframeMetaNetwork(keyFrameDate);
                clusterNodeClass = network.getOrCreateNodeClass(STORED_REGION_ID, LOCATION_TYPE);
            }

            if (dmnClone.isDeltaDate(keyFrameDate)) {

                isDeltaFrame = true;
                network = dmnClone.getDeltaMetaNetwork(keyFrameDate);
                clusterNodeClass = network.getOrCreateNodeClass(STORED_REGION_ID, LOCATION_TYPE);
            }

            // Dates with neither kind of network are skipped.
            if (network == null) {
                continue;
            }
            // create a network for each nodeClass -ClusterLoc pair
            List<INodeClass> myNodesets = network.getNodeClassList();

            for (INodeClass currentNodeClass : myNodesets) {

                // The cluster class is not linked to itself here; region links are added
                // separately at the end.
                if (currentNodeClass == clusterNodeClass) {
                    continue;
                }

                // For keyframes, a "<class id>--ClusterLocation" graph is ensured for each class
                // before its nodes are examined.
                if (!isDeltaFrame) {
                    MetaMatrix myMetaMatrix = MetaMatrix.class.cast(network);

                    Graph agglomeratedNetwork = myMetaMatrix.getOrCreateNetwork(currentNodeClass.getId() + "--" + STORED_REGION_ID,
                            (Nodeset) currentNodeClass,
                            (Nodeset) clusterNodeClass);
                }

                List<INode> logicalNodes = currentNodeClass.getNodeList();

                for (INode n : logicalNodes) {
                    // Only nodes whose id matches a location of some region take part; all others
                    // are left unchanged.
                    OrgNode myClusterLOC = mappedFinder.get(n.getId());
                    if (myClusterLOC == null) {
                        continue;
                    }

                    OrgNode clusterLocation = null;
                    if (isDeltaFrame) {
                        DeltaMetaNetworkFactory.DeltaMetaNetwork dmn = DeltaMetaNetworkFactory.DeltaMetaNetwork.class.cast(network);

                        DeltaInterfaces.IDeltaNode sn = (DeltaInterfaces.IDeltaNode) n;
                        // In delta frames only nodes being added are remapped; nodes with any
                        // other operation are skipped.
                        if (sn.getOperation() == DeltaInterfaces.Operation.ADD) {
                            // The cluster node is referenced with a NULL operation, so the delta
                            // does not add or remove it and only uses it as a link end.
                            DeltaMetaNetworkFactory.DeltaNode clearingNode = dmn.getOrCreateNode(
                                    (DeltaMetaNetworkFactory.DeltaNodeClass) clusterNodeClass, myClusterLOC.getId(),
                                    DeltaInterfaces.Operation.NULL);
                            for (Object base : dmn.getNetworkByNodeClass((DeltaMetaNetworkFactory.DeltaNodeClass) currentNodeClass)) {
                                DeltaMetaNetworkFactory.DeltaNetwork delta = (DeltaMetaNetworkFactory.DeltaNetwork) base;

                                for (DeltaMetaNetworkFactory.DeltaLink deltaLink : delta.getLinks()) {
                                    // For every delta link touching the added location, the node
                                    // at the other end gets a new ADD link to the cluster node.
                                    // That link goes in a network named after the other node's
                                    // class.
                                    DeltaMetaNetworkFactory.DeltaNode inbounds = deltaLink.getAlter((DeltaMetaNetworkFactory.DeltaNode) n);
                                    if (inbounds == null) {
                                        continue;
                                    }
                                    DeltaMetaNetworkFactory.DeltaNodeClass sourceNC = inbounds.getContainer();

                                    DeltaInterfaces.IDeltaNetwork dn = dmn.getOrCreateNetwork(sourceNC.getId() + "--" + STORED_REGION_ID,
                                            sourceNC,
                                            (DeltaMetaNetworkFactory.DeltaNodeClass) clusterNodeClass);

                                    DeltaMetaNetworkFactory.DeltaLink edge = new DeltaMetaNetworkFactory.DeltaLink(dn, inbounds,
                                            (DeltaMetaNetworkFactory.DeltaNode) clearingNode, DeltaInterfaces.Operation.ADD);
                                    dn.addLink(edge);
                                }
                            }

                        } else {
                            continue;
                        }
                    } else {
                        // In keyframes the cluster node is copied into this frame's cluster class.
                        // Each neighbour of the copy gets a weight-1 edge to it, in a graph named
                        // from the neighbour's id.
                        OrgNode clonedLOC = new OrgNode(myClusterLOC, (Nodeset) clusterNodeClass);
                        for (OrgNode n2 : clonedLOC.getNeighborNodes()) {
                            Graph neighborNetwork = MetaMatrix.class.cast(network).getOrCreateNetwork(n2.getId() + "--" + STORED_REGION_ID,
                                    (Nodeset) n2.getContainer(),
                                    (Nodeset) clusterNodeClass);
                            Edge e = new Edge(neighborNetwork, n2, clonedLOC, 1F);
                            neighborNetwork.addEdge(e);
                        }
                    }

                }

            }
        }
        // add region links
        Graph agglomeratedNetwork = clone.getOrCreateNetwork(STORED_REGION_ID + "--" + STORED_REGION_ID,
                locationNodeset,
                locationNodeset);
        // Each region link becomes a ClusterLocation--ClusterLocation edge weighted by the link's
        // value. Endpoints missing from the nodeset only cause a message, and the edge is added
        // anyway.
        for (MetaLocationEdge mle : myMetaEdgeLinks) {
            OrgNode src = reverseOrgNodeMap.get(mle.getSource());
            OrgNode tar = reverseOrgNodeMap.get(mle.getTarget());

            if (!locationNodeset.containsNode(src) || !locationNodeset.containsNode(tar)) {
                System.err.println("Nodes not found");
            }

            Edge mod = new Edge(agglomeratedNetwork, src, tar, (float) mle.getValue());
            agglomeratedNetwork.addEdge(mod);
        }
        // Setting the type last makes the nodeset end with the location type even if
        // getOrCreateNodeClass reused an existing nodeset of another type.
        locationNodeset.setType(LOCATION_TYPE);
        return dmnClone;
    }

    /**
     * Creates a new {@code MetaMatrix} that represents a copy of the current
     * situation of {@code this}, updated to reflect the visible {@code
     * MetaLocation} concepts and links generated by {@link GISController}.
     *
     * @return
     */
    public MetaMatrix createMetaMatrixFromPlaces(final ArrayList<MetaLocation> locations,
            final ArrayList<MetaLocationEdge> locationLinks) {

        ArrayList<MetaLocation> myMetaLocations = null;
        if (locations == null) {
            myMetaLocations = getLocations();
        } else {
            myMetaLocations = locations;
        }
        ArrayList<MetaLocationEdge> myMetaEdgeLinks = null;
        if (locationLinks == null) {
            myMetaEdgeLinks = getLocationLinks();
        } else {
            myMetaEdgeLinks = locationLinks;
        }
        MetaMatrix clone = null;
        // The copy starts from the matrix that ViewModelUtilities builds from the controller's
        // view model and the source matrix, so gisController must be non-null here.
        clone = ViewModelUtilities.getVisibleMetaMatrix(gisController.getViewModel(), matrix);

        Nodeset locationNodeset = clone.getOrCreateNodeClass(STORED_REGION_ID, LOCATION_TYPE);
        locationNodeset.clearNodes();

        Map<String, OrgNode> mappedFinder = new HashMap();
        Map<MetaLocation, OrgNode> reverseOrgNodeMap = new HashMap();

        for (int i = 0; i < myMetaLocations.size(); ++i) {

            MetaLocation ml = myMetaLocations.get(i);
            // Here ids have no space (e.g. ClusterLocation0), while labels do.
            OrgNode clusterLocation = locationNodeset.createNode(STORED_REGION_ID + i, STORED_REGION_ID + " " + i);

            clusterLocation.addProperty("latitude", "number", ml.getWeightedCenter()[1] + "");
            clusterLocation.addProperty("longitude", "number", ml.getWeightedCenter()[0] + "");

            reverseOrgNodeMap.put(ml, clusterLocation);
            // Every node a region holds under each source nodeset id is mapped, provided its
            // nodeset is visible. A node held by several regions keeps the last region processed.
            for (String id : matrix.getNodesetIds()) {
                ArrayList<OrgNode> locatedNodes = ml.getNodeset(id);
                if (locatedNodes != null) {
                    for (OrgNode node : locatedNodes) {
                        if (gisController.isNodesetVisible(node.getContainer())) {
                            mappedFinder.put(node.getId(), clusterLocation);
                        }
                    }
                }
            }
        }

        // Discard the nodes that are not mapped to any region nodes.
        for (String id : matrix.getNodesetIds()) {
            // Each source nodeset is removed from the copy. Location-typed ones stay removed; all
            // others are rebuilt below with only their region-mapped nodes.
            Nodeset sourceNodeset = matrix.getNodeset(id);
            if (sourceNodeset == locationNodeset) { // skip over the new location nodeset
                continue;
            } else {
                clone.removeNodeset(sourceNodeset);
            }
            if (sourceNodeset.getType().equalsIgnoreCase(LOCATION_TYPE)) {
                continue;
            }

            // The nodeset is recreated empty from the source definition and then refilled, so
            // unmapped nodes drop out of the export.
            Nodeset destinationNodeset = clone.getOrCreateNodeClass(sourceNodeset);
            destinationNodeset.clearNodes();
            Graph destinationNetwork = clone.getOrCreateNetwork(sourceNodeset.getId() + "--" + STORED_REGION_ID,
                    destinationNodeset,
                    locationNodeset);
            List<OrgNode> nodes = sourceNodeset.getNodeList();
            // Agent a1 mapped to ClusterLocation3 becomes a copy of a1 in the new nodeset plus a
            // weight-1 edge a1→ClusterLocation3 in Agent--ClusterLocation. An unmapped a2 is
            // omitted.
            for (int i = nodes.size() - 1; i >= 0; --i) {
                OrgNode x = mappedFinder.get(nodes.get(i).getId());
                if (x == null) {
                    continue;
                } else {
                    OrgNode temp = new OrgNode(nodes.get(i), destinationNodeset);
                    destinationNodeset.addNode(temp);

                    // update the non-location to location relationships
                    Edge edge = new Edge(destinationNetwork, temp, x, 1F);
                    destinationNetwork.addEdge(edge);
                }
            }

            destinationNetwork.getEdgeCount();
        }

        // update the location translation links
        Graph agglomeratedNetwork = clone.getOrCreateNetwork(STORED_REGION_ID + "--" + STORED_REGION_ID,
                locationNodeset,
                locationNodeset);
        // As in the trail export, links whose regions are missing only produce a message and are
        // still added.
        for (MetaLocationEdge mle : myMetaEdgeLinks) {
            OrgNode src = reverseOrgNodeMap.get(mle.getSource());
            OrgNode tar = reverseOrgNodeMap.get(mle.getTarget());

            if (!locationNodeset.containsNode(src) || !locationNodeset.containsNode(tar)) {
                System.err.println("Nodes not found");
            }

            Edge mod = new Edge(agglomeratedNetwork, src, tar, (float) mle.getValue());
            agglomeratedNetwork.addEdge(mod);
        }
        locationNodeset.setType(LOCATION_TYPE);

        // hide the raw region nodeset
        Nodeset regionsNodeset = clone.getNodeset(REGION_ID);
        // The scratch region nodeset is taken out of the export, so only ClusterLocation stands
        // for places.
        clone.removeNodeset(regionsNodeset);

        return clone;
    }

    /* Event handling */

    /**
     * addNetworkChangeListener
     */
    public synchronized void addNetworkChangeListener(LocationNetworkListener listener) {
        // Listeners are kept by type in a Swing EventListenerList. Adding, removing and firing are
        // all synchronized on this object.
        listenerList.add(LocationNetworkListener.class, listener);
    }

    /**
     * removeNetworkChangeListener
     */
    public synchronized void removeNetworkChangeListener(LocationNetworkListener listener) {
        listenerList.remove(LocationNetworkListener.class, listener);
    }

    /**
     * fireNetworkChange
     */
    protected synchronized void fireNetworkChange(LocationNetworkEvent e) {
        EventListener[] listeners;
        LocationNetworkEvent change;
        int i;

        listeners = listenerList.getListeners(LocationNetworkListener.class);
        change = e;

        System.out.println("pre-firing change in EDT? " + EventQueue.isDispatchThread() + ", " + Thread.currentThread().getId());

        // Listeners are called synchronously on the calling thread, which may or may not be the
        // event dispatch thread, as the printed check reports.
        for (i = 0; i < listeners.length; i++) {
            ((LocationNetworkListener) listeners[i]).networkChanged(change);
        }
    }

    public static boolean isTempNodeset(Nodeset nodeset) {
        // A nodeset counts as temporary only by having the region id; its type is not consulted.
        if (nodeset.getId().equals(REGION_ID)) {
            return true;
        }
        return false;
    }

    public static boolean isTempGraph(Graph graph) {
        // A graph is temporary if either end is the region nodeset. That covers the "--region"
        // membership graphs and region--region.
        if (isTempNodeset(graph.getSourceNodeClass()) || isTempNodeset(graph.getTargetNodeClass())) {
            return true;
        }
        return false;
    }

    public boolean isTrailSet() {
        return (selectedTrailSet != null);
    }

    public ArrayList<MetaLocationEdge> getLocationLinks() {
        // Returns the live list, which the next computeEdgesToDisplay clears and refills.
        return locationLinks;
    }

    public void setLocationLinks(ArrayList<MetaLocationEdge> locationLinks) {
        // Replaces the list object. Later passes clear and fill whichever list is set, including
        // one the caller still holds.
        this.locationLinks = locationLinks;
    }

    public ArrayList<MetaLocation> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<MetaLocation> locations) {
        // The next clustering pass clears and refills whichever list is set here.
        this.locations = locations;
    }

    public MetaMatrix getMatrix() {
        return matrix;
    }

    public TrailSet getTrailSet() {
        return selectedTrailSet;
    }

    public double getNetworkScale() {
        return networkScale;
    }

    public void setNetworkScale(double networkScale) {
        // Any change reruns the whole DBSCAN and edge computation at once.
        this.networkScale = networkScale;

        updateModel();
    }

    public void setRelativeNetworkScale(double networkScalingFactor) {
        // A factor of 0.5 with a densityScalingFactor of 0.02 gives a radius of 0.01.
        // densityScalingFactor comes from recalibrateNetworkScale, so reconfigure must have run.
        this.networkScale = networkScalingFactor * this.densityScalingFactor;
        updateModel();
    }

    private IViewModel getViewModel() {
        if (gisController == null) {
            return null;
        } else {
            return gisController.getViewModel();
        }
    }

    protected ArrayList<OrgNode> getNodesAtLocation(OrgNode location) {

        HashSet<OrgNode> nodesAtLocation = new HashSet();
        // Gathers the nodes placed at a location through located-at graphs only, leaving out
        // region nodes. The HashSet removes duplicates from parallel edges, so the returned order
        // is unspecified.
        for (Edge edge : location.getIncidentEdges()) {
            if (!isLocatedAtNetwork(edge.getGraph())) {
                continue;
            }
            OrgNode node = edge.getAlter(location);
            if (!isTempNodeset(node.getContainer())) {
                nodesAtLocation.add(node);
            }
        }
        return new ArrayList(nodesAtLocation);
    }

    public ArrayList<MetaLocation> getLocationsContainedBy(BoundingRegion source) {
        // create search envelope
        Envelope searchBounds = new Envelope(source.getMin(1), source.getMax(1), source.getMin(0), source.getMax(0));
        // The envelope takes x from dimension 1 and y from dimension 0 of the bounding region.
        // Matching index items are location nodes, which are mapped to regions through adjacency.
        List queryResult = spatialIndex.containsQuery(searchBounds);
        // A set, so regions reached from several locations appear only once.
        HashSet<MetaLocation> metalocations = new HashSet();
        for (Object obj : queryResult) {
            ArrayList<MetaLocation> mlList = getOrgNodeMetaLocations((OrgNode) obj);
            if (mlList == null || mlList.isEmpty()) {
                continue;
            }
            metalocations.addAll(getOrgNodeMetaLocations((OrgNode) obj));
        }
        return new ArrayList(metalocations);
    }

    public ArrayList<MetaLocation> getLocationsContainedBy(double x, double y, double radius) {
        // A degenerate envelope at (x, y), searched with the given radius.
        Envelope searchBounds = new Envelope(x, x, y, y);
        List queryResult = spatialIndex.distanceQuery(searchBounds, radius);

        HashSet<MetaLocation> metalocations = new HashSet();
        for (Object obj : queryResult) {
            ArrayList<MetaLocation> mlList = getOrgNodeMetaLocations((OrgNode) obj);
            if (mlList != null && !mlList.isEmpty()) {
                metalocations.addAll(getOrgNodeMetaLocations((OrgNode) obj));
            }
            // Nodes placed at a found location also contribute their regions.
            for (OrgNode on : getNodesAtLocation((OrgNode) obj)) {
                mlList = getOrgNodeMetaLocations(on);
                if (mlList == null || mlList.isEmpty()) {
                    continue;
                }
                metalocations.addAll(getOrgNodeMetaLocations(on));
            }
        }
        return new ArrayList(metalocations);
    }

    public ArrayList<MetaLocation> getNearestLocations(double x, double y) {
        // not implemented; always returns an empty list
        ArrayList<MetaLocation> result = new ArrayList();
        return result;
    }

    public Envelope getBounds() {
        // Null when no node was indexed. The index must exist, i.e. reconfigure must have run.
        return ((Envelope) spatialIndex.getBounds());
    }

    @Override
    public void subMetaNetworkChanged(SubMetaNetworkChangeEvent e) {
        // Every sub-network change triggers a full recompute on the notifying thread.
        updateModel();
    }

    public void setVisibleSubNetwork(SubMetaNetwork visibleSubNetwork) {
        // Unregisters from the previous sub-network first, so only one drives updates. The
        // argument must be non-null, since it is registered without a check.
        if (this.visibleNetwork != null) {
            this.visibleNetwork.removeSubMetaNetworkChangeListener(this);
        }
        this.visibleNetwork = visibleSubNetwork;
        this.visibleNetwork.addSubMetaNetworkChangeListener(this);
    }
}
