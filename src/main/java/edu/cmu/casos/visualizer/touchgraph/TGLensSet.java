package edu.cmu.casos.visualizer.touchgraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The lenses that turn real coordinates into draw coordinates, applied in the order they were
 * added, and undone in the reverse order.
 */
public class TGLensSet {
    private final List<TGAbstractLens> lenses = new ArrayList<TGAbstractLens>();

    public void addLens(TGAbstractLens l) {
        lenses.add(l);
    }

    public TGPoint2D convRealToDraw(double x, double y) {
        TGPoint2D p = new TGPoint2D(x, y);
        // Each lens changes p in place, in the order the lenses were added.
        for (TGAbstractLens l : lenses) {
            l.applyLens(p);
        }
        return p;
    }

    public TGPoint2D convDrawToReal(double x, double y) {
        TGPoint2D p = new TGPoint2D(x, y);
        // Undoing in reverse order makes this the inverse of convRealToDraw, as long as each
        // undoLens inverts its applyLens.
        for (int i = lenses.size() - 1; i >= 0; i--) {
            lenses.get(i).undoLens(p);
        }
        return p;
    }
}
