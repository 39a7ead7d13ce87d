package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.jeppers.grid.AbstractGridModel;

/**
 * Data model for editing a graph.
 *
 */
public class GraphGridModel extends AbstractGridModel {
    // the graph being edited; each edge is a cell value
    protected Graph graph;

    // the list of nodes displayed in the rows
    protected final NodeList sourceNodes = new NodeList();

    // the list of nodes displayed in the columns
    protected final NodeList targetNodes = new NodeList();

    // highlighting
    private final Set<OrgNode> highlightedRowNodes = new HashSet<OrgNode>();
    /**
     * Highlights are keyed by node, not index, so they follow a node when the row or column lists
     * are reordered.
     */
    private final Set<OrgNode> highlightedColumnNodes = new HashSet<OrgNode>();

    /**
     * Specifies if the network is displayed as binary; that is,
     * if edge values are displayed as true/false instead of a numeric value.
     */
    protected boolean binaryView;

    /**
     * Constructor.
     *
     * @param graph    The graph to edit.
     * @param isBinary true if the network is displayed as binary; false otherwise.
     */
    public GraphGridModel(Graph graph, boolean isBinary) {
        // this.graph starts null, so any non-null graph is stored. The highlight sets already
        // exist, because field initializers run first.
        setGraph(graph);
        binaryView = isBinary;
    }

    /**
     * Sets the graph and clears the highlighted nodes if it changed.
     *
     * @param graph The graph to set.
     */
    public void setGraph(Graph graph) {
        // Compared by identity. Passing the same graph keeps the highlights. No change event is
        // fired here.
        if (graph == this.graph)
            return;
        this.graph = graph;

        clearHighlightedNodes();
    }

    /**
     * Sets the list of source nodes (rows).
     *
     * @param nodes The list of nodes to set.
     */
    public void setSourceNodes(List<OrgNode> nodes) {
        // No grid change event is fired. The caller must refresh the grid.
        sourceNodes.setList(nodes);
    }

    /**
     * Sets the list of target nodes (columns).
     *
     * @param nodes The list of nodes to set.
     */
    public void setTargetNodes(List<OrgNode> nodes) {
        targetNodes.setList(nodes);
    }

    /**
     * Specifies if the network is displayed as binary;
     * that is, if edge values are displayed as true/false
     * instead of a numeric value.
     *
     * @param isBinary true if the network is displayed as binary; false otherwise.
     */
    public void setBinaryView(boolean isBinary) {
        binaryView = isBinary;
        // Fires a change event so cells re-render as Boolean or Double.
        fireGridModelChanged();
    }

    /**
     * Returns if the network is displayed as binary;
     * that is, if edge values are displayed as true/false
     * instead of a numeric value.
     *
     * @return true if the network is displayed as binary; false otherwise.
     */
    public boolean isBinaryView() {
        return binaryView;
    }

    /**
     * Gets the list of nodes displayed in the rows.
     *
     * @return The list of nodes displayed in the rows.
     */
    public NodeList getSourceNodes() {
        return sourceNodes;
    }

    /**
     * Gets the source node for the given row index.
     *
     * @return The source node for the given row index.
     */
    public OrgNode getSourceNode(int index) {
        return sourceNodes.getNode(index);
    }

    /**
     * Gets the list of nodes displayed in the columns.
     *
     * @return The list of nodes displayed in the columns.
     */
    public NodeList getTargetNodes() {
        return targetNodes;
    }

    /**
     * Gets the target node for the given column index.
     *
     * @return The target node for the given column index.
     */
    public OrgNode getTargetNode(int index) {
        return targetNodes.getNode(index);
    }

    /**
     * Gets the graph.
     *
     * @return The graph.
     */
    public Graph getGraph() {
        return graph;
    }

    /**
     * Adds a row node to the highlighted list.
     *
     * @param node A row node to add to the highlighted list.
     */
    public void addHighlightedRowNode(OrgNode node) {
        highlightedRowNodes.add(node);
    }

    /**
     * Adds a column node to the highlighted list.
     *
     * @param node A column node to add to the highlighted list.
     */
    public void addHighlightedColumnNode(OrgNode node) {
        highlightedColumnNodes.add(node);
    }

    /**
     * Removes a row node from the highlighted list.
     *
     * @param node A row node to remove from the highlighted list.
     */
    public void removeHighlightedRowNode(OrgNode node) {
        highlightedRowNodes.remove(node);
    }

    /**
     * Removes a column node from the highlighted list.
     *
     * @param node A column node to remove from the highlighted list.
     */
    public void removeHighlightedColumnNode(OrgNode node) {
        highlightedColumnNodes.remove(node);
    }

    /**
     * Clears all highlighted row nodes.
     */
    public void clearHighlightedRowNodes() {
        highlightedRowNodes.clear();
    }

    /**
     * Clears all highlighted column nodes.
     */
    public void clearHighlightedColumnNodes() {
        highlightedColumnNodes.clear();
    }

    /**
     * Clears all highlighted nodes.
     */
    public void clearHighlightedNodes() {
        highlightedRowNodes.clear();
        highlightedColumnNodes.clear();
    }

    /**
     * Returns if the given row index corresponds to a highlighted row node.
     *
     * @param row The row index.
     * @return true if the given row index corresponds to a highlighted row node; false otherwise.
     */
    public boolean isHighlightedRow(int row) {
        return highlightedRowNodes.contains(getSourceNode(row));
    }

    /**
     * Returns if the given column index corresponds to a highlighted column node.
     *
     * @param column The column index.
     * @return true if the given column index corresponds to a highlighted column node; false otherwise.
     */
    public boolean isHighlightedColumn(int column) {
        return highlightedColumnNodes.contains(getTargetNode(column));
    }

