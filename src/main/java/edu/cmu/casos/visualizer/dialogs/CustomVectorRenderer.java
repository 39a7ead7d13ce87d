package edu.cmu.casos.visualizer.dialogs;

import org.jfree.chart.renderer.xy.VectorRenderer;

/**
 * Draws the vectors of a vector map: one arrow per node, from its position on the first pair of
 * measures to its position on the second.
 */
public class CustomVectorRenderer extends VectorRenderer {
}
