// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served).
package net.sf.jeppers.grid;

import java.util.EventListener;

public interface GridModelListener extends EventListener {
    void gridChanged(GridModelEvent event);
}
