package edu.cmu.casos.gis.algorithms;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.math.special.Beta;

/**
 * The "network prior probability" mentioned in various comments is calculated as the fraction of all
 * pairs in a network that are connected.
 */
public class InformationGain {
	private static double log2 = Math.log(2);
	// the prior probability of two nodes being connected, as saturation
	// (number of edges / possible edges)
	private static double networkPriorProbability = 0.5;

	Algorithms.HierarchicalClusters clustering;

	/**
	 * Calculates the entropy after clustering, counting the links between each pair of clusters.
	 * 
	 * @param metaMatrix
	 * @param clusters
	 */
	public InformationGainResult calculateSimpleClusteringEntropy(MetaMatrix metaMatrix, List<List<OrgNode>> clusters) {
		// Also resets the static networkPriorProbability from this metamatrix.
		InformationGainResult result = calculateMaxEntropy(metaMatrix);

		double entropyAfterClustering = 0.0;
		for (List<OrgNode> sourceCluster : clusters) {
			int sourceCount = sourceCluster.size();
			for (List<OrgNode> targetCluster : clusters) {
				// for each pair, count the links that exist and assume they don't exist otherwise

				int targetCount = targetCluster.size();
				int actual = 0;
				for (OrgNode s : sourceCluster) {
					for (OrgNode t : targetCluster) {
						if (s.getNeighborNodesFromOutgoingEdge().contains(t)) {
							actual++;
						}
					}
				}
				// This is the count of absent pairs, not the pair total, despite the name.
				int maximum = sourceCount * targetCount - actual;
				entropyAfterClustering += targetCount * sourceCount * calculateEntropy(actual, maximum);
			}
		}

		result.entropy = entropyAfterClustering;
		return result;
	}

	/**
	 * Calculates the entropy of an overlapping clustering, weighting each edge by the number of
	 * clusters its end nodes belong to.
	 * 
	 * @param clusters
	 */
	public InformationGainResult calculateOverlappingClusteringEntropy(MetaMatrix metaMatrix, List<List<OrgNode>> clusters) {

		InformationGainResult result = calculateMaxEntropy(metaMatrix);
		double entropy = 0.0;

		// get a map of which nodes are in which clusters, so the c(u,v) condition is easier to
		// check
		HashMap<OrgNode, ArrayList<Integer>> nodeToClusterIds = new HashMap<OrgNode, ArrayList<Integer>>();
		// A node listed twice in the same cluster gets that cluster id twice.
		for (int x = 0; x < clusters.size(); x++) {
			for (OrgNode node : clusters.get(x)) {
				ArrayList<Integer> clusterIds = nodeToClusterIds.get(node);
				if (clusterIds == null) {
					clusterIds = new ArrayList<Integer>();
					nodeToClusterIds.put(node, clusterIds);
				}
				clusterIds.add(x);
			}
		}

		double edgeCount[][] = new double[clusters.size()][clusters.size()];

		// count up the number of edges between cluster pairs for later use
		for (int x = 0; x < clusters.size(); x++) {
			List<OrgNode> xCluster = clusters.get(x);
			int xSize = xCluster.size();
			for (int y = 0; y < clusters.size(); y++) {
				List<OrgNode> yCluster = clusters.get(y);
				int ySize = yCluster.size();
				double clusterEdgeCount = 0;

				for (OrgNode xNode : xCluster) {
					for (OrgNode yNode : yCluster) {
						if (xNode.getNeighborNodesFromOutgoingEdge().contains(yNode)) {
							// Each edge is weighted by 1/(|C(x)|·|C(y)|), a fraction for nodes in
							// more than one cluster.
							clusterEdgeCount += (1.0 / (nodeToClusterIds.get(yNode).size() * nodeToClusterIds.get(xNode).size()));
						}
					}
				}

				edgeCount[x][y] = clusterEdgeCount;
			}
		}

		Set<OrgNode> allNodes = nodeToClusterIds.keySet();
		for (OrgNode xNode : nodeToClusterIds.keySet()) {
			// {i,j} is a pair of clusters u and v contain node vertices
			for (OrgNode yNode : allNodes) {
				// count the number of relevant edges the two cluster contain, and assume the
				// remaining edges don't exist.

				double maximumCount = 0;
				double actualCount = 0;
				// Each cluster pair shared by x and y is weighted by 1/(|C(x)|·|C(y)|), so the
				// weights add up to 1 per node pair.
				double normalizationFactor = 1 / (double) (nodeToClusterIds.get(xNode).size() * nodeToClusterIds.get(yNode).size());
				for (Integer xCluster : nodeToClusterIds.get(xNode)) {
					for (Integer yCluster : nodeToClusterIds.get(yNode)) {
						maximumCount += clusters.get(xCluster).size() * clusters.get(yCluster).size() * normalizationFactor;
						actualCount += edgeCount[xCluster][yCluster] * normalizationFactor;
					}
				}
				// Both counts are truncated to int.
				entropy += calculateEntropy((int) actualCount, (int) (maximumCount - actualCount));
			}
		}

		result.entropy = entropy;
		return result;
	}

