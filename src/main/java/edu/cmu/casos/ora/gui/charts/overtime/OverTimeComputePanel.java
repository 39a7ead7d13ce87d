/*
 * Collects the settings for an over-time computation from four tabbed sub-components and serves
 * them itself as the IOverTimeComputeParameters, so getComputeParameters returns the panel.
 * setDataset must run before any parameter is read. It stores the series, decides whether
 * meta-networks are addressed by date or by index, and initializes the aggregation,
 * nodeset/network and transform tabs from that series. The getters read the live widget state on
 * each call, so they reflect the user's current choices. getTransformParameters merges the
 * transform tab's settings with the nodeset and network selection.
 */
package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParameters;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.ora.gui.charts.overtime.components.AggregationComponent;
import edu.cmu.casos.ora.gui.charts.overtime.components.DataSelectionComponent;
import edu.cmu.casos.ora.gui.charts.overtime.components.SelectMeasuresComponent;
import edu.cmu.casos.ora.gui.charts.overtime.components.TransformComponent;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeComputeParameters;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeDataset;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.measuremanager.KeySetMeasureItem;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 Panel for choosing the measures, nodesets and networks, transforms and aggregation
 used in an over-time computation. It also serves as the compute parameters.
 */
public class OverTimeComputePanel extends JPanel implements IOverTimeComputeParameters {

  // Need to send messages to the root window
  final OraController oraController;

  // Root window for messages
  final Window parent;

  // Time-series container
  protected IMetaMatrixTimeSeries series;

  // True if the series can be referenced by date or not.
  protected boolean useDates = false;

  final protected JLabel dateOrIndexLabel = new JLabel();
  final protected JCheckBox aggregateButton = new JCheckBox("Click to aggregate the meta-networks.", false);

  final protected AggregationComponent aggregationComponent = new AggregationComponent();
  final protected TransformComponent transformComponent = new TransformComponent();
  final protected DataSelectionComponent dataSelectionComponent = new DataSelectionComponent();
  final protected SelectMeasuresComponent selectMeasuresComponent;

  public OverTimeComputePanel(Window parent, OraController oraController) {
    this.parent = parent;
    this.oraController = oraController;
    // Built here rather than at its declaration because it needs the parent window and controller,
    // which are assigned just above.
    this.selectMeasuresComponent = new SelectMeasuresComponent(parent, oraController);
    this.dataSelectionComponent.setInstructions("");
    this.transformComponent.layoutControls(true);
    // Must run last, because it places every component, including the one created above, into the
    // tabs.
    setupGUI();
  }

  public OraController getOraController() {
    return oraController;
  }

  /**
   * Clears only the series and the data selection; useDates, the aggregate checkbox and the
   * aggregation settings keep their values.
   */
  public void reset() {
    series = null;
    dataSelectionComponent.reset();
  }

  public boolean setDataset(IOverTimeDataset dataset) {

    // Nothing to do?
    if (null == dataset) return false;

    series = dataset.getTimeSeries();
    // An explicit dataset setting takes precedence over the heuristic: a show-by-index value of
    // false means dates are used.
    if (null != dataset.isShowByIndex()) {
      useDates = dataset.isShowByIndex() == Boolean.FALSE;
    } else {
      // Dates are used only when they are unique and none is null; for example, three networks
      // where two share a date fall back to index addressing.
      useDates = series.hasUniqueDates() && !series.hasNullDate();
    }
    // In index mode the aggregation is sized by the number of meta-networks, so a 12-network
    // series initializes it with 12.
    if (useDates) aggregationComponent.initializeByDate();
    else aggregationComponent.initializeByCount(series.size());
    WindowUtils.setOpaqueRecursive(aggregationComponent, false);

    // If either initializer throws, the error is shown and false is returned, but series, useDates
    // and the aggregation setup have already been changed and the label text is left as it was.
    try {
      dataSelectionComponent.initialize(series);
      transformComponent.initialize(series);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return (false);
    }

    // Annotation
    if (isUseDates()) dateOrIndexLabel.setText("<html>The meta-networks will be identified by date.");
    else
      dateOrIndexLabel.setText("<html>The meta-networks will be referenced by index since they are not date-ordered, have duplicate dates, or use time periods.");

    return true;
  }


