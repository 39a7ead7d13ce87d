/*
 * Turns the header given to the control into a node-text script column; the empty constructor adds
 * no widgets of its own.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header;

import edu.cmu.casos.dataimport.table.script.TableImportScript;

/**
 * Control for node text columns.
 */
public class NodeTextColumnControl extends AbstractColumnControl {
	public NodeTextColumnControl() {
	}

	public TableImportScript.Column getColumn() {
		return new TableImportScript.NodeTextColumn(getHeader());
	}
}
