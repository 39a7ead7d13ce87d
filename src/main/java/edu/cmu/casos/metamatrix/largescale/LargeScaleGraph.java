/*
 * Stores a sparse rows-by-cols matrix as one sorted array of column indices per row, plus a
 * parallel weight array per row only when weighted. Row arrays are allocated on the first edge and
 * grow by doubling; length[i] counts the used prefix, and a binary search over that prefix both
 * finds edges and gives insertion points. After addRows the outer arrays can hold more slots than
 * rows, so loops stop at rows. A weight of zero means no edge. Removing nodes compacts rows and
 * renumbers columns through maps from old index to new index or -1.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;

import java.util.Arrays;
import java.util.BitSet;

public class LargeScaleGraph {
    /**
     * A weight equal to this means absent: get returns it for missing cells, and set with it
     * clears the cell.
     */
    public static final float NULL_EDGE = 0;

    /**
     * Capacity given to a row's arrays on its first edge, and the minimum size when a row grows.
     */
    static final int INITIAL_SIZE = 10;
    /**
     * A summed weight whose magnitude falls below this counts as zero, and the edge is dropped.
     */
    static final float EPSILON = 0.00000001f;
    private int rows;          // Number of nodes. Total size of data
    private int cols;          // column of the matrix
    private boolean weighted = false;    // true if edges carry weights.

    // Sorted sparse rows: alters of each node, their weights and the used length of each row.
    private int[][] alters;
    /**
     * Null when the graph is unweighted; when weighted, each row's array has the same length as
     * its alters array.
     */
    private float[][] weights;
    private int[] length;

    public LargeScaleGraph(int rows, int cols, boolean weighted) {
        initialize(rows, cols, weighted);
    }

    /**
     * Copies each row trimmed to its used length, so the copy shares no row arrays with the
     * source. Only the source's first rows slots are read, because initialize allocates exactly
     * rows slots.
     */
    public LargeScaleGraph(LargeScaleGraph graph) {
        initialize(graph.rows, graph.cols, graph.weighted);

        for (int i = 0; i < alters.length; ++i) {
            if (graph.alters[i] != null) {
                length[i] = graph.length[i];
                alters[i] = Arrays.copyOf(graph.alters[i], graph.length[i]);
                if (graph.weighted) {
                    weights[i] = Arrays.copyOf(graph.weights[i], graph.length[i]);
                }
            }
        }
    }

    /**
     * Drops all edges and sets the new dimensions and weighted flag.
     */
    public void initialize(int rows, int cols, boolean weighted) {
        this.weighted = weighted;
        this.rows = rows;
        this.cols = cols;
        reallocate();
    }

    /**
     * Keeps the current weighted flag.
     */
    public void initialize(int rows, int cols) {
        initialize(rows, cols, weighted);
    }

    /**
     * Keeps the dimensions and the flag but discards every edge.
     */
    public void clear() {
        reallocate();
    }

    /**
     * Allocates exactly rows slots; each row's own arrays stay null until set stores an edge
     * there.
     */
    private void reallocate() {
        length = new int[rows];
        alters = new int[rows][];
        weights = (weighted) ? new float[rows][] : null;
    }

    public int size() {
        return rows;
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public boolean isWeighted() {
        return weighted;
    }

    /**
     * Converts in place: switching off discards all weights, and switching on gives every existing
     * edge weight 1.
     */
    public void setWeighted(boolean weighted) {
        if (weighted)
            transformToWeighted();
        else
            transformToBinary();
    }

    /**
     * Grows the matrix so that (i, j) is a valid cell and never shrinks it. For example, with 3
     * rows and 4 cols, ensureInRange(5, 2) leaves cols at 4 and adds 6 - 3 = 3 rows.
     */
    public void ensureInRange(int i, int j) {
        cols = Math.max(cols, j + 1);
        addRows((i + 1) - rows);
    }

    /**
     * Zero or negative counts do nothing. New rows are appended empty, and the slot arrays grow
     * only when rows reaches their capacity.
     */
    public void addRows(int newRows) {
        if (newRows <= 0) {
            return;
        }

        rows += newRows;
        int capacity = alters.length;
        if (rows >= capacity) {
            // With 10 slots and rows reaching 10, capacity becomes 20; a jump to 25 rows gives 25.
            int newCapacity = Math.max(rows, 2 * capacity);
            length = Arrays.copyOf(length, newCapacity);
            alters = Arrays.copyOf(alters, newCapacity);
            if (weighted) {
                weights = Arrays.copyOf(weights, newCapacity);
            }
        }

        // New rows start empty; reused slots drop any old arrays so no row is shared.
        for (int i = rows - newRows; i < rows; ++i) {
            length[i] = 0;
            alters[i] = null;
            if (weighted) {
                weights[i] = null;
            }
        }
    }

    /**
     * Only raises the column bound that set checks; rows reserve no per-column space.
     */
    public void addCols(int newCols) {
        cols += newCols;
    }

    /**
     * Returns NULL for cells out of range. A zero weight clears the cell, or changes nothing when
     * sumWeights is set. A new edge is inserted at its sorted position and returns ADD. An
     * existing edge is overwritten, or added to when sumWeights is set, and it is cleared if the
     * result falls below EPSILON. For example, with weight 2 at column 5, set(r, 5, -2, true) sums
     * to 0 and returns REMOVE.
     */
    public DynamicOperation set(int row, int col, float weight, boolean sumWeights) {

        if (row < 0 || row >= rows) {
            return DynamicOperation.NULL;
        }

        if (col < 0 || col >= cols) {
            return DynamicOperation.NULL;
        }

        if (weight == NULL_EDGE) {
            return (sumWeights) ? DynamicOperation.NULL : clear(row, col);
        }

        if (alters[row] == null) {
            alters[row] = new int[INITIAL_SIZE];
            if (weighted) {
                weights[row] = new float[INITIAL_SIZE];
            }
        }

        // When col is absent, binarySearch returns -(insertion point) - 1.
        int index = indexOf(row, col);
        if (index < 0) {
            // For example, row [2, 7, 9] and col 5 give -2, so the insertion index is 1.
            index = -index - 1;   // Index of the new alter
            // A full row doubles its capacity, with INITIAL_SIZE as the minimum.
            if (length[row] == alters[row].length) {
                int newsize = Math.max(INITIAL_SIZE, 2 * length[row]);
                alters[row] = Arrays.copyOf(alters[row], newsize);
                if (weighted) {
                    weights[row] = Arrays.copyOf(weights[row], newsize);
                }
            }
            // Shifts from the end toward index, so each entry moves before its slot is
            // overwritten.
            for (int i = length[row]; i > index; --i) {
                alters[row][i] = alters[row][i - 1];
                if (weighted) {
                    weights[row][i] = weights[row][i - 1];
                }
            }
            alters[row][index] = col;
            if (weighted) {
                weights[row][index] = weight;
            }
            length[row] += 1;
            return DynamicOperation.ADD;
        }

        // Edges in an unweighted graph count as weight 1, so summing with -1 removes them.
        float oldWeight = (weighted) ? weights[row][index] : 1f;
        float newWeight = (sumWeights) ? oldWeight + weight : weight;

        if (sumWeights && (Math.abs(newWeight) < EPSILON)) {
            return clear(row, col);
        }
        // An unweighted graph has nowhere to store the new weight, so an existing edge stays as it
        // is.
        if (weighted) {
            weights[row][index] = newWeight;
            return DynamicOperation.MODIFY;
        } else {
            return DynamicOperation.NULL;
        }
    }

    public DynamicOperation set(int row, int col) {
        return set(row, col, 1, false);
    }

    public DynamicOperation set(int row, int col, float weight) {
        return set(row, col, weight, false);
    }

    public boolean contains(int row, int col) {
        return indexOf(row, col) >= 0;
    }

    /**
     * Returns 0 for an absent cell and 1 for any edge in an unweighted graph.
     */
    public float get(int row, int col) {
        int index = indexOf(row, col);
        if (index < 0) {
            return NULL_EDGE;
        }
        return (weighted) ? weights[row][index] : 1f;
    }

    /**
     * Shifts the later entries left by one and keeps the row's capacity; stale values past the new
     * length are ignored.
     */
    public DynamicOperation clear(int row, int col) {
        int index = indexOf(row, col);
        if (index >= 0) {
            length[row] -= 1;
            for (int i = index; i < length[row]; ++i) {
                alters[row][i] = alters[row][i + 1];
                if (weighted) {
                    weights[row][i] = weights[row][i + 1];
                }
            }
            return DynamicOperation.REMOVE;
        }
        return DynamicOperation.NULL;
    }

    /**
     * Rewrites a row's column indices through map, dropping entries that map to -1 and packing the
     * rest in their original order. With maps built by createRemoveMap here, the kept indices rise
     * with the old ones, so the row stays sorted.
     */
    private void remove(int row, int[] map) {
        int index = 0;
        for (int j = 0; j < length[row]; ++j) {
            int col = map[alters[row][j]];
            if (col == -1) continue;
            alters[row][index] = col;
            if (weighted) {
                weights[row][index] = weights[row][j];
            }
            ++index;
        }
        length[row] = index;
    }

    /**
     * Returns -1 for a row that never had an edge, and otherwise the binary search result over the
     * used prefix only. row must be within the slot capacity, or array indexing throws.
     */
    public int indexOf(int row, int col) {
        return (alters[row] == null) ? -1 : Arrays.binarySearch(alters[row], 0, length[row], col);
    }

    // Total number of stored edges.
    public long getEdgeCount() {
        // A long is used because the sum over many rows can exceed the int range.
        long edges = 0;
        for (int i = 0; i < rows(); ++i) {
            edges += length[i];
        }
        return edges;
    }

    public int getEdgeCount(int row) {
        return length[row];
    }

    // Gets the total weight.
    public float getEdgeSum() {
        // A row of an unweighted graph contributes its edge count.
        float edges = 0;
        for (int i = 0; i < rows(); ++i) {
            edges += getEdgeSum(i);
        }
        return edges;
    }

    public float getEdgeSum(int row) {
        if (weighted) {
            float edges = 0;
            for (int j = 0; j < length[row]; ++j) {
                edges += weights[row][j];
            }
            return edges;
        } else {
            return length[row];
        }
    }

    /**
     * Set bits mark the rows and columns to delete. The amounts subtracted from rows and cols come
     * from cardinality, so set bits should lie below rows and cols respectively.
     */
    public void removeNodes(final BitSet rowNodes, final BitSet colNodes) throws Exception {

        final int nrowsRemove = rowNodes.cardinality();
        final int[] rowMap = createRemoveMap(rows, rowNodes);

        final int ncolsRemove = colNodes.cardinality();
        final int[] colMap = createRemoveMap(cols, colNodes);

        removeNodes(rowMap, nrowsRemove, colMap, ncolsRemove);
    }

    /**
     * Passes an empty column map with a count of zero, so no row's columns are rewritten and cols
     * is unchanged.
     */
    public void removeRowNodes(final BitSet rowNodes) throws Exception {

        final int nrowsRemove = rowNodes.cardinality();
        final int[] rowMap = createRemoveMap(rows, rowNodes);
        removeNodes(rowMap, nrowsRemove, new int[0], 0);
    }

    /**
     * The amounts subtracted come from the array lengths, so each index should be listed once.
     */
    public void removeNodes(final int[] removeRows, final int[] removeCols) throws Exception {
        final int[] rowMap = LargeScaleUtils.createRemoveMap(rows, removeRows);
        final int[] colMap = LargeScaleUtils.createRemoveMap(cols, removeCols);

        removeNodes(rowMap, removeRows.length, colMap, removeCols.length);
    }

    /**
     * Walks the rows upward and moves each kept row down to its new index. Because a new index
     * never exceeds the old one, every slot is read before it is overwritten. For example, with 4
     * rows and row 1 removed, the map is [0, -1, 1, 2]: row 2 moves to slot 1 and row 3 to slot 2.
     */
    private void removeNodes(final int[] rowMap, final int rowsRemove, final int[] colMap, final int colsRemove) throws Exception {
        if (rowsRemove == 0 && colsRemove == 0) {
            return;
        }

        for (int i = 0; i < rows; ++i) {
            final int newRow = rowMap[i];
            if (newRow == -1) {
                continue;
            } // Remove row

            // Columns are renumbered in the row's arrays before the row is moved.
            if (colsRemove > 0) {
                if (alters[i] != null) {
                    remove(i, colMap);
                }
            }

            // The old slot keeps pointing at the moved arrays until it is overwritten or reset by
            // addRows.
            if (i != newRow) {
                length[newRow] = length[i];
                alters[newRow] = alters[i];
                if (weighted) {
                    weights[newRow] = weights[i];
                }
            }
        }

        rows -= rowsRemove;
        cols -= colsRemove;
    }

    /**
     * For example, len 5 with bits {1, 3} set gives [0, -1, 1, -1, 2].
     */
    private int[] createRemoveMap(final int len, final BitSet remove) throws Exception {
        final int[] map = new int[len];
        Arrays.fill(map, -1);

        for (int i = 0, destination = 0; i < len; ++i) {
            if (!remove.get(i)) {
                map[i] = destination++;
            }
        }
        return map;
    }

    /**
     * Returns false and changes nothing when the graph is already binary.
     */
    boolean transformToBinary() {
        if (!weighted) return false;

        weighted = false;
        weights = null;
        return true;
    }

    /**
     * Each weight array takes its row's capacity, keeping the two array lengths equal as
     * testIntegrity requires; only the used prefix is filled with 1. The loop also covers spare
     * slots beyond rows.
     */
    boolean transformToWeighted() {
        if (weighted) return false;

        weighted = true;
        weights = new float[alters.length][];
        for (int i = 0; i < alters.length; ++i) {
            if (alters[i] != null) {
                weights[i] = new float[alters[i].length];
                Arrays.fill(weights[i], 0, length[i], 1f);
            }
        }
        return true;
    }


    /**
     * Skips self-loops unless traits allow them. With undirected traits, only alters at or below
     * the row index are visited, so each symmetric pair is reported once. The callback's boolean
     * result is not checked, so iteration never stops early.
     */
    public void forEachEdge(GraphEdgeTraits traits, IForEachEdge lambda) {
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < length[i]; ++j) {
                int alterIndex = alters[i][j];
                if (i == alterIndex && traits.allowSelfLoops == false) {
                    continue;
                }
                if (alterIndex > i && traits.directed == false) {
                    continue;
                }
                if (traits.weighted == false) {
                    lambda.edge(i, alterIndex, 1);
                } else {
                    // traits.weighted == true.
                    lambda.edge(i, alterIndex, (weighted) ? weights[i][j] : 1f);
                }
            }
        }
    }

    /**
     * Uses a newly constructed GraphEdgeTraits with its default settings.
     */
    public void forEachEdge(IForEachEdge lambda) {
        final GraphEdgeTraits traits = new GraphEdgeTraits();
        forEachEdge(traits, lambda);
    }

    /**
     * Does nothing for a row out of range, and stops at the first alter for which the callback
     * returns false.
     */
    public void forEachAlter(int row, IForEachAlter lambda) {
        if (row < 0 || row >= rows) return;

        for (int i = 0; i < length[row]; ++i) {
            if (!lambda.alter(alters[row][i], weighted ? weights[row][i] : 1f)) break;
        }
    }

    /**
     * Replaces each weight with the callback's result and drops entries where it returns
     * NULL_EDGE, compacting in place while keeping the sorted order. In an unweighted graph the
     * result only decides whether an edge is kept or dropped.
     */
    public void transformEachEdge(int row, ITransformEachEdge lambda) {
        int index = 0;
        for (int i = 0; i < length[row]; ++i) {
            int ref = alters[row][i];
            float newWeight = lambda.edge(row, ref, weighted ? weights[row][i] : 1f);
            if (newWeight != NULL_EDGE) {
                alters[row][index] = ref;
                if (weighted) {
                    weights[row][index] = newWeight;
                }
                ++index;
            }
        }
        length[row] = index;
    }

    public void transformEachEdge(ITransformEachEdge lambda) {
        for (int i = 0; i < rows; ++i) {
            transformEachEdge(i, lambda);
        }
    }

    /**
     * Returns null for a row that never had an edge, but an empty array for a row whose edges were
     * all cleared.
     */
    public int[] getTargets(int row) {
        return (alters[row] == null) ? null : Arrays.copyOf(alters[row], length[row]);
    }

    /**
     * In an unweighted graph this always returns a new array of ones sized to the row's edge
     * count, never null.
     */
    public float[] getWeights(int row) {
        if (weighted) {
            return (weights[row] == null) ? null : Arrays.copyOf(weights[row], length[row]);
        } else {
            float[] weights = new float[length[row]];
            Arrays.fill(weights, 1);
            return weights;
        }

    }

    /**
     * Covers only the first rows slots, not spare capacity.
     */
    public int[] getTargetCounts() {
        return Arrays.copyOf(length, rows);
    }

    public long getTargetCount() {
        long size = 0;
        for (int i = 0; i < rows; ++i) {
            size += length[i];
        }
        return size;
    }

    /**
     * Cuts the outer arrays to rows and each row to its used length. Afterwards the next insertion
     * into any row reallocates that row, and the next addRows grows the outer arrays.
     */
    public void trimToSize() {
        alters = Arrays.copyOf(alters, rows);
        if (weighted) {
            weights = Arrays.copyOf(weights, rows);
        }

        for (int i = 0; i < rows; ++i) {
            if (alters[i] != null) {
                alters[i] = Arrays.copyOf(alters[i], length[i]);
                if (weighted) {
                    weights[i] = Arrays.copyOf(weights[i], length[i]);
                }
            }
        }
    }

    /**
     * Writes one line per row, with 1 or 0 per column separated by spaces and each line ending in
     * CRLF.
     */
    public String toBinaryDenseMatrixString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                if (contains(i, j)) {
                    sb.append('1');
                } else {
                    sb.append('0');
                }
                sb.append(' ');
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Weights are truncated to int, so 0.5 prints as 0 and 2.9 as 2.
     */
    public String toDenseMatrixString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                sb.append((int) get(i, j));
                sb.append(' ');
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Rows are numbered from 1. Unweighted rows list 1-based column indices; weighted rows list
     * only their weights.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < rows; ++i) {
            buf.append(i + 1 + "->");
            if (alters[i] != null) {
                for (int j = 0; j < length[i]; ++j) {
                    if (weighted) {
                        buf.append(weights[i][j] + " ");
                    } else {
                        buf.append((1 + alters[i][j]) + " ");
                    }
                }
            }
            buf.append("\r\n");
        }
        return buf.toString();
    }

    /**
     * Returning false stops forEachAlter.
     */
    public interface IForEachAlter {
        boolean alter(int alter, float weight);
    }

    public interface IForEachEdge {
        boolean edge(int source, int alter, float weight);
    }

    /**
     * Returning NULL_EDGE removes the edge; any other value becomes its new weight.
     */
    public interface ITransformEachEdge {
        float edge(int source, int alter, float weight);
    }


    /**
     * Checks the storage invariants and throws on the first one broken. The outer arrays must have
     * equal lengths. Weight rows must match alter rows in nullity and size. Slot capacity must
     * cover rows, and each length must fit its row. Weighted graphs must store no zero weight, and
     * unweighted graphs must have no weight arrays.
     */
    void testIntegrity() throws Exception {
        if (alters.length != length.length) {
            throw new Exception("alter and length vectors differs in size");
        }

        if (weighted) {
            if (alters.length != weights.length) {
                throw new Exception("alter and weights vectors differs in size");
            }

            for (int i = 0; i < rows; ++i) {
                if ((alters[i] == null) || (weights[i] == null)) {
                    if ((alters[i] != null) || (weights[i] != null)) {
                        throw new Exception("alters[i] and weights[i] differ in nullity");
                    }
                } else {
                    if (alters[i].length != weights[i].length) {
                        throw new Exception("alters[i] and weights[i] vector differ in size");
                    }
                }
            }
        }

        if (rows > length.length) {
            throw new Exception("Row capacity is insufficient");
        }

        for (int i = 0; i < rows; ++i) {
            if (alters[i] == null) continue;


            if (length[i] > alters[i].length) {
                throw new Exception("alters[i] does not have enough capcity");
            }
        }

        if (weighted) {
            if (weights == null) {
                throw new Exception("graph is not weighted but weights is null");
            }

            for (int i = 0; i < rows; ++i) {
                if (alters[i] == null) continue;

                for (int j = 0; j < length[i]; ++j) {
                    if (weights[i][j] == NULL_EDGE) {
                        throw new Exception("null weight");
                    }
                }
            }
        } else {
            if (weights != null) {
                throw new Exception("graph is not weighted but weights is allocated");
            }
        }
    }
}
