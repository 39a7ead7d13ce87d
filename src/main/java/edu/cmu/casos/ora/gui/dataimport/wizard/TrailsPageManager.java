/*
 * Runs the Trails import on a progress task when the wizard finishes. loadData reads paths and
 * options from TrailsPage and imports movements first, splitting them into time chunks and adding
 * one meta-network per chunk. It then imports the CV and LRF files in turn into one shared
 * meta-network, which is added last. The constructor marks the wizard unfinishable and
 * resetWizardManager makes it finishable again. Every import error shows a dialog and ends
 * loadData with false, which clickFinish returns.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.loom.SingaporeCSVImport;
import edu.cmu.casos.loom.convert.TimeChunk;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;
import edu.cmu.casos.util.WorkQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Imports Trails movement, CV and LRF data.
 */
public class TrailsPageManager extends WizardPageManager {

    private TrailsPage trailsPage;

    public interface Updateable {
        void writeString(String message);
    }

    public TrailsPageManager(OraController oraController, String id, WizardPageManager previousPageManager,
                             WizardManager wizardManager)
    {
        super(oraController, id, previousPageManager);
        this.wizardManager = wizardManager;
        wizardManager.setFinishable(false);
    }

    public JComponent getPageComponent() {
        if (trailsPage == null) {
            trailsPage = new TrailsPage(this);
        }
        return trailsPage;
    }

    public void finishActionPerformed() {
        // do nothing
    }

    public void clickNext() {
        // do nothing
    }

    public boolean clickFinish() {
        // doInBackground hands the task's workQueue to loadData so the import can post progress
        // text; done is empty because the result is collected through get below.
        UI_SimpleProgressTask task = new UI_SimpleProgressTask<Boolean,Void>(trailsPage, "Import Trails Data", "Importing...") {
            protected Boolean doInBackground() throws Exception {
                return loadData(workQueue);
            }

            @Override
            protected void done() {

            }
        };
        Boolean result2 = false;
        try {
            if (task.isCanceled()) {
                result2 = false;
            } else {
                // get blocks until loadData finishes, so clickFinish returns only after the import
                // ends; a task already cancelled yields false without waiting.
                result2 = (Boolean) task.get();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return result2;
    }

    private boolean loadData(WorkQueue workQueue) {
        TrailSet trailSet = null;

        // Movement and CV files are split on ';' and LRF files on '|'; each int is cast back to
        // char at its call.
        int movementDelimiter = (int)';';
        int CVDelimiter = (int)';';
        int LRFDelimiter = (int)'|';

        String movementFilename = trailsPage.getMovementFilename();
        String CVFilename = trailsPage.getCVFilename();
        String LRFFilename = trailsPage.getLRFFilename();

        // Receives the movement node sets and is passed through the CV and LRF imports; it reaches
        // the dataset only after every step has succeeded.
        MetaMatrix metaMatrix = new MetaMatrix("Singapore");

        // An empty path skips the movement step; the CV and LRF steps below check their own paths
        // separately.
        if (movementFilename.length() > 0) {

            try {
                trailSet = SingaporeCSVImport.importMovements(movementFilename, (char)movementDelimiter,
                        null, null, trailsPage.getMinTime(), trailsPage.getMaxTime(),
                        workQueue);

                // The subject and location node sets are copied into the shared meta-matrix before
                // the CV and LRF imports receive it.
                metaMatrix.copyNodeset(trailSet.getSubjects());
                metaMatrix.copyNodeset(trailSet.getLocations());

                String duration = trailsPage.getDuration();
                long timeChunk = 0;
                // Chunk length is in milliseconds: weekly is 7*24*60*60*1000 = 604,800,000 and
                // daily is 86,400,000. Zero means a single chunk, and a string matching no option
                // also leaves zero.
                if (duration.equals(TrailsPage.durationOptions[0])) {
                    // One chunk
                    timeChunk = 0;
                } else if (duration.equals(TrailsPage.durationOptions[1])) {
                    // Weekly
                    timeChunk = 7L*24*60*60*1000;
                } else if (duration.equals(TrailsPage.durationOptions[2])) {
                    // Daily
                    timeChunk = 1L*24*60*60*1000;
                }

                boolean allLocationsOverTime = false;
                List<TrailSet> trailSets;

                workQueue.setProgress("Chunking Data...");
                if (timeChunk == 0) {
                    trailSets = new ArrayList<TrailSet>();
                    trailSets.add(trailSet);
                } else {
                    // Chunks are measured from the trail set's own start time, with TimeChunk's
                    // default spanner handling.
                    trailSets = TimeChunk.chunkTrailSet(trailSet, trailSet.getStartTime(), timeChunk, TimeChunk.DEFAULT_SPANNER_HANDLING);
                }
                // Add each (partial) trail set

                workQueue.setProgress("Adding to Meta-Network Manager...");
                // Each chunk becomes its own meta-network, which is added to the dataset model and
                // then associated with its trail set through the controller.
                for (TrailSet ts : trailSets) {

                    MetaMatrix mm = TrailSetToGraph.toMetaMatrix(ts, allLocationsOverTime);

                    // Add to meta-network manager
                    oraController.getDatasetModel().add(mm);
                    oraController.associateTrailSet(mm, ts);
                }

            } catch (Exception ex) {
                // A movement failure stops here, before CV and LRF run; networks from chunks that
                // were already added stay in the dataset model.
                JOptionPane.showMessageDialog(trailsPage,
                    "<html>An error occurred when opening the file <br>" + movementFilename + ". <br><br>"
                            + "Please check your file and try again.");
                ex.printStackTrace();
                return false;
            }
        }

        // Handle CV file
        if (CVFilename.length() > 0) {

            try {
                // Import CV
                metaMatrix = SingaporeCSVImport.importCV(CVFilename, (char) CVDelimiter, metaMatrix, trailsPage.getCVMatchMovements(), workQueue);

            } catch (Exception ex) {
                JOptionPane.showMessageDialog(trailsPage,
                        "<html>An error occurred when opening the file <br>" + CVFilename + ". <br><br>"
                                + "Please check your file and try again.");
                ex.printStackTrace();
                return false;
            }
        }

        // Handle LRF file
        if (LRFFilename.length() > 0) {

            try {
                // Import LRF
                metaMatrix = SingaporeCSVImport.importLRF(LRFFilename, (char) LRFDelimiter, metaMatrix, trailsPage.getLRFMatchCV(), workQueue);

            } catch (Exception ex) {
                JOptionPane.showMessageDialog(trailsPage,
                        "<html>An error occurred when opening the file <br>" + LRFFilename + ". <br><br>"
                                + "Please check your file and try again.");
                ex.printStackTrace();
                return false;
            }
        }

        // Reached only when no step failed; with all three paths empty it still adds the empty
        // meta-matrix named Singapore.
        oraController.getDatasetModel().add(metaMatrix);

        return true;
    }


    public void resetWizardManager() {
        // Lifts the unfinishable state that the constructor set.
        wizardManager.setFinishable(true);
    }
}
