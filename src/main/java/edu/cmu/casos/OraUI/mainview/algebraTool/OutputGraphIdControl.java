/*
 * Panel for naming the network that receives a matrix operation's result. It has two layouts: a
 * name field that must be used, or a checkbox that lets the user choose between a new network and
 * changing the input network in place. layoutOptionalCreate records which layout is showing and
 * drives isCreateOutputGraph. So getOutputGraphId returns null only in the optional layout when
 * the box is cleared.
 */
package edu.cmu.casos.OraUI.mainview.algebraTool;

import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class OutputGraphIdControl extends WindowUtils.VerticalBoxPanel {
    private JTextField graphIdTextField = new JTextField("");
    private JCheckBox graphIdCheckbox = new JCheckBox("Create a new output network with the name:", true);
    /**
     * Starts true so that the constructor's call to layoutMustCreate passes its check and builds
     * the first layout.
     */
    private boolean layoutOptionalCreate = true;

    public OutputGraphIdControl() {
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
     * Does nothing when the user has chosen in-place changes, so the field then keeps its text.
     */
    public void setOutputGraphId(String name) {
        if (this.isCreateOutputGraph()) {
            graphIdTextField.setText(name);
        }
    }

    public String getOutputGraphId() {
        return isCreateOutputGraph() ? graphIdTextField.getText() : null;
    }

    /**
     * Both layout methods return at once when that layout is already showing, keeping the current
     * children and checkbox state. This one also selects the checkbox, even though it is not
     * shown.
     */
    public void layoutMustCreate() {
        if (layoutOptionalCreate) {
            layoutOptionalCreate = false;

            super.removeAll();

            alignLeft("Name for the output network:");
            strut(3);
            alignLeft(graphIdTextField);

            graphIdCheckbox.setSelected(true);

            graphIdTextField.setOpaque(true);
        }
    }

    /**
     * The selected value sets the checkbox only when the layout actually switches; otherwise it is
     * ignored.
     */
    public void layoutOptionalCreate(boolean selected) {
        if (!layoutOptionalCreate) {
            layoutOptionalCreate = true;

            super.removeAll();

            alignLeft(graphIdCheckbox);
            alignLeft(graphIdTextField);

            graphIdCheckbox.setSelected(selected);

            graphIdTextField.setOpaque(true);
        }
    }
}
