/*
 * Builds a two-tab input for a Concept x Text frequency network: either make a new one from a data
 * set, or pick one already loaded. Which tab is showing decides which getters answer; the others
 * return null, so a caller can tell the mode by which value is non-null. populate must run before
 * the existing tab offers any graphs.
 */
package edu.cmu.casos.ora.gui.mainview.topicanalysis;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.reports.panels.components.MetaMatrixAndSingleGraphSelector;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ConceptByTextInputControl extends JTabbedPane
{
	private final OraController oraController;
	
	private final CreateTab createTab;
	private final UseExistingTab existingTab;
	
	public ConceptByTextInputControl(Component parent, OraController oraController)
	{
        this.oraController = oraController;
		createTab = new CreateTab(parent, oraController);
		existingTab = new UseExistingTab();
		addTab("Create New Network", createTab);
		addTab("Use Existing Network", existingTab);
	}
	
	public void reset()
	{
		existingTab.reset();
	}
	public void populate()
	{
		existingTab.populate(oraController.getDatasetModel().getMetaMatrixSeries());
	}
	
	public String getDirectory()
	{
		// Null both on the existing tab and on the create tab when the directory source is not
		// chosen.
		return isCreateTab() ? createTab.getDirectory() : null;
	}
	
	public IMetaMatrixSeries getSeries()
	{
		// For example, with the create tab showing and "All meta-networks" chosen, this returns
		// the dataset's whole series and getDirectory returns null.
		return isCreateTab() ? createTab.getSeries() : null;
	}
	
	public Graph getExistingGraph()
	{
		return this.isUseExistingTab() ? existingTab.getSelectedGraph() : null;
	}
	
	private boolean isCreateTab()
	{
		// Identity comparison against the tab components decides the mode; no separate flag is
		// kept.
		return (createTab == super.getSelectedComponent());
	}
	
	private boolean isUseExistingTab()
	{
		return existingTab == super.getSelectedComponent();
	}
	
	/**
	 * Static and self-contained: its selector is filled only through populate.
	 */
	public static class UseExistingTab extends JPanel
	{
		private MetaMatrixAndSingleGraphSelector conceptByTextSelector;
		
		public UseExistingTab()
		{
			super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			super.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			conceptByTextSelector = new MetaMatrixAndSingleGraphSelector();

			super.add(WindowUtils.alignLeft("<html>Select an existing Concept x Text frequency network from the currently loaded meta-networks. This will be used directly."));
			super.add(Box.createVerticalStrut(5));
			super.add(WindowUtils.alignLeft(conceptByTextSelector));
		}
		
		public void reset()
		{
			conceptByTextSelector.reset();
		}
		public void populate(IMetaMatrixSeries metaMatrixSeries)
		{
			conceptByTextSelector.populate(metaMatrixSeries);
		}
		
		public Graph getSelectedGraph()
		{
			return conceptByTextSelector.getSelectedGraph();
		}
	}
	
	/**
	 * Inner class that keeps its own controller reference, handed in by the outer constructor.
	 */
	class CreateTab extends JPanel
	{
		private DataSetControl datasetControl;
		private OraController oraController;

		public CreateTab(Component parent, OraController oraController)
		{
			super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			super.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			this.oraController = oraController;
			datasetControl = new DataSetControl(parent, this.oraController);
			
			super.add(WindowUtils.alignLeft("<html>Each meta-network is assumed to model a text, and each nodeset to contain a frequency attribute."));
			super.add(Box.createVerticalStrut(3));
			super.add(WindowUtils.indentLeft(this.datasetControl, 5));
		}
		
		public String getDirectory()
		{
			// The DataSetControl appends a separator to any text, so the source check here is what
			// keeps null as the "not a directory" signal.
			return datasetControl.isUseDirectory() ? datasetControl.getDirectory() : null;
		}
		
		public IMetaMatrixSeries getSeries()
		{
			MetaMatrixCompoundSeries series = null;
			// The directory case returns a null series, since those files are read elsewhere from
			// the path.
			if (getDirectory() == null)
			{
				if (datasetControl.isUseLoaded())
				{
					series = oraController.getDatasetModel().getMetaMatrixSeries(); 
				}
				else
				{
					// Reached whenever the loaded button is not selected, which covers the
					// selected-only option.
					series = new MetaMatrixCompoundSeries(oraController.getDatasetModel().getSelectedMetaMatrixList()); 
				}
			}
			return series;
		}
	}
}
