/*
 * Loads a list of network files on a background SwingWorker and puts the parsed dynamic
 * meta-networks into a DatasetModel, appending them, replacing everything, or replacing the
 * selected entries in order. load clears the model first for REPLACE_ALL, takes the selected list,
 * cancels any earlier worker and starts a new one whose state and progress property changes are
 * relayed to the registered ProgressListeners. The worker reads each file with an importer
 * configured from this loader's flags and publishes each file's results, with any error text, to
 * process on the event thread. There the user may be asked whether to keep what was parsed. When
 * the worker ends without being cancelled, selected entries that were not replaced are removed.
 */
package edu.cmu.casos.OraUI.mainview.datasets;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.metamatrix.parsers.GraphImporterFactory;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Used to load files into DatasetModel.
 * 
 */
public class DatasetLoader 
{
	/**
	 * File count above which importers read headers only; each new loader copies it into
	 * partialLoadCutoff when constructed.
	 */
	public static int DEFAULT_PARTIAL_LOAD_CUTOFF = 200;
	
	/**
	 * This enum is used for the DatasetLoader load method.
	 */
	public enum ReplacementType { REPLACE_SELECTED, REPLACE_ALL, APPEND };
	
	/**
	 * Dataset model to hold the meta-networks.
	 */
	private DatasetModel model;
	
	/**
	 * The worker is used to load in a seperate thread.
	 */
	private Worker worker;
	
	/**
	 * Compared against the size of the whole file list of a load: with 200, a 201-file load reads
	 * headers only while a 200-file load reads everything.
	 */
	private int partialLoadCutoff = DEFAULT_PARTIAL_LOAD_CUTOFF;
	
	/**
	 * Each flag starts from its preference's default value and is copied onto every importer in
	 * createGraphImporter.
	 */
	private boolean loadSources = (Boolean) OraConstants.Preference.DYNETML_LOAD_SOURCES.getDefaultValue();
	private boolean loadEdgeProperties = (Boolean) OraConstants.Preference.DYNETML_LOAD_EDGE_PROPERTIES.getDefaultValue();
	private boolean loadNodeProperties = (Boolean) OraConstants.Preference.DYNETML_LOAD_NODE_PROPERTIES.getDefaultValue();
	private boolean loadNetworks = (Boolean) OraConstants.Preference.DYNETML_LOAD_NETWORKS.getDefaultValue();

	/**
	 * start and stop follow the worker's STARTED and DONE states, update gets the 0 to 100 file
	 * percentage, and progressNote gets the "Loading:" text.
	 */
	public interface ProgressListener
	{
		public void start();
		public void update(int percentage);
		public void progressNote(String message);
		public void stop();
	}
	
	/**
	 * List of listeners to notify on progress change.
	 */
	private final List<ProgressListener> listenerList = new ArrayList<ProgressListener>();
	
	public void addProgressListener(ProgressListener listener)
	{
		listenerList.add(listener);
	}

	public DatasetLoader(DatasetModel model)
	{
		this.model = model;
	}

	public DatasetModel getModel() {
		return model;
	}

	public void setModel(DatasetModel model) {
		this.model = model;
	}

	public int  getPartialLoadCutoff(){ return partialLoadCutoff; }
	public void setPartialLoadCutoff(int n){ partialLoadCutoff = n; }

	public boolean isLoadSources () { return loadSources; }
    public void setLoadSources(boolean b) { loadSources = b;  }
	public boolean isLoadEdgeProperties() { return loadEdgeProperties;  }
	public void setLoadEdgeProperties(boolean b) { loadEdgeProperties = b; }
	public boolean isLoadNodeProperties() { return loadNodeProperties; }
	public void setLoadNodeProperties(boolean b) { loadNodeProperties = b; }
	public boolean isLoadNetworks() { return loadNetworks;  }
	public void setLoadNetworks(boolean b) { loadNetworks = b; }
	
