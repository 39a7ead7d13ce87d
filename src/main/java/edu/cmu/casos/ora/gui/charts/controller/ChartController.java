/*
 * Drives the chart window. It checks that the meta-network has content, opens the
 * compute-parameters dialog, computes node-level measures with a progress task, and passes the
 * result to the window. The panel's measure selection is copied once, in the constructor, from the
 * application's measure manager, using only node-level measures. showChartWindow must store the
 * meta-network before recomputeMeasures reads it, and the static computeChartMeasures methods can
 * also be used without a controller instance.
 */
package edu.cmu.casos.ora.gui.charts.controller;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.gui.charts.overtime.components.ComputeParametersDialog;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeComputeParameters;
import edu.cmu.casos.ora.gui.charts.view.ComputeParametersPanel;
import edu.cmu.casos.ora.gui.charts.view.OraChartWindow;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.measuremanager.KeySetMeasureItem;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;

import java.awt.Component;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;

public class ChartController {
  private final OraController oraController;
  private final OraChartWindow chartWindow;
  private final ComputeParametersPanel computeParametersPanel;
  private final ComputeParametersDialog computeParametersDialog;
  private MetaMatrix metaMatrix;


  public ChartController(OraController oraController) {
    this.oraController = oraController;
    // The window receives this controller, and the dialog and panel are tied to the window, so the
    // window must exist before they are created.
    chartWindow = new OraChartWindow(this.oraController.getOraFrame(), this);

    computeParametersDialog = new ComputeParametersDialog(chartWindow, oraController);
    computeParametersPanel = new ComputeParametersPanel(chartWindow, oraController);
    computeParametersDialog.setPanel(computeParametersPanel);
    configureMeasures();
  }


  public void showChartWindow(MetaMatrix metaMatrix) {
    try {
      // Only a fully loaded, empty meta-network is rejected; one still loading gets through this
      // check.
      if (metaMatrix.isFullyLoaded() && metaMatrix.getGraphCount() == 0 && metaMatrix.getNodesetCount() == 0) {
        String text = "The current meta-network does not have any nodes or networks.";
        JOptionPane.showMessageDialog(
                oraController.getOraFrame(),
                text,
                "No Input Data",
                JOptionPane.WARNING_MESSAGE
        );
        return;
      }
      this.metaMatrix = metaMatrix;
      chartWindow.setVisible(true);
      recomputeMeasures();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Measures.ComputeMeasuresResult recomputeMeasures() throws Exception {
    computeParametersPanel.initialize(metaMatrix);
    computeParametersDialog.setLocationRelativeTo(chartWindow);
    computeParametersDialog.setVisible(true);
    // The dialog's state is read right after it is shown, and a cancel ends the computation with
    // null.
    if (computeParametersDialog.isCancelled()) {
      return null;
    }
    IOverTimeComputeParameters parameters = computeParametersDialog.getComputeParameters();
    TransformParameters transformParameters = parameters.getTransformParameters();
    MeasureManagerModel managerModel = parameters.getMeasureManagerModel();
    Measures.ComputeMeasuresResult result = computeChartMeasures(metaMatrix, chartWindow, transformParameters, managerModel);
    if (result == null) {
      return null;
    }
    // An empty result closes the window again after telling the user, so it never shows an empty
    // chart.
    if (result.getNodeClasses().isEmpty()) {
      JOptionPane.showMessageDialog(chartWindow, "No measures were computed.", "No Measures Computed", JOptionPane.INFORMATION_MESSAGE);
      chartWindow.setVisible(false);
      return null;
    }
    chartWindow.initialize(metaMatrix, result);
    return result;
  }

  private void configureMeasures() {
    MeasureManagerModel measureManagerModel = computeParametersPanel.getMeasureManagerModel();
    // Clears the panel's selection first, so that only the measures copied below end up selected.
    measureManagerModel.selectNone();
    MeasureManagerModel model = oraController.getMeasureManagerModel();
    for (KeySetMeasureItem item : model.getSelectedMeasures()) {
      OraMeasure measure = item.getMeasure();
      MeasureManagerModel.OraMeasureInputValues inputValues = item.getInputValues();
      String outputLevel = "nodeLevel";
      // Only measures that can produce node-level output are carried over, along with the input
      // values the user set for them.
      if (measure.getOutputLevels().contains(outputLevel)) {
        KeySetMeasureItem measureItem = measureManagerModel.getKeySetModel().getItem(measure.getId());
        measureItem.setInputValues(inputValues);
        measureManagerModel.getKeySetModel().setSelected(measureItem, true);
      }
    }
  }

  public static Measures.ComputeMeasuresResult computeChartMeasures(MetaMatrix metaMatrix, OraController oraController) {
    return computeChartMeasures(metaMatrix, oraController.getOraFrame() ,new TransformParameters(), oraController.getMeasureManagerModel());
  }

  public static Measures.ComputeMeasuresResult computeChartMeasures(MetaMatrix metaMatrix, Component comp, TransformParameters tp, MeasureManagerModel measureManagerModel) {
    ComputeMeasuresProgressTask progressTask = new ComputeMeasuresProgressTask(comp, measureManagerModel);
    // Wraps the single meta-network in a one-element compound series, the form the progress task
    // takes.
    progressTask.execute(tp, new MetaMatrixCompoundSeries(new MetaMatrix[]{metaMatrix}));
    Measures.ComputeMeasuresResult result;
    try {
      // Returns null on cancel. An interruption or a failure inside the task is printed and also
      // gives null, so callers can't tell these cases apart.
      result = progressTask.isCanceled() ? null : progressTask.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
      return null;
    } catch (ExecutionException e) {
      e.printStackTrace();
      return null;
    }
    return result;
  }

  public MetaMatrix getMetaMatrix() {
    return metaMatrix;
  }

}
