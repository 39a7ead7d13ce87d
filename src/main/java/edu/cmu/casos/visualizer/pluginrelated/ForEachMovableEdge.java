package edu.cmu.casos.visualizer.pluginrelated;

// A task performed on each edge
public abstract class ForEachMovableEdge{
	public abstract void forEachEdge(MovableEdge e);
}
