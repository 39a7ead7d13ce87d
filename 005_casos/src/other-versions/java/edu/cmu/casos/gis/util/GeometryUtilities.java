package edu.cmu.casos.gis.util;

import com.bbn.openmap.omGraphics.OMGeometry;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

import org.geotools.data.DataUtilities;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureReader;
import org.geotools.data.FeatureResults;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureStore;
import org.geotools.data.FileDataStoreFactorySpi;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStoreFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.referencing.CRS;

/**
 * Helpful for converting various JTS queries into map layers. 
 */
public class GeometryUtilities {

	private static final String DEGREESMINUTESECONDS1 = "([-]?[01]?[0-9]?[0-9]) ([0-5]?[0-9]) ([0-5]?[0-9])([.][0-9]+)?( ?((?i)e|E|w|W|n|N|s|S))?";
	private static final String DEGREESMINUTESECONDS2 = "([-]?[01]?[0-9]?[0-9]):([0-5]?[0-9]):([0-5]?[0-9])([.][0-9]+)?( ?((?i)e|E|w|W|n|N|s|S))?";
    private static final String DEGREESMINUTESECONDS3 = "([-]?[01]?[0-9]?[0-9]):([0-5]?[0-9]).([0-5]?[0-9])([.][0-9]+)?";

	public static GeometryFactory factory = new GeometryFactory();
	public static FileFilter getFileFilter(final String suffix){
		return new FileFilter(){

			public String getDescription() {
				return suffix.toUpperCase() + " Files (*." + suffix.toLowerCase() + ")";
			}

			public boolean accept(File f) {
				// Directories are always accepted so the chooser can still navigate into them. The
				// suffix is compared without regard to case.
				if (f.isDirectory()) return true;
				String name = f.getName();
				if (name.toUpperCase().endsWith("." + suffix.toUpperCase())) return true;
				return false;
			}

		};
	}

	/**
	 * Converts a JTS Geometry object into a OpenMap Graphic object.
	 * @param geom the geometry to convert
	 * @return a point or a closed poly, or null if the geometry has no coordinates
	 */
	public static OMGraphic convertJTSGeomToOMGeom(Geometry geom) {
		Coordinate[] coords = geom.getCoordinates();
		if (coords.length == 0){
			return null;
		}
		else if (coords.length == 1 || geom instanceof Point){
			// JTS x is longitude and y latitude. This order must match the one used in the poly
			// branch below.
			float lat = (float) coords[0].y;
			float lon = (float) coords[0].x;
			return new OMPoint(lat, lon);
		}
		else {
			// The array gets one extra coordinate pair so the poly ends on its first point and is
			// drawn closed. For example, 3 coordinates need (3+1)*2 = 8 floats.
			float[] pCoords = new float[(coords.length+1)*2];
			int index = 0;
			for (int i = 0; i < coords.length; i++){
				pCoords[index] = (float)coords[i].y;
				pCoords[index+1] = (float)coords[i].x;
				index+=2;
			}
			// These lines repeat the first coordinate as the closing vertex. This is done even
			// when the geometry's coordinates already end on the start point.
			pCoords[index] = (float)coords[0].y;
			pCoords[index+1] = (float)coords[0].x;
			return new OMPoly(pCoords, 0, 1);
		}
	}

	public static LinearRing createJTSPolygon(Coordinate[] coords){
		return factory.createLinearRing(coords);
	}

	public static Point createJTSPoint(double x, double y){
		return factory.createPoint(new Coordinate(x,y));
	}

	public static Point createJTSPoint(LatLonWrapper lw){
		// JTS points are built with longitude as x and latitude as y.
		return createJTSPoint(lw.getLongitude(), lw.getLatitude());
	}

