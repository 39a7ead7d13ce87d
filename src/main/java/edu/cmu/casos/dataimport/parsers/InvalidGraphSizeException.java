/*
 * Exception whose message reports an existing nodeset size that differs from a graph's size.
 */
package edu.cmu.casos.dataimport.parsers;

public class InvalidGraphSizeException extends Exception {
	public InvalidGraphSizeException(int nodesetSize, int graphSize) {
		super("Existing nodeset of size " + nodesetSize + " does not match the size of the graph, which has size " + graphSize);
	}
}
