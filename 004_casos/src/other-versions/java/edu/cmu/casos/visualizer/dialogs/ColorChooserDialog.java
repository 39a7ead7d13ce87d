/*
 * Empty dialog titled Color Selection with a border layout, placed by setDefaultBounds at 225,200
 * with size 500 by 400; its setVisible only forwards to the superclass.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.visualizer.VisualizerFrame;

import java.awt.BorderLayout;

public class ColorChooserDialog extends CasosDialog {

	public ColorChooserDialog(VisualizerFrame parent) {
		super(parent, parent.getController().getOraController().getPreferencesModel());
		setTitle("Color Selection");

		setLayout(new BorderLayout());
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	protected void setDefaultBounds() {
		setBounds(225, 200, 500, 400);
	}
}
