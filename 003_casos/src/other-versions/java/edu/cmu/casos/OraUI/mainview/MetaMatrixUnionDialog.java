/*
 * Drives a three-step wizard that builds a union of meta-networks. The first page chooses the
 * sources: either loaded meta-networks or a directory. The second chooses nodesets and networks,
 * and the last holds two union-method pages. On apply, a fresh parameter object is filled first by
 * the nodes-and-networks page and then by whichever method page is current. It is then validated
 * and handed, with the sources, to a background task. processUnionResults reports the outcome,
 * lets the user keep a partial result, and adds an unsaved non-empty union to the dataset model.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.CasosFolderChooser;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class manages the dialog for creating a union of meta-networks.
 */
public class MetaMatrixUnionDialog extends MultiplePagelistCasosDialog {
	/**
	 * Source page; its directory flag decides whether node and network choices are read and
	 * whether the task receives a directory or a meta-network list.
	 */
	private final SelectMetaNetworksPage selectMetaNetworksPage;
	private final SelectNodesAndNetworksPage selectNodesAndNetworksPage;
	/**
	 * This page and the automap page share the third page list, so applyClicked reads only the one
	 * that is current when apply is pressed.
	 */
	private final GeneralUnionPage generalUnionPage;
	private final AutomapUnionPage automapUnionPage;

	public MetaMatrixUnionDialog(final OraFrame parent) {
		super(parent, 2);
		setTitle("Meta-Network Union");
		getContentPane().setBackground(Color.white);

		selectMetaNetworksPage = new SelectMetaNetworksPage(this);
		selectNodesAndNetworksPage = new SelectNodesAndNetworksPage(this);
		generalUnionPage = new GeneralUnionPage(this);
		automapUnionPage = new AutomapUnionPage(this);

		// Each addPageList call creates one step; the third call passes two pages, which become
		// alternatives within that step.
		super.addPageList("Select the meta-networks to union",
				"Select the meta-networks to union from either those already loaded or from a directory.",
				selectMetaNetworksPage);
		super.addPageList("Select nodesets and networks",
				"Select the nodesets and networks to include in the union. If loading from a directory, then all nodesets and networks will be used.",
				selectNodesAndNetworksPage);
		super.addPageList("Select a union method to run", "",
				generalUnionPage,
				automapUnionPage);
	}

	private void setStatus(final String status) {
		// TODO IMPLEMENT
	}

