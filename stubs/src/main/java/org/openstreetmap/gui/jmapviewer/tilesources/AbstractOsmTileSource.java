/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer.tilesources;
public abstract class AbstractOsmTileSource implements org.openstreetmap.gui.jmapviewer.interfaces.TileSource {
    protected final String name, baseUrl, id;
    public AbstractOsmTileSource(String name, String baseUrl, String id) { this.name = name; this.baseUrl = baseUrl; this.id = id; }
    public String getName() { return name; }
    public String getBaseUrl() { return baseUrl; }
    public String getExtension() { return "png"; }
}
