/*
 * Static factories that build ready-to-add OpenMap layers: CSV location layers for harbors,
 * airports, cities or a user CSV file, a graticule grid, a political boundary shapefile layer and
 * its descriptor, and layers for ESRI, shape, E00 and tiled-image files. Each CSV factory links a
 * single CSVLocationHandler and a LocationLayer to each other, then configures the handler through
 * Properties. The file-based factories derive sibling file names from the given path or pass the
 * path into properties. None of them loads data itself; the resulting layer or plugin reads its
 * files through OpenMap once it is configured.
 */
package edu.cmu.casos.gis.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.GraticuleLayer;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.layer.e00.E00Layer;
import com.bbn.openmap.layer.location.LocationHandler;
import com.bbn.openmap.layer.location.LocationLayer;
import com.bbn.openmap.layer.location.csv.CSVLocationHandler;
import com.bbn.openmap.layer.shape.ShapeLayer;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.plugin.CSVTiledImagePlugIn;
import com.bbn.openmap.plugin.esri.EsriLayer;

import edu.cmu.casos.gis.layers.GISFileLayer;

import java.awt.Color;
import java.net.MalformedURLException;
import java.util.Properties;

/**
 * Utility class for generating the MetaLocation Layers.
 */
public class UtilityLayerGenerator {


    public static Layer getHarbors(boolean showNames) {
        // The handler and the layer point to each other before the properties are set.
        LocationHandler[] handler = new LocationHandler[1];
        CSVLocationHandler csvhandler = new CSVLocationHandler();
        handler[0] = csvhandler;
        LocationLayer ll = new LocationLayer();
        ll.setLocationHandlers(handler);
        csvhandler.setLayer(ll);
        Properties props = new Properties();
        props.put("prettyName", "World Harbors");
        // The path is relative, so it resolves against the process working directory.
        props.put("locationFile", "include/GisFiles/GlobalHarborDatabase.csv");
        props.put("csvFileHasHeader", "true");
        props.put("locationColor", "FF0000");
        props.put("nameColor", "008C54");

        // The boolean is turned into the string "true" or "false", the form Properties expects.
        if (showNames) {
            props.put("showNames", "true");
        } else {
            props.put("showNames", "false");
        }

        props.put("showLocations", "true");

        // Column indexes pick the name, latitude and longitude fields in each CSV row.
        props.put("nameIndex", "0");
        props.put("latIndex", "1");
        props.put("lonIndex", "2");
        csvhandler.setProperties(props);
        ll.setVisible(true);
        ll.setName("harbors");

        return ll;
    }
    
    public static Layer getAirports(boolean showNames) {
        LocationHandler[] handler = new LocationHandler[1];
        CSVLocationHandler csvhandler = new CSVLocationHandler();
        handler[0] = csvhandler;
        LocationLayer ll = new LocationLayer();
        ll.setLocationHandlers(handler);
        csvhandler.setLayer(ll);
        Properties props = new Properties();
        props.put("prettyName", "World Airports");
        props.put("locationFile", "include/GisFiles/GlobalAirportDatabase.csv");
        // With no header, the first row is read as data, and each row needs at least 16 columns to
        // reach index 15.
        props.put("csvFileHasHeader", "false");
        props.put("locationColor", "FF0000");
        props.put("nameColor", "008C54");

        if (showNames) {
            props.put("showNames", "true");
        } else {
            props.put("showNames", "false");
        }

        props.put("showLocations", "true");

        props.put("nameIndex", "2");
        props.put("latIndex", "14");
        props.put("lonIndex", "15");
        csvhandler.setProperties(props);
        ll.setVisible(true);
        ll.setName("airports");

        return ll;
    }

    public static Layer getCSVLayer(boolean showNames, edu.cmu.casos.gis.layers.CSVLayer gflayer) {
        LocationHandler[] handler = new LocationHandler[1];
        CSVLocationHandler csvhandler = new CSVLocationHandler();
        handler[0] = csvhandler;
        LocationLayer ll = new LocationLayer();
        ll.setLocationHandlers(handler);
        csvhandler.setLayer(ll);
        Properties props = new Properties();
        // The user's file path is both the display name and the data source.
        props.put("prettyName", gflayer.filepath);
        props.put("locationFile", gflayer.filepath);
        if (gflayer.header)
            props.put("csvFileHasHeader", "true");
        else {
            props.put("csvFileHasHeader", "false");
        }
        props.put("locationColor", "FF0000");
        props.put("nameColor", "008C54");

        if (showNames) {
            props.put("showNames", "true");
        } else {
            props.put("showNames", "false");
        }

        props.put("showLocations", "true");

        // Concatenating with an empty string turns the int indexes into property strings, for
        // example 3 becomes "3".
        props.put("nameIndex", gflayer.idxLabel +"");
        props.put("latIndex", gflayer.idxLatitude +"");
        props.put("lonIndex", gflayer.idxLongitude +"");
        csvhandler.setProperties(props);
        ll.setVisible(true);
        ll.setName("csvLayer");

        return ll;
    }

