/*
 * Read-only view of an edge between two movable nodes, for layouts.
 */
package edu.cmu.casos.visualizer.pluginrelated;

public interface MovableEdge{
	MovableNode getTo();
	MovableNode getFrom();
	double getRigidity();
	int getLength();
	double getValue();
}
