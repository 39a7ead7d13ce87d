// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served).
package net.sf.jeppers.grid;

import java.util.EventListener;

public interface SelectionModelListener extends EventListener {
    void selectionChanged(SelectionModelEvent event);
}
