/*
 * Holds the state shared by the table import wizard's pages: the chosen mode, the single-mode and
 * multi-mode page managers, the mode selector page and the meta-network selection page. setMode
 * points the mode selector's next page at the matching manager, so the selector and both managers
 * must be registered before the mode is set. On finish, a TableWizardManager passes itself to
 * runImporter, which builds the script, prepares a CSV or Excel executor and hands that executor
 * to a QueryExecuteThread.
 */
package edu.cmu.casos.OraUI.importdatawizard.table;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importdatawizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryExecute;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryExecuteThread;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import javax.swing.JOptionPane;

/**
 * Stores common data used by both multi- and single-mode
 * 
 *
 */
public class TablePageController {
	protected OraController oraController;
	protected Mode mode;
	protected MetaMatrix inputMetaMatrix = null;
	protected SelectMetaMatrixPageManager selectMetaMatrixManager;
	protected WizardPageManager modeSelectorManager;
	protected TableWizardManager singleModeManager;
	protected TableWizardManager multiModeManager;

	public TablePageController(OraController oraController) {
		this.oraController = oraController;
	}

	public WizardPageManager getModeSelectorManager() {
		return modeSelectorManager;
	}

	public void setModeSelectorManager(WizardPageManager modeSelectorManager) {
		this.modeSelectorManager = modeSelectorManager;
	}

	public TableWizardManager getSingleModeManager() {
		return singleModeManager;
	}

	public void setSingleModeManager(TableWizardManager singleModeManager) {
		this.singleModeManager = singleModeManager;
	}

	public TableWizardManager getMultiModeManager() {
		return multiModeManager;
	}

	public void setMultiModeManager(TableWizardManager multiModeManager) {
		this.multiModeManager = multiModeManager;
	}

	/**
	 * Returns false only when the script cannot be built, and clickFinish passes that result back
	 * to the wizard. The dialog shows the exception message, or a default text when the message is
	 * null. Once the script is built the result is true, even if starting the import throws and a
	 * warning is shown instead.
	 */
	public boolean runImporter(TableWizardManager manager) {
		TableScript tableScript = null;
		try {
			tableScript = manager.createTableScript();
		} catch (Exception e) {
			String msg = "<html>There was an error trying to parse the data.";
			if (e.getMessage() != null) {
				msg = e.getMessage();
			}
			JOptionPane.showMessageDialog(manager.getPageComponent(), msg, "Incomplete Information", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		QueryExecute queryExecute = manager.createQueryExecute();

		// selectMetaMatrixManager must already be set, because this lookup goes through it. When
		// it returns null, setInputDynamicMetaNetwork is skipped.
		DynamicMetaNetwork extendNetwork = this.getMetaMatrixToExtend();
		if (extendNetwork != null) {
			queryExecute.setInputDynamicMetaNetwork(extendNetwork);
		}
		queryExecute.setTableScript(tableScript);
		try {
			QueryExecuteThread importThread;
			importThread = new QueryExecuteThread(manager.getPageComponent(), oraController, "Importing", queryExecute);
			importThread.execute();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(manager.getPageComponent(), e.getMessage(), "Problem Importing Data",
					JOptionPane.WARNING_MESSAGE);
		}
		return true;
	}

	public static abstract class TableWizardManager extends WizardPageManager {
		TablePageController tablePageController;

		public TableWizardManager(TablePageController tablePageController, String wizardName, WizardPageManager prevManager) {
			super(tablePageController.getOraController(), wizardName, prevManager);
			this.tablePageController = tablePageController;
		}

		public abstract TableScript createTableScript() throws Exception;

		/**
		 * Chooses the executor by file type: an Excel executor, or a CSV executor given the
		 * subclass's delimiter. The delimiter is requested only in the CSV case.
		 */
		public QueryExecute createQueryExecute() {
			QueryExecute queryExecute = null;
			if (isExcel()) {
				queryExecute = new QueryExecute.QueryExecuteExcel();
			} else {
				QueryExecute.QueryExecuteCSV csvQueryExecute = new QueryExecute.QueryExecuteCSV();
				queryExecute = csvQueryExecute;
				csvQueryExecute.setDelimiter(getFileDelimiter());
			}

			return queryExecute;
		}

		public abstract char getFileDelimiter();

		public abstract boolean isExcel();

		@Override
		public boolean clickFinish() {
			return tablePageController.runImporter(this);
		}

		public TablePageController getTablePageController() {
			return tablePageController;
		}

	}

	public OraController getOraController() {
		return oraController;
	}

	/**
	 * The display text is returned by toString, and the mode selector page uses it as the label of
	 * its radio buttons.
	 */
	public enum Mode {
		SINGLE("Single mode: columns contain node IDs, but not node class IDs"), MULTI(
				"Multi mode: columns contain both node IDs and node class IDs");
		String displayName;

		Mode(String s) {
			this.displayName = s;
		}

		@Override
		public String toString() {
			return displayName;
		}
	};

	public Mode getMode() {
		return mode;
	}

	/**
	 * Setting the mode also chooses the mode selector's next page: SINGLE leads to
	 * singleModeManager, and any other value, null included, leads to multiModeManager. If no
	 * selector is registered, only the field changes.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		if (modeSelectorManager != null) {
			if (mode == Mode.SINGLE) {
				modeSelectorManager.setNextPage(singleModeManager);
			} else {
				modeSelectorManager.setNextPage(multiModeManager);
			}
		}
	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixManager() {
		return selectMetaMatrixManager;
	}

	/**
	 * This method and the two below delegate to selectMetaMatrixManager, which must be set first.
	 */
	public boolean isCreateNewMetaMatrix() {
		return getSelectMetaMatrixManager().isCreateNewMetaMatrix();
	}

	public String getCreateNewMetaMatrixId() {
		return getSelectMetaMatrixManager().getCreateNewMetaMatrixId();
	}

	public DynamicMetaNetwork getMetaMatrixToExtend() {
		return getSelectMetaMatrixManager().getMetaMatrixToExtend();
	}

	public void setSelectMetaMatrixManager(SelectMetaMatrixPageManager selectMetaMatrixManager) {
		this.selectMetaMatrixManager = selectMetaMatrixManager;
	}

}
