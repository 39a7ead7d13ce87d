/* Stand-in for the University of Maryland treemap library (edu.umd.cs.treemap), which no registry
 * serves: only the members the block map calls, doing the real squarified layout. */
package edu.umd.cs.treemap.ora;

import java.util.EventObject;

/** The pointer moved over, or clicked, the tile currentItem of a MapDisplay. */
public class MapDisplayEvent extends EventObject {
	public int currentItem;

	public MapDisplayEvent(Object source, int currentItem) {
		super(source);
		this.currentItem = currentItem;
	}
}
