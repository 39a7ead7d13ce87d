// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): one cell style, and renderers and
// editors chosen by the class of the cell value.
package net.sf.jeppers.grid;

import java.util.HashMap;
import java.util.Map;

public class DefaultStyleModel {
    private CellStyle defaultCellStyle = new DefaultCellStyle();
    private final Map<Class<?>, GridCellRenderer> renderers = new HashMap<Class<?>, GridCellRenderer>();
    private final Map<Class<?>, GridCellEditor> editors = new HashMap<Class<?>, GridCellEditor>();

    public DefaultStyleModel() {
        renderers.put(Object.class, new GenericCellRenderer());
        editors.put(Object.class, new GenericCellEditor());
    }

    public CellStyle getCellStyle(int row, int column) { return defaultCellStyle; }
    public CellStyle getDefaultCellStyle() { return defaultCellStyle; }
    public void setDefaultCellStyle(CellStyle style) { defaultCellStyle = style; }

    public void setRenderer(Class<?> cellClass, GridCellRenderer renderer) { renderers.put(cellClass, renderer); }
    public void setEditor(Class<?> cellClass, GridCellEditor editor) { editors.put(cellClass, editor); }

    /** The renderer of the nearest registered class (or interface) of the value's class. */
    public GridCellRenderer getRenderer(Class cellClass, int row, int column, JGrid grid) {
        return lookup(renderers, cellClass);
    }

    public GridCellEditor getEditor(Class cellClass, int row, int column, JGrid grid) {
        return lookup(editors, cellClass);
    }

    private static <T> T lookup(Map<Class<?>, T> map, Class<?> cellClass) {
        for (Class<?> c = cellClass; c != null; c = c.getSuperclass()) {
            if (map.containsKey(c)) return map.get(c);
            for (Class<?> i : c.getInterfaces()) if (map.containsKey(i)) return map.get(i);
        }
        return map.get(Object.class);
    }
}
