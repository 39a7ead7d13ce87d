// Stand-in for InfoNode Docking Windows (net.infonode.docking.properties, not served): the look
// settings a root window inherits from a theme; the stand-in draws with the Swing look and feel.
package net.infonode.docking.properties;

import java.util.ArrayList;
import java.util.List;

public class RootWindowProperties {
    private final List<RootWindowProperties> superObjects = new ArrayList<RootWindowProperties>();

    public RootWindowProperties addSuperObject(RootWindowProperties superObject) {
        superObjects.add(superObject);
        return this;
    }
}
