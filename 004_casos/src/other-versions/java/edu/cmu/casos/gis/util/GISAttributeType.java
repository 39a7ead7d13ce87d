package edu.cmu.casos.gis.util;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.proj.coords.MGRSPoint;
import com.vividsolutions.jts.geom.Geometry;

import edu.cmu.casos.metamatrix.Property;

/**
 * Each constant lists the property cues it reads and builds a point from properties given in that
 * same order. A null array or one whose length differs from the cue count yields null.
 */
public enum GISAttributeType {
	
	Latitude_Longitude {
		// Property order must match: index 0 latitude, index 1 longitude.
		private final String[] attributeCues = {"Latitude", "Longitude"};
		@Override
		public String[] getAttributeCues(){
			return attributeCues;
			
		}

		@Override
		public Geometry getGeometry(Property[] agentAttributes) {
			// return default/undefined value if there are no attributes or if the geographic attribute value has not been set
			if ( agentAttributes == null
					|| agentAttributes.length != this.getAttributeCues().length) {
				return null;
			}
			// Every exception in this block, including parse failures, is turned into null.
			try {
				String latitudeStr = agentAttributes[0].getValue();
				String longitudeStr = agentAttributes[1].getValue();
				float latitude = 0.0f, longitude = 0.0f;
				GeometryUtilities.LatLonWrapper wrapper = new GeometryUtilities.LatLonWrapper() ;
				// convertToDecimal fills the wrapper and returns false for values it cannot read.
				if (!GeometryUtilities.convertToDecimal(latitudeStr, longitudeStr, wrapper)){
					return null;
				}
				// we should have a valid value now for the latitude and longitude
				return GeometryUtilities.createJTSPoint(wrapper);
			} catch (Exception e) {
				// TODO Catch more specific or precise exceptions
				return null;
			}
		}
	},
	MGRS{
		private final String[] attributeCues = {"MGRS Coordinate"};
		@Override
		public String[] getAttributeCues(){
			return attributeCues;
			
		}

		@Override
		public Geometry getGeometry(Property[] agentAttributes) {
			// return default/undefined value if there are no attributes or if the geographic attribute value has not been set
			if ( agentAttributes == null
					|| agentAttributes.length != this.getAttributeCues().length) {
				return null;
			}
			try {
				String mgrsStr = agentAttributes[0].getValue();
				
				
				if ( mgrsStr == null ){
					return null;
				}
				// Only NullPointerException is caught below. Any other exception from parsing the
				// text reaches the caller.
				MGRSPoint mgrs = new MGRSPoint(mgrsStr);
				LatLonPoint latLon = mgrs.toLatLonPoint();
				return GeometryUtilities.createJTSPoint(latLon.getLongitude(), latLon.getLatitude());
			} catch (NullPointerException e) {
				// TODO Catch more specific or precise exceptions
				return null;
			}
		}
	},
	UTM{
		private final String[] attributeCues = {"UTM Text(<Zone> <Zone char> <Easting> <Westing>)"};
		@Override
		public String[] getAttributeCues(){
			return attributeCues;
			
		}

		@Override
		public Geometry getGeometry(Property[] agentAttributes) {
			// return default/undefined value if there are no attributes or if the geographic attribute value has not been set
			if ( agentAttributes == null
					|| agentAttributes.length != this.getAttributeCues().length) {
				return null;
			}
			try {
				String utmText = agentAttributes[0].getValue();
				
				
				if ( utmText == null ){
					return null;
				}
				// The text is parsed by GeometryUTMPoint, and the cue shows the expected layout.
				GeometryUTMPoint utmPoint = new GeometryUTMPoint(utmText);
				LatLonPoint latLon = utmPoint.toLatLonPoint();
				return GeometryUtilities.createJTSPoint(latLon.getLongitude(), latLon.getLatitude());
			} catch (NullPointerException e) {
				// TODO Catch more specific or precise exceptions
				return null;
			}
		}
	},
	
	CARTESIAN{
		// Property order must match: index 0 x, index 1 y.
		private final String[] attributeCues = {"x", "y"};
		@Override
		public String[] getAttributeCues(){
			return attributeCues;
			
		}

		@Override
		public Geometry getGeometry(Property[] agentAttributes) {
			// return default/undefined value if there are no attributes or if the geographic attribute value has not been set
			if ( agentAttributes == null
					|| agentAttributes.length != this.getAttributeCues().length) {
				return null;
			}
			try {
				String xStr = agentAttributes[0].getValue();
				String yStr = agentAttributes[1].getValue();
				
				if ( xStr == null || yStr == null){
					return null;
				}
				// A malformed number throws NumberFormatException, which is caught below and
				// yields null.
				return GeometryUtilities.createJTSPoint(Double.parseDouble(xStr), Double.parseDouble(yStr));
			} catch (NullPointerException e) {
				// TODO Catch more specific or precise exceptions
				return null;
			} catch (NumberFormatException e) {
				return null;
			}
		}
	};
	
	/**
	 * The names of the properties getGeometry reads, in the order it expects them. The array
	 * returned is the constant's own field.
	 */
	public abstract String[] getAttributeCues();

	/**
	 * @param agentAttributes An array of the {@link Property} objects for an agent.
	 * 
	 * @return the geometric value created by this type.
	 */
	public abstract Geometry getGeometry(Property []  agentAttributes);
}
