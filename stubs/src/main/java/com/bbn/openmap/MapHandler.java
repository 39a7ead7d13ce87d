/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
/** Holds the map's parts and joins them: the map draws the layer handler's layers, and a layer added here goes on top of them. */
public class MapHandler {
    private final List<Object> items = new ArrayList<Object>();
    /**
     * Joins only the map bean, layer handler and layers; OpenMap offers every added object to all
     * members.
     */
    public boolean add(Object o) {
        items.add(o);
        MapBean mb = (MapBean) get(MapBean.class);
        LayerHandler lh = (LayerHandler) get(LayerHandler.class);
        if (lh != null && mb != null) { mb.layerHandler = lh; lh.mapBean = mb; }
        if (lh != null) lh.beanContext = this;
        if (lh != null && o instanceof Layer) lh.addLayer((Layer) o);
        return true;
    }
    public boolean remove(Object o) {
        LayerHandler lh = (LayerHandler) get(LayerHandler.class);
        if (lh != null && o instanceof Layer) lh.removeLayer((Layer) o);
        return items.remove(o);
    }
    public Object get(Class<?> c) { for (Object o : items) if (c.isInstance(o)) return o; return null; }
    /** The parts of the named class or its subclasses, the layer handler's layers included. */
    public Collection<Object> getAll(String className) {
        List<Object> all = new ArrayList<Object>();
        try {
            Class<?> c = Class.forName(className);
            for (Object o : items) {
                if (c.isInstance(o) && !all.contains(o)) all.add(o);
                if (o instanceof LayerHandler) for (Layer l : ((LayerHandler) o).getLayers()) if (c.isInstance(l) && !all.contains(l)) all.add(l);
            }
        } catch (ClassNotFoundException e) { }
        return all;
    }
    public void dontUseGui() { }
    public void dispose() { items.clear(); }
}
