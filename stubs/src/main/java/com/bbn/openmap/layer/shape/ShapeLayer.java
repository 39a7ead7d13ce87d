/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.layer.shape;
import com.bbn.openmap.omGraphics.DrawingAttributes;
/** Reads no shapefile: the layer shows nothing. */
public class ShapeLayer extends com.bbn.openmap.layer.OMGraphicHandlerLayer {
    private final DrawingAttributes drawingAttributes = new DrawingAttributes();
    public void setProperties(java.util.Properties props) { }
    public DrawingAttributes getDrawingAttributes() { return drawingAttributes; }
}
