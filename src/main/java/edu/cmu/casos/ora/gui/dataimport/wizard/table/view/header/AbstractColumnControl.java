package edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.util.WindowUtils;

/**
 * The controls of one column type; ColumnControl sets the header before it asks for the column.
 */
public abstract class AbstractColumnControl extends WindowUtils.VerticalBoxPanel {
	private Header header;

	public Header getHeader() {
		return header;
	}

	/**
	 * Null until set; getColumn implementations read the header through getHeader.
	 */
	public void setHeader(Header header) {
		this.header = header;
	}

	/**
	 * Build the script column of this type for the header.
	 */
	public abstract TableImportScript.Column getColumn();
}
