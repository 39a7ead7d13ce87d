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
import com.vividsolutions.jts.geom.MultiPolygon;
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
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

/** 
 * Geometry Utility methods for converting between {@link OMPoly}, {@link OMPoint}, {@link OMGraphic} and JTS Geometry
 */
public class GeometryUtilities {
	
//Latitude and longitude may be given in degrees, minutes and seconds, along with an indication as to which hemisphere is involved. 
//A typical format is dd mm ss N/S, dd mm ss E/W, or the same with ':' as separator.
	private static final String DEGREESMINUTESECONDS1 = "([-]?[01]?[0-9]?[0-9]) ([0-5]?[0-9]) ([0-5]?[0-9])([.][0-9]+)?( ?((?i)e|E|w|W|n|N|s|S))?"; // Degrees mm ss [N|S|E|W], space separated
    private static final String DEGREESMINUTESECONDS2 = "([-]?[01]?[0-9]?[0-9]):([0-5]?[0-9]):([0-5]?[0-9])([.][0-9]+)?( ?((?i)e|E|w|W|n|N|s|S))?";// Degrees:mm:ss [N|S|E|W], colon separated
    private static final String DEGREESMINUTESECONDS3 = "([-]?[01]?[0-9]?[0-9]):([0-5]?[0-9]).([0-5]?[0-9])([.][0-9]+)?"; //Degrees:mm.ss
	public static GeometryFactory factory= new GeometryFactory();