	/**
	 * Start loading the file. 
	 * 
	 * @param replacementType Indicates the operation for replacement. In the case
	 * that the replacementType is "REPLACE_SELECTED", the dataset model selected
	 * meta-networks will be replaced in order of placement in the list of the
	 * dataset model.
	 */
	public void load(Component parent, List<File> fileList, ReplacementType replacementType) {
		// If replace all, we need to clear the list.
		if (replacementType == ReplacementType.REPLACE_ALL) {
			model.clear();
		}
		
		// Read after a possible clear; the worker removes entries from this list as it replaces
		// them and removes the leftovers from the model when done.
		List<DynamicMetaNetwork> selectedDynamicMetaMatrixList =
			model.getSelectedDynamicMetaMatrixList();
		
		// Stop previous worker (if any)
		if (worker != null) {
			// cancel(true) only interrupts the old worker; unlike stop, it does not tell its
			// importer to cancel.
			worker.cancel(true);
		}
		
		// Start loading new files
		worker = new Worker(parent, fileList, replacementType, selectedDynamicMetaMatrixList);
		
		// Property names are compared ignoring case and state values through their toString;
		// "progressNote" is the custom property fired in doInBackground.
		worker.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				if (event.getPropertyName().equalsIgnoreCase("state")) {
					if (event.getNewValue().toString().equalsIgnoreCase(
							SwingWorker.StateValue.STARTED.toString()))
					{
						fireProgressStart();
					}
					else if (event.getNewValue().toString().equalsIgnoreCase(
							SwingWorker.StateValue.DONE.toString()))
					{
						fireProgressStop();
					}
				}
				else if (event.getPropertyName().equalsIgnoreCase("progress")) {
					fireProgress(event.getNewValue());
				}
				else if (event.getPropertyName().equalsIgnoreCase("progressNote")) {
					fireProgressNote(event.getNewValue());
				}
			}
		});
		
		worker.execute();
	}
	
	protected void fireProgress(Object object)
	{
		// The progress property carries the Integer given to setProgress.
		int p = (Integer) object;
		
		for (ProgressListener listener : listenerList)
		{
			listener.update(p);
		}
	}

	protected void fireProgressNote(Object object)
	{
		String s = (String) object;
		
		for (ProgressListener listener : listenerList)
		{
			listener.progressNote(s);
		}
	}

	protected void fireProgressStop()
	{
		for (ProgressListener listener : listenerList)
		{
			listener.stop();
		}
	}

	protected void fireProgressStart()
	{
		for (ProgressListener listener : listenerList)
		{
			listener.start();
		}
	}
	
	/**
	 * Stop loading (if any).
	 */
	public void cancel() {
		if (worker != null) {
			// Unlike a plain cancel, this also asks the running importer to stop.
			worker.stop();
		}
	}
	
	private class Worker extends SwingWorker<Void, WorkerResult> {
		private final Component parent;
		private final List<File> fileList;
		private final ReplacementType replacementType;
		private final List<DynamicMetaNetwork> replacementList;
		private GraphImporter graphImporter;
		
		public Worker(Component parent, List<File> fileList, ReplacementType replacementType,
			List<DynamicMetaNetwork> replacementList) {
			this.parent = parent;
			this.fileList = fileList;
			this.replacementType = replacementType;
			this.replacementList = replacementList;
		}

		public void stop() {
			// cancel returns false once the worker has finished or was already cancelled, and then
			// the importer is left alone.
			if (cancel(true)) {
				if (graphImporter != null) {
					// Notify importer to stop
					graphImporter.cancel();
				}
			}
		}
		
		@Override
		protected Void doInBackground() throws Exception {
			// Floats avoid integer division in the percentage: after 1 of 3 files, (1 / 3) * 100
			// is 33.3, truncated to 33.
			float i = 0;

			float end = fileList.size();
			for (File file : fileList) {
				
				if (isCancelled()) {
					return null;
				}
				
				// A missing file publishes nothing but still counts toward the progress.
				if (file.exists()) {
					try {
						String absoluteFile = file.getAbsolutePath();
						
						graphImporter = createGraphImporter(absoluteFile);
						
						firePropertyChange("progressNote", "", "Loading: " + absoluteFile + " ...");
						
						// Whatever was parsed is kept, also when parsing fails.
						WorkerResult result = new WorkerResult();
						try {
							graphImporter.read(absoluteFile);
						} catch (Exception e) {
							// Got an error during parse.
							result.errorMessage =
								new String("<html>Parse error in file: " + absoluteFile + "<br><br>" +
									e.getMessage());
						} finally {
							// Collected in finally so a partial parse is still published along
							// with the error message.
							result.list = graphImporter.getResults();
						}
						publish(result);
					}
					catch (Throwable t) {
						// Reached for an unknown format from createGraphImporter or any other
						// failure; an empty list with an error still shows the user a dialog.
						t.printStackTrace();
						WorkerResult result = new WorkerResult();
						result.errorMessage = "<html>Could not load file: " + file.getAbsolutePath() + "<br><br>" + t.getMessage();
						result.list = new ArrayList<DynamicMetaNetwork>();
						publish(result);
					}
				}

				i++;

				// setProgress needs 0 to 100; the last file always gives exactly 100.
				int percentage = (int)((i / end) * 100.0f);
				
				// Update file progress.
				setProgress(percentage);
			}

			return null;
		}
		
		/**
		 * Creates the graph importer for the specified filename.
		 * 
		 * @throws IOException if the file format is unknown
		 */
		private GraphImporter createGraphImporter(String filename) throws IOException {
			GraphImporter graphImporter =
				GraphImporterFactory.createGraphImporter(filename);

			if (graphImporter == null) {
				throw new IOException("Unknown file format " + filename);
			}

			// Load entire network unless too many files, then just the headers
			if (fileList.size() > getPartialLoadCutoff()) {
				graphImporter.setHeadersOnly(true);
			}

			graphImporter.setLoadSources(isLoadSources());
			graphImporter.setLoadEdgeProperties(isLoadEdgeProperties());
			graphImporter.setLoadNodeProperties(isLoadNodeProperties());
			graphImporter.setLoadNetworks(isLoadNetworks());

			return graphImporter;
		}

		@Override
		protected void process(List<WorkerResult> list) {
			for (WorkerResult result : list) {
				// With no cancellation and no error the results are kept without asking.
				int answer = JOptionPane.YES_OPTION;

				// After cancellation the question is asked again for every result still queued.
				if (isCancelled()) {
					answer =
						JOptionPane.showConfirmDialog(parent, 
						"<html>Do you want to keep what was parsed?", 
						"Load Canceled", 
						JOptionPane.YES_NO_OPTION);
				}
				else if (result.isError()) {
					answer =
						JOptionPane.showConfirmDialog(parent, 
							result.errorMessage + "<br><br>" + "Do you want to keep what was parsed?", 
							"Load Error", 
							JOptionPane.YES_NO_OPTION);
				}
				
				// Answering no or closing the dialog skips this result's networks and moves to the
				// next result.
				if (answer == JOptionPane.CANCEL_OPTION) {
					cancel(true);
					return;
				}
				else if (answer == JOptionPane.YES_OPTION) {
					for (DynamicMetaNetwork dynamicMetaNetwork : result.list) {
						boolean replaced = false;
						
						// Each network takes the slot of the first remaining selected network:
						// selected [A, B] and results [X, Y, Z] give X in A's place, Y in B's, and
						// Z appended. If that selected network is no longer in the model, the new
						// one is appended and the entry stays in the list.
						if (replacementType == ReplacementType.REPLACE_SELECTED &&
								replacementList.size() > 0) {
							int index = model.getDynamicMetaMatrixList().indexOf(replacementList.get(0));
							if (index >= 0) {
								model.replace(index, dynamicMetaNetwork);
								replacementList.remove(0);
								replaced = true;
							}
						}
						
						if (!replaced) {
							model.add(dynamicMetaNetwork);
						}
					}
				}
			}
		}
		
		@Override
		protected void done() {
			// A cancelled load leaves unreplaced selected networks in the model.
			if (isCancelled()) {
				return;
			}
			
			// If replace selected, remove unreplaced.
			if (replacementType == ReplacementType.REPLACE_SELECTED) {
				// With two selected networks and only one loaded network, the second selected
				// network is removed here.
				for (DynamicMetaNetwork dynamicMetaNetwork : replacementList) {
					model.remove(dynamicMetaNetwork);
				}
			}
		}
	}
	
	/**
	 * One per file read; list may hold a partial parse when errorMessage is set.
	 */
	private class WorkerResult {
		List<DynamicMetaNetwork> list;
		String errorMessage;
		
		boolean isError() {
			return errorMessage != null;
		}
	}
}
