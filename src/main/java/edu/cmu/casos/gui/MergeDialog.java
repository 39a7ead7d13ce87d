package edu.cmu.casos.gui;

import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for two lists to merge (delete lists, or thesauri when the flag is set) and the output
 * file. getParameters returns first, second, output, or null when cancelled.
 */
public class MergeDialog {
	private String[] parameters;

	/**
	 * The confirm dialog is modal, so the constructor blocks until the user answers, and
	 * getParameters can be read right afterwards.
	 */
	public MergeDialog(JFrame parent, boolean thesauri) {
		String kind = thesauri ? "thesaurus" : "delete list";
		JTextField first = new JTextField(30);
		JTextField second = new JTextField(30);
		JTextField output = new JTextField(30);
		JPanel panel = new JPanel(new GridLayout(0, 2));
		panel.add(new JLabel("First " + kind));
		panel.add(first);
		panel.add(new JLabel("Second " + kind));
		panel.add(second);
		panel.add(new JLabel("Output " + kind));
		panel.add(output);
		if (JOptionPane.showConfirmDialog(parent, panel, "Merge Parameters",
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			// Texts are taken as typed and may be empty. Closing the dialog is not OK_OPTION, so
			// it leaves parameters null, as Cancel does.
			parameters = new String[] { first.getText(), second.getText(), output.getText() };
		}
	}

	public String[] getParameters() {
		return parameters;
	}
}
