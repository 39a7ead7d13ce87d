/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.proj;
import java.awt.geom.Point2D;
public interface Projection {
    Point2D forward(double lat, double lon);
    <T extends Point2D> T inverse(double x, double y);
    <T extends Point2D> T inverse(Point2D point);
    Projection makeClone();
    float getScale();
    int getWidth();
    int getHeight();
    Point2D getCenter();
    <T extends Point2D> T getUpperLeft();
    <T extends Point2D> T getLowerRight();
}
