/*
 * Pairs a non-null DOM node with a non-negative duration in milliseconds, offered as the
 * TimingInfo message; the private setters validate both during construction and nothing changes
 * them later.
 */
package edu.cmu.casos.logging;

import org.w3c.dom.Node;

public class TimingXMLInfo implements TimingInfo {
	private Node node = null;
	private long milliseconds = 0;

	public TimingXMLInfo(Node message, long milliseconds) {
		setNode(message);
		setMilliseconds(milliseconds);
	}

	public TimingXMLInfo(Node node, ExecutionTimer executionTimer) {
		// The timer's duration is read once here, so later changes to the timer are not seen.
		this(node, executionTimer.getDurationMillisecondsLong());
	}

	public Node getNode() {
		return this.node;
	}

	@Override
	public long getMilliseconds() {
		return this.milliseconds;
	}

	@Override
	public Object getMessage() {
		return this.node;
	}

	private void setNode(Node node) {
		if (node == null) {
			throw new NullPointerException("The input node cannot be null");
		}
		this.node = node;
	}

	private void setMilliseconds(long millis) {
		if (millis < 0) {
			throw new IllegalArgumentException("The number of milliseconds cannot be negative.");
		}
		this.milliseconds = millis;
	}

	@Override
	public String toString() {
		// Singular only for exactly 1, so 0 prints as 0 milliseconds.
		if (milliseconds == 1) {
			return milliseconds + " millisecond";
		} else {
			return milliseconds + " milliseconds";
		}
	}
}
