package edu.cmu.casos.ora.gui.matrixeditor.grid;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;

import gnu.trove.set.hash.THashSet;

import java.util.Collection;
import java.util.List;

import net.sf.jeppers.grid.AbstractGridModel;

/**
 * Rows are the visible source nodes and columns the visible target nodes; every row and column
 * index is a visible position, not an index into the graph's nodesets.
 */
public class GraphGridModel extends AbstractGridModel {

    protected Graph graph;  // the graph model
    protected final NodeList sourceNodes = new NodeList();   // ordered list of nodes for the grid rows
    protected final NodeList targetNodes = new NodeList();   // ordered list of nodes for the grid columns

    /** Node degree map for the graph. Sparse map of node row, col -> sum. */
    private final NodeDegreeMap degreeMap = new NodeDegreeMap();
    private boolean binaryView;  // if true view edges as binary :: [0: not present, 1: present] --  DON'T TRANSFORM **GRAPH**
    private boolean computeSums = false;  // whether to maintain row/col sums of edges

    public GraphGridModel(Graph matrix, boolean binary) {
        // setGraph dereferences the graph, so matrix must not be null.
        setGraph(matrix);
        this.binaryView = binary;
    }

    /** Reset all buffers and data models. */
    public void reset() {
        // After reset, every method that reads the graph fails until setGraph is called again.
        graph = null;
        sourceNodes.reset();
        targetNodes.reset();
        degreeMap.clear();
    }

    public void setGraph(Graph matrix) {
        this.graph = matrix;
        sourceNodes.initialize(graph.getSourceNodeset());
        targetNodes.initialize(graph.getTargetNodeset());
        // The sums are cleared but not rebuilt here, even when computeSums is on; they stay empty
        // until recomputeSums.
        degreeMap.clear();
        setSelectedAllRowNodes(false);
        setSelectedAllColumnNodes(false);
    }


    public void setBinaryView(boolean binary) {
        this.binaryView = binary;
        // Only repaints; the degree map keeps its old weighting until recomputeSums runs.
        fireGridModelChanged();
    }

    public boolean isBinaryView() {
        return binaryView;
    }


    public boolean isComputeSums() {
        return computeSums;
    }

    public void setComputeSums(boolean computeSums) {
        this.computeSums = computeSums;
        recomputeSums();
    }

    public void recomputeSums() {
        degreeMap.clear();  // zero on turning on and off
        if (isComputeSums()) computeSums(degreeMap);   // else clear
    }

    /** Initialize a NodeDegreeMap by forEach over the graph. */
    public void computeSums(final NodeDegreeMap degreeMap) {
        degreeMap.clear();
        // In binary view each edge counts as 1 toward the sums.
        degreeMap.setIgnoreEdgeWeights(isBinaryView());  // if in binary mode - then build a binary map
        // Hash sets give fast membership tests; edges touching hidden nodes are left out of the
        // sums.
        final THashSet<String> visbileRowNodes = new THashSet<String>(sourceNodes.getVisibleItems());
        final THashSet<String> visbileColNodes = new THashSet<String>(targetNodes.getVisibleItems());

        // forEachEdge reports positions in the full nodesets, so ids are looked up in the complete
        // id lists, not the visible ones.
        final List<String> rowIds = graph.getSourceNodeset().getNodeIds();
        final List<String> colIds = graph.getTargetNodeset().getNodeIds();

        graph.forEachEdge(new Graph.IForEachEdge() {
            public boolean edge(int row, int col, float edgeValue) {
                String rowId = rowIds.get(row);
                String colId = colIds.get(col);
                if (visbileRowNodes.contains(rowId) && visbileColNodes.contains(colId)) {
                    degreeMap.set(rowId, colId, edgeValue);
                }

                return true;
            }
        });
    }


    /**
     * When sums are maintained this returns the live shared map. Otherwise a fresh map is built on
     * every call and not kept.
     */
    public NodeDegreeMap createNodeDegreeMap() {
        if (isComputeSums()) {
            return degreeMap;
        } else {
            NodeDegreeMap degreeMap = new NodeDegreeMap();
            computeSums(degreeMap);
            return degreeMap;
        }
    }

    public NodeList getSourceNodes() {
        return sourceNodes;
    }

    public String getSourceNode(int row) {
        return sourceNodes.getVisibleNode(row);
    }


    public String getSourceTitle(int row) {
        return graph.getSourceNodeset().getNodeTitle(sourceNodes.getVisibleNode(row));
    }

    public NodeList getTargetNodes() {
        return targetNodes;
    }


    public String getTargetNode(int col) {
        return targetNodes.getVisibleNode(col);
    }


    public String getTargetTitle(int col) {
        return graph.getTargetNodeset().getNodeTitle(targetNodes.getVisibleNode(col));
    }


    public Graph getGraph() {
        return graph;
    }


    public void selectRowNode(String nodeId, boolean selected) {
        sourceNodes.setSelected(nodeId, selected);
    }

    public void selectRowNodes(Collection<String> nodeIds, boolean selected) {
        sourceNodes.setSelected(nodeIds, selected);
    }


    public void selectColumnNode(String nodeId, boolean selected) {
        targetNodes.setSelected(nodeId, selected);
    }


