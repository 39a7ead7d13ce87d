/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap;
import java.util.ArrayList;
import java.util.List;
public class MapHandler {
    private final List<Object> items = new ArrayList<Object>();
    public boolean add(Object o) { return items.add(o); }
    public boolean remove(Object o) { return items.remove(o); }
    public Object get(Class<?> c) { for (Object o : items) if (c.isInstance(o)) return o; return null; }
}
