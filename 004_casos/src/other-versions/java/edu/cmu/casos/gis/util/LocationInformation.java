/*
 * Groups nodes that refer to one map region into a single drawable node, keeping two separate
 * collections. The list filled by addLocation drives the geometry: a running envelope, sums and
 * squared sums of each location's bounding-box centre, and a convex hull. The map filled by
 * addOrgNode groups nodes by container id and drives the size, label, majority type and default
 * colour. isSameLocation tests a candidate node against the accumulated envelope according to
 * type. calculateOMGraphic sets that type to POLYGON while building the OpenMap graphic from the
 * hull. The weighted centre, the mean of the location centres, anchors edges and text labels.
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
import com.vividsolutions.jts.geom.MultiPoint;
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
import java.util.Set;

/**
 * LocationInformation describes the region on a map to which one or more location nodes
 * refer to. For nodes that reference the same location, a LocationInformation
 * acts as a marker of that location and stores the information about all such nodes. LocationInformation
 * also stores the graphic that is drawn for the location.
 */
public class LocationInformation extends DrawableNode {
    public static final int POINT = 1;
    public static final int LINE = 2;
    public static final int POLYGON = 3;
    private ArrayList<OrgNode> locations;
    /**
     * Keyed by container id. Each list is created only when its first node arrives, so no list
     * here is ever empty.
     */
    private HashMap<String, ArrayList<OrgNode>> nodeMap;
    private ArrayList<LocationInformationLink> edges;
    private OrgNode regionNode;
    private Envelope env; // overall envelope for all nodes in this location
    private boolean customTitleToggle = true;
    /**
     * Stays -1 until calculateOMPoly sets POLYGON. Only POINT and POLYGON change the behaviour of
     * isSameLocation and toString.
     */
    public int type;
    public float[] sum; // sum of all points that are under this location
    public float[] sumSquares; // sum of squares, useful for when we want to compute a variance
    public OMGraphic graphic;
    public int consensusColor;
    int lineWidth = 5;
    /**
     * Incremented on every addOrgNode call, including repeated nodes, since the lists do not
     * remove duplicates.
     */
    int numOrgNodes;

    /**
     * Adds the nodes as locations only, so they feed the geometry but not nodeMap: getSize stays 0
     * and getMajorityType returns null.
     */
    public LocationInformation(ArrayList<OrgNode> locations) {
        this();
        for (OrgNode l : locations)
            this.addLocation(l);
    }

    public LocationInformation() {
        this.type = -1; //invalid type until set by something else
        locations = new ArrayList<OrgNode>();
        nodeMap = new HashMap<>();
        edges = new ArrayList<LocationInformationLink>();
        sum = new float[2];
        sumSquares = new float[2];
        graphic = null;
        env = new Envelope();
        Arrays.fill(sum, 0);
        Arrays.fill(sumSquares, 0);
        numOrgNodes = 0;
    }

    /**
     * Adds the node to nodeMap only. With no locations the weighted centre divides by zero and
     * comes out as NaN.
     */
    public LocationInformation(OrgNode n) {
        this();
        this.addOrgNode(n);
    }

    /**
     * Accumulates the bounding-box centre of each location. With centres (2,3) and then (5,7), sum
     * becomes (7,10) and sumSquares becomes (4+25, 9+49) = (29,58).
     */
    public void addLocation(OrgNode n) {
        locations.add(n);

        Geometry geom = GeometryUtilities.getOrgNodeLocation(n);

        Envelope boundingBox = geom.getEnvelopeInternal();
        env.expandToInclude(boundingBox);

        sum[0] += boundingBox.centre().x;
        sum[1] += boundingBox.centre().y;
        sumSquares[0] += boundingBox.centre().x * boundingBox.centre().x;
        sumSquares[1] += boundingBox.centre().y * boundingBox.centre().y;
    }

