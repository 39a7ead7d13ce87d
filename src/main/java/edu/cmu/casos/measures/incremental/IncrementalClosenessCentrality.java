package edu.cmu.casos.measures.incremental;

import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Maintains reachability and distance sums for closeness centrality
 * as edges are added and deleted.
 */
public class IncrementalClosenessCentrality {

    private IncrementalUnimodalGraph graph;
    private IncrementalUnimodalGraph graphTranspose;
    private IncrementalUnimodalGraph graphDistance;
    private IncrementalUnimodalGraph graphTransposeDistance;

    // Reusable objects
    private Edges worksetEdges = new Edges(100);
    private List<Integer> affectedSources = new ArrayList<Integer>(100);
    private List<Integer> affectedSinks = new ArrayList<Integer>(100);
    private Set<Integer> visitedNodes = new HashSet<Integer>();
    private HeapComparator priorityQueueComparator;
    private PriorityQueue<Integer> priorityQueue;

    private int[] totalReachableNodes;
    private double[] totalReachableDistance;
    private double[] totalReachableInverseDistance;

    /**
     * Constructor for IncrementalClosenessCentrality.
     *
     * @param size Graph size.
     */
    public IncrementalClosenessCentrality(int size) {
        graph = new IncrementalUnimodalGraph(size);
        graphTranspose = new IncrementalUnimodalGraph(size);
        graphDistance = new IncrementalUnimodalGraph(size);
        graphTransposeDistance = new IncrementalUnimodalGraph(size);

        priorityQueueComparator = new HeapComparator();
        // The comparator reads the live distance graph, so the queue order depends on the
        // distances when each node is inserted.
        priorityQueue = new PriorityQueue<Integer>(11, priorityQueueComparator);

        totalReachableDistance = new double[size];
        totalReachableInverseDistance = new double[size];
        totalReachableNodes = new int[size];
    }

    /**
     * Add an edge.
     *
     * @param x x
     * @param y y
     * @param w edge weight
     * @throws Exception in case of error
     */
    public void addEdge(int x, int y, float w) throws Exception {
        graph.setEdge(x, y, (double) w);
        graphTranspose.setEdge(y, x, (double) w);

        // Fills affectedSources with the nodes whose distance to y dropped.
        insertUpdate(graph, x, y, y, affectedSources);
        // Fills affectedSinks with the nodes whose distance from x dropped.
        insertUpdate(graphTranspose, y, x, x, affectedSinks);

        for (int i = 0; i < affectedSinks.size(); i++) {
            insertUpdate(graph, x, y, affectedSinks.get(i));
        }
        for (int i = 0; i < affectedSources.size(); i++) {
            insertUpdate(graphTranspose, y, x, affectedSources.get(i));
        }
    }

    /**
     * <p/>
     * <p>
     * Transpose graph is purposely passed in as a graph parameter, but its edges are
     * reversed: (end, from) instead of (from, end). This is so we can visit all
     * nodes at an edge and find all nodes that are part of a minimum path.</p>
     */
    private void insertUpdate(IncrementalUnimodalGraph graph, int from, int end,
                              int destination) throws Exception {
        insertUpdate(graph, from, end, destination, null);
    }

    private void insertUpdate(IncrementalUnimodalGraph graph, int from, int end,
                              int destination, List<Integer> instancesOfEndInFrom) throws Exception {
        // The passed graph selects the direction: the forward graph pairs with graphDistance and
        // the transpose graph with graphTransposeDistance. graphTmp is the opposite graph, used to
        // walk predecessors.
        IncrementalUnimodalGraph graphDistanceTmp
                = graph == this.graph ? graphDistance : graphTransposeDistance;
        IncrementalUnimodalGraph graphTmp
                = graph == this.graph ? graphTranspose : this.graph;
        if (instancesOfEndInFrom != null) {
            instancesOfEndInFrom.clear();
        }

        worksetEdges.clear();
        worksetEdges.add(from, end);
        visitedNodes.clear();
        // A breadth-first search backwards from 'from'; each node is queued at most once.
        visitedNodes.add(from);
        // The size is re-read each pass because the loop appends edges to the list it iterates.
        for (int i = 0; i < worksetEdges.size(); i++) {
            int a = worksetEdges.getSource(i);
            int b = worksetEdges.getTarget(i);

            // Find best
            double newDistance = graph.getEdge(a, b)
                    + graphDistanceTmp.getEdge(b, destination);
            double oldDistance = graphDistanceTmp.getEdge(a, destination);
            if (newDistance < oldDistance) {
                if (instancesOfEndInFrom != null) {
                    instancesOfEndInFrom.add(a);
                }
                graphDistanceTmp.setEdge(a, destination, newDistance);
                // Only forward distances update the per-node sums, so each source/destination pair
                // is counted once.
                if (graphDistanceTmp == this.graphDistance) {
                    // This branch treats Double.MAX_VALUE as "unreachable": the first path found
                    // increments the reachable count. Otherwise only the change is applied, e.g. a
                    // drop from 5 to 3 adds -2 to the distance sum and 1/3-1/5 to the inverse sum.
                    if (oldDistance == Double.MAX_VALUE) {
                        totalReachableNodes[a]++;
                        totalReachableDistance[a] += newDistance;
                        totalReachableInverseDistance[a] += 1.0 / newDistance;
                    } else {
                        totalReachableDistance[a] += newDistance - oldDistance;
                        totalReachableInverseDistance[a] +=
                                (1.0 / newDistance) - (1.0 / oldDistance);
                    }
                }

                // Visit all incident edges that are now a minimum
                for (Map.Entry<Integer, Double> entry : graphTmp.getAdjacentNodes(a)) {
                    int index = entry.getKey();
                    double ab = entry.getValue();

                    if (!visitedNodes.contains(index)
                            && isOnShortestPath(graphDistanceTmp, index, a, from, ab)) {
                        worksetEdges.add(index, a);
                        visitedNodes.add(index);
                    }
                }
            }
        }
    }

