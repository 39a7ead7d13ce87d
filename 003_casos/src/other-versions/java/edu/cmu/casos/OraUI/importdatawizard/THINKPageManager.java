/*
 * Builds a single wizard page that asks for a THINK header file and a directory of message bodies.
 * On finish it parses both with ThinkChatroomConverter into one DynamicMetaNetwork with the id
 * "THINK Chatroom" and adds it to the controller's dataset model. getPageComponent creates the
 * page lazily, and clickFinish reads its choosers, so the page must be built before finish is
 * clicked. Any failure is shown in an error dialog, and the busy cursor on the main frame is
 * cleared in every case.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SavePanel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.parsers.ThinkChatroomConverter;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class THINKPageManager extends WizardPageManager {

	private static final String INSTRUCTIONS = "<html>"
		    + "THINK data consists of a collection of messages, each of which has a header and a body. "
		    + "The header is parsed from a single Excel/CSV file. " 
		    + "The bodies are assumed to have been processed in AutoMap into a single directory containing one dynetml file per message. "
		    + "The body filenames must be the message id. "
		    + "The output is a Dynamic Meta-Network add to ORA-NetScenes.";

	protected THINKThesaurusPage thinkPage;

	public THINKPageManager(OraController controller, String title, WizardPageManager prevPageManager,
			WizardManager wizardManager) {
		super(controller, title, prevPageManager);
		this.wizardManager = wizardManager;
	}

	/**
	 * The cast assumes the wizard placed a SelectMetaMatrixPageManager before this page; any other
	 * previous page makes this throw ClassCastException.
	 */
	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
		return (SelectMetaMatrixPageManager) getPreviousPage();
	}

	/**
	 * Returns true whether or not parsing succeeds; a failure only shows the error dialog.
	 */
	@Override
	public boolean clickFinish() {

		ThinkChatroomConverter thinkParser = new ThinkChatroomConverter();
		try {

			// The busy cursor is set on the main ORA frame rather than the wizard dialog, and the
			// finally block clears it even when parse throws.
			BusyCursor.set(oraController.getOraFrame());

			// Reads both paths from thinkPage, which exists only after getPageComponent has run.
			final DynamicMetaNetwork thinkNetwork = thinkParser.parse(thinkPage.getHeaderFileName(),
					thinkPage.getBodyFolderName());
			thinkNetwork.setId("THINK Chatroom");
 
			oraController.getDatasetModel().add(thinkNetwork);

		} catch (Exception e) {

			// A null parent makes JOptionPane center the dialog on a default frame instead of the
			// wizard; the exception message is appended after an HTML line break.
			JOptionPane
					.showMessageDialog(
							null,
							"<html>An unexpected error occured. Some or all of the attributes may not have been loaded."
									+ "<br>" + e.getMessage(), "Unexpected Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			BusyCursor.clear(oraController.getOraFrame());
		}
		return true;
	}

	@Override
	public void clickNext() {
		// page is final page
	}

	@Override
	public void finishActionPerformed() {
		clickFinish();
	}

	/**
	 * Finish is always enabled because this is the last page (clickNext does nothing).
	 */
	public void resetWizardManager() {
		wizardManager.setFinishable(true);
	}

	/**
	 * Creates the page on first call and returns that same instance afterwards, so the user's
	 * selections survive repeated calls.
	 */
	public JComponent getPageComponent() {
		if (thinkPage == null) {
			thinkPage = new THINKThesaurusPage();
		}
		return thinkPage;
	}

	/**
	 * Inner class so that createControls can reach the enclosing manager's oraController for the
	 * file chooser and the preferences model.
	 */
	private class THINKThesaurusPage extends JComponent {

		private TableResultsFileChooserTextField headerFileChooser;
		private SavePanel.DirectoryBrowser bodyFolderChooser;

		THINKThesaurusPage() {
			createControls();
			layoutControls();
		}

		public String getHeaderFileName() {
			return headerFileChooser.getFilename();
		}

		public String getBodyFolderName() {
			return bodyFolderChooser.getDirectoryName();
		}

		private void createControls() {
			headerFileChooser = new TableResultsFileChooserTextField(oraController);
			headerFileChooser.setLabel("Select a header file: ");
 
			bodyFolderChooser = new SavePanel.DirectoryBrowser(oraController.getPreferencesModel());
			bodyFolderChooser.setTitle("Select a Body Directory");
		}

		protected void layoutControls() {
			this.setLayout(new BorderLayout());

			Box all = Box.createVerticalBox();

			all.add(WindowUtils.alignLeft(INSTRUCTIONS));
			all.add(Box.createVerticalStrut(15));
			all.add(WindowUtils.alignLeft(headerFileChooser));
			all.add(Box.createVerticalStrut(10));
			all.add(WindowUtils.alignLeft(new LabeledComponent("Select a body directory: ", bodyFolderChooser)));

			this.add(all, BorderLayout.NORTH);

		}
	}

}
