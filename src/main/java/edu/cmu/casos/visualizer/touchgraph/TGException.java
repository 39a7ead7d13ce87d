package edu.cmu.casos.visualizer.touchgraph;

/**
 * Thrown when the graph refuses a change, such as a node added under a key it already holds.
 */
public class TGException extends Exception {
	/**
	 * A code for the kind of refusal, kept apart from the message.
	 */
	protected final int id;

	public TGException(int id, String message) {
		super(message);
		this.id = id;
	}
}
