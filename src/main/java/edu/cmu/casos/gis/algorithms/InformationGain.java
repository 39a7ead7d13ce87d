/*
 * Scores a clustering of a MetaMatrix network by summing entropies computed from counts of present
 * and absent links between cluster pairs. Both public scoring methods first call
 * calculateMaxEntropy, which fills the result's maxEntropy and minEntropy bounds and overwrites
 * the static networkPriorProbability. Each method then stores its own sum in the result's entropy
 * field. Every per-pair value comes from calculateEntropy, which combines the commons-math logBeta
 * with calculateDigamma.
 */
package edu.cmu.casos.gis.algorithms;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.special.Beta;

/**
 * InformationGain contains methods of 
 * calculation of the information-theoretic measure
 * of overlapping clusters 
 *
 */
public class InformationGain {

    private static double log2 = Math.log(2);
    /**
     * Static and so shared by every instance; each calculateMaxEntropy call overwrites it with the
     * ratio of edges to possible edges across all graphs of the last MetaMatrix scored.
     */
    private static double networkPriorProbability = .5;
    Algorithms.HierarchicalClusters clustering;

    /**
      * Calculates the maximum entropy using the calcultated probabilities
     *  and the size of the nodeset
     *
     */
    private static InformationGainResult calculateMaxEntropy(MetaMatrix m) {
        InformationGainResult igr = new InformationGainResult();
        double numEdges = 0;
        int maxEdges = 0;
        for (Graph graph: m.getGraphs()) {
            assert(graph.getEdgeCount() >= 0);
            numEdges += graph.getEdgeCount();
            // Possible edges count every ordered source–target pair, self-pairs included, so a
            // 10-node by 10-node graph adds 100.
            maxEdges += graph.getSourceNodeset().getSize() * graph.getTargetNodeset().getSize();
        }
        assert(numEdges >= 0);
        assert(maxEdges >= 0);
        networkPriorProbability = numEdges / maxEdges;
        // The whole-network link rate is applied to every pair: 20 edges among 100 pairs gives 100
        // × calculateEntropy(20, 80).
        igr.maxEntropy = maxEdges * calculateEntropy((int) numEdges, maxEdges - (int) numEdges);
        // Each existing edge counts as a certain link and each absent pair as a certain non-link;
        // through the zero-count substitution in calculateEntropy, (1,0) is evaluated as (100,1)
        // and (0,1) as (1,100).
        igr.minEntropy = numEdges * calculateEntropy(1,0) + (maxEdges - numEdges) * calculateEntropy(0,1);
        return(igr);
    }


    /**
     * Calculates the information-theoretic metric for 
     * overlapping clustering results
     *
     */
    public InformationGainResult calculateOverlappingClusteringEntropy(MetaMatrix m, List<List<OrgNode>> clusters) {
        InformationGainResult igr = calculateMaxEntropy(m);

        // Calculate the probabilities
        HashMap<OrgNode,ArrayList<Integer>> nodeToCluster = new HashMap();
    
        // Maps each node to the indices of the clusters listing it; a node listed twice in one
        // cluster gets that index twice and so counts as two memberships.
        for (int c_i = 0; c_i < clusters.size(); c_i++) {
            for (OrgNode node: clusters.get(c_i)) {
                ArrayList<Integer> myClusters = nodeToCluster.get(node);
                if (myClusters == null) {
                    myClusters = new ArrayList();
                    nodeToCluster.put(node, myClusters);
                }
                myClusters.add(c_i);
            }
        }
        double[][] expectedInterclusterEdges = new double[clusters.size()][clusters.size()];
            
        for (int c_i = 0; c_i < clusters.size(); c_i++) {
            List<OrgNode> clusterA = clusters.get(c_i);
            int clusterA_size = clusterA.size();
            for (int c_j = 0; c_j < clusters.size(); c_j++) {
                List<OrgNode> clusterB = clusters.get(c_j);
                int clusterB_size = clusterB.size();
                            
                double inferredLinks = 0;
    
                for (OrgNode a: clusterA) {
                    for (OrgNode b: clusterB) {
                        if (a.getNeighborNodesFromOutgoingEdge().contains(b)) {
                            // Floating-point share: a source in 2 clusters and a target in 1
                            // add 0.5.
                            inferredLinks += 1.0 / (nodeToCluster.get(b).size() * nodeToCluster.get(a).size());  
                        }
                    }
                }
                // The matrix is directed: [i][j] holds weighted edges from members of cluster i to
                // members of cluster j, and the diagonal holds edges inside a cluster.
                expectedInterclusterEdges[c_i][c_j] = inferredLinks;
            }
        }
    
        Set<OrgNode> nodeSet = nodeToCluster.keySet();
        double numLinks = 0;
        // Every ordered pair of clustered nodes is visited, a node paired with itself included;
        // nodes that belong to no cluster contribute nothing.
        for (OrgNode src: nodeToCluster.keySet()) {
            for (OrgNode tgt: nodeToCluster.keySet()) {
                double totalProba = (1.0 / (nodeToCluster.get(src).size() * nodeToCluster.get(tgt).size()));
                double actualLinks = 0;
                double expectedInterclusterEdges_condProbNumerator = 0;
                for (Integer src_i: nodeToCluster.get(src)) {
                    for (Integer tgt_i: nodeToCluster.get(tgt)) {
                        // Example: src only in a cluster of 3 and tgt only in a cluster of 2 gives
                        // totalProba 1, numerator 6, and actualLinks equal to that pair's matrix
                        // entry, say 4, so the pair adds calculateEntropy(4, 2).
                        expectedInterclusterEdges_condProbNumerator += clusters.get(src_i).size() * clusters.get(tgt_i).size() * totalProba;
                        actualLinks += totalProba * expectedInterclusterEdges[src_i][tgt_i];
                    }
                }
                // The int casts truncate, so a fractional share such as 2.5 links is counted as 2.
                numLinks += calculateEntropy((int)actualLinks, (int) (expectedInterclusterEdges_condProbNumerator - actualLinks));
            }
        }
        igr.entropy = numLinks;
        return(igr);
    }

