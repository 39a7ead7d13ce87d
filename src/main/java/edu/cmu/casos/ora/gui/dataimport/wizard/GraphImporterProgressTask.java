/*
 * Runs an AbstractGraphImporter on a background worker behind a progress window, then adds the
 * resulting dynamic meta-networks to the dataset model. execute takes the importer and files,
 * records the extended network's event flag, starts the work and shows the window. doInBackground
 * reads the files and turns any exception into an error message stored on the importer. done then
 * shows that message or adds the results, and restores the saved flag. Subclasses can replace the
 * read step and the diagnostic dialog.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.dataimport.parsers.AbstractGraphImporter;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

public class GraphImporterProgressTask extends UI_SimpleProgressTask<Boolean, Void>
{
	private OraController oraController;

	protected AbstractGraphImporter importer;
	protected String[] filenames;
	protected Component parentWindow;
	/**
	 * isEnableEvents of the network being extended as execute found it, or false when there is
	 * none; done hands it to MetaMatrixGuiUtils.restoreEventsFireChange.
	 */
	protected boolean enableEventsRestoreValue;
	
	public GraphImporterProgressTask(OraController oraController, Component parentWindow, Object windowToLock, String title, int min, int max)
	{
		super(parentWindow, windowToLock, title, min, max);
		this.parentWindow = parentWindow;
		this.oraController = oraController;
		setMayInterruptIfRunning(false);
	}

	public GraphImporterProgressTask(WizardPageManager pageManager, Object windowToLock)
	{
		// Uses the wizard dialog as parent window, the title Parsing... and a progress range of 0
		// to 100.
		this(pageManager.getOraController(), pageManager.getWizardManager().getWizardDialog(), windowToLock, "Parsing...", 0, 100);
	}

	public void execute(AbstractGraphImporter importer, String... filenames)
	{
		this.importer = importer;
		this.filenames = filenames;
		enableEventsRestoreValue = importer.getDynamicMetaNetworkToExtend() == null ? false : importer.getDynamicMetaNetworkToExtend().isEnableEvents();
		execute();
		setVisible(true);
	}

	protected void doInBackgroundImport() throws Exception
	{
		importer.read(filenames);
	}

	@Override
	protected Boolean doInBackground() throws Exception
	{
		if (importer == null)
		{
			throw new Exception("No importer has been set.");
		}
		
		importer.setWorkQueue(workQueue);
		
		try
		{
			doInBackgroundImport();
		}
		catch (IOException e)
		{
			// Errors are stored on the importer rather than shown here; done checks
			// importer.isError() and shows the stored message and title.
			importer.setErrorMessage("<html>An error occurred while parsing: <br>" + e.getMessage() + "<br><br>" + "Please check the file and try again.");
			importer.setErrorMessageTitle("Error Opening File");
			return false;
		}
		catch (Exception e)
		{
			importer.setErrorMessage("<html>An unexpected error occured while importing.<br>" + "Some or all of the file may not have been loaded.<br><br>" + e.getMessage());
			importer.setErrorMessageTitle("Unexpected Error");
			return false;
		}

		return true;
	}

	@Override
	protected void done()
	{
		try
		{
			if (importer.isError())
			{
				showErrorDialog();
			}
			else
			{
				for (DynamicMetaNetwork dmn : importer.getResults())
				{
					if (dmn.isMetaMatrixEmulation() && dmn.getMetaMatrix() == null)
					{
						// dmn was emulating a MetaMatrix but the MetaMatrix is empty and should not be part of the dataset model.
						continue;
					}
					oraController.getDatasetModel().add(dmn);
				}

				showDiagnosticDialog();
			}
		}
		finally
		{
			// In finally, so the extended network's events are restored whether the import failed,
			// succeeded or done itself threw.
			if (importer.getDynamicMetaNetworkToExtend() != null)
			{
				MetaMatrixGuiUtils.restoreEventsFireChange(importer.getDynamicMetaNetworkToExtend(), enableEventsRestoreValue);
			}
		}
	}

	protected void showErrorDialog()
	{
		JOptionPane.showMessageDialog(parentWindow, importer.getErrorMessage(), importer.getErrorMessageTitle(), JOptionPane.ERROR_MESSAGE);
	}

	protected void showDiagnosticDialog()
	{
	}
}
