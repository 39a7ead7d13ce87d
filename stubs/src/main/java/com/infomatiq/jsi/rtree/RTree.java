/* Stand-in for the JSI R-tree (com.infomatiq.jsi, not served): called members only; the index is JTS's STRtree. */
package com.infomatiq.jsi.rtree;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;
import edu.cmu.casos.gis.util.BoundingRegion;
import gnu.trove.procedure.TObjectObjectProcedure;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class RTree<R extends BoundingRegion<R>, V> {
    private final STRtree index = new STRtree();
    private final List<AbstractMap.SimpleEntry<R, V>> entries = new ArrayList<AbstractMap.SimpleEntry<R, V>>();

    private static Envelope envelope(BoundingRegion<?> r) {
        return new Envelope(r.getMin(0), r.getMax(0), r.getMin(1), r.getMax(1));
    }

    public void add(R region, V value) {
        AbstractMap.SimpleEntry<R, V> e = new AbstractMap.SimpleEntry<R, V>(region, value);
        entries.add(e);
        index.insert(envelope(region), e);
    }

    /** Visits each entry whose region lies inside the given one. */
    @SuppressWarnings("unchecked")
    public void containsQuery(R region, TObjectObjectProcedure<R, V> procedure) {
        for (Object o : index.query(envelope(region))) {
            AbstractMap.SimpleEntry<R, V> e = (AbstractMap.SimpleEntry<R, V>) o;
            if (region.contains(e.getKey()) && !procedure.execute(e.getKey(), e.getValue())) return;
        }
    }

    public void visitAll(TObjectObjectProcedure<R, V> procedure) {
        for (AbstractMap.SimpleEntry<R, V> e : entries)
            if (!procedure.execute(e.getKey(), e.getValue())) return;
    }

    public int size() {
        return entries.size();
    }
}