	private static InformationGainResult calculateMaxEntropy(MetaMatrix metaMatrix) {
		InformationGainResult result = new InformationGainResult();

		double edgeCount = 0;
		int totalMaxEdgeCount = 0;
		for (Graph g : metaMatrix.getGraphList()) {
			assert g.getEdgeCount() >= 0L;
			edgeCount += g.getEdgeCount();
			totalMaxEdgeCount += g.getSourceNodeClass().getSize() * g.getTargetNodeClass().getSize();
		}

		assert edgeCount >= 0;
		assert totalMaxEdgeCount >= 0;

		// Overwrites the shared static for every caller. A metamatrix with no graphs gives 0/0,
		// which is NaN.
		networkPriorProbability = (double) edgeCount / (double) (totalMaxEdgeCount);
		result.maxEntropy = totalMaxEdgeCount *
				(calculateEntropy((int) (edgeCount), (int) (totalMaxEdgeCount - edgeCount)));
		// minEntropy relies on the clamped path of calculateEntropy, with one side set to 0.
		result.minEntropy = edgeCount * calculateEntropy(1, 0) +
				(totalMaxEdgeCount - edgeCount) * calculateEntropy(0, 1);

		return result;
	}

	public static final double PRIOR_STRENGTH = 0;

	/*
	 * log-beta is provided by apache math. This calculation is based on the entropy of the beta
	 * distribution.
	 */
	public static double calculateEntropy(int x, int y) {
		// At least one count must be positive. When assertions are off, (0, 0) becomes (100, 1)
		// after both clamps run.
		assert (x > 0 || y > 0);
		// division by 0 is tricky
		double invert = 1;
		// A zero count is raised to 1 and the other count is scaled by 100 so logBeta stays
		// finite. Example: (0, 5) becomes (1, 500) with the sign inverted.
		if (x <= 0) {
			x = 1;
			y *= 100;
			invert = -1;
		}
		if (y <= 0) {
			y = 1;
			x *= 100;
			invert = -1;
		}
		// Beta entropy with a = x and b = y, written as ln B(x,y) - (x-1)ψ(x) - (y-1)ψ(y) +
		// (x+y-2)ψ(x+y). The sign is flipped once more, so a clamped argument yields a negated
		// value.
		return -1 * invert * (org.apache.commons.math.special.Beta.logBeta(x, y) - (x - 1) * calculateDigamma(x) -
				(y - 1) * calculateDigamma(y) + (x + y - 2) * calculateDigamma(x + y));
	}

	/**
	 * Same as above, but with manually supplied p (prior probability of edge existing)
	 * 
	 * @param x
	 * @param y
	 * @param p
	 */
	public static double calculateEntropy(int x, int y, double p) {
		// With PRIOR_STRENGTH at 0 both rounds add nothing. Unlike the two-argument form, zero
		// counts are not clamped here.
		x += Math.round(p * PRIOR_STRENGTH);
		y += Math.round((1 - p) * PRIOR_STRENGTH);
		return -1 * (org.apache.commons.math.special.Beta.logBeta(x, y) - (x - 1) * calculateDigamma(x) -
				(y - 1) * calculateDigamma(y) + (x + y - 2) * calculateDigamma(x + y));
	}

	public static final double EULER_CONSTANT = 0.5772156649015329;

	// digamma of a positive integer: the harmonic number H(x-1) minus the Euler-Mascheroni constant
	public static double calculateDigamma(int x) {

		double result = 0;
		// Sums 1/1 through 1/(x-1), which is H(x-1). For x = 1 the sum is empty and the result is
		// -γ.
		for (int i = 1; i < x; i++) {
			result += 1 / (double) i;
		}
		return result - EULER_CONSTANT;
	}
}
