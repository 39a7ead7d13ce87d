package edu.cmu.casos.gis.util;

import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.proj.coords.MGRSPoint;
import com.vividsolutions.jts.geom.Geometry;

import edu.cmu.casos.metamatrix.interfaces.IProperty;

/**
 * Different attribute types for locating nodes.
 * 
 * Hint: To add new attribute type, create a new section in the enum and
 *       override the abstract methods
 * 
 *
 */
public enum GISAttributeType {
	/**
	 * Each constant pairs its property names with a parser that returns null on any bad input
	 * rather than throwing.
	 */
	Latitude_Longitude {
		private final String[] attributeCues = { "Latitude", "Longitude" };
		public String[] getAttributeCues() {
			return attributeCues;
		};

		public Geometry getGeometry(IProperty[] propertyList) {
			// The properties must arrive in cue order and count; any other length yields no
			// geometry.
			if (propertyList == null || propertyList.length != this.getAttributeCues().length)
				return null;
			try {
				String latitude = propertyList[0].getValue();
				String longitude = propertyList[1].getValue();

				float lat = 0;
				float lon = 0;

				GeometryUtilities.LatLonWrapper latlonDeg = new GeometryUtilities.LatLonWrapper();
				// convertToDecimal writes into latlonDeg, and a false return means the text could
				// not be read as coordinates.
				if (!GeometryUtilities.convertToDecimal(latitude, longitude, latlonDeg))
					return null;
				else {
					return GeometryUtilities.createJTSPoint(latlonDeg);
				}
			} catch (Exception e) {
				return null;
			}
		};

	},
	MGRS {
		private final String[] attributeCues = { "MGRS Coordinate" };

		public String[] getAttributeCues() {
			return attributeCues;
		};

		public Geometry getGeometry(IProperty[] propertyList) {
			if (propertyList == null || propertyList.length != this.getAttributeCues().length)
				return null;
			try {
				String mgrsCoord = propertyList[0].getValue();
				if (mgrsCoord == null)
					return null;
				LatLonPoint latlon = new MGRSPoint(mgrsCoord).toLatLonPoint();
				// createJTSPoint takes longitude first, making x the longitude and y the latitude.
				return GeometryUtilities.createJTSPoint(latlon.getLongitude(), latlon.getLatitude());
			} catch (NullPointerException e) {
				return null;
			}

		};
	},
	UTM {
		private final String[] attributeCues = { "UTM Text(<Zone> <Zone char> <Easting> <Westing>)" };

		public String[] getAttributeCues() {
			return attributeCues;
		};

		public Geometry getGeometry(IProperty[] propertyList) {
			if (propertyList == null || propertyList.length != this.getAttributeCues().length)
				return null;
			try {
				String utmCoord = propertyList[0].getValue();
				if (utmCoord == null)
					return null;
				LatLonPoint latlon = new GeometryUTMPoint(utmCoord).toLatLonPoint();
				return GeometryUtilities.createJTSPoint(latlon.getLongitude(), latlon.getLatitude());
			} catch (NullPointerException e) {
				return null;
			}

		};
	},
	CARTESIAN {
		private final String[] attributeCues = { "x", "y" };

		public String[] getAttributeCues() {
			return attributeCues;
		};

		public Geometry getGeometry(IProperty[] propertyList) {
			if (propertyList == null || propertyList.length != this.getAttributeCues().length)
				return null;
			try {
				String x_text = propertyList[0].getValue();
				String y_text = propertyList[1].getValue();
				if (x_text == null || y_text == null)
					return null;
				
				// Non-numeric text throws a NumberFormatException, which is caught below
				// and yields null.
				return GeometryUtilities.createJTSPoint(Double.parseDouble(x_text), Double.parseDouble(y_text));
			} catch (NullPointerException e) {
				return null;
			} catch (NumberFormatException e) {
				return null;
			}

		};
	};

	//
	// Abstract methods that all attribute type need to implement
	//
	/**
	 * 
	 * @return String array of what the attributes are called (e.g. latitude and longitude)
	 */
	public abstract String[] getAttributeCues();

	/**
	 * 
	 * @param nodeSetPropertyList properties of the node 
	 * @return JTS geometry of the location
	 */
	public abstract Geometry getGeometry(IProperty[] nodeSetPropertyList);


}
