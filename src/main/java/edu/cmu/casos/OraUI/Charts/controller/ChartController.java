/*
 * Opens a chart window for a meta-network. First it checks that there is data. Then it copies the
 * main measure manager's node-level measure selections into a private measure model and computes
 * those measures through a progress task. Finally it builds and shows an OraChartWindow from the
 * results. The static computeChartMeasures overloads run the computation step alone for other
 * callers. Failures in this flow are printed, not passed to the caller, and a canceled computation
 * just skips the window.
 */
package edu.cmu.casos.OraUI.Charts.controller;

import edu.cmu.casos.OraUI.Charts.view.OraChartWindow;
import edu.cmu.casos.OraUI.MeasureManager.KeySetMeasureItem;
import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.ReportsManager.ComputeMeasuresProgressTask;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.parsers.InvalidGraphLabel;
import edu.cmu.casos.metamatrix.parsers.InvalidGraphSizeException;
import edu.cmu.casos.oradll.Measures;

import java.awt.Component;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;

public class ChartController {
  private final OraController oraController;
  /**
   * A separate model over the same measure definitions. configureMeasures rewrites its selection
   * before each chart, so the main manager's selection is never changed.
   */
  private final MeasureManagerModel measureModel;

  public ChartController(OraController oraController) {
    this.oraController = oraController;
    measureModel = new MeasureManagerModel(this.oraController.getOraMeasuresModel(), false);
  }

  public void showChartWindow(MetaMatrix metaMatrix) {
    try {
      // Warns only for a loaded meta-network with neither networks nor node sets. Any other case,
      // including one not yet loaded, goes on to build the chart.
      if (metaMatrix.isLoaded() && metaMatrix.getGraphCount() == 0 && metaMatrix.getNodesetCount() == 0) {
        JOptionPane.showMessageDialog(oraController.getOraFrame(), "The current meta-network does not have any nodes or networks.",
            "No Data Loaded", JOptionPane.WARNING_MESSAGE);
      } else {
        showChartRunner(metaMatrix);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Selects in the chart's measure model the node-level measures selected in the main measure manager
  private void configureMeasures() {
    // Cleared first so that measures deselected in the main manager since the last chart are not
    // carried over.
    measureModel.selectNone();
    MeasureManagerModel model = oraController.getMeasureManagerModel();
    for (KeySetMeasureItem oItem : model.getSelectedMeasures()) {
      final OraMeasure oMeasure = oItem.getMeasure();
      MeasureManagerModel.OraMeasureInputValues m_inputValues = oItem.getInputValues();
      // Only measures that produce node-level output are copied, each with its input values, so
      // the chart computes them with the same parameters.
      if (oMeasure.getOutputLevels().contains("nodeLevel")) {
        KeySetMeasureItem measureItem = measureModel.getKeySetModel().getItem(
            oMeasure.getId());
        measureItem.setInputValues(m_inputValues);
        measureModel.getKeySetModel().setSelected(measureItem, true);
      }
    }
  }

  private void showChartRunner(final MetaMatrix metaMatrix) {
    final TransformParameters trans = new TransformParameters();
    configureMeasures();
    // Uses the chart's filtered measure model and default transform parameters.
    Measures.ComputeMeasuresResult cm = computeChartMeasures(metaMatrix, oraController.getOraFrame(), trans, measureModel);

    if (cm == null) return; // User Canceled
    try {
      createStandardChartWindow(metaMatrix, cm).setVisible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Uses the controller's main measure manager model directly, with no node-level filtering.
   */
  public static Measures.ComputeMeasuresResult computeChartMeasures(final MetaMatrix metaMatrix, OraController controller) {
    return computeChartMeasures(metaMatrix, controller.getOraFrame(), new TransformParameters(), controller.getMeasureManagerModel());
  }

  public static Measures.ComputeMeasuresResult computeChartMeasures(final MetaMatrix metaMatrix,
                                                                    Component parent, final TransformParameters transParams,
                                                                    MeasureManagerModel mmModel) {
    ComputeMeasuresProgressTask mTask = new ComputeMeasuresProgressTask(parent, mmModel);
    // The single meta-network is wrapped as a compound series for the task.
    mTask.execute(transParams, new MetaMatrixCompoundSeries(metaMatrix));
    try {
      // get waits for the task's result. Cancellation and a failed computation both return null,
      // so callers treat either as "no chart".
      return mTask.isCanceled() ? null : mTask.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }
    return null;
  }

  private OraChartWindow createStandardChartWindow(final MetaMatrix metaMatrix,
                                                   Measures.ComputeMeasuresResult cm)
      throws IOException, InvalidGraphSizeException, InvalidGraphLabel,
      MetaMatrixFactory.GraphDataNeededException, DuplicateGraphException {
    // The window is parented to the main frame. create may throw any of the declared exceptions,
    // which showChartRunner catches and prints.
    OraChartWindow chartWindow = new OraChartWindow(oraController.getOraFrame());
    chartWindow.create(metaMatrix, cm);
    return chartWindow;
  }

}
