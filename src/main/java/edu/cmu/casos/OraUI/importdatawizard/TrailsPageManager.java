/*
 * Drives the trail-import wizard page: it creates the TrailsPage on demand and, on finish, runs
 * the import in a background progress task while clickFinish waits for its result. loadData first
 * imports the movement file, splits it into time chunks by the chosen duration, and adds one
 * MetaMatrix per chunk to the dataset model, linking each to its trail set. The movement subjects
 * and locations are also copied into a shared MetaMatrix, which the CV and LRF importers then
 * receive and replace in turn before it is added as well. The first failing import shows an error
 * dialog and returns false, so later files and the final add are skipped.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.util.WorkQueue;
import edu.cmu.casos.loom.SingaporeCSVImport;
import edu.cmu.casos.loom.convert.TimeChunk;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class TrailsPageManager extends WizardPageManager{
    private TrailsPage trailsPage;

    public TrailsPageManager(OraController oraController, String pageTitle, WizardPageManager wizardPageManager, WizardManager wizardManager){
        super(oraController, pageTitle, wizardPageManager);
        // wizardManager is an inherited field; storing it here lets resetWizardManager re-enable
        // finishing later.
        this.wizardManager = wizardManager;
        // Finish stays disabled until resetWizardManager is called.
        wizardManager.setFinishable(false);
    }



    public JComponent getPageComponent(){
        // The page is built lazily once and then reused, so the values entered survive page
        // navigation; clickFinish and loadData use trailsPage, so this must run before finishing.
        if(trailsPage == null){
            trailsPage = new TrailsPage(this);

        }

        return trailsPage;
    }

    public void finishActionPerformed(){

    }

    public void clickNext(){

    }

    public boolean clickFinish(){
        // The task runs loadData on a background thread, passing the task's own workQueue so the
        // import can report progress messages.
        UI_SimpleProgressTask progress = new UI_SimpleProgressTask<Boolean, Void>(
                trailsPage, "Import Trails Data", "Importing...") {

            @Override
            protected Boolean doInBackground() throws Exception {
                return loadData(workQueue);
            }

            @Override
            protected void done() {

            }
        };

        Boolean result = false;
        try {
            // get() blocks until loadData returns. A cancelled task yields false without calling
            // get(); interruption or an exception inside loadData is printed and also leaves the
            // result false.
            result = progress.isCanceled() ? false: (Boolean) progress.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return result;
    }

    private boolean loadData(WorkQueue workQueue){
        // Movement and CV files are read with ';' as the field separator, LRF files with '|'.
        final char movementSeparator = ';';
        final char CVSeparator = ';';
        final char LRFSeparator = '|';

        String movementFileName = trailsPage.getMovementFilename();
        String CVFileName = trailsPage.getCVFilename();
        String LRFFileName = trailsPage.getLRFFilename();
        String nodeFileName = null;

        // This MetaMatrix gathers the movement nodesets and is then threaded through the CV and
        // LRF importers; each of them returns the matrix that replaces it.
        MetaMatrix metaMatrix = new MetaMatrix("Singapore");



        // An empty path skips the movement import entirely; the CV and LRF steps still run on the
        // empty shared matrix.
        if(movementFileName.length() > 0){
            try {
                // The min and max dates from the page bound the imported movements; the two nulls
                // fill importer parameters this page does not set.
                TrailSet trailSet = SingaporeCSVImport.importMovements(movementFileName, movementSeparator,
                        null, null, trailsPage.getMinTime(), trailsPage.getMaxTime(), workQueue);

                // Subjects and locations are copied into the shared matrix so the later CV and LRF
                // imports, which receive it, work against the movement nodes.
                metaMatrix.getOrCopyNodeset(trailSet.getSubjects());
                metaMatrix.getOrCopyNodeset(trailSet.getLocations());

                // Passed to toMetaMatrix for every chunk; here it is always false.
                boolean addInferredLoc = false;
                long chunkDuration = 0;

                String duration = trailsPage.getDuration();
                // The duration is matched to a chunk length in milliseconds: "Weekly" gives
                // 7*24*60*60*1000 = 604800000 and "Daily" gives 24*60*60*1000 = 86400000. An
                // unmatched string leaves 0, which is treated like "One Chunk".
                if(duration.equals(TrailsPage.durationOptions[0])){
                    chunkDuration = 0;
                } else if(duration.equals(TrailsPage.durationOptions[1])){
                    chunkDuration = 604800000L;
                }else if(duration.equals(TrailsPage.durationOptions[2])){
                    chunkDuration = 86400000L;
                }


                //TimeChunk size of 0 means it won't be chunked, leaving the original trailSet as one chunk.
                workQueue.setProgress("Chunking Data...");
                List<TrailSet> trailSetList;
                if(chunkDuration == 0){
                    trailSetList = new ArrayList<TrailSet>();
                    trailSetList.add(trailSet);
                } else {
                    // Chunks are laid out from the trail set's own start time; for example, Weekly
                    // gives consecutive 7-day windows, and spanning trails are handled by
                    // TimeChunk's default rule.
                    trailSetList = TimeChunk.chunkTrailSet(trailSet, trailSet.getStartTime(), chunkDuration, TimeChunk.DEFAULT_SPANNER_HANDLING);
                }
                workQueue.setProgress("Adding to MetaMatrix Manager...");
                // Each chunk becomes its own MetaMatrix in the dataset model and is associated
                // with the chunk's trail set, so one movement file can add several matrices.
                for(TrailSet t : trailSetList){
                    MetaMatrix mm = TrailSetToGraph.toMetaMatrix(t, addInferredLoc);
                    this.oraController.getDatasetModel().add(mm);
                    this.oraController.associateTrailSet(mm, t);

                }

                

            } catch (Exception e) {
                // The dialog text is HTML so the path appears on its own line; returning false
                // stops the CV and LRF imports and the final add.
                JOptionPane.showMessageDialog(trailsPage, "<html>An error occurred when opening the file <br>" +movementFileName +
                    ". <br><br>" + "Please check your file and try again."
                );
                e.printStackTrace();
                return false;
            }

        }

        if(CVFileName.length() > 0){
            try {
                // The match flag comes from the CV checkbox; the returned matrix replaces the
                // shared one so the LRF step builds on it.
                metaMatrix = SingaporeCSVImport.importCV(CVFileName, CVSeparator, metaMatrix, trailsPage.getCVMatchMovements(), workQueue);
            } catch (Exception e){
                JOptionPane.showMessageDialog(trailsPage, "<html>An error occurred when opening the file <br>" +CVFileName +
                    ". <br><br>" + "Please check your file and try again."
                );
                e.printStackTrace();
                return false;
            }

        }

        if(LRFFileName.length() > 0){
            try {
                // The LRF separator '|' differs from the ';' used for the other two files.
                metaMatrix = SingaporeCSVImport.importLRF(LRFFileName, LRFSeparator, metaMatrix, trailsPage.getLRFMatchCV(), workQueue);
            } catch (Exception e){
                JOptionPane.showMessageDialog(trailsPage, "<html>An error occurred when opening the file <br>" +LRFFileName +
                    ". <br><br>" + "Please check your file and try again."
                );
                e.printStackTrace();
                return false;
            }

        }

        // Reached only if no import failed, including when all three paths were empty.
        this.oraController.getDatasetModel().add(metaMatrix);

        return true;
    }

    public void resetWizardManager(){
        // Re-enables the Finish button that the constructor disabled.
        wizardManager.setFinishable(true);
    }



    /**
     * Declares a single writeString callback for receiving text.
     */
    public static interface Updateable {
        public void writeString(String s);
    }
}
