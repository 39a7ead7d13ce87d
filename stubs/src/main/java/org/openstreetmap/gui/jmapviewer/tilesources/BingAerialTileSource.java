/* Stand-in for JMapViewer (org.openstreetmap.gui.jmapviewer, map tile viewer; not served): called members only; no tile server is reached, markers and polygons are drawn on a blank map. */
package org.openstreetmap.gui.jmapviewer.tilesources;
public class BingAerialTileSource extends AbstractOsmTileSource {
    /**
     * The library's Bing source also fetches Bing's imagery metadata first.
     */
    public BingAerialTileSource() { super("Bing Aerial Maps", "http://example.com/tiles/", "Bing"); }
}