    /**
     * Counts the entries grouped in nodeMap, not the locations used for geometry.
     */
    public int getSize() {
        int size = 0;
        for (ArrayList<OrgNode> nodes : nodeMap.values())
            size += nodes.size();

        return size;
    }

    /**
     * Clearing the inherited colour makes getColor fall back to the default colour, which is
     * recomputed from the majority type now that the groups have changed.
     */
    public void addOrgNode(OrgNode n) {
        String containerId = n.getContainer().getId();
        ArrayList<OrgNode> nodes = nodeMap.get(containerId);
        if (nodes == null) {
            nodes = new ArrayList<OrgNode>();
            nodeMap.put(containerId, nodes);
        }
        nodes.add(n);
        numOrgNodes++;

        // reset the line color
        color = null;
    }

    /**
     * A node already held matches at once. Otherwise a POINT matches only an identical envelope,
     * and a POLYGON matches any overlap, since containment also counts as intersection. Before a
     * type is set, or when the geometry is null, the result is false.
     */
    public boolean isSameLocation(OrgNode n) {

        // Special case: If this LocationInformation already contains the node,
        // then it is in the same location.
        if (contains(n))
            return true;

        Geometry geom = GeometryUtilities.getOrgNodeLocation(n);
        if (geom != null) {
            Envelope boundingBox = geom.getEnvelopeInternal();
            if (type == POINT) {

                return env.equals(boundingBox);
            } else if (type == POLYGON) {
                return env.contains(boundingBox) || env.intersects(boundingBox);
            }
        }
        return false;
    }

    /**
     * Looks up the node's container group and then searches that list using equals.
     */
    public boolean contains(OrgNode n) {
        String containerId = n.getContainer().getId();
        ArrayList<OrgNode> nodes = nodeMap.get(containerId);
        if (nodes != null) {
            return nodes.contains(n);
        } else {
            return false;
        }
    }

    public void calculateOMGraphic() {
        calculateOMPoly();
    }

    /**
     * Re-expands the envelope by each location, then builds an OMPoint for a zero-size envelope.
     * Otherwise it builds a five-point rectangle closed by repeating the first corner.
     */
    private void calculateOMRect() {
        // calculate the bounding box
        for (OrgNode n : locations) {
            Geometry geom = GeometryUtilities.getOrgNodeLocation(n);
            env.expandToInclude(geom.getEnvelopeInternal());
        }

        if (env.getWidth() == 0 && env.getHeight() == 0) {
            graphic = new OMPoint((float) env.getMinX(), (float) env.getMinY());
        } else {
            // make a polygon
            float[] polyCoords = new float[] {(float) env.getMinX(),
                    (float) env.getMinY(),
                    (float) env.getMaxX(),
                    (float) env.getMinY(),
                    (float) env.getMaxX(),
                    (float) env.getMaxY(),
                    (float) env.getMinX(),
                    (float) env.getMaxY(),
                    (float) env.getMinX(),
                    (float) env.getMinY()
            };

            graphic = new OMPoly(polyCoords, 0, 1);
        }
    }

    /**
     * Fixes the type as POLYGON even when the hull collapses to a point or a line, so
     * isSameLocation then uses overlap matching.
     */
    private void calculateOMPoly() {
        this.type = POLYGON;
        graphic = GeometryUtilities.convertJTSGeomToOMGeom(this.getGeometry());
    }

    /**
     * Gathers every coordinate of every location and takes the JTS convex hull. One distinct
     * coordinate gives a Point, two give a LineString, and three or more that are not collinear
     * give a Polygon.
     */
    public Geometry getGeometry() {
        ArrayList<Coordinate> coords = new ArrayList<Coordinate>();

        for (OrgNode n : locations) {
            Geometry geom = GeometryUtilities.getOrgNodeLocation(n);
            if (geom instanceof Point) {
                coords.add(((Point) geom).getCoordinate());
            } else {
                Coordinate[] tmp = geom.getCoordinates();
                for (Coordinate c : tmp) {
                    coords.add(c);
                }
            }
        }

        MultiPoint hullCoords = GeometryUtilities.factory.createMultiPoint(coords.toArray(new Coordinate[0]));
        Geometry geom = hullCoords.convexHull();
        return geom;
    }

