/*
 * Holds an ordered list of per-k results: node count, component count, link count and sum,
 * density, and a BitSet marking member nodes. add appends entries in call order, and they are read
 * back by position.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class KCoreInfo
{

    public static class Entry
    {
        public int k;
        public int nodes;
        public int components;
        public long linkCount;
        public double linkSum;
        public double density;
        /**
         * Stored as passed in, so later changes to that BitSet are seen through this entry.
         */
        public BitSet nodeMask;
    }

    private final List<Entry> entryList = new ArrayList<Entry>();

    public void add(int k, int nodes, int components, long linkCount, double linkSum, double density, BitSet nodeMask)
    {
        Entry e = new Entry();
        e.k = k;
        e.nodes = nodes;
        e.components = components;
        e.linkCount = linkCount;
        e.linkSum = linkSum;
        e.density = density;
        e.nodeMask = nodeMask;
        this.entryList.add(e);
    }

    public Entry getEntry(int index)
    {
        // Positions outside 0 to size()-1 throw IndexOutOfBoundsException, as with any ArrayList.
        return this.entryList.get(index);
    }

    public void clear()
    {
        this.entryList.clear();
    }

    public Integer size()
    {
        return this.entryList.size();
    }

    public boolean isEmpty()
    {
        return this.entryList.isEmpty();
    }

    /**
     * Changes only k of the most recently added entry; with no entries it does nothing.
     */
    public void updateLast(int k) {
        int index = this.entryList.size();
        if(index > 0) {
            this.entryList.get(index-1).k = k;
        }
    }
}
