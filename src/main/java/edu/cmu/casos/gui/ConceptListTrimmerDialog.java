package edu.cmu.casos.gui;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the concept list trimming parameters: input file, output file, mode and a whole
 * percentage. getParameters returns them in that order, or null when cancelled.
 */
public class ConceptListTrimmerDialog {
	private String[] parameters;

	public ConceptListTrimmerDialog(JFrame parent) {
		JTextField input = new JTextField(30);
		JTextField output = new JTextField(30);
		JComboBox mode = new JComboBox(new String[] { "Trim by File Percentage", "Trim by Noise Percentage" });
		// Only the percentage is trimmed. It and the file paths are passed on as typed, without
		// checks.
		JTextField percent = new JTextField("10", 5);
		JPanel panel = new JPanel(new GridLayout(0, 2));
		panel.add(new JLabel("Input concept list"));
		panel.add(input);
		panel.add(new JLabel("Output concept list"));
		panel.add(output);
		panel.add(new JLabel("Mode"));
		panel.add(mode);
		panel.add(new JLabel("Percentage"));
		panel.add(percent);
		// parameters stays null unless OK is pressed; closing the dialog counts as cancelling.
		if (JOptionPane.showConfirmDialog(parent, panel, "Concept List Trimmer",
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			parameters = new String[] { input.getText(), output.getText(), (String) mode.getSelectedItem(),
					percent.getText().trim() };
		}
	}

	public String[] getParameters() {
		return parameters;
	}
}
