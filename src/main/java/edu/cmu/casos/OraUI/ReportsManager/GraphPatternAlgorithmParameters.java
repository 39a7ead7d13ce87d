/*
 * Mutable holder of switches and thresholds for graph-pattern searches: one run flag per pattern,
 * plus its minimum sizes, densities, tile counts or cycle bounds. The constructor switches the
 * searches off, and the numeric thresholds keep Java's defaults of 0 or 0.0 until a caller sets
 * them.
 */
package edu.cmu.casos.OraUI.ReportsManager;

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
		this.runCycle = false;
		this.runBallAndChain = false;
		this.runCheckerboard = false;
		this.runStar = false;
		this.runHiddenClique = false;
		this.runClique = false;
	}

}
