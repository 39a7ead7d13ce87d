/*
 * Static factory methods that build ready-to-use OpenMap layers: point layers from CSV files
 * (harbors, airports, cities or a user-chosen CSV), a graticule grid, shapefile, ESRI, E00 and
 * CSV-described image tile layers, plus a descriptor for the default country boundaries. Every CSV
 * method follows the same sequence: one CSVLocationHandler wrapped in a one-element array, linked
 * to a new LocationLayer in both directions, then configured through a Properties object whose
 * column indexes differ per file. File paths given as literals are relative, so they resolve
 * against the process working directory. The only shared state is the defaultShapefile field.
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
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.plugin.CSVTiledImagePlugIn;
import com.bbn.openmap.plugin.esri.EsriLayer;

import edu.cmu.casos.gis.layers.GISFileLayer;

import java.awt.Color;
import java.net.MalformedURLException;
import java.util.Properties;

public class UtilityLayerGenerator {
    /**
     * Read by both getPoliticalBoundary and getPoliticalBoundaryDescriptor; getPoliticalBoundary
     * names its .ssx spatial index by a separate literal, so changing this path means changing
     * that index path as well.
     */
    public static String defaultShapefile = "include/GisFiles/shape/ne_50m_admin_0_countries.shp";

    public static Layer getHarbors(boolean drawHarborNames){

        LocationHandler[] handlers = new LocationHandler[1];

        LocationHandler handler = null;
        handler = new CSVLocationHandler();
        handlers[0] = handler;

        LocationLayer llayer = new LocationLayer();
        // The layer gets the handler array and the handler gets the layer, so each side holds a
        // reference to the other.
        llayer.setLocationHandlers(handlers);
        handler.setLayer(llayer);
        Properties props = new Properties();
        props.put("prettyName","World Harbors");
        props.put("locationFile","include/GisFiles/GlobalHarborDatabase.csv");
        // The harbor file has a header row; name, latitude and longitude sit in columns 0, 1 and
        // 2.
        props.put("csvFileHasHeader", "true");
        props.put("locationColor", "FF0000"); // set to null or a hex color
        props.put("nameColor", "008C54");
        // The flag becomes the string "true" or "false" because Properties values are read back as
        // text.
        if( drawHarborNames )
            props.put("showNames","true");
        else props.put("showNames","false");
        props.put("showLocations","true");
        props.put("nameIndex","0");
        props.put("latIndex","1");
        props.put("lonIndex","2");

        // Properties are applied only after the handler is attached to the layer.
        handler.setProperties(props);

        llayer.setVisible(true);
        llayer.setName("harbors");

        return llayer;
    }

    public static Layer getAirports(boolean drawAirportNames) {
        LocationHandler[] handlers = new LocationHandler[1];
        LocationHandler handler = null;
        handler = new CSVLocationHandler();
        handlers[0] = handler;
        LocationLayer llayer = new LocationLayer();
        llayer.setLocationHandlers(handlers);
        handler.setLayer(llayer);
        Properties props = new Properties();
        props.put("prettyName","World Airports");
        props.put("locationFile","include/GisFiles/GlobalAirportDatabase.csv");
        // The airport file has no header row, and its fields are far apart: name in column 2,
        // latitude in 14, longitude in 15.
        props.put("csvFileHasHeader", "false");
        props.put("nameIndex","2");
        props.put("latIndex","14");
        props.put("lonIndex","15");
        props.put("locationColor", "FF0000"); // set to null or a hex color
        props.put("nameColor", "008C54");
        if( drawAirportNames ) props.put("showNames","true");
        else props.put("showNames","false");
        props.put("showLocations","true");
        handler.setProperties(props);
        llayer.setVisible(true);
        llayer.setName("airports");

        return llayer;
    }

    /**
     * The boolean only decides the showNames property for the given CSV; the header flag and the
     * three column indexes come from the descriptor, and its file path serves as both the display
     * name and the file to load.
     */
    public static Layer getCSVLayer(boolean drawAirportNames, edu.cmu.casos.gis.layers.CSVLayer _lastCSVLayer) {
        LocationHandler[] handlers = new LocationHandler[1];
        LocationHandler handler = null;
        handler = new CSVLocationHandler();
        handlers[0] = handler;
        LocationLayer llayer = new LocationLayer();
        llayer.setLocationHandlers(handlers);
        handler.setLayer(llayer);
        Properties props = new Properties();
        props.put("prettyName",_lastCSVLayer.filepath);
        props.put("locationFile",_lastCSVLayer.filepath);
        if( _lastCSVLayer.header ) props.put("csvFileHasHeader", "true");
        else props.put("csvFileHasHeader", "false");
        // The int indexes are turned into strings by concatenating with an empty string.
        props.put("nameIndex", _lastCSVLayer.idxLabel+"");
        props.put("latIndex", _lastCSVLayer.idxLatitude+"");
        props.put("lonIndex", _lastCSVLayer.idxLongitude+"");
        props.put("locationColor", "FF0000"); // set to null or a hex color
        props.put("nameColor", "008C54");
        if( drawAirportNames ) props.put("showNames","true");
        else props.put("showNames","false");
        props.put("showLocations","true");
        handler.setProperties(props);
        llayer.setVisible(true);
        llayer.setName("csvLayer");
        return llayer;
    }

    public static Layer getCities(boolean drawCityNames) {
        LocationHandler[] handlers = new LocationHandler[1];
        LocationHandler handler = null;
        handler = new CSVLocationHandler();
        handlers[0] = handler;
        LocationLayer llayer = new LocationLayer();
        llayer.setLocationHandlers(handlers);
        handler.setLayer(llayer);
        Properties props = new Properties();
        props.put("prettyName","World Cities");
        props.put("locationFile","include/GisFiles/cities.csv");
        props.put("csvFileHasHeader", "true");
        props.put("nameIndex", "0");
        // The cities file stores longitude in column 4 before latitude in column 5, the reverse of
        // the harbor layout.
        props.put("latIndex", "5");
        props.put("lonIndex", "4");
        props.put("locationColor", "FF0000"); // set to null or a hex color
        props.put("nameColor", "008C54");
        if( drawCityNames ) props.put("showNames","true");
        else props.put("showNames","false");
        props.put("showLocations","true");
        handler.setProperties(props);

        llayer.setVisible(true);
        llayer.setName("cities");

        return llayer;
    }

    public static Layer getMapGrid() {
        Layer grid = new GraticuleLayer();
        grid.setVisible(true);
        return grid;
    }

    /**
     * Solid country polygons with black outlines, drawn from defaultShapefile and its prebuilt
     * .ssx spatial index.
     */
    public static OMGraphicHandlerLayer getPoliticalBoundary() {
        ShapeLayer shp = new ShapeLayer();
        Properties props = new Properties();
        props.put("prettyName", "Political Solid");
        props.put("lineColor", "000000");
        props.put("fillColor", "00911A");
        props.put("shapeFile", defaultShapefile);
        props.put("spatialIndex", "include/GisFiles/shape/ne_50m_admin_0_countries.ssx");

        shp.setProperties(props);
        shp.setVisible(true);

        return shp;
    }

    public static GISFileLayer getPoliticalBoundaryDescriptor() {
        GISFileLayer pb = new GISFileLayer(GISFileLayer.GISLayerType.ESRI_SHAPEFILE, defaultShapefile);
        // Color.decode accepts the 0x prefix, so this reads as a hexadecimal RGB value.
        pb.setOutlineColor(Color.decode("0x005B10"));
        return pb;
    }

    public static EsriLayer getESRILayer(String s) {
        // Drops everything from the last dot on, so s must contain a dot: with none, lastIndexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException.
        String filename = s.substring(0, s.lastIndexOf('.'));
        System.out.println("ESRI file: "+filename);
        EsriLayer esrilayer = null;
        try {
            // The .dbf, .shp and .shx files must share that base name; on MalformedURLException
            // the trace is printed and null is returned.
            esrilayer = new EsriLayer("name", filename+".dbf", filename+".shp", filename+".shx", DrawingAttributes.DEFAULT) {
                @Override
                public String getToolTipTextFor(OMGraphic graphic) {
                    // The graphic's position in the list is used as its row in the attribute
                    // table, which assumes both are in the same order.
                    int rowindex = getList().indexOf(graphic);
                    int colcount = _model.getColumnCount();
                    String tempres = "";
                    for( int i=0; i<colcount; i++ ) {
                        String colname = _model.getColumnName(i);
                        String colvalue = _model.getValueAt(rowindex, i).toString().trim();
                        // Each column adds name, separator, value, separator, with ";';" as the
                        // three-character separator; for columns NAME=Peru and POP=30 the text
                        // becomes "NAME;';Peru;';POP;';30;';".
                        tempres = tempres.concat( colname+";';"+colvalue+";';");
                    }
                    // Removes the final three-character separator, turning the example into
                    // "NAME;';Peru;';POP;';30".
                    tempres = tempres.substring(0, tempres.length()-3);
                    return tempres;
                }
            };
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return esrilayer;
    }

    public static ShapeLayer getSHPLayer(String s) {
        String filename = s.substring(0, s.lastIndexOf('.'));
        System.out.println("SHP file: "+filename);
        ShapeLayer shp = new ShapeLayer();
        Properties props = new Properties();
        // The full path is the display name, while the shape and index files are derived from the
        // extensionless base, so a .shp input and its .ssx index must sit side by side.
        props.put("prettyName", s);
        props.put("lineColor", "000000");
        props.put("fillColor", "BDDE83");
        props.put("shapeFile", filename+".shp");
        props.put("spatialIndex", filename+".ssx");
        shp.setProperties(props);
        shp.setVisible(true);
        return shp;
    }

    public static E00Layer getE00Layer(String s) {
        E00Layer layer = new E00Layer();
        Properties props = new Properties();
        // E00Layer reads prefixed keys, so the key carries the "mye00" prefix and the same prefix
        // is passed to setProperties for it to be found.
        props.put("mye00.FileName",s);
        layer.setProperties("mye00",props);
        return layer;
    }

    /**
     * In order to load a png file, you need an accompanying csv file of the format
     * -bbn.tile.version=1.2
     * -bbn.tile.creationDate=Mon Aug 11 15\:33\:28 EDT 2014
     * -bbn.tile.image=image.png
     * -bbn.tile.projection=EPSG\:4326
     * -bbn.tile.westDeg=-136.109451206889293
     * -bbn.tile.pixelSize=0.010390069960938071
     * -bbn.tile.northDeg=66.43810536366337
     * -bbn.tile.inc\ width=1
     * -bbn.tile.type=tiff
     * @param s pathname of csv
     * @return initialized layer
     */
    public static CSVTiledImagePlugIn getPNGLayer(String s) {
        CSVTiledImagePlugIn pi = new CSVTiledImagePlugIn();
        // The tile file is set directly and again as the tileFile property, so both routes name
        // the same CSV.
        pi.setTileFileName(s);
        Properties props = new Properties();
        props.setProperty("tileFile", s);
        props.setProperty("prettyName","png layer");
        props.setProperty("fileHasHeader", "false");
        props.setProperty("class", "com.bbn.openmap.plugin.PlugInLayer");
        props.setProperty("plugin", "com.bbn.openmap.plugin.CSVTiledImagePlugIn");
        pi.setProperties(props);
        return pi;
    }
}
