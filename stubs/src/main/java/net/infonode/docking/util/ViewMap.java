// Stand-in for InfoNode Docking Windows (net.infonode.docking.util.ViewMap, not served): views by
// id, in the order they were added.
package net.infonode.docking.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.infonode.docking.View;

public class ViewMap {
    private final Map<Integer, View> views = new LinkedHashMap<Integer, View>();

    public void addView(int id, View view) {
        views.put(id, view);
    }

    public View getView(int id) {
        return views.get(id);
    }

    public void removeView(int id) {
        views.remove(id);
    }

    public View getViewAtIndex(int index) {
        return new ArrayList<View>(views.values()).get(index);
    }

    public int getViewCount() {
        return views.size();
    }
}
