package edu.cmu.casos.gis.algorithms;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.ItemVisitor;
import com.vividsolutions.jts.index.strtree.AbstractNode;
import com.vividsolutions.jts.index.strtree.Boundable;
import com.vividsolutions.jts.index.strtree.ItemBoundable;
import com.vividsolutions.jts.index.strtree.ItemBoundableVisitor;
import com.vividsolutions.jts.index.strtree.STRtree;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * @return the envelope of all inserted items, or null while the tree is empty
     */
    public Envelope getBounds() {
        return outerBounds.isNull() ? null : outerBounds;
    }

    /**
     * @return the items whose envelopes lie inside the search envelope
     */
    public List containsQuery(final Envelope searchEnv) {
        final List result = new ArrayList();
        intersectQuery(searchEnv, new ItemBoundableVisitor<Envelope>() {
            public void visitItemBoundable(Envelope bounds, Object item) {
                if (searchEnv.contains(bounds)) {
                    result.add(item);
                }
            }
        });
        return result;
    }

    /**
     * @return the items whose envelopes lie within the distance of the search envelope
     */
    public List distanceQuery(Envelope searchEnv, double distance) {
        final List result = new ArrayList();
        distanceQuery(searchEnv, distance, new ItemBoundableVisitor<Envelope>() {
            public void visitItemBoundable(Envelope bounds, Object item) {
                result.add(item);
            }
        });
        return result;
    }

    /**
     * Visits each item whose envelope lies within the distance of the search envelope, with that
     * envelope.
     */
    public void distanceQuery(final Envelope searchEnv, final double distance, final ItemBoundableVisitor<Envelope> visitor) {
        Envelope widened = new Envelope(searchEnv);
        widened.expandBy(distance);
        intersectQuery(widened, new ItemBoundableVisitor<Envelope>() {
            public void visitItemBoundable(Envelope bounds, Object item) {
                if (searchEnv.distance(bounds) <= distance) {
                    visitor.visitItemBoundable(bounds, item);
                }
            }
        });
    }

    /**
     * Visits each item whose envelope intersects the search envelope, with that envelope.
     */
    public void intersectQuery(Envelope searchEnv, ItemBoundableVisitor<Envelope> visitor) {
        intersectQuery(getRoot(), searchEnv, visitor);
    }

    private void intersectQuery(AbstractNode node, Envelope searchEnv, ItemBoundableVisitor<Envelope> visitor) {
        for (Object child : node.getChildBoundables()) {
            Boundable boundable = (Boundable) child;
            if (!searchEnv.intersects((Envelope) boundable.getBounds())) {
                continue;
            }
            if (boundable instanceof AbstractNode) {
                intersectQuery((AbstractNode) boundable, searchEnv, visitor);
            } else {
                visitor.visitItemBoundable((Envelope) boundable.getBounds(), ((ItemBoundable) boundable).getItem());
            }
        }
    }

}
