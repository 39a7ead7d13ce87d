/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer;
import java.util.ArrayList;
import java.util.List;
import org.openstreetmap.gui.jmapviewer.interfaces.MapObject;
public class Layer {
    private String name; private Boolean visible = Boolean.TRUE, visibleTexts = Boolean.TRUE; private List<MapObject> elements;
    public Layer(String name) { this.name = name; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Boolean isVisible() { return visible; }
    public void setVisible(Boolean visible) { this.visible = visible; }
    public Boolean isVisibleTexts() { return visibleTexts; }
    public void setVisibleTexts(Boolean visibleTexts) { this.visibleTexts = visibleTexts; }
    public List<MapObject> getElements() { return elements; }
    public void setElements(List<MapObject> elements) { this.elements = elements; }
    public Layer add(MapObject element) { if (elements == null) elements = new ArrayList<MapObject>(); elements.add(element); return this; }
}
