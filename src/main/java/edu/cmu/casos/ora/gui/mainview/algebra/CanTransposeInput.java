package edu.cmu.casos.ora.gui.mainview.algebra;

/**
 * Determines if the inputs to an operation is transposable.
 */
enum CanTransposeInput {
	/**
	 * Can be transposed
	 */
	TRUE, 
	/**
	 * Cannot be transposed
	 */
	FALSE
}
