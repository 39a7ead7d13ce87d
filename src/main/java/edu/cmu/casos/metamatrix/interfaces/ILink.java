/*
 * Declares a float-weighted link between a source and a target node, giving both nodes and their
 * ids, and narrowing the inherited container to INetwork.
 */
package edu.cmu.casos.metamatrix.interfaces;

public interface ILink extends IDynamicMetaNetworkElement {
	public abstract INode getSourceNode();

	public abstract INode getTargetNode();

	public abstract String getSourceId();

	public abstract String getTargetId();

	public abstract boolean contains(INode node);

	public abstract INode getAlter(INode node);

	public abstract float getValue();

	/**
	 * Returns a DynamicOperation rather than void, so callers receive an object describing the
	 * change.
	 */
	public abstract DynamicOperation setValue(float value);

	public abstract INetwork getContainer();
}