	public static LineString createJTSLine(float[] latlons){
		// The input holds lat,lon pairs, but each Coordinate is built as (lon, lat). An odd-length
		// array drops its last value, so 5 floats give 2 coordinates.
		Coordinate[] coords = new Coordinate[latlons.length/2];
		for (int i = 0; i < coords.length; i++){
			coords[i] = new Coordinate(latlons[2*i+1], latlons[2*i]);
		}
		return factory.createLineString(coords);
	}


    @SuppressWarnings("deprecation")
	public static ArrayList<Geometry> createGeometryListFromShapefile(URL shapefileURL) throws Exception{
        ShapefileDataStore s = new ShapefileDataStore(shapefileURL);
		// Only the first feature type in the shapefile is read.
		String name = s.getTypeNames()[0];
        FeatureSource fs = s.getFeatureSource(name);
        s.getSchema().getDefaultGeometry().getCoordinateSystem();
        FeatureResults fr = fs.getFeatures();

        ArrayList<Geometry> geometries = new ArrayList<Geometry>();
		fs.getSchema();
		FeatureReader reader = fr.reader();
		//traverse the feature reader storing geometries.
		while (reader.hasNext()){
		    Feature f = reader.next();
		    Geometry g = f.getDefaultGeometry();
		    // Null or invalid geometries are logged and left out, so the returned list can be
		    // shorter than the feature count.
		    if (g != null && g.isValid()){
		    	geometries.add(g);
		    }
		    else{
		    	System.out.println(f.getID() + "contains invalid geometry\n");
		    }
		}
		// The reader is closed only when the loop finishes without throwing.
		reader.close();
		return geometries;
	}