    public static Layer getCities(boolean showNames) {
        LocationHandler[] handler = new LocationHandler[1];
        CSVLocationHandler csvhandler = new CSVLocationHandler();
        handler[0] = csvhandler;
        LocationLayer ll = new LocationLayer();
        ll.setLocationHandlers(handler);
        csvhandler.setLayer(ll);
        Properties props = new Properties();
        props.put("prettyName", "World Cities");
        props.put("locationFile", "include/GisFiles/cities.csv");
        props.put("csvFileHasHeader", "true");
        props.put("locationColor", "FF0000");
        props.put("nameColor", "008C54");

        if (showNames) {
            props.put("showNames", "true");
        } else {
            props.put("showNames", "false");
        }

        props.put("showLocations", "true");

        props.put("nameIndex", "0");
        // In this file the longitude column comes before the latitude column.
        props.put("latIndex", "5");
        props.put("lonIndex", "4");
        csvhandler.setProperties(props);
        ll.setVisible(true);
        ll.setName("cities");

        return ll;
    }

    public static Layer getMapGrid(){
        Layer grid = new GraticuleLayer();
        grid.setVisible(true);
        return grid;
    }

    public static OMGraphicHandlerLayer getPoliticalBoundary() {
        ShapeLayer sl = new ShapeLayer();
        Properties props = new Properties();
        props.put("prettyName","Political Solid");
        props.put("lineColor","000000");
        props.put("fillColor","00911A");
        // The shapefile and its spatial index have to name the same data set.
        props.put("shapeFile","include/GisFiles/shape/dcwpo-browse.shp");
        props.put("spatialIndex","include/GisFiles/shape/dcwpo-browse.ssx");
        sl.setProperties(props);
        sl.setVisible(true);
        return sl;
    }

	/**
	 * Returns a descriptor for the same boundary shapefile, not a layer. Its outline colour is
	 * decoded from the hex string.
	 */
	public static GISFileLayer getPoliticalBoundaryDescriptor() {
		GISFileLayer gisFileLayer; 
		gisFileLayer = new GISFileLayer(GISFileLayer.GISLayerType.ESRI_SHAPEFILE, "include/GisFiles/shape/dcwpo-browse.shp"); 
		gisFileLayer.setOutlineColor(Color.decode("0x005B10"));
		return gisFileLayer;
	}

	public static EsriLayer getESRILayer(String filename) {
		// Everything after the last dot is removed, so "roads.shp" yields "roads" and the .dbf,
		// .shp and .shx files are read. A name with no dot makes substring throw.
		String filepath = filename.substring(0, filename.lastIndexOf('.'));
		System.out.println("ESRI file: " + filepath);
		try {
			// The layer's name is the literal string "name".
			EsriLayer esriLayer = new EsriLayer(
					"name", filepath+".dbf", filepath+".shp", filepath+".shx",
					DrawingAttributes.DEFAULT);
			return esriLayer;
		}
		catch (MalformedURLException e) {
			// A malformed URL is only printed, and null is returned instead of a layer.
			e.printStackTrace();
		}
		return null;
	}

	public static ShapeLayer getSHPLayer(String filename) {
		// The prettyName keeps the full file name, while the shape and index paths use the stem
		// with the extension removed.
		String filepath = filename.substring(0, filename.lastIndexOf('.'));
		System.out.println("SHP file: " + filepath);
		ShapeLayer sl = new ShapeLayer();
        Properties props = new Properties();
        props.put("prettyName",filename);
        props.put("lineColor","000000");
        props.put("fillColor","BDDE83");
        props.put("shapeFile",filepath+".shp");
        props.put("spatialIndex",filepath+".ssx");
        sl.setProperties(props);
        sl.setVisible(true);
        return sl;
    }

    public static E00Layer getE00Layer(String filename) {
        E00Layer el = new E00Layer();
        Properties props = new Properties();
        props.put("mye00.FileName",filename);
        // Property keys carry the "mye00" prefix, so the layer only reads keys under that scope.
        el.setProperties("mye00", props);
        return el;
	}

    public static CSVTiledImagePlugIn getPNGLayer(String filename) {
        CSVTiledImagePlugIn png = new CSVTiledImagePlugIn();
        // The tile file is given twice, through the setter and as the tileFile property.
        png.setTileFileName(filename);
        Properties props = new Properties();
        props.setProperty("tileFile", filename);
        props.setProperty("prettyName", "png layer");
        props.setProperty("fileHasHeader", "false");
        // The class and plugin entries name the PlugInLayer wrapper, but the method returns the
        // plugin itself, not a layer.
        props.setProperty("class","com.bbn.openmap.plugin.PlugInLayer");
        props.setProperty("plugin","com.bbn.openmap.plugin.CSVTiledImagePlugIn");
        png.setProperties(props); 
        return png;
    }
}
