/*
 * Serves as the editor's document, so every insertion starts a case-insensitive prefix search of
 * the model; on a match the item is selected, the text becomes the item's full text and the
 * completed tail is highlighted, so the next keystroke replaces it.
 */
package edu.cmu.casos.neartermanalysis.gui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Completes the text typed into an editable combo box with the first item that starts with it,
 * and selects that item.
 */
public class AutoCompletion extends PlainDocument {
	private final JComboBox comboBox;
	private final JTextComponent editor;
	/**
	 * True while setSelectedItem runs, so editor edits caused by that selection are ignored by
	 * insertString and remove.
	 */
	private boolean selecting;

	public AutoCompletion(JComboBox comboBox) {
		this.comboBox = comboBox;
		comboBox.setEditable(true);
		editor = (JTextComponent) comboBox.getEditor().getEditorComponent();
		editor.setDocument(this);
		Object selected = comboBox.getSelectedItem();
		if (selected != null) setText(selected.toString());
	}

	public static void enable(JComboBox comboBox) {
		new AutoCompletion(comboBox);
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (selecting) return;
		super.insertString(offs, str, a);
		Object item = lookupItem(getText(0, getLength()));
		if (item == null) return;
		selecting = true;
		comboBox.setSelectedItem(item);
		selecting = false;
		setText(item.toString());
		// Example: typing b into an empty editor with item Blue gives start 1, so lue ends up
		// highlighted; invokeLater runs this after the current edit.
		final int start = offs + str.length();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				editor.select(Math.min(start, getLength()), getLength());
			}
		});
	}

	public void remove(int offs, int len) throws BadLocationException {
		if (!selecting) super.remove(offs, len);
	}

	/**
	 * Goes straight to the super methods, skipping the overrides, so replacing the text neither
	 * searches again nor is blocked by selecting.
	 */
	private void setText(String text) {
		try {
			super.remove(0, getLength());
			super.insertString(0, text, null);
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}

	private Object lookupItem(String pattern) {
		ComboBoxModel model = comboBox.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			Object item = model.getElementAt(i);
			if (item != null && item.toString().toLowerCase().startsWith(pattern.toLowerCase())) return item;
		}
		return null;
	}
}
