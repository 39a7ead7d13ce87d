/*
 * Plain holder of a start node id, a direction flag and a step count.
 */
package edu.cmu.casos.dataimport.trails;

public class MostLikelyTrailParameters {
	public String startNodeId;
	public boolean forwardSteps;
	public int steps;
}