    /**
     * Calculates the information-theoretic metric for 
     * non-overlapping clustering results
     *
     */
    public InformationGainResult  calculateSimpleClusteringEntropy(MetaMatrix m, List<List<OrgNode>> clusters) {
        InformationGainResult igr = calculateMaxEntropy(m);
        double entropy = 0;
        for (List<OrgNode> clusterA: clusters) {
            int clusterA_size = clusterA.size();
            for (List<OrgNode> clusterB: clusters) {
                int clusterB_size = clusterB.size();
                int interClusterEdges = 0;
                for (OrgNode a: clusterA) {
                    for (OrgNode b: clusterB) {
                        if (a.getNeighborNodesFromOutgoingEdge().contains(b)) {
                            interClusterEdges += 1;
                        }
                    }
                }
                // Each ordered cluster pair, a cluster with itself included, is weighted by its
                // pair count: clusters of 3 and 2 with 4 edges from the first to the second add 6
                // × calculateEntropy(4, 2).
                entropy += (clusterA_size * clusterB_size) * calculateEntropy(interClusterEdges, clusterA.size() * clusterB.size() - interClusterEdges);
                
            }
        }
        igr.entropy = entropy;
        return(igr);
    }

    /**
     * Uses beta function to calculate the information
     * entropy between values given the successes and failures
     *
     */
    public static double calculateEntropy(int successes, int failures) {
        // Checked only when assertions are enabled; otherwise zero or negative counts fall through
        // to the substitution below.
        assert ((successes > 0) || (failures > 0));
        double sign = 1;
        // A zero count becomes 1, the other count is scaled by 100, and the sign flips: (0,5)
        // becomes (1,500). For (0,0) both branches run and give (100,1).
        if (successes <= 0) {
            successes = 1;
            failures *= 100;
            sign = -1;
        } 
        if (failures <= 0) {
            failures = 1;
            successes *= 100;
            sign = -1;
        }
        // The bracket is the differential entropy, in natural log, of a Beta(successes, failures)
        // distribution; with both counts positive the result is its negation.
        double entropy = -1.0 * sign * (Beta.logBeta(successes, failures) - (successes-1) * calculateDigamma(successes) - (failures-1) * calculateDigamma(failures) + 
                          (successes + failures - 2) * calculateDigamma(successes + failures));
        return(entropy);
    }


    public static final double PRIOR_STRENGTH = 0;
    public static final double EULER_CONSTANT = 0.5772156649015329;

    /**
     * Uses beta function to calculate the information
     * entropy between values given the successes and failures
     * Alpha and beta parameter are computed from a weighted blending
     * between the link probability and the given priorWeight
     *
     */
    public static double calculateEntropy(int successes, int failures, double priorWeight) {
        // With PRIOR_STRENGTH at 0 both rounded additions are 0, so priorWeight has no effect and
        // the counts pass through unchanged.
        successes += (int) Math.round(PRIOR_STRENGTH * priorWeight);
        failures += (int) Math.round(PRIOR_STRENGTH * (1 - priorWeight));
        // Unlike the two-argument form, zero counts get no substitution, and the result is always
        // the negated Beta entropy.
        double sign = -1;
        double entropy = sign * (Beta.logBeta(successes, failures) - (successes-1) * calculateDigamma(successes) - (failures-1) * calculateDigamma(failures) + 
                          (successes + failures - 2) * calculateDigamma(successes + failures));
        return(entropy);
    }

    /**
     * Calculates the digamma function.
     * This is only calculated over positive Integer values.
     * It is used for the beta function calculation.
     *
     */
    public static double calculateDigamma(int a) {
        // For a positive integer, digamma(a) equals the harmonic number H(a-1) minus Euler's
        // constant: a=1 gives about -0.5772 and a=3 gives 1 + 0.5 - 0.5772 ≈ 0.9228. For a ≤ 0 the
        // loop is skipped and the result is -0.5772.
        double sum = 0;
        for (int i = 1; i < a; i++) {
            sum += (1.0 / i);
        }
        sum -= EULER_CONSTANT;
        return(sum);
    }

}
