/*
 * Wizard that unions meta-networks, taken from those loaded or from a directory, with either a
 * general or an automap union method. Apply fills one UnionParameters object, first from the
 * nodeset and network page when no directory is used and then from the current method page, and
 * starts a BackgroundUnionTask only if that page validates the parameters. processUnionResults
 * reports a union's outcome to the user and adds an in-memory result to the dataset model. The two
 * interfaces are the contract the parameter pages fulfil, and DataSetControl is a panel for
 * choosing the source of meta-networks.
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
import java.io.File;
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
 * Dialog for doing a union of meta-matrices. The union may be a general union, or use the automap algorithm.
 *
 */
public class MetaMatrixUnionDialog extends MultiplePagelistCasosDialog {

	
	/**
	 * A component that sets some of the union parameters.
	 *
	 */
	interface IUnionParameterComponent {
		/**
		 * @param unionParameters - This object is modified with the settings of the component.
		 */
		public void setUnionParameters(final UnionAlgorithms.UnionParameters unionParameters);
	}
	
	/**
	 * A page that sets some of the union parameters and can validate them.
	 */
	interface IUnionParameterPage extends IUnionParameterComponent {
		/**
		 * @return
		 *   true if the page has valid union parameter settings
		 */
		public boolean validateUnionParameters();		
	}
	
	private final SelectMetaNetworksPage selectMetaNetworksPage;
	private final SelectNodesAndNetworksPage selectNodesAndNetworksPage;

	private final GeneralUnionPage generalUnionPage;
	private final AutomapUnionPage automapUnionPage;
	
