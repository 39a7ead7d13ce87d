package edu.cmu.casos.ora.gui.mainview.algebra;

/**
 * Determines if inputs to an operation can be binarized by the options panel.
 */
enum CanBinarizeInput {
	/**
	 * Binarizable inputs.
	 */
	TRUE, 
	/**
	 * Non binarizable inputs.
	 */
	FALSE
}
