/*
 * Groups graph nodes that share a map position into one aggregate marker and derives its geometry,
 * label, colour and aggregated values. Geometry comes from the location list: addLocation grows a
 * bounding envelope and running coordinate sums, which back the centres, the same-location test,
 * the convex hull and the hexagon graphics. Member nodes come from addOrgNode, which files each
 * under its nodeset id, clears the cached measure and records an edge in a per-nodeset region
 * network. Label, colour, majority type and the measure and property aggregates all read that
 * nodeset map.
 */
package edu.cmu.casos.gis.model;

import com.bbn.openmap.omGraphics.OMAreaList;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.index.ItemVisitor;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SimpleViewableNode;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gis.util.Aggregator;
import edu.cmu.casos.gis.util.ColorAggregator;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.NewMeasure;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.Defaults;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.batik.ext.awt.geom.Polygon2D;

/**
 * The Location class aggregates the nodes which are at the same coordinates.
 */
// Todo: Why does this class extend ViewableNode? ViewableNodes do not have a geometry or location
public class MetaLocation extends SimpleViewableNode {
    /**
     * Only stored and returned by its accessors; nothing else in this class reads it.
     */
    private boolean isAreaOfInfluence = false;
    /**
     * Constant true, so getLabel returns any title set through setTitle instead of building one.
     */
    private final boolean customTitleToggle=true;
    public enum LocationShape {POINT, CIRCLE, POLYGON, RECTANGLE};
    private LocationNetwork locationNetwork;

    /**
     * Nodes whose geometries define this location's extent, centre, hull and hexagons; this list
     * is separate from the member nodes in nodeMap.
     */
    private final ArrayList<OrgNode> locations;
    /**
     * Member nodes keyed by their container id, which the label prints as the nodeset id; lists
     * are created on first use, so none is ever empty.
     */
    private final HashMap<String, ArrayList<OrgNode>> nodeMap;
    /**
     * Index 0 accumulates x and index 1 accumulates y over each location whose geometry is known.
     */
    private final float sum[], sumSquares[];
    /**
     * Union of the envelopes of every location with a geometry; it stays a null envelope until the
     * first one is added.
     */
    private final Envelope env;

    private OrgNode primaryNode=null;
    private String title=null;
    /**
     * A null id forces getMeasure to recompute, because equals on null is false.
     */
    private String cachedMeasureId;
    private double cachedMeasure;
    private Aggregator.Type cachedAggregatorType;

    /**
     * Public and left null by the constructor; isSameLocation matches by geometry only once a
     * caller sets POINT or POLYGON.
     */
    public LocationShape shape;

    /**
     * Incremented once per addOrgNode call, so a node added twice counts twice; getLabel uses it
     * to pick the single-node form.
     */
    int numOrgNodes;

    public void setTitle(String title){
        this.title=title;
    }

    public MetaLocation(LocationNetwork locationNetwork, OrgNode orgNode) {
        super(orgNode);
        assert orgNode != null;
        this.locationNetwork = locationNetwork;
        this.shape = null;
        this.locations = new ArrayList<OrgNode>();
        this.nodeMap = new HashMap<String, ArrayList<OrgNode>>();
        this.sum = new float[2];
        this.sumSquares = new float[2];
        this.env = new Envelope();

        Arrays.fill(sum, 0);
        Arrays.fill(sumSquares, 0);

        numOrgNodes = 0;
    }

    public OrgNode getPrimaryNode(){
        return this.primaryNode;
    }

    public void setPrimaryNode(OrgNode primaryNode){
        this.primaryNode = primaryNode;
    }


    /**
     * The node is listed even when it has no geometry, in which case the envelope and sums stay as
     * they were.
     */
    public void addLocation(OrgNode orgNode) {
        locations.add(orgNode);

        Geometry p = locationNetwork.getOrgNodeLocation(orgNode);

        if(p == null){
            return;
        }
        env.expandToInclude(p.getEnvelopeInternal());
        // The running sums use the centre of this node's own geometry.
        Coordinate c = p.getEnvelopeInternal().centre();
        sum[0] += c.x;
        sum[1] += c.y;
        sumSquares[0] += c.x*c.x;
        sumSquares[1] += c.y*c.y;
    }

    /**
     * Counts members across all nodesets, e.g. two agents and three places give 5.
     */
    public int getSize(){
        int size = 0;
        for (ArrayList<OrgNode> list : nodeMap.values()) {
            size += list.size();
        }
        return size;
    }