    public void selectColumnNodes(Collection<String> nodeIds, boolean selected) {
        targetNodes.setSelected(nodeIds, selected);
    }


    public void setSelectedAllRowNodes(boolean selected) {
        sourceNodes.setAllItemsSelected(selected);
    }


    public void setSelectedAllColumnNodes(boolean selected) {
        targetNodes.setAllItemsSelected(selected);
    }


    public boolean isSelectedRow(int row) {
        return sourceNodes.isSelected(getSourceNode(row));
    }

    public boolean isSelectedColumn(int column) {
        return targetNodes.isSelected(getTargetNode(column));
    }

    public Collection<String> getSelectedRowNodes() {
        return sourceNodes.getSelectedItems();
    }

    public Collection<String> getSelectedColumnNodes() {
        return targetNodes.getSelectedItems();
    }


    public Collection<String> getVisibleRowNodes() {
        return sourceNodes.getVisibleItems();
    }

    public Collection<String> getVisibleColumnNodes() {
        return targetNodes.getVisibleItems();
    }


    public Float getRowSum(int row) {
        return getRowSum(getSourceNode(row));
    }

    public Float getRowSum(String nodeId) {
        return degreeMap.getRowSum(nodeId);
    }

    public Float getColumnSum(int col) {
        return getColumnSum(getTargetNode(col));
    }


    public Float getColumnSum(String nodeId) {
        return degreeMap.getColSum(nodeId);
    }


    /**
     * @see net.sf.jeppers.grid.AbstractGridModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int column) {
        String rowId = sourceNodes.getVisibleNode(row);
        String colId =  targetNodes.getVisibleNode(column);

        Float edgeValue = graph.getLinkValue(rowId, colId);
        // A missing link reads as 0, or false in binary view.
        return getValueAt(edgeValue != null ? edgeValue.floatValue() : 0f);
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (graph.isSquare()) { //a square graph is being edited
            // Compares node ids: on a square graph without self-loops, a cell whose row and
            // column are the same node is read-only.
            return graph.isAllowSelfLoops() || !getSourceNode(rowIndex).equals(getTargetNode(colIndex));  //self-loop cells only when self loops are allowed
        }
        else {  //some non-square graph
            return true;    //allow all changes
        }
    }


    /**
     * @see net.sf.jeppers.grid.AbstractGridModel#setValueAt(java.lang.Object,
     * int, int)
     */
    public void setValueAt(Object value, int row, int col) {
        String rowId = getSourceNode(row);
        String colId = getTargetNode(col);

        try {
            // Null clears the link by writing 0.
            float newValue = value == null ? 0.0f : convertValue(value);

            // Any non-zero value, negative ones included, is stored as 1: -2.5 becomes 1.
            if (graph.isBinary()) {
                // When the model is binary, don't support edge weights
                newValue = newValue == 0.0f ? 0 : 1;
            }

            // remember old value for degree-map maintenance.
            float oldValue = 0f;
            // The old value must be read before setLinkValue overwrites it. In binary view an
            // existing link counts as 1, to match the binary degree map.
            if (isComputeSums()) {
                Float oldLinkValue = graph.getLinkValue(rowId, colId);
                oldValue = oldLinkValue == null ? 0f : (isBinaryView() ? 1f : oldLinkValue.floatValue());
            }

            // Update the underlying graph, maintain degree-map
            DynamicOperation op = graph.setLinkValue(rowId, colId, newValue);
            // A NULL operation means the graph did not change, so the sums are left alone.
            if (DynamicOperation.NULL != op && isComputeSums()) {
                degreeMap.update(rowId, colId, oldValue, newValue);
                // For a symmetric graph the mirrored (colId, rowId) entry gets the same old and
                // new values.
                if (graph.isSymmetric() && rowId != colId)
                    degreeMap.update(colId, rowId, oldValue, newValue);
            }
        } catch (Exception e) {
            // Unrecognised value types end up here; the edit is dropped after the trace is
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * @see net.sf.jeppers.grid.IGridModel#getRowCount()
     */
    public int getRowCount() {
        // Hidden nodes are not counted.
        return sourceNodes.getVisibleItemCount();
    }

    /**
     * @see net.sf.jeppers.grid.IGridModel#getColumnCount()
     */
    public int getColumnCount() {
        return targetNodes.getVisibleItemCount();
    }

    // return a number or convert a string or throw exception
    protected float convertValue(Object value) throws Exception {
        float v = 0;

        if (value instanceof Number) {
            v = ((Number)value).floatValue();
        } else if (value instanceof String) {
            // Strings are parsed by CasosNumberFormat with 0 as the fallback value.
            v = CasosNumberFormat.floatValueElse((String)value, 0f);
        } else if (value instanceof Boolean) {
            v = ((Boolean)value).booleanValue() ? 1 : 0;
        } else {
            // Any other type, null included, throws; setValueAt catches it.
            throw new Exception("Unrecognized edge value type: must be String or Boolean");
        }
        return v;
    }


    // converts to boolean if in binary view
    protected Object getValueAt(float value) {
        if (binaryView) {
            return value == 0 ? Boolean.FALSE : Boolean.TRUE;
        } else {
            return new Float(value);
        }
    }

}
