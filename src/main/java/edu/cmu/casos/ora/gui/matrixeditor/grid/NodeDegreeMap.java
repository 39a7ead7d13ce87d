/*
 * Keeps running sums of matrix cell values, with one map keyed by row node and one keyed by column
 * node. Callers seed the sums with set for each existing cell, then keep them current with update
 * whenever a cell value changes. When ignoreEdgeWeights is on, each cell counts as 0 or 1 instead
 * of its weight, so the sums become link counts.
 */
package edu.cmu.casos.ora.gui.matrixeditor.grid;

import gnu.trove.map.hash.THashMap;

import java.util.Map;

/**
 * Keeps running degree sums for each row and column node.
 */
public class NodeDegreeMap {
    private final Map<String, Float> rowmap = new THashMap<String, Float>();
    private final Map<String, Float> colmap = new THashMap<String, Float>();
    /**
     * Both set and update read this flag on every call, and totals that were already built are not
     * recomputed when it changes.
     */
    private boolean ignoreEdgeWeights = false;

    public void setIgnoreEdgeWeights(boolean ignoreEdgeWeights) {
        this.ignoreEdgeWeights = ignoreEdgeWeights;
    }

    /**
     * Returns the live map, so changes made by the caller alter the stored sums.
     */
    public Map<String, Float> getRowmap() {
        return rowmap;
    }

    public Map<String, Float> getColmap() {
        return colmap;
    }

    public void clear() {
        rowmap.clear();
        colmap.clear();
    }

    /**
     * Adds the cell's weight, or 1 when weights are ignored, to both its row sum and its column
     * sum; setting the same cell twice counts it twice.
     */
    public void set(String row, String col, float weight) {
        float val = ignoreEdgeWeights ? 1 : weight;
        adjust(rowmap, row, val);
        adjust(colmap, col, val);
    }

    public void update(String row, String col, Float prev, Float curr) {
        float diff = 0;
        if (ignoreEdgeWeights) {
            // Only crossings of zero count: prev 0 to curr 2.5 gives +1, prev 3 to 0 gives -1, and
            // prev 2 to 5 gives 0.
            diff = (curr > 0 ? 1 : 0) - (prev > 0 ? 1 : 0);
        } else {
            // Applies the weighted change, so prev 2 to curr 5 adds 3.
            diff = curr - prev;
        }
        adjust(rowmap, row, diff);
        adjust(colmap, col, diff);
    }

    /**
     * A key seen for the first time starts at diff, so a missing entry behaves as 0.
     */
    private void adjust(Map<String, Float> degreeMap, String key, Float diff) {
        Float val = degreeMap.get(key);
        if (val == null) {
            val = diff;
        } else {
            val = val + diff;
        }
        degreeMap.put(key, val);
    }

    public float getRowSum(String key) {
        Float val = rowmap.get(key);
        return val == null ? 0 : val;
    }

    public Float getColSum(String key) {
        Float val = colmap.get(key);
        return val == null ? 0 : val;
    }
}
