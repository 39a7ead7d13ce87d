package edu.cmu.casos.OraUI.Charts.controller;

import edu.cmu.casos.OraUI.Charts.view.OraChartWindow;
import edu.cmu.casos.OraUI.ReportsManager.ComputeMeasuresProgressTask;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.parsers.InvalidGraphLabel;
import edu.cmu.casos.metamatrix.parsers.InvalidGraphSizeException;
import edu.cmu.casos.oradll.Measures;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;

/**
 * Contoller for {@link edu.cmu.casos.OraUI.Charts.view.OraChartWindow}.
 */
public class ChartController {

    private final OraController oraController;

    public ChartController(OraController oraController) {
        this.oraController = oraController;
    }

    /**
     * Display a chart for the current network.
     */
    public void showChartWindow(MetaMatrix metaMatrix) {
        try {
            // A loaded meta-network with no graphs stops here with a warning instead of computing
            // measures on nothing; an unloaded one passes through to the measure step.
            if (metaMatrix.isLoaded() && metaMatrix.getGraphCount() == 0) {
                JOptionPane.showMessageDialog(oraController.getOraFrame(),
                        "The current meta-network does not have any networks to view.", "No Networks Loaded", JOptionPane.WARNING_MESSAGE);
                return;
            }
            showChartRunner(metaMatrix);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * This conditionally shows a chart based on the current status of the
     * currently loaded network.
     */
    private void showChartRunner(MetaMatrix metaMatrix) {
        Measures.ComputeMeasuresResult measures = computeChartMeasures(metaMatrix, oraController);
        // A null result means the progress task was canceled or failed, so no chart window is
        // built.
        if (measures == null) return; // could occur if the user canceled the operation
        try {
            OraChartWindow charter = createStandardChartWindow(metaMatrix, measures);
            charter.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A utlity method that pops up a progress bar and measures on the current
     * meta-matrix.
     *
     * Note: returns null if operation was canceled!
     *
     * @return the measures result or null if canceled.
     */
    public static Measures.ComputeMeasuresResult computeChartMeasures(MetaMatrix metaMatrix, OraController oraController) {
        ComputeMeasuresProgressTask progressTask = new ComputeMeasuresProgressTask(oraController.getOraFrame(), oraController.getMeasureManagerModel());
        // The measures run over the meta-network wrapped as a one-element compound series.
        progressTask.execute(new MetaMatrixCompoundSeries(metaMatrix));
        Measures.ComputeMeasuresResult measures = null;
        try {
            // get() is skipped when the task reports cancellation, since a canceled task has no
            // result to return.
            measures = progressTask.isCanceled() ? null : progressTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return measures;
    }

    /**
     * Builds the window but does not show it; the caller decides when it becomes visible.
     */
    private OraChartWindow createStandardChartWindow(MetaMatrix metaMatrix, Measures.ComputeMeasuresResult measures) throws IOException, InvalidGraphSizeException, InvalidGraphLabel, MetaMatrixFactory.GraphDataNeededException, DuplicateGraphException {
        OraChartWindow charter = new OraChartWindow(oraController.getOraFrame());
        charter.create(metaMatrix, measures);
        return charter;
    }
}
