/*
 * Background task that runs both pipeline stages on each selected file and publishes one FileState
 * per file to the panel. apply prepares the file with SudanRawToPrepared.run, saves it into the
 * output directory, then rereads that saved file to apply the dialog's change list. It copies the
 * applicator's statistics into the result and saves again over the same file. A failing step logs
 * a message in the result and stops work on that file, so a non-empty message log marks an error.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.automap.SudanPreparedToCleaned;
import edu.cmu.casos.automap.SudanRawToPrepared;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.util.List;

import javax.swing.SwingWorker;

class ApplySwingWorker extends SwingWorker<Void, ChangeStatsViewer.FileState> {

  final ApplyPanel controller;
  final File []files;
  public ApplySwingWorker(ApplyPanel controller, File []files) {
    this.controller = controller;
    this.files = files;
  }
  
  @Override
  protected Void doInBackground() throws Exception {
    int i = 0;
    for(File f : files) {
      if(isCancelled()) break;
      ChangeStatsViewer.FileState result = apply(f);
      // publish queues the result; process later receives batches on the event thread and forwards
      // each to the panel.
      publish(result);
      firePropertyChange("progressNote", "", f);
      // Progress uses the index before incrementing: with 4 files it goes 100*0/4 = 0, 25, 50,
      // then 100*3/4 = 75 after the last file.
      setProgress(100*(i++)/files.length);
    }
    return null;
  }

  @Override 
  protected void process(List<ChangeStatsViewer.FileState> results) {
    for(ChangeStatsViewer.FileState result : results) {
      controller.addResult(result);
    }
  }

  private ChangeStatsViewer.FileState apply(File f) {
    ChangeStatsViewer.FileState result = new ChangeStatsViewer.FileState(f);

    final File outputDir = controller.getOutputDirectory();
    // Both saves go to this path, named after the input file.
    final File preparedFile = new File(outputDir.getAbsolutePath() + OraConstants.FILE_SEPARATOR + f.getName());
    MetaMatrix mm = null;

    try {
      mm = SudanRawToPrepared.run(f);
    } catch(Exception ex) {
      result.stats.messageLog.append("There was an error pre-processing the meta-network: " + ex.getMessage());
      return result;
    }
    
    try {
      mm.writeToFile(preparedFile);
    } catch(Exception ex) {
      result.stats.messageLog.append("There was an error saveing the meta-network: " + ex.getMessage());
      return result;
    }
    
    try {
      // The change list is applied to the file just written, not to mm in memory.
      SudanPreparedToCleaned.Result preparedToCleanedResult = SudanPreparedToCleaned.run(controller.getChangelist(), preparedFile);
      mm = preparedToCleanedResult.metaMatrix;
      // The worker copies the applicator's statistics field by field into the result's own stats
      // object.
      result.stats.addCount = preparedToCleanedResult.changeStats.addCount;
      result.stats.mergeCount = preparedToCleanedResult.changeStats.mergeCount;
      result.stats.deleteCount = preparedToCleanedResult.changeStats.deleteCount;
      result.stats.splitCount = preparedToCleanedResult.changeStats.splitCount;
      result.stats.nodeTypeCount = preparedToCleanedResult.changeStats.nodeTypeCount;
      result.stats.nodesetSizeMap = preparedToCleanedResult.changeStats.nodesetSizeMap;
      result.stats.startTime = preparedToCleanedResult.changeStats.startTime;
      result.stats.endTime = preparedToCleanedResult.changeStats.endTime;
    } catch(Exception ex) {
      result.stats.messageLog.append("There was an error applying the changelist: " + ex.getMessage());
      return result;
    }
    
    try {
      // The final save overwrites the prepared file, so only the cleaned version remains in the
      // output directory.
      mm.writeToFile(preparedFile);
    } catch(Exception ex) {
      result.stats.messageLog.append("There was an error in the final save: " + ex.getMessage());
      return result;
    }

    return result;
  }
}
