/*
 * Copies the input points, then builds the convex hull in one pass. It sorts the points by angle
 * around the lowest point and sweeps them with a stack that keeps only left turns.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;

/**
 * Convex hull of a set of points by Graham's scan.
 */
public class GrahamScan {
    private final CustomPoint[] points;

    public GrahamScan(Point2D.Double[] pts) {
        // Each point is copied into a new CustomPoint, so later changes to the caller's points do
        // not reach the hull.
        points = new CustomPoint[pts.length];
        for (int i = 0; i < pts.length; i++) {
            points[i] = new CustomPoint(pts[i].x, pts[i].y);
        }
    }

    /** The hull's corners in counter-clockwise order, the last one on top. */
    public Stack<CustomPoint> hullStack() {
        Stack<CustomPoint> hull = new Stack<CustomPoint>();
        if (points.length == 0) return hull;
        // the lowest point (then the leftmost) is surely on the hull
        CustomPoint low = points[0];
        for (CustomPoint p : points) {
            if (p.y < low.y || (p.y == low.y && p.x < low.x)) low = p;
        }
        final CustomPoint origin = low;
        CustomPoint[] sorted = points.clone();
        Arrays.sort(sorted, new Comparator<CustomPoint>() {
            public int compare(CustomPoint a, CustomPoint b) {
                // Points are sorted by polar angle from origin, and ties are broken by distance,
                // so nearer points on the same ray come first. origin has angle 0 and distance 0,
                // so it sorts first.
                int c = Double.compare(Math.atan2(a.y - origin.y, a.x - origin.x), Math.atan2(b.y - origin.y, b.x - origin.x));
                return c != 0 ? c : Double.compare(origin.distance(a), origin.distance(b));
            }
        });
        for (CustomPoint p : sorted) {
            // ccw is positive for a left turn. A right turn or a straight line pops the middle
            // point, so collinear points are dropped: (0,0), (1,0), (2,0) keeps only (0,0) and
            // (2,0).
            while (hull.size() >= 2 && ccw(hull.get(hull.size() - 2), hull.peek(), p) <= 0) {
                hull.pop();
            }
            // A point equal to the top of the stack is skipped, so duplicates appear once.
            if (hull.isEmpty() || !hull.peek().equals(p)) hull.push(p);
        }
        return hull;
    }

    private static double ccw(CustomPoint a, CustomPoint b, CustomPoint c) {
        // Twice the signed area of triangle abc, positive when a, b, c turn counter-clockwise with
        // y pointing up.
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    public static class CustomPoint extends Point2D.Double {
        public CustomPoint(double x, double y) {
            super(x, y);
        }
    }
}
