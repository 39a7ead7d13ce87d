/*
 * Runs a socio-cultural map calculation off the Swing event thread and streams each result to the
 * GUI. doInBackground passes the MetaMatrix, an XML report description and a callback to
 * Algorithms.computeSocioCulturalMap. Each MetaMatrix the callback receives has its statistics
 * read out and is folded into a WorkerOutput, which tracks the lowest chi-square per
 * Minkowski/attenuation cell. It is then published as a WorkerStatus and the progress advances.
 * The calculation learns of this worker's cancellation through the same callback.
 */
package edu.cmu.casos.scm.worker;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.reports.OraScriptFileWriter;
import edu.cmu.casos.scm.SCMController;
import edu.cmu.casos.scm.SCMInputParameters;

import javax.swing.SwingWorker;

/**
 * Wraps the callback in a Swing SwingWorker. Progress is publicized through
 * another interface.
 */

public class SCMSwingWorker extends SwingWorker<Void, WorkerStatus> {
    private SCMController controller;
    private SCMInputParameters inputParameters;

    public SCMSwingWorker(SCMController controller, SCMInputParameters inputParameters) {
        this.controller = controller;
        this.inputParameters = inputParameters;
    }


    @Override
    protected Void doInBackground() throws Exception {
        WorkerOutput output = new WorkerOutput(inputParameters);
        String reportXml = OraScriptFileWriter.createXmlString(OraScriptFileWriter.getSocioCulturalMapsReportInputElement(inputParameters));
        // One job per repetition of every attenuation and Minkowski pair, e.g. 5 repetitions × 3 ×
        // 4 gives 60 expected callbacks.
        int totalJobs = inputParameters.cellRepetitions * inputParameters.attenuationValues.length * inputParameters.minkowskiPowerValues.length;

        Algorithms.computeSocioCulturalMap(controller.getMetaMatrix(), reportXml, new ISwingWorkerCallback() {
            int completedJobs = 0;


            @Override
            public void publish(MetaMatrix metaMatrix) {
                SCMController.CalculationResult result = new SCMController.CalculationResult();
                result.metaMatrix = metaMatrix;
                result.minkowski = SCMController.getStatistic(result.metaMatrix, "Minkowski");
                result.attenuation = SCMController.getStatistic(result.metaMatrix, "Attenuation");
                result.degreesOfFreedom = SCMController.getStatistic(result.metaMatrix, "Degrees of freedom");
                result.chiSquare = SCMController.getStatistic(result.metaMatrix, "ChiSquare");
                result.zScore = SCMController.getStatistic(result.metaMatrix, "Wilson-Hilferty Z-Score Transform");
                result.dispersion = SCMController.getStatistic(result.metaMatrix, "Dispersion");

                WorkerCellOutput cellOutput = output.addCellResult(result.minkowski, result.attenuation, result);

                // Qualified with SCMSwingWorker.this because the callback's own publish method
                // shadows it, so an unqualified call would recurse.
                SCMSwingWorker.this.publish(new WorkerStatus(result.minkowski, result.attenuation, cellOutput));
                // The 100. literal forces floating division before the cast, e.g. the 15th of 60
                // jobs gives 25.
                SCMSwingWorker.this.setProgress((int) (100. * ++completedJobs / totalJobs));
            }

            @Override
            public boolean isCancelled() {
                return SCMSwingWorker.this.isCancelled();
            }
        });

        return null;
    }
}
