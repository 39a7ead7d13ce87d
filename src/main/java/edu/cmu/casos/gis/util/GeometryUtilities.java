/*
 * Static helpers that move locations between forms: JTS geometries to OpenMap graphics, shapefiles
 * to JTS geometry lists, MetaLocation hulls to a new shapefile, and OrgNode properties to JTS
 * geometries. Node locations come from latitude/longitude, lat/long, MGRS or UTM properties, or
 * from per-nodeset GISAttributes when a non-default GISConfiguration is given. Free-text
 * coordinates are parsed by convertToDecimal, which tries plain decimal, hemisphere-suffixed
 * decimal, then degrees-minutes-seconds, writing into a LatLonWrapper. Every JTS geometry built
 * here comes from the shared static GeometryFactory.
 */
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
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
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

/**
 * Holds no instance state; every method is static, and only the nested LatLonWrapper carries
 * per-object fields.
 */
public class GeometryUtilities {

	/**
	 * Groups: 1 is degrees with an optional minus and up to three digits, 2 minutes, 3 whole
	 * seconds, 4 an optional fraction such as ".5", 5 an optional hemisphere letter with one
	 * leading space, and 6 the letter alone.
	 */
	private static final String DEGREESMINUTESECONDS1 = "([-]?[01]?[0-9]?[0-9]) ([0-5]?[0-9]) ([0-5]?[0-9])([.][0-9]+)?( ?((?i)e|E|w|W|n|N|s|S))?";
	private static final String DEGREESMINUTESECONDS2 = "([-]?[01]?[0-9]?[0-9]):([0-5]?[0-9]):([0-5]?[0-9])([.][0-9]+)?( ?((?i)e|E|w|W|n|N|s|S))?";
	/**
	 * Has only the first four groups, so no hemisphere letter can be read from a match against it.
	 */
	private static final String DEGREESMINUTESECONDS3 = "([-]?[01]?[0-9]?[0-9]):([0-5]?[0-9]).([0-5]?[0-9])([.][0-9]+)?";
	/**
	 * Public and mutable; replacing it changes the factory used by every builder in this class.
	 */
	public static GeometryFactory factory = new GeometryFactory();

	/**
	 * Directories are always accepted so the chooser can still be navigated; the suffix is
	 * compared case-insensitively, so suffix "shp" shows "SHP Files (*.shp)" and accepts
	 * "roads.SHP".
	 */
	public static FileFilter getFileFilter(final String suffix) {
		return new FileFilter(){
			@Override
			public String getDescription() {
				return suffix.toUpperCase()+" Files (*."+suffix.toLowerCase()+")";
			}
			@Override
			public boolean accept(File f) {
				if(f.isDirectory()){
					return true;
				}else if(f.getName().toUpperCase().endsWith("."+suffix.toUpperCase()))
					return true;
				else
					return false;
			}
		};
	}

	
	/**
	 * Convert a JTS Geom to an OMGraphic
	 * 
	 * @param pGeom the geometry to convert
	 * @return an OMPoint for single points, otherwise a closed OMPoly
	 */
	public static OMGraphic convertJTSGeomToOMGeom(Geometry pGeom) {
		OMGraphic g;
		Coordinate[] points = pGeom.getCoordinates();
		// An empty geometry yields null, so callers must check before adding the result to a
		// layer.
		if (points.length == 0)
			return null;
		// Any geometry with one coordinate becomes a point, built latitude first from y then x.
		if(points.length==1||pGeom instanceof Point){//create points
			g = new OMPoint((float) points[0].y, (float) points[0].x);
			
		}else{// create polygons
			// Any other geometry, lines included, is written as a closed polygon; a triangle of 3
			// coordinates gives (3+1)*2 = 8 values, the last pair repeating the first.
			double[] latlons = new double[(points.length + 1) * 2];// +1 because repeat
			// first point
			int i = 0;
			int v = 0;
			for (; i < points.length; i++, v += 2) {
				latlons[v] = (float) (points[i].y);
				latlons[v + 1] = (float) (points[i].x);
			}

			latlons[v] = (float) (points[0].y);// final point, same as start
			latlons[v + 1] = (float) (points[0].x);

			// JTS x is longitude and y latitude, so each pair is written latitude first.
			g = new OMPoly(latlons, OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT);
		}
		return g;
	}

