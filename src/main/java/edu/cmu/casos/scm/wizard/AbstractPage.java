/*
 * Base for wizard pages. Each page keeps the dialog it belongs to and shows its title. It draws a
 * gray line border with 5 pixels of padding and reaches the ORA controller through the dialog.
 */
package edu.cmu.casos.scm.wizard;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.border.Border;

public abstract class AbstractPage extends MultiplePageCasosDialog.Page {

	private final SCMPagelistDialog dialog;
	
	public AbstractPage(SCMPagelistDialog dialog, String title) {
		this.dialog = dialog;
		setTitle(title);

		Border compoundBorder2 = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), 
				BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setBorder(compoundBorder2);
	}
	
	public SCMPagelistDialog getDialog() {
		return dialog;
	}

	public OraController getOraController() {
		return dialog.getOraController();
	}
	
	/**
	 * Shows the message as an error dialog and always returns false, so a validation check can
	 * report and fail in one statement.
	 */
	protected boolean showMessageDialog(String message, String title) {
		JOptionPane.showMessageDialog(getDialog(), message, title, JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
