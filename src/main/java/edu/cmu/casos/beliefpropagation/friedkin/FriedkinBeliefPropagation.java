package edu.cmu.casos.beliefpropagation.friedkin;

import cern.colt.list.DoubleArrayList;
import cern.colt.list.IntArrayList;
import cern.colt.matrix.impl.SparseDoubleMatrix2D;

import edu.cmu.casos.beliefpropagation.BeliefPropagationAlgorithm;
import edu.cmu.casos.beliefpropagation.BeliefPropagationReport.Models;
import edu.cmu.casos.beliefpropagation.BeliefPropagationReport.NodeBeliefTrend;
import edu.cmu.casos.beliefpropagation.NodeBeliefLevel;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.stat.StatUtils;

/**
 * Implements the Friedkin Belief Propagation algorithm
 *
 */
public class FriedkinBeliefPropagation extends BeliefPropagationAlgorithm {

    public SparseDoubleMatrix2D weights;
    public double[] susceptible;
    public double[] beliefsLevel;

    private final List<BeliefsResult> beliefsList;

    private final MetaMatrix metaMatrix;
    private final List<OrgNode> nodeList;
    private boolean communicationNetwork;

    private final Map<OrgNode, Integer> nodeToListIndexMap = new HashMap<OrgNode, Integer>();

    /**
     * Creates a new instance of the Friedkin Belief Propagantion algorithm
     *
     * @param mm The current Meta Matrix
     * @param beliefTrendList The trend information produced by the Influencing analysis section
     * @param node The node under analysis
     */
    public FriedkinBeliefPropagation(MetaMatrix mm, List<NodeBeliefTrend> beliefTrendList, OrgNode node) {
        // Order matters: computeWeights and computeSusceptibility need nodeToListIndexMap and
        // nodeList filled in first.
        this.metaMatrix = mm;
        nodeList = new ArrayList<OrgNode>();
        int i = 0;
        // Builds the list of nodes
        for (NodeBeliefTrend trend : beliefTrendList) {
            nodeList.add(trend.getNode());
            // Builds the nodes to index in beliefs/weights matrixes map
            nodeToListIndexMap.put(trend.getNode(), i++);
        }

        // Compute the weights matrix, initial beliefs and susceptibles
        weights = computeWeights(beliefTrendList);

        // The starting beliefs come from links between the analyzed node and each listed node,
        // scaled by their maximum.
        beliefsLevel = computeBeliefLevel(node);

        susceptible = computeSusceptibility(beliefTrendList);

        beliefsList = new ArrayList<BeliefsResult>();
    }

    /**
     * Runs the Belief Propagation calculation. At the end of the run, the field {@link #results} contains the list of the beliefs after
     * applying the algorithm
     *
     * @param maxIterations Maximum number of iterations to run the propagated algorithm
     */
    public void run(int maxIterations) {
        // Store the initial beliefs
        beliefsList.add(new BeliefsResult(beliefsLevel));
        // Calculate the algorithm
        int numIterations = 0;
        // Each pass adds one snapshot to beliefsList, so a run always yields at least two, the
        // initial beliefs plus one iteration.
        while (true) {
            double beliefDiff = singleTimePropagationIteration();
            // Store the beliefs after this iteration
            beliefsList.add(new BeliefsResult(beliefsLevel));
            // The run stops when the mean squared change drops below 1e-4, or once the counter has
            // passed maxIterations, which allows up to maxIterations + 2 iterations in all.
            if ((Math.abs(beliefDiff) < .0001) || (numIterations > maxIterations)) {
                break;
            } else if (numIterations > maxIterations) {
                break;
            } else {
                numIterations++;
            }
        }        

        // results is rebuilt from scratch, so calling run again replaces earlier results while
        // beliefsList keeps growing.
        results.clear();
        for (int i = 0; i < nodeList.size(); i++) {
            // The index stored with each node is its position in nodeList, the same index used for
            // the weights and belief arrays.
            results.add(new NodeBeliefLevel(nodeList.get(i), i, beliefsLevel[i]));
        }
        // Sort the final beliefs
        Collections.sort(results);
    }

