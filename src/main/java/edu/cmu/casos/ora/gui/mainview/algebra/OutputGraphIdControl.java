/*
 * Holds the network ID that a matrix operation writes its result to, in one of two layouts tracked
 * by layoutOptionalCreate. In the must-create layout only a label and the text field show, and an
 * output network is always reported. In the optional layout the checkbox decides, and
 * getOutputGraphId returns null when it is cleared. Both layout methods rebuild the panel only
 * when the mode really changes, so repeated calls do nothing.
 */
package edu.cmu.casos.ora.gui.mainview.algebra;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Control for the network ID of the output network, optionally with a
 * checkbox to choose whether an output network is created. If the user
 * chooses to create a new graph, the textfield for the network ID will be
 * enabled.
 */
class OutputGraphIdControl extends WindowUtils.VerticalBoxPanel {

    private JTextField graphIdTextField;
    private JCheckBox graphIdCheckbox;
    private boolean layoutOptionalCreate;

    public OutputGraphIdControl() {
        graphIdTextField = new JTextField("");
        graphIdCheckbox = new JCheckBox("Create an output network with Network ID:", true);
        // Set to true first so that the layoutMustCreate call below passes its guard and builds
        // the initial must-create layout.
        layoutOptionalCreate = true;

        graphIdCheckbox.setToolTipText("<html>Click to create an output network with the result,<br>otherwise the input network will be modified directly.");
        graphIdTextField.setToolTipText("<html>A new network with the matrix operation<br>result will be added to each meta-network.");

        ButtonTriggerEnable.Create(graphIdCheckbox, graphIdTextField);

        layoutMustCreate();
    }

    public boolean isCreateOutputGraph() {
        if (!layoutOptionalCreate) {
            return true;
        }
        if (graphIdCheckbox.isSelected()) {
            return true;
        }
        return false;
    }

    /**
     * With the optional layout and the checkbox cleared, the given id is dropped and the field
     * keeps its text.
     */
    public void setOutputGraphId(final String id) {
        if (isCreateOutputGraph()) {
            graphIdTextField.setText(id);
        }
    }

    public String getOutputGraphId() {
        return (isCreateOutputGraph() ? graphIdTextField.getText() : null);
    }

    //
    // Layout.
    //
    public void layoutMustCreate() {
        if (layoutOptionalCreate) {
            layoutOptionalCreate = false;

            super.removeAll();
            alignLeft("network ID of the output network:");
            strut(3);
            alignLeft(graphIdTextField);

            // Forcing the checkbox on keeps isCreateOutputGraph true if the panel later switches
            // to the optional layout.
            graphIdCheckbox.setSelected(true);
            graphIdTextField.setOpaque(true);
        }
    }

    public void layoutOptionalCreate(final boolean currentSelectionState) {
        if (!layoutOptionalCreate) {
            layoutOptionalCreate = true;

            super.removeAll();
            alignLeft(graphIdCheckbox);
            alignLeft(graphIdTextField);
            graphIdCheckbox.setSelected(currentSelectionState);

            graphIdTextField.setOpaque(true);
        }
    }

}
