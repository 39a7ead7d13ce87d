package edu.cmu.casos.ora.gui.mainview.algebra;

/**
 * Used to determine how many inputs this operation will need for the operation to be called.
 */
enum InputGraphCount {
	/**
	 * No graphs required as input. Will be called on <code>EXCLUSIVELY</code> the supplied nodeset.
	 */
	NONE_ONLY_NODESET, 
	/**
	 * Operation is applied to <code>EXCLUSIVELY</code> one graph.
	 */
	UNARY, 
	/**
	 * Operation is applied to one or more graphs.
	 */
	ONE_OR_MORE, 
	/**
	 * Operation is applied to <code>AT LEAST</code> two graphs.
	 */
	TWO_OR_MORE
}
