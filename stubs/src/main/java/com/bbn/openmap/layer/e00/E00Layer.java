/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.layer.e00;
/** Reads no E00 file: the layer shows nothing. */
public class E00Layer extends com.bbn.openmap.layer.OMGraphicHandlerLayer {
    public void setProperties(String prefix, java.util.Properties props) { }
}
