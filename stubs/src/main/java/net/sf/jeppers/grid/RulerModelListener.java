// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served).
package net.sf.jeppers.grid;

import java.util.EventListener;
import java.util.EventObject;

public interface RulerModelListener extends EventListener {
    void rulerChanged(EventObject event);
}
