/*
 * Modal dialog that asks whether to overwrite an existing file, with Cancel, Overwrite and
 * Overwrite All buttons. setVisible(File) resets the choice to CANCEL, fills in the file name and
 * blocks until a button press records the choice and hides the dialog; getSelection then returns
 * that choice.
 */
package edu.cmu.casos.ora.gui.mainview.save;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Dialog that prompts the user to choose whether or not to
 * overwrite an existing file.
 *
 */
public class OverwritePrompt extends JDialog implements ActionListener {
	public enum Selection {
		CANCEL,
		OVERWRITE,
		OVERWRITE_ALL
	};

	JLabel icon = new JLabel(UIManager.getIcon("OptionPane.warningIcon"));
	JLabel label = new JLabel("");
	JButton cancel = new JButton("Cancel");
	JButton overwrite = new JButton("Overwrite");
	JButton overwriteAll = new JButton("Overwrite All");

	/**
	 * Closing the dialog without pressing a button leaves it at CANCEL.
	 */
	Selection selection;

	OverwritePrompt(Window parent) {
		// Document modality blocks input to the parent's window while the prompt is open, which is
		// what makes setVisible(File) wait for an answer.
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
		setTitle("Overwrite Existing File?");

		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(WindowUtils.wrapLeft(icon, 10, label), BorderLayout.NORTH);

		ButtonPanel buttons = new ButtonPanel();
		buttons.addButton(cancel);
		buttons.addButton(overwrite);
		buttons.addButton(overwriteAll);
		panel.add(WindowUtils.wrapCenter(buttons), BorderLayout.SOUTH);
		setContentPane(panel);

		cancel.addActionListener(this);
		overwrite.addActionListener(this);
		overwriteAll.addActionListener(this);
	}

	public void setVisible(File file) {
		// Reset on every showing, so a reused prompt never returns the previous answer.
		selection = Selection.CANCEL;
		label.setText("<html>The file already exists:<br>" + file.getName() + "<br><br>Would you like to overwrite it?");
		pack();
		setLocationRelativeTo(getOwner());
		super.setVisible(true);
	}

	public Selection getSelection() {
		return selection;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (e.getSource() == cancel) {
			selection = Selection.CANCEL;
		} else if (e.getSource() == overwrite) {
			selection = Selection.OVERWRITE;
		} else if (e.getSource() == overwriteAll) {
			selection = Selection.OVERWRITE_ALL;
		}

		// Hiding the dialog ends the blocking setVisible(true) call in setVisible(File), returning
		// control to the caller.
		super.setVisible(false);
	}
}
