/*
 * Shows one DeltaMetaNetwork from a dynamic meta-network in a Swing editor panel: its id and date,
 * and how many node classes, nodes, links and networks it adds, modifies or removes, with buttons
 * for reports, visualization and charts. loadEditor stores the element and then either clears the
 * fields or calls updateEditor. updateEditor tallies each category with OperationStatistics and
 * renders the rows through OperationStatisticsControl. The visualize split button shows either the
 * full meta-network at the delta's date, built by the owning DynamicMetaNetwork, or a matrix
 * holding only this delta's changes, built by KeyframeFactory. The delta field is shared by all of
 * these; when it is null the controls are disabled.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view.composer;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNetwork;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.OraUI.Charts.controller.ChartController;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.datasets.view.MetaMatrixTreeCellRenderer;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaElement;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.visualizer.VisualizerController;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DeltaComposerPanel extends AbstractComposerPanel {

  /**
   * The element being edited; null after loadEditor(null), in which case updateEditor returns
   * early and the controls are disabled.
   */
  private DeltaMetaNetwork delta;
  private final JTextField deltaDate;
  private final SplitButton visualizeButton;
  private final JButton reportsButton;
  private final JButton chartsButton;

  private final JLabel entityCountLabel;
  private final JLabel edgeCountLabel;
  private final JLabel entitySetCountLabel;
  private final JLabel graphCountLabel;
  private final OperationStatisticsControl operationStatisticsControl;
  /**
   * Kept for the panel's lifetime and used by createDeltaMetaMatrix to replay the delta into an
   * empty MetaMatrix.
   */
  private final KeyframeFactory keyframeFactory = new KeyframeFactory();


  public DeltaComposerPanel(OraFrame frame) {
    super(frame.getController());
    setTitle(" Delta-Meta-Network");
    addLabeledComponent(this, "Delta-Network ID", idControl);

    // Display-only; it is filled from the delta in updateEditor and blanked in
    // clearOrganizationParameters.
    deltaDate = addTextField(this, "Delta-Network Date");
    deltaDate.setEditable(false);

    chartsButton = new JButton("View Charts");


    reportsButton = new JButton("Reports");
    reportsButton.setIcon(OraConstants.REPORT_ICON);
    reportsButton.setMargin(new Insets(2, 8, 2, 8));

    visualizeButton = new SplitButton("Visualize", OraConstants.VIZ_ICON);
    configureVisualizeButton();
    JPanel panel = new JPanel();
    panel.add(reportsButton);
    panel.add(visualizeButton);
    panel.add(chartsButton);
    chartsButton.setIcon(OraConstants.CHART_ICON);
    chartsButton.setMargin(new Insets(2, 5, 2, 5));
    panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    addLabeledComponent(this, "", panel);

    // Filled with per-category HTML tables in updateEditor and blanked in
    // clearOrganizationParameters.
    edgeCountLabel = new JLabel("");
    entityCountLabel = new JLabel("");
    entitySetCountLabel = new JLabel("");
    graphCountLabel = new JLabel("");
    operationStatisticsControl = new OperationStatisticsControl();

    // Two blank rows, then a heading row with an empty label, separate the statistics table from
    // the button row.
    skipRows(2);
    addLabeledComponent(this, "Operation Statistics", new JLabel());
    addLabeledComponent(this, "", operationStatisticsControl);

    fillPanel(this);


    reportsButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        oraController.generateReportsMenu();
      }
    });


    chartsButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        runCharts();
      }
    });
  }

  /**
   * Existing menu items are cleared first, so a repeat call does not duplicate entries. The same
   * action serves as both the button's main click and its first menu item, so a plain click shows
   * the whole meta-network at the delta's date.
   */
  private void configureVisualizeButton() {
    visualizeButton.clearMenuItems();
    AbstractAction metaNetworkAction = new AbstractAction("Meta-network at this date") {

      public void actionPerformed(ActionEvent e) {
        visualizeEntire();
      }
    };
    visualizeButton.addActionListener(metaNetworkAction);
    visualizeButton.addMenuItem(metaNetworkAction);

    JMenuItem item;
    item = new JMenuItem("Only this delta");
    item.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        visualizeOnlyDelta();
      }
    });
    visualizeButton.addMenuItem(item);
  }

  /**
   * The element must be a DeltaMetaNetwork or null; null blanks every field and disables the
   * controls instead of refreshing.
   */
  public void loadEditor(IDynamicMetaNetworkElement element) {
    delta = (DeltaMetaNetwork) element;
    if (delta == null) {
      clearOrganizationParameters();
    } else {
      updateEditor();
    }
  }

  public IDynamicMetaNetworkElement getEditorElement() {
    return delta;
  }

  @Override
  public void updateEditor() {
    // Stops when preUpdateEditor returns false or when no delta is loaded, so nothing below runs
    // against a null delta.
    if (!preUpdateEditor()) return;
    if (delta == null) return;

    setTitle(" Delta-Meta-Network: " + delta.getId());
    idControl.setText(delta.getId());

    deltaDate.setText(MetaMatrixFactory.createDateString(delta.getDate()));

    // Each statistics helper builds a fresh tally from the delta, so the labels reflect its
    // current contents.
    entitySetCountLabel.setText(getNodesetStatistics(delta).toTable());
    entityCountLabel.setText(getNodeStatistics(delta).toTable());
    edgeCountLabel.setText(getLinkStatistics(delta).toTable());
    graphCountLabel.setText(getNetworkStatistics(delta).toTable());
    //update statistics

    operationStatisticsControl.clear();
    // Rows are appended to the header that clear just restored, one per category. close ends the
    // markup and display pushes it to the label; without clear, rows from earlier updates would
    // pile up.
    operationStatisticsControl.add("Node Classes:", getNodesetStatistics(delta));
    operationStatisticsControl.add("Nodes:", getNodeStatistics(delta));
    operationStatisticsControl.add("Links:", getLinkStatistics(delta));
    operationStatisticsControl.add("Networks:", getNetworkStatistics(delta));
    operationStatisticsControl.close();
    operationStatisticsControl.display();

    enableControls(true);
    postUpdateEditor();
  }

  /**
   * Every event type refreshes the whole editor; the type and element arguments are not used.
   */
  public void updateEditor(IDynamicMetaNetworkEventSource.EventType type,
                           IDynamicMetaNetworkElement element) {
    updateEditor();
  }

  private void enableControls(boolean enable) {
    idControl.setEnabled(enable);
    deltaDate.setEnabled(enable);
    visualizeButton.setEnabled(enable);
    chartsButton.setEnabled(enable);
    reportsButton.setEnabled(enable);
  }

  private void setTitle(String title) {
    oraController.getOraFrame().setChildViewTitleBar(OraFrame.ChildView.DATASET_EDITOR, title, MetaMatrixTreeCellRenderer.DELTA_ICON);
  }

  private void clearOrganizationParameters() {
    // With a meta-matrix count of 0 the title reads "No Meta-Network Loaded"; with any matrices
    // present it reads "No Meta-Network Selected".
    setTitle((oraController.getDatasetModel().getMetaMatrixCount() > 0) ?
      " No Meta-Network Selected" : " No Meta-Network Loaded");
    idControl.setText("");

    deltaDate.setText("");
    edgeCountLabel.setText("");
    entityCountLabel.setText("");
    entitySetCountLabel.setText("");
    graphCountLabel.setText("");

    enableControls(false);
  }

  /**
   * Tallies each delta network by its own operation tag, not by the links inside it.
   */
  private OperationStatistics getNetworkStatistics(DeltaMetaNetwork dmn) {
    OperationStatistics statistics = new OperationStatistics();
    for (DeltaNetwork dn : dmn.getNetworks()) {
      statistics.count(dn);
    }
    return statistics;
  }

  private OperationStatistics getNodesetStatistics(DeltaMetaNetwork dmn) {
    OperationStatistics statistics = new OperationStatistics();
    for (DeltaNodeset dnc : dmn.getNodesets()) {
      statistics.count(dnc);
    }
    return statistics;

  }

  /**
   * Counts individual nodes across all nodesets, using the collection overload. For example, one
   * nodeset with three added nodes and one removed node gives Added 3, Removed 1, whatever the
   * nodeset's own tag.
   */
  private OperationStatistics getNodeStatistics(DeltaMetaNetwork dmn) {
    OperationStatistics statistics = new OperationStatistics();
    for (DeltaNodeset dnc : dmn.getNodesets()) {
      statistics.count(dnc.getNodes());
    }
    return statistics;
  }

  private OperationStatistics getLinkStatistics(DeltaMetaNetwork dmn) {
    OperationStatistics statistics = new OperationStatistics();
    for (DeltaNetwork network : dmn.getNetworks()) {
      for (ILink link : network.getLinks()) {
        // Every link a delta network returns must implement IDeltaElement, or this cast throws
        // ClassCastException.
        statistics.count((IDeltaElement) link);
      }
    }
    return statistics;
  }

  @Override
  public void setId(String id) {
    // Needs a loaded delta. The change event fires only when the id really differs, so re-entering
    // the same id notifies no listeners.
    if (!id.equals(delta.getId())) {
      delta.setId(id);
      delta.getDynamicMetaNetwork().fireChangeEvent(delta);
    }
  }

  protected void visualizeOnlyDelta() {
    runVisualizer(createDeltaMetaMatrix());
  }

  protected void visualizeEntire() {
    runVisualizer(createMetaMatrix());
  }

  private void runVisualizer(MetaMatrix matrix) {
    VisualizerController visualizerController;
    // Passing true asks the controller for the visualizer; a null result means none was opened.
    visualizerController = oraController.visualizeMetaMatrix(matrix, true);

    if (visualizerController == null) {
      // Requests garbage collection of the matrix built for the failed visualizer, then returns
      // without showing anything.
      System.gc();
      return;
    }
    visualizerController.getFrame().setVisible(true);
  }

  /**
   * Converts a DeltaMetaNetwork into a MetaMatrix containing _only_ the differences. At this point
   * any previous state is ignored, and the full set of delta changes are loaded.
   *
   * @return a MetaMatrix containing the delta only changes.
   */
  private MetaMatrix createDeltaMetaMatrix() {
    MetaMatrix result = new MetaMatrix();
    try {
      // Any failure, including this cast of the container, is caught and printed; the caller still
      // receives the matrix, possibly empty or only partly filled.
      DynamicMetaNetwork dyn = (DynamicMetaNetwork) delta.getContainer();
      keyframeFactory.applyDelta(result, delta);
      result.setDynamicMetaMatrix(dyn);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Creates a MetaMatrix at the date of the delta.
   *
   * @return a MetaMatrix containing the delta at its date.
   */
  private MetaMatrix createMetaMatrix() {
    DynamicMetaNetwork dyn = (DynamicMetaNetwork) delta.getContainer();
    // The owning dynamic network builds the full state as of the delta's date. Linking the result
    // back to it keeps that dynamic context attached.
    MetaMatrix result = dyn.createMetaMatrix(delta.getDate());
    result.setDynamicMetaMatrix(dyn);
    return result;
  }

  private void runCharts() {
    // Charts use the full meta-network at the delta's date, not the delta-only view, and each
    // click creates a new ChartController.
    ChartController chartController = new ChartController(oraController);
    MetaMatrix metaMatrix = createMetaMatrix();
    chartController.showChartWindow(metaMatrix);
  }


  /**
   * Three counters, one per operation; an element whose operation is none of ADD, MODIFY or REMOVE
   * is not counted.
   */
  private static class OperationStatistics {
    int added = 0;
    int removed = 0;
    int modified = 0;

    /**
     * The generic bound lets a collection of any IDeltaElement subtype, such as a nodeset's nodes,
     * be tallied in one call.
     */
    public <T extends IDeltaElement> void count(Collection<T> list) {
      for (IDeltaElement de : list) {
        count(de);
      }
    }

    public void count(IDeltaElement element) {
      if (element.getOperation() == DynamicOperation.ADD) {
        added++;
      } else if (element.getOperation() == DynamicOperation.MODIFY) {
        modified++;
      } else if (element.getOperation() == DynamicOperation.REMOVE) {
        removed++;
      }
    }

    public String toString() {
      return "Added: " + added + ", Modified: " + modified + ", Removed: " + removed;
    }

    public String toTableData() {
      // Cell order is added, modified, removed, matching the Added, Modified and Removed columns
      // of HEADER_HTML. For example, 2 added, 0 modified and 1 removed gives three cells reading
      // 2, 0, 1.
      return "<td>" + added + "</td><td>" + modified + "</td><td>" + removed + "</td>";
    }

    /**
     * Opens a table with three 60-pixel header columns and a row, then appends the three count
     * cells.
     */
    public String toTable() {
      String data = "";
      data += "<html><table cellspacing='0' cellpadding='0' border='0'><th width='60'/><th width='60'/><th width='60'/><tr>";
      data += toTableData();
      data += "";
      return data;
    }
  }


  /**
   * Accumulates table HTML in the html field; callers must go clear, then add for each row, then
   * close, then display, or the label shows leftover or unterminated markup.
   */
  private static class OperationStatisticsControl extends JLabel {
    final static String HEADER_HTML = "<html><table>"
      + "<th width='100'/><th width='60' align='left'>Added</th><th width='60'>Modified</th><th width='60'>Removed</th>";
    /**
     * Starts at the header, so a first add works even without clear.
     */
    String html = HEADER_HTML;

    OperationStatisticsControl() {
      super();
    }

    public void clear() {
      html = HEADER_HTML;
    }

    public void add(String string, OperationStatistics statistics) {
      // Each row puts the category name in the 100-pixel first column, followed by the three count
      // cells.
      html += "<tr><td>" + string + "</td>" + statistics.toTableData() + "</tr>";
    }

    public void close() {
      html += "</table></html>";
    }

    public void display() {
      setText(html);
    }
  }
}
