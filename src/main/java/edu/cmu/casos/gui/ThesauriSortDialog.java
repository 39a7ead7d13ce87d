package edu.cmu.casos.gui;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the thesaurus to sort, the output file and whether it is in master format.
 * getParameters returns input, output, "true"/"false", or null when cancelled.
 */
public class ThesauriSortDialog {
	/**
	 * Stays null unless OK was pressed, which is how getParameters reports a cancel.
	 */
	private String[] parameters;

	public ThesauriSortDialog(JFrame parent) {
		JTextField input = new JTextField(30);
		JTextField output = new JTextField(30);
		JCheckBox master = new JCheckBox("Master thesaurus format");
		JPanel panel = new JPanel(new GridLayout(0, 2));
		panel.add(new JLabel("Input thesaurus"));
		panel.add(input);
		panel.add(new JLabel("Output thesaurus"));
		panel.add(output);
		panel.add(master);
		if (JOptionPane.showConfirmDialog(parent, panel, "Sort Thesaurus",
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			// The flag travels as the text "true" or "false"; the fields are not checked, so
			// either may be empty.
			parameters = new String[] { input.getText(), output.getText(), "" + master.isSelected() };
		}
	}

	public String[] getParameters() {
		return parameters;
	}
}