    /**
     * deleteEdge.
     *
     * @param x x
     * @param y y
     * @throws Exception in case or error
     */
    public void deleteEdge(int x, int y) throws Exception {
        graph.clearEdge(x, y);
        graphTranspose.clearEdge(y, x);

        deleteUpdate(graph, x, y, y, affectedSources);
        deleteUpdate(graphTranspose, y, x, x, affectedSinks);
        for (int i = 0; i < affectedSinks.size(); i++) {
            deleteUpdate(graph, x, y, affectedSinks.get(i), null);
        }
        for (int i = 0; i < affectedSources.size(); i++) {
            deleteUpdate(graphTranspose, y, x, affectedSources.get(i), null);
        }
    }

    /**
     * <p/>
     * <p>
     * Transpose graph is purposely passed in as a graph parameter, but its edges are
     * reversed: (end, from) instead of (from, end). This is so we can visit all
     * nodes at an edge and find all nodes that are part of a minimum path.</p>
     */
    private void deleteUpdate(IncrementalUnimodalGraph graph, int from, int end,
                              int destination, List<Integer> instancesOfEndInFrom) throws Exception {
        IncrementalUnimodalGraph graphDistanceTmp
                = graph == this.graph ? graphDistance : graphTransposeDistance;
        IncrementalUnimodalGraph graphTmp
                = graph == this.graph ? graphTranspose : this.graph;
        if (instancesOfEndInFrom != null) {
            instancesOfEndInFrom.clear();
        } else {
            // Callers passing null still need a local list to collect the affected set.
            instancesOfEndInFrom = new ArrayList<Integer>();
        }

        {
            // Stop if 'from' still has another shortest path to the destination
            boolean foundIndependentPath = false;
            for (Map.Entry<Integer, Double> entry : graph.getAdjacentNodes(from)) {
                if (isOnShortestPath(graphDistanceTmp, from, entry.getKey(),
                        destination, entry.getValue())) {
                    foundIndependentPath = true;
                    break;
                }
            }
            if (foundIndependentPath) {
                return;
            }
        }

        // Find nodes in decremental set
        // Add 'from' node to the decremental set
        List<Integer> toVisit = new ArrayList<Integer>();
        toVisit.add(from);
        while (!toVisit.isEmpty()) {
            int a = toVisit.get(0);
            toVisit.remove(0);
            instancesOfEndInFrom.add(a);

            // Look for all nodes in the decremental set surrounding it
            // that have no independent path.
            for (Map.Entry<Integer, Double> entry : graphTmp.getAdjacentNodes(a)) {
                int index = entry.getKey();
                if (isOnShortestPath(graphDistanceTmp, index, a, destination, entry.getValue())) {
                    // Check for independent paths
                    boolean isIndependentPathExists = false;
                    for (Map.Entry<Integer, Double> entryTmp : graph.getAdjacentNodes(index)) {
                        int tmp = entryTmp.getKey();
                        double value = entryTmp.getValue();
                        // A neighbour outside the affected set on a shortest path keeps index's
                        // distance valid.
                        if (isOnShortestPath(graphDistanceTmp, index, tmp, destination, value)
                                && !instancesOfEndInFrom.contains(tmp)) {
                            isIndependentPathExists = true;
                            break;
                        }
                    }

                    if (!isIndependentPathExists) {
                        // We only care about the distance if we don't find
                        // an independent path.
                        toVisit.add(index);
                    }
                }
            }
        }

        // Reset some distances
        priorityQueue.clear();
        priorityQueueComparator.setDistanceGraph(graphDistanceTmp);
        priorityQueueComparator.setZ(destination);
        // Each affected node gets a provisional distance using only neighbours outside the set. If
        // there is none, it becomes unreachable and loses one reachable count.
        for (int i = 0; i < instancesOfEndInFrom.size(); i++) {
            int a = instancesOfEndInFrom.get(i);

            // Find neighbor with lowest path ('from' not included)
            double toReset = Double.MAX_VALUE;
            for (Map.Entry<Integer, Double> entry : graph.getAdjacentNodes(a)) {
                int index = entry.getKey();
                double newDistance = entry.getValue()
                        + graphDistanceTmp.getEdge(index, destination);
                if (newDistance < toReset && !instancesOfEndInFrom.contains(index)) {
                    toReset = newDistance;
                }
            }

            // Reset distance graph including sums
            double original = graphDistanceTmp.getEdge(a, destination);
            // The old distance is subtracted before the replacement is added, so the sums stay
            // consistent.
            if (graphDistanceTmp == this.graphDistance && original != Double.MAX_VALUE) {
                totalReachableDistance[a] -= original;
                totalReachableInverseDistance[a] -= (1.0 / original);
                if (toReset == Double.MAX_VALUE) {
                    totalReachableNodes[a] -= 1;
                }
            }
            if (toReset == Double.MAX_VALUE) {
                graphDistanceTmp.clearEdge(a, destination);
            } else {
                if (graphDistanceTmp == this.graphDistance) {
                    totalReachableDistance[a] += toReset;
                    totalReachableInverseDistance[a] += (1.0 / toReset);
                }
                graphDistanceTmp.setEdge(a, destination, toReset);
                priorityQueue.add(a);
            }
        }

        // Update distance graph
        // At this point, we have a set of nodes and all of them
        // have the updated distances of independent paths.
        // We iterate through the graph and expand incoming paths one
        // hop at a time for each node in our decremental list.
        // The goal of this step is to fix unprocessed neighbors'
        // distances to destination node.
        while (priorityQueue.size() > 0) {
            int a = priorityQueue.poll();

            // Add on another hop
            for (Map.Entry<Integer, Double> entry : graphTmp.getAdjacentNodes(a)) {
                int index = entry.getKey();

                // Subtract the original values and add it back again
                double originalIndex = graphDistanceTmp.getEdge(index, destination);
                double newDistance = graph.getEdge(index, a)
                        + graphDistanceTmp.getEdge(a, destination);
                // Only strict improvements re-queue a node, so the loop ends once distances stop
                // falling.
                if (newDistance < originalIndex) {
                    if (graphDistanceTmp == this.graphDistance) {
                        if (originalIndex != Double.MAX_VALUE) {
                            totalReachableDistance[index] -= originalIndex;
                            totalReachableInverseDistance[index] -= (1.0 / originalIndex);
                        } else {
                            totalReachableNodes[index]++;
                        }
                        totalReachableDistance[index] += newDistance;
                        totalReachableInverseDistance[index] += (1.0 / newDistance);
                    }
                    graphDistanceTmp.setEdge(index, destination, newDistance);
                    priorityQueue.add(index);
                }
            }
        }
    }

