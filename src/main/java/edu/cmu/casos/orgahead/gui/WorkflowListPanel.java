/*
 * Shows every WorkflowItem value in a scrolling list and lets callers read the current choice or
 * subscribe to selection changes.
 */
package edu.cmu.casos.orgahead.gui;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

class WorkflowListPanel extends JPanel {
    private JList list;

    WorkflowListPanel() {
        super(new BorderLayout());
        list = new JList(WorkflowItem.values());

        add(new JScrollPane(list), BorderLayout.NORTH);

    }

    public WorkflowItem getSelectedWorkflowItem() {
        // The cast holds because the list only holds WorkflowItem values; it gives null when
        // nothing is selected.
        return (WorkflowItem) list.getSelectedValue();
    }

    public void addWorkflowItemSelectionListener(ListSelectionListener listener) {
        list.addListSelectionListener(listener);
    }
}
