/*
 * Dialog that sizes nodes by an attribute or a measure, built on AttributeMeasureDialog's layout
 * and event routing. Each combo box choice other than the placeholder replaces the node-size rule
 * in the view model through setRule.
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
 * @todo Set measure value column name?
 */
public class NodeSizeDialog extends AttributeMeasureDialog {
    private static final ViewProperty<OrgNode, Double> TARGET_VIEW_PROPERTY = ViewProperty.NODE_SIZE;

    public NodeSizeDialog(CasosFrame parent, IViewModel viewModel, SimpleViewController controller) {
        super(parent, controller, viewModel);
        setTitle("Node Size Selector");
    }
    /**
     * Sets up the instructions that appear at the top of the dialog.
     */
    protected void createInstructionControls(Box northPanel) {
        JLabel instructionLabel = new JLabel("<html>Use this window to size nodes by measure value or attribute.");
        northPanel.add(instructionLabel);
    }

    protected void propertiesComboBoxItemChanged() {
        String propertyValue = (String) propertiesComboBox.getSelectedItem();

        // Overriding the base handler means choosing the placeholder no longer calls
        // restoreDefaults; it leaves the current rule in place.
        if (propertyValue.equalsIgnoreCase(SELECT)) {
        } else {
            getViewModel().setRule(NodeSizeRules.createSizeNodesByPropertyRule(propertyValue), TARGET_VIEW_PROPERTY);
        }
    }

    protected void measuresComboBoxItemChanged() {
        // Get selected measure ID
        MeasureComboBoxItem mcbi = (MeasureComboBoxItem) measuresComboBox.getSelectedItem();
        String measureId = mcbi.measureId;

        // As above, the placeholder choice leaves the existing size rule untouched.
        if (measureId.equalsIgnoreCase(SELECT)) {
        } else {
            boolean temporary = false;
            // The measure is computed with temporary set to false before the rule is installed;
            // the rule is set whatever computeMeasure returns.
            controller.computeMeasure(measureId, getMeasureParameters(), temporary);
            getViewModel().setRule(NodeSizeRules.createSizeNodesByMeasureRule(measureId), TARGET_VIEW_PROPERTY);
        }
    }

    @Override
    protected void setDefaultBounds() {
        // Same 300 by 400 bounds at the origin as the base class.
        setBounds(0, 0, 300, 400);
    }

    @Override
    protected void restoreDefaults() {
        getViewModel().restoreDefaults(TARGET_VIEW_PROPERTY);
    }
}
