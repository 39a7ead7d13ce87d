/*
 * Presents a Graph as a grid model. Row r is the r-th source node, column c is the r-th… rather
 * the c-th target node, and a cell holds the weight of the edge between them. A missing edge reads
 * as 0. Values are returned as Double, or as Boolean in binary view, and writes are converted back
 * to a float weight on the graph. Row and column highlights are stored as node sets, not indexes,
 * so they are found again by node lookup when the grid is drawn.
 */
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

public class GraphGridModel extends AbstractGridModel {

  /**
   * Graph read and written by every cell access; it must be set before any value, sum or
   * editability query.
   */
  protected Graph graph;

  // Source nodes and target nodes indicate the row and column entities
  protected final NodeList sourceNodes = new NodeList();
  protected final NodeList targetNodes = new NodeList();

  // holds nodes whose rows or cols are to be highlighted by user
  private final Set<OrgNode> highlightedRowNodes = new HashSet<>();
  private final Set<OrgNode> highlightedColumnNodes = new HashSet<>();

  /**
   * When true, cells read as Boolean, with true for any non-zero weight.
   */
  protected boolean binaryView;

  public GraphGridModel(Graph graph, boolean binaryView) {
    // graph is still null at this point, so any non-null graph is stored and the highlight sets
    // are cleared.
    setGraph(graph);
    this.binaryView = binaryView;
  }

  public void setGraph(Graph graph) {
    // Compares by reference; highlights are cleared only when a different graph object is set.
    if (graph != this.graph) {
      this.graph = graph;
      clearHighlightedNodes();
    }
  }

  public void setSourceNodes(List<OrgNode> nodes) {
    sourceNodes.setList(nodes);
  }

  public void setTargetNodes(List<OrgNode> nodes) {
    targetNodes.setList(nodes);
  }

  /**
   * Fires a change event so the grid redraws every cell with the new value type.
   */
  public void setBinaryView(boolean val) {
    binaryView = val;
    fireGridModelChanged();
  }

  public boolean isBinaryView() {
    return binaryView;
  }

  public NodeList getSourceNodes() {
    return sourceNodes;
  }

  public OrgNode getSourceNode(int r) {
    return sourceNodes.getNode(r);
  }

  public NodeList getTargetNodes() {
    return targetNodes;
  }

  public OrgNode getTargetNode(int c) {
    return targetNodes.getNode(c);
  }

  public Graph getGraph() {
    return graph;
  }

  public void addHighlightedRowNode(OrgNode node) {
    highlightedRowNodes.add(node);
  }

  public void addHighlightedColumnNode(OrgNode node) {
    highlightedColumnNodes.add(node);
  }

  public void removeHighlightedRowNode(OrgNode node) {
    highlightedRowNodes.remove(node);
  }

  public void removeHighlightedColumnNode(OrgNode node) {
    highlightedColumnNodes.remove(node);
  }

  public void clearHighlightedRowNodes() {
    highlightedRowNodes.clear();
  }

  public void clearHighlightedColumnNodes() {
    highlightedColumnNodes.clear();
  }

  public void clearHighlightedNodes() {
    highlightedRowNodes.clear();
    highlightedColumnNodes.clear();
  }

  /**
   * The row index becomes its source node before the set lookup, so the highlight stays with the
   * node.
   */
  public boolean isHighlightedRow(int row) {
    return highlightedRowNodes.contains(getSourceNode(row));
  }

  public boolean isHighlightedColumn(int column) {
    return highlightedColumnNodes.contains(getTargetNode(column));
  }

  public Collection<OrgNode> getHighlightedRowNodes() {
    return highlightedRowNodes;
  }

  public Collection<OrgNode> getHighlightedColumnNodes() {
    return highlightedColumnNodes;
  }

  /**
   * Adds only edges whose target is in the current target list. Example: A has edges to B (2) and
   * C (3), the targets are [B], so row A sums to 2.
   */
  public float getRowSum(int r) {
    float rowSum = 0;
    for (Edge edge : graph.getOutgoingEdges(sourceNodes.getNode(r))) {
      if (targetNodes.getList().contains(edge.getTargetNode()))
        rowSum += edge.getValue();
    }
    return rowSum;
  }

  /**
   * Counterpart of getRowSum: only incoming edges from listed source nodes are counted.
   */
  public float getColumnSum(int c) {
    float colSum = 0;
    for (Edge edge : graph.getIncomingEdges(targetNodes.getNode(c))) {
      if (sourceNodes.getList().contains(edge.getSourceNode()))
        colSum += edge.getValue();
    }
    return colSum;
  }

  public Object getValueAt(int r, int c) {
    OrgNode fromNode = sourceNodes.getNode(r);
    OrgNode toNode = targetNodes.getNode(c);
    Edge edge = graph.getLink(fromNode, toNode);
    double val = 0.0;
    // An absent edge and an edge of weight 0 read the same.
    if (edge != null) {
      val = edge.getValue();
    }
    return getValueAt(val);
  }

  /**
   * With self loops disallowed, only a cell whose row and column hold the same node object is
   * locked.
   */
  public boolean isCellEditable(int r, int c) {
    if (graph.isAllowSelfLoops()) {
      // Self loops are fine
      return true;
    }
    OrgNode rowNode = getSourceNode(r);
    OrgNode colNode = getTargetNode(c);
    return rowNode != colNode;
  }

  public void setValueAt(Object v, int r, int c) {
    OrgNode fromNode = getSourceNode(r);
    OrgNode toNode = getTargetNode(c);

    // A null value writes weight 0. Any exception, such as an unrecognised type or unparseable
    // text, is caught, and the edge is then left as it was.
    try {
      float w = (v == null ? 0f : convertValue(v));
      graph.setEdgeValue(fromNode, toNode, false, w);

    } catch (Exception e) {
      // ignore
    }
  }

  public int getRowCount() {
    return sourceNodes.getSize();
  }

  public int getColumnCount() {
    return targetNodes.getSize();
  }

  /**
   * Float and Double are narrowed to float, and Boolean true gives 1. Text is parsed with the
   * default locale's number format, so "1,000" gives 1000 in an English locale. Empty text gives
   * 0, and text that does not start with a number throws ParseException. Any other type, such as
   * Integer, throws.
   */
  protected float convertValue(Object v) throws Exception {
    float w = 0f;

    if (v instanceof Float) {
      w = (Float) v;
    } else if (v instanceof Double) {
      w = (float) (double) (Double) v;
    } else if (v instanceof String) {
      String s = v.toString().trim();
      NumberFormat fmt = NumberFormat.getNumberInstance();

      if (!s.isEmpty()) {
        Number n = (Number) fmt.parseObject(s);
        w = n.floatValue();
      }
    } else if (v instanceof Boolean) {
      if ((Boolean) v) {
        w = 1f;
      }
    } else {
      throw new Exception("Unrecognized edge value type: must be String or Boolean");
    }
    return w;
  }

  /**
   * In binary view 0.5 reads as true; writing true back stores 1, so the original weight is
   * replaced.
   */
  protected Object getValueAt(double val) {
    if (binaryView) {
      return new Boolean(val != 0.0);
    }
    return new Double(val);
  }
}