    /**
     * Besides filing the node, this clears the measure cache and links this location's own node to
     * the new member with weight 1 in the network named "region--" plus the nodeset id, created on
     * first use.
     */
    public void addOrgNode(final OrgNode orgNode) {
        final String typeName = orgNode.getContainer().getId();
        ArrayList<OrgNode> list = nodeMap.get(typeName);
        if (list == null) {
            list = new ArrayList<OrgNode>();
            nodeMap.put(typeName, list);
        }
        list.add(orgNode);
        this.cachedMeasureId = null;
        numOrgNodes++;

        Graph regionNetwork = getOrgNode().getMetaMatrix().getOrCreateNetwork("region--" + typeName,
            getOrgNode().getContainer(), orgNode.getContainer());
        regionNetwork.addEdge(new Edge(regionNetwork, getOrgNode(), orgNode, 1f));
    }


    /** Whether the given node is at the same location as this one. */
    public boolean isSameLocation(OrgNode orgNode){

        // Membership is checked first, so a member matches whatever the shape or geometry.
        if(contains(orgNode)){
            return true;
        }

        Geometry loc2 = locationNetwork.getOrgNodeLocation(orgNode);

        if(loc2 != null){

            Envelope env2 = loc2.getEnvelopeInternal();

            // For POINT the two envelopes must be exactly equal; CIRCLE, RECTANGLE or a null shape
            // never match here.
            if(this.shape == LocationShape.POINT){

                return this.env.equals(env2);

            } else if(this.shape == LocationShape.POLYGON){

                // Touching or overlapping the envelope is enough for POLYGON, since intersects
                // already holds whenever contains does.
                return this.env.contains(env2) || this.env.intersects(env2);

            }
        }
        return false;

    }

    /**
     * Looks only in the list for the node's own nodeset, so the same node filed under another key
     * is not found.
     */
    public boolean contains(OrgNode orgNode){
        final String typeName = orgNode.getContainer().getId();
        ArrayList<OrgNode> list = nodeMap.get(typeName);
        if(list == null){
            return false;
        } else {
            return list.contains(orgNode);
        }
    }

