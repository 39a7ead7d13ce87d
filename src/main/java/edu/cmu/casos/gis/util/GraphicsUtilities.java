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
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Polygon;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfacePolyline;
import gov.nasa.worldwind.util.VecBuffer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class GraphicsUtilities {

	public static RenderType render = RenderType.renderDefault;

	/**
	 * An enumeration of possible kinds of OMGraphics for MetaLocations. <br>
	 * 1. renderAsShape: Location will be shown as OMPoly. <br>
	 * 2. renderAsHex: A point location will be shown as an OMPoly that looks like a hexagon. <br>
	 * 3. renderDefault: Location will be shown as OMPoint, OMPoly or OMGraphicList.
	 */
	public enum RenderType {
		renderAsShape, renderAsHex, renderDefault
	};

	/**
	 * Scales an image so that its longer side matches the given size.
	 *
	 * @param image
	 *            Original image.
	 * @param size target length of the longer side
	 * @return the scaled image
	 */
    public static BufferedImage scaleImage(BufferedImage image, double size) {
        // The longer side sets the ratio; for a 200x100 image and size 50 the ratio is 0.25,
        // giving 50x25.
        int width = image.getWidth();
        int height = image.getHeight();

        // determine the ratio between the desired size and the current size
        double ratio = 0.0;
        if (width > height) {
            ratio = size / width;
        } else {
            ratio = size / height;
        }
        // A size of 0 gives a ratio of 0 and an empty scaled image, so 0.1 is used instead. A
        // negative size is not caught here.
        if (ratio == 0) {
            ratio = 0.1;
        }

        AffineTransform transform = new AffineTransform();
        transform.scale(ratio, ratio);
        AffineTransformOp transformOp = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
        return transformOp.filter(image, null);
    }


	/**
	 * Picks the graphic from the static render mode: areas of influence become a hull polygon or a
	 * graphic list, zero-size envelopes a point or hexagon, and other envelopes a rectangle or
	 * hull polygon.
	 */
	public static OMGraphic createOMGraphic(MetaLocation metaLocation) {
		OMGraphic graphic = null;

		Envelope env = metaLocation.getEnvelope();

		if (metaLocation.isAreaOfInfluence()) {
			if (render == GraphicsUtilities.RenderType.renderAsShape)
				graphic = calculateOMPoly(metaLocation);
			else
				graphic = new OMGraphicList(metaLocation.getListOfGraphics());
		}
		else if (env.getWidth() == 0 && env.getHeight() == 0) {

			// This branch never runs because its condition is the constant false; only the hex and
			// point branches are reachable for zero-size envelopes.
			if (false) { // Draw a Star
				graphic = generateStarGraphic(env, metaLocation);
			}
			else if (render == RenderType.renderAsHex) {
				graphic = generateHexGraphic(env, metaLocation);
			} else { // The most common cases of rendering
				// OpenMap takes latitude first, so envelope Y is passed as latitude and X as
				// longitude.
				graphic = new OMPoint((float) env.getMinY(), (float) env.getMinX());
			}
		}
		else {
			// Five lat/lon pairs trace the envelope corners and repeat the first corner to close
			// the ring, so the array holds 10 values.
			double[] pts = { (float) env.getMinY(), (float) env.getMinX(), (float) env.getMaxY(),
					(float) env.getMinX(), (float) env.getMaxY(), (float) env.getMaxX(), (float) env.getMinY(),
					(float) env.getMaxX(), (float) env.getMinY(), (float) env.getMinX() };
			if (render == RenderType.renderAsShape)
				graphic = new OMPoly(pts, OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT);
			else {
				graphic = calculateOMPoly(metaLocation);
			}
		}

		return graphic;
	}


	/**
	 * Draw a Star.
	 */
	public static OMGraphic generateStarGraphic(Envelope env, MetaLocation metaLocation) {
		int size = 20;
		int numPoints = 5;
		Point2D.Double center = new Point2D.Double(size / 2, size / 2);
		// Ten vertices alternate between an outer radius of 10 and an inner radius of 4, each pi/5
		// apart. The 3*pi/2 offset puts the first outer point straight up in screen coordinates.
		double angle = Math.PI / numPoints;
		double angleOffset = (3 * Math.PI / 2);
		GeneralPath gp = new GeneralPath();

		for (int i = 0; i < 2 * numPoints; i++) {
			double r = (i & 1) == 0 ? size / 2 : size / 5;
			Point2D.Double p = new Point2D.Double(center.x + Math.cos(angleOffset + i * angle) * r, center.y
					+ Math.sin(angleOffset + i * angle) * r);

			if (i == 0) {
				gp.moveTo(p.getX(), p.getY());
			} else {
				gp.lineTo(p.getX(), p.getY());
			}
		}
		gp.closePath();

		// create a buffered image
		BufferedImage i = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) i.getGraphics();

		Color color = metaLocation.getColor();

		// The fill uses alpha 64 of 255, so it is about one quarter opaque; the outline is drawn
		// opaque afterwards so it stays on top of the fill.
		g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 64));
		g.fill(gp);
		g.setStroke(new BasicStroke(2));
		g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue()));
		g.draw(gp);

		// create a OMPoint for the star image
		OMPoint.Image omPointStar = new OMPoint.Image((float) env.getMinY(), (float) env.getMinX());
		omPointStar.setUseImage(true);
		omPointStar.setImage(i);
		return omPointStar;
	}

	/**
	 * Draw a hexagon for the area of influence of MetaLocation.
	 */
	public static OMGraphic generateHexGraphic(Envelope env, MetaLocation metaLocation) {
		float x = (float) env.getMinX();
		float y = (float) env.getMinY();
		float r = metaLocation.getAreaRadius();
		// This angle is about pi/3, so w is r/2 and h is about 0.866*r. The 0.8 factor flattens
		// the height; with r=10, w=5 and h2 is about 6.93.
		double angle = 1.04719755;
		float h = (float) (Math.sin(angle) * r), w = Math.abs((float) (Math.cos(angle) * r)), heightFactor = .8f, h2 = heightFactor
				* Math.abs(h);

		// Create the points
		float[] xs = { x + r, x + w, x - w, x - r, x - w, x + w, x + r };
		float[] ys = { y, (y + h2), (y + h2), y, y - h2, y - h2, y };

		double[] pts = new double[xs.length * 2 + 2]; // two extra slots for the closing point
		for (int i = 0; i < xs.length; i++) {
			// Points are stored as (y, x) pairs because OMPoly expects latitude before longitude.
			pts[2 * i] = ys[i];
			pts[2 * i + 1] = xs[i];
		}

		// Close the polygon with the first point
		pts[pts.length - 2] = ys[0];
		pts[pts.length - 1] = xs[0];

		return new OMPoly(pts, OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT);
	}

	public static OMText createOMTextLabel(MetaLocation metaLocation, Font font) {
		float center[] = metaLocation.getWeightedCenter();
		OMText metaLocationLabel;
		Envelope env = metaLocation.getEnvelope();
		if (font == null) {
			// Offsets scale with the envelope size, and a point envelope gives a zero offset.
			// Index 1 of the center is passed as latitude.
			metaLocationLabel = new OMText(center[1], center[0], (int) (.25 * env.getHeight()), (int) (-.25 * env
					.getWidth()), metaLocation.getLabel(), OMText.JUSTIFY_LEFT);
		} else {
			metaLocationLabel = new OMText(center[1], center[0], (int) (.25 * env.getHeight()), (int) (-.25 * env
					.getWidth()), metaLocation.getLabel(), font, OMText.JUSTIFY_LEFT);
		}

		return metaLocationLabel;
	}

	public static OMGraphic calculateOMPoly(MetaLocation metaLocation) {
		return convertJTSGeomToOMGeom(metaLocation.getConvexHull());
	}

	/**
	 * Creates an OMLine edge between the centers of the source and target locations.
	 * A self loop edge (same location) uses line type 3 instead of a straight line.
	 *
	 * @param source
	 * @param target
	 * @return the edge line
	 */
	public static OMLine createEdgeOMGraphic(MetaLocation source, MetaLocation target) {
		float[] s = source.getCenter();
		float[] t = target.getCenter();
		OMLine line = new OMLine(s[1], s[0], t[1], t[0], OMGraphic.LINETYPE_STRAIGHT);
		// Reference equality marks a self loop; in that case the line is a great circle instead of
		// straight.
		if(source == target) {
			line = new OMLine(s[1], s[0], t[1], t[0], OMGraphic.LINETYPE_GREATCIRCLE);
		}
		return line;
	}

	/**
	 * This method reads the edge's endpoints and passes them to the static overload. It is an
	 * instance method even though it uses no instance state.
	 */
	public OMLine createEdgeOMGraphic(MetaLocationEdge edge) {
		MetaLocation source = edge.getSource();
		MetaLocation target = edge.getTarget();
		return createEdgeOMGraphic(source, target);
	}

	public static String pathString(GeneralPath path) {
		String s = "";
		AffineTransform af = new AffineTransform();
		PathIterator iterator = path.getPathIterator(af);

		while (!iterator.isDone()) {
			float[] data = new float[6];
			int val = iterator.currentSegment(data);
			s += "val: " + val + ", data: " + Arrays.toString(data) + "\n";
			iterator.next();
		}
		return s;
	}

	/**
	 * Convert from JTS geometry to OMGraphic occurs here!
	 *
	 * @param geom
	 * @return an OMPoint, an OMPoly, or null if the geometry has no coordinates
	 */
	public static OMGraphic convertJTSGeomToOMGeom(Geometry geom) {
		OMGraphic g = null;

		Coordinate[] boundaryCoord = geom.getCoordinates();
		// An empty geometry gives null, and callers that add the result to a list will add that
		// null as well.
		if (boundaryCoord.length == 0)
			g = null;
		else if (boundaryCoord.length == 1
				|| (geom instanceof com.vividsolutions.jts.geom.Point))
			g = new OMPoint((float) boundaryCoord[0].y, (float) boundaryCoord[0].x);
		else {
			// For an area one extra pair is reserved to repeat the first coordinate, which closes
			// the ring. For example, 4 coordinates give 10 slots; lines stay open.
			boolean closeRing = geom.getDimension() == 2;
			double[] pts = new double[(boundaryCoord.length + (closeRing ? 1 : 0)) * 2];
			int count = 0;
			for (int i = 0; i < boundaryCoord.length; i++) {
				pts[count] = (float) boundaryCoord[i].y;
				pts[count + 1] = (float) boundaryCoord[i].x;
				count += 2;
			}
			if (closeRing) {
				pts[count] = (float) boundaryCoord[0].y;
				pts[count + 1] = (float) boundaryCoord[0].x;
			}

			OMPoly poly = new OMPoly(pts, OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT);
			g = poly;
		}

		return g;
	}

	/**
	 * Convert a SHP file from ESRI into OMGraphicList. The list contains OMPoint and OMPoly graphics.
	 *
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static OMGraphicList createOMGraphListFromShapefile(URL url) throws Exception {

		ArrayList<Geometry> gs = GeometryUtilities.createGeometryListFromShapefile(url);

		OMGraphicList omgl = new OMGraphicList();
		for (Geometry g : gs)
			omgl.add(convertJTSGeomToOMGeom(g));

		return omgl;
	}

	/**
	 * Create a list of WWJ Shapes from a Shapefile
	 *
	 * @throws Exception
	 */
	public static ArrayList<Renderable> createWWJRenderablesFromShapefile(String filename)
			throws Exception {
		ArrayList<Renderable> renderables = new ArrayList<Renderable>();

		// Only the first part (buffer 0) of each record becomes a polygon. Any later parts of a
		// multi-part record are dropped.
		Shapefile sf = new Shapefile(new File(filename));
		while (sf.hasNext()) {
			VecBuffer vb = sf.nextRecord().getPointBuffer(0);

			Polygon polygon = new Polygon(vb.getPositions());
			renderables.add(polygon);
		}

		// This close is skipped if reading a record throws, because there is no finally block.
		sf.close();

		return renderables;
	}

	public static ArrayList<Renderable> createWWJRenderablesFromShapefile(URL url)
			throws Exception {
		ArrayList<Geometry> gs = GeometryUtilities.createGeometryListFromShapefile(url);

		ArrayList<Renderable> renderables = new ArrayList<Renderable>();
		for (Geometry geom : gs)
			renderables.add(convertJTSGeomToWWJRenderable(geom));

		return renderables;
	}

	/**
	 * Convert from JTS geometry to WWJ Renderable occurs here!
	 *
	 * @param geom
	 * @return
	 */
	public static Renderable convertJTSGeomToWWJRenderable(Geometry geom) {

		Coordinate[] boundaryCoord = geom.getCoordinates();
		if (boundaryCoord.length == 0) {
			return null;
		} else if (boundaryCoord.length == 1 || (geom instanceof com.vividsolutions.jts.geom.Point)) {
			// A single coordinate becomes an unlabeled annotation at zero elevation.
			return new GlobeAnnotation("", Position.fromDegrees((float) boundaryCoord[0].y,
					(float) boundaryCoord[0].x, 0));
		} else {
			ArrayList<LatLon> latLons = new ArrayList<LatLon>(boundaryCoord.length);
			for (int i = 0; i < boundaryCoord.length; i++) {
				latLons.add(LatLon.fromDegrees((float) boundaryCoord[i].y, (float) boundaryCoord[i].x));
			}

			// Geometries with two or more coordinates that are neither polygons nor line strings
			// fall through and return null.
			if (geom instanceof com.vividsolutions.jts.geom.Polygon)
				return new SurfacePolygon(latLons);
			else if (geom instanceof LineString)
				return new Polyline(latLons, 0);
		}

		return null;
	}

	/**
	 * Create a WWJ Renderable from Coordinates.
	 *
	 * @param boundaryCoord
	 * @return
	 */
	public static Renderable createWWJRenderableFromCoords(Coordinate[] boundaryCoord) {
		if (boundaryCoord.length == 0) {
			return null;
		} else if (boundaryCoord.length == 1) {
			return new GlobeAnnotation("", Position.fromDegrees((float) boundaryCoord[0].y,
					(float) boundaryCoord[0].x, 0));
		} else {
			ArrayList<LatLon> latLons = new ArrayList<LatLon>(boundaryCoord.length);
			for (int i = 0; i < boundaryCoord.length; i++) {
				latLons.add(LatLon.fromDegrees((float) boundaryCoord[i].y, (float) boundaryCoord[i].x));
			}

			ShapeAttributes attr = new BasicShapeAttributes();
			attr.setOutlineWidth(3);
			attr.setOutlineMaterial(Material.CYAN);
			return new SurfacePolyline(attr, latLons);
		}
	}
}
