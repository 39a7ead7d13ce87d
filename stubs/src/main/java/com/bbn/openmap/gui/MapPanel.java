/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.gui;
public interface MapPanel {
    com.bbn.openmap.MapBean getMapBean();
    com.bbn.openmap.MapHandler getMapHandler();
}
