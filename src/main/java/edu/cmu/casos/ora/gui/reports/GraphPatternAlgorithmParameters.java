/*
 * Plain holder of switches and thresholds for graph pattern searches. Each pattern kind has a run
 * flag plus minimum sizes, densities or lengths, and cycles also have a maximum. Every run flag
 * starts false and every number starts at zero, so callers set thresholds for the patterns they
 * enable.
 */
package edu.cmu.casos.ora.gui.reports;

public class GraphPatternAlgorithmParameters {
	public boolean runClique;
	public int minCliqueSize;

	public boolean runHiddenClique;
	public int minHiddenCliqueSize;

	public boolean runStar;
	public int minStarSize;

	public boolean runCheckerboard;
	public int minCheckerboardTiles;
	public double minCheckerboardDensity;
	public int minCheckerboardTileSize;

	public boolean runBallAndChain;
	public int minChainBallSize;
	public double minChainBallDensity;
	public int minChainLength;

	public boolean runCycle;
	public int minCycleSize;
	public int maxCycleSize;
	
	public boolean runMinimumSpanningTree = false;

	public GraphPatternAlgorithmParameters() {
		this.runClique = false;
		this.runHiddenClique = false;
		this.runStar = false;
		this.runCheckerboard = false;
		this.runBallAndChain = false;
		this.runCycle = false;
	}
}
