/*
 * Plain public-field holder for a time-point count and two path strings.
 */
package edu.cmu.casos.construct;

public class ConstructParamModel {

	public int timePoints;
	public String dynetmlFile;
	public String resultsDir;
}
