/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.layer.location;
/** Draws no locations: its handlers read no files. */
public class LocationLayer extends com.bbn.openmap.layer.OMGraphicHandlerLayer {
    public void setLocationHandlers(LocationHandler[] handlers) { }
}
