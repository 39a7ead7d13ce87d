/*
 * Sizes nodes by a chosen attribute or node-level measure, handing the view model a new NODE_SIZE
 * rule through setRule on each selection. When the controller is a GISController, each selection
 * also sets its maximum spinner value to 15. Choosing the prompt in either combo box installs no
 * rule, and restoreDefaults resets NODE_SIZE.
 */
package edu.cmu.casos.draft.views.viewmodel.rules.dialogs;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SimpleViewController;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeSizeRules;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.OrgNode;

import javax.swing.Box;
import javax.swing.JLabel;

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
		String property = (String) propertiesComboBox.getSelectedItem();
		if (!property.equalsIgnoreCase(SELECT)) {
			getViewModel().setRule(
					NodeSizeRules.createSizeNodesByPropertyRule(property),
					TARGET_VIEW_PROPERTY);
			if (controller instanceof GISController) {
				((GISController) controller).setMaxSpinnerValue(15);
			}
		}
	}

	@Override
	protected void measuresComboBoxItemChanged() {
		String measureId = ((MeasureComboBoxItem) measuresComboBox
				.getSelectedItem()).measureId;

		if (!measureId.equalsIgnoreCase(SELECT)) {
			// Computes the measure with the panel's parameters before installing the rule that
			// sizes nodes by this measure id.
			controller.computeMeasure(measureId,
					getMeasureParameters(),
					false);
			getViewModel().setRule(NodeSizeRules.createSizeNodesByMeasureRule(measureId),
					TARGET_VIEW_PROPERTY);
			if (controller instanceof GISController) {
				((GISController) controller).setMaxSpinnerValue(15);
			}
		}
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 300, 400);
	}

	@Override
	protected void restoreDefaults() {
		getViewModel().restoreDefaults(TARGET_VIEW_PROPERTY);
	}

}
