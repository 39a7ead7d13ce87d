/*
 * Shows a graph as a grid whose cell backgrounds run from red for the strongest edges to near
 * yellow for the weakest, with white where no edge exists. The constructor sizes the grid from the
 * graph's row and column counts. It also builds a ColorDistribution that computes edge statistics
 * once. prepareRenderer then asks that distribution for each cell's color and hides the cell text
 * unless edge values are switched on. Tooltips combine the source and target node titles from the
 * grid model with the cell's value. Right-clicks reach showPopup, which does nothing here.
 */
package edu.cmu.casos.OraUI.mainview.colorGrid;

import edu.cmu.casos.OraUI.MatrixEditor.Grid.AbstractGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGridModel;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.Measures.RunningStatistics;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;

import net.sf.jeppers.grid.GenericCellRenderer;
import net.sf.jeppers.grid.GridCellRenderer;

import softhema.system.toolkits.ToolkitString;

public class ColorGrid extends AbstractGrid {

  private final ColorDistribution colorDistribution;

  /**
   * Off by default, so cells show only color; a change is seen the next time cells are rendered.
   */
  private boolean showEdgeValues = false;

  public ColorGrid(Graph graph) {
    super(graph.getRowCount(), graph.getColumnCount());
    colorDistribution = new ColorDistribution(graph);

    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
          showPopup(e);
        }
      }
    });
  }

  /**
   * @return the showEdgeValues
   */
  public boolean isShowEdgeValues() {
    return showEdgeValues;
  }

  /**
   * @param showEdgeValues
   *          the showEdgeValues to set
   */
  public void setShowEdgeValues(boolean showEdgeValues) {
    this.showEdgeValues = showEdgeValues;
  }

  private List<OrgNode> getSourceNodeList() {
    // Index i of this list is grid row i; the model must be a GraphGridModel or the cast fails.
    return ((GraphGridModel) gridModel).getSourceNodes().getList();
  }

  private List<OrgNode> getTargetNodeList() {
    return ((GraphGridModel) gridModel).getTargetNodes().getList();
  }

  @Override
  public String getToolTipText(MouseEvent e) {

    int row = rowAtPoint(e.getPoint());
    int col = columnAtPoint(e.getPoint());

    StringBuilder sb = new StringBuilder();

    sb.append("<html><b>From</b> ");
    sb.append((getSourceNodeList().get(row)).getTitle());
    sb.append("<br><b>To</b> ");
    sb.append((getTargetNodeList().get(col)).getTitle());
    // If formatting the value throws IOException, the tooltip keeps the From and To lines and
    // drops only the Value line.
    try {
      Double value = (Double) gridModel.getValueAt(row, col);
      sb.append("<br><b>Value</b> "
          + ToolkitString.format(value.doubleValue(), 5, 4));
    } catch (IOException ioe) {
    }
    return sb.toString();

  }

  @Override
  protected void showPopup(MouseEvent e) {
  }

  /**
   * Override so that we can paint the cell appropriately.
   */
  @Override
  public Component prepareRenderer(
      GridCellRenderer renderer, int row, int column) {

    // The superclass sets up the component first; the text and colors set below then override its
    // choices.
    Component component = super.prepareRenderer(renderer, row, column);

    if (component instanceof GenericCellRenderer) {
      // if not showing edges case then clear out the text in the cell
      if (!isShowEdgeValues()) {
        ((GenericCellRenderer) component).setText("");
      }
    }

    Color c = colorDistribution.getColor(row, column);
    component.setBackground(c);
    // Black text stays readable on every background this grid uses, from white to full-brightness
    // red or yellow.
    component.setForeground(Color.BLACK);

    return component;
  }

  // Provides a color based on each edge's absolute value relative to the
  // largest edge value of the graph
  class ColorDistribution {

    /**
     * Computed once in the constructor, so the maximum does not follow later edge changes.
     */
    private final RunningStatistics valueDistribution;
    private final Graph graph;

    public ColorDistribution(Graph graph) {
      super();
      this.graph = graph;
      this.valueDistribution = Measures.computeEdgeStatistics(graph);
    }

    public Color getColor(int r, int c) {
      // Grid row and column are used directly as graph indices, which assumes the grid and graph
      // share one ordering.
      Edge edge = graph.getEdge(r, c);
      // no value? return white
      if (edge == null) {
        return Color.WHITE;
      }

      float maxHue = 0.17f; // not 0.20... no real green in between yellow and
      // orange.
      float minHue = 0.00f;
      // Hue falls linearly as the edge's magnitude nears the graph maximum; with max 10, a value
      // of -5 gives 0.17 × 0.5 = 0.085 (orange), 10 gives 0 (red) and values near 0 give about
      // 0.17.
      float hue = minHue
          + ((maxHue - minHue) * (1 - (Math
              .abs(edge.getValue()) / (float) valueDistribution.getMax())));
      // Full saturation and brightness, so only the hue carries the weight.
      return Color.getHSBColor(hue, 1.0f, 1.0f);
    }

  }

}
