/*
 * Builds the simulator dialog: a workflow tree on the left and a workflow editor on the right,
 * with next/previous buttons in the status area. All three panels share one WorkflowController
 * wrapping the given DynadsController and are registered as its listeners before it is
 * initialized. The Okay button is hidden, so the buttons panel drives navigation. main launches
 * the dialog on its own and ends the program when it closes.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.orgahead.controller.DynadsController;
import edu.cmu.casos.orgahead.controller.OrgAheadController;

import info.clearthought.layout.TableLayout;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class DynadsDialog extends OkayCancelCasosDialog {
	private final WorkflowController controller;
	private WorkflowTreePanel workflowSelectorPanel;
	private WorkflowEditorPanel workflowEditorPanel;
	private NextPreviousButtonPanel buttonPanel;

	public DynadsDialog(JFrame parent, PreferencesModel preferencesModel, DynadsController controller) {
		super(parent, preferencesModel);
		// Each DynadsDialog builds its own WorkflowController around the given DynadsController.
		this.controller = new WorkflowController(controller);

		workflowSelectorPanel = new WorkflowTreePanel(this.controller);
		workflowEditorPanel = new WorkflowEditorPanel(this.controller);
		buttonPanel = new NextPreviousButtonPanel(this.controller);
		this.controller.addEventListener(workflowSelectorPanel);
		this.controller.addEventListener(workflowEditorPanel);
		this.controller.addEventListener(buttonPanel);
		// Called only after all three listeners are registered, so any event that initialize fires
		// reaches every panel.
		this.controller.initialize();

		this.setTitle("Dynads Simulator");
		
		createCenterPanel();
		super.setVisibleOkayButton(false);
		// Right-aligns the next/previous buttons in the south status area, where the hidden Okay
		// button would have been.
		super.setSouthStatusComponent(WindowUtils.wrapRight(buttonPanel));
	}

	private void createCenterPanel() {
		// Two columns in one row: the tree takes its preferred width and the editor fills the
		// rest, with a 10-pixel gap between them.
		double[][] layout = {
				{ TableLayout.PREFERRED, TableLayout.FILL },
				{ TableLayout.FILL } };
		TableLayout tableLayout = new TableLayout(layout);
		tableLayout.setHGap(10);
		JPanel panel = new JPanel(tableLayout);

		panel.add(workflowSelectorPanel, "0,0");
		panel.add(workflowEditorPanel, "1,0");
		setCenterComponent(panel);
	}
	
	protected void setDefaultBounds() {
		// Places the dialog at the screen origin, 600 pixels wide and 500 high.
		this.setBounds(0, 0, 600, 500);
	}
	
	public static void main(String[] argv) throws Exception {
		WindowUtils.setNativeLookAndFeel();

		try {
			OraController oraController = new OraController(null);
			OrgAheadController orgaheadController = new OrgAheadController(oraController);
			DynadsController dynadsController = new DynadsController(orgaheadController);

			// Runs with no parent frame and a null preferences model.
			DynadsDialog dynadsDialog = new DynadsDialog(null, null, dynadsController);
			// Exit the application when the dialog is closed.
			dynadsDialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});
			dynadsDialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
