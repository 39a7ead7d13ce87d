/*
 * Holds the query page of the database import wizard and reuses the single-mode table import
 * manager for column mapping. The page is built lazily from the shared controller and the
 * inherited header list model. createQueryResults supplies a SQL reader bound to the connection
 * opened on the previous page.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.database;

import edu.cmu.casos.dataimport.table.data.ITableImportReader;
import edu.cmu.casos.dataimport.table.data.TableImportReaderSQL;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.TablePageController;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.TablePageSingleModeManager;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import javax.swing.JComponent;

public class DatabaseQueryPageManager extends TablePageSingleModeManager {

	private DatabaseController databaseController;
	private DatabaseQueryPage queryPage;
	
	public DatabaseQueryPageManager(OraController oraController, String title, WizardPageManager previousPage,
			WizardManager wizardManager, DatabaseController databaseController) {
		// Each manager gets its own TablePageController.
		// DatabaseController.setSelectMetaMatrixPageManager later reaches that controller through
		// getTablePageController.
		super(new TablePageController(oraController), title, previousPage, wizardManager);
		this.databaseController = databaseController;
	}

	/**
	 * The page builds the script, and setSelectedMetaMatrix is then applied to it before it is
	 * returned. The cast relies on getPageComponent always returning a DatabaseQueryPage.
	 */
	public TableImportScript createTableScript() throws Exception {
		TableImportScript script = ((DatabaseQueryPage) getPageComponent()).createTableScript();
		setSelectedMetaMatrix(script);
		return script;
	}

	@Override
	public JComponent getPageComponent() {
		if (queryPage == null) {
			// headerListModel comes from the superclass, so the page and the table manager share
			// one header list.
			queryPage = new DatabaseQueryPage(databaseController, headerListModel);
		}
		return queryPage;
	}

	@Override
	public ITableImportReader createQueryResults() {
		// Returns a new reader on the shared connection without calling create on it, unlike
		// DatabaseController.executeQuery.
		return new TableImportReaderSQL(databaseController.getConnectionManager());
	}
}
