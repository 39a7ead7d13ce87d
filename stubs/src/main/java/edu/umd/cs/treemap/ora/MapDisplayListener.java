/* Stand-in for the University of Maryland treemap library (edu.umd.cs.treemap), which no registry
 * serves: only the members the block map calls, doing the real squarified layout. */
package edu.umd.cs.treemap.ora;

import java.util.EventListener;

public interface MapDisplayListener extends EventListener {
	void mapDisplayEventOccurred(MapDisplayEvent evt);

	void mapClickEventOccurred(MapDisplayEvent evt);
}
