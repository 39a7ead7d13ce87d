/*
 * Turns the header given to the control into an attribute-value script column; the empty
 * constructor adds no widgets of its own.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header;

import edu.cmu.casos.dataimport.table.script.TableImportScript;

/**
 * Control for an attribute column.
 */
public class AttributeColumnControl extends AbstractColumnControl {
	public AttributeColumnControl() {
	}

	public TableImportScript.Column getColumn() {
		return new TableImportScript.AttributeValueColumn(getHeader());
	}
}
