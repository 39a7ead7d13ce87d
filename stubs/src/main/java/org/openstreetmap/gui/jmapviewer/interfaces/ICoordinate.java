/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer.interfaces;
public interface ICoordinate {
    double getLat();
    void setLat(double lat);
    double getLon();
    void setLon(double lon);
}
