package edu.cmu.casos.metamatrix.parsers;

/**
 * Checked exception thrown when the size of a Graph does not match the size
 * of an existing Nodeset.
 */
public class InvalidGraphSizeException extends Exception {

	/**
	 * size belongs to the existing nodeset, and graphSize to the graph being read.
	 */
	public InvalidGraphSizeException (int size, int graphSize) {
		super ("Existing nodeset of size " + size + " does not match the size of the graph, which has size " + graphSize);
	}

}
