/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer.interfaces;
import java.awt.*;
import org.openstreetmap.gui.jmapviewer.Layer;
import org.openstreetmap.gui.jmapviewer.Style;
public interface MapObject {
    Layer getLayer();
    void setLayer(Layer layer);
    Style getStyle();
    Style getStyleAssigned();
    Color getColor();
    Color getBackColor();
    Stroke getStroke();
    Font getFont();
    String getName();
    boolean isVisible();
}
