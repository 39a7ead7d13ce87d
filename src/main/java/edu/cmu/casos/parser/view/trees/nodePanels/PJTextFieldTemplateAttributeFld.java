package edu.cmu.casos.parser.view.trees.nodePanels;

import edu.cmu.casos.parser.configuration.AnyNode;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field bound to one attribute of a template node: every edit is written into the attribute.
 */
public class PJTextFieldTemplateAttributeFld extends JTextField {
	AnyNode node;
	String attr;

	/**
	 * Every insert or removal is written at once, with no OK step.
	 */
	public PJTextFieldTemplateAttributeFld(int columns) {
		super(columns);
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { store(); }
			public void removeUpdate(DocumentEvent e) { store(); }
			public void changedUpdate(DocumentEvent e) { store(); }
		});
	}

	/**
	 * Binding does not load the attribute into the field. A later setText overwrites the
	 * attribute, and text set before binding is not stored.
	 */
	public void setNodeAttr(AnyNode node, String attr) {
		this.node = node;
		this.attr = attr;
	}

	void store() {
		// Until a node is bound, edits stay only in the field.
		if (node != null) node.setAttr(attr, getText());
	}
}
