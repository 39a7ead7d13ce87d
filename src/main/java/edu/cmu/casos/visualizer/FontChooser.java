/*
 * Shows a CasosFontChooser over the controller's frame and applies the choice only when the user
 * confirms it, either as the visualizer's attribute set or as the comments font.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.gui.CasosFontChooser;

public class FontChooser {

  public static void getNewFont(VisualizerController controller) {
    CasosFontChooser fontChooser = new CasosFontChooser(controller.getFrame());
    fontChooser.setLocationRelativeTo(controller.getFrame());
    fontChooser.setVisible(true);
    if (fontChooser.isOkay()) {
      controller.setAttributeSet(fontChooser.getAttributes());
    }
  }

	public static void getCommentFont(VisualizerController controller) {
		CasosFontChooser fontChooser = new CasosFontChooser(controller.getFrame());
		fontChooser.setLocationRelativeTo(controller.getFrame());
		// The current comments font is passed in so the dialog starts from it.
		fontChooser.setVisible(true,controller.getCommentsFont());
		if (fontChooser.isOkay()){
			controller.setCommentsFont(fontChooser.getSelectedFont());
		}
	}
}
