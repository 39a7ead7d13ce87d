/*
 * Lets the user size nodes by a nodeset property or a computed measure, replacing the node size
 * rule in the view model. Choosing the "<select>" placeholder in either combo box changes nothing,
 * and restoring defaults affects node size alone.
 */
package edu.cmu.casos.draft.views.viewmodel.rules.dialogs;

import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SimpleViewController;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeSizeRules;
import edu.cmu.casos.metamatrix.OrgNode;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * Provides GUI for editing the relative size of nodes which can be sized based
 * on measures or attributes.
 */
@SuppressWarnings("serial")
public class NodeSizeDialog extends AttributeMeasureDialog {
	private static final ViewProperty<OrgNode, Double> TARGET_VIEW_PROPERTY = ViewProperty.NODE_SIZE;

	public NodeSizeDialog(CasosFrame parent, IViewModel viewModel, SimpleViewController controller) {
		super(parent, controller, viewModel);
		setTitle("Node Size Selector");
	}

	@Override
	protected void createInstructionControls(Box box) {
		box.add(new JLabel("<html>Use this window to size nodes by measure value or attribute."));
	}

	@Override
	protected void propertiesComboBoxItemChanged() {
		String selectedItem = (String) propertiesComboBox.getSelectedItem();
		// The placeholder item is skipped, so the current size rule stays.
		if (!selectedItem.equalsIgnoreCase("<select>")) {
			IViewModel viewModel = getViewModel();
			// setRule is used here, unlike the color dialog's addRule, so the new rule takes the
			// place of the size rule.
			viewModel.setRule(NodeSizeRules.createSizeNodesByPropertyRule(selectedItem), TARGET_VIEW_PROPERTY);
		}
	}

	@Override
	protected void measuresComboBoxItemChanged() {
		MeasureComboBoxItem item = (MeasureComboBoxItem) measuresComboBox.getSelectedItem();
		String measureId = item.measureId;
		if (!measureId.equalsIgnoreCase("<select>")) {
			// The measure is computed with false as the second flag before the size rule names it
			// by id.
			controller.computeMeasure(measureId, false);
			getViewModel().setRule(NodeSizeRules.createSizeNodesByMeasureRule(measureId), TARGET_VIEW_PROPERTY);
		}
	}

	@Override
	protected void setDefaultBounds() {
		// Same 300 by 400 bounds at the origin as the color dialog.
		setBounds(0, 0, 300, 400);
	}

	@Override
	protected void restoreDefaults() {
		getViewModel().restoreDefaults(TARGET_VIEW_PROPERTY);
	}
}
