/*
 * A dialog with okay and cancel buttons, built on the shared base dialog, whose setDefaultBounds
 * override does nothing.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;

import javax.swing.JFrame;

public class DynadsDialog extends OkayCancelCasosDialog {

	public DynadsDialog(JFrame frame, PreferencesModel preferencesModel) {
		super(frame, preferencesModel);
	}

	@Override
	protected void setDefaultBounds() {
	}
}
