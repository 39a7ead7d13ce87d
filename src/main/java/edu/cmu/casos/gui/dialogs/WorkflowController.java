/*
 * Tracks which workflow item is being edited and a state (EDITABLE, NOT_EDITABLE or ERROR) for
 * each item, and notifies registered listeners when either changes. The constructor places items
 * by their own index and marks each one EDITABLE, and initialize then makes the first item the
 * edited one. Next and previous move relative to the edited item's list position: they mark the
 * target EDITABLE and then switch to it. Leaving an item re-checks its editor and marks it
 * EDITABLE or ERROR. Listeners are called directly on the calling thread, so the outgoing item's
 * state event always comes before the edited-item event.
 */
package edu.cmu.casos.gui.dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

class WorkflowController {
    private final EventListenerList eventListeners = new EventListenerList();
    private WorkflowCasosDialog.IWorkflowItem editedWorkflowItem = null;
    private final Map<WorkflowCasosDialog.IWorkflowItem, WorkflowItemState> workflowItemStateMap =
        new HashMap<WorkflowCasosDialog.IWorkflowItem, WorkflowItemState>();
    private final List<WorkflowCasosDialog.IWorkflowItem> workflowItemList =
        new ArrayList<WorkflowCasosDialog.IWorkflowItem>();

    /**
     *
     * @param items not null
     */
    public WorkflowController(final List<WorkflowCasosDialog.IWorkflowItem> items) {
        for (final WorkflowCasosDialog.IWorkflowItem item : items) {
            // ArrayList.add(index, item) needs index ≤ current size, so items must arrive in an
            // order where each index is reachable. For example, indices 0,1,2 in order give
            // matching positions, but a first item with index 1 throws IndexOutOfBoundsException.
            // An index that is already taken shifts later items right.
            workflowItemList.add(item.getIndex(), item);
            // Every item starts EDITABLE here, so nothing in this class ever produces
            // NOT_EDITABLE.
            workflowItemStateMap.put(item, WorkflowItemState.EDITABLE);
        }
    }

    /**
     *
     * @return WorkflowItems not null
     */
    public List<WorkflowCasosDialog.IWorkflowItem> getWorkflowItems() {
        return workflowItemList;
    }

    /**
     * Only the first element is acted on. With an empty list nothing happens and the edited item
     * stays null.
     */
    public void initialize() {
        int i = 0;
        for (final WorkflowCasosDialog.IWorkflowItem item : workflowItemList) {
            if (i == 0) {
                // first item is always editable.
                setEditedWorkflowItem(item);
                setWorkflowItemState(item, WorkflowItemState.EDITABLE);
            }
            i++;
        }
    }


    private WorkflowCasosDialog.IWorkflowItem getItem(final int index) {
        // Out-of-range positions give null instead of throwing, which is how next and previous
        // report the ends of the list.
        return (index >= 0 && index < workflowItemList.size()) ? workflowItemList.get(index) : null;
    }

    private int getIndexOfEditedWorkflowItem() {
        // Before initialize the edited item is null, so this returns -1. Next then gives item 0
        // (−1+1) and previous gives null.
        return workflowItemList.indexOf(editedWorkflowItem);
    }

    /**
     *
     * @param listener listener
     */
    public void addEventListener(final EventListener listener) {
        eventListeners.add(EventListener.class, listener);
    }

    /**
     *
     * @param listener listener
     */
    public void removeEventListener(final EventListener listener) {
        eventListeners.remove(EventListener.class, listener);
    }

    /**
     *
     * @return WorkflowItem or null if at end
     */
    public WorkflowCasosDialog.IWorkflowItem getNextWorkflowItem() {
        // With three items and the edited one at position 2, this asks for position 3 and returns
        // null.
        return getItem(getIndexOfEditedWorkflowItem() + 1);
    }

    /**
     *
     * @return WorkflowItem or null if at beginning
     */
    public WorkflowCasosDialog.IWorkflowItem getPreviousWorkflowItem() {
        return getItem(getIndexOfEditedWorkflowItem() - 1);
    }

    /**
     *
     * @return true if next item exists
     */
    public boolean setNextWorkflowItem() {
        final WorkflowCasosDialog.IWorkflowItem item = getNextWorkflowItem();
        if (item != null) {
            // The target is marked EDITABLE before it becomes the edited item, because the tree
            // panel reselects the row on the edited-item event and its tree refuses rows that
            // aren't EDITABLE.
            setWorkflowItemState(item, WorkflowItemState.EDITABLE);
            setEditedWorkflowItem(item);
        }
        return item != null;
    }

    /**
     *
     * @return true if previous item exists
     */
    public boolean setPreviousWorkflowItem() {
        final WorkflowCasosDialog.IWorkflowItem item = getPreviousWorkflowItem();
        if (item != null) {
            setWorkflowItemState(item, WorkflowItemState.EDITABLE);
            setEditedWorkflowItem(item);
        }
        return item != null;

    }

    /**
     *
     * @return WorkflowItem actively being edited
     */
    public WorkflowCasosDialog.IWorkflowItem getEditedWorkflowItem() {
        return editedWorkflowItem;
    }

    /**
     *
     * @param item WorkflowItem to be edited
     */
    public void setEditedWorkflowItem(final WorkflowCasosDialog.IWorkflowItem item) {
        // An identity check, so setting the same item again fires nothing. This also ends the
        // round trip when the tree's selection listener calls back here with the item just
        // selected.
        if (item != editedWorkflowItem) {
            if (editedWorkflowItem != null) {
                // The outgoing item is judged by its editor's current validity. An invalid one
                // becomes ERROR, which the tree panel then won't let the user select.
                setWorkflowItemState(editedWorkflowItem,
                                     editedWorkflowItem.getEditor().isValidState(true) ?
                                     WorkflowItemState.EDITABLE : WorkflowItemState.ERROR);
            }

            // Assigned before firing, so listeners that call getEditedWorkflowItem see the new
            // item.
            editedWorkflowItem = item;
            fireWorkflowItemChange();
        }
    }

    /**
     *
     * @param item get state of WorkflowItem
     * @return WorkflowItemState
     */
    public WorkflowItemState getWorkflowItemState(final WorkflowCasosDialog.IWorkflowItem item) {
        // Returns null for an item that wasn't passed to the constructor.
        return workflowItemStateMap.get(item);
    }

    /**
     *
     * @param item change state of WorkflowItem
     * @param workflowItemState WorkflowItemState
     */
    public void setWorkflowItemState(final WorkflowCasosDialog.IWorkflowItem item, final WorkflowItemState workflowItemState) {
        // An event fires only on a real change, so repeated calls with the same state stay silent.
        if (workflowItemState != getWorkflowItemState(item)) {
            workflowItemStateMap.put(item, workflowItemState);
            fireWorkflowItemStateChange();
        }
    }

    private void fireWorkflowItemStateChange() {
        // getListeners returns a new array, so listeners added or removed during delivery don't
        // disturb this loop.
        final EventListener[] listeners = eventListeners.getListeners(EventListener.class);
        for (final EventListener listener : listeners) {
            listener.workflowItemStateChange();
        }
    }

    private void fireWorkflowItemChange() {
        final EventListener[] listeners = eventListeners.getListeners(EventListener.class);
        for (final EventListener listener : listeners) {
            listener.workflowItemEditedChange();
        }
    }

    /**
     *
     * Event Listener
     */
    public interface EventListener extends java.util.EventListener {

        /**
         * fired when user selects a workflow item to edit
         */
        void workflowItemEditedChange();

        /**
         * fired when any work item changes
         */
        void workflowItemStateChange();
    }
}