    public OMGraphic getOMGraphic() {
        return this.graphic;
    }

    /**
     * Draws a line between the weighted centres of the two locations. A self loop differs only in
     * passing 3 instead of 1 as the final constructor argument.
     */
    public OMLine createEdgeOMGraphic(LocationInformation l) {
        float[] from = this.getWeightedCenter();
        float[] to = l.getWeightedCenter();

        OMLine edgeGraphic = new OMLine(
                from[0],
                from[1],
                to[0],
                to[1],
                1);

        // Draw a different graphic for self loops
        if (this == l) {
            edgeGraphic = new OMLine(
                    from[0],
                    from[1],
                    to[0],
                    to[1],
                    3);
        }

        return edgeGraphic;
    }

    public float[] getCenter() {
        return this.getWeightedCenter();
    }

    /**
     * The centre of the envelope, which can differ from the weighted centre. For centres (2,3) and
     * (5,7) with an envelope spanning (2,3)-(6,8), this gives (4,5.5), while the weighted centre
     * is (3.5,5).
     */
    public float[] getGeometricCenter() {
        float[] avg = new float[] {(float) env.centre().x, (float) env.centre().y};
        return avg;
    }

    /**
     * Divides each coordinate sum by the number of locations, so sums of (7,10) over 2 locations
     * give (3.5,5).
     */
    public float[] getWeightedCenter() {
        float[] avg = new float[sum.length];
        for (int i = 0; i < sum.length; i++)
            avg[i] = sum[i] / locations.size();

        return avg;
    }


    @Override
    public Color getColor() {
        if (this.color == null)
            return getDefaultColor();
        else
            return this.color;
    }

    /**
     * For each container id, the label adds the id's first character in parentheses. Groups of
     * more than two nodes show the id and a count, for example " (a) agent (3); ". Smaller groups
     * list each title followed by "; ". Groups appear in HashMap order, which is not fixed.
     */
    public String getLabel() {

        String label = "";

        for (String containerType : nodeMap.keySet()) {
            ArrayList<OrgNode> nodes = nodeMap.get(containerType);

            if (customTitleToggle) {
                label += " (" + ((containerType.charAt(0)) + ") ");
                // Show node titles, or only a count when there are many
                if (nodes.size() > 2) {
                    label += containerType + " (" + nodes.size() + "); ";
                } else {
                    for (int i = 0; i < nodes.size(); i++) {
                        OrgNode n = nodes.get(i);
                        label += n.getTitle();

                        label += "; ";
                    }
                }
            } else {
                label += containerType + " (" + nodes.size() + "); ";
            }

        }

        return label;

    }
    /**
     * Returns a new list with the groups concatenated in HashMap iteration order.
     */
    public ArrayList<OrgNode> getAllNodes() {

        ArrayList<OrgNode> orgNodes = new ArrayList<OrgNode>();
        for (String containerId : nodeMap.keySet()) {
            ArrayList<OrgNode> nodes = nodeMap.get(containerId);
            orgNodes.addAll(nodes);
        }
        return orgNodes;
    }


    /**
     * Returns the internal list itself, so changes by the caller bypass the envelope and sums that
     * addLocation maintains.
     */
    public ArrayList<OrgNode> getLocations() {
        return locations;
    }

    /**
     * Returns the internal list, or null for an unknown container id.
     */
    public ArrayList<OrgNode> getNodeset(String containerId) {
        return nodeMap.get(containerId);
    }