	/**
	 * Returns a LinearRing rather than a Polygon; JTS rejects coordinates that are not closed
	 * (first equal to last) or that are too few for a ring.
	 */
	public static LinearRing createJTSPolygon(Coordinate[] coords){
		return factory.createLinearRing(coords);
	}

	/**
	 * JTS x holds longitude and y latitude, so longitude comes first here.
	 */
	public static Point createJTSPoint(double lon, double lat){
		return GeometryUtilities.factory.createPoint(new Coordinate(lon, lat));
	}
	
	public static Point createJTSPoint(LatLonWrapper latlon){
		return createJTSPoint((double)latlon.getLongitude(),(double)latlon.getLatitude());
	}
	/**
	 * Input is interleaved latitude, longitude; {40,-80,41,-79} gives coordinates (-80,40) and
	 * (-79,41), and an odd trailing value is dropped by the integer division.
	 */
	public static LineString createJTSLine(float[] latlons) {
		Coordinate[] coords=new Coordinate[latlons.length/2];
		for(int i=0;i<coords.length;i++){
			coords[i]=new Coordinate(latlons[2*i+1],latlons[2*i]);
		}
		return GeometryUtilities.factory.createLineString(coords);
	}

	public static ArrayList<Geometry>  createGeometryListFromShapefile(URL shapefileURL) throws Exception {
		ShapefileDataStore sds = new ShapefileDataStore(shapefileURL);
		// Only the first feature type in the shapefile is read.
		FeatureSource fs = sds.getFeatureSource(sds.getTypeNames()[0]);
		
		sds.getSchema().getDefaultGeometry().getCoordinateSystem();
		FeatureResults fsShape = fs.getFeatures();
		ArrayList<Geometry> geomList = new ArrayList<Geometry>();
			
		fs.getSchema();
		FeatureReader reader =  fsShape.reader();
		while (reader.hasNext()) {
			Feature shapefeature = reader.next();
			Geometry g=shapefeature.getDefaultGeometry();
			// Null or invalid geometries are reported on standard output and skipped, so the list
			// can be shorter than the feature count.
			if (g == null || !g.isValid()) {
				System.out.println(shapefeature.getID()+"contains invalid geometry\n");
				continue;
			}
			geomList.add(g);
		}
		reader.close();
		return geomList;
	}
	
