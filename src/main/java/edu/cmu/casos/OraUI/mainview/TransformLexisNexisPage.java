package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.automap.LexisNexisCleaner;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Transform LexisNexis Data into something understandable.
 **/
class TransformLexisNexisPage extends MultiplePageCasosDialog.ApplyPage {
	private final TextAnalysisCleanDialog dialog;
	private LexisNexisNodesetTable table;
	private JCheckBox createReducedForm;

	/** Constructs the panel */
	TransformLexisNexisPage(TextAnalysisCleanDialog dialog) {
		this.dialog = dialog;

		setTitle("Lexis Nexis");
	}

	public List<LexisNexisCleaner.Entry> getEntryList() {
		return table.getEntryList();
	}

	protected void pageOpened() {
		List<MetaMatrix> metaMatrixList = dialog.getSelectedMetaNetworks();
		// The table is rebuilt from the current selection each time the page opens.
		table.initialize(metaMatrixList);
	}

	/** Will be true if the user selects "Make the networks reduced-form" */
	public boolean isCreateReducedForm() {
		return createReducedForm.isSelected();
	}

	/**
	 * Creates the panel an extending page defines. This panel will be displayed as the main
	 * panel for the wizard page. It need not use a title or description panel.
	 */
	protected JPanel createContentPanel() {
		table = new LexisNexisNodesetTable();
		// Checked by default, so the reduced form is made unless the user opts out.
		createReducedForm = new JCheckBox("Make the networks reduced-form", true);
		createReducedForm.setToolTipText(
				"<html>This does the following:<br><ul>" +
				"<li>Combines bi-modal networks (e.g. AK = AK + KA')" +
				"<li>Symmetrizes uni-modal networks" +
				"<li>Creates standard network names");

		JPanel panel = new JPanel(new BorderLayout());
		WindowUtils.VerticalBoxPanel topLabelPanel = new WindowUtils.VerticalBoxPanel();
		topLabelPanel.alignLeft("<html>Use this to convert data imported by LexisNexis " +
				"into the standard meta-network node classes. " +
				"Each nodeset is assigned a standard class, the type is recorded, " +
				"and node names are transformed to be lowercase, without punctation, " +
				"and underscore-separated words.");
		topLabelPanel.strut(15);
		topLabelPanel.alignLeft(createReducedForm);
		topLabelPanel.strut(5);

		panel.add(topLabelPanel, BorderLayout.NORTH);
		panel.add(table, BorderLayout.CENTER);
		return panel;

	}

}