    /**
     * Casts the graphic according to type, so it assumes calculateOMGraphic has run. An unset type
     * yields an empty string.
     */
    @Override
    public String toString() {
        String s = "";
        if (type == POINT) {
            s += "Point: " + ((OMPoint) graphic).getLat() + ", " + ((OMPoint) graphic).getLon();
        } else if (type == POLYGON) {
            s += "POLYGON: " + pathString(graphic.getShape());
        }
        return s;
    }

    public static void printPoly(final Polygon p) {
        PathIterator pi = p.getPathIterator(new AffineTransform());
        while (!pi.isDone()) {
            final float[] data = new float[6];
            int flag = pi.currentSegment(data);
            System.out.println("val: " + flag + ", data: " + Arrays.toString(data));
            pi.next();
        }
    }

    /**
     * Lists each path segment's type flag and its six-float buffer. A fresh buffer for each
     * segment keeps the unused slots at zero.
     */
    public static String pathString(GeneralPath p) {
        String s = "";
        PathIterator pi = p.getPathIterator(new AffineTransform());
        while (!pi.isDone()) {
            final float[] data = new float[6];
            int flag = pi.currentSegment(data);
            s += "val: " + flag + ", data: " + Arrays.toString(data) + "\n";
            pi.next();
        }
        return s;
    }

    /**
     * Exercises a JTS STRtree holding an infinite envelope and null items, then prints whether the
     * infinite envelope contains and intersects the unit square.
     */
    public static void main(String[] args) {
        Envelope e1 = new Envelope(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        Envelope e2 = new Envelope(0, 1, 0, 1);
        STRtree tree = new STRtree(4);
        tree.insert(e1, null);
        tree.insert(e1, null);
        tree.insert(e2, null);
        tree.insert(e2, new Integer(1));

        tree.build();
        System.out.println(tree.size() + " object in the tree");

        tree.query(e1, new ItemVisitor() {
            public void visitItem(Object item) {
                if (item == null) {
                    System.out.println("null!");
                }
            }
        });


        System.out.println("env1 contains env2? " + e1.contains(e2));
        System.out.println("env1 intersects env2? " + e1.intersects(e2));

    }

    /**
     * Anchors the label at the weighted centre. The pixel offsets are a quarter of the envelope
     * height and minus a quarter of its width, truncated to int, so a height of 8 and width of 4
     * give 2 and -1, and small envelopes give 0.
     */
    public OMText createOMTextLabel(Font customFont) {
        float[] from = this.getWeightedCenter();
        OMText textGraphic;
        if (customFont == null) {
            textGraphic = new OMText(from[0],
                    from[1],
                    (int) (0.25 * env.getHeight()),
                    (int) (-0.25 * env.getWidth()),
                    this.getLabel(),
                    0);
        } else {
            textGraphic = new OMText(from[0],
                    from[1],
                    (int) (0.25 * env.getHeight()),
                    (int) (-0.25 * env.getWidth()),
                    this.getLabel(),
                    customFont,
                    0);

        }
        return textGraphic;
    }

    /**
     * Returns the live envelope, so changes by the caller affect later isSameLocation results.
     */
    public Envelope getEnvelope() {
        return env;
    }


    @Override
    public Color getDefaultColor() {
        return Defaults.getColorForType(getMajorityType());
    }

    /**
     * Each group records its size under its first node's container type, and a later group of the
     * same type replaces that size instead of adding to it. With strict >, ties go to whichever
     * type HashMap iteration reaches first. An empty map yields null.
     */
    public String getMajorityType() {
        String maxContainer = null;
        int largest = -1;

        HashMap<String, Integer> sizeMap = new HashMap<String, Integer>();


        for (ArrayList<OrgNode> nodeset : nodeMap.values()) {
            OrgNode test = nodeset.get(0);
            sizeMap.put(test.getContainer().getType(), nodeset.size());
        }

        for (String container : (Set<String>) sizeMap.keySet()) {
            int size = sizeMap.get(container);
            if (size > largest) {
                largest = size;
                maxContainer = container;
            }
        }

        return maxContainer;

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
