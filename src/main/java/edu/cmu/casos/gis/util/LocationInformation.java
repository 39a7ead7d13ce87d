/*
 * Groups organization nodes that share a place on a map and builds the graphic, label, color and
 * edge lines for that group. Nodes come in two ways: addLocation records each node's geometry,
 * widening the shared envelope and the coordinate sums behind the weighted center, while
 * addOrgNode files nodes by container id for labels, counts, color and membership tests. The
 * graphic stays null and type stays -1 until calculateOMGraphic runs, which builds the graphic
 * from the convex hull of every location's coordinates and marks the group a POLYGON. Centers,
 * labels and edges all read the state that the two add methods build up.
 */
package edu.cmu.casos.gis.util;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMText;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.index.ItemVisitor;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class LocationInformation extends DrawableNode {

    /**
     * Values for the type field; isSameLocation compares envelopes only when type is POINT or
     * POLYGON.
     */
    public static final int POINT = 1;
    public static final int LINE = 2;
    public static final int POLYGON = 3;

    /**
     * Filled only by addLocation; these nodes alone drive the envelope, sums, hull geometry and
     * weighted center, while nodeMap is filled only by addOrgNode.
     */
    private ArrayList<OrgNode> locations;
    private HashMap<String, ArrayList<OrgNode>> nodeMap;
    private ArrayList<LocationInformationLink> edges;
    private OrgNode regionNode;

    private Envelope env;
    
    /**
     * Running totals of the x (index 0) and y (index 1) of each added location's envelope centre;
     * getWeightedCenter divides sum by the number of locations.
     */
    public float[] sum;
    public float[] sumSquares;

    public OMGraphic graphic;
    private boolean customTitleToggle = true;

    public int type;

    public int consensusColor;

    int lineWidth = 5;

    /**
     * Counts addOrgNode calls, so a node added twice counts twice.
     */
    int numOrgNodes;

    public LocationInformation(ArrayList<OrgNode> nodeset) {
        this();
        for (OrgNode on : nodeset) {
            addLocation(on);
        }
    }

    public LocationInformation() {
        type = -1;
        locations = new ArrayList<OrgNode>();
        nodeMap = new HashMap<String, ArrayList<OrgNode>>();
        edges = new ArrayList<LocationInformationLink>();
        sum = new float[2];
        sumSquares = new float[2];
        graphic = null;
        env = new Envelope();
        Arrays.fill(sum, 0f);
        Arrays.fill(sumSquares, 0f);
        numOrgNodes = 0;
    }

    /**
     * Files the node only in nodeMap, so locations, envelope and sums stay empty until addLocation
     * is also called.
     */
    public LocationInformation(OrgNode on) {
        this();
        addOrgNode(on);
    }

    public void addLocation(OrgNode o) {
        locations.add(o);
        // The node's geometry is used without a null check, so every node passed here needs a
        // location geometry.
        Envelope envS = GeometryUtilities.getOrgNodeLocation(o).getEnvelopeInternal();
        env.expandToInclude(envS);
        // Example: centres (1,2) and (3,6) give sum (4,8) and sumSquares (10,40).
        sum[0] += envS.centre().x;
        sum[1] += envS.centre().y;
        sumSquares[0] += envS.centre().x * envS.centre().x;
        sumSquares[1] += envS.centre().y * envS.centre().y;
    }

    public int getSize() {
        int size = 0;
        for (ArrayList<OrgNode> s : nodeMap.values())
            size += s.size();
        return size;
    }

    /**
     * There is no duplicate check; a node added twice is stored twice and counted twice by
     * getSize.
     */
    public void addOrgNode(OrgNode on) {
        // The key here is the container id, which contains() looks nodes up by as well.
        String type = on.getContainer().getId();
        ArrayList<OrgNode> onList;
        if ((onList = nodeMap.get(type)) == null) {
            onList = new ArrayList<OrgNode>();
            nodeMap.put(type, onList);
        }
        onList.add(on);
        numOrgNodes++;

        // Clear the color override.
        fillColor = null;
    }

    public boolean isSameLocation(OrgNode on) {

        // 1. Check to see if OrgNode belongs to the LocationInformation already
        // 2. Otherwise compare its envelope with this location's envelope,
        // depending on whether this location is a POINT or a POLYGON
        if (contains(on))
            return true;

        Geometry g = GeometryUtilities.getOrgNodeLocation(on);
        if (g != null) {
            Envelope onEnv = g.getEnvelopeInternal();

            // While type is still -1 no envelope test applies, so only nodes already in nodeMap
            // match; POINT needs an identical envelope, POLYGON accepts any overlap.
            if (type == POINT)
                return env.equals(onEnv);
            else if (type == POLYGON)
                return (env.contains(onEnv) || env.intersects(onEnv));
        }
        return false;
    }

    public boolean contains(OrgNode on) {
        String type = on.getContainer().getId();
        ArrayList<OrgNode> onList = nodeMap.get(type);
        if (onList == null)
            return false;
        return onList.contains(on);
    }

    public void calculateOMGraphic() {
        calculateOMPoly();
    }

    /**
     * Widens env again with every location; a zero-size envelope becomes an OMPoint, anything else
     * a closed five-vertex rectangle, with x passed first in each pair.
     */
    private void calculateOMRect() {
        for (OrgNode orgNode : locations) {
            env.expandToInclude(GeometryUtilities.getOrgNodeLocation(orgNode).getEnvelopeInternal());
        }

        // If both dimensions of Envelope are 0, then it is a POINT
        if (env.getWidth() == 0 && env.getHeight() == 0)
            graphic = new OMPoint((float) env.getMinX(), (float) env.getMinY());
        else {
            double[] pts = { (float) env.getMinX(), (float) env.getMinY(), (float) env.getMaxX(),
                    (float) env.getMinY(), (float) env.getMaxX(), (float) env.getMaxY(), (float) env.getMinX(),
                    (float) env.getMaxY(), (float) env.getMinX(), (float) env.getMinY() };
            graphic = new OMPoly(pts, OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT);
        }
    }

    private void calculateOMPoly() {
        this.type = POLYGON;
        graphic = GeometryUtilities.convertJTSGeomToOMGeom(getGeometry());
    }

    public Geometry getGeometry() {
        // Gathers every coordinate of every location, a point adding one and other shapes all
        // their vertices.
        ArrayList<Coordinate> arrc = new ArrayList<Coordinate>();
        for (OrgNode on : locations) {
            Geometry g = GeometryUtilities.getOrgNodeLocation(on);
            if (g instanceof Point) {
                com.vividsolutions.jts.geom.Point p = (com.vividsolutions.jts.geom.Point) g;
                arrc.add(p.getCoordinate());
            } else {
                Coordinate[] gc = g.getCoordinates();
                for (Coordinate c : gc)
                    arrc.add(c);
            }
        }
        com.vividsolutions.jts.geom.MultiPoint mp = GeometryUtilities.factory.createMultiPoint(arrc
                .toArray(new Coordinate[0]));
        // JTS gives an empty geometry for no coordinates, a Point for one distinct coordinate, a
        // LineString for collinear ones and a Polygon otherwise, so a single-place group still
        // yields a point.
        return mp.convexHull();
    }

    public OMGraphic getOMGraphic() {
        return graphic;
    }

    public OMLine createEdgeOMGraphic(LocationInformation targetInfo) {
        float[] s = getWeightedCenter();
        float[] t = targetInfo.getWeightedCenter();
        OMLine line = new OMLine(s[0], s[1], t[0], t[1], OMGraphic.LINETYPE_STRAIGHT);
        // Reference equality marks a self loop, which is drawn as a great circle instead of a
        // straight line.
        if (this == targetInfo)
            line = new OMLine(s[0], s[1], t[0], t[1], OMGraphic.LINETYPE_GREATCIRCLE);

        return line;
    }

    /**
     * Always returns LocationInformation.getWeightedCenter(), so edges and labels use the same point.
     *
     * @return the weighted center
     */
    public float[] getCenter() {
        return getWeightedCenter();
    }

    public float[] getGeometricCenter() {
        // JTS returns null from centre() on an envelope that has had nothing added, so this needs
        // at least one addLocation call first.
        return new float[] { (float) env.centre().x, (float) env.centre().y };
    }

    public float[] getWeightedCenter() {
        float[] center = new float[sum.length];
        for(int i = 0; i < sum.length; i++){
            // With no locations this is 0f / 0, which gives NaN for both coordinates, so groups
            // built only through addOrgNode have NaN centers.
            center[i] = sum[i] / locations.size();
        }
        return center;
    }

    @Override
    public Color getColor() {
        if (fillColor == null) {
            return getDefaultColor();

        }
        return fillColor;
    }

    public String getLabel() {
        String s = "";
        for (String type : nodeMap.keySet()) {
            ArrayList<OrgNode> nodeset = nodeMap.get(type);

            // Example: key "Cars" with three nodes adds " (C) Cars (3); "; with two nodes titled A
            // and B it adds " (C) A; B; ". HashMap order decides the order of the parts.
            if (customTitleToggle) {
                // Prefix with the first letter of the key, e.g. " (C) "
                s += " (" + type.charAt(0) + ") ";

                if (nodeset.size() > 2) {
                    s += type + " (" + nodeset.size() + "); ";
                } else {
                    for (int i = 0; i < nodeset.size(); i++) {
                        OrgNode on = nodeset.get(i);
                        s += on.getTitle();
                        s += "; ";
                    }
                }

            } else {
                s += type + " (" + nodeset.size() + "); ";
            }

        }
        return s;
    }

    public ArrayList<OrgNode> getAllNodes() {
        ArrayList<OrgNode> nodes = new ArrayList<OrgNode>();
        for (String type : nodeMap.keySet()) {
            ArrayList<OrgNode> nodeset = nodeMap.get(type);
            nodes.addAll(nodeset);
        }
        return nodes;
    }

    public ArrayList<OrgNode> getLocations() {
        // Returns the live list, so adding to it skips the envelope and sum updates done in
        // addLocation.
        return locations;
    }

    public ArrayList<OrgNode> getNodeset(String type) {
        return nodeMap.get(type);
    }

    @Override
    public String toString() {
        String s = "";
        if (type == POINT) {
            // The POINT branch casts, so it needs graphic to be an OMPoint.
            s += "Point: " + ((OMPoint) graphic).getLat() + ", " + ((OMPoint) graphic).getLon();
        } else if (type == POLYGON) {
            s += "POLYGON: " + pathString(graphic.getShape());
        }
        return s;
    }

    public static void printPoly(Polygon p) {
        AffineTransform af = new AffineTransform();
        // Each segment prints its PathIterator segment type code and six coordinate slots, with
        // unused slots left at 0.
        PathIterator iterator = p.getPathIterator(af);

        while (!iterator.isDone()) {
            float[] data = new float[6];
            int val = iterator.currentSegment(data);
            System.out.println("val: " + val + ", data: " + Arrays.toString(data));
            iterator.next();
        }
    }

    public static String pathString(GeneralPath path) {
        String s = "";
        AffineTransform af = new AffineTransform();
        PathIterator iterator = path.getPathIterator(af);

        // Same walk as printPoly but collected into one string, one line per segment.
        while (!iterator.isDone()) {
            float[] data = new float[6];
            int val = iterator.currentSegment(data);
            s += "val: " + val + ", data: " + Arrays.toString(data) + "\n";
            iterator.next();
        }
        return s;
    }

    public static void main(String[] args) {
        // Small STRtree demo: an unbounded envelope and a unit square are each inserted twice,
        // mostly with null items.
        Envelope env1 = new Envelope(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
                Double.POSITIVE_INFINITY);
        Envelope env2 = new Envelope(0, 1, 0, 1);

        STRtree tree = new STRtree(4);
        tree.insert(env1, null);
        tree.insert(env1, null);
        tree.insert(env2, null);
        tree.insert(env2, new Integer(1));

        tree.build();

        System.out.println(tree.size() + " object in the tree");

        // Querying with the unbounded envelope reaches every entry, and each null item prints
        // "null!".
        tree.query(env1, new ItemVisitor() {
            public void visitItem(Object item) {
                if (item == null)
                    System.out.println("null!");
            }
        });

        System.out.println("env1 contains env2? " + env1.contains(env2));
        System.out.println("env1 intersects env2? " + env1.intersects(env2));
    }

    public OMText createOMTextLabel(Font font) {
        float center[] = getWeightedCenter();
        OMText metaLocationLabel;
        if (font == null) {
            // Pixel offsets come from envelope size in degrees, truncated toward zero: height 4
            // and width 10 give offsets 1 and -2, and small groups get 0.
            metaLocationLabel = new OMText(center[0], center[1], (int) (.25 * env.getHeight()), (int) (-.25 * env
                    .getWidth()), getLabel(), OMText.JUSTIFY_LEFT);
        } else {
            metaLocationLabel = new OMText(center[0], center[1], (int) (.25 * env.getHeight()), (int) (-.25 * env
                    .getWidth()), getLabel(), font, OMText.JUSTIFY_LEFT);
        }

        return metaLocationLabel;
    }

    public Envelope getEnvelope() {
        return env;
    }

    @Override
    public Color getDefaultColor() {

        return Defaults.getColorForType(getMajorityType());
    }

    public String getMajorityType() {
        String maxType = null;
        int maxSize = -1;

        HashMap<String, Integer> typeMap = new HashMap<String, Integer>();
        // Keyed by container type, not id: two containers of the same type overwrite each other,
        // so the later size wins instead of being summed. Each list is non-empty because
        // addOrgNode creates it only when adding a node.
        for (ArrayList<OrgNode> nodeset : nodeMap.values()) {
            typeMap.put(nodeset.get(0).getContainer().getType(), nodeset.size());
        }

        for (String type : typeMap.keySet()) {
            int size = typeMap.get(type);
            // Strict greater-than keeps the first type seen on a tie, in HashMap order; with no
            // nodes the result is null, which getDefaultColor passes straight to Defaults.
            if (size > maxSize) {
                maxSize = size;
                maxType = type;
            }
        }
        return maxType;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public OrgNode getRegionNode() {
        return regionNode;
    }

    public void setRegionNode(OrgNode regionNode) {
        this.regionNode = regionNode;
    }

}
