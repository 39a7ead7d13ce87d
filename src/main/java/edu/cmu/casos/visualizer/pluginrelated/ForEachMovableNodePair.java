/*
 * Callback for node pairs; before and after hooks bracket each outer node and do nothing by
 * default.
 */
package edu.cmu.casos.visualizer.pluginrelated;

public abstract class ForEachMovableNodePair{
	public abstract void forEachNodePair(MovableNode n1, MovableNode n2);

	public void beforeInnerLoop(MovableNode n) {}
	public void afterInnerLoop(MovableNode n) {}
}
