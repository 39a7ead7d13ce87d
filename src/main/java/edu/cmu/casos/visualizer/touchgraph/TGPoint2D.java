package edu.cmu.casos.visualizer.touchgraph;

import java.awt.geom.Point2D;

/**
 * A point on the graph canvas, in real or in draw coordinates.
 */
public class TGPoint2D extends Point2D.Double {
	public TGPoint2D(double x, double y) {
		super(x, y);
	}

	/**
	 * A new point with the same coordinates, not tied to p.
	 */
	public TGPoint2D(TGPoint2D p) {
		super(p.x, p.y);
	}
}