	public MetaMatrixUnionDialog(final OraFrame oraFrame) {
		super(oraFrame, 2);
		this.setTitle("Meta-Network Union");
		getContentPane().setBackground(Color.WHITE);

		selectMetaNetworksPage = new SelectMetaNetworksPage(this);
		selectNodesAndNetworksPage = new SelectNodesAndNetworksPage(this);
		generalUnionPage = new GeneralUnionPage(this);
		automapUnionPage = new AutomapUnionPage(this);
		
		super.addPageList("Select the meta-networks to union",
				"Select the meta-networks to union from either those already loaded or from a directory.",
				selectMetaNetworksPage
		);
		super.addPageList("Select nodesets and networks",
				"Select the nodesets and networks to include in the union. If loading from a directory, then all nodesets and networks will be used.",
				selectNodesAndNetworksPage
		);
		super.addPageList("Select a union method to run",
				"",
				generalUnionPage,
				automapUnionPage
		);
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 600, 500);
	}


	/**
	 * @return The metamatrices selected in the <code>SelectMetaNetworksPage</code>.
	 */
	public List<MetaMatrix> getSelectedMetaMatrixList() {
		return selectMetaNetworksPage.getSelectedMetaMatrixList();
	}
	
	private void setStatus(final String status) {
	}
	
	/**
	 * Cases: a null result shows an error and nothing more; an error with no meta-matrix shows the
	 * message and stops; an error with a partial result asks whether to keep it; a count of zero
	 * warns; otherwise success is reported.
	 */
	public void processUnionResults(final UnionAlgorithms.UnionParameters unionParameters, final UnionAlgorithms.UnionResult result) {
		
		if (result == null) {
			JOptionPane.showMessageDialog(
					MetaMatrixUnionDialog.this,
					"<html>There was a union error. The union is canceled.",
					"Union Error",
					JOptionPane.ERROR_MESSAGE
			);
		} else if (result.isError()) {
			if (result.metaMatrix == null) {
				JOptionPane.showMessageDialog(MetaMatrixUnionDialog.this,
						  "<html>There was a union error:<br><br>" + result.errorMessage + "<html><br>No union was created.",
			    		  "Union Error",
			    		  JOptionPane.ERROR_MESSAGE);
				setStatus("Error.");
				return;
			} else {
				int response = JOptionPane.showConfirmDialog(MetaMatrixUnionDialog.this,
						  "<html>There was a union error:<br><br>" + result.errorMessage + "<html>" +
						  "<br>Do you want to keep the partial result?",
						  "Union Error",
						  JOptionPane.YES_NO_OPTION);
				// Only an explicit No discards the partial result; Yes or closing the prompt goes
				// on to the count check.
				if (response == JOptionPane.NO_OPTION) {
					setStatus("Error.");
					return;
				}
			}
		}
		// A zero count stops here even for a kept partial result, so nothing is added to the
		// dataset.
		if (result != null && result.count == 0) {
			JOptionPane.showMessageDialog(MetaMatrixUnionDialog.this,
					"<html>There were no networks in the union.",
		    		"Empty Union",
		    		JOptionPane.WARNING_MESSAGE);
			return;
		} else if (result != null) {
			JOptionPane.showMessageDialog(MetaMatrixUnionDialog.this,
					"<html>There were " + result.count + " networks in the union.",
		    		"Success",
		    		JOptionPane.INFORMATION_MESSAGE);
			// An empty save filename means the union was kept in memory, so it is named and added
			// here; for example semanticNetworks true gives the id "Consolidated".
			if (unionParameters.unionSaveFilename.isEmpty()) {
				result.metaMatrix.setId(unionParameters.semanticNetworks ? "Consolidated" : "Union");
				controller.getDatasetModel().add(result.metaMatrix);
			}
		}
		
	}
	
	@Override
	protected void dialogOpened() {
		super.dialogOpened();
		selectMetaNetworksPage.populate();
	}

	@Override
	protected void applyClicked() {
		
		// All the common parameters.
		UnionAlgorithms.UnionParameters unionParameters = new UnionAlgorithms.UnionParameters();
		
		// Get the selected list of nodesets and networks.
		if (! selectMetaNetworksPage.isDirectorySelected()) {
			// Skipped for a directory source, where every nodeset and network is used as the page
			// description says.
			selectNodesAndNetworksPage.setUnionParameters(unionParameters);
		}
		
		// Get the parameters selected by the current page.
		IUnionParameterPage unionParameterPage = (IUnionParameterPage)getCurrentPage();
		unionParameterPage.setUnionParameters(unionParameters);
		
		if (unionParameterPage.validateUnionParameters()) {
			
			// Run the union in the background.
			BackgroundUnionTask task = new BackgroundUnionTask(this, unionParameters);
			// Exactly one source is handed to the task: the directory path, or the selected
			// meta-networks.
			if (selectMetaNetworksPage.isDirectorySelected()) {
				task.setUnionDirectory(selectMetaNetworksPage.getDirectory());
			} else {
				task.setMetaMatrixList(getSelectedMetaMatrixList());
			}
			task.execute();
		}
	}

	@Override
	protected void closeClicked() {
	}
	/**
	 * Control for setting the source of the dataset
	 *
	 */
	public static class DataSetControl extends JPanel {
		private final Component parent;
		private final OraController oraController;
		private JRadioButton directorySourceButton;
		private JButton directoryBrowserButton;
		private JTextField directoryBrowserField;
		private JRadioButton loadedSourceButton;
		private JRadioButton selectedSourceButton;

		public DataSetControl(Component parent, OraController oraController) {
			super(new BorderLayout());
			this.parent = parent;
			this.oraController = oraController;
			createControls();
			layoutControls();
			
			// The group makes the three source choices mutually exclusive.
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(directorySourceButton);
			buttonGroup.add(loadedSourceButton);
			buttonGroup.add(selectedSourceButton);
			// The directory field and browse button are registered as receivers of the directory
			// choice and start disabled, matching the initial choice of all loaded meta-networks.
			ButtonTriggerEnable triggerEnable = new ButtonTriggerEnable(directorySourceButton);
			triggerEnable.addReceiver(directoryBrowserField);
			triggerEnable.addReceiver(directoryBrowserButton);
			triggerEnable.enableReceivers(false);
			loadedSourceButton.setSelected(true);
		}

		public void setUnionSelectedEnabled(boolean enable) {
			selectedSourceButton.setEnabled(enable);
			selectedSourceButton.setSelected(false);
		}

		public void setUnionLoadedEnabled(boolean enable) {
			loadedSourceButton.setEnabled(enable);
			loadedSourceButton.setSelected(false);
		}
		
		private void createControls() {
			loadedSourceButton = new JRadioButton("All meta-networks");
			selectedSourceButton = new JRadioButton(
					"Only meta-networks currently selected");
			directorySourceButton = new JRadioButton("All files in the directory: ");

			directoryBrowserButton = new JButton("Browse...");
			directoryBrowserButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// The folder chooser is built with the application's preferences model and
					// accepts directories only.
					CasosFolderChooser fileChooser = new CasosFolderChooser(oraController.getPreferencesModel());
					fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					int response = fileChooser.showOpenDialog(parent);
					// Cancelling the chooser leaves the field unchanged.
					if (response == JFileChooser.APPROVE_OPTION) {
						File directory = fileChooser.getSelectedFile();
						directoryBrowserField.setText(directory.getAbsolutePath());
					}
				}
			});

			directoryBrowserField = new JTextField();
		}

		private void layoutControls() {
			Box buttonBox = Box.createVerticalBox();
			buttonBox.add(WindowUtils.alignLeft(loadedSourceButton));
			buttonBox.add(WindowUtils.alignLeft(selectedSourceButton));
			buttonBox.add(WindowUtils.alignLeft(directorySourceButton));
			Box directoryBox = Box.createHorizontalBox();
			directoryBox.add(directoryBrowserField);
			directoryBox.add(directoryBrowserButton);
			buttonBox.add(WindowUtils.indentLeft(directoryBox, 25));

			add(WindowUtils.alignLeft(buttonBox), BorderLayout.NORTH);
		}

		/**
		 * @return true if use the selected record in the dataset tree.
		 */
		public boolean isUseSelected() {
			return selectedSourceButton.isSelected();
		}

		/**
		 * @return true if use all of the records in the dataset tree.
		 */
		public boolean isUseLoaded() {
			return loadedSourceButton.isSelected();
		}

		/**
		 * @return true if use all records in the dataset directory.
		 */
		public boolean isUseDirectory() {
			return directorySourceButton.isSelected();
		}

		/**
		 * @return the chosen directory, ending with a file separator.
		 */
		public String getDirectory() {
			// The separator is appended to whatever the field holds: "/data/nets" becomes
			// "/data/nets" plus the separator, and an empty field yields the separator alone.
			return directoryBrowserField.getText() + OraConstants.FILE_SEPARATOR;
		}
	}
}
