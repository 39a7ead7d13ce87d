/*
 * Manages the first page of a single-mode table import: a file chooser over a ControlPanel that
 * shares this manager's HeaderListModel. createTableScript builds one meta-matrix script per
 * selected file. It then sets their ids from the controller's choice between creating a new
 * meta-network and extending an existing one. getPageComponent must be called first, since the
 * page is created there and createTableScript and getSchema read from it.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.ControlPanel;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;

public class TableFirstPageSingleModeManager extends TableWizardManager
{
	protected TablePageController tablePageController;
	protected HeaderListModel headerListModel;

	protected TablePage tablePage;

	protected WizardManager wizardManager;

	public TableFirstPageSingleModeManager(TablePageController oraController,
			String viewName, WizardPageManager previousPage,
			WizardManager wizardManager)
	{
		super(oraController, viewName, previousPage);
		tablePageController = oraController;
		this.wizardManager = wizardManager;
		// This model is shared with the page's ControlPanel, so getFileDelimiter and isExcel read
		// the same model the panel works with.
		headerListModel = new HeaderListModel();
	}

	@Override
	public TableImportScript createTableScript() throws Exception
	{
		TableImportScript tableScript = tablePage.createTableScript();
		setSelectedMetaMatrix(tableScript);
		return tableScript;
	}

	public void setSelectedMetaMatrix(TableImportScript script) throws Exception
	{
		// One script: its id becomes the new meta-network id, or the id of the network being
		// extended. Several scripts: when creating new, the per-file ids from the page are kept;
		// when extending, every script gets the same existing network id. With no scripts, the
		// loop below does nothing.
		if (script.getMetaMatrixScripts().size() == 1)
		{
			TableImportScript.MetaMatrixScript mmScript = script.getMetaMatrixScripts().get(0);
			if (getTablePageController().isCreateNewMetaMatrix())
			{
				mmScript.id = this.getTablePageController().getCreateNewMetaMatrixId();
			}
			else
			{
				DynamicMetaNetwork network = this.getTablePageController().getMetaMatrixToExtend();
				// Extending requires a chosen network; without one, the exception stops script
				// creation.
				if (network == null)
				{
					throw (new Exception("No input meta-network was specified for the TableScript to extend."));
				}
				mmScript.id = network.getId();
			}
		}
		else
		{
			for (TableImportScript.MetaMatrixScript mmScript : script.getMetaMatrixScripts())
			{
				if (!getTablePageController().isCreateNewMetaMatrix())
				{
					DynamicMetaNetwork network = this.getTablePageController().getMetaMatrixToExtend();
					if (network == null)
					{
						throw (new Exception("No input meta-network was specified for the TableScript to extend."));
					}
					mmScript.id = network.getId();
				}
			}
		}

	}

	@Override
	public void clickNext()
	{
		// empty unimplemented method
	}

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

	@Override
	public void finishActionPerformed()
	{
		clickFinish();
	}

	@Override
	public void resetWizardManager()
	{
		// Finish stays disabled while this page is shown.
		wizardManager.setFinishable(false);
	}

	@Override
	public JComponent getPageComponent()
	{
		if (tablePage == null)
		{
			tablePage = new TablePage();
		}
		return tablePage;
	}

	public java.util.List<TableImportScript.Column> getSchema()
	{
		// Reads through the page, so it needs the page already created by getPageComponent.
		return tablePage.controlPanel.getColumnList();
	}

	class TablePage extends AbstractTablePage
	{

		public TablePage()
		{
			// The ControlPanel gets this manager's header model; initialize then builds and lays
			// out the controls around it.
			initialize(new ControlPanel(oraController, headerListModel));
		}

		@Override
		protected void layoutControls()
		{
			// The prompt and file chooser sit at the top, and the control panel fills the rest.
			setLayout(new BorderLayout());

			WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
			panel.alignLeft("<html><b>Step 1:</b> Select a file containing table data <b>with</b> column headers:");
			panel.strut(3);
			panel.alignLeft(fileChooser);
			panel.strut(10);
			add(panel, BorderLayout.NORTH);

			add(controlPanel, BorderLayout.CENTER);
		}
	}

}
