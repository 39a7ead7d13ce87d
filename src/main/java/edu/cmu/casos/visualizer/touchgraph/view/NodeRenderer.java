package edu.cmu.casos.visualizer.touchgraph.view;

import java.awt.Graphics;

/**
 * Painting and sizing contract for node renderers; one overload takes label mode and title.
 */
public interface NodeRenderer {
	public void paint(Graphics g);
	public void paint(Graphics g, int drawLabels, String title);
	public int getHeight();
	public int getWidth();
}
