/*
 * Converts location models and JTS geometries into drawable objects for two map toolkits: OpenMap
 * graphics (points, polygons, lines, text) and WorldWind renderables. createOMGraphic picks a
 * shape for each location from the static render mode and the location's envelope. Its polygon
 * cases pass the location's convex hull through convertJTSGeomToOMGeom. The shapefile loaders read
 * geometries through GeometryUtilities and map each one through the per-geometry converters.
 * Throughout, JTS x is treated as longitude and y as latitude, so OpenMap arrays are filled
 * latitude first; the static render field is shared mutable state read on every createOMGraphic
 * call.
 */
package edu.cmu.casos.gis.util;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMText;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;

import gov.nasa.worldwind.formats.shapefile.Shapefile;
import gov.nasa.worldwind.formats.shapefile.ShapefileUtils;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfacePolygons;
import gov.nasa.worldwind.render.SurfacePolyline;
import gov.nasa.worldwind.util.CompoundVecBuffer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <b>GraphicsUtilities</b> is a class with helper functions. More specifically,
 * the functions in this class are used for creating and manipulating various
 * graphic representations. Obviously, this class is strongly tied to various
 * open source projects such as java.awt, OpenMap, jts, and WorldWind.
 *
 *
 */
public class GraphicsUtilities {

    /**
     * Rendering modes that createOMGraphic compares against the shared render field.
     */
    public static enum RenderType {

        renderAsShape,
        renderAsHex,
        renderDefault,
    };

    /*
     * How the locations should be rendered.
     * renderAsShape: each location as represented by a node in the dynamic
     * network should be depicted as a shape
     * renderAsHex: locations are represented as hexagonal tiles
     * renderDefault: default rendering
     */
    public static RenderType render = RenderType.renderDefault;

    /**
     * This function creates a graphic based on the location information
     *
     * @param MetaLocation location
     * @return OMGraphic loc
     */
    public static OMGraphic createOMGraphic(MetaLocation location) {
        OMGraphic loc = null;

        // An envelope with zero width and zero height marks a single-coordinate location, which
        // takes the point branch below.
        Envelope env = location.getEnvelope();
        // For areas of influence, shape mode draws the convex hull; any other mode wraps the
        // location's own prepared graphics in a list.
        if (location.isAreaOfInfluence()) {
            if (render == RenderType.renderAsShape) {
                loc = calculateOMPoly(location);
            } else {
                // takes list of graphics and places it on map
                loc = new OMGraphicList(location.getListOfGraphics());
            }
        } else {
            // A degenerate envelope is a single point: hex mode draws a hexagon sized by the
            // location's area radius, and other modes draw a plain OMPoint with minY as latitude
            // and minX as longitude.
            if (env.getWidth() == 0 && env.getHeight() == 0) {
                if (false) {
                    loc = generateStarGraphic(env, location);
                } else if (render == RenderType.renderAsHex) {
                    loc = generateHexGraphic(env, location);
                } else {
                    loc = new OMPoint((float) env.getMinY(), (float) env.getMinX());
                }
            } else {
                // Closed rectangle as five lat/lon pairs, the first repeated at the end; for x
                // from 10 to 12 and y from 40 to 41 this gives 40,10 41,10 41,12 40,12 40,10.
                float[] envcoords = {(float) env.getMinY(),
                    (float) env.getMinX(),
                    (float) env.getMaxY(),
                    (float) env.getMinX(),
                    (float) env.getMaxY(),
                    (float) env.getMaxX(),
                    (float) env.getMinY(),
                    (float) env.getMaxX(),
                    (float) env.getMinY(),
                    (float) env.getMinX()};
                // Shape mode draws the bounding rectangle here, while every other mode draws the
                // convex hull.
                if (render == RenderType.renderAsShape) {
                    loc = new OMPoly(envcoords, 0, OMGraphic.LINETYPE_STRAIGHT);
                } else {
                    loc = calculateOMPoly(location);
                }
            }
        }
        return loc;
    }