    /**
     * Returns the list of intermedia beliefs produced by the algorithm
     *
     * @return The list with the beliefs evolutions
     */
    public List<BeliefsResult> getBeliefsResultsList() {
        return beliefsList;
    }

    /**
     * Compute the weight matrix
     *
     * @param beliefTrendList the trend information produced by the Influencing
     * Analysis section
     * @return the row-normalized weight matrix
     */
    private SparseDoubleMatrix2D computeWeights(List<NodeBeliefTrend> beliefTrendList) {
        SparseDoubleMatrix2D weightMatrix = new SparseDoubleMatrix2D(nodeList.size(), nodeList.size());

        // Get the emiting nodes and related influence value
        Map<OrgNode, NodeBeliefTrend> beliefTrendMap = BeliefPropagationAlgorithm.createNodeBeliefTrendMap(beliefTrendList);
        Integer j;

        // Set only when a listed node has an incoming link from another listed node; neighbors not
        // in the list are ignored.
        communicationNetwork = false;

        // For each node (i) we calculate the normalized list of Trust/Distrust
        for (int i = 0; i < nodeList.size(); i++) {
            OrgNode node_i = nodeList.get(i);
            // Get the set of nodes that emit relations towards the node i
            Set<OrgNode> emittingNodes = node_i.getNeighborNodesFromIncomingEdge();
            double sum = 0.0;
            // Get the normalization weights for each emited link
            for (OrgNode node_j : emittingNodes) {
                j = nodeToListIndexMap.get(node_j);
                if (j != null) {
                    // Got the probInfluence for the emmitting node
                    communicationNetwork = true;
                    // The weight is the emitting node's own probInfluential value, so every node
                    // it reaches gets the same raw weight.
                    double weight_ij = beliefTrendMap.get(node_j).getProbInfluential();
                    sum += weight_ij;
                    // Set the weights
                    weightMatrix.setQuick(i, j, weight_ij);
                }
            }
            // Add the node's own value
            weightMatrix.setQuick(i, i, 1.0);
            // The self weight of 1 makes sum at least 1, so the division below is always done. For
            // example, two emitters at 0.5 and 1.5 give sum 3, with row weights 1/6, 1/2 and 1/3.
            sum += 1.0;
            // Normalize the weights
            if (sum != 0.0) {
                for (int k_j = 0; k_j < nodeList.size(); k_j++) {
                    weightMatrix.setQuick(i, k_j, weightMatrix.get(i, k_j) / sum);
                }
            }

        }

        return weightMatrix;
    }

    /**
     * Performs a single iteration of the Belief Propagation iteration
     * calculation
     *
     * @return the difference of the belief vector before and after applying the
     * propagation
     *
     */
    public double singleTimePropagationIteration() {
        double[] newBeliefs = new double[beliefsLevel.length];

        // Weigth the propagation
        IntArrayList rows = new IntArrayList();
        IntArrayList cols = new IntArrayList();
        DoubleArrayList vals = new DoubleArrayList();

        weights.getNonZeros(rows, cols, vals);
        for (int i = 0; i < vals.size(); i++) {
            // Sparse product newBeliefs = W * beliefs, visiting only the nonzero weights.
            newBeliefs[rows.get(i)] += vals.get(i) * beliefsLevel[cols.get(i)];
        }

        for (int i = 0; i < nodeList.size(); i++) {
            // Each node keeps (1 - s) of its previous belief and takes s of the weighted mix. s =
            // 0 leaves the node unchanged, and s = 1 means it fully adopts the mix.
            newBeliefs[i] = newBeliefs[i] * susceptible[i] + (1.0 - susceptible[i]) * beliefsLevel[i];
        }

        // Compute the difference with the initialBelief vector
        double beliefDiff = computeBeliefDifferential(beliefsLevel, newBeliefs);
        // The old vector is replaced, not changed in place, so arrays already held by
        // BeliefsResult snapshots stay valid.
        beliefsLevel = newBeliefs;

        return beliefDiff;
    }

