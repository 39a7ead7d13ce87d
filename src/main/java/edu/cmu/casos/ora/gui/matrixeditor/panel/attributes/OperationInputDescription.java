package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

/**
 * select the kind of panel to display, to gather input from the user for the operation
 */
public enum OperationInputDescription {
    /**
     * UNARY shows one selector, BINARY shows two, and MULTI shows a checkbox list.
     */
    UNARY,
    BINARY,
	MULTI
}
