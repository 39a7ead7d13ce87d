/*
 * Wizard page that embeds the meta-network creation panel of CreateMetaNetworkDialog. On Finish it
 * validates the panel's selections, builds a meta-matrix, adds it to the dataset model and
 * visualizes it if the panel asks. The panel is created lazily by getPageComponent, which must run
 * before clickFinish uses it.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.CreateMetaNetworkDialog;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Wizard page that creates a meta-network using the controls of
 * CreateMetaNetworkDialog.
 */
public class CreateMetaNetworkPageManager extends WizardPageManager
{
	protected CreateMetaNetworkPage importPage;

	public CreateMetaNetworkPageManager(OraController oraController, String title, WizardPageManager previousPageLink, WizardManager wizardManager)
	{
		super(oraController, title, previousPageLink);
		this.wizardManager = wizardManager;
	}
	
	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager()
	{
		return (SelectMetaMatrixPageManager)getPreviousPage();
	}

	@Override
	public boolean clickFinish()
	{
		// Invalid selections return false before any meta-matrix is built.
		if (!importPage.validateUserSelections())
		{
			return false;
		}
		
		try
		{
			MetaMatrix metaMatrix = importPage.controlPanel.createMetaMatrix();
			// A null result still counts as success: nothing is added or visualized, yet true is
			// returned.
			if (metaMatrix != null)
			{
				oraController.getDatasetModel().add(metaMatrix);

				if (importPage.controlPanel.isVisualize())
				{
					oraController.visualizeMetaMatrix(metaMatrix, true);
				}
			}
			return true;
		}
		catch (Exception e)
		{
			// Failures from creating, adding or visualizing all end here; because visualizing
			// comes after adding, the meta-matrix may already be in the dataset model when false
			// is returned.
			JOptionPane.showMessageDialog(null,
					"<html>An unexpected error occured. The meta-network might not have been created.<br>" + e.getMessage(), "Unexpected Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	@Override
	public void clickNext()
	{
	}

	@Override
	public void finishActionPerformed()
	{
	 	clickFinish();
	}

	@Override
	public void resetWizardManager()
	{
		// Finish is always enabled; the checks run in clickFinish.
		this.wizardManager.setFinishable(true);
	}

	@Override
	public JComponent getPageComponent()
	{
		if (importPage == null)
		{
			importPage = new CreateMetaNetworkPage();
		}
		return importPage;
	}
	
	private class CreateMetaNetworkPage extends JPanel
	{
		/**
		 * Holds all the creation controls; the page only hosts it in the center of its
		 * BorderLayout.
		 */
		protected CreateMetaNetworkDialog.Panel controlPanel;
		
		public CreateMetaNetworkPage()
		{
			super(new BorderLayout());

			createControls();
			layoutControls();
		}

		public boolean validateUserSelections()
		{
			return controlPanel.validateUserSelections();
		}

		public CreateMetaNetworkDialog.Panel getControlPanel()
		{
			return controlPanel;
		}

		private void createControls()
		{
			controlPanel = new CreateMetaNetworkDialog.Panel(this);
		}

		protected void layoutControls()
		{
			add(controlPanel, BorderLayout.CENTER);
		}
	}
}
