/*
 * Processes a list of meta-network files off the event thread, running each through a prepare,
 * save, apply-changelist and save sequence and publishing a FileState per file. doInBackground
 * loops over the files and publishes results; Swing delivers them in batches to process(), which
 * hands each to the ApplyPanel controller. The controller also supplies the output folder and the
 * changelist for every file. A failure at any step is written to that file's message log and stops
 * work on that file only.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.automap.SudanPreparedToCleaned;
import edu.cmu.casos.automap.SudanRawToPrepared;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.OraConstants;

import java.io.File;
import java.util.List;

import javax.swing.SwingWorker;

class ApplySwingWorker extends SwingWorker<Void, ChangeStatsViewer.FileState> {
	final ApplyPanel controller;
	final File[] files;

	public ApplySwingWorker(ApplyPanel controller, File[] files) {
		this.controller = controller;
		this.files = files;
	}

	@Override
	protected Void doInBackground() throws Exception {
		int i = 0;
		for (File file : files) {
			if (isCancelled()) {
				break;
			}
			// publish queues the result; process() receives it later on the event thread, possibly
			// batched with others.
			publish(apply(file));
			firePropertyChange("progressNote", "", file);
			// Progress uses the count before this file, so with 4 files it reports 0, 25, 50 and
			// 75 after each file in turn.
			setProgress(100 * i++ / files.length);
		}
		return null;
	}

	@Override
	protected void process(List<ChangeStatsViewer.FileState> results) {
		for (ChangeStatsViewer.FileState result : results) {
			controller.addResult(result);
		}
	}

	/**
	 * Never throws: each step catches its own exception, logs it to result.stats.messageLog and
	 * returns the partial result.
	 */
	private ChangeStatsViewer.FileState apply(File file) {
		ChangeStatsViewer.FileState result = new ChangeStatsViewer.FileState(file);
		File outputDir = controller.getOutputDirectory();
		// The output keeps the input's file name, so two inputs with the same name overwrite one
		// another.
		File outputFile = new File(outputDir.getAbsolutePath() + OraConstants.FILE_SEPARATOR + file.getName());

		MetaMatrix matrix = null;
		try {
			matrix = SudanRawToPrepared.run(file);
		} catch (Exception e) {
			result.stats.messageLog.append("There was an error pre-processing the meta-network: " + e.getMessage());
			return result;
		}

		try {
			// The prepared matrix is saved first because the cleaning step below reads its input
			// from this output file.
			matrix.writeToFile(outputFile);
		} catch (Exception e) {
			result.stats.messageLog.append("There was an error saveing the meta-network: " + e.getMessage());
			return result;
		}

		SudanPreparedToCleaned.Result statsResult = null;
		try {
			// If this step fails, the output file keeps the prepared but uncleaned matrix written
			// above.
			statsResult = SudanPreparedToCleaned.run(controller.getChangelist(), outputFile);
			result.stats.addCount = statsResult.changeStats.addCount;
			result.stats.mergeCount = statsResult.changeStats.mergeCount;
			result.stats.nameChangeCount = statsResult.changeStats.nameChangeCount;
			result.stats.deleteCount = statsResult.changeStats.deleteCount;
			result.stats.splitCount = statsResult.changeStats.splitCount;
			result.stats.nodeTypeCount = statsResult.changeStats.nodeTypeCount;  
			// The nodeset size map is shared with the cleaning result, not copied here.
			result.stats.nodesetSizeMap = statsResult.changeStats.nodesetSizeMap;
			result.stats.startTime = statsResult.changeStats.startTime;
			result.stats.endTime = statsResult.changeStats.endTime;
		} catch (Exception e) {
			result.stats.messageLog.append("There was an error applying the changelist: " + e.getMessage());
			return result;
		}

		try {
			// Saves the cleaned matrix over the output file.
			statsResult.metaMatrix.writeToFile(outputFile);
		} catch (Exception e) {
			result.stats.messageLog.append("There was an error in the final save: " + e.getMessage());
		}
		return result;
	}
}
