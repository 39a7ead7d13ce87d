// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): entries of a default size unless set.
package net.sf.jeppers.grid;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.event.EventListenerList;

public class DefaultRulerModel implements RulerModel {
    private final List<Integer> sizes = new ArrayList<Integer>(); // null: default size
    private int defaultSize;
    private final EventListenerList listenerList = new EventListenerList();

    /** orientation: SwingConstants.VERTICAL for row heights, HORIZONTAL for column widths. */
    public DefaultRulerModel(int count, int defaultSize, int orientation) {
        this.defaultSize = defaultSize;
        setCount(count);
    }

    public int getCount() { return sizes.size(); }

    public void setCount(int count) {
        if (count == sizes.size()) return;
        while (sizes.size() > count) sizes.remove(sizes.size() - 1);
        while (sizes.size() < count) sizes.add(null);
        fireChanged();
    }

    public int getSize(int index) {
        Integer size = (index >= 0 && index < sizes.size()) ? sizes.get(index) : null;
        return size == null ? defaultSize : size;
    }

    public void setSize(int index, int size) {
        if (index < 0 || index >= sizes.size()) return;
        sizes.set(index, size);
        fireChanged();
    }

    public int getDefaultSize() { return defaultSize; }

    public void setDefaultSize(int size) {
        defaultSize = size;
        fireChanged();
    }

    public int getPosition(int index) {
        int position = 0;
        for (int i = 0; i < index && i < sizes.size(); i++) position += getSize(i);
        return position;
    }

    public int getIndex(int position) {
        if (position < 0) return -1;
        int end = 0;
        for (int i = 0; i < sizes.size(); i++) {
            end += getSize(i);
            if (position < end) return i;
        }
        return -1;
    }

    public int getTotalSize() { return getPosition(sizes.size()); }

    public void insertEntries(int index, int count) {
        index = Math.max(0, Math.min(index, sizes.size()));
        for (int i = 0; i < count; i++) sizes.add(index, null);
        fireChanged();
    }

    public void removeEntries(int index, int count) {
        for (int i = 0; i < count && index >= 0 && index < sizes.size(); i++) sizes.remove(index);
        fireChanged();
    }

    public void insertRows(int index, int count) { insertEntries(index, count); }
    public void removeRows(int index, int count) { removeEntries(index, count); }
    public void insertColumns(int index, int count) { insertEntries(index, count); }
    public void removeColumns(int index, int count) { removeEntries(index, count); }

    public void addRulerModelListener(RulerModelListener listener) {
        listenerList.add(RulerModelListener.class, listener);
    }

    public void removeRulerModelListener(RulerModelListener listener) {
        listenerList.remove(RulerModelListener.class, listener);
    }

    protected void fireChanged() {
        EventObject event = new EventObject(this);
        for (RulerModelListener l : listenerList.getListeners(RulerModelListener.class)) l.rulerChanged(event);
    }
}
