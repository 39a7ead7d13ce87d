package edu.cmu.casos.ora.gui.dataimport.wizard.table;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.ControlPanel;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * Main model behavior used for maintaining the state of the GUI/user interaction
 * associated with the Table Page GUI, which presents the central hub of actions to
 * take in a single mode (single node column) table data import scenario:
 * <ol>
 * <li>Open a file</li>
 * <li>Inspect the data</li>
 * <li>Configure the desired results</li>
 * <li>Import</li>
 * </ol>
 *
 */
public class TablePageSingleModeManager extends TableWizardManager
{
	protected TablePageController tablePageController;
	protected HeaderListModel headerListModel;
	protected TablePage tablePage;
	protected WizardManager wizardManager;

	public TablePageSingleModeManager(TablePageController tablePageController, String pageName, WizardPageManager previousPage, WizardManager wizardManager)
	{
		super(tablePageController, pageName, previousPage);
		this.tablePageController = tablePageController;
		this.wizardManager = wizardManager;

		headerListModel = new HeaderListModel();

	}

	/**
	 * @return TableImportScript supplied from GUI configuration settings, as well as other information
	 * based on the results of the UI interaction.
	 */
	@Override
	public TableImportScript createTableScript() throws Exception
	{
		/* What this returns is a Script that will require clientCode to run it. The following allows us to
		 * supply the id of the selected meta-network, once it has been decided. */
		TableImportScript tableScript = tablePage.createTableScript();
		setSelectedMetaMatrix(tableScript);
		return tableScript;
	}

	public void setSelectedMetaMatrix(TableImportScript tableScript) throws Exception
	{
		// Only the first meta-network script gets the output id; the script must have at least
		// one.
		TableImportScript.MetaMatrixScript metaMatrixQuery = tableScript.getMetaMatrixScripts().get(0);
		// Set output id
		if(getTablePageController().isCreateNewMetaMatrix())
			metaMatrixQuery.id = getTablePageController().getCreateNewMetaMatrixId();
		else
		{
			DynamicMetaNetwork metaMatrix = getTablePageController().getMetaMatrixToExtend();
			if (metaMatrix == null)
				throw new Exception("No input meta-network was specified for the TableScript to extend.");
			metaMatrixQuery.id = metaMatrix.getId();
		}
	}

	@Override
	public void clickNext()
	{
	}

	@Override
	public void finishActionPerformed() {
		this.clickFinish();
	}

	@Override
	public void resetWizardManager()
	{
		// Each reset lets the wizard be finished from this page.
		wizardManager.setFinishable(true);
	}

	@Override
	public JComponent getPageComponent()
	{
		// Built on first request; createTableScript reads tablePage, so it needs this to have run
		// first.
		if (tablePage == null)
			tablePage = new TablePage();
		return tablePage;
	}


	/**
	 * Delimiter and Excel flag come from the header model of the file loaded on this page.
	 */
	@Override
	public char getFileDelimiter()
	{
		return headerListModel.getDelimiter();
	}


	@Override
	public boolean isExcel()
	{
		return headerListModel.isExcel();
	}

	
	@SuppressWarnings("serial")
	class TablePage extends AbstractTablePage
	{

		public TablePage()
		{
			initialize(new ControlPanel(TablePageSingleModeManager.this.oraController, TablePageSingleModeManager.this.headerListModel));
		}
		
		@Override
		protected void layoutControls()
		{
			setLayout(new BorderLayout());

			WindowUtils.VerticalBoxPanel controlsPanel = new WindowUtils.VerticalBoxPanel();
			controlsPanel.alignLeft("<html><b>Step 1:</b> Select a file containing table data <b>with</b> column headers:");


			controlsPanel.strut(3);
			controlsPanel.alignLeft(fileChooser);
			controlsPanel.strut(10);
			add(controlsPanel, BorderLayout.NORTH);
			add(controlPanel, BorderLayout.CENTER);
		}
	}


}
