/*
 * Wraps a tableset in the shared fields editor: each constructor passes the tableset's first
 * "fields" child to the parent window, owned by either a frame or a dialog, and keeps the tableset
 * itself in a field.
 */
package edu.cmu.casos.parser.view.trees.nodePanels;

import edu.cmu.casos.parser.configuration.Fields;
import edu.cmu.casos.parser.configuration.Tableset;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class PTablesetWindow extends PJFieldsEditWindow {
	JTextField destText;
	private JFileChooser fc = new JFileChooser();
	JDialog jd = null;
	JFrame jf = null;
	Tableset tableset = null;

	public PTablesetWindow(Tableset t, JFrame f) {
		// The cast assumes the first child tagged "fields" is a Fields object; any other type
		// throws ClassCastException here.
		super((Fields) t.getFirstChildByTagName("fields"), f);
		tableset = t;
	}

	public PTablesetWindow(Tableset t, JDialog d) {
		super((Fields) t.getFirstChildByTagName("fields"), d);
		tableset = t;
	}

	private void initMenu() {
	}
}
