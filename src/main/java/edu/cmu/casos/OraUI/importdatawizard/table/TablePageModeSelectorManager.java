/*
 * Shows the transition page where the user picks single or multi mode before reaching the table
 * page. Clicking either radio button calls setMode on the shared controller, which points this
 * page's next page at the matching manager. Finish stays disabled while this page is active, since
 * both the finish action and the reset turn it off.
 */
package edu.cmu.casos.OraUI.importdatawizard.table;

import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class TablePageModeSelectorManager extends WizardPageManager {
	protected TablePageController tablePageController;
	protected SelectModePage pageComponent;

	public TablePageModeSelectorManager(TablePageController tablePageController, String wizardName,
			WizardPageManager prevManager, WizardManager wizardManager) {
		super(tablePageController.getOraController(), wizardName, prevManager);
		this.tablePageController = tablePageController;
		// wizardManager is inherited. It is stored here because finishActionPerformed and
		// resetWizardManager both use it.
		this.wizardManager = wizardManager;
		// The page is built eagerly, once for each manager.
		pageComponent = new SelectModePage();
	}

	@Override
	public boolean clickFinish() {
		// Never called - this a transition page
		return false;
	}

	/**
	 * Does nothing. The page that follows is whichever page setMode last set as the next page.
	 */
	@Override
	public void clickNext() {

	}

	@Override
	public void finishActionPerformed() {
		wizardManager.setFinishable(false);
	}

	@Override
	public JComponent getPageComponent() {
		return pageComponent;
	}

	@Override
	public void resetWizardManager() {
		wizardManager.setFinishable(false);
	}

	public class SelectModePage extends JPanel {
		final private String INSTRUCTIONS = "<html>Select the type of data your table contains:";
		private JRadioButton singleModeCheckbox;
		private JRadioButton multiModeCheckbox;

		public SelectModePage() {
			createControls();
			layoutControls();
		}

		public boolean isSingleMode() {
			return singleModeCheckbox.isSelected();
		}

		private void createControls() {
			// Single mode starts selected, but building the button does not call setMode, so the
			// controller's mode stays unchanged until a button is clicked.
			singleModeCheckbox = new JRadioButton(TablePageController.Mode.SINGLE.toString(), true);
			singleModeCheckbox.setToolTipText("<html>Each column of your table contains at most<br>"
				+ "one type of node ID.");
			singleModeCheckbox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					tablePageController.setMode(TablePageController.Mode.SINGLE);					
				}
			});
			multiModeCheckbox = new JRadioButton(TablePageController.Mode.MULTI.toString(), false);
			multiModeCheckbox.setToolTipText("<html>The column entry determines the type of node.");
			multiModeCheckbox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					tablePageController.setMode(TablePageController.Mode.MULTI);					
				}
			});
			// The group lets only one of the two buttons be selected at a time.
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(singleModeCheckbox);
			buttonGroup.add(multiModeCheckbox);
		}

		private void layoutControls() {
			setLayout(new BorderLayout());

			Box vBox = Box.createVerticalBox();
			vBox.add(WindowUtils.alignLeft(INSTRUCTIONS));
			vBox.add(Box.createVerticalStrut(10));

			Box box = Box.createVerticalBox();
			box.add(WindowUtils.alignLeft(singleModeCheckbox));
			box.add(Box.createVerticalStrut(5));
			box.add(WindowUtils.alignLeft(multiModeCheckbox));
			// Indents the buttons 25 pixels beneath the instructions.
			box.setBorder(new EmptyBorder(0, 25, 0, 0));
			vBox.add(box);

			add(vBox, BorderLayout.NORTH);
		}
	}
}
