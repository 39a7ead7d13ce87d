/*
 * Builds a general-type script column from the control's header alone; the empty constructor adds
 * no widgets, so nothing else is recorded.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header;

import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.dataimport.table.script.TableImportScript;

/**
 * Control for general column.
 */
public class GeneralColumnControl extends AbstractColumnControl {
	public GeneralColumnControl() {
	}

	public TableImportScript.Column getColumn() {
		return new TableImportScript.Column(SchemaColumnType.GENERAL, getHeader());
	}
}