	/**
	 * Handles a finished union. A null result, or an error with no meta-network, ends with an
	 * error message. An error with a partial meta-network asks the user; only No stops here, while
	 * Yes or closing the prompt falls through to the normal path. A count of zero gives a warning.
	 * Any other count gives a success message and may add the result to the dataset model.
	 */
	public void processUnionResults(final UnionAlgorithms.UnionParameters parameters, final UnionAlgorithms.UnionResult unionResult) {
		if (unionResult == null) {
			JOptionPane.showMessageDialog(this, "<html>There was a union error. The union is canceled.", "Union Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (unionResult.isError()) {
			if (unionResult.metaMatrix == null) {
				JOptionPane.showMessageDialog(this, "<html>There was a union error:<br><br>"+
						unionResult.errorMessage + "<html><br>No union was created.",
						"Union Error",
						JOptionPane.ERROR_MESSAGE);
				setStatus("Error.");
				return;
			}

			// Ask the user if they want to keep the meta-network even though it is an error.
			final int choice = JOptionPane.showConfirmDialog(this, "<html>There was a union error:<br><br>"+
					unionResult.errorMessage + "<html><br>Do you want to keep the partial result?", "Union Error", JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.NO_OPTION) {
				setStatus("Error.");
				return;
			}
		}
		
		if (unionResult.count == 0) {
			// There was no error but the union was empty.
			JOptionPane.showMessageDialog(this, "<html>There were no networks in the union.", "Empty Union", JOptionPane.WARNING_MESSAGE);
		}
		else {
			// There was no error and the union was not empty.
			JOptionPane.showMessageDialog(this, "<html>The union was successful.", "Success", JOptionPane.INFORMATION_MESSAGE);
			// Only an empty save file name adds the result to the loaded datasets, with the id
			// Consolidated when semanticNetworks is set and Union otherwise; a non-empty name
			// skips this step.
			if (parameters.unionSaveFilename.isEmpty()) {
				unionResult.metaMatrix.setId(parameters.semanticNetworks ? "Consolidated" : "Union");
				controller.getDatasetModel().add(unionResult.metaMatrix);
			}
		}
	}

	@Override
	protected void setDefaultBounds() {
		this.setBounds(0, 0, 600, 500);
	}

	@Override
	protected void dialogOpened() {
		super.dialogOpened();
		// Refills the source page on every open, after the base class has run its own opening
		// steps.
		selectMetaNetworksPage.populate();
	}


	/**
	 * Set the union parameters from the pages and validate them.
	 * Next, start a BackgroundUnionTask which performs the union in the background.
	 */
	@Override
	protected void applyClicked() {
		final UnionAlgorithms.UnionParameters up = new UnionAlgorithms.UnionParameters();

		// Node and network ids are read only for loaded sources; for a directory they stay unset,
		// matching the page text that says all nodesets and networks are used.
		if (!selectMetaNetworksPage.isDirectorySelected()) {
			selectNodesAndNetworksPage.setUnionParameters(up);
		}

		// Update the union parameters and validation by calling the apply or validate methods of the page. 
		final IUnionParameterPage page = (IUnionParameterPage)this.getCurrentPage();
		page.setUnionParameters(up);
		// A failed validation leaves the dialog open and starts no task; per the interface
		// contract, the page shows its own message.
		if (!page.validateUnionParameters()) {
			return;
		}

		final BackgroundUnionTask union = new BackgroundUnionTask(this, up);
		// The task gets either the directory or the selected list, never both, chosen by the same
		// directory flag as above.
		if (selectMetaNetworksPage.isDirectorySelected()) {
			union.setUnionDirectory(selectMetaNetworksPage.getDirectory());
		}
		else {
			union.setMetaMatrixList(getSelectedMetaMatrixList());
		}

		union.execute();
	}


	@Override
	protected void closeClicked() {
	}

	public List<MetaMatrix> getSelectedMetaMatrixList() {
		return selectMetaNetworksPage.getSelectedMetaMatrixList();
	}


	/** This is the control for choosing the source of the union data. */
	public static class DataSetControl extends JPanel {
		/**
		 * Owner window for the folder chooser opened by Browse.
		 */
		private final Component parent;
		/**
		 * Supplies the preferences model the folder chooser is built from.
		 */
		private final OraController oraController;

		private JRadioButton directorySourceButton;
		private JButton directoryBrowserButton;
		private JTextField directoryBrowserField;
		private JRadioButton loadedSourceButton;
		private JRadioButton selectedSourceButton;

		public DataSetControl(final Component parent, final OraController oraController) {
			// Controls are created before grouping and layout because both use the fields. The
			// three radio buttons share one group, so at most one source is selected. The
			// directory field and Browse button follow the directory button through
			// ButtonTriggerEnable and start disabled. All meta-networks is the default choice.
			super(new BorderLayout());
			this.parent = parent;
			this.oraController = oraController;

			createControls();
			layoutControls();

			final ButtonGroup group = new ButtonGroup();
			group.add(directorySourceButton);
			group.add(loadedSourceButton);
			group.add(selectedSourceButton);

			final ButtonTriggerEnable enableCtrl = new ButtonTriggerEnable(directorySourceButton);
			enableCtrl.addReceiver(directoryBrowserField);
			enableCtrl.addReceiver(directoryBrowserButton);
			enableCtrl.enableReceivers(false);

			loadedSourceButton.setSelected(true);
		}

		/**
		 * Calls setSelected(false) whatever the enabled value, so enabling the button also clears
		 * its selection request.
		 */
		public void setUnionSelectedEnabled(boolean enabled) {
			this.selectedSourceButton.setEnabled(enabled);
			this.selectedSourceButton.setSelected(false);
		}

		public void setUnionLoadedEnabled(boolean enabled) {
			this.loadedSourceButton.setEnabled(enabled);
			this.loadedSourceButton.setSelected(false);
		}

		private void createControls() {
			this.loadedSourceButton = new JRadioButton("All meta-networks");
			this.selectedSourceButton = new JRadioButton("Only meta-networks currently selected");

			this.directorySourceButton = new JRadioButton("All files in the directory: ");
			this.directoryBrowserButton = new JButton("Browse...");
			// Browse opens a directory-only chooser; only an approved choice overwrites the text
			// field, so cancelling keeps the earlier path.
			this.directoryBrowserButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					CasosFolderChooser chooser = new CasosFolderChooser(oraController.getPreferencesModel());
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					final int option = chooser.showOpenDialog(parent);

					if (option == JFileChooser.APPROVE_OPTION) {
						directoryBrowserField.setText(chooser.getSelectedFile().getAbsolutePath());
					}
				}
			});
			this.directoryBrowserField = new JTextField();
		}

		private void layoutControls() {
			final Box buttonPanel = Box.createVerticalBox();
			buttonPanel.add(WindowUtils.alignLeft(loadedSourceButton));
			buttonPanel.add(WindowUtils.alignLeft(selectedSourceButton));
			buttonPanel.add(WindowUtils.alignLeft(directorySourceButton));

			final Box add = Box.createHorizontalBox();
			add.add(directoryBrowserField);
			add.add(directoryBrowserButton);
			// The field and Browse button sit in one row, indented by 25 under the directory radio
			// button.
			buttonPanel.add(WindowUtils.indentLeft(add, 25));

			add(WindowUtils.alignLeft(buttonPanel), BorderLayout.NORTH);
		}

		public boolean isUseSelected() {
			return this.selectedSourceButton.isSelected();
		}

		public boolean isUseLoaded() {
			return this.loadedSourceButton.isSelected();
		}

		public boolean isUseDirectory() {
			return this.directorySourceButton.isSelected();
		}

		public String getDirectory() {
			// The separator is always appended, so a field holding data comes back as data
			// followed by OraConstants.FILE_SEPARATOR.
			return this.directoryBrowserField.getText()+OraConstants.FILE_SEPARATOR;
		}
	}

	/**
	 * Components that implement this interface have parameters for the union.
	 */
	static interface IUnionParameterComponent {
		/** Set the union parameters contained in the panel into the up parameter. */
		public void setUnionParameters(UnionAlgorithms.UnionParameters up);
	}

	/**
	 * Pages that implement this interface have parameters for the union and the
	 * validateUnionParameters() method can validate them.
	 */
	static interface IUnionParameterPage extends IUnionParameterComponent {
		/**
		 * Validate parameters and show a message if they are not valid.
		 * @return true if the parameters are ok.
		 */
		public boolean validateUnionParameters();
	}
}
