/*
 * Draws an edge as EdgeView's plain line plus a filled triangular head with its tip on the end
 * point.
 */
package edu.cmu.casos.visualizer3d.org.wilmascope.viewplugin;

import edu.cmu.casos.visualizer3d.org.wilmascope.view.EdgeView;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * An edge drawn as a line with an arrow head at its end node.
 */
public class ArrowEdgeView extends EdgeView {
    public void paint(Graphics2D g, double x1, double y1, double x2, double y2) {
        super.paint(g, x1, y1, x2, y2);
        // angle points from start to end, and the head's back corners sit 8 pixels behind the tip,
        // 0.4 radians to either side. For a rightward edge (angle 0) they land at (x2-7.37,
        // y2+3.12) and (x2-7.37, y2-3.12), filled in the colour super.paint set.
        double angle = Math.atan2(y2 - y1, x2 - x1), size = 8;
        Path2D head = new Path2D.Double();
        head.moveTo(x2, y2);
        head.lineTo(x2 - size * Math.cos(angle - 0.4), y2 - size * Math.sin(angle - 0.4));
        head.lineTo(x2 - size * Math.cos(angle + 0.4), y2 - size * Math.sin(angle + 0.4));
        head.closePath();
        g.fill(head);
    }
}
