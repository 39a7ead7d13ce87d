/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.proj;
import java.awt.geom.Point2D;
public class ProjectionFactory {
    /** The stand-in has one projection class, Proj; the center's x is the longitude, y the latitude. */
    public Projection makeProjection(Class<? extends Projection> projClass, Point2D center, float scale, int width, int height) {
        // projClass is ignored here; OpenMap builds an instance of that class.
        Proj p = new Proj(); p.setCenter(center.getY(), center.getX()); p.setScale(scale); p.setWidth(width); p.setHeight(height);
        return p;
    }
}
