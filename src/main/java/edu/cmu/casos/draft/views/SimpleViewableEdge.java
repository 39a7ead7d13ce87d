/*
 * An edge between two fixed nodes, with a visibility flag that starts false; setVisible changes
 * only this edge's flag and leaves both nodes untouched.
 */
package edu.cmu.casos.draft.views;

public class SimpleViewableEdge<N extends IViewableNode> implements IViewableEdge<N> {
	/**
	 * The nodes the edge joins; the edge starts out unviewable, like SimpleViewableNode.
	 */
	protected final N source;
	protected final N target;
	protected boolean isViewable = false;

	public SimpleViewableEdge(N source, N target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public boolean getVisible() {
		return isViewable;
	}

	@Override
	public void setVisible(boolean visible) {
		isViewable = visible;
	}

	@Override
	public N getSource() {
		return source;
	}

	@Override
	public N getTarget() {
		return target;
	}
}
