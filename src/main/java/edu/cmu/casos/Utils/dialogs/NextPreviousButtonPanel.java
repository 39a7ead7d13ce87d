/*
 * Button panel with Previous and Next buttons that step a WorkflowController through its workflow
 * items. Next advances only when the edited item's editor reports a valid state, while Previous
 * steps back without checking. As a controller event listener, it enables each button exactly when
 * the controller has an item in that direction; state changes are ignored.
 */
package edu.cmu.casos.Utils.dialogs;

import com.jidesoft.dialog.ButtonPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

@SuppressWarnings("serial")
class NextPreviousButtonPanel extends ButtonPanel implements WorkflowController.EventListener {
    private final WorkflowController controller;
    JButton previous = new JButton("Previous");
    JButton next = new JButton("Next");

    NextPreviousButtonPanel(final WorkflowController controller) {
        this.controller = controller;

        this.addButton(previous);
        this.addButton(next);

        next.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // An invalid editor leaves the current item in place.
                if (controller.getEditedWorkflowItem().getEditor().isValidState(false)) {
                    controller.setNextWorkflowItem();
                }
            }
        });

        previous.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                controller.getEditedWorkflowItem();
                controller.setPreviousWorkflowItem();
            }
        });
    }

    public void workflowItemEditedChange() {
        // The buttons start enabled and keep that state until the first edited-item change
        // arrives.
        previous.setEnabled(controller.getPreviousWorkflowItem() != null);
        next.setEnabled(controller.getNextWorkflowItem() != null);
    }

    public void workflowItemStateChange() {
    }
}
