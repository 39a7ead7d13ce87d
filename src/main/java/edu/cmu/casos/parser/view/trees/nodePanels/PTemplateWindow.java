/*
 * Opens the shared fields editor for a template: either constructor passes the template's first
 * "fields" child to the parent window under a frame or dialog owner, then keeps the template
 * reference.
 */
package edu.cmu.casos.parser.view.trees.nodePanels;

import edu.cmu.casos.parser.configuration.Fields;
import edu.cmu.casos.parser.configuration.Template;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class PTemplateWindow extends PJFieldsEditWindow {
	JTextField destText;
	private JFileChooser fc = new JFileChooser();
	Template template = null;

	public PTemplateWindow(Template t, JFrame f) {
		super((Fields)t.getFirstChildByTagName("fields"), f);
		template = t;
	}
	public PTemplateWindow(Template t, JDialog d) {
		super((Fields)t.getFirstChildByTagName("fields"), d);
		template = t;
	}
	private void initMenu() {
	}

}
