package edu.cmu.casos.gis.algorithms;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.ItemVisitor;
import com.vividsolutions.jts.index.strtree.STRtree;

/**
 * This STR tree also supports queries that don't have a view window to bound the results. Items with
 * a null envelope are not inserted into the tree, so they are not returned by queries.
 */
public class MySTRTree extends STRtree {
    public Envelope outerBounds;

    {
        outerBounds = new Envelope();
    }

    public void insert(Envelope itemEnv, Object item) {
        // Bounds grow before the null check, and expanding by a null envelope leaves them
        // unchanged.
        outerBounds.expandToInclude(itemEnv);
        assert outerBounds.contains(itemEnv);
        if (itemEnv.isNull()) {
            return;
        }
        super.insert(itemEnv, item);
    }

    /**
     * Visits all nodes in the tree
     *
     * @param visitor a {@link ItemVisitor} visitor to use
     */
    public void query(ItemVisitor visitor) {
        // The whole tree is queried through the accumulated bounds of every inserted item.
        super.query(outerBounds, visitor);
    }

}
