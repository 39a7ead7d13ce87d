package edu.cmu.casos.ora.gui.mainview.algebra;

/**
 * Determines if inputs to an operation can be weighted by the options panel.
 */
enum CanWeightInput {
	/**
	 * Supports weighting of inputs.
	 */
	TRUE, 
	/**
	 * Cannot be weighted.
	 */
	FALSE
}
