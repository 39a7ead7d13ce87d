package edu.cmu.casos.visualizer.pluginrelated;

// Nodes
//
// A node that can be moved by a layout
//
public interface MovableNode{
	// Position
	double getDrawX();
	double getDrawY();
	void setDrawX(double x);
	void setDrawY(double y);

	/**
	 * The X and Y pair is kept apart from the draw coordinates; layouts may set them
	 * independently.
	 */
	double getX();
	double getY();
	void setX(double x);
	void setY(double y);

	// Movement
	double getDX();
	double getDY();
	void setDX(double dx);
	void setDY(double dy);

	/**
	 * Layouts read these flags to decide whether a node may be moved.
	 */
	int getRepulsion();
	boolean isPinned();
	boolean getMarkedForRemoval();
}
