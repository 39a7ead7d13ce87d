/*
 * Turns location models and JTS geometries into drawable shapes for two map toolkits: OpenMap
 * graphics (points, polygons, lines, text labels) and WorldWind renderables. The shapefile loaders
 * read geometries through GeometryUtilities and pass each one to the matching converter, so the
 * converters hold the coordinate rules: JTS x is taken as longitude and y as latitude, and both
 * toolkits receive latitude first. Edges between two locations become lines between their centers,
 * and two helpers dump a Java 2D path's segments as text.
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
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfacePolygons;
import gov.nasa.worldwind.util.CompoundVecBuffer;

import java.awt.Font;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class GraphicsUtilities {

	public static OMGraphic createOMGraphic(MetaLocation metaLocation) {
		OMGraphic graphic;
		//TODO: polymorphic method to build appropriate OMGraphic
		Envelope env = metaLocation.getEnvelope();

		// A zero-width, zero-height envelope means a single coordinate, so it is drawn as a point
		// with minY as latitude and minX as longitude; anything larger is drawn as its convex hull
		// through calculateOMPoly.
		if (env.getWidth() == 0 && env.getHeight() == 0) {
			graphic = new OMPoint((float) (env.getMinY()), (float) (env.getMinX()));
		} else {
			float rectPoly[] = new float[]{
					(float) (env.getMinY()), (float) (env.getMinX()),
					(float) (env.getMaxY()), (float) (env.getMinX()),
					(float) (env.getMaxY()), (float) (env.getMaxX()),
					(float) (env.getMinY()), (float) (env.getMaxX()),
					(float) (env.getMinY()), (float) (env.getMinX())};
						
			graphic = calculateOMPoly(metaLocation);			
		}
		return graphic;
	}




	public static OMText createOMTextLabel(MetaLocation metaLocation, Font font) {
		//TODO: polymorphic method to build appropriate OMGraphic
		float center[] = metaLocation.getWeightedCenter();
		Envelope env = metaLocation.getEnvelope();
		OMText omText;
		if (font == null) {
			// Center index 1 is passed as latitude and index 0 as longitude; the offsets are a
			// quarter of the envelope height and minus a quarter of its width, truncated toward
			// zero by the int cast, so height 10 and width 4 give 2 and -1, while height 3 gives
			// 0. A null font selects the constructor without a font.
			omText = new OMText(center[1], center[0], (int)(0.25*env.getHeight()), (int)(-0.25*env.getWidth()), metaLocation.getLabel(), 0);
		} else {
			omText = new OMText(center[1], center[0], (int)(0.25*env.getHeight()), (int)(-0.25*env.getWidth()), metaLocation.getLabel(), font, 0);
		}
		
		return omText;
	}

	/**
	 * Creates an OMGraphic from the convex hull of a metaLocation
	 * @param metaLocation
	 * @return an OMGraphic approximating the bounding region of this metaLocation
	 */
	public static OMGraphic calculateOMPoly(MetaLocation metaLocation) {
		return convertJTSGeomToOMGeom(metaLocation.getConvexHull());
	}

	public static OMLine createEdgeOMGraphic(MetaLocation source,
			MetaLocation target) {
		//TODO: polymorphic method to build appropriate OMGraphic
		float center1[] = source.getCenter();
		float center2[] = target.getCenter();

		OMLine omLine = new OMLine(center1[1], center1[0], center2[1], center2[0], OMLine.LINETYPE_STRAIGHT);
		// A self-edge, the same object at both ends by reference, replaces the straight line with
		// one built with line type 3.
		if (source == target) {
			omLine = new OMLine(center1[1], center1[0], center2[1], center2[0], 3);
		}
		return omLine;
	}

	/**
	 * Instance method that unpacks the edge's endpoints and delegates to the static version.
	 */
	public OMLine createEdgeOMGraphic(MetaLocationEdge edge) {
		return  GraphicsUtilities.createEdgeOMGraphic(edge.getSource(), edge.getTarget());
	} 

	public static void printPoly(Polygon omPoly) {
		// Walks the path with an identity transform, so coordinates appear untransformed; buffer
		// slots a segment type does not use stay zero.
		PathIterator i = omPoly.getPathIterator(new AffineTransform());
		while (!i.isDone()) {
			float a[] = new float[6];
			int val = i.currentSegment(a);
			System.out.println("val: " + val + ", data: " + Arrays.toString(a));
			i.next();
		}	
	}

	public static String pathString(GeneralPath path) {
		String label = "";
		PathIterator i = path.getPathIterator(new AffineTransform());
		while (!i.isDone()) {
			float a[] = new float[6];
			int val = i.currentSegment(a);
			label += "val: " + val + ", data: " + Arrays.toString(a) + "\n";
			i.next();
		}	
		return label;
	}

	public static OMGraphic convertJTSGeomToOMGeom(Geometry jtsGeom) {

		OMGraphic geomOM;
		Coordinate[] coords = jtsGeom.getCoordinates();

		// No coordinates yields null rather than a graphic; a single coordinate, or any Point,
		// yields an OMPoint.
		if (coords.length == 0) {
			return null;
		} else if (coords.length == 1 || jtsGeom instanceof Point) {
			return new OMPoint((float) coords[0].y, (float) coords[0].x);
		} else {

			// Areas are closed rings: the first coordinate is repeated at the end
			boolean closeRing = jtsGeom.getDimension() == 2;
			// Coordinates are interleaved latitude then longitude; for an area one extra pair is
			// reserved so the first coordinate can be repeated, e.g. 4 polygon coordinates need (4
			// + 1) * 2 = 10 floats.
			float[] polyCoords = new float[(coords.length + (closeRing ? 1 : 0)) * 2];
			int n = 0;

			for (int i = 0; i < coords.length; i++) {
				polyCoords[n] = (float) coords[i].y;
				polyCoords[n + 1] = (float) coords[i].x;
				n += 2;
			}
			if (closeRing) {
				polyCoords[n] = (float) coords[0].y;
				polyCoords[n + 1] = (float) coords[0].x;
			}

			// The values come from JTS as-is, in decimal degrees.
			geomOM = new OMPoly(polyCoords,  OMPoly.DECIMAL_DEGREES, OMPoly.LINETYPE_STRAIGHT);
		}
		return geomOM;
	}

	public static OMGraphicList createOMGraphListFromShapefile(URL shapefileResource) throws Exception {
		ArrayList<Geometry> geomList = GeometryUtilities.createGeometryListFromShapefile(shapefileResource);
		OMGraphicList tempList = new OMGraphicList();

		// Geometries are converted in shapefile order, and the list keeps whatever the converter
		// returns, null included.
		for (Geometry geom: geomList) {
			tempList.add(GraphicsUtilities.convertJTSGeomToOMGeom(geom));
		}		
		return tempList;
	}
	
	
	public static ArrayList<Renderable> createWWJRenderablesFromShapefile(String shapefilePathString) throws Exception {
		
		ArrayList<Renderable> retval = new ArrayList<Renderable>();
		
		
		// All records go into one vector buffer and one SurfacePolygons, so the returned list
		// holds a single renderable however many shapes the file has.
		Shapefile sf = new Shapefile(new File(shapefilePathString));
		
		CompoundVecBuffer vecBuffer =ShapefileUtils.createBufferFromRecords(sf.getRecords());
		
		SurfacePolygons polys = new SurfacePolygons(vecBuffer);
		
		retval.add(polys);
		return retval;
	}
	
	public static ArrayList<Renderable> createWWJRenderablesFromShapefile(URL shapefileResource) throws Exception {
		
		ArrayList<Geometry> geomList = GeometryUtilities.createGeometryListFromShapefile(shapefileResource);
		
		ArrayList<Renderable> retval = new ArrayList<Renderable>();
		
		// Unlike the path-based overload, this one yields one renderable per geometry.
		for (Geometry geom: geomList) {
			retval.add(GraphicsUtilities.convertJTSGeomToWWJRenderable(geom));
		}		
		return retval;
	}
		
	
	public static Renderable convertJTSGeomToWWJRenderable(Geometry jtsGeom) {
		
		Renderable geomOM;
		Coordinate[] coords = jtsGeom.getCoordinates();
		
		if (coords.length == 0) {
			return null;
		} else if (coords.length == 1 || jtsGeom instanceof Point) {
			// A point becomes an annotation with empty text at elevation 0.
			return new GlobeAnnotation("", Position.fromDegrees((float) coords[0].y, (float) coords[0].x, 0));
		} else {

			ArrayList<LatLon> posList = new ArrayList<LatLon>(coords.length);
			for (int i=0; i< coords.length; ++i ) {
				posList.add(LatLon.fromDegrees((float) coords[i].y, (float) coords[i].x));
			}
			
			// Only Polygon and LineString get shapes; any other multi-coordinate geometry returns
			// null. The Polyline's second argument 0 is its elevation.
			if (jtsGeom instanceof com.vividsolutions.jts.geom.Polygon) {
				
				geomOM = new SurfacePolygon(posList);
			} else if (jtsGeom instanceof LineString) {
				
				geomOM = new Polyline(posList, 0);
			} else {
				geomOM = null;
			}
			
		}
		return geomOM;
	}

}
