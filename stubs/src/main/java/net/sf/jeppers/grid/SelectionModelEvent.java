// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served).
package net.sf.jeppers.grid;

import java.util.EventObject;

public class SelectionModelEvent extends EventObject {
    public SelectionModelEvent(Object source) {
        super(source);
    }
}
