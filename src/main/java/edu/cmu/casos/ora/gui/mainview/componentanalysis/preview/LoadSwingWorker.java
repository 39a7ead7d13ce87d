/*
 * Loads a network file in the background, applying the filter chosen in an analysis dialog. The
 * result is either one meta-network or one per component, optionally with isolates removed. Each
 * finished network is published, and process hands it to the controller's dataset model on the
 * Swing event thread. The dialog's settings are copied when the worker is built, so later changes
 * in the dialog do not affect a run already under way.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.dataimport.parsers.GraphImporterDynetml;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.NodeDataModel;
import edu.cmu.casos.ora.gui.mainview.transform.TransformMetaMatrix;
import edu.cmu.casos.util.WorkQueue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * Publishes MetaMatrix chunks. The Void result means callers learn of failure through isError and
 * the error message getters, which delegate to the importer.
 */
public class LoadSwingWorker extends SwingWorker<Void, MetaMatrix> {
	private final OraController oraController;
	private final GraphImporterDynetml importer = new GraphImporterDynetml();
	private final String filename;
	/**
	 * Read only when separate meta-networks are requested. It must therefore be set with
	 * setWorkQueue before execution in that case, because progress is reported through it.
	 */
	private WorkQueue workQueue; 
	private NodeDataModel model;
	private List<IncrementalGraphStatistics> componentDefinitionGraphs;
	private List<IncrementalGraphStatistics> componentAdjacencyGraphs;
	private boolean isCreateComponentFilter;
	private boolean isCreateSeparateMetaNetworks;
	
	public LoadSwingWorker(IncrementalAnalysisDialog dlg, OraController oraController, String filename) {
		// Runs before the final fields are assigned. It only touches the importer and the
		// dialog-derived fields, so the order is harmless.
		initializeParameters(dlg);
		this.oraController = oraController;
		this.filename = filename;
	}
	
	public GraphImporterDynetml getImporter() {
		return importer;
	}
	
	public boolean isError() {
		return importer.isError();
	}
	
	public String getErrorMessage() {
		return importer.getErrorMessage();
	}
	
	public String getErrorMessageTitle() {
		return importer.getErrorMessageTitle();
	}
	
	public void setWorkQueue(WorkQueue wq) {
		this.workQueue = wq;
	}

	public void initializeParameters(IncrementalAnalysisDialog dlg) {
		this.model = dlg.getDataModel();
		AnalysisType analysisType = dlg.getSelectedAnalysisType();
		isCreateComponentFilter = dlg.getController().isCreateComponentFilter(analysisType);
		isCreateSeparateMetaNetworks = dlg.isCreateSeparateMetaNetworks();
		componentDefinitionGraphs = dlg.getDataModel().getComponentDefinitionGraphs();
		componentAdjacencyGraphs = dlg.getDataModel().getComponentAdjacencyGraphs();
		// The filter must be installed before the read in doInBackground, since the importer
		// applies it while reading.
		importer.setFilter(dlg.getController().createFilter(analysisType));
	}

	@Override
	protected Void doInBackground() throws Exception {
		//Read file and establish meta-matrix
		importer.read(filename);
		// A cancel during the long read skips all further work, including fetching the importer's
		// first result.
		if (isCancelled()) return null;
		MetaMatrix metaMatrix = importer.getFirstResult().getMetaMatrix();

		List<MetaMatrix> metaNetworks = null;
		if (isCreateSeparateMetaNetworks) {
			workQueue.setProgress("Creating component meta-networks...");
			// Splits the loaded meta-matrix into per-component meta-networks, using the component
			// definition and adjacency graphs captured from the dialog.
			metaNetworks = IncrementalAnalysisController.createComponentMetaNetworks(workQueue, metaMatrix, model, componentDefinitionGraphs, componentAdjacencyGraphs);
		}
		else {
			metaNetworks = new ArrayList<MetaMatrix>();
			metaNetworks.add(metaMatrix);
		}
		
		//Apply transform to remove isolates
		if (isCreateComponentFilter) {
			for (MetaMatrix metaNetwork : metaNetworks) {
				// Cancelling stops isolate removal partway. The publishing loop below checks
				// cancellation again, so nothing more is published.
				if (isCancelled()) break;
				TransformMetaMatrix.removeIsolates(metaNetwork.getMetaMatrix());
			}
		}
		
		//Add to data set model
		for (MetaMatrix metaNetwork : metaNetworks) {
			if (isCancelled()) break;
			// publish queues the network, and SwingWorker delivers queued networks to process in
			// batches on the event thread.
			publish(metaNetwork);
		}

		return null;
	}
	
	@Override
	protected void process(List<MetaMatrix> chunks) {
		for (MetaMatrix metaNetwork : chunks) {
			// The file name is blanked on each added network.
			metaNetwork.setFileName("");
			// With no controller, the networks are built and then dropped.
			if (oraController != null) oraController.getDatasetModel().add(metaNetwork); 
		}
	}
}
