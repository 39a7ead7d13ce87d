/*
 * Panel for editing one workflow item, showing the item's description at the top of a
 * BorderLayout. In this class, isValidState reports true and execute reports false.
 */
package edu.cmu.casos.Utils.dialogs;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class EditorPanel extends JPanel {
    private final WorkflowCasosDialog.IWorkflowItem workflowItem;

    public EditorPanel(final WorkflowCasosDialog.IWorkflowItem workflowItem) {
        super(new BorderLayout());

        this.setDescription(workflowItem.getDescription());
        this.workflowItem = workflowItem;
    }

    public void setDescription(final String description) {
        // Each call adds a new box in the north region, with 10 pixels of space below the label.
        final Box box = Box.createVerticalBox();
        box.add(new JLabel(description));
        box.add(Box.createVerticalStrut(10));
        this.add(box, BorderLayout.NORTH);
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
