package edu.cmu.casos.visualizer3d.org.wilmascope.viewplugin;

import edu.cmu.casos.visualizer3d.org.wilmascope.view.EdgeView;

import java.awt.Graphics2D;
import java.awt.geom.QuadCurve2D;

/**
 * An edge drawn as a curve bending to the left of its direction, so that the two edges between a
 * pair of nodes do not cover each other.
 */
public class BendyEdgeView extends EdgeView {
    public void paint(Graphics2D g, double x1, double y1, double x2, double y2) {
        g.setColor(getColour());
        // The control point is the midpoint moved at right angles by 0.15 of the edge's length:
        // (0,0) to (100,0) gives (50,15), and the reverse edge gives (50,-15).
        double mx = (x1 + x2) / 2 + (y1 - y2) * 0.15, my = (y1 + y2) / 2 + (x2 - x1) * 0.15;
        g.draw(new QuadCurve2D.Double(x1, y1, mx, my, x2, y2));
    }
}
