package edu.cmu.casos.gui.dialogs;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Each class of a realized IWorkflowItem, must manage its editing dialog.
 * <p/>
 * This class is a basic version of such a dialog. It does not have any component that is editable,
 * it just presents the item's description and provides an 'inactive' execute() method.
 */
class EditorPanel extends JPanel {
    /**
     * Bare editor for a workflow item: shows its description, always reports a valid state, and
     * execute does nothing and returns false.
     */
    private final WorkflowCasosDialog.IWorkflowItem workflowItem;

    public EditorPanel(WorkflowCasosDialog.IWorkflowItem workflowItem) {
        super(new BorderLayout());
        // The description label is added before the field is assigned, and it relies only on the
        // argument, which must not be null.
        setDescription(workflowItem.getDescription());
        this.workflowItem = workflowItem;
    }

    public void setDescription(String description) {
        Box infoBox = Box.createVerticalBox();
        infoBox.add(new JLabel(description));
        infoBox.add(Box.createVerticalStrut(10));
        add(infoBox, BorderLayout.NORTH);
    }

    public WorkflowCasosDialog.IWorkflowItem getWorkflowItem() {
        return workflowItem;
    }

    public boolean isValidState() {
        return true;
    }

    public boolean execute() {
        return false;
    }
}