    public static FileFilter getFileFilter(final String extension){
        final FileFilter filter = new FileFilter() {

            @Override
            public String getDescription() {
                return extension.toUpperCase() + " Files (*." + extension.toLowerCase() + ")";
            }

            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }

                if(f.getName().toUpperCase().endsWith("." + extension.toUpperCase())){
                    return true;
                }else return false;
            }

        };
        return filter;
    }


    public static OMGraphic convertJTSGeomToOMGeom(Geometry geom){
		// single coordinates and points become an OMPoint, everything else a closed OMPoly
        Coordinate coords[] = geom.getCoordinates();
        if(coords.length == 0) return null;
         if(coords.length==1||geom instanceof Point)
        {  return  new OMPoint((float)coords[0].y,(float)coords[0].x);   }
        float ompolycoords[] = null;
     
        ompolycoords = new float[(coords.length + 1) *2];
        int k =0 ;
        for(int i = 0; i <coords.length; i++) {
        	ompolycoords[k] = (float) coords[i].y;
        	ompolycoords[k+1] = (float) coords[i].x;
        	k = k+2;
        }
        //Adding the first point to make it a closed polygon 
        ompolycoords[k] = (float) coords[0].y;
    	ompolycoords[k+1] = (float) coords[0].x;
        
        return new OMPoly(ompolycoords,OMGraphic.DECIMAL_DEGREES,OMGraphic.LINETYPE_STRAIGHT);
    }

	public static LinearRing createJTSPolygon(Coordinate[] coords) {
		return factory.createLinearRing(coords);
	}
	
	public static Point createJTSPoint(double lon, double lat)
	{ return factory.createPoint(new Coordinate(lon,lat)); }
	public static Point createJTSPoint(LatLonWrapper wrap)
	{ return createJTSPoint(wrap.getLongitude(), wrap.getLatitude()); }

	
	public static LineString createJTSLine(float[] geometry) {
	Coordinate[] coords = new Coordinate[geometry.length/2];
	
	for(int i = 0; i <coords.length; i++) {
		coords[i] = new Coordinate(geometry[2*i+1], geometry[2*i]);
		
	}
	
	return factory.createLineString(coords);
	}


    public static ArrayList<Geometry> createGeometryListFromShapefile(URL shapefileURL) throws Exception{

        // Connect the shapefile datastore.
        ShapefileDataStore store = new ShapefileDataStore(shapefileURL);
        FeatureSource featureSource = store.getFeatureSource(store.getTypeNames()[0]);

        CoordinateReferenceSystem fromCRS = store.getSchema().getDefaultGeometry().getCoordinateSystem();//this is the CRS of the shape file

        MathTransform mathTransform = null; //transform between WGS84 and the shapefile's coordinate system
        CoordinateReferenceSystem defaultCRS = CRS.decode("EPSG:4326");
        boolean lenient = true;

        mathTransform = CRS.findMathTransform( fromCRS, defaultCRS, lenient );
        if( mathTransform == null ){
            System.out.println("No Acceptable transform was found to conver the shape file to WGS\n");
        }

        FeatureResults results = featureSource.getFeatures();
        ArrayList<Geometry> polygons = new ArrayList<Geometry>();
        featureSource.getSchema();
        FeatureReader reader = results.reader();
        while( reader.hasNext()){
            Feature feature = reader.next();
            Geometry geom = feature.getDefaultGeometry();
            if(geom == null || geom.isValid()==false){
                System.out.println(feature.getID() + "contains invalid geometry\n");
                continue;
            }

                geom = JTS.transform(geom, mathTransform);
                polygons.add(geom);
        }
        reader.close();
        return polygons;
    }

    public static void writeNetworkLayerToShapefile(ArrayList<MetaLocation> locs, String filename) throws Exception {
        FileDataStoreFactorySpi factory = new IndexedShapefileDataStoreFactory();
        String geom = "*geom:Geometry" ;
        String name = filename;
        ShapefileDataStore dataStore = (ShapefileDataStore) factory.createNewDataStore(
                Collections.singletonMap( "shapefile url", new URL(name + ".shp") ));

        dataStore.forceSchemaCRS( CRS.decode("EPSG:4326") );
        // the schema is named after the file
        FeatureType schema = DataUtilities.createType(name, geom);
        dataStore.createSchema(schema);
        FeatureCollection aCollection = exportShapefilePolygonFeatures(locs, schema);

        String typeName = dataStore.getTypeNames()[0];

        DefaultTransaction transaction = new DefaultTransaction();

        FeatureStore featureStore = (FeatureStore) dataStore.getFeatureSource(typeName);
        featureStore.setTransaction(transaction);
        try {
                featureStore.addFeatures(aCollection);
                transaction.commit();
                transaction.close();
        }catch (Exception problem) {
            try {
                transaction.rollback();
                transaction.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            throw problem;
        }
    }

    public static FeatureCollection exportShapefilePolygonFeatures(ArrayList<MetaLocation> locs, FeatureType type) {
            FeatureCollection aCollection = FeatureCollections.newCollection();
        try {
            final ArrayList<Polygon> polygons = new ArrayList<Polygon>();

            for (MetaLocation aloc : locs) {
                Polygon poly = null;
                Geometry g = aloc.getConvexHull();
                if(g == null ) continue;
                if(g.getArea() > 0.0){
                     poly = (Polygon) g ;
                     polygons.add(poly);
                } else if(g.getArea() == 0.0) {//It is a single point or a degenerate polygon
                    Point p = g.getCentroid();
                    Coordinate coord = p.getCoordinate();
                    double deg=0.1;
                    Coordinate[] ccw = new Coordinate[]{new Coordinate(coord.x-deg,coord.y-deg),
                                    new Coordinate(coord.x-deg,coord.y+deg),
                                    new Coordinate(coord.x+deg,coord.y+deg),
                                    new Coordinate(coord.x+deg,coord.y-deg),
                                    new Coordinate(coord.x-deg,coord.y-deg)      };// first coord = last coord
                    LinearRing ring = factory.createLinearRing( ccw );
                    poly = factory.createPolygon(ring, null);
                    if (poly != null) polygons.add(poly);
                }
            }
            // now we convert our polygons into a multipolygon geometry for the shapefile format
            Polygon[] array = polygons.toArray(new Polygon[]{});// an array is required for the factory
            MultiPolygon multi = factory.createMultiPolygon(array);
            Feature aFeature = type.create( new Object[]{    multi    }    );
            aCollection.add(aFeature);
        } catch (IllegalAttributeException e) {
            e.printStackTrace();
            return null;
        }
        return aCollection;
   }
	


   //Get the location of an org node from the metamatrix
   //in one of 3 ways
   //1) latitude and longitude stated as separate properties
   //2) MGRS
   //3) UTM Zone
    public static Geometry getOrgNodeLocation(OrgNode node, GISConfiguration config){
    	if(config == GISConfiguration.DEFAULT) {
    		return getOrgNodeLocation(node);
    	}

    	Geometry geom = null;
    	geom = getOrgNodeLocationFromAttributes(node, config);
    	if(geom != null) {
    		return geom;
    	}

    	return null;
    }

    private static Geometry getOrgNodeLocationFromAttributes(OrgNode node, GISConfiguration config) {
    	Geometry geom = null;
    	
    	for(GISAttribute location: config.getLocationAttributes(node.getContainer().getId())){
    		//retrieve values, check to see if null, then
    		//instantiate geometry
    		Property[] coords = new Property[location.attributes.length];

    		for(int i=0; i<coords.length; i++) {
    			coords[i] = node.getProperty(location.attributes[i]);
    		}
    		geom = location.type.getGeometry(coords);
    		if(geom != null) {
    			return geom;
    		}
    	}
    	return geom;
    }

    public static GlobeSector getGeometryBoundingBox(Geometry geom){
    	Envelope bounds = geom.getEnvelopeInternal();
    	return new GlobeSector(bounds.getMinX(),
    						   bounds.getMinY(),
    			 			   bounds.getMaxX(),
    			 			   bounds.getMaxY());
    }
    
    public static Geometry getOrgNodeLocation(OrgNode node) {
    	Property latp = null;
    	Property longp = null;
    	Property mgrsp = null;
    	Property utmp = null;

    	for(String pname: node.getPropertiesNames()){

    		if(pname.equalsIgnoreCase("latitude")){
    			latp = node.getProperty(pname);
    		} else if(pname.equalsIgnoreCase("longitude")){
    			longp = node.getProperty(pname);	
    		} else if(pname.equalsIgnoreCase("mgrs")){
    			mgrsp = node.getProperty(pname);	
    		} else if(pname.equalsIgnoreCase("utm")){
    			utmp = node.getProperty(pname);
    		}
    	}

    	Property[] coords = null;
    	Geometry geom = null;

    	coords = new Property[]{latp,longp};
    	geom =  GISAttributeType.Latitude_Longitude.getGeometry(coords);
    	if(geom != null) {
    		return geom;
    	}


    	coords = new Property[]{mgrsp};
    	geom = GISAttributeType.MGRS.getGeometry(coords);
    	if(geom != null) {
    		return geom;
    	}
    	
    	coords = new Property[]{utmp};
    	geom = GISAttributeType.UTM.getGeometry(coords);
    	if(geom != null) {
    		return geom;
    	}


    	return null;
    }

    public static ArrayList<OrgNode> getMetaMatrixLocationNodes(MetaMatrix mm){

    	ArrayList<OrgNode> mmLocs = new ArrayList<OrgNode>();

    	for(Nodeset nset: mm.getNodesets()){
    		if(nset.getType().equals("Location")){
    			for(OrgNode node: nset.getNodeList()){
    				if(getOrgNodeLocation(node) != null) {
    					mmLocs.add(node);
    				}
    			}
    		}
    	}

     return mmLocs;

    }


    public static void writeNetworkLayerToKML(OMGraphicList aGraphicList, String filename) {
		Iterator it = aGraphicList.iterator();
		OMGeometry graphic=null;
		while (it.hasNext()) {
			graphic = (OMGeometry)it.next();
			writeGraphicToKML(graphic);
			//TODO: Write each graphic to a file.
		}
	}
    public static void writePointToKML(OMPoint graphic) {
    	//TODO: marshal the point to KML.
    	System.out.println("print point");
    }
    public static void writePolyToKML(OMPoly graphic) {
    	//TODO: marshal the polygon to KML.
    	System.out.println("print poly");
    }
    
    
    public static void writeGraphicToKML(OMGeometry graphic) {

		if (graphic instanceof OMPoint) {
			writePointToKML( (OMPoint) graphic);
		} else if (graphic instanceof OMPoly) {
			writePolyToKML( (OMPoly) graphic);			
		}else { System.out.println("print graphic"); }
	}


    // Tries each supported latitude/longitude format in turn; returns false if none applies.
    static boolean convertToDecimal(String lati, String longi, LatLonWrapper aLatLond)
	 {
		 if (convertDecimalDecimal(lati, longi, aLatLond)) return true;

		 if (convertDecimalDirected(lati, longi, aLatLond)) return true;
		 else if(convertMinutesSeconds(lati, longi, aLatLond)) return true;
		 return false;
    }

    static boolean convertDecimalDecimal(String lati, String longi, LatLonWrapper aLatLond) {
		 try {  // Signed decimal degrees, for example -13.4
			aLatLond.setLatitude( Float.parseFloat(lati));
			aLatLond.setLongitude( Float.parseFloat(longi)); return true;
		} catch (Exception e) { //not a valid decimal latitude/longitude
	 }  return false;
    }

    static boolean convertDecimalDirected(String lati, String longi, LatLonWrapper aLatLond) {
		 try {  // Decimal degrees with direction, for example 13.4N
			String l1 = lati.substring(0, lati.length() - 1);     // throw away the direction
			String l2 = longi.substring(0, longi.length() - 1);
			char direction1 = lati.charAt(lati.length() - 1);      // get the direction
			char direction2 = longi.charAt(longi.length() - 1);
			if (direction1 == 'n' || direction1 == 'N') { aLatLond.setLatitude(new Float(l1) );}
			else if (direction1 == 's' || direction1 == 'S') //south
			{ aLatLond.setLatitude((-1.0f) * new Float(l1)); } else return false;
			if (direction2 == 'w' || direction2 == 'W')  { aLatLond.setLongitude((-1.0f) * new Float(l2)); }//west
			else if (direction2 == 'e' || direction2 == 'E') { aLatLond.setLongitude( new Float(l2) ); } //east
			else { return false; }return true;
		} catch (Exception e) { //not a valid directed latitude/longitude
	 }  return false;
    }

    static boolean convertMinutesSeconds(String lati, String longi, LatLonWrapper aLatLond)  {

     try {
     new String(); int      degrees_t, minutes_t;      // holder for the degrees, minutes,
     float   seconds_t;                 // and seconds
     Pattern pa = null;
     Matcher ma = null;     // determine how the degrees are formatted
     if (lati.matches(DEGREESMINUTESECONDS1)) { pa = Pattern.compile(DEGREESMINUTESECONDS1); }
     else if (lati.matches(DEGREESMINUTESECONDS2)) {pa =  Pattern.compile(DEGREESMINUTESECONDS2);  }
     else if (lati.matches(DEGREESMINUTESECONDS3)) {pa = Pattern.compile(DEGREESMINUTESECONDS3); }
     else { return false; }// this is not a valid degrees, minutes, seconds latitude
     ma = pa.matcher(lati); ma.matches();
         if (ma.groupCount()<4) {
             System.out.println("Parsing latitude=" +lati+" failed with group count="+ma.groupCount()+ "\n");
             return false; }
         int k=1;       // start at 1, not 0, group 0 is the entire pattern matched
         degrees_t = Integer.parseInt(ma.group(k++));
         minutes_t = Integer.parseInt(ma.group(k++));
         seconds_t = Float.parseFloat(ma.group(k++));
         // add the fractional part of the seconds, if there is one
         String fraction = ma.group(k++);
         if (fraction != null) { seconds_t += Float.parseFloat(fraction); }
         float dec = convertToDecimal(degrees_t, minutes_t, seconds_t);

         if (k < ma.groupCount() && ma.group(k) != null) { String s1 = ma.group(k); s1 = s1.trim();             // optional direction
             if (s1.charAt(0) == 's' || s1.charAt(0) == 'S') { dec *= -1.0f; }// south is negative
         }
         aLatLond.setLatitude(dec);

     if (longi.matches(DEGREESMINUTESECONDS1)) { pa = Pattern.compile(DEGREESMINUTESECONDS1); }
     else if (longi.matches(DEGREESMINUTESECONDS2)) {pa =  Pattern.compile(DEGREESMINUTESECONDS2);  }
     else if (longi.matches(DEGREESMINUTESECONDS3)) {pa = Pattern.compile(DEGREESMINUTESECONDS3); }
     else { return false; }// this is not a valid degrees, minutes, seconds longitude
     ma = pa.matcher(longi);
     ma.matches();
         if (ma.groupCount()<4) {
             System.out.println("Parsing longitude=" +longi+" failed with group count="+ma.groupCount()+ "\n");
             return false; }
        k=1;       // start at 1, not 0, group 0 is the entire pattern matched
         degrees_t = Integer.parseInt(ma.group(k++));
         minutes_t = Integer.parseInt(ma.group(k++));
         seconds_t = Float.parseFloat(ma.group(k++));
         // add the fractional part of the seconds, if there is one
         fraction = ma.group(k++);
         if (fraction != null) { seconds_t += Float.parseFloat(fraction); }
         dec = convertToDecimal(degrees_t, minutes_t, seconds_t);
         if (k < ma.groupCount() && ma.group(k) != null) {
             String s1 = ma.group(k); s1 = s1.trim();             // optional direction
             if (s1.charAt(0) == 'w' || s1.charAt(0) == 'W') { dec *= -1.0f; }// west is negative
         }
         aLatLond.setLongitude(dec);
         return true;
  }  //try
     catch (Exception w) { w.printStackTrace(); return false; }
    }

    /*
  * Takes a point, in terms of degrees, minutes, and seconds, and returns the equivalent decimal representation of the point.
  * @param degrees the number of degrees    (-180 to 180)
      * @param minutes the number of minutes    (0 to 60)
  * @param seconds the number of seconds    (0 to 60)
      */
    public static float convertToDecimal(int degrees, int minutes, float seconds) throws Exception
    {
        if  (degrees > 180 || degrees < -180 || minutes < 0 || minutes > 60 || seconds < 0.0f || seconds > 60.0f){    Exception extraexception = new Exception();
            throw extraexception;   }
        else   {        return (float)(degrees + (degrees < 0 ? -1 : 1) * ((minutes * (1.0f/60)) + (seconds * (1.0f/60) * (1.0f/60))));   }}


    public static class LatLonWrapper{
        float latitude;
        float longitude;

        public void setLatitude(float numLat){latitude = numLat;}
        public float getLatitude(){return latitude;}
        public void setLongitude(float numLon){longitude = numLon;}
        public float getLongitude(){return longitude;}
    }
}
