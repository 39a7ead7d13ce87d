/*
 * A marker that holds only a latitude and longitude, set through setLat and setLon. It paints
 * nothing and reports no layer, name, colors, font, style, stroke or coordinate. It is always
 * visible, with a FIXED marker style and a radius of 0.
 */
package edu.cmu.casos.gis.jmap;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Stroke;

import org.openstreetmap.gui.jmapviewer.Coordinate;
import org.openstreetmap.gui.jmapviewer.Layer;
import org.openstreetmap.gui.jmapviewer.Style;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

/**
 * Minimal MapMarker implementation that only stores a latitude and longitude and
 * paints nothing.
 *
 */
public class JMapLocationMarker implements MapMarker {

    public Color getBackColor() {
        return null;
    }

    public Color getColor() {
        return null;
    }

    public Font getFont() {
        return null;
    }

    @Override
    public Layer getLayer() {
        return null;
    }

    public String getName() {
        return null;
    }

    public Stroke getStroke() {
        return null;
    }

    public Style getStyle() {
        return null;
    }

    public Style getStyleAssigned() {
        return null;
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * The given layer is discarded, so getLayer stays null.
     */
    public void setLayer(Layer layer) {

    }

    public void paint(Graphics g, Point position, int radius) {

    }

    /**
     * Both stay 0.0 until the setters are called, and getLat and getLon return them unchanged.
     */
    private double latitude;
    private double longitude;

    public void setLat(double latitude) {
        this.latitude = latitude;
    }

    public void setLon(double longitude) {
        this.longitude = longitude;
    }

    public Coordinate getCoordinate() {
        return null;
    }

    public double getLat() {
        return latitude;
    }

    public double getLon() {
        return longitude;
    }

    public MapMarker.STYLE getMarkerStyle() {
        return MapMarker.STYLE.FIXED;
    }

    public double getRadius(){
        return 0;
    }

}
