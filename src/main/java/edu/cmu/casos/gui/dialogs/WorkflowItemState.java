package edu.cmu.casos.gui.dialogs;

/**
 *
 * Workflow state determines how it appears in the tree
 *   EDITABLE  -- Normal
 *   NOT_EDITABLE -- not navigatable
 *   ERROR -- not navigatable
 *
 */
enum WorkflowItemState {
    /**
     * workflow item can be selected
     */
    EDITABLE,

    /**
     * workflow item has not been visited
     */
    NOT_EDITABLE,

    /**
     * workflow item has error or has been visited and not valid
     */
    ERROR
}