  protected void setupGUI() {
    setLayout(new BorderLayout(10, 10));

    WindowUtils.VerticalBoxPanel labelPanel = new WindowUtils.VerticalBoxPanel();
    labelPanel.strut(3);
    labelPanel.alignLeft(dateOrIndexLabel);
    add(labelPanel, BorderLayout.NORTH);

    JTabbedPane pane = new JTabbedPane();
    addTab(pane, "Measures", selectMeasuresComponent);
    addTab(pane, "Nodesets and Networks", dataSelectionComponent);
    addTab(pane, "Transform", transformComponent);

    WindowUtils.VerticalBoxPanel aggregatePanel = new WindowUtils.VerticalBoxPanel();
    aggregatePanel.alignLeft(aggregateButton);
    aggregatePanel.strut(15);
    aggregatePanel.alignLeft(aggregationComponent);

    // Links the checkbox to the aggregation controls. Deselecting the box makes isAggregate report
    // false until the user ticks it.
    ButtonTriggerEnable.Create(aggregateButton, aggregationComponent);
    aggregateButton.setSelected(false);

    addTab(pane, "Aggregate", aggregatePanel);

    add(pane, BorderLayout.CENTER);
  }

  /**
   * Each tab's component is made non-opaque and given 10-pixel padding on all sides before it is
   * added.
   */
  protected void addTab(JTabbedPane pane, String title, JComponent component) {
    WindowUtils.setOpaqueRecursive(component, false);
    component.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    pane.addTab(title, component);
  }


  /**
   * Set the time series to be plotted.
   *
   * @param series A series of meta-matrices.
   */
  public void setSeries(IMetaMatrixTimeSeries series) {
    // Unlike setDataset, this only checks that the dates are unique, ignores null dates and any
    // explicit setting, and does not reinitialize the tabs.
    this.series = series;
    this.useDates = series.hasUniqueDates();
  }

  /**
   * Get the compute parameters.
   *
   * @return The current compute parameters.
   */
  IOverTimeComputeParameters getComputeParameters() {
    return this;
  }

  //
  //      IOverTimeComputeParameters implementation
  //
  // ================================================================================================

  @Override
  public boolean isUseDates() {
    return useDates;
  }

  @Override
  public boolean isUseOrdinal() {
    // Ordinal addressing is exactly the complement of date addressing.
    return !isUseDates();
  }

  @Override
  public boolean isAggregate() {
    return aggregateButton.isSelected();
  }

  @Override
  public AggregationParameters getAggregationParameters() {
    return aggregationComponent.getAggregationParameters();
  }

  @Override
  public MeasureManagerModel getMeasureManagerModel() {
    // The model is taken from the measures tab, and the current geodesic options are written into
    // each selected measure's input values before the model is returned, so every call reapplies
    // them.
    MeasureManagerModel measureManagerModel = selectMeasuresComponent.getMeasureManagerModel();
    MeasureManagerModel.GeodesicOptions geodesicMeasureOptions = selectMeasuresComponent.getGeodesicMeasureOptions();
    for (KeySetMeasureItem item : measureManagerModel.getSelectedMeasures()) {
      MeasureManagerModel.setGeodesicMeasureOptions(geodesicMeasureOptions, item.getMeasure(), item.getInputValues());
    }
    return measureManagerModel;
  }

  @Override
  public edu.cmu.casos.ora.gui.reports.panels.TransformParameters getTransformParameters() {
    // Selection operations are appended to the object supplied by the transform tab.
    edu.cmu.casos.ora.gui.reports.panels.TransformParameters transformParameters = transformComponent.getTransformParameters();

    // Either a new meta-matrix is built from the chosen nodeset data, or the existing one is
    // subset by nodes and then by graphs, with each operation followed by its list.
    if (dataSelectionComponent.isCreateMetaMatrix()) {
      transformParameters.addOperation(TransformParameters.Operation.CREATE_METAMATRIX);
      transformParameters.setCreateMetaMatrixNodesetData(dataSelectionComponent.getCreateMetaMatrixNodesetData());
    } else {
      transformParameters.addOperation(TransformParameters.Operation.SUBSET_NODES);
      transformParameters.setSubsetNodesetList(dataSelectionComponent.getSelectedNodesets());
      transformParameters.addOperation(TransformParameters.Operation.SUBSET_GRAPHS);
      transformParameters.setSubsetGraphList(dataSelectionComponent.getSelectedGraphs());
    }
    return transformParameters;
  }
}
