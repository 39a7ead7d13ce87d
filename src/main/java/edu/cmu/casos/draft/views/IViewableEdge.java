package edu.cmu.casos.draft.views;

/**
 * <p>An interface for common functionality among views</p>
 * 
 *
 */
public interface IViewableEdge<N extends IViewableNode> {
	/**
	 * Visibility of the edge in the view; source and target are the viewable nodes it joins.
	 */
	public boolean getVisible();
	public void setVisible(boolean visible);
	public N getSource();
	public N getTarget();
}