    /**
     * Draws a five-pointed star into a 20 by 20 ARGB image, with a translucent fill and an opaque
     * 2-pixel outline in the location's color, and attaches the image to an OMPoint.Image at the
     * envelope's minimum corner.
     */
    public static OMGraphic generateStarGraphic(Envelope env, MetaLocation location) {
        int size = 20;
        int numPoints = 5;
        // generate star graphic
        Point2D.Double locPt = new Point2D.Double(size / 2, size / 2);
        // Ten vertices spaced pi/5 apart start at angle 3pi/2; in image coordinates y grows
        // downward, so vertex 0 is (10, 0), the top tip.
        double rotate = Math.PI / numPoints;
        double angle = (Math.PI * 3.0) / 2.0;
        GeneralPath starPath = new GeneralPath();
        for (int i = 0; i < numPoints * 2; i++) {
            double dist = size / 2;
            // Odd vertices use the inner radius, 20/5 = 4 by integer division, and even vertices
            // use the outer radius of 10; alternating the two forms the star's points.
            if ((i & 1) != 0) {
                dist = size / 5;
            }
            Point2D.Double pt = new Point2D.Double(locPt.x + Math.cos(angle + i * rotate) * (dist), locPt.y + Math.sin(angle + i * rotate) * (dist));
            if (i == 0) {
                starPath.moveTo(pt.getX(), pt.getY());
            } else {
                starPath.lineTo(pt.getX(), pt.getY());
            }
        }
        starPath.closePath();
        BufferedImage bi;

        bi = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D big = (Graphics2D) bi.getGraphics();
        Color col = location.getColor();
        // The fill alpha of 64 out of 255 keeps the interior mostly transparent, while the outline
        // below is drawn fully opaque.
        big.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 64));

        big.fill(starPath);
        big.setStroke(new BasicStroke(2));
        big.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue()));

        big.draw(starPath);
        OMPoint.Image loc = new OMPoint.Image((float) env.getMinY(), (float) env.getMinX());
        loc.setUseImage(true);
        loc.setImage(bi);
        return loc;
    }

    /**
     * Builds a six-sided polygon centered on the envelope's minimum corner, using the location's
     * area radius in the same units as the coordinates. Its vertical half-height is 0.8 times the
     * sine-derived offset, which flattens the shape.
     */
    public static OMGraphic generateHexGraphic(Envelope env, MetaLocation location) {
        float xpos = (float) env.getMinX();
        float ypos = (float) env.getMinY();
        float radius = location.getAreaRadius();
        // determine coordinates from radius - Hex only
        float sidex = (float) (Math.sin(1.04719755) * radius);
        float sidey = Math.abs((float) (Math.cos(1.04719755) * radius));
        float side = 0.8F * Math.abs(sidex);
        float[] x = {xpos + radius, xpos + sidey, xpos - sidey, xpos - radius, xpos - sidey, xpos + sidey, xpos + radius};
        float[] y = {ypos, ypos + side, ypos + side, ypos, ypos - side, ypos - side, ypos};
        // The x and y arrays already repeat the first vertex, so 16 floats hold 8 pairs and the
        // first vertex fills pair 0 and the last two pairs.
        float[] pts = new float[x.length * 2 + 2];
        // seems to have a problem closing polygon
        // y seems to be first in array[0] and then x in array[1]
        for (int i = 0; i < x.length; i++) {
            // Latitude (y) goes before longitude (x) in each pair, which is the order OpenMap
            // polygons read.
            pts[(i * 2)] = y[i];
            pts[(i * 2) + 1] = x[i];
        }
        pts[pts.length - 2] = y[0];
        pts[pts.length - 1] = x[0];
        // points, units, line type
        return new OMPoly(pts, 0, OMGraphic.LINETYPE_STRAIGHT);
    }

    /**
     * Anchors the label at the weighted center, using center[1] as latitude and center[0] as
     * longitude. The pixel offsets are 25% of the envelope height for x and -25% of its width for
     * y, truncated to int, so an envelope 8 wide and 4 high gives offsets (1, -2), and any side
     * under 4 gives 0.
     */
    public static OMText createOMTextLabel(MetaLocation location, Font font) {
        float[] center = location.getWeightedCenter();
        Envelope env = location.getEnvelope();
        OMText loc;
        // Without a font, OMText's own default font is used.
        if (font == null) {
            loc = new OMText(
                    (float) center[1], (float) center[0],
                    (int) (.25 * env.getHeight()), (int) (-.25 * env.getWidth()),
                    location.getLabel(),
                    OMText.JUSTIFY_LEFT);
        } else {
            loc = new OMText(
                    (float) center[1], (float) center[0],
                    (int) (.25 * env.getHeight()), (int) (-.25 * env.getWidth()),
                    location.getLabel(), font, OMText.JUSTIFY_LEFT);
        }
        return loc;
    }

    /**
     * Returns null for an empty hull and an OMPoint for a one-coordinate hull, because it simply
     * delegates to convertJTSGeomToOMGeom.
     */
    public static OMGraphic calculateOMPoly(MetaLocation location) {
        return GraphicsUtilities.convertJTSGeomToOMGeom(location.getConvexHull());
    }

    /**
     * Draws a straight line between the two centers. When source and target are the same object
     * (an identity check), it uses a great-circle line with the same endpoints instead.
     */
    public static OMLine createEdgeOMGraphic(MetaLocation source, MetaLocation target) {
        float[] sc = source.getCenter();
        float[] tc = target.getCenter();
        // for drawing as lines
        OMLine line = new OMLine(sc[1], sc[0], tc[1], tc[0], OMGraphic.LINETYPE_STRAIGHT);
        if (source == target) {
            line = new OMLine(sc[1], sc[0], tc[1], tc[0], OMGraphic.LINETYPE_GREATCIRCLE);
        }
        return line;
    }

    /**
     * Instance convenience that unpacks the edge's endpoints into the static overload.
     */
    public OMLine createEdgeOMGraphic(MetaLocationEdge edge) {
        return createEdgeOMGraphic(edge.getSource(), edge.getTarget());
    }

    /**
     * This function is used for debugging
     *
     * @param polygon
     */
    public static void printPoly(Polygon polygon) {
        // Prints each segment's type code with all six coordinate slots; slots the segment doesn't
        // use stay 0.
        PathIterator pi = polygon.getPathIterator(new AffineTransform());
        while (!pi.isDone()) {
            float[] data = new float[6];
            int type = pi.currentSegment(data);
            System.out.println("val: " + type + ", data: " + Arrays.toString(data));
            pi.next();
        }
    }

    /**
     * Same walk as printPoly, but returns the lines joined with newlines instead of printing them.
     */
    public static String pathString(GeneralPath path) {
        String out = "";
        PathIterator pi = path.getPathIterator(new AffineTransform());
        while (!pi.isDone()) {
            float[] data = new float[6];
            int type = pi.currentSegment(data);
            out += "val: " + type + ", data: " + Arrays.toString(data) + "\n";
            pi.next();
        }
        return out;
    }

    /**
     * Given a JTS geometry, return an omgraphic object. If there is more than
     * one coordinate in the geometry, return a OMPoly.
     *
     * @param geometry
     * @return
     */
    public static OMGraphic convertJTSGeomToOMGeom(Geometry geometry) {
        // Yields null for an empty geometry and an OMPoint for a Point or any single coordinate;
        // everything else becomes a lat/lon OMPoly.
        Coordinate[] cs = geometry.getCoordinates();
        int sz = cs.length;

        if (sz == 0) {
            return null;
        }

        if (sz == 1 || geometry instanceof Point) {
            return new OMPoint((float) cs[0].y, (float) cs[0].x);
        }

        // we have more than one coordinate, so create a polygon
        boolean closeRing = geometry.getDimension() == 2;
        float[] envcoords = new float[(sz + (closeRing ? 1 : 0)) * 2];
        int pos = 0;
        for (int i = 0; i < sz; i++) {
            envcoords[pos] = (float) cs[i].y;
            envcoords[pos + 1] = (float) cs[i].x;
            pos += 2;
        }
        // close the polygon; lines stay open.
        if (closeRing) {
            envcoords[pos] = (float) cs[0].y;
            envcoords[pos + 1] = (float) cs[0].x;
        }
        return new OMPoly(envcoords, 0, OMGraphic.LINETYPE_STRAIGHT);
    }

    /**
     * Adds one entry per geometry in file order, including whatever the converter returns for
     * empty geometries.
     */
    public static OMGraphicList createOMGraphListFromShapefile(URL url) throws Exception {
        ArrayList<Geometry> geometries = GeometryUtilities.createGeometryListFromShapefile(url);

        OMGraphicList list = new OMGraphicList();
        for (Geometry geom : geometries) {
            list.add(convertJTSGeomToOMGeom(geom));
        }
        return list;
    }

    /**
     * Reads the file with WorldWind's own shapefile reader and packs every record into one buffer.
     * The result is a single SurfacePolygons in a one-element list, unlike the URL overload, which
     * returns one renderable per geometry.
     */
    public static ArrayList<Renderable> createWWJRenderablesFromShapefile(String filename) throws Exception {
        ArrayList<Renderable> list = new ArrayList<Renderable>();
        Shapefile sf = new Shapefile(new File(filename));
        CompoundVecBuffer buffer = ShapefileUtils.createBufferFromRecords(sf.getRecords());
        list.add(new SurfacePolygons(buffer));
        return list;
    }

    public static ArrayList<Renderable> createWWJRenderablesFromShapefile(URL url) throws Exception {
        ArrayList<Geometry> geometries = GeometryUtilities.createGeometryListFromShapefile(url);

        ArrayList<Renderable> result = new ArrayList<Renderable>();

        for (Geometry geom : geometries) {
            Renderable renderable = convertJTSGeomToWWJRenderable(geom);
            result.add(renderable);
        }

        return result;
    }

    /**
     * Points become empty-text annotations at altitude 0, Polygons become SurfacePolygons, and
     * LineStrings become Polylines. Other multi-coordinate types, such as multi-geometries, fall
     * through to null.
     */
    public static Renderable convertJTSGeomToWWJRenderable(Geometry geometry) {
        Coordinate[] cs = geometry.getCoordinates();
        int sz = cs.length;

        if (sz == 0) {
            return null;
        }
        if (sz == 1 || geometry instanceof Point) {
            // Coordinates are cast to float before conversion to degrees, so positions carry only
            // float precision.
            return new GlobeAnnotation("", Position.fromDegrees((float) cs[0].y, (float) cs[0].x, 0));
        } else {
            ArrayList<LatLon> vertices = new ArrayList<LatLon>(sz);
            for (int i = 0; i < sz; i++) {
                vertices.add(LatLon.fromDegrees((float) cs[i].y, (float) cs[i].x));
            }

            if (geometry instanceof com.vividsolutions.jts.geom.Polygon) {
                return new SurfacePolygon(vertices);
            } else if (geometry instanceof LineString) {
                return new Polyline(vertices, 0);
            }
        }

        return null;
    }

    /**
     * Unlike the geometry converter, this never builds a polygon: any two or more coordinates
     * become a cyan, 3-wide SurfacePolyline.
     */
    public static Renderable createWWJRenderableFromCoords(Coordinate[] cs) {
        int sz = cs.length;

        if (sz == 0) {
            return null;
        }
        if (sz == 1) {
            return new GlobeAnnotation("", Position.fromDegrees((float) cs[0].y, (float) cs[0].x, 0));
        } else {
            ArrayList<LatLon> vertices = new ArrayList<LatLon>(sz);
            for (int i = 0; i < sz; i++) {
                vertices.add(LatLon.fromDegrees((float) cs[i].y, (float) cs[i].x));
            }

            ShapeAttributes attr = new BasicShapeAttributes();
            attr.setOutlineWidth(3);
            attr.setOutlineMaterial(Material.CYAN);

            return new SurfacePolyline(attr, vertices);
        }
    }
}