    /**
     * Builds a hexagon per located node, finds which hexagons overlap, and returns one OMPoly for
     * each isolated hexagon and one OMAreaList holding the union of each overlapping group.
     */
    public List<OMGraphic> getListOfGraphics(){
        List<OMGraphic> list = new ArrayList<OMGraphic>();




        List<Polygon2D> polygonList = new ArrayList<Polygon2D>();

        for( OrgNode node : this.locations ){

            Geometry loc = locationNetwork.getOrgNodeLocation(node);

            if(loc == null ){
                continue;
            }

            // The hexagon is placed at the lower-left corner of the node's envelope, which for a
            // point is the point itself.
            float x = (float)loc.getEnvelopeInternal().getMinX();
            float y = (float)loc.getEnvelopeInternal().getMinY();

            // hexagon around the location, sized by the area radius
            float r = getAreaRadius();
            // Both ratios come from the same fixed angle: xRatio scales the vertical half-height
            // and yRatio the horizontal offset of the four slanted vertices.
            float xRatio = (float)(Math.sin(1.04719755)*r);
            float yRatio = Math.abs((float)(Math.cos(1.04719755)*r));
            float size = 0.8f*Math.abs(xRatio);


            // Seven vertices, the last repeating the first, so the ring closes at (x+r, y).
            float x1[] = {x+r,x+yRatio,x-yRatio,x-r,x-yRatio,x+yRatio,x+r};
            float y1[] = {y,y+size,y+size,y,y-size,y-size,y};

            int numSides = x1.length;
            Polygon2D omp = new Polygon2D(x1, y1, numSides);

            polygonList.add(omp);

        }
        Map<Polygon2D, List<Polygon2D>> intersects = new HashMap<Polygon2D, List<Polygon2D>>();
        // Records for each hexagon every other hexagon whose area overlaps it, building a
        // symmetric adjacency map.
        for (int i=0; i<polygonList.size(); i++){
            Polygon2D pIe =  polygonList.get(i);
            Area area = new Area(pIe);
            List<Polygon2D> intersectedPolygons = intersects.get(pIe);
            if (intersectedPolygons == null){
                intersectedPolygons = new ArrayList<Polygon2D>();
            }
            for (int j=0; j<polygonList.size(); j++) {
                if (i == j) continue;
                Polygon2D pJe = polygonList.get(j);
                Area area2 = new Area(pJe);
                area2.intersect(area);
                try {
                    if (!area2.isEmpty()) {
                        intersectedPolygons.add(pJe);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            intersects.put(pIe, intersectedPolygons);
        }
        Set<Polygon2D> polysGrouped = new HashSet<Polygon2D>();
        for(Map.Entry<Polygon2D, List<Polygon2D>> intersect:intersects.entrySet()){
            Polygon2D pie = intersect.getKey();
            List<Polygon2D> connectedPolys = intersect.getValue();
            // Hexagons already merged into an earlier group are skipped so each group is emitted
            // once.
            if (polysGrouped.contains(pie)) continue;
            // no intersects
            if (connectedPolys.size() < 1){
                PathIterator pathIterator = pie.getPathIterator(null);
                List<Float> flatPoints = new ArrayList<Float>();
                while (!pathIterator.isDone()) {
                    float[] tempCoord = new float[6];
                    pathIterator.currentSegment(tempCoord);
                    // Pairs are stored y first, matching the lat/lon order OMPoly is given below.
                    flatPoints.add(tempCoord[1]);
                    flatPoints.add(tempCoord[0]);
                    pathIterator.next();
                }
                // Drops the pair read from the path's final segment, leaving only the hexagon's
                // vertex pairs.
                flatPoints.remove(flatPoints.size()-1);
                flatPoints.remove(flatPoints.size()-1);
                float[] combindedPolyPoints = new float[flatPoints.size()];
                for (int i=0; i<combindedPolyPoints.length; i++){
                    combindedPolyPoints[i] = flatPoints.get(i);
                }
                OMPoly poly = new OMPoly(combindedPolyPoints, 0, 1);
                System.out.println("Added Single Poly");
                list.add(poly);
                continue;
            }
            // does interect, combined intersecting area
            List<Polygon2D> polygonsToGroup = new ArrayList<Polygon2D>();
            Area area = new Area(pie);
            polysGrouped.add(pie);
            polygonsToGroup.addAll(connectedPolys);
            // Breadth-first walk: the list grows while it is scanned, so neighbours of neighbours
            // are unioned in until the whole connected group is covered.
            for (int i=0; i<polygonsToGroup.size(); i++){
                Polygon2D nextPoly = polygonsToGroup.get(i);
                area.add(new Area(nextPoly));
                polysGrouped.add(nextPoly);
                List<Polygon2D> siblingsOfNextPoly = intersects.get(nextPoly);
                for (Polygon2D sibling : siblingsOfNextPoly){
                    boolean isGrouped = polysGrouped.contains(sibling);
                    isGrouped = isGrouped || polygonsToGroup.contains(sibling);
                    if (isGrouped){
                        continue;
                    } else {
                        polygonsToGroup.add(sibling);
                    }
                }
            }

            PathIterator pathIterator = area.getPathIterator(null);

            List<Float> pathPoints = new ArrayList<Float>();
            OMAreaList separatedShapesInGroup = new OMAreaList();
            // Keeps the sub-shapes of the union as separate outlines instead of joining them into
            // one.
            separatedShapesInGroup.setConnectParts(false);
            while (!pathIterator.isDone()) {

                // path coordinates are x/y (lon/lat); the polygons take lat/lon pairs
                float[] tempCoord = new float[6];
                int ret = pathIterator.currentSegment(tempCoord);
                // A union can hold several closed subpaths; each SEG_CLOSE ends one, which becomes
                // its own OMPoly.
                if (ret != PathIterator.SEG_CLOSE){
                    pathPoints.add(tempCoord[1]); //lon to lat
                    pathPoints.add(tempCoord[0]); //lon to lat
                } else{
                    // wrap path
                    pathPoints.add(pathPoints.get(0));
                    pathPoints.add(pathPoints.get(1));

                    float[] combindedPolyPoints = new float[pathPoints.size()];
                    for (int i = 0; i < combindedPolyPoints.length; i++) {
                        combindedPolyPoints[i] = pathPoints.get(i);
                    }
                    // Starts a fresh list so the next subpath does not carry this one's points.
                    pathPoints = new ArrayList<Float>();
                    OMPoly subShape2 = new OMPoly(combindedPolyPoints, 0, 1);
                    separatedShapesInGroup.add(subShape2);
                }
                pathIterator.next();
            }
            list.add(separatedShapesInGroup);
        }
        return list;
    }

    /**
     * Points contribute their coordinate and other geometries all their vertices; with no located
     * nodes the hull is of an empty point set.
     */
    public Geometry getConvexHull() {
        final ArrayList<Coordinate> list = new ArrayList<Coordinate>();

        for (final OrgNode onode : locations) {
            Geometry loc = locationNetwork.getOrgNodeLocation(onode);

            if(loc == null ){
                continue;
            }

            if (loc instanceof Point) {
                list.add(((Point) loc).getCoordinate());
            } else {
                for (Coordinate crd : loc.getCoordinates()) {
                    list.add(crd);
                }
            }
        }
        final MultiPoint mpoint = GeometryUtilities.factory.createMultiPoint(list.toArray(new Coordinate[0]));
        final Geometry convexHullGeometry = mpoint.convexHull();
        return convexHullGeometry;
    }

    /**
     * Returns the map's live key view rather than a copy.
     */
    public Set<String> getNodesetIDs() {
        return nodeMap.keySet();
    }


    public float[] getCenter() {
        return getWeightedCenter();
    }

    public float[] getGeometricCenter() {
        return new float[]{(float) env.centre().x, (float) env.centre().y};
    }

    /**
     * Divides by every listed location, including those without a geometry; e.g. locations at
     * (1,2) and (3,6) give (2,4), and an empty list gives NaN.
     */
    public float[] getWeightedCenter() {
        final float out[] = new float[sum.length];
        for (int i = 0; i < sum.length; i++) {
            out[i] = sum[i] / locations.size();
        }
        return out;
    }


    /**
     * A colour set on the viewable node wins; otherwise the majority type's default colour is
     * used.
     */
    public Color getColor(){

        if(getViewableColor() == null) {
            return getDefaultColor();
        } else {
            return getViewableColor();
        }

    }

    /**
     * Returns the Label in for the this meta location. The label is constructed from the nodeset id and the title.
     * For example:
     *
     * (r) Restaurant; (a) Airport
     * (r) R1; (r) R2; (a) A1; (a) A2
     * (a) Airport
     *
     * @return the custom title if set, otherwise the constructed label
     */
    public String getLabel(){

        String label = "";

        // construct a default label
        if(title != null){

            // With the toggle fixed to true, a non-null title always short-circuits the built
            // label.
            if(this.customTitleToggle){
                return title;
            }
        }

        // A single member prints just its title; with several, a nodeset holding " (a) " A1 and A2
        // and one holding three locations give " (a) A1; A2;  (l) location (3); ", in map
        // iteration order.
        if(numOrgNodes == 1){

            for(String nodesetId : nodeMap.keySet()){
                ArrayList<OrgNode> list = nodeMap.get(nodesetId);

                for(int i=0; i<list.size(); i++){
                    OrgNode orgNode = list.get(i);

                    label += orgNode.getTitle();
                }

            }

        } else {
            for(String nodesetId : nodeMap.keySet()){
                ArrayList<OrgNode> list = nodeMap.get(nodesetId);
                label += " (" + nodesetId.charAt(0) + ") ";
                // More than two members in a nodeset collapse into the nodeset id and a count.
                if(list.size() > 2){
                    label += (nodesetId + " (" + list.size() + "); ");
                } else {
                    for(int i=0; i<list.size(); i++){
                        OrgNode orgNode = list.get(i);

                        label += orgNode.getTitle();
                        label += "; ";
                    }
                }

            }
        }

        return label;
    }


    /**
     * Returns a union of all OrgNodes at this location.
     * @return all nodes of every nodeset at this location
     */
    public ArrayList<OrgNode> getAllNodes(){
        ArrayList<OrgNode> list = new ArrayList<OrgNode>();

        for(String nodesetId : nodeMap.keySet()){
            list.addAll(nodeMap.get(nodesetId));
        }

        return list;
    }

    /**
     * Returns the number of nodesets present, not the number of member nodes.
     */
    public int getNAllNodes(){
        return this.nodeMap.size();
    }

    public ArrayList<OrgNode> getLocations(){
        return this.locations;
    }

    public ArrayList<OrgNode> getNodeset(String nodesetId){
        return nodeMap.get(nodesetId);
    }

    /** A little test. */
    public static void main(String args[]) {

        // An unbounded envelope, so it contains and intersects any finite one.
        Envelope env1 = new Envelope(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        Envelope env2 = new Envelope(0, 1, 0, 1);

        STRtree tree = new STRtree(4);

        tree.insert(env1, null);
        tree.insert(env1, null);
        tree.insert(env2, null);
        tree.insert(env2, new Integer(1));
        tree.build();

        System.out.println(tree.size() + " object in the tree");

        // Querying with the unbounded envelope visits every item, printing "null!" for the three
        // inserted without a value.
        tree.query(env1, new ItemVisitor() {

            public void visitItem(Object o) {
                if (o == null) {
                    System.out.println("null!");
                }
            }
        });

        // do env1 and env2 intersect?
        System.out.println("env1 contains env2? " + env1.contains(env2));
        System.out.println("env1 intersects env2? " + env1.intersects(env2));


    }

    public Envelope getEnvelope(){
        return this.env;
    }


    public Color getDefaultColor(){
        return Defaults.getColorForType( this.getMajorityType() );
    }

    /** The most frequently occurring type at this location. */
    public String getMajorityType(){
        String typeName=null;
        int max=-1;

        HashMap<String, Integer> countMap = new HashMap<String, Integer>();

        for(ArrayList<OrgNode> list : nodeMap.values()){
            OrgNode orgNode = list.get(0);
            countMap.put(orgNode.getContainer().getType(), list.size());
        }

        for(String typeName2 : countMap.keySet()){
            int typeCount = countMap.get(typeName2);

            if(typeCount > max){
                max = typeCount;
                typeName = typeName2;
            }

        }

        return typeName;
    }



    @Override
    public OrgNode getOrgNode() {
        return this.orgNode;
    }


    /**
     * Only the most recent measure is cached, so alternating between two ids or aggregator types
     * recomputes each time; nodes without the measure are skipped.
     */
    public double getMeasure(String measureId, Aggregator.Type aggregatorType){
        // The cache is keyed on the measure id and aggregator type, and is cleared when nodes are added.
        if(measureId.equals(this.cachedMeasureId) && aggregatorType == this.cachedAggregatorType){
            return this.cachedMeasure;
        } else {

            Aggregator aggregator = aggregatorType.newAggregator();

            for(OrgNode orgNode : getAllNodes()){
                NewMeasure measure = orgNode.getNewMeasure(measureId);

                if(measure == null){
                    continue;
                } else {
                    aggregator.appendValue(measure.getValue());
                }
            }


            this.cachedMeasureId = measureId;
            this.cachedAggregatorType = aggregatorType;
            // The aggregate is taken as a Number and stored as double so cache hits return the
            // same value.
            this.cachedMeasure = ((Number) aggregator.computeAggregateValue()).doubleValue();
            return this.cachedMeasure;
        }
    }

    /**
     * Returns null with no model; otherwise the primary node's colour wins, and failing that the
     * most frequent colour among members, where unset colours are passed as null entries.
     */
    public Color getNodeColor(final IViewModel model){
        if(model == null){
            return null;
        }

        // if the primary node has a color, that is the color
        if(this.getPrimaryNode() != null){

            final Color primaryNodeColor = model.getValue(ViewProperty.NODE_COLOR, this.getPrimaryNode());

            if(primaryNodeColor != null){
                return primaryNodeColor;
            }
        }

        // compute the color based on all node colors
        ArrayList<OrgNode> orgNodes = this.getAllNodes();
        Color colors[] = new Color[orgNodes.size()];

        for(int c=0; c<orgNodes.size(); c++){
            final Color color = model.getValue(ViewProperty.NODE_COLOR, orgNodes.get(c));
            colors[c] = color;
        }

        return ColorAggregator.MOST_VOTES.computeAggregateValue(colors);
    }

    /**
     * Also stores the computed colour, so getColor returns it afterwards.
     */
    public Color updateNodeColor(final IViewModel model){
        final Color color = getNodeColor(model);
        setViewableColor(color);
        return color;
    }

    /**
     * Unlike getMeasure this is recomputed on every call; only properties whose identity type is
     * NUMBER are aggregated.
     */
    public double getProperty(String propId, final Aggregator.Type aggregatorType){
        Aggregator aggregator = aggregatorType.newAggregator();

        for(OrgNode orgNode : getAllNodes()){
            Property prop = orgNode.getProperty(propId);

            if(prop == null){
                continue;
            } else {
                if(prop.getIdentity().getType() == IPropertyIdentity.Type.NUMBER) {
                    aggregator.appendValue(new Double(prop.getValue()));
                }
            }
        }

        return ((Number) aggregator.computeAggregateValue()).doubleValue();
    }


    public boolean isAreaOfInfluence(){
        return this.isAreaOfInfluence;
    }

    public void setIsAreaOfInfluence(boolean isAreaOfInfluence){
        this.isAreaOfInfluence = isAreaOfInfluence;
    }

    /**
     * A missing (NaN) or small viewable size gives the floor 0.5; otherwise size is quartered,
     * e.g. 8 gives 2 and 1 gives 0.25.
     */
    public float getAreaRadius(){
        Float size = (float) getViewableSize();

        if(size.equals(Float.NaN) || size < 0.5){
            size = 0.5f;
        } else {
            size = size / 4f;
        }

        return size;
    }

    @Override
	public String toString(){
        return getLabel();
    }

}
