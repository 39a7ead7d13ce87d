/*
 * Provides a dialog where the user picks a loaded meta-network, an output format and a save path,
 * then runs the export through a DataExportController. init builds the form, installs a filename
 * check and wires the Export button to computeButtonClicked. The meta-network list is filled once,
 * with the dataset view's selected parent meta-network preselected. On Export, the selections are
 * read from the controls, passed to export, and the outcome is reported in a message box.
 */
package edu.cmu.casos.OraUI.exportdatawizard.view;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.exportdatawizard.controller.DataExportController;
import edu.cmu.casos.OraUI.exportdatawizard.controller.DataExportController.Format;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

@SuppressWarnings("rawtypes")
public class DataExportDialog extends OkayCancelCasosDialog {

	private final String INSTRUCTIONS = "<html>Select a meta-network and then an output format.";
	private final OraController oraController;
	/**
	 * The dialog never calls the controller's setters, so CSV exports from here keep the defaults
	 * and include nodesets, attributes and graphs.
	 */
	private final DataExportController dataExportController = new DataExportController ();
	private final JComboBox metaMatrixSelector = new JComboBox();
	/**
	 * Filled straight from the enum, so its order and labels come from Format.
	 */
	private final JComboBox formatSelector = new JComboBox (Format.values());
	private CasosFileChooserTextField fileChooser;
	
	public DataExportDialog (OraController oraController) {
		super (oraController.getOraFrame(), false, oraController.getPreferencesModel());
		this.oraController = oraController;
		super.setCloseAfterOkay (false);
		super.setTitle ("Data Export Dialog");
		init();
	}
	
	private void init() {
		
		Box mainBox = new Box (BoxLayout.Y_AXIS);
		
		mainBox.add (WindowUtils.alignLeft (INSTRUCTIONS));
		mainBox.add (Box.createVerticalStrut (15));

		// File chooser.
		fileChooser = new CasosFileChooserTextField (oraController);
		fileChooser.setFileChooserType (JFileChooser.SAVE_DIALOG);
		fileChooser.setLabel ("");
		
		AbstractFormPanel formPanel = new AbstractFormPanel();
		formPanel.addLabeledComponent (formPanel, "Meta-network:", metaMatrixSelector);
		formPanel.addLabeledComponent (formPanel, "Output format:", formatSelector);
		formPanel.addLabeledComponent (formPanel, "Output file:", fileChooser);
		mainBox.add (WindowUtils.alignLeft (formPanel));

		// Validate filename.
		super.setValidateListener (new ValidateListener () {
			public boolean validate() {
				if (getSelectedFilename().isEmpty ()) {
					JOptionPane.showMessageDialog (DataExportDialog.this, "Please select an output filename.", "Missing Filename", JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
				return true;
			}
		});
		
		super.setOkayButtonText ("Export");
		super.addOkayButtonListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				computeButtonClicked();
			}
		});
		
		// Panel
		super.setNorthComponent (mainBox);
		// Called only from init, so meta-networks loaded after the dialog is built do not appear
		// in the list.
		populateOrganizations();
	}
	
	private Iterable<MetaMatrix> getMetaMatrixList() {
		return oraController.getDatasetModel ().getMetaMatrixSeries();
	}
	
	private void populateOrganizations() {
		
		metaMatrixSelector.removeAllItems();
		for (MetaMatrix metamatrix : getMetaMatrixList())
			metaMatrixSelector.addItem (metamatrix);
		
		// Select the parent meta-matrix selected by default.
		MetaMatrix parentMetaMatrix = oraController.getDatasetController ().getSelectedParentMetaMatrix ();
		// With no parent selected, the box keeps the selection Swing made when the first item was
		// added, which is the first meta-network.
		if (parentMetaMatrix != null)
			metaMatrixSelector.setSelectedItem (parentMetaMatrix);
	}
	
	private MetaMatrix getSelectedMetaMatrix() {
		return (MetaMatrix) metaMatrixSelector.getSelectedItem();
	}
	
	private Format getSelectedFormat() {
		return (Format) formatSelector.getSelectedItem();
	}

	private String getSelectedFilename() {
		return fileChooser.getFilename();
	}
	
	protected void computeButtonClicked() {

		MetaMatrix metamatrix = getSelectedMetaMatrix();
		// Returns without a message when the list is empty, since nothing can then be selected.
		if (metamatrix == null)
			return;

		try {
			dataExportController.export (metamatrix, getSelectedFormat(), getSelectedFilename());
			JOptionPane.showMessageDialog (this, "<html>The meta-network was exported successfully.", "Export Success", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			// Every export exception ends here, including the unchecked wrapper from the Analyst
			// Notebook path. Only the message is shown, so a null message appears as the word
			// null.
			JOptionPane.showMessageDialog (this, "<html>There was a problem with the export:<br><br>" + e.getMessage(), "Export Error", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
    @Override
	protected void setDefaultBounds () {
        // Sets a fixed 400 by 500 size at the top-left origin.
        setBounds(0, 0, 400, 500);
    }
}
