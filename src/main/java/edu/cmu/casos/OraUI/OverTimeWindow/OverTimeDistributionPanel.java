/*
 * Shows over-time measure values as a color grid. Each update rebuilds a date (or index) nodeset
 * from the manager's filtered labels and a series nodeset from the given nodes or measure items.
 * It then refills one "Values" graph in a private meta-matrix and loads a fresh grid panel from
 * it. Values arrive through a vector-fetcher interface, one list per series, so node-level and
 * graph-level updates share the same fill loop. The useDateColumns flag decides whether series or
 * dates form the graph's rows, and it takes effect on the next update.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.OraUI.mainview.colorGrid.ColorGridPanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.oradll.Measures;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

public class OverTimeDistributionPanel extends JPanel {

  private final OverTimeManager manager;

  private ColorGridPanel colorGridPanel;

  private boolean useDateColumns;

  private final MetaMatrix valueMetaMatrix;

  private Graph matrixValues;
  private Nodeset dateNodeset;
  private Nodeset seriesNodeset;

  public OverTimeDistributionPanel(final OverTimeManager manager) {
    super(new BorderLayout());
    this.manager = manager;
    this.colorGridPanel = new ColorGridPanel();
    this.useDateColumns = false;
    this.valueMetaMatrix = new MetaMatrix("Color Grid Values");


    // Both nodesets live in valueMetaMatrix for the panel's lifetime, and later calls only clear
    // and refill them.
    try {
      dateNodeset = valueMetaMatrix.createNodeset("Date", "Date");
      seriesNodeset = valueMetaMatrix.createNodeset("Agent", "Agent");

    } catch (Exception e) {
      e.printStackTrace();
    }

    add(colorGridPanel, BorderLayout.CENTER);
  }

  public boolean isDateTimeColumns() {
    return useDateColumns;
  }

  public void setUseDateColumns(boolean useDateColumns) {
    this.useDateColumns = useDateColumns;
  }

  /**
   * createGrid reloads the existing matrixValues graph, which is built on these two nodesets that
   * have just been emptied.
   */
  public void clear() {
    dateNodeset.clearNodes();
    seriesNodeset.clearNodes();
    createGrid();
  }

  public void updateNodeLevel(MeasureListModel.ListItem listItem, List<Measures.ComputeMeasuresResult.Node> nodes) {

    // Create row and headers
    createDateNodeset(manager.getFilteredLabels());
    createSeriesNodeset(nodes);
    createMatrixValues(new NodeLevelVectors(listItem, nodes));
    createGrid();
  }

  public void updateGraphLevel(List<MeasureListModel.ListItem> graphLevelListItems) {
    // Create row and headers
    createDateNodeset(manager.getFilteredLabels());
    createSeriesNodeset(graphLevelListItems);
    createMatrixValues(new GraphLevelVectors(graphLevelListItems));
    createGrid();
  }

  /**
   * A new ColorGridPanel is built only when a graph exists; otherwise the current panel is added
   * back. validate and repaint are needed after changing the children of a Swing container.
   */
  private void createGrid() {
    remove(colorGridPanel);
    if (matrixValues != null) {
      colorGridPanel = new ColorGridPanel();
      colorGridPanel.loadGraph(matrixValues);
    }


    add(colorGridPanel);
    validate();
    repaint();
  }

  private void createSeriesNodeset(final List<?> series) {
    seriesNodeset.clearNodes();
    for (Object s : series) {
      seriesNodeset.createNode(s.toString());
    }

  }

  private void createDateNodeset(final List<String> labels) {
    // Labels are added in order, so date node j matches position j in every value vector.
    dateNodeset.setId(manager.isUseDates() ? "Date" : "Index");
    dateNodeset.clearNodes();
    for (String s : labels) {
      dateNodeset.createNode(s);
    }
  }

  private void createMatrixValues(final IValueVectors vectorFetcher) {
    try {
      // Clearing the networks first keeps a single "Values" graph. With useDateColumns set, series
      // are the source (rows) and dates the target (columns).
      valueMetaMatrix.clearNetworks();
      if (useDateColumns) {
        matrixValues = valueMetaMatrix.createGraph("Values", seriesNodeset, dateNodeset);
      } else {
        matrixValues = valueMetaMatrix.createGraph("Values", dateNodeset, seriesNodeset);
      }
    } catch (Exception e) { }

    matrixValues.clearLinks();
    // Example: with 3 series and 5 dates shown as columns, i runs over the 3 series and fetches
    // vector i, and j reads its first 5 entries into setEdge(i, j). A null entry sets no edge.
    if (isDateTimeColumns()) {
      // Rows are series, columns are dates

      for (int i = 0; i < matrixValues.getSourceNodeClass().getSize(); i++) {
        List<Float> vals = vectorFetcher.getVector(i);
        for (int j = 0; j < matrixValues.getTargetNodeClass().getSize(); j++) {
          Float v = vals.get(j);
          if (v != null) {
            matrixValues.setEdge(i, j, v);
          }
        }
      }
    } else {
      // Rows are dates, columns are series

      for (int i = 0; i < matrixValues.getTargetNodeClass().getSize(); i++) {
        List<Float> vals = vectorFetcher.getVector(i);
        for (int j = 0; j < matrixValues.getSourceNodeClass().getSize(); j++) {
          Float v = vals.get(j);
          if (v != null) {
            matrixValues.setEdge(j, i, v);
          }
        }

      }
    }
  }

  /**
   * Returns the values for series i, indexed by date position.
   */
  interface IValueVectors {
    List<Float> getVector(int i);
  }

  class NodeLevelVectors implements IValueVectors {
    private final MeasureListModel.ListItem listItem;
    private final List<Measures.ComputeMeasuresResult.Node> nodes;

    NodeLevelVectors(final MeasureListModel.ListItem listItem, final List<Measures.ComputeMeasuresResult.Node> nodes) {
      this.listItem = listItem;
      this.nodes = nodes;
    }

    @Override
    public List<Float> getVector(int agentIndex) {
      // agentIndex is the position in nodes, the same order used to build the series nodeset.
      return manager.getFilteredNodeLevelMeasureValues(listItem, nodes.get(agentIndex));
    }
  }

  class GraphLevelVectors implements IValueVectors {
    private final List<MeasureListModel.ListItem> listItems;

    GraphLevelVectors(final List<MeasureListModel.ListItem> listItem) {
      this.listItems = listItem;
    }

    @Override
    public List<Float> getVector(int index) {
      // index follows the order of listItems, which also built the series nodeset.
      return manager.getFilteredGraphLevelMeasureValues(listItems.get(index));

    }
  }
}
