/*
 * Opens an empty titled dialog with a border layout, using the frame controller's preferences
 * model.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.visualizer.VisualizerFrame;

import java.awt.BorderLayout;

public class ColorChooserDialog extends CasosDialog {

  public ColorChooserDialog(VisualizerFrame frame) {
    super(frame, frame.getController().getOraController().getPreferencesModel());


    setTitle("Color Selection");
    setLayout(new BorderLayout());

  }


  @Override
  public void setVisible(boolean b) {
    super.setVisible(b);
  }

	/**
	 * Default placement is 225,200 with a size of 500 by 400.
	 */
	@Override
	protected void setDefaultBounds() {
		setBounds(225, 200, 500, 400);
	}  
}
