/*
 * Shows one item editor at a time in a card layout. Each editor component is added as a card named
 * by its item's label, and when the controller reports a new edited item that card is brought to
 * the front. State events are ignored.
 */
package edu.cmu.casos.gui.dialogs;

import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 *
 * Workflow editor panel  -- card panel of current workflow item editor
 *
 */
class WorkflowEditorPanel extends JPanel implements WorkflowController.EventListener {
    private final WorkflowController controller;
    private CardLayout cardlayout = new CardLayout();

    /**
     *
     * @param controller controller not null
     */
    WorkflowEditorPanel(final WorkflowController controller) {
        setLayout(cardlayout);
        this.controller = controller;

        for (final WorkflowCasosDialog.IWorkflowItem item : controller.getWorkflowItems()) {
            // The item label is the card name that showWorkflowItem later passes to
            // CardLayout.show.
            add(item.getEditor().getComponent(), item.getLabel());
        }
    }

    /**
     *
     * @param item WorkflowItem not null
     */
    public void showWorkflowItem(final WorkflowCasosDialog.IWorkflowItem item) {
        cardlayout.show(this, item.getLabel());
    }

    @Override
    public void workflowItemEditedChange() {
        // This works only once the panel has been added as a listener on the controller.
        showWorkflowItem(controller.getEditedWorkflowItem());
    }

    @Override
    public void workflowItemStateChange() {
    }
}
