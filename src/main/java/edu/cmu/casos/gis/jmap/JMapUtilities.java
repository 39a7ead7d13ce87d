package edu.cmu.casos.gis.jmap;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.util.GraphicsUtilities;

import java.util.ArrayList;
import java.util.List;

import org.openstreetmap.gui.jmapviewer.interfaces.ICoordinate;
import org.openstreetmap.gui.jmapviewer.interfaces.MapObject;

public class JMapUtilities{

	/**
	 * Returns the map object that best represents the meta location, or null if none is drawn.
	 */
	public static MapObject getMapMarkerForLocation(MetaLocation s, JMapLayer layer){
		MapObject newMarker = null;

		Envelope envelope = s.getEnvelope();
		//Areas of influence are only drawn when rendering as shapes.
		if(s.isAreaOfInfluence()){
			// Areas of influence are drawn from their hull only in shape mode; in other modes they
			// get no marker.
			if(GraphicsUtilities.render == GraphicsUtilities.RenderType.renderAsShape)
				newMarker = generateComplexLocation(s, layer);
		}
		else if(envelope.getWidth() == 0 && envelope.getHeight() == 0){
			if(GraphicsUtilities.render != GraphicsUtilities.RenderType.renderAsHex){
				// The center array holds x then y, so index 1 is passed as the latitude and index
				// 0 as the longitude.
				JMapLocationDot tmpLD = new JMapLocationDot(layer, s.getLabel(), s.getCenter()[1], s.getCenter()[0]);
				tmpLD.setMetaLocation(s);
				newMarker = tmpLD;
			}
			else
				newMarker = null;
		}else if(GraphicsUtilities.render == GraphicsUtilities.RenderType.renderAsShape){
			newMarker = generateSimpleLocation(s, layer);
		}else{
			newMarker = generateComplexLocation(s, layer);
		}

		return newMarker;
	}

	/**
	 * Builds a polygon from the convex hull of the location, or a dot when the hull is a single point.
	 */
	public static MapObject generateComplexLocation(MetaLocation s, JMapLayer layer){
		Geometry tHull = s.getConvexHull();
		Coordinate[] coordinates = tHull.getCoordinates();
		if(coordinates.length == 0)
			return null;

		// A hull that collapses to one point becomes a dot instead of a polygon.
		if(coordinates.length == 1 || tHull instanceof Point) {
			JMapLocationDot tmpLD =
					new JMapLocationDot(layer, s.getLabel(), (float) coordinates[0].y, (float) coordinates[0].x);
			tmpLD.setMetaLocation(s);
			return tmpLD;
		}
		else {
			List<ICoordinate> tempCoordinates = new ArrayList<ICoordinate>();
			//Convert the coordinates to the correct format.
			for (Coordinate thisCoordinate : coordinates)
				tempCoordinates.add(c(thisCoordinate.y, thisCoordinate.x));
			// A hull of two points is a line; repeating the first point gives the polygon three
			// vertices.
			if (tempCoordinates.size() == 2){
				tempCoordinates.add(tempCoordinates.get(0));
			}

			return new JMapLocationPolygon(layer, s, tempCoordinates);
		}
	}


	private static MapObject generateSimpleLocation(MetaLocation s, JMapLayer layer){
		Envelope e = s.getEnvelope();

		// Envelope corners in lat, lon pairs, going around the box and ending on the first corner
		// to close the ring.
		double[] corners = {(float)e.getMinY(),(float)e.getMinX(),
				(float)e.getMaxY(),(float)e.getMinX(),
				(float)e.getMaxY(),(float)e.getMaxX(),
				(float)e.getMinY(),(float)e.getMaxX(),
				(float)e.getMinY(),(float)e.getMinX()};

		return new JMapLocationPolygon(layer, s, c(corners[0],corners[1]),c(corners[2],corners[3]),
						   c(corners[4],corners[5]),c(corners[6],corners[7]),c(corners[8],corners[9]));
	}


	/**
	 * Use as a shortcut for instantiating a coordinate.
	 * @param lat
	 * @param lon
	 * @return
	 */
	public static org.openstreetmap.gui.jmapviewer.Coordinate c(double lat, double lon){
		return new org.openstreetmap.gui.jmapviewer.Coordinate( lat, lon );
	}
}
