/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.plugin;
/** Reads no image tiles. */
public class CSVTiledImagePlugIn {
    public void setTileFileName(String name) { }
    public void setProperties(java.util.Properties props) { }
}
