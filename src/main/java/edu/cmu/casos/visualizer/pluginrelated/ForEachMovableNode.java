package edu.cmu.casos.visualizer.pluginrelated;

// Nodes
//
// A task that is performed on each node
//
public abstract class ForEachMovableNode{
	public abstract void forEachNode(MovableNode n);
}
