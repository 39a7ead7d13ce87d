/*
 * Draws the selected measures as a color grid, with one row per measure series and one column per
 * time slice. The values live in a private meta-matrix whose "Values" graph links a "Series"
 * nodeset of rows to a "Date" nodeset of columns. update clears everything, rebuilds the columns
 * from the manager's slice labels, fills one row per measure through the value callback, and then
 * shows a newly loaded grid panel.
 */
package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItemModel;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeSelectedMeasures;
import edu.cmu.casos.ora.gui.mainview.colorgrid.ColorGridPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

public class OverTimeDistributionPanel extends JPanel {

  private final OverTimeManager manager;
  private final MetaMatrix valueMetaMatrix = new MetaMatrix("Color Grid Values");
  private Graph matrixValues;
  private Nodeset dateNodeset;
  private Nodeset seriesNodeset;

  public OverTimeDistributionPanel(OverTimeManager manager) {
    super(new BorderLayout());
    this.manager = manager;
    try {
      this.dateNodeset = valueMetaMatrix.createNodeset("Date", "Date");
      this.seriesNodeset = valueMetaMatrix.createNodeset("Series", "Series");
      this.matrixValues = valueMetaMatrix.createGraph("Values", seriesNodeset, dateNodeset);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void clear() {
    dateNodeset.clearNodes();
    seriesNodeset.clearNodes();
    matrixValues.clearLinks();
    // Removes the previous grid panel, so each update shows exactly one.
    removeAll();
    revalidate();
    repaint();
  }


  public void update(IOverTimeSelectedMeasures measures) {

    clear();
    createDateNodeset(manager.getSliceLabels());

    manager.getMeasureItemModel().getMeasureValues(measures, new MeasureItemModel.IMeasureValuesEvent() {
      @Override
      public void process(float[] values, String label) {
        // The row index is the current node count, so the first series becomes row 0 with id "0",
        // the next row 1, and so on.
        int size = seriesNodeset.getSize();
        seriesNodeset.createNode(String.valueOf(size), label);
        List<Float> sliceValues = manager.getSliceValues(values, true);
        // Column i matches date node i; a null slice value leaves that cell without an edge.
        for (int i = 0; i < sliceValues.size(); ++i) {
          Float f = sliceValues.get(i);
          if (null != f) matrixValues.setEdge(size, i, f);
        }
      }
    });

    ColorGridPanel panel = new ColorGridPanel();
    panel.loadGraph(matrixValues);
    add(panel, BorderLayout.CENTER);
    validate();
    repaint();
  }

  private void createDateNodeset(List<String> labels) {
    // The column nodeset's id follows the manager's mode, and its nodes are numbered from "0" in
    // label order.
    dateNodeset.setId(manager.isUseDates() ? "Date" : "Index");
    dateNodeset.clearNodes();
    Integer counter = 0;
    for (String label : labels) {
      dateNodeset.createNode((counter++).toString(), label);
    }
  }
}
