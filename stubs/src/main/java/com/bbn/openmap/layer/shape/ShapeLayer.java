/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.layer.shape;
public class ShapeLayer extends com.bbn.openmap.layer.OMGraphicHandlerLayer {
    public void setProperties(String prefix, java.util.Properties props) { }
}
