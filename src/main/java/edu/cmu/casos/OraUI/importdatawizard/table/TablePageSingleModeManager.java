/*
 * Builds the single-mode table import page and turns its column choices into a TableScript. The
 * page is built on first request and holds a file chooser, which loads headers into a shared
 * HeaderListModel, and a ControlPanel for assigning column roles. The same model answers the
 * delimiter and Excel checks used to pick the executor. On finish, the script from the panel is
 * given the target meta-network id, and the controller then runs the import.
 */
package edu.cmu.casos.OraUI.importdatawizard.table;

import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.importcsvtable.view.ControlPanel;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TablePageSingleModeManager extends TablePageController.TableWizardManager {
	protected TablePageController tablePageController;
	protected HeaderListModel headerListModel;
	protected TablePage tablePage;
	protected WizardManager wizardManager;

	public TablePageSingleModeManager(TablePageController tablePageController, String name, WizardPageManager prevManager,
			WizardManager wizardManager) {
		super(tablePageController, name, prevManager);
		this.tablePageController = tablePageController;
		this.wizardManager = wizardManager;
		// Each manager has one header model, shared with the control panel and read by
		// getFileDelimiter and isExcel.
		headerListModel = new HeaderListModel();
	}

	@Override
	public TableScript createTableScript() throws Exception {
		// getPageComponent must have built tablePage before this is called.
		TableScript script = tablePage.createTableScript();
		setSelectedMetaMatrix(script);
		return script;
	}

	/**
	 * Writes the target id into the script's first meta-matrix script, which must exist. The id is
	 * the new id when a new meta-network is being created, and otherwise the id of the network to
	 * extend. With neither available it throws, and runImporter reports the message in a dialog
	 * and returns false.
	 */
	public void setSelectedMetaMatrix(TableScript script) throws Exception {
		TableScript.MetaMatrixScript metaMatrixScript = script.getMetaMatrixScripts()
				.get(0);
		if (getTablePageController().isCreateNewMetaMatrix()) {
			metaMatrixScript.id = getTablePageController().getCreateNewMetaMatrixId();
		} else {
			DynamicMetaNetwork metaNetwork = getTablePageController().getMetaMatrixToExtend();
			if (metaNetwork != null) {
				metaMatrixScript.id = metaNetwork.getId();
			} else {
				throw new Exception("No input meta-network was specified for the TableScript to extend.");
			}
		}
	}

	@Override
	public void clickNext() {

	}

	@Override
	public void finishActionPerformed() {
		// The boolean returned by clickFinish is discarded here.
		clickFinish();
	}

	@Override
	public void resetWizardManager() {
		// Finish is enabled on this page, whereas the mode selector page disables it.
		wizardManager.setFinishable(true);
	}
	
	@Override
	public JComponent getPageComponent() {
		if (tablePage == null) {
			tablePage = new TablePage();
		}
		return tablePage;
	}

	@Override
	public char getFileDelimiter() {
		return headerListModel.getDelimiter();
	}

	public class TablePage extends JComponent {
		TableResultsFileChooserTextField fileChooser;
		ControlPanel controlPanel;

		public TablePage() {
			createControls();
			layoutControls();
		}

		private void createControls() {
			fileChooser = new TableResultsFileChooserTextField(oraController);
			fileChooser.setEnableTextField(false);
			fileChooser.setLabel("");
			// Choosing a file reloads the control panel from that file.
			fileChooser.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					loadFile(fileChooser.getFilename());
				}
			});
			controlPanel = new ControlPanel(oraController, headerListModel);
		}

		protected void layoutControls() {
			setLayout(new BorderLayout());

			Box vBox = Box.createVerticalBox();
			vBox.add(WindowUtils
					.alignLeft("<html><b>Step 1:</b> Select a file containing table data <b>with</b> column headers:"));
			vBox.add(Box.createVerticalStrut(3));
			vBox.add(WindowUtils.alignLeft(fileChooser));
			vBox.add(Box.createVerticalStrut(5));

			add(vBox, BorderLayout.NORTH);
			add(controlPanel, BorderLayout.CENTER);
		}

		public TableScript createTableScript() throws Exception {
			return controlPanel.createTableScript();
		}

		void loadFile(String filename) {
			controlPanel.populate(filename);
		}

	}

	@Override
	public boolean isExcel() {
		return headerListModel.isExcel();
	}

}
