package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Static measures over graphs, plus in-place link transforms. Every transform first adds a
 * timestamped note to the metamatrix under DOCUMENTATION_PROPERTY_ID.
 */
public class Measures {
    public static final String DOCUMENTATION_PROPERTY_ID = "transform";

    /**
     * Mark this matrix with the documentation for a transform performed, along with the timestamp of when the transform occurred.
     * The documentation string is added to the metamatrix property "transform"
     * @param metaMatrix
     *            the matrix to document the transformation
     * @param documentation
     *            a string containing a description of what was done to this metamatrix
     */
    public static void documentTransform(MetaMatrix metaMatrix, String documentation) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
        // not safe to share across threads.
        DateFormat dateFormatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        Date date = new Date();
        documentation = dateFormatter.format(date) + " - " + documentation;
        metaMatrix.addProperty(DOCUMENTATION_PROPERTY_ID, IPropertyIdentity.Type.TEXT.getTagName(), documentation);
    }

    /**
     * Return the number of possible edges for the specified graph.
     * The maximum number depends on the directedness of the
     * graph and is does not count self-loop edges.
     *
     * @param graph that is being measured for maximum edge count.
     */
    public static int maximumEdgeCount(Graph graph) {
        int rows = graph.getRowCount();
        int columns = graph.getColumnCount();
        // Worked numbers: directed 4x4 gives 16 - 4 = 12, and undirected 4x4 gives 16/2 - 4/2 = 6.
        // Undirected 5x5 gives 25/2 - 5/2 = 12 - 2 = 10, which matches n(n-1)/2 despite integer
        // division. The product is an int, so rows * columns must fit in an int.
        int maximumNumberOfEdges = rows * columns;
        if (graph.isDirected() == false)
            maximumNumberOfEdges /= 2;
        // Undirected graphs were halved above, so only half the diagonal is left to remove.
        if (graph.isSquare())
            maximumNumberOfEdges -= graph.isDirected() ? rows : rows / 2;
        return maximumNumberOfEdges;
    }

    /**
     * Return the density for the specified graph, which is a ratio ranging from
     * zero to one.  The density is the number of relations present over the
     * maximum possible number of relations for that graph.
     *
     * @param graph that is being measured for density.
     */
    public static double density(Graph graph) {
        double density = (double) graph.getEdgeCount();
        if (graph.isSquare())
            density -= graph.getSelfLoopEdgeCount();
        int maximumNumberOfEdges = maximumEdgeCount(graph);
        // When the maximum is zero, as for a 1x1 square graph or an empty one, the edge count,
        // less any self-loops, is returned instead of a ratio.
        if (maximumNumberOfEdges > 0)
            density /= maximumNumberOfEdges;
        return density;
    }

    /**
     * Compute statistics on every edge in the graph list, without returning all the values.
     *
     * @param metaMatrix
     * @return statistics for all edge values
     */
    public static RunningStatistics  computeEdgeStatistics(MetaMatrix metaMatrix) {
        // Pools every graph in the metamatrix and keeps self-loops, unlike the single-graph
        // overload.
        RunningStatistics  statistics = new RunningStatistics ();
        for (Graph graph : metaMatrix.getGraphList()) {
            for (Edge edge : graph.getLinks()) {
                statistics.add(edge.getValue());
            }
        }
        return statistics;
    }

    /**
     * Self-loops are skipped here, so only off-diagonal links are counted.
     */
    public static RunningStatistics  computeEdgeStatistics(Graph graph) {
        RunningStatistics stats = new RunningStatistics();
        for (Edge edge : graph.getLinks()) {
            if (edge.isSelfLoop() == false)
                stats.add(edge.getValue());
        }
        return stats;
    }
    //
    // Compute statistics on the values found on the diagonal of this matrix.
    //
    public static RunningStatistics  computeDiagonalStatistics(Graph graph) {
        RunningStatistics  stats = new RunningStatistics ();
        // Only the leading diagonal of a rectangular matrix is scanned. Empty diagonal cells are
        // skipped rather than counted as zero.
        int bound = Math.min(graph.getRowCount(), graph.getColumnCount());
        for (int i = 0; i < bound; i++) {
            Edge edge = graph.getEdge(i, i);
            if (edge != null)
                stats.add(edge.getValue());
        }
        return stats;
    }
    public static boolean isSymmetric(Graph graph){
        OrgNode sourceNode;
        OrgNode targetNode;
        // Non-square graphs are never symmetric. Undirected ones always are, so they are not
        // scanned.
        if (graph.isSquare() == false)
            return false;
        if (graph.isUndirected())
            return true;
        // Each off-diagonal link needs a reverse link with exactly the same float value. A
        // directed square graph with no links counts as symmetric.
        for (Edge e1 :  graph.getLinks()) {
            if(e1.getSourceNode()==e1.getTargetNode())
                continue;
            sourceNode = e1.getSourceNode();
            targetNode = e1.getTargetNode();
            Edge e2 = graph.getLink(targetNode,sourceNode);
            if(e2 ==null){
                return false;
            }
            float v1 = e1.getValue();
            float v2 = e2.getValue();
            if(v1 !=v2){
                return false;
            }
        }
        return true;
    }
    public static double meanEdgeValue(Graph graph){
        double mean = 0;
        for (Edge edge : graph.getLinks()) {
            mean+= (double)edge.getValue();
        }
        
        // Divides by getEdgeCount, and a graph with no edges yields 0. Self-loops are included.
        if ( graph.getEdgeCount() > 0 ){ 
            mean /= graph.getEdgeCount();
        }
        return mean;
    }
    /**
     * Same as meanEdgeValue but on magnitudes, so values -2 and 2 give 2 rather than 0.
     */
    public static double meanAbsoluteEdgeValue(Graph graph){
        double mean = 0;
        for (Edge edge : graph.getLinks()) {
            mean+= (double)Math.abs(edge.getValue());
        }
        if ( graph.getEdgeCount() > 0 ) 
            mean /= graph.getEdgeCount();
        return mean;
    }
    /** 
     * Binarize a matrix in-place: replace all link values with a 1.0
     *
     * @param graph
     */
    public static void binarize(Graph graph){
        // Every stored link becomes 1.0 whatever its value, zero included. Absent cells stay
        // absent.
        documentTransform(graph.getMetaMatrix(), "binarized network " + graph.getId());

        for (Edge edge : graph.getLinks()) {
            edge.setValue(1.0f);
        }
    }   

    /**
     * Dichotomize  a matrix: remove all links less than the cutoff,
     * and replace link values greater than or equal to the cutoff with one.
     *
     * @param graph reference to the network to dichotomize
     * @param cutoff values below this will be removed, above or equal will be one.
     */
    public static void dichotomize(Graph graph, double cutoff) {
        documentTransform(graph.getMetaMatrix(), "dichotomized network " + graph.getId() + " with cutoff " + cutoff);
        // Collect the edges to remove so we do not remove edges while iterating.
        List<Edge> toBeRemoved = new ArrayList<Edge>();
        for (Edge link : graph.getLinks()) {
            // Determine whether to keep or remove the edge
            if (link.getValue() >= cutoff) {
                link.setValue(1.0f);
            } else {
                toBeRemoved.add(link);
            }
        }
        // Perform maintenance on the matrix, if needed.
        for (Edge existingEdge : toBeRemoved) {
            graph.removeEdge(existingEdge);
        }
    }

    /** 
     * Collapse a matrix in-place on a range: replace all link values that are greater-than or equal to the low cutoff
     * and are less than or equal to the high cutoff, with a value of 1.0f
     * @param graph
     */
    public static void collapseEdgeWeights(Graph graph, float low, float high)
    {
        documentTransform(graph.getMetaMatrix(), "collapsed [" + low + ", " + high + "] network " + graph.getId());

        float linkWeight;
        for (Edge edge : graph.getLinks()) {
            linkWeight = edge.getValue();
            // Both bounds are inclusive, and values outside them keep their weight. If low is
            // above high, nothing changes.
            if (linkWeight >= low && linkWeight <= high)
                edge.setValue(1.0f);
        }
    }

    /**
     * Converts positive link weights into logorithmic space: x = log(x), (with base-10 logorithm).
     *
     * Links whose new value is zero are removed.
     *
     * @param graph reference to the network to transform
     */
    public static void logorithmEdgeWeights(Graph graph) {
        documentTransform(graph.getMetaMatrix(), "logorithm link values for network " + graph.getId());
        // Collect the edges to remove so we do not remove edges while iterating.
        List<Edge> toBeRemoved = new ArrayList<Edge>();
        for (Edge links : graph.getLinks()) {
            float previousValue = links.getValue();
            // Zero and negative weights are left untouched, since log10 is undefined there.
            if (previousValue > 0.0f) {
                float newValue = (float) Math.log10((double) previousValue);
                // A weight of exactly 1 maps to 0 and is removed. 100 becomes 2 and 0.1 becomes
                // -1.
                if (newValue == 0.0f) {
                    toBeRemoved.add(links);
                } else {
                    links.setValue(newValue);
                }
            }
        }
        // Perform maintenance on the matrix, if needed.
        for (Edge existingEdge : toBeRemoved) {
            graph.removeEdge(existingEdge);
        }
    }

    /**
     * Negates all link values: x = -x.
     *
     * @param graph reference to the network to transform
     */
    public static void negateEdgeWeights(Graph graph) {
        documentTransform(graph.getMetaMatrix(), "negated link values for network " + graph.getId());
        for (Edge links : graph.getLinks()) {
            links.setValue(-links.getValue());
        }
    }

    /**
     * Computes the inverse of all link values: x = 1/x.
     *
     * @param graph reference to the network to transform
     */
    public static void invertEdgeWeights(Graph graph) {
        documentTransform(graph.getMetaMatrix(), "inverted link values for network " + graph.getId());
        for (Edge links : graph.getLinks()) {
            // Float division, so a zero weight becomes Infinity instead of throwing.
            links.setValue(1.0f / links.getValue());
        }
    }

    /**
     * Converts link weights into magnitude: M = |x|
     *
     * @param graph reference to the network to transform
     */
    public static void absoluteValueEdgeWeights(Graph graph) {
        documentTransform(graph.getMetaMatrix(), "created absolute link values for network " + graph.getId());
        for (Edge links : graph.getLinks()) {
            // Only negative weights are rewritten. Others keep their stored value.
            if (links.getValue() < 0.0f)
                links.setValue(-links.getValue());
        }
    }

    /**
     * Computes a linear transform of the link weights.  Works on non-ratio-scaled
     * data: Z = scale * X + offset.
     *
     * Links whose new value is zero are removed.
     *
     * @param graph reference to the network to transform
     */
    public static void linearTransformEdgeWeights(Graph graph, float scale, float offset) {
        documentTransform(graph.getMetaMatrix(),"linear transform applied to link values for network " + graph.getId());
        // Collect the edges to remove so we do not remove edges while iterating.
        List<Edge> toBeRemoved = new ArrayList<Edge>();
        for (Edge links : graph.getLinks()) {
            float previousValue = links.getValue();
            float newValue = scale * previousValue + offset;
            // Links landing exactly on zero are removed. With scale 2 and offset -4, links of
            // value 2 disappear; scale 0 with offset 0 removes every link.
            if (newValue == 0.0f) {
                toBeRemoved.add(links);
            } else {
                links.setValue(newValue);
            }
        }
        // Perform maintenance on the matrix, if needed.
        for (Edge existingEdge : toBeRemoved) {
            graph.removeEdge(existingEdge);
        }
    }

    /**
     * Divide each link weight by the sum of the outgoing link weights of its source node.
     *
     * @param graph reference to the network to transform
     */
    public static void rowNormalizeEdgeWeights(Graph graph) {
        documentTransform(graph.getMetaMatrix(),"row normalize link values for network " + graph.getId());
        
        // A node's sum is finished before any of its links is rewritten, so weights 1 and 3 become
        // 0.25 and 0.75. Nodes without outgoing links are untouched.
        for(OrgNode node : graph.getSourceNodeClass().getNodeList()) {
            float normalizer = 0;
            for (Edge link : graph.getOutgoingEdges(node)) {
                normalizer += link.getValue();
            }
            for (Edge link : graph.getOutgoingEdges(node)) {
                // If a node's outgoing weights sum to zero, this is float division by zero and
                // gives Infinity or NaN.
                link.setValue(link.getValue() / normalizer);
            }
        }
    }

    /**
     * Removes all links, with a value less than the threshold.
     *
     * @param graph reference to the network to filter
     * @param threshold all links with values less than this threshold will be removed
     */
    public static void removeEdgesLessThan(Graph graph, double threshold) {
        documentTransform(graph.getMetaMatrix(), "filtered links for network " + graph.getId());
        // Collect the edges to remove so we do not remove edges while iterating.
        List<Edge> toBeRemoved = new ArrayList<Edge>();
        for (Edge links : graph.getLinks()) {
            // Strictly less than, so links equal to the threshold stay.
            if (links.getValue() < threshold)
                toBeRemoved.add(links);
        }
        // Perform maintenance on the matrix, if needed.
        for (Edge existingEdge : toBeRemoved) {
            graph.removeEdge(existingEdge);
        }
    }

    /**
     * Removes all links, with an absolute value less than the threshold.
     *
     * @param graph reference to the network to filter
     * @param threshold all links with absolute values less than this threshold will be removed
     */
    public static void removeAbsoluteEdgesLessThan(Graph graph, double threshold) {
        documentTransform(graph.getMetaMatrix(), "filtered links for network " + graph.getId());
        // Collect the edges to remove so we do not remove edges while iterating.
        List<Edge> toBeRemoved = new ArrayList<Edge>();
        for (Edge links : graph.getLinks()) {
            // Magnitude test: with threshold 0.5, both -0.3 and 0.3 go, while -0.7 stays.
            if ( Math.abs(links.getValue()) < threshold)
                toBeRemoved.add(links);
        }
        // Perform maintenance on the matrix, if needed.
        for (Edge existingEdge : toBeRemoved) {
            graph.removeEdge(existingEdge);
        }
    }

    /**
     * Compute the transpose the input graph, and add that new transposed matrix to the metamatrix.
     *
     * @param metaMatrix  is the metamatrix that contains the graph and its new transpose.
     * @param graph  is to-be-transposed matrix
     * @param transposedName  is the name of the transposed matrix in the metamatrix
     * @exception DuplicateGraphException if the new matrix name already exists.
     * @post Metamatrix contains the original graph and a new transposed graph.
     */
    public static Graph transposeGraph(MetaMatrix metaMatrix, Graph graph, String transposedName) throws DuplicateGraphException
    {
        // The note is added before createGraph, so it is present even when that call throws
        // DuplicateGraphException.
        documentTransform(metaMatrix, "transposed network " + graph.getId());
        
        Graph transposed;
        // Source and target node classes are swapped, so an m x n graph yields an n x m one.
        transposed = metaMatrix.createGraph(transposedName, graph.getTargetNodeClass(), graph.getSourceNodeClass());
        for (Edge edge : graph.getLinks()) {
            transposed.createEdge(edge.getTargetNode(), edge.getSourceNode(), edge.getValue());
        }
        return transposed;
    }
    /**
     * Element-wise multiplication of two graphs.  Modifies graph B.
     *
     * @param scalarA each edge weight in graph A is multiplied by this scalar
     * @param graphA   reference to a network
     * @param scalarB each edge weight in graph B is multiplied by this scalar
     * @param graphB   reference to a network
     */
    public static void cellMultiply(float scalarA, Graph graphA, float scalarB, Graph graphB) throws Exception {
        // Types match only when both node classes are the same objects; see isSameType.
        if(Measures.isSameType(graphA, graphB) == false)
            throw new Exception("Graphs A and B have different types.");

        // Make a copy of graph B so we can remove edges while iterating.
        List <Edge> links = new ArrayList<Edge>();
        for (Edge b : graphB.getLinks()) links.add(b);

        // Links of B with no counterpart in A are removed, and links found only in A are never
        // added to B. With scalars 2 and 3, a = 0.5 and b = 4 give 2*0.5*3*4 = 12.
        for (Edge b : links) {
            Edge a = graphA.getLink(b.getSourceNode(), b.getTargetNode());
            if (a == null) {
                graphB.removeEdge(b);
            } else {
                float product = scalarA*a.getValue()*scalarB*b.getValue();
                b.setValue( product );
            }
        }
    }





    /**
     * Combine all the links of the input networks into the output network.
     *
     * @param graphList   a list of networks, at least one graph needs to be included.
     * @param method       specifies how the values of equivalent links in the input
     *                     networks are combined when creating the output network.
     * @param output       reference to the output network which will have the union graph
     */
    public static void unionGraphs(List<Graph> graphList, CombineEdgeMethod method, Graph output)
            throws Exception {
        if (output == null)
            throw new Exception("Union network cannot be null.");
        // Output is cleared before the inputs are read, so passing one of the inputs as output
        // would lose that input's links. An empty list leaves output empty.
        output.clearLinks();

        // Sanity Check: if there are no graphs then there is no union.
        if (graphList.isEmpty())
            return;

        validateAllSameType(output, graphList);

        // Add each edge in the input list to the results, testing to see whether
        // or not an equivalent edge already exists.
        for (Graph graph : graphList) {
            for (Edge links : graph.getLinks()) {
                // Values fold left in list order. With Average, inputs 1, 2 and 3 on one cell give
                // ((1+2)/2+3)/2 = 2.25, not 2.
                unionEdge(output, method, links.getSourceNode(), links.getTargetNode(),
                        links.getValue());
            }
        }
    }

    /**
     * Put the links present in every input network into the result network.
     *
     * @param graphList       a list of networks, at least one network needs to be included.
     * @param method           specifies how the values of equivalent links in the input
     *                         networks are combined when creating the output network.
     * @param result           reference to the output network to receive the intersection graph
     */
    public static void intersectGraphs(List<Graph> graphList, CombineEdgeMethod method, Graph result)
            throws Exception {
        if (result == null)
            throw new Exception("Intersection network cannot be null.");
        result.clearLinks();

        // Sanity Check: if there are no graphs then there is no intersection.
        if (graphList.isEmpty())
            return;

        validateAllSameType(result, graphList);

        List<Graph> copyOfGraphList = new ArrayList<Graph>();
        copyOfGraphList.addAll(graphList);
        // Ascending by edge count, so the smallest graph supplies the probe links and the fewest
        // lookups are made.
        Collections.sort(copyOfGraphList, new Comparator<Graph>() {
            public int compare(Graph graphA, Graph graphB) {
                return (int) (graphA.getEdgeCount() - graphB.getEdgeCount());
            }
        });

        List<Edge> linkList = new ArrayList<Edge>();
        // The probe links are copied and their graph dropped from the list, so it is not matched
        // against itself.
        for (Edge link : copyOfGraphList.get(0).getLinks()) linkList.add(link);
        copyOfGraphList.remove(0);

        // Add each edge from the first graph that is also in all the other graphs
        for(Edge probe : linkList) {
            float combinedWeight = probe.getValue();
            boolean valid = true;
            // Every remaining graph must hold the same source-target pair, and a single miss drops
            // the probe. Weights fold in sorted order, as in unionGraphs.
            for(Graph graph : copyOfGraphList) {
                Edge link = graph.getLink(probe.getSourceNode(), probe.getTargetNode());
                if (link == null) {
                    valid = false;
                    break;
                }
                else {
                    combinedWeight = Measures.combineEdgeWeights(method, combinedWeight, link.getValue());
                }
            }
            if (valid)
                result.createEdge(probe.getSourceNode(), probe.getTargetNode(), combinedWeight);
        }
    }

    /**
     * Comparing neighbours is enough because isSameType uses reference equality, which is
     * transitive. graphList must not be empty; both callers check this first.
     */
    private static void validateAllSameType(Graph result, List<Graph> graphList) throws Exception {
        // Sanity Check: all the graphs need to be of the same type.
        for (int index = 1; index < graphList.size(); index += 1) {
            if (isSameType(graphList.get(index - 1), graphList.get(index)) == false) {
                throw new Exception("Networks are not of the same type.");
            }
        }
        if (isSameType(result, graphList.get(0)) == false) {
            throw new Exception("Result network has a different type than the input networks.");
        }
    }

    /**
     * Add an edge to a graph, or combine its value with an equivalent
     * existing edge using the given method.
     *
     * @param graph  is the target graph
     * @param method specifies how the link values are combined.
     * @param source is the source node
     * @param target is the target node
     * @param value  link value
     */
    public static void unionEdge(Graph graph, CombineEdgeMethod method, OrgNode source, OrgNode target,
                                 float value)
    {
        // An absent cell gets a new edge with the value unchanged. An existing one combines the
        // stored value first and the incoming value second.
        Edge link = graph.getLink(source, target);
        if(link == null) {
            graph.createEdge(source, target, value);
        } else {
            link.setValue(combineEdgeWeights(method, link.getValue(), value));
        }
    }

    /**
     * Determine whether these two networks have the same source and target node
     * classes.
     *
     * @param firstGraph  is the first graph to compare
     * @param secondGraph is the second graph to compare
     */
    public static boolean isSameType(Graph firstGraph, Graph secondGraph) {
        // Reference comparison, so two distinct node class objects never match, even with equal
        // content.
        Boolean isSameSource = firstGraph.getSourceNodeClass() == secondGraph.getSourceNodeClass();
        Boolean isSameTarget = firstGraph.getTargetNodeClass() == secondGraph.getTargetNodeClass();
        return (isSameSource && isSameTarget);
    }

    /**
     * Minimum, Maximum, Average and Sum work as named; Average of 1 and 4 is 2.5. Any other
     * method, Binary and null included, yields 0 only when both weights are 0, else 1.
     */
    public static float combineEdgeWeights(CombineEdgeMethod method, float firstWeight, float secondWeight) {
        if(method == CombineEdgeMethod.Minimum) {
            return Math.min(firstWeight, secondWeight);
        } else if(method == CombineEdgeMethod.Maximum) {
            return Math.max(firstWeight, secondWeight);
        } else if(method == CombineEdgeMethod.Average) {
            return (firstWeight + secondWeight) / 2;
        } else if (method == CombineEdgeMethod.Sum) {
            return (firstWeight + secondWeight);
        } else {
            if (firstWeight == 0 && secondWeight == 0) {
                return 0.0f;
            } else {
                return 1.0f;
            }
        }
    }

    /**
     * Use this to determine the range of values, this method computes min, max, mean
     * and variance.
     */
    public static class RunningStatistics {
        /**
         * Only the count, sum, sum of squares and extremes are kept, so memory stays constant
         * however many values are added.
         */
        double len;
        double min, max;
        double sum, sumOfSquares;
        boolean binary; // Set to true iff the add method was only called with a zero or one.

        public RunningStatistics(float[] data) {
            this();
            for (int index = 0; index < data.length; index += 1) {
                this.add(data[index]);
            }
        }

        public RunningStatistics(double[] data) {
            this();
            for (int index = 0; index < data.length; index += 1) {
                this.add(data[index]);
            }
        }

        public RunningStatistics() {
            clear();
        }

        /**
         * Reset all the statistics.
         */
        void clear() {
            len = sumOfSquares = sum = 0;
            // Sentinels: with no values added, getMin returns Double.MAX_VALUE, getMax returns
            // -Double.MAX_VALUE, and isBinary stays true.
            min = Double.MAX_VALUE;
            max = -Double.MAX_VALUE;
            binary = true;
        }

        /**
         * Add another element to the set being observed.
         *
         * @param value is the value being added
         */
        public void add(double value) {
            len++;
            sum += value;
            sumOfSquares += value * value;
            if (value < min)
                min = value;
            if (value > max)
                max = value;
            // Any value other than exactly 0 or 1 clears the flag for good; only clear resets it.
            if (value != 0.0f && value != 1.0f) {
                binary = false;
            }
        }

        public boolean isBinary() {
            return binary;
        }

        /**
         * Count returns the number of elements added to this collection.
         *
         * @return sample count
         */
        public double getCount() {
            return len;
        }

        /**
         * Return the total of all values seen thus far.
         */
        public double getSum() {
            return sum;
        }

        /**
         * Return the mean for the samples used to construct this statistics.
         *
         * @return the simple mean of all the values observed: sum/count
         */
        public double getAverage() {
            return (len > 0) ? sum / len : 0;
        }

        /**
         * Variance is the standard deviation of all values squared, which is
         * sometimes to as the average of the square minus the square of the average, where x is the values array.
         * stddev = sqrt( sum(x*x) / len - sum(x)*sum(x)/(len*len) );
         * var = stddev*stddev = sum(x*x)/len - sum(x)*sum(x)/(len*len);
         * var = (len*sum(x*x) - sum(x)*sum(x))/(len*len);
         */
        public double getVariance() {
            if (len == 0)
                return 0.0f;
            // Population variance, dividing by len rather than len - 1. For 1, 2, 3 it is (3*14 -
            // 36)/9 ≈ 0.667. Rounding can push the result slightly below zero, so it is clamped
            // before getStandardDev takes the root.
            double variance = (len * sumOfSquares - sum * sum) / (len * len);
            return (variance > 0) ? variance : 0.0f;
        }

        public double getStandardDev() {
            return Math.sqrt(getVariance());
        }

        /**
         * Returns the smallest element seen thus far.
         *
         * @return the numerically smallest sample seen thus far
         * @pre min <= other elements
         */
        public double getMin() {
            return min;
        }

        /**
         * Returns the largest element seen thus far.
         *
         * @return the largest sample seen thus far
         * @pre max >= other elements
         */
        public double getMax() {
            return max;
        }
    }

    /**
     * The combine rules for each constant are in combineEdgeWeights.
     */
    public enum CombineEdgeMethod {
        Minimum,
        Average,
        Maximum,
        Binary,
        Sum
    }

    public enum LinkWeightConversion {
        /**
         * toString returns this title, so wherever the constant is shown as text, the HTML label
         * appears.
         */
        BINARIZE("<html><b>Binarize</b> link values ( x &#8800; 0 &#8658; x = 1)"),
        COLLAPSE("<html><b>Collapse</b> link values (a&#8804;x&#8804;b &#8658; x = 1)"),
        NEGATE("<html><b>Negate</b> link values (-x)"),
        INVERT("<html><b>Invert</b> the link values (1/x)"),
        LOG("<html><b>Logorithm</b> of the link values (log10(x))"),
        ABSOLUTE_VALUE("<html><b>Absolute value</b> of the link values (|x|)"),
        SCALE("<html><b>Scale</b> the link values (c * x)"),
        ROW_NORMALIZE("<html><b>Row-Normalize</b> the link values (x/OutDegree)"),
        INCREMENT("<html><b>Increment</b> the link values (c + x)"),
        SUBTRACT("<html><b>Subtract</b> link values (c - x)");

        String title;

        LinkWeightConversion(String title) {
            this.title = title;
        }

        public String toString() {
            return title;
        }
    }

    /**
     * Computes the link density of a single network.
     */
    public static class NetworkDensity {

        protected int rowCount;

        protected int columnCount;

        protected boolean unimodal;

        protected long linkCount = 0;

        protected long selfLoopCount = 0;

        /**
         * Leaves every count at zero, so getDensity returns 0.
         */
        public NetworkDensity() {

        }

        public NetworkDensity(Graph graph) {
            this.unimodal = graph.isSquare();
            this.rowCount = graph.getRowCount();
            this.columnCount = graph.getColumnCount();
            linkCount = graph.getEdgeCount();
            selfLoopCount = graph.getSelfLoopEdgeCount();


        }

        /**
         * Gets the maximum link count for the graph. Note that it is expected that self loop count will be deducted
         * from this number when computing density.
         *
         * @return maximum assumes no self loops
         */
        public int getMaximumLinkCount() {
            // Unimodal excludes the diagonal, so 4x4 gives 4*3 = 12. Otherwise it is rows times
            // columns, so 3x5 gives 15. Unlike maximumEdgeCount, undirected graphs are not halved
            // here.
            return unimodal ? (rowCount) * (rowCount - 1) : rowCount * columnCount;
        }

        public double getDensity() {
            // A zero maximum, as for a 1x1 unimodal network, gives density 0. Otherwise self-loops
            // are subtracted: 6 links, 2 of them self-loops, on a 4x4 network give 4/12 ≈ 0.333.
            if (getMaximumLinkCount() == 0)
                return 0;

            /** Self loops are not counted as links. */
            return (double) (linkCount - selfLoopCount) / (double) getMaximumLinkCount();
        }

        public long getLinkCount() {
            return linkCount;
        }

        public long getSelfLoopCount() {
            return selfLoopCount;
        }
    }

    /**
     * Special case of network density calculation where all graphs in the meta-network are aggregated together.
     */
    public static class MetaNetworkDensity extends NetworkDensity {

        /**
         * Summed over all graphs in the constructor.
         */
        int maximumLinkCount = 0;

        public MetaNetworkDensity(MetaMatrix meta) {
            List<Graph> graphList = meta.getGraphList();
            for (Graph graph : graphList) {
                NetworkDensity density = new NetworkDensity(graph);
                linkCount += density.getLinkCount();
                selfLoopCount += density.getSelfLoopCount();
                maximumLinkCount += density.getMaximumLinkCount();
            }
        }

        /**
         * Overriding this makes the inherited getDensity use the pooled maximum, while rowCount
         * and columnCount stay 0. Pooling 2 of 12 and 3 of 6 gives 5/18 ≈ 0.278, not the mean of
         * the two densities, 0.333.
         */
        public int getMaximumLinkCount() {
            return maximumLinkCount;
        }
    }
}
