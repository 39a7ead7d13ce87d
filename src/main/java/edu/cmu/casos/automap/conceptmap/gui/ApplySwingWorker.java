/*
 * Applies the concept map to a list of meta-network files off the event thread, one file at a
 * time. For each file it builds a change list from the map's network, runs it on the file, saves
 * the result under the same name in the output directory, and publishes a FileState. process then
 * hands those states to the panel on the event thread. Errors go into the state's message log
 * instead of stopping the loop.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.SudanPreparedToCleaned;
import edu.cmu.casos.automap.conceptmap.gui.ChangeStatsViewer.FileState;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.OraConstants;

import java.io.File;
import java.util.List;

import javax.swing.SwingWorker;

class ApplySwingWorker extends SwingWorker<Void,FileState> {


    final ApplyPanel controller;
    final File[] files;

    public ApplySwingWorker(ApplyPanel controller, File[] files) {
        this.controller = controller;
        this.files = files;
    }

    protected Void doInBackground() throws Exception {
        int i = 0;
        for (File file: files) {
            if(isCancelled()) break;
            publish(apply(file));
            firePropertyChange("progressNote", "", file);
            // Progress is set after each file from the count before it, so for 4 files it reports
            // 0, 25, 50 and 75.
            setProgress(i++ * 100 / files.length);
        }
        return null;
    }

    protected void process(List<FileState> chunks) {
        for (FileState state: chunks) {
            controller.addResult(state);
        }
    }

    /**
     * Never throws: a failure while applying returns the state early with its log set, and a save
     * failure is logged after the stats are filled.
     */
    private FileState apply(File file) {
        FileState state = new FileState(file);
        File outputDir = controller.getOutputDirectory();
        File outputFile = new File(outputDir.getAbsolutePath() + OraConstants.FILE_SEPARATOR + file.getName());

        MetaMatrix matrix = null;
        try {
            // The concept map's network serves as the change list that is applied to the input.
            ChangeList changeList = new ChangeList();
            changeList.setMetaMatrix(controller.getChangelist().getMetaMatrix());
            SudanPreparedToCleaned.Result result = SudanPreparedToCleaned.run(changeList, file);
            matrix = result.metaMatrix;
            state.stats.add(result.changeStats);
            // The viewer reads these copied fields directly for its elapsed-time and nodeset-size
            // rows.
            state.stats.nodesetSizeMap = result.changeStats.nodesetSizeMap;
            state.stats.startTime = result.changeStats.startTime;
            state.stats.endTime = result.changeStats.endTime;
        } catch (Exception e) {
            state.stats.messageLog.append("There was an error applying the thesaurus: " + e.getMessage());
            // Returning here skips the save, since matrix is still null.
            return state;
        }

        try {
            matrix.writeToFile(outputFile);
        } catch (Exception ex) {
            state.stats.messageLog.append("There was an error in the final save: " + ex.getMessage());
        }
        return state;
    }

}
