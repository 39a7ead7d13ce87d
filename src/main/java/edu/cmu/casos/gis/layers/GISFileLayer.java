/*
 * Describes one map layer loaded from a file. Its format type and path are fixed at construction,
 * while outline and fill colours and two opacities can change afterwards. Only the opacity setters
 * notify listeners. Listeners register through static methods into one list shared by all layers,
 * so a listener hears changes from any layer. The nested enum gives each format a file suffix and
 * a menu label, and main prints one menu item line per format.
 */
package edu.cmu.casos.gis.layers;

import edu.cmu.casos.gis.events.GISLayerEvent;
import edu.cmu.casos.gis.events.GISLayerEventListener;
import edu.cmu.casos.util.FileUtils;

import java.awt.Color;

import javax.swing.event.EventListenerList;

/**
 * A base class representing a GIS layer from a file
 */
public class GISFileLayer {

    /**
     * Several formats share the "shp" suffix, so the suffix alone does not identify a type; the
     * constant name is what toString and the ids printed by main use.
     */
    public enum GISLayerType {
        CSV("csv") { public String toMenuString() { return "CSV"; }},
        KML("kml") { public String toMenuString() { return "KML(Google Earth"; } },
        E00("e00") { public String toMenuString() { return "e00"; } },
        ESRI_SHAPEFILE("shp") { public String toMenuString() { return "ESRI Shapefile"; } },
        SHAPEFILE_OPENMAP("shp") { public String toMenuString() { return "Shapefile (using Openmap)"; } },
        SHAPEFILE_GEOTOOLS("shp") { public String toMenuString() { return "Shapefile (using Geotools)"; } },
        PNG("csv") { public String toMenuString() { return "PNG"; } }
        ;

        public final String suffix;
        GISLayerType(String suffix) {
            this.suffix = suffix;
        }
        public abstract String toMenuString();
    }

    public final GISLayerType type;
    public final String file;

    /**
     * The fill colour stays null until setFillColor is called, while the outline colour is filled
     * in by its getter on first read.
     */
    private Color outlineColor=null, fillColor=null;
    private double outlineOpacity=1.0, interiorOpacity=1.0;

    /**
     * Black with an alpha of 1 out of 255, so nearly transparent; setFillColor stores it in place
     * of null, so the fill is never null after any set.
     */
    public final static Color DEFAULT_FILL = new Color(0,0,0,1);

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color color) {
        if (color == null) {
            color = DEFAULT_FILL;
        }
        this.fillColor = color;
    }

    public Color getOutlineColor() {
        // Defaults to black on first read, so callers never receive null.
        if (outlineColor == null) {
            outlineColor = Color.BLACK;
        }
        return outlineColor;
    }

    /**
     * Neither colour setter fires a layer event, unlike the opacity setters.
     */
    public void setOutlineColor(Color color) {
        this.outlineColor = color;
    }

    public GISFileLayer(GISLayerType type, String file) {
        this.type = type;
        this.file = file;
    }

    /**
     * Opacity for the outline
     */
    public double getOutlineOpacity() {
        return this.outlineOpacity;
    }

    /**
     * No range check is made on the value.
     */
    public void setOutlineOpacity(double opacity) {
        this.outlineOpacity = opacity;
        fireLayerEvent(new GISLayerEvent(this, GISLayerEvent.EventType.OpacityChanged));
    }

    /**
     * Opacity for the interior of the region
     */
    public double getInteriorOpacity() {
        return this.interiorOpacity;
    }

    public void setInteriorOpacity(double opacity) {
        this.interiorOpacity = opacity;
        fireLayerEvent(new GISLayerEvent(this, GISLayerEvent.EventType.OpacityChanged));
    }

    @Override
    public String toString() {
        return "" + type.toString() + ": " + FileUtils.getFilenameNoExtension(file);
    }

    public static void main(String[] args) {
        for (GISLayerType type : GISLayerType.values()) {
            System.out.println("<menuItem text=\"Add "+type.toMenuString()+"\" id=\"open"+type.toString()+"\" image=\"open\"/>");
        }
    }

    /**
     * Static, so every layer instance shares this one list.
     */
    private static EventListenerList listenerList = new EventListenerList();

    public static void addLayerEventListener(GISLayerEventListener listener) {
        listenerList.add(GISLayerEventListener.class, listener);
    }

    public static void removeLayerEventListener(GISLayerEventListener listener) {
        listenerList.remove(GISLayerEventListener.class, listener);
    }

    void fireLayerEvent(GISLayerEvent event) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners first to last, notifying
        // those that are interested in this event
        for (int i = 0; i < listeners.length; i+=2) {
            // The array holds class and listener pairs, hence the step of two and the listener at
            // i+1.
            if (listeners[i]==GISLayerEventListener.class) {
                ((GISLayerEventListener)listeners[i+1]).LayerEvent(event);
            }
        }
    }
}