	public static void writeNetworkLayerToShapefile(ArrayList<MetaLocation> locationlist,String filename)
			throws Exception {
		FileDataStoreFactorySpi factory = new IndexedShapefileDataStoreFactory();
                ShapefileDataStore ds = null;
                Object dstemp = null;
                String datastoretype = "shapefile url";
                // The .shp suffix is appended to filename before it is parsed as a URL, so
                // filename must already be in URL form, such as a file: URL without the extension.
                dstemp = factory.createNewDataStore(Collections.singletonMap(
                datastoretype, new URL(filename + ".shp")));
                ds = (ShapefileDataStore)dstemp;
		/** BUILD SCHEMA**/
		String typeSpec = ("*geom:Geometry,Label:String,Node Count:Integer,Locations:String,Latitude:Double,Longitude:Double");
		String typeName = filename; //the type name is the file name
		FeatureType featureType = DataUtilities.createType(typeName, typeSpec);
		ds.createSchema(featureType);
		/** BUILD POINT LAYER**/
		FeatureCollection fc = exportShapefilePolygonFeatures(locationlist, featureType);
		// The store is then addressed by the type name it reports rather than by typeName.
		String createPath = ds.getTypeNames()[0];
		DefaultTransaction transaction = new DefaultTransaction();
		FeatureStore featureStore = (FeatureStore) ds.getFeatureSource(createPath);
		featureStore.setTransaction(transaction);
		// Features are added inside one transaction: on success it is committed and closed; on any
		// failure it is rolled back and closed and the original exception is rethrown.
		try {
			featureStore.addFeatures(fc);
			transaction.commit();
			transaction.close();
		} catch (Exception problem) {
			try {
				transaction.rollback();
				transaction.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			throw problem;
		}
	}

	
	/**
	 * Turns each MetaLocation with a hull into one feature; locations whose hull is null produce
	 * no feature.
	 */
	public static FeatureCollection exportShapefilePolygonFeatures(ArrayList<MetaLocation> locationlist, FeatureType ft){
		FeatureCollection collection = FeatureCollections.newCollection();
		try{
			Polygon polygon=null;
			Coordinate c=null;
			Geometry hull=null;
			ArrayList<Geometry> hulllist=new ArrayList<Geometry>();//for bounding box
			for (MetaLocation location : locationlist) {
				polygon=null;
				hull=location.getConvexHull();
				if(hull==null){
					//no geometry to draw for this cluster
					polygon=null;
				}else if(hull.getArea()>0){
					// A hull with positive area is taken to be a Polygon; a JTS convex hull has
					// area only in that case.
					polygon=(Polygon)hull;
					hulllist.add(polygon);
				}else if(hull.getArea()==0){
					//a location without area is drawn as a small square around its centroid
					c=hull.getCentroid().getCoordinate();
					double unit=.1;//half the side of the square, in map units
					Coordinate[] ring=new Coordinate[5];
					ring[0]=new Coordinate(c.x-unit,c.y-unit);
					ring[1]=new Coordinate(c.x-unit,c.y+unit);
					ring[2]=new Coordinate(c.x+unit,c.y+unit);
					ring[3]=new Coordinate(c.x+unit,c.y-unit);
					ring[4]=new Coordinate(c.x-unit,c.y-unit);
					LinearRing r=GeometryUtilities.factory.createLinearRing(ring);
					polygon=GeometryUtilities.factory.createPolygon(r, null);
					if(polygon!=null)
						hulllist.add(polygon);
				}
				if(polygon!=null){
					// Titles of the location's nodes are joined with a trailing semicolon each, so
					// two nodes A and B give "A;B;".
					String names="";
					for(OrgNode node:location.getLocations())
						names+=node.getTitle()+";";
					// The Latitude and Longitude attributes come from the centre of the location's
					// envelope, y then x, not from the polygon drawn.
					c=location.getEnvelope().centre();
					Object[] o=new Object[]{polygon,location.getLabel(),location.getSize(), names,c.y,c.x};
					collection.add(ft.create(o));
				}
			}
			return collection;
		}catch(IllegalAttributeException ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Retrieve the Geometry for an OrgNode, using the specified configuration.
	 * 
	 * The default configuration uses the node's standard location properties,
	 * any other configuration uses its GISAttributes.
	 */
	public static Geometry getOrgNodeLocation(OrgNode node, GISConfiguration config) {
		// With the default configuration only the node's standard properties are tried; with any
		// other configuration they are never consulted as a fallback.
		if (config == GISConfiguration.DEFAULT) {
			return getOrgNodeLocation(node);
		} 
		
		Geometry geometry = getOrgNodeLocationFromAttributes(node, config);
		if (geometry != null) {
			return geometry;
		}
		
		return null;
	}
	
	/**
	 * Retrieve the location from the specified attributes.
	 */
	private static Geometry getOrgNodeLocationFromAttributes(OrgNode node, GISConfiguration config) {
		// Attributes are looked up by the id of the node's container and tried in the collection's
		// order; the first one whose type yields a geometry wins.
		Collection<GISAttribute> formats = config.getLocationAttributes(node.getContainer().getId());
		for (GISAttribute attribute: formats) {
			IProperty[] properties = new IProperty[attribute.attributes.length];
			for (int i = 0; i < properties.length; i++) {
				// Each entry is whatever getProperty returns for the named id; this class
				// elsewhere treats that result as possibly null.
				properties[i] = node.getProperty(attribute.attributes[i]);
			}
			Geometry geo = attribute.type.getGeometry(properties);
			if (geo != null)
				return geo;
		}
		return null;
	}	
	
	/**
	 * Retrieve a bounding box for the specified JTS Geometry.
	 * 
	 * @return  The bounding box.
	 */
	public static GlobeSector getGeometryBoundingBox(Geometry geometry) {
		Envelope env = geometry.getEnvelopeInternal();
		
		// Envelope extremes are passed in minX, minY, maxX, maxY order; for a point the minimum
		// and maximum are equal.
		return new GlobeSector(env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY());
	}
	/**
	 * Retrieve the "latitude" or "lat" property of the specified org node.
	 */
	public static String getLatProperty(OrgNode op) {
		// "latitude" takes precedence over "lat"; the raw string value is returned unparsed.
		IProperty lat = op.getProperty("latitude");
		if (lat != null) {
			return lat.getValue();
		}
		lat = op.getProperty("lat");
		if (lat != null) {
			return lat.getValue();
		}
		return null;
	}
	
	/**
	 * Retrieve the "longitude" or "lon" property of the specified org node.
	 */
	public static String getLonProperty(OrgNode op) {
		// The fallback id here is "lon", whereas getOrgNodeLocation pairs "lat" with "long".
		IProperty lon = op.getProperty("longitude");
		if (lon != null) {
			return lon.getValue();
		}
		lon = op.getProperty("lon");
		if (lon != null) {
			return lon.getValue();
		}
		return null;
	}
	
	/**
	 * Retrieve the location associated with an orgnode. Tried in order:
	 * latitude/longitude, lat/long, MGRS, UTM.
	 */
	public static Geometry getOrgNodeLocation(OrgNode node) {
		IProperty propertyLatitude = null;
		IProperty propertyLongitude = null;
		IProperty propertyLat = null;
		IProperty propertyLong = null;
		
		IProperty propertyMGRS = null;
		IProperty propertyUTM = null;
		
		// Property ids are matched case-insensitively and the property is re-fetched by its actual
		// id; if two ids differ only in case, the last one iterated is kept.
		Collection<IProperty> properties = (Collection<IProperty>) (Collection) node.getProperties();
		for (IProperty property : properties) {
			String id = property.getIdentity().getId();
			
			if (id.equalsIgnoreCase("latitude")) {
				propertyLatitude = node.getProperty(id);
			} else if (id.equalsIgnoreCase("longitude")) {
				propertyLongitude = node.getProperty(id);
			} else if (id.equalsIgnoreCase("lat")) {
				propertyLat = node.getProperty(id);
			} else if (id.equalsIgnoreCase("long")) {
				propertyLong = node.getProperty(id);
			} else if (id.equalsIgnoreCase("mgrs")) {
				propertyMGRS = node.getProperty(id);
			} else if (id.equalsIgnoreCase("utm")) {
				propertyUTM = node.getProperty(id);
			}
		}
		
		// Pairs are tried in a fixed order and the first non-null geometry wins, so a node with
		// both latitude/longitude and MGRS is placed by latitude/longitude.
		IProperty[] properties2 = { propertyLatitude, propertyLongitude };
		Geometry geo = GISAttributeType.Latitude_Longitude.getGeometry(properties2);
		if (geo != null)
			return geo;

		properties2 = new IProperty[] { propertyLat, propertyLong };
		geo = GISAttributeType.Latitude_Longitude.getGeometry(properties2);
		if (geo != null)
			return geo;

		properties2 = new IProperty[] { propertyMGRS };
		geo = GISAttributeType.MGRS.getGeometry(properties2);
		if (geo != null)
			return geo;

		properties2 = new IProperty[] { propertyUTM };
		geo = GISAttributeType.UTM.getGeometry(properties2);
		if (geo != null)
			return geo;
		
		return null; // did not find a properly formatted location
	}
	
	/**
	 * Retrieve all metamatrix location nodes.
	 */
	public static ArrayList<OrgNode> getMetaMatrixLocationNodes(MetaMatrix metamatrix) {
		ArrayList<OrgNode> locationnodes = new ArrayList<OrgNode>();
		// Every nodeset is scanned whatever its type, unlike hasMetaMatrixLocationNode, which
		// looks only at Location nodesets.
		for (Nodeset nodeset : (List<Nodeset>) (List) metamatrix.getNodesets()) {
			for (OrgNode node : (Iterable<OrgNode>) (Iterable) nodeset.getNodes()) {
				if (getOrgNodeLocation(node) != null)
					locationnodes.add(node);
			}
		}
		return locationnodes;
	}
	
	/**
	 * Checks whether the specified metamatrix has a location nodeset
	 * containing at least one node with a location.
	 * 
	 * @return  Whether the metamatrix has such a location node.
	 */
	public static boolean hasMetaMatrixLocationNode(MetaMatrix metamatrix) {
		// Stops at the first Location-type node with a resolvable location; an
		// IllegalArgumentException raised while resolving is treated as no location.
		try {
			for (Nodeset nodeset : (List<Nodeset>) (List) metamatrix.getNodesets()) {
				if (nodeset.getNodesetType() == NodesetType.Location) {
					for (OrgNode node : (Iterable<OrgNode>) (Iterable) nodeset.getNodes()) {
						if (getOrgNodeLocation(node) != null)
							return true;
					}
				}
			}
		} catch (IllegalArgumentException ive) {
			return false;
		}
		return false;
	}

	public static void writeNetworkLayerToKML(OMGraphicList networkLayer,
			String targetFilename) {
		
		// Each element is cast to OMGeometry and handed to writeGraphicToKML in list order.
		for (Iterator iter = networkLayer.iterator(); iter.hasNext();) {
			OMGeometry element = (OMGeometry) iter.next();
			writeGraphicToKML(element);
		}
		
	}

	public static void writePointToKML(OMPoint geometry){
		System.out.println("print point");
	}
	public static void writePolyToKML(OMPoly geometry){
		System.out.println("print poly");
	}
	public static void writeGraphicToKML(OMGeometry geometry){
		// Points are checked before polygons; anything else falls to the generic branch.
		if((Object) geometry instanceof OMPoint){
			writePointToKML((OMPoint) (Object) geometry);
		}else if(geometry instanceof OMPoly){
			writePolyToKML((OMPoly) geometry);
		}else{
			System.out.println("print graphic");
		}
	}

	/**
	 * Output holder for the parsing methods; both fields start at 0, and a failed parse can leave
	 * one of them already overwritten, so values should be read only after a true result.
	 */
	static public class LatLonWrapper{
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

	/**
	 * Formats are tried in order and the first success wins: "40.5" and "-80.1" parse as plain
	 * decimals, "40.5N" and "80.1W" as hemisphere-suffixed decimals.
	 */
	static boolean convertToDecimal(String inLat, String inLon, LatLonWrapper outLatLon){
		if(convertDecimalDecimal(inLat,inLon,outLatLon))
			return true;
		else if(convertDecimalDirected(inLat,inLon,outLatLon))
			return true;
		else if(convertMinutesSeconds(inLat,inLon,outLatLon))
			return true;
		return false;
	}
	
	static boolean convertDecimalDecimal(String inLat, String inLon, LatLonWrapper outLatLon){
		try{
			// Latitude is stored before longitude is parsed, so a bad longitude returns false with
			// latitude already changed; null input lands in the catch as well.
			outLatLon.setLatitude(Float.parseFloat(inLat));
			outLatLon.setLongitude(Float.parseFloat(inLon));
			return true;
		}catch(Exception e){
			// not plain decimal values
		}
		return false;
	}

	static boolean convertDecimalDirected(String inLat, String inLon, LatLonWrapper outLatLon){
		try{
//			assume the inLat string is already in decimal format, but includes cardinality character, like "30.2123N" or "35.2345W"
			String latval=inLat.substring(0,inLat.length()-1);
			String lonval=inLon.substring(0,inLon.length()-1);

			char latc=inLat.charAt(inLat.length()-1);
			char lonc=inLon.charAt(inLon.length()-1);
			
			if(latc=='n'||latc=='N')
				outLatLon.setLatitude(new Float(latval));
			else if(latc=='s'||latc=='S')
				outLatLon.setLatitude(-1*new Float(latval));
			else
				return false;

			if(lonc=='e'||lonc=='E')
				outLatLon.setLongitude(new Float(lonval));
			else if(lonc=='w'||lonc=='W')
				outLatLon.setLongitude(-1*new Float(lonval));
			else
				return false;
			return true;
		}catch(Exception e){
			return false;
		}
	}

	static boolean convertMinutesSeconds(String up_latitude,String up_longitude,LatLonWrapper latlon){
//		assume the inLat string is in Decimal encoded mm:ss format
//		allow for optional characters at the end of the input field (they get ignored)
		String regex = "";
		try{
			regex = "";
			// The first pattern matching the whole string is chosen, then matched again so its
			// groups can be read.
			if(up_latitude.matches(DEGREESMINUTESECONDS1))
				regex=DEGREESMINUTESECONDS1;
			else if(up_latitude.matches(DEGREESMINUTESECONDS2))
				regex=DEGREESMINUTESECONDS2;
			else if(up_latitude.matches(DEGREESMINUTESECONDS3))
				regex=DEGREESMINUTESECONDS3;
			else
				return false;
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(up_latitude);
			m.matches();
			if(m.groupCount()<4){
				System.out.println("Parsing latitude="+up_latitude+" failed with group count="+m.groupCount()+"\n");
				return false;
			}
			// Groups 1 to 3 give degrees, minutes and seconds; an absent fraction group makes
			// parseFloat throw, and the catch steps gr back so it still points at that group.
			int gr = 1;
			int latdeg = Integer.parseInt(m.group(gr++));
			int latmin = Integer.parseInt(m.group(gr++));
			float latsec = Float.parseFloat(m.group(gr++));
			try{
				latsec += Float.parseFloat(m.group(gr++));
			}catch(Exception e){
				gr--;
			}
			// For "40 30 15.5 N" the seconds become 15.5, gr ends at 5, group 5 trims to "N", and
			// the latitude is 40 + 0.5 + 15.5/3600, about 40.5043.
			float plat = convertToDecimal(latdeg, latmin, latsec);
			// The hemisphere is read only while gr is below groupCount(). The third pattern has
			// no hemisphere group, so its result keeps the sign of the degrees.
			if(gr<m.groupCount()){
				String sign = m.group(gr).trim();
				if(sign.charAt(0) == 's' || sign.charAt(0) == 'S')
					plat = -1*plat;
			}
			// Latitude is stored before the longitude is parsed, so a failing longitude leaves
			// latitude set while returning false.
			latlon.setLatitude(plat);
			//				============                       ============
			regex="";
			if(up_longitude.matches(DEGREESMINUTESECONDS1))
				regex=DEGREESMINUTESECONDS1;
			else if(up_longitude.matches(DEGREESMINUTESECONDS2))
				regex=DEGREESMINUTESECONDS2;
			else if(up_longitude.matches(DEGREESMINUTESECONDS3))
				regex=DEGREESMINUTESECONDS3;
			else
				return false;
			
			p = Pattern.compile(regex);
			m = p.matcher(up_longitude);
			m.matches();
			if(m.groupCount()<4){
				System.out.println("Parsing longitude="+up_longitude+" failed with group count="+m.groupCount()+"\n");
				return false;
			}

			gr = 1;
			int longdeg = Integer.parseInt(m.group(gr++));
			int longmin = Integer.parseInt(m.group(gr++));
			float longsec = Float.parseFloat(m.group(gr++));
			try{
				longsec += Float.parseFloat(m.group(gr++));
			}catch(Exception e){
				gr--;
			}
			float plong = convertToDecimal(longdeg, longmin, longsec);
			// Mirrors the latitude steps, with W or w negating the result.
			if(gr<m.groupCount()){
				String sign = m.group(gr).trim();
				if(sign.charAt(0) == 'w' || sign.charAt(0) == 'W')
					plong = -1*plong;
			}
			latlon.setLongitude(plong);
			return true;		
		}catch(Exception e){
			e.printStackTrace();
			return false;		
		}
		
	}

	public static float convertToDecimal(int degrees, int minutes, float seconds)
			throws Exception {
		// Bounds are inclusive: degrees from -180 to 180, minutes and seconds from 0 to 60;
		// anything else throws a plain Exception.
		if (degrees > 180 || degrees < -180 || minutes < 0 || minutes > 60
				|| seconds < 0 || seconds > 60)
			throw new Exception();

		float ONE_OVER_SIXTY = ((float) 1) / ((float) 60);
		// Worked example: 30 degrees 15 minutes 36 seconds gives 30 + 15/60 + 36/3600 = 30.26. For
		// negative degrees the minutes and seconds are subtracted, so -30 15 36 gives -30.26.
		float res = degrees + (degrees < 0 ? -1 : 1) * (minutes * ONE_OVER_SIXTY + seconds * ONE_OVER_SIXTY
				* ONE_OVER_SIXTY);
		// TODO check the res based on the hemisphere, passed in?
		return res;
	}
	
}
