/*
 * Modal dialog where the user picks how a change list is applied, the match options and the target
 * meta-networks. The constructor sets only title and size, so create must run before initialize or
 * any getter, because the selector, combo box and options panel are null until then. initialize
 * fills the tree, preselects the method and shows or hides the reduced-form options to match it.
 * The getters are read after OK, and validation keeps the dialog open until at least one
 * meta-network is checked.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.changelist;

import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Dialog;
import java.awt.Window;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Dialog extension to show a meta-network tree selector
 */
public class ChangeListApplicatorInputDialog extends OkayCancelDialog {
	private MetaNetworkTreeSelector selector;
	private JComboBox<ApplyAsMethod> applyAs;
	private ApplyOptionsPanel optionsPanel;

	public ChangeListApplicatorInputDialog(Window owner, OraController oraController) {
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		setTitle("Apply Change List");
		setBounds(0, 0, 300, 500);
	}

	public void create() {
		selector = new MetaNetworkTreeSelector();

		// Returning false from this listener rejects OK, so the dialog cannot close with an empty
		// selection.
		super.setValidateListener(new ValidateListener() {
			public boolean validate() {
				if (getSelectedMetaNetworks().isEmpty()) {
					JOptionPane.showMessageDialog(ChangeListApplicatorInputDialog.this, "Please select one or more meta-networks.", "No Meta-Network Selected", JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
				return true;
			}
		});

		applyAs = new JComboBox<ApplyAsMethod>(ApplyAsMethod.values());
		optionsPanel = new ApplyOptionsPanel();

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("<html>Choose the change list applicator options, and then choose the meta-networks to change.");
		panel.strut(10);
		panel.alignLeft("Select the apply options:");
		panel.strut(5);
		panel.indentLeft(applyAs, 10);
		panel.strut(5);
		panel.indentLeft(optionsPanel, 10);
		panel.strut(15);
		panel.alignLeft("<html>Apply the change list to these meta-networks:");
		panel.strut(5);
		setNorthComponent(panel);
		setCenterComponent(selector);
	}

	public void initialize(List<DynamicMetaNetwork> metanetList, ApplyAsMethod method) {
		this.selector.initialize(metanetList);
		applyAs.setSelectedItem(method);
		// The options panel is set up from the method passed in here, not from the combo box's
		// later state.
		optionsPanel.initialize(method);
	}

	public boolean isApplyAsDeleteList() {
		// A null selection makes both this and isApplyAsThesaurus false, the same answer as
		// ALL_CHANGES.
		return (ApplyAsMethod) applyAs.getSelectedItem() == ApplyAsMethod.ONLY_DELETES;
	}

	public boolean isApplyAsThesaurus() {
		return (ApplyAsMethod) applyAs.getSelectedItem() == ApplyAsMethod.ONLY_MERGES;
	}

	/** Returns a list of the meta-networks checked in the tree */
	public List<MetaMatrix> getSelectedMetaNetworks() {
		return selector.getSelectedMetaMatrixList();
	}

	public boolean isAutoDetectReducedForm() {
		return optionsPanel.isAutoDetectReducedForm();
	}

	public boolean isApplyReducedForm() {
		return optionsPanel.isApplyReducedForm();
	}

	public boolean isStrictMatching() {
		return optionsPanel.isStrictMatching();
	}
}
