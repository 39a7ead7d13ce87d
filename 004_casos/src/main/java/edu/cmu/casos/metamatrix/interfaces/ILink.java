package edu.cmu.casos.metamatrix.interfaces;

/**
 * Link between a source and a target node carrying a float value.
 */
public interface ILink<Node extends INode> extends IDynamicMetaNetworkElement {
	public abstract Node getSourceNode();

	public abstract Node getTargetNode();

	public abstract String getSourceId();

	public abstract String getTargetId();

	public abstract boolean contains(Node node);

	/**
	 * Given one endpoint of this link, returns the other one.
	 */
	public abstract Node getAlter(Node node);

	public abstract float getValue();

	public abstract void setValue(float value);

	public abstract INetwork<Node, ? extends ILink<Node>> getContainer();
}