    /**
     * Computes the mean squared difference between two vectors
     *
     * @param vA first vector
     * @param vB second vector
     * @return the sum of the squared differences divided by the length of vA
     */
    public double computeBeliefDifferential(double[] vA, double[] vB) {
        double beliefDiff = 0.0;
        for (int i = 0; i < vA.length; i++) {
            beliefDiff += (vA[i] - vB[i]) * (vA[i] - vB[i]);
        }
        // An empty vector gives 0/0 = NaN. NaN never passes the convergence test, so such a run
        // ends only through the iteration limit.
        return beliefDiff / (vA.length);
    }

    /**
     * Calculates the initial belief level for the node under analysis (node).
     *
     * @param node The node being analyzed
     * @return the initial beliefs, normalized by their maximum
     */
    private double[] computeBeliefLevel(OrgNode node) {
        double[] infoVector = new double[nodeList.size()];

        Nodeset targetSetNode = node.getContainer();
        Nodeset currentSrcNodeset = null;
        List<Graph> incidentGraphs = null;
        // For all the nodes that emit to node we initialize the belief vector
        for (int i = 0; i < nodeList.size(); i++) {
            OrgNode emmitingNode = nodeList.get(i);
            // Incident graphs are looked up again only when the container changes, which saves the
            // most work when nodes of one nodeset sit next to each other in the list.
            if (currentSrcNodeset != emmitingNode.getContainer()) {
                currentSrcNodeset = emmitingNode.getContainer();
                incidentGraphs = getIncidentGraphs(currentSrcNodeset, targetSetNode);
            }

            OrgNode src_i, tar_i;
            for (Graph currentGraph : incidentGraphs) {
                // The direction of each incident graph decides whether the listed node is the link
                // source or the target; values from both directions add up.
                if (currentGraph.getSourceNodeset() == currentSrcNodeset) {
                    src_i = emmitingNode;
                    tar_i = node;
                } else {
                    src_i = node;
                    tar_i = emmitingNode;
                }
                Edge trust_ki = currentGraph.getLink(src_i, tar_i);

                // Pairs without a link add nothing
                if (trust_ki != null) {
                    infoVector[i] += (double)trust_ki.getValue();
                }
            }
        }
        // normalize the vector
        supNormalize(infoVector);
        return infoVector;
    }

    /**
     * Nodes with no trend entry keep a susceptibility of 0, so they never change their belief.
     */
    private double[] computeSusceptibility(List<NodeBeliefTrend> beliefTrendList) {

        double[] susceptible = new double[nodeList.size()];

        Integer j;
        for (NodeBeliefTrend trendNode : beliefTrendList) {
            j = nodeToListIndexMap.get(trendNode.getNode());
            if (j != null) {
                susceptible[j] = trendNode.getProbSusceptible(Models.FRIEDKIN);
            }
        }

        return susceptible;
    }

    private List<Graph> getIncidentGraphs(Nodeset source, Nodeset target) {
        List<Graph> incidentGraphSet = new ArrayList<Graph>();

        for (Graph graph : metaMatrix.getGraphs()) {
            if (graph.getSourceNodeset() == source && graph.getTargetNodeset() == target) {
                incidentGraphSet.add(graph);
            } else if (graph.getSourceNodeset() == target && graph.getTargetNodeset() == source) {
                incidentGraphSet.add(graph);
            }
        }

        return incidentGraphSet;
    }
    
    void supNormalize (double[] vector) {
        double norm = StatUtils.max (vector);
        // If every value is 0 or below, the vector is left unscaled.
        if (norm > 0) {
            for (int i = 0; i < vector.length; i ++)
                vector[i] = vector[i] / norm;
        }    
    }

    /**
     * returns true is the graph analysed is a communication network.
     *
     * @return true if any node receives a link from another listed node
     */
    public boolean isCommunicationNetwork() {
        return communicationNetwork ;
    }

    public static class BeliefsResult {

        public double[] beliefs;

        BeliefsResult(double[] beliefs) {
            // A copy is taken so later iterations cannot change a stored snapshot.
            this.beliefs = beliefs.clone();
        }
    }
}