    @SuppressWarnings("deprecation")
	public static void writeNetworkLayerToShapefile(ArrayList<MetaLocation> locations, String filepath) throws Exception{

		FileDataStoreFactorySpi factory = new IndexedShapefileDataStoreFactory();

        // filepath must already be in URL form, because ".shp" is appended and the result is
        // parsed as a URL.
        java.util.Map<String,URL> create = Collections.singletonMap("shapefile url", new URL(filepath + ".shp"));

        ShapefileDataStore newDS = (ShapefileDataStore) factory.createNewDataStore(create);
       
        // The coordinate system is forced before createSchema so that the written files carry
        // WGS84 longitude/latitude.
        newDS.forceSchemaCRS(CRS.decode("EPSG:4326"));

        /* Here we are setting a "schema" for a feature type, or the
        * attributes that a feature type will have.  The first attribute is the
        * geometry, which is signified by the "*".  The "geom" is the name
        * for that attribute and Geometry is its type.*/

        FeatureType featureType = DataUtilities.createType(filepath, "*geom:Geometry,Label:String,Node Count:Integer,Locations:String,Latitude:Double,Longitude:Double");
        newDS.createSchema(featureType);
        FeatureCollection featureCollection = exportShapefilePolygonFeatures(locations, featureType);
        String typeName = newDS.getTypeNames()[0];
        DefaultTransaction transaction = new DefaultTransaction();

        //At this point, the shapefile is empty.  Here we actually connect to it and write in the feature collection we created above.
        FeatureStore featureStore = (FeatureStore)newDS.getFeatureSource(typeName);
        featureStore.setTransaction(transaction);

        /* AddFeatures comes from the "FeatureStore" interface.  An empty shapefile is like an empty database table.*/
        try {
            // Any failure while adding features is rolled back and rethrown.
            featureStore.addFeatures(featureCollection);
            //remember that a transaction must be committed.
            transaction.commit();
            transaction.close();
        }catch(Exception problem){
            try {
                transaction.rollback();
                transaction.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            throw problem;
        }
	}

   /**
     * Make a feature collection from the network.
     * @param locations the locations to export
     * @param featureType the feature type used to create the features
     * @return the feature collection, or null if a feature could not be created
     */
    public static FeatureCollection exportShapefilePolygonFeatures(ArrayList<MetaLocation> locations, FeatureType featureType) {
        FeatureCollection features = FeatureCollections.newCollection();
        try {
            ArrayList<Polygon> polys = new ArrayList<Polygon>();

            for (MetaLocation site : locations) {
                Polygon poly = null;
                Geometry jtsPolygon = site.getConvexHull();
                // A hull with positive area is cast straight to Polygon. A null hull produces no
                // feature at all.
                if (jtsPolygon != null && jtsPolygon.getArea() > 0) {
                    poly = (Polygon) jtsPolygon;
                    polys.add(poly);
                }
                else if (jtsPolygon != null && jtsPolygon.getArea() == 0){
                    // degenerate hull: use a small square around its centroid
                    Coordinate startCoord = jtsPolygon.getCentroid().getCoordinate();
                    // A zero-area hull, such as a single point or collinear points, is replaced by
                    // a square 0.2 units wide around its centroid. The fifth corner repeats the
                    // first so that the ring is closed, which JTS requires.
                    Coordinate[] coords = new Coordinate[5];
                    double coordSpread = 0.1;
                    coords[0] = new Coordinate(startCoord.x - coordSpread, startCoord.y - coordSpread);
                    coords[1] = new Coordinate(startCoord.x - coordSpread, startCoord.y + coordSpread);
                    coords[2] = new Coordinate(startCoord.x + coordSpread, startCoord.y + coordSpread);
                    coords[3] = new Coordinate(startCoord.x + coordSpread, startCoord.y - coordSpread);
                    coords[4] = new Coordinate(startCoord.x - coordSpread, startCoord.y - coordSpread);
                    LinearRing ring = factory.createLinearRing(coords);
                    poly = factory.createPolygon(ring, null);
                    if (poly != null){
                    	polys.add(poly);
                    }
                    
                }
                
                if (poly != null){
                    String locations2 = "";
                    ArrayList<OrgNode> nodes = site.getLocations();
                    for (OrgNode node : nodes){
                        // Node titles are joined with a trailing separator. For example, nodes A
                        // and B give "A;B;".
                        locations2 += node.getTitle() + ";";
                    }
                    Coordinate centroid = site.getEnvelope().centre();

                    // The values must stay in the same order as the attribute list passed to
                    // createType: geometry, label, count, locations, then latitude (y) and
                    // longitude (x) of the envelope centre.
                    features.add(featureType.create(new Object[]{
                    		poly,
                            site.getLabel(),
                            site.getSize(),
                            locations2,
                            centroid.y,
                            centroid.x}));
                }
            }
        } catch (IllegalAttributeException e) {
            e.printStackTrace();
            // A single bad feature discards the whole collection, and the method returns null.
            return null;
        }
        return features;
    }

	public static Geometry getOrgNodeLocation(OrgNode loc, GISConfiguration config){
		Geometry result = null;
		// The DEFAULT configuration is compared by reference. It takes the fixed property-name
		// lookup instead of the configured attributes.
		if (config == GISConfiguration.DEFAULT){
			result = getOrgNodeLocation(loc);
			return result;
		}

		result = getOrgNodeLocationFromAttributes(loc, config);
		if (result != null){
			return result;
		}
		return null;
	}

	private static Geometry getOrgNodeLocationFromAttributes(OrgNode loc, GISConfiguration config){
		ArrayList<GISAttribute> attributeCollections = config.getLocationAttributes(loc.getContainer().getId());
		// Attribute collections are tried in their configured order, and the first one that yields
		// a geometry wins.
		for (GISAttribute collection : attributeCollections){
			Property[] props = new Property[collection.attributes.length];
			for (int i = 0; i < props.length; i++){
				props[i] = loc.getProperty(collection.attributes[i]);
			}
			Geometry geom = collection.type.getGeometry(props);
			if (geom != null){
				return geom;
			}
		}
		return null;
	}

	public static GlobeSector getGeometryBoundingBox(Geometry geom){
		Envelope env = geom.getEnvelopeInternal();
		return new GlobeSector(env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY());
	}
	/**
	 *
	 * @param loc
	 * @return returns a Geometry representing the orgnode's geographic location (as specified by some property of a location nodeset)
	 *         avaliable properties (any case) are: latitude and longitude, mgrs, and utm, tried in that order; defaults to null
	 */
	public static Geometry getOrgNodeLocation (OrgNode loc){
		String latName = "";
		String longName = "";
		String wKTName = "";
		String uTMName = "";

		Property lat = null;
		Property lon = null;
		Property wKT = null;
		Property uTM = null;

		// get all location attrs as strings;
		for (String attrAsString : loc.getPropertiesNames()){

			// Names are matched without regard to case. If a node has two properties that differ
			// only in case, the one seen last wins.
			if (attrAsString.equalsIgnoreCase("latitude")){
				latName = attrAsString;
				lat = loc.getProperty(latName);

			}
			else if (attrAsString.equalsIgnoreCase("longitude")){
				longName = attrAsString;
				lon = loc.getProperty(longName);

			}
			else if (attrAsString.equalsIgnoreCase("mgrs")){
				// The MGRS property is kept in the variable named wKT.
				wKTName = attrAsString;
				wKT = loc.getProperty(wKTName);
			}
			else if (attrAsString.equalsIgnoreCase("utm")){
				uTMName = attrAsString;
				uTM = loc.getProperty(uTMName);
			}
		}

		//try building from lat/lon
		Property[] props = new Property[]{
				lat,
				lon
		};
		// Lat/lon is tried first, then MGRS, then UTM. A missing property is passed in as null.
		Geometry geom = GISAttributeType.Latitude_Longitude.getGeometry(props);
		if (geom != null){
			return geom;
		}
		//try with MGRS
		props = new Property[]{
				wKT
		};
		geom = GISAttributeType.MGRS.getGeometry(props);
		if (geom != null){
			return geom;
		}

		//try with UTM
		props = new Property[]{
				uTM
		};
		geom = GISAttributeType.UTM.getGeometry(props);
		if (geom != null){
			return geom;
		}

		return null;
	}


	public static ArrayList<OrgNode> getMetaMatrixLocationNodes(MetaMatrix matrix){
		ArrayList<OrgNode> nodes = new ArrayList<OrgNode>();
		for (Nodeset ns : matrix.getNodesets()){
			// The nodeset type must be exactly "Location". Nodes are kept only if the default
			// lookup finds a geometry for them.
			if (ns.getType().equals("Location")){
				for (OrgNode n : ns.getNodeList()){
					if (getOrgNodeLocation(n) != null){
						nodes.add(n);
					}
				}
			}
		}
		return nodes;
	}



	public static void writeNetworkLayerToKML(OMGraphicList network, String filepath){
		Iterator iter = network.iterator();
		while (iter.hasNext()){
			// Every element of the list is cast to OMGeometry, so any other element type throws
			// ClassCastException.
			OMGeometry geom = (OMGeometry)iter.next();
			writeGraphicToKML(geom);
		}
	}

	public static void writePointToKML(OMPoint point){
		System.out.println("print point");

	}
	public static void writePolyToKML(OMPoly poly){
		System.out.println("print poly");

	}
	public static void writeGraphicToKML(OMGeometry graphic){
		if (graphic instanceof OMPoint){
			writePointToKML((OMPoint)graphic);
		}
		else if(graphic instanceof OMPoly){
			writePolyToKML((OMPoly)graphic);
		}
		else{
			System.out.println("print graphic");
		}
	}

	/**
	 * Obtain lat/lon from a string representing latitudes or longitudes in the form of degrees, minutes, seconds, etc ...
	 * @param latString latitude
	 * @param lonString longitude
	 * @param lw receives the converted values
	 * @return boolean true if either a decimal or a d/m/s and false if not in either those formats
	 */
	static boolean convertToDecimal(String latString, String lonString, LatLonWrapper lw){
		//return true if successfull in converting
		boolean success = false;

		// The formats are tried from strictest to loosest: plain decimals, then a trailing N/S/E/W
		// letter, then degrees/minutes/seconds. A failed attempt may already have set the latitude
		// in lw. Any later attempt that succeeds overwrites it.
		success = convertDecimalDecimal(latString, lonString, lw);
		if(success)
			return success;

		success = convertDecimalDirected(latString, lonString, lw);
		if(success)
			return success;

		success = convertMinutesSeconds(latString, lonString, lw);

		return success;

	}
	//if we have decimal/decimal
	static boolean convertDecimalDecimal(String latString, String lonString, LatLonWrapper lw){
		// if both latitude and longitude are of a decimal form
		try{
			float latFloat = Float.parseFloat(latString);
			lw.setLatitude(latFloat);
			float lonFloat = Float.parseFloat(lonString);
			lw.setLongitude(lonFloat);
			return true;
		}
		catch (Exception e){
			// not both decimals
			return false;
		}
	}



	//if we have the decimal format with indicators, i.e. "25S"
	static boolean convertDecimalDirected(String latString, String lonString, LatLonWrapper lw){

		try{
			// An empty string makes substring throw. That is caught and reported as not matching
			// this format.
			String latitude = latString.substring(0,latString.length()-1);
			String longitude = lonString.substring(0,lonString.length()-1);
			char latDir = latString.charAt(latString.length()-1);
			char lonDir = lonString.charAt(lonString.length()-1);

			//if North/South -> latitude
			if(latDir == 'n' || latDir == 'N'){
				lw.setLatitude(new Float(latitude).floatValue());
			}
			else if(latDir == 's' || latDir == 'S'){
				// S and W are turned into negative values. For example, "25S" becomes -25.
				lw.setLatitude((new Float(latitude).floatValue())*(-1));
			}
			else{
				return false;
			}
			//if East/West -> longitude
			if(lonDir == 'e' || lonDir == 'E'){
				lw.setLongitude(new Float(longitude).floatValue());
			}
			else if(lonDir == 'w' || lonDir == 'W'){
				lw.setLongitude((new Float(longitude).floatValue())*(-1));
			}
			else{
				return false;
			}
			return true;
		}
		catch(Exception e){
			return false;
		}
	}
	//if we have degrees/minutes/seconds, i.e. "# ## ##" or "#:##:##"
	static boolean convertMinutesSeconds(String latString, String lonString, LatLonWrapper lw){
		Pattern p1 = null;
		String degreeMinuteSecond = new String();
		try {
			if (latString.matches(DEGREESMINUTESECONDS1)){
				degreeMinuteSecond = DEGREESMINUTESECONDS1;
			}
			else if (latString.matches(DEGREESMINUTESECONDS2)){
				degreeMinuteSecond = DEGREESMINUTESECONDS2;
			}
			else if (latString.matches(DEGREESMINUTESECONDS3)){
				degreeMinuteSecond = DEGREESMINUTESECONDS3;
			}
			else{
				return false;
			}
			p1 = Pattern.compile(degreeMinuteSecond);
			Matcher m = p1.matcher(latString);
			m.matches();
			// Only the first two patterns define four or more groups. A string that matches only
			// the third pattern (three groups) is rejected here.
			if(m.groupCount() < 4){
				System.out.println("Parsing latitude=" + latString + " failed with group count=" + m.groupCount() + "\n");
				return false;
			}
			// Groups are read in order: degrees, minutes, whole seconds, optional fraction, then
			// direction. The fraction group is ".5" style, so it adds directly to the seconds. For
			// example, "40 26 46.5 N" gives 40 + 26/60 + 46.5/3600 ≈ 40.4463.
			int group = 1;
			//calculate latitude
			int degrees = Integer.parseInt(m.group(group++));
			int minutes = Integer.parseInt(m.group(group++));
			float secFloat = Float.parseFloat(m.group(group++));
			// If there is no fraction, group 4 is null and the parse throws. By then the counter
			// has already been incremented, so group points at the direction group either way.
			try {
				float nextSecondDigits = Float.parseFloat(m.group(group++));
				secFloat = secFloat + nextSecondDigits;
			} catch(Exception e){
				//no fractional seconds; the direction group follows regardless
			}
			float latitude = (float) convertToDecimal(degrees, minutes, secFloat);

			// In the first two patterns group 5 is the optional direction, with a possible leading
			// space, so it is trimmed. Only S negates a latitude; N or no direction leaves it
			// positive.
			if (group < m.groupCount()){
				//if more left
				String ne = m.group(group);
				if (ne != null){
					ne = ne.trim();
					if(ne.charAt(0) == 's' || ne.charAt(0) == 'S')
						latitude = latitude * -1;
				}
			}

			lw.setLatitude((float) latitude);

			Pattern p2 = null;
			if (lonString.matches(DEGREESMINUTESECONDS1)){
				degreeMinuteSecond =  DEGREESMINUTESECONDS1;
			}
			else if (lonString.matches(DEGREESMINUTESECONDS2)){
				degreeMinuteSecond =  DEGREESMINUTESECONDS2;
			}
			else if (lonString.matches(DEGREESMINUTESECONDS3)){
				degreeMinuteSecond =  DEGREESMINUTESECONDS3;
			}
			else{
				return false;
			}
			p2 = Pattern.compile(degreeMinuteSecond);
			Matcher n = p2.matcher(lonString);
			n.matches();
			if(n.groupCount() < 4){
				System.out.println("Parsing longitude=" + lonString + " failed with group count=" + n.groupCount() + "\n");
				return false;
			}
			group = 1;
			//calculate longitude
			degrees = Integer.parseInt(n.group(group++));
			minutes = Integer.parseInt(n.group(group++));
			secFloat = Float.parseFloat(n.group(group++));
			try {
				float nextSecondDigits = Float.parseFloat(n.group(group++));
				secFloat = secFloat + nextSecondDigits;
			} catch(Exception e){
				//no fractional seconds; the direction group follows regardless
			}
			float longitude = (float) convertToDecimal(degrees, minutes, secFloat);

			// Only W negates a longitude; E or no direction leaves it positive.
			if (group < n.groupCount()){
				//if more left
				String ne = n.group(group);
				if (ne != null){
					ne = ne.trim();
					if(ne.charAt(0) == 'w' || ne.charAt(0) == 'W')
						longitude = longitude * -1;
				}
			}

			lw.setLongitude((float) longitude);

			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}


	/**
	 * Convert a set of degrees, minutes, seconds to a decimal representation.
	 * @param degrees degrees, between -180 and 180
	 * @param minutes minutes, between 0 and 60
	 * @param seconds seconds, between 0 and 60
	 * @return a decimal representation of the angle represented by the d/m/s parameters passed in
	 * @throws Exception if a value is out of range
	 */
	public static float convertToDecimal(int degrees, int minutes, float seconds) throws Exception {
		// The bounds are inclusive, so 60 minutes or 60 seconds are accepted. Any value out of
		// range throws, and the calling parser turns that into false.
		if(degrees > 180 || degrees < -180 || minutes < 0 || minutes > 60 || seconds< 0 || seconds > 60){
			throw new Exception();
		}

		// For example, 10 degrees, 30 minutes and 36 seconds give 10 + 0.5 + 0.01 = 10.51.
		float returnValF = degrees + (degrees < 0 ? -1 : 1) * (minutes * (1 / 60F) + seconds * (1 / 60F) * (1 / 60F));

		return returnValF;
	}


	public static class LatLonWrapper{
		float latitude;
		float longitude;
		public void setLatitude(float latitude) {
			this.latitude = latitude;
		}
		public float getLatitude() {
			return latitude;
		}
		public void setLongitude(float longitude) {
			this.longitude = longitude;
		}
		public float getLongitude() {
			return longitude;
		}
	}
}