    /**
     * Checks whether node is on the shortest path.
     *
     * @param graph       The graph to check.
     * @param node        Node index.
     * @param exception   Exception index.
     * @param destination Destination node index
     * @param ab          Edge value
     * @return True when nodes are on shortest path.
     */
    private boolean isOnShortestPath(IncrementalUnimodalGraph graph,
                                     int node, int exception, int destination, double ab) {
        double nodeDistance = graph.getEdge(node, destination);
        if (nodeDistance == Double.MAX_VALUE) {
            return false;
        }

        // Compare ((Node, Exception) + (Exception, Destination)) == (Node,
        // Destination)
        return nodeDistance == ab + graph.getEdge(exception, destination);
    }

    /**
     * @return the number of reachable nodes.
     */
    public int[] getReachableNodes() {
        int[] tmp = new int[graph.size()];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = totalReachableNodes[i];
        }
        return tmp;
    }

    /**
     * @return the total distance.
     */
    public float[] getTotalDistance() {
        float[] tmp = new float[graph.size()];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = (float) totalReachableDistance[i];
        }
        return tmp;
    }

    /**
     * @return the total inverse distance.
     */
    public float[] getTotalDistanceInverse() {
        float[] tmp = new float[graph.size()];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = (float) totalReachableInverseDistance[i];
        }
        return tmp;
    }

    void printAdjacencyList(Nodeset nodeset, int i) {
        System.out.println("Adjacency list for node " + nodeset.getNode(i).getTitle() + ":");
        for (Map.Entry<Integer, Double> entry : graph.getAdjacentNodes(i)) {
            System.out.println(nodeset.getNode(entry.getKey()).getTitle() + " = " + entry.getValue());
        }
    }

    void printDistanceList(Nodeset nodeset, int i) {
        System.out.println("Distance list for node " + nodeset.getNode(i).getTitle());
        for (Map.Entry<Integer, Double> entry : graphDistance.getAdjacentNodes(i)) {
            System.out.println(nodeset.getNode(entry.getKey()).getTitle() + " = " + entry.getValue());
        }
    }

    void printGraph() {
        graph.print();
    }

    void printTransposeGraph() {
        graphTranspose.print();
    }

    void printDistanceGraph() {
        graphDistance.print();
    }
}
