package edu.cmu.casos.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * A titled list with a text field above it, for the font chooser: picking an entry fills the
 * field, and Enter in the field picks the matching entry. The value is the picked entry, else the
 * field's text.
 */
class InputList extends JPanel {
	private final JLabel label;
	private final JTextField textField = new JTextField();
	private final JList<String> list;

	InputList(String[] data, String title) {
		super(new BorderLayout(0, 3));
		label = new JLabel(title);
		// Ties the label's mnemonic to the field, so pressing the mnemonic focuses the field.
		label.setLabelFor(textField);
		list = new JList<String>(data);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(8);

		JPanel top = new JPanel(new BorderLayout());
		top.add(label, BorderLayout.NORTH);
		top.add(textField, BorderLayout.CENTER);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);

		// A cleared selection fires with a null value; the guard keeps the typed text in that
		// case.
		list.addListSelectionListener(e -> {
			if (list.getSelectedValue() != null) textField.setText(list.getSelectedValue());
		});
		textField.addActionListener(e -> setSelected(textField.getText()));
	}

	void setDisplayedMnemonic(char mnemonic) {
		label.setDisplayedMnemonic(mnemonic);
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		textField.setToolTipText(text);
		list.setToolTipText(text);
	}

	void addListSelectionListener(ListSelectionListener listener) {
		list.addListSelectionListener(listener);
	}

	/**
	 * The selection is cleared first so that text matching no entry leaves nothing selected, and
	 * getSelected then returns the text. setSelectedValue also scrolls to a match.
	 */
	void setSelected(String value) {
		textField.setText(value);
		list.clearSelection();
		list.setSelectedValue(value, true);
	}

	String getSelected() {
		String value = list.getSelectedValue();
		return value != null ? value : textField.getText();
	}

	void setSelectedInt(int value) {
		setSelected(Integer.toString(value));
	}

	/** -1 when the value is not a whole number. */
	int getSelectedInt() {
		try {
			// The value is trimmed, so " 12 " reads as 12.
			return Integer.parseInt(getSelected().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
