/*
 * Declares an empty public class StatusPanel with no fields or methods.
 */
package edu.cmu.casos.visualizer.touchgraph;

public class StatusPanel {
}