    /**
     * Returns all highlighted row nodes.
     *
     * @return All highlighted row nodes
     */
    public Collection<OrgNode> getHighlightedRowNodes() {
        // Returns the live set, so changes made by the caller alter the highlighting.
        return highlightedRowNodes;
    }

    /**
     * Returns all highlighted column nodes.
     *
     * @return All highlighted column nodes
     */
    public Collection<OrgNode> getHighlightedColumnNodes() {
        return highlightedColumnNodes;
    }

    /**
     * Returns the row sum for the row corresponding to the given index.
     * Gets the sum of all source -> target edges emanating from the given source node listed in the row.
     *
     * @return The row sum for the given row index.
     */
    public float getRowSum(int row) {
        float sum = 0;

        // Only edges to nodes listed in the columns count. For example, edges to A=2, B=3 and C=5
        // with only A and C shown give 7.
        for (Edge link : graph.getOutgoingEdges(sourceNodes.getNode(row))) {
            // List containment is a linear scan, so cost grows with edges times columns.
            if (!targetNodes.getList().contains(link.getTargetNode()))
                continue;
            sum += link.getValue();
        }

        return sum;
    }

    /**
     * Returns the column sum for the column corresponding to the given index.
     * Gets the sum of all source -> target edges ending at the given target node listed in the column.
     *
     * @return The column sum for the given column index.
     */
    public float getColumnSum(int column) {
        float sum = 0;

        // Only edges from nodes listed in the rows count, as in getRowSum.
        for (Edge link : graph.getIncomingEdges(targetNodes.getNode(column))) {
            if (!sourceNodes.getList().contains(link.getSourceNode()))
                continue;
            sum += link.getValue();
        }
        return sum;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Implementation of the GridModel interface.
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the cell value at the given row and column index.
     * If there is no link, returns zero. If there is a link, it returns the link value.
     *
     * @param row The logical row index.
     * @param col The logical column index.
     * @return The link value as a Double, or as a Boolean in binary view.
     */
    public Object getValueAt(int row, int col) {
        OrgNode fromNode = sourceNodes.getNode(row);
        OrgNode toNode = targetNodes.getNode(col);
        // A missing edge reads as 0, the same as an edge stored with value 0.
        Edge link = graph.getLink(fromNode, toNode);
        double value = 0;
        if (link != null)
            value = link.getValue();
        return getValueAt(value);
    }

    /**
     * Returns whether the specified cell is editable.
     *
     * @param row The row index (zero-based).
     * @param col The column index (zero-based).
     * @return true if the corresponding cell is editable, and false otherwise.
     */
    public boolean isCellEditable(int row, int col) {
        // don't allow the row and column node to be the same
        if (graph.isAllowSelfLoops())
            return true;
        else
            return getSourceNode(row) != getTargetNode(col);
    }

    /**
     * Sets the cell value at the specified row and column index.
     *
     * @param row The row index (zero-based).
     * @param col The column index (zero-based).
     */
    public void setValueAt(Object value, int row, int col) {
        // get corresponding nodes of the cell
        final OrgNode fromNode = getSourceNode(row);
        final OrgNode toNode = getTargetNode(col);

        // Conversion and write failures are swallowed, so the cell keeps its old value.
        try {
            // convert the given object to a float; if it's null, then just assume it's 0
            float floatValue = 0.0f;
            // Null is treated as 0.
            if (value != null)
                floatValue = convertValue(value);

            // write the new graph edge
            graph.setLinkValue(fromNode, toNode, floatValue);

        } catch (Exception ex) {
        }
    }

    /**
     * Returns the number of rows in the grid model.
     *
     * @return The row count.
     * @see #getColumnCount()
     */
    public int getRowCount() {
        // Row and column counts come from the node lists, not from the graph.
        return sourceNodes.getSize();
    }

    /**
     * Returns the number of columns in the grid model.
     *
     * @return The column count.
     * @see #getRowCount()
     */
    public int getColumnCount() {
        return targetNodes.getSize();
    }

    /**
     * Converts the given Object value to a float.
     *
     * @param value The Object value to convert.
     * @return A float representation of the Object value.
     */
    protected float convertValue(Object value) throws Exception {
        // Float, Double, String and Boolean are accepted. Any other type, including Integer and
        // null, throws.
        float floatValue = 0.0f;
        if (value instanceof Float)
            floatValue = ((Float) value).floatValue();
        else if (value instanceof Double)
            floatValue = ((Double) value).floatValue();
        else if (value instanceof String) {
            // A blank or whitespace-only string converts to 0.
            String strValue = value.toString().trim();
            // Parsing uses the default locale and reads only a leading number. For example, "3abc"
            // gives 3, and "1,5" gives 1.5 under a German locale but 15 under a US locale.
            NumberFormat nf = NumberFormat.getNumberInstance();
            if (!strValue.isEmpty())
                floatValue = ((Number) nf.parseObject(strValue)).floatValue();
        } else if (value instanceof Boolean) {
            // True maps to 1 and false to 0.
            if (((Boolean) value).booleanValue() == true)
                floatValue = 1.0f;
        } else
            throw new Exception("Unrecognized edge value type: must be String or Boolean");
        return floatValue;
    }

    // returns the object to display for an edge value
    protected Object getValueAt(double value) {
        if (binaryView) {
            // Any nonzero value, including a negative one, shows as true in binary view.
            return new Boolean(value != 0);
        }
        return new Double(value);
    }


}
