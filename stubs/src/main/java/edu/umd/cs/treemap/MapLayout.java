/* Stand-in for the University of Maryland treemap library (edu.umd.cs.treemap), which no registry
 * serves: only the members the block map calls, doing the real squarified layout. */
package edu.umd.cs.treemap;

import java.awt.geom.Rectangle2D;

/** Places one rectangle per size inside the bounds, each with an area in proportion to its size. */
public interface MapLayout {
	Rectangle2D.Double[] layout(double[] sizes, Rectangle2D.Double bounds);
}
