/*
 * Button panel with Previous and Next that steps a WorkflowController through its workflow items
 * and listens to it to keep both buttons enabled correctly. Next moves only when the edited item's
 * editor reports a valid state; Previous moves without any check.
 */
package edu.cmu.casos.gui.dialogs;

import com.jidesoft.dialog.ButtonPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class NextPreviousButtonPanel extends ButtonPanel implements WorkflowController.EventListener {
    private final WorkflowController controller;
    JButton previous = new JButton("Previous");
    JButton next = new JButton("Next");

    NextPreviousButtonPanel(final WorkflowController controller) {
        this.controller = controller;
        addButton(previous);
        addButton(next);

        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // If the editor reports an invalid state, the click is ignored and the current
                // item stays.
                boolean valid = controller.getEditedWorkflowItem().getEditor().isValidState(false);
                if (valid) {
                    if (controller.setNextWorkflowItem()) {
                        // ok
                    }
                }
            }
        });
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.getEditedWorkflowItem();
                if (controller.setPreviousWorkflowItem()) {
                }
            }
        });
    }

    // Next/Previous Button Panel Listener Methods:
    public void workflowItemEditedChange() {
        // Each button is enabled only while the controller has a neighbouring item in that
        // direction; for example, on the first item Previous is disabled.
        previous.setEnabled(controller.getPreviousWorkflowItem() != null);
        next.setEnabled(controller.getNextWorkflowItem() != null);
    }

    public void workflowItemStateChange() {
    }
}
