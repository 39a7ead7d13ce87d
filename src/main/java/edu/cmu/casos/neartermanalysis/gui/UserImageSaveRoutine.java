package edu.cmu.casos.neartermanalysis.gui;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This class defines the user image save window
 */
public class UserImageSaveRoutine {

	/**
	 * Show a window for getting image width from a user
	 * @param parent JFrame
	 * @return width size of image
	 */
	public static int getWidthFromUser(JFrame parent) {
		// ask until a positive number is given
		int State = 0;
		// State never changes, so the loop ends by returning a positive number, or 0 when a
		// cancelled dialog gives null.
		while (State == 0) {
			String answer = (String) JOptionPane.showInputDialog(parent, "Input the width of the image",
					"Image Size Input", JOptionPane.PLAIN_MESSAGE, null, null, "1024");
			if (answer == null) return 0;
			try {
				int width = new Integer(answer);
				if (width <= 0) {
					// Zero and negative widths are refused and the question is asked again.
					continue;
				} else {
					return width;
				}
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * Show a window for getting image height from a user
	 * @param parent JFrame
	 * @return height size of image
	 */
	public static int getHeightFromUser(JFrame parent) {
		// ask until a positive number is given
		int State = 0;
		// As for the width, the loop ends when a positive height is entered or the dialog is cancelled.
		while (State == 0) {
			String answer = (String) JOptionPane.showInputDialog(parent, "Input the height of the image",
					"Image Size Input", JOptionPane.PLAIN_MESSAGE, null, null, "768");
			if (answer == null) return 0;
			try {
				int height = new Integer(answer);
				if (height <= 0) {
					continue;
				} else {
					return height;
				}
			} catch (Exception e) {
			}
		}
		return 0;
	}
}
