/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.omGraphics;
public class DrawingAttributes {
    public static final DrawingAttributes DEFAULT = new DrawingAttributes();
    public void setTo(OMGraphic g) { }
}
