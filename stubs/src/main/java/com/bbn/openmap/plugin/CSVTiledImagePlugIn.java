/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.plugin;
public class CSVTiledImagePlugIn {
    public void setProperties(String prefix, java.util.Properties props) { }
}
