/*
 * Provides the two-tab input chooser for the topic-analysis dialog. One tab builds the Concept x
 * Text input from a directory, the loaded meta-networks or the selected ones, and the other picks
 * one existing graph. The getters check which tab is showing and return null for the other tab's
 * inputs, so a caller gets at most one of directory, series or graph as non-null. populate must be
 * called before the existing tab is used, so that its selector lists the current workspace.
 */
package edu.cmu.casos.OraUI.mainview.topicAnalysis;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.MetaMatrixAndSingleGraphSelector;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.MetaMatrixUnionDialog;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ConceptByTextInputControl extends JTabbedPane {

	/**
	 * Kept only to read the dataset model again on each populate call.
	 */
	private final OraController oraController;
	private final CreateTab createTab;
	private final UseExistingTab existingTab;


	public ConceptByTextInputControl(Component parent, OraController oraController) {
		this.oraController = oraController;

		this.createTab = new CreateTab(parent, oraController);
		this.existingTab = new ConceptByTextInputControl.UseExistingTab();

		addTab("Create New Network", createTab);
		addTab("Use Existing Network", existingTab);
	}


    /**
     * Refreshes the existing-graph selector with the workspace series as it is now; the dialog
     * calls this each time it is shown, so meta-networks loaded since the last showing appear.
     */
    public void populate() {
		existingTab.populate(oraController.getDatasetModel().getMetaMatrixSeries());
    }

    public String getDirectory(){
    	return isCreateTab() ? createTab.getDirectory() : null;
    }

    /**
     * Null whenever the existing tab is selected, and also on the create tab when a directory is
     * chosen, since CreateTab.getSeries yields null then.
     */
    public IMetaMatrixSeries getSeries() {
		return isCreateTab() ? createTab.getSeries() : null;
	}

	public Graph getExistingGraph() {
		return isUseExistingTab() ? existingTab.getSelectedGraph() : null;
    }


	/**
	 * An identity comparison against the selected tab component decides which input mode is
	 * active.
	 */
	private boolean isCreateTab() {
		return createTab == super.getSelectedComponent();
	}
	private boolean isUseExistingTab() {
		return existingTab == super.getSelectedComponent();
	}




	// --------------------------------------------------------------------
	// Create Concept x Text inputs from selected Meta-Networks

	/**
	 * Builds the input from a directory, the loaded meta-networks, or the selected meta-networks.
	 *
	 * Each meta-network is assumed to model a text, and each nodeset to contain a frequency attribute.
	 */
	class CreateTab extends JPanel {

		private OraController oraController;
		private MetaMatrixUnionDialog.DataSetControl datasetControl;

		public CreateTab(Component parent, OraController oraController) {
			super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			super.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			this.oraController = oraController;

			datasetControl = new MetaMatrixUnionDialog.DataSetControl(parent, oraController);

			add(WindowUtils.alignLeft("<html>Each meta-network is assumed to model a text, and each nodeset to contain a frequency attribute."));
			add(Box.createVerticalStrut(3));
			add(WindowUtils.indentLeft(datasetControl, 5));
		}

		public String getDirectory(){
			return datasetControl.isUseDirectory() ? datasetControl.getDirectory() : null;
		}

		/**
		 * Chooses the source in order: a directory wins and leaves the series null; otherwise it
		 * takes the whole loaded series, or else a new compound series built from the currently
		 * selected meta-networks, rebuilt on every call.
		 */
		public IMetaMatrixSeries getSeries(){
			MetaMatrixCompoundSeries series = null;

			if (getDirectory() == null){
				if (datasetControl.isUseLoaded()){
				series = oraController.getDatasetModel().getMetaMatrixSeries();
				}else {
					series = new MetaMatrixCompoundSeries(oraController.getDatasetModel().getSelectedMetaMatrixList());
				}
			}
			return series;
		}
	}




	// --------------------------------------------------------------------
	// Use existing network as Concept x Text frequency matrix

	/**
	 *  Select the Concept x Text network from an existing MetaMatrix in the workspace
	 */
	public static class UseExistingTab extends JPanel {
		private MetaMatrixAndSingleGraphSelector conceptByTextSelector;

		public UseExistingTab() {
			super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			super.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

			conceptByTextSelector = new MetaMatrixAndSingleGraphSelector();

			add(WindowUtils.alignLeft("<html>Select an existing Concept x Text frequency network from the currently loaded meta-networks. This will be used directly."));
			add(Box.createVerticalStrut(5));
			add(WindowUtils.alignLeft(conceptByTextSelector));
		}

		public void populate(IMetaMatrixSeries series){
			conceptByTextSelector.populate(series);
		}
		public Graph getSelectedGraph() {
			return conceptByTextSelector.getSelectedGraph();
		}
	}


}
