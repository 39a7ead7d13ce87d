package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importattributes.AttributeImporter;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is the wizard page for importing an AutoMap thesaurus file as node
 * alias attributes.
 *
 */
public class AutomapThesaurusPageManager extends WizardPageManager {
	// Reference to the GUI for this page
	protected AutomapThesaurusPage automapThesaurusPage;
	protected WizardManager wizardManager;
	private static final String INSTRUCTIONS = "<html>" +
					"<html>Each thesaurus entry will be added as an alias attribute of the node.";

	public AutomapThesaurusPageManager(OraController oraController, String label, WizardPageManager previousPage,
			WizardManager wizardManager) {
		super(oraController, label, previousPage);
		this.wizardManager = wizardManager;
	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
		return (SelectMetaMatrixPageManager) this.getPreviousPage();
	}

	@Override
	public boolean clickFinish() {
// Collect the user settings from the GUI
		List<MetaMatrix> multiMetaMatrices = getSelectMetaMatrixPageManager().getMultiMetaMatrices();
		// With no meta-networks selected there is nothing to import into, so Finish fails without
		// showing a message.
		if (multiMetaMatrices.isEmpty()) {
			return false;
		}
		AttributeImporter importer = new AttributeImporter();
		try {
			final File file = new File(automapThesaurusPage.getFilename());
			for (final MetaMatrix metaMatrix : multiMetaMatrices) {
				// Null when no file has been chosen, because the combo box is filled only in
				// loadFile; every lookup then gives null and nothing is imported.
				final Nodeset nodeset = metaMatrix.getNodeset(automapThesaurusPage.getSelectedNodesetId());
				// Meta-networks that lack the chosen node class are skipped without any message.
				if (nodeset != null) {
					// An exception stops the loop, so earlier meta-networks keep their aliases and
					// later ones get none.
					importer.importAutomapThesaurus(file, nodeset);
				}
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "<html>An error occurred when opening file: <br>"
							+ automapThesaurusPage.getFilename() + "<br><br>Please check the file and try again.",
					"Error Opening File", JOptionPane.WARNING_MESSAGE);
			return false;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"An unexpected error occured. Some or all of the attributes may not have been loaded.",
					"Unexpected Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	// clickNext method not needed for this page
	@Override
	public void clickNext() {
	}

	// User has clicked the Finish button	
	@Override
	public void finishActionPerformed() {
// Use the data in users selections to import the file
		clickFinish();
	}

	// We have returned from a later page, so reset wizard manager back to enabling finish
	@Override
	public void resetWizardManager() {
		wizardManager.setFinishable(true);
	}

	// Get the GUI for this page
	@Override
	public JComponent getPageComponent() {
		// Created lazily on first request and reused after that; clickFinish expects this to have
		// run first.
		if (automapThesaurusPage == null) {
			automapThesaurusPage = new AutomapThesaurusPage();
		}
		return automapThesaurusPage;
	}

	/*
	 * This is the inner JComponent for the page gui
	 */
	public class AutomapThesaurusPage extends JComponent {

		// GUI for choosing a file
		CasosFileChooserTextField fileChooser;
		JComboBox nodesetSelector;

		AutomapThesaurusPage() {
			createControls();
			layoutControls();
		}

		public String getFilename() {
			return fileChooser.getFilename();
		}

		public String getSelectedNodesetId() {
			return (String) nodesetSelector.getSelectedItem();
		}

		// Built the GUI elements
		private void createControls() {
// Chooser to get the file to import
			this.fileChooser = new CasosFileChooserTextField(oraController);
			fileChooser.setEnableTextField(false);
			fileChooser.setLabel("");
			fileChooser.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					loadFile(fileChooser.getFilename());
				}
			});
			nodesetSelector = new JComboBox();
		}

		// Layout the controls for this page
		protected void layoutControls() {
			setLayout(new BorderLayout());

			Box box = Box.createVerticalBox();
			// file chooser
			box.add(WindowUtils.alignLeft(INSTRUCTIONS));
			box.add(Box.createVerticalStrut(5));
			box.add(WindowUtils.alignLeft("<html><b>Step 1:</b> Select an attributes file:"));
			box.add(Box.createVerticalStrut(3));
			box.add(WindowUtils.alignLeft(fileChooser));
			box.add(Box.createVerticalStrut(10));
			box.add(WindowUtils.alignLeft("<html><b>Step 2:</b> Select a node class to add the attributes to:"));
			box.add(Box.createVerticalStrut(3));
			box.add(WindowUtils.alignLeft(nodesetSelector));

			add(box, BorderLayout.NORTH);

		}

		void loadFile(String filename) {
// update the nodesetSelector
			nodesetSelector.removeAllItems();
			// Only node classes shared by all meta-networks are offered, so the single chosen id
			// exists in every one of them, although the null check in clickFinish still covers a
			// missing one.
			List<String> intersectionNodesets = AttributePageManager.computeIntersectionNodesets(getSelectMetaMatrixPageManager().getMultiMetaMatrices());
			for (String nodesetId : intersectionNodesets) {
				nodesetSelector.addItem(nodesetId);
			}
			// The first entry is selected whenever any exist, so Finish has a node class to use by
			// default.
			if (nodesetSelector.getItemCount() > 0) {
				nodesetSelector.setSelectedIndex(0);
			}
		}
	}
}
