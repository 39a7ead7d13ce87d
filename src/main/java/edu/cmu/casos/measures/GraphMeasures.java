package edu.cmu.casos.measures;

import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.measures.GraphTreatAsPropertyFactory.Value;
import edu.cmu.casos.measures.incremental.IncrementalConnectedComponents;
import edu.cmu.casos.measures.incremental.IncrementalEdgeStatistics;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that count, normalize and combine the graphs of a meta-matrix. Link counts and
 * the maximum link counts depend on the edge traits passed in, so the same graph can give
 * different densities under different traits.
 */
public class GraphMeasures
{
    /**
     * ID of the meta-matrix property that records network transformations.
     */
    public static final String DOCUMENTATION_PROPERTY_ID = "transform";

    /**
     * <p>
     * Documents a network transformation as a property of the meta-matrix.
     * </p>
     *
     * @param parent    the meta-matrix receiving the documentation property
     * @param operation something like "Added symmetric links"
     */
    public static void documentTransform(MetaMatrix parent, String operation)
    {
        // A new SimpleDateFormat is built on every call because the class is not thread-safe. The
        // stamp uses the default locale and time zone.
        DateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        java.util.Date today = new java.util.Date();
        String doc = format.format(today) + " - " + operation;
        // Each call adds another "transform" property with the same ID, so a meta-matrix can carry
        // several transformation records.
        parent.addProperty(DOCUMENTATION_PROPERTY_ID, IPropertyIdentity.Type.TEXT,
                doc);
    }

    /**
     * @param g
     * @return An instance with the values set that reflect how this graph
     *         should be treated according to its TreatAs properties.
     * @see edu.cmu.casos.metamatrix.GraphEdgeTraits
     */
    public static GraphEdgeTraits getTreatAsGraphEdgeTraits(Graph g)
    {
        // A null graph yields default traits rather than throwing.
        GraphEdgeTraits traits = new GraphEdgeTraits();
        if (g != null)
        {
            // symmetric
            Value symmetricPropertyValue = GraphTreatAsPropertyFactory.getPropertyValue(g,
                    GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC);
            // AUTO_DETECT means the property is absent, so the trait is measured from the current
            // links. This costs a full edge scan.
            if (symmetricPropertyValue == Value.AUTO_DETECT)
            {
                traits.directed = isDirected(g);
            }
            else
            {
                // treatAsSymmetric=False means directed. Any value that is not "true" parses as
                // FALSE, which gives directed.
                traits.directed = symmetricPropertyValue == Value.FALSE; // You're looking at the OPPOSITE property
                // value
            }

            Value noSelfLoopsValue = GraphTreatAsPropertyFactory.getPropertyValue(g,
                    GraphTreatAsPropertyFactory.TreatAs.NO_SELF_LOOPS);
            if (noSelfLoopsValue == Value.AUTO_DETECT)
            {
                // When auto-detecting, self loops count as allowed only if the diagonal actually
                // holds a link.
                traits.allowSelfLoops = hasSelfLoop(g);
            }
            else
            {
                traits.allowSelfLoops = noSelfLoopsValue == Value.FALSE; // You're looking at the OPPOSITE property
                // value
            }

            Value binaryValue = GraphTreatAsPropertyFactory.getPropertyValue(g,
                    GraphTreatAsPropertyFactory.TreatAs.BINARY);
            if (binaryValue == Value.AUTO_DETECT)
            {
                traits.weighted = isWeighted(g);
            }
            else
            {
                // treatAsBinary=True means unweighted, so only an explicit FALSE makes the graph
                // weighted.
                traits.weighted = binaryValue == Value.FALSE; // You're looking at the OPPOSITE property value
            }
        }
        return traits;
    }

    /**
     * A mutable long holder, so anonymous callbacks can increment a count from a final local.
     */
    public static class Counter
    {
        public long count = 0;
    }

    /**
     * <p>
     * The number of links in the graph. If the graph is square and undirected,
     * then an off-diagonal links a_{ij} | i != j counts as 1 link, not two.
     * Because an undirected matrix from our network importer usually gets a
     * complement, each undirected link actually has 2 values, a_i,j==a_j,i.
     * </p>
     *
     * @param g
     * @return Number of links in graph
     */
    public static long edgeCount(GraphEdgeTraits edgeTraits, Graph g)
    {
        // Diagonal and off-diagonal links are counted apart, so the traits can drop self loops or
        // halve mirrored pairs afterwards.
        final Counter diagonal = new Counter();
        final Counter offDiagonal = new Counter();
        // A square graph may have both endpoints in the same nodeset, so diagonal cells mean self
        // loops. For a non-square graph every cell counts as off-diagonal.
        final boolean unimodal = g.isSquare();

        // This scans the stored links without applying the traits. The traits are applied only in
        // the count overload below.
        g.forEachEdge(new Graph.IForEachEdge()
        {
            @Override
            public boolean edge(int rowIndex, int columnIndex, float value)
            {
                if (unimodal)
                {
                    if (rowIndex == columnIndex)
                    {
                        diagonal.count++;
                    }
                    else
                    {
                        offDiagonal.count++;
                    }
                }
                else
                { // Bimodal
                    offDiagonal.count++;
                }
                return true;
            }
        });

        return edgeCount(edgeTraits, g.isSquare(), diagonal.count, offDiagonal.count);
    }

    /**
     * Applies the traits to raw counts. For example, with 3 diagonal links, 8 off-diagonal links,
     * symmetric and no self loops, the result is 0 + 8/2 = 4.
     */
    public static long edgeCount(GraphEdgeTraits edgeTraits, boolean isSquare, long diagonalEdgeCount, long offDiagonalEdgeCount)
    {
        long total = 0;
        if (isSquare)
        {
            long diagonalCount = edgeTraits.allowSelfLoops ? diagonalEdgeCount : 0;
            // Symmetric halving assumes every undirected link is stored as both a_ij and a_ji. An
            // odd count is truncated, for example 7/2 = 3.
            long offDiagonalCount = edgeTraits.isSymmetric() ? (offDiagonalEdgeCount / 2) : offDiagonalEdgeCount;
            total = diagonalCount + offDiagonalCount;
        }
        else
        {
            // Non-square graphs never have diagonal counts because the counting callback routes
            // every cell to the off-diagonal total.
            assert diagonalEdgeCount == 0;
            total = offDiagonalEdgeCount;
        }
        return total;
    }


    public static long edgeCount(Graph g)
    {
        return edgeCount(g.getEdgeTraits(), g);
    }


    /**
     * <p>
     * The maximum number of links the canvas can hold. This is a strong upper
     * bound on the number of links in the canvas. If the canvas is square and
     * undirected, then an off-diagonal links a_{ij} counts as one link, not
     * two. Because an undirected matrix from our network importer usually gets
     * a complement, each undirected link actually has 2 values, a_i,j==a_j,i.
     * </p>
     *
     * @param g
     * @return For a given canvas g, the maximum number of links it holds. If
     *         the canvas is square and undirected, an off-diagonal link counts
     *         as 1 link, not two.
     * @see GraphMeasures#maximumEdgeCount(edu.cmu.casos.metamatrix.GraphEdgeTraits, edu.cmu.casos.metamatrix.Graph)
     */
    public static double maximumEdgeCount(Graph g)
    {
        return maximumEdgeCount(g.isSquare(), g.getEdgeTraits(), g.getRowCount(), g.getColumnCount());
    }

    /**
     * <p>
     * The maximum number of links the canvas can hold <b>for the given
     * traits.</b> This is a strong upper bound on the number of links in the
     * canvas. If the canvas is square with self loops allowed, diagonals will
     * count. If the canvas is square with symmetry allowed, off-diagonal links
     * a_{ij} counts as one link, not two. Because an undirected matrix from our
     * network importer usually gets a complement, each undirected link actually
     * has 2 values, a_i,j==a_j,i.
     * </p>
     *
     * @param g
     * @return For a given canvas g, the maximum number of links it holds
     *         <b>for the given traits.</b>
     * @see GraphMeasures#maximumEdgeCount(edu.cmu.casos.metamatrix.Graph)
     */
    public static double maximumEdgeCount(GraphEdgeTraits edgeTraits, Graph g)
    {
        return maximumEdgeCount(g.isSquare(), edgeTraits, g.getRowCount(), g.getColumnCount());
    }

    /**
     * <p>
     * The maximum number of links the graph can hold. This is a strong upper
     * bound on the number of links in the graph. If the graph is square with
     * self loops allowed, diagonals will count. If the graph is square with
     * symmetry allowed, off-diagonal links a_{ij} counts as one link, not two.
     * Because an undirected matrix from our network importer usually gets a
     * complement, each undirected link actually has 2 values, a_i,j==a_j,i.
     * </p>
     *
     * @param isSquare
     * @param edgeTraits
     * @param rowCount
     * @param columnCount
     * @return For a given graph, the maximum number of links it holds <b>for
     *         the given traits.</b>
     * @see GraphMeasures#maximumEdgeCount(edu.cmu.casos.metamatrix.Graph)
     */
    public static long maximumEdgeCount(boolean isSquare, GraphEdgeTraits edgeTraits, long rowCount, long columnCount)
    {
        // For a 5x5 graph this starts at 25. Symmetric removes 5*4/2 = 10, leaving 15. No self
        // loops removes another 5, leaving 10, which is 5*4/2. Directed with self loops stays at
        // 25.
        long maxCount = rowCount * columnCount;
        // n is only meaningful for a square graph, where the row count equals the column count.
        long n = isSquare ? rowCount : 0;
        if (isSquare)
        {
            if (edgeTraits.isSymmetric())
            {
                maxCount -= n * (n - 1) / 2; // Divide to ignore diagonals, which are not symmetric
            }

            if (!edgeTraits.allowSelfLoops)
            {
                maxCount -= n;   //Subtract out the diagonals
            }
        }
        return maxCount;
    }

    /**
     * <p>
     * The link density of the canvas. This is the edgeCount on the canvas
     * divided by the maximum number of links this canvas can hold, using the
     * graph's own edge traits.
     * </p>
     *
     * @param g
     * @return density of the graph in the range [0,1]
     */
    public static double density(Graph g)
    {
        return density(g.getEdgeTraits(), g);
    }

    /**
     * <p>
     * The link density of the canvas giving the passed in traits. This is the
     * edgeCount on the canvas divided by the maximum number of links this canvas
     * can hold.
     * </p>
     *
     * @param g
     * @return density of the graph in the range [0,1] given the traits. Note
     *         that this function depends on the traits.
     */
    public static double density(GraphEdgeTraits edgeTraits, Graph g)
    {
        double edges = edgeCount(edgeTraits, g);
        double maxEdges = maximumEdgeCount(edgeTraits, g);
        // With no possible links the function returns the raw edge count, which is 0 for an empty
        // canvas. So the result is not forced into [0,1].
        double density = maxEdges > 0 ? edges / maxEdges : edges;
        return density;
    }

    /**
     * The link density of the canvas <b>given its TreatAs properties.</b>
     *
     * @param graph
     * @return density of the graph in the range [0,1] given the TreatAs
     *         properties. Note that this depends on the properties.
     */
    public static double densityUsingTreatAs(Graph graph)
    {
        // The TreatAs traits may auto-detect, which can scan the graph up to three times before
        // counting.
        GraphEdgeTraits traits = getTreatAsGraphEdgeTraits(graph);
        double density = density(traits, graph);
        return density;
    }

    public static IncrementalEdgeStatistics computeEdgeStatistics(MetaMatrix model)
    {
        IncrementalEdgeStatistics results = new IncrementalEdgeStatistics();
        for (Graph g : model.getGraphs())
        {
            // Statistics from all graphs accumulate into one object, so per-graph values are
            // merged.
            computeEdgeStatistics(g, results);
        }
        return results;
    }

    public static IncrementalEdgeStatistics computeEdgeStatistics(Graph g)
    {
        IncrementalEdgeStatistics results = new IncrementalEdgeStatistics();
        computeEdgeStatistics(g, results);
        return results;
    }

    /**
     * Traverses the graph using its edge traits and adds the graph
     * statistics to the results.
     *
     * @param g
     */
    public static void computeEdgeStatistics(Graph g, final IncrementalEdgeStatistics results, final IncrementalConnectedComponents cc)
    {
        // This overload iterates with the graph's traits, so symmetric or binary handling applies
        // to the values seen here.
        g.forEachEdge(g.getEdgeTraits(), new Graph.IForEachEdge()
        {
            @Override
            public boolean edge(int rowIndex, int columnIndex, float value)
            {
                if (cc != null)
                {
                    // Every visited link joins its endpoints in the connected components. This
                    // assumes row and column indices share one index space, which holds for square
                    // graphs.
                    cc.union(rowIndex, columnIndex);
                }
                if (rowIndex == columnIndex)
                {
                    results.getDiagonal().add(value);
                }
                else
                {
                    results.getNonDiagonal().add(value);
                }
                return true;
            }
        });

    }

    /**
     * Traverses the graph using its edge traits and adds the graph
     * statistics to the results.
     *
     * @param g
     */
    public static void computeEdgeStatistics(Graph g, final IncrementalEdgeStatistics results)
    {
        computeEdgeStatistics(g, results, null);
    }

    /**
     * A matrix is symmetric if the value of row r is equal to the
     * corresponding column c for all r, c.
     *
     * @return true if the matrix is symmetric and is square; false otherwise.
     */
    public static boolean isSymmetric(final Graph g)
    {
        // Check whether the matrix is square.
        if (!g.isSquare())
        {
            // A non-square matrix can never be symmetric, whatever its values.
            return false;
        }

        // A canvas may declare itself undirected.
        if (g.isUndirected())
        {
            // The declared undirected flag short-circuits the value scan.
            return true;
        }

        class Callback implements Graph.IForEachEdge
        {
            boolean symmetric = true;

            @Override
            public boolean edge(int i, int j, float v)
            {
                // Skip over diagonals; they are always symmetric.
                if (i == j)
                {
                    // Returning true keeps the scan going past diagonal cells.
                    return true;
                }

                // Get the value a_ji
                float w = g.getLinkValue(j, i);

                // On every edge i, j we check whether the value
                // a_ji is 0 and whether it is equal to a_ij
                if (w == 0)
                {
                    // The reverse link must exist with an equal value. A missing a_ji fails even
                    // if a_ij is nonzero.
                    symmetric = false;
                }
                if (v != w)
                {
                    symmetric = false;
                }

                // Stop scanning once we've proven the matrix is NOT symmetric
                return symmetric;
            }
        }

        Callback callback = new Callback();
        g.forEachEdge(callback);
        return callback.symmetric;
    }

    /**
     * @param g
     * @return Returns true if the graph is not symmetric or not square.
     */
    public static boolean isDirected(Graph g)
    {
        return !isSymmetric(g);
    }

    /**
     * @param weightA The cell weight.
     * @param A       The matrix whose cells will be multiplied into B.
     * @param weightB The cell weight.
     * @param B       The matrix holding the results.
     */
    public static void cellMultiply(final float weightA, final Graph A, final float weightB, final Graph B) throws Exception
    {
        if (!isSameType(A, B))
        {
            throw new Exception("Graphs A and B have different types.");
        }

        // Events stay off during bulk edits. The previous state is restored and one change event
        // fires in finally, even on failure.
        boolean oldEventsEnabled = B.setEnableEvents(false);
        try
        {
            // The iteration runs over a clone of B because B is modified inside the callback. Only
            // B's existing links are visited, so cells present only in A stay absent.
            B.clone().forEachEdge(
                    new Graph.IForEachEdge()
                    {
                        @Override
                        public boolean edge(int i, int j, float value)
                        {
                            float w = A.getLinkValue(i, j);
                            if (w == 0)
                            {
                                B.removeLink(i, j);
                            }
                            else
                            {
                                // Each product is weightA * A_ij * weightB * B_ij. Links where A
                                // is zero are removed.
                                B.setLinkValue(i, j, weightA * w * weightB * value);
                            }
                            return true;
                        }
                    });
        }
        finally
        {
            B.setEnableEvents(oldEventsEnabled);
            B.fireChangeEvent();
        }
    }

    /**
     * <p>
     * Transposes a graph. The meta-matrix records which network was transposed
     * in the
     * {@link edu.cmu.casos.measures.GraphMeasures#DOCUMENTATION_PROPERTY_ID}
     * property field.
     * </p>
     *
     * @param metaMatrix
     * @param g          The Graph to be transposed.
     * @param id         The user-supplied ID
     * @return The transposed graph. Note that the provided graph will not be transposed. Null is returned if the graph could not be created.
     */
    public static Graph transposeGraph(MetaMatrix metaMatrix, Graph g, String id)
            throws DuplicateGraphException
    {
        // The transform is recorded before creation, so the record remains even when creation
        // fails and null is returned.
        documentTransform(metaMatrix, "transposed network " + g.getId());

        // Source and target nodesets are swapped, so that for an m x n input the result is n x m.
        Graph transpose = metaMatrix.createGraph(id, g.getTargetNodeset(),
                g.getSourceNodeset());

        if (transpose == null)
        {
            return null;
        }

        populateTransposeGraph(g, transpose);

        return transpose;
    }

    /**
     * <p>
     * Transposes a graph.
     * </p>
     *
     * @param g The Graph to be transposed.
     * @return The transposed graph. Note that the provided graph will not be transposed. Null is returned if the graph could not be created.
     */
    public static Graph transposeGraph(final Graph g)
    {
        final Graph transpose = Graph.create("transpose", g.getTargetNodeset(),
                g.getSourceNodeset());

        if (transpose == null)
        {
            return null;
        }
        populateTransposeGraph(g, transpose);

        return transpose;
    }

    public static void populateTransposeGraph(final Graph g, final Graph outputGraph)
    {
        boolean oldEventsEnabled = outputGraph.setEnableEvents(false);
        try
        {
            g.forEachEdge(new Graph.IForEachEdge()
            {
                public boolean edge(int i, int j, float value)
                {
                    // Cell (i,j) is written as (j,i). The output graph is expected to start empty.
                    outputGraph.createEdge(j, i, value);
                    return true;
                }
            });
        }
        finally
        {
            outputGraph.setEnableEvents(oldEventsEnabled);
            outputGraph.fireChangeEvent();
        }
    }

    /**
     * <p>
     * Creates the union network. It will have the same nodesets as the first
     * network in the list.
     * </p>
     *
     * @param metaMatrix
     * @param networks
     * @param rule
     * @param unionNetworkId
     * @return null if no networks were provided
     * @throws Exception
     */
    public static Graph unionGraphs(MetaMatrix metaMatrix,
                                    List<Graph> networks,
                                    EdgeValueRule rule,
                                    String unionNetworkId) throws Exception
    {
        // The ID is checked before the list, so an empty ID or a taken ID throws even when no
        // networks are given.
        if (StringUtils.isEmpty(unionNetworkId))
            throw new Exception("Union Network ID cannot be empty.");

        if (metaMatrix.getGraph(unionNetworkId) != null)
            throw new Exception("Union network already exists.");

        if (networks.isEmpty())
        {
            return null;
        }

        // Every network must have identical nodeset objects. Otherwise this throws, so indices
        // line up across graphs.
        validateAllSameType(networks, true);

        // All networks are the same nodeset, so it doesn't matter which we use
        // as the base network.
        final Graph unionNet = metaMatrix.copyGraph(networks.get(0), unionNetworkId);

        if (unionNet == null)
        {
            return null;
        }

        // The first network has been copied already as the union network, so we
        // should remove it from the list.
        networks = new ArrayList<Graph>(networks.subList(1, networks.size()));

        final EdgeValueRule finalRule = rule;

        boolean oldEventsEnabled = unionNet.setEnableEvents(false);
        try
        {
            for (final Graph g : networks)
            {
                g.forEachEdge(
                        new Graph.IForEachEdge()
                        {
                            public boolean edge(int rowIndex, int columnIndex,
                                                float value)
                            {
                                // Where the union has no link, the value is copied. Otherwise the
                                // rule combines the old and new values.
                                unionEdge(unionNet, finalRule, rowIndex, columnIndex,
                                        value);
                                return true;
                            }
                        });
            }
        }
        finally
        {
            unionNet.setEnableEvents(oldEventsEnabled);
            unionNet.fireChangeEvent();
        }

        return unionNet;
    }

    /**
     * <p>
     * Creates the intersection network. It will have the same nodesets as the
     * first network in the list.
     * </p>
     *
     * @param metaMatrix
     * @param networks
     * @param rule
     * @param networkId
     * @return null if no networks were provided
     * @throws Exception
     */
    public static Graph intersectGraphs(MetaMatrix metaMatrix,
                                        List<Graph> networks,
                                        EdgeValueRule rule,
                                        String networkId) throws Exception

    {
        if (StringUtils.isEmpty(networkId))
            throw new Exception("Intersect Network ID cannot be empty.");

        if (metaMatrix.getGraph(networkId) != null)
            throw new Exception("Intersect network already exists.");

        if (networks.isEmpty())
        {
            return null;
        }

        validateAllSameType(networks, true);

        // Cloning the network with the fewest links to save on copying around
        // 0s.
        final List<Graph> sortedNets = new ArrayList<Graph>(networks);
        sortedNets.sort(new Comparator<Graph>() {
            @Override
            public int compare(Graph g1, Graph g2) {
                // The cast to int can overflow if the edge-count difference exceeds the int range,
                // which would give a wrong ordering.
                return (int)(g1.getEdgeCount() - g2.getEdgeCount());
            }
        });

        final Graph intersectionNet = metaMatrix.copyGraph(sortedNets.get(0), networkId);
        if (intersectionNet == null)
        {
            return null;
        }

        // The first network has been copied already as the intersection network, so we
        // should remove it from the list.
        sortedNets.remove(0);

        final EdgeValueRule finalRule = rule;

        boolean oldEventsEnabled = intersectionNet.setEnableEvents(false);
        try
        {
            // Only links of the sparsest copy are visited. A cell missing there is already absent
            // from the intersection.
            intersectionNet.transformEachEdge(
                    new Graph.ITransformEachEdge()
                    {
                        @Override
                        public float edge(int rowIndex, int columnIndex, float value)
                        {
                            float w = value;

                            for (final Graph g : sortedNets)
                            {
                                float v = g.getLinkValue(rowIndex, columnIndex);
                                if (v == 0)
                                {
                                    // A zero in any network drops the cell, and the loop stops
                                    // early.
                                    w = 0;
                                    break;
                                }
                                else
                                {
                                    // The rule folds values in sorted order, starting from the
                                    // sparsest network's value.
                                    w = EdgeValueRule.apply(finalRule, w, v);
                                }
                            }
                            return w;
                        }
                    });
        }
        finally
        {
            intersectionNet.setEnableEvents(oldEventsEnabled);
            intersectionNet.fireChangeEvent();
        }

        return intersectionNet;
    }

    /**
     * <p>
     * Verify that all of the network types match.
     * </p>
     *
     * @param networks
     * @param throwException whether a mismatch throws instead of returning false
     * @return true if all networks have the same nodesets; false otherwise
     * @throws Exception
     */
    public static boolean validateAllSameType(List<Graph> networks, boolean throwException) throws Exception
    {
        // Adjacent pairs are compared. Because sameness is identity equality, pairwise checks
        // imply all match. Lists of size 0 or 1 return true.
        for (int i = 1; i < networks.size(); i++)
        {
            if (!isSameType(networks.get(i - 1), networks.get(i)))
            {
                if (throwException)
                {
                    throw new Exception("Networks are not of the same type.");
                }
                else
                {
                    return false;
                }
            }
        }
        return true;
    }


    public static void unionEdge(Graph net, EdgeValueRule rule,
                                  int rowIndex, int columnIndex, float value)
    {
        float old = net.getLinkValue(rowIndex, columnIndex);
        // A zero value means no link exists, so an edge is created rather than combined.
        if (old == 0)
        {
            net.createEdge(rowIndex, columnIndex, value);
        }
        else
        {
            net.setLinkValue(rowIndex, columnIndex,
                    EdgeValueRule.apply(rule, old, value));
        }
    }

    public static boolean isSameType(Graph a, Graph b)
    {
        // This is reference comparison on nodesets, not name or content equality.
        Boolean sameColumns = a.getSourceNodeset() == b.getSourceNodeset();
        Boolean sameRows = a.getTargetNodeset() == b.getTargetNodeset();
        return sameColumns && sameRows;
    }

    /**
     * An empty or single-element collection counts as the same type.
     */
    public static boolean isSameType(Collection<Graph> graphs)
    {
        Iterator<Graph> iterator = graphs.iterator();
        if (iterator.hasNext())
        {
            Graph previous = iterator.next();
            while (iterator.hasNext())
            {
                Graph current = iterator.next();
                if (!GraphMeasures.isSameType(previous, current))
                {
                    return false;
                }
                previous = current;
            }
        }
        return true;
    }

    /**
     * @param graph
     * @return <code>true</code> if this graph has self links; <code>false</code> otherwise.
     */
    public static boolean hasSelfLoop(final Graph graph)
    {
        if (graph.isSquare())
        {
            int numRows = graph.getRowCount();
            for (int i = 0; i < numRows; i++)
            {
                // Any stored diagonal edge counts, even one with a zero value.
                if (graph.getEdge(i, i) != null)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static class Binary
    {
        public boolean value;

        public Binary(boolean value)
        {
            this.value = value;
        }
    }

    /**
     * @param g
     * @return <code>true</code> if every link value is 1; <code>false</code> otherwise.
     */
    public static boolean isBinary(final Graph g)
    {
        final Binary binary = new Binary(false);
        g.forEachEdge(new Graph.IForEachEdge()
        {
            @Override
            public boolean edge(int rowIndex, int columnIndex, float value)
            {
                // Once any value other than 1 is seen, the flag stays set and the scan stops. An
                // empty graph is binary.
                binary.value |= (value != 1);
                return !binary.value;
            }
        });
        return !binary.value;
    }

    /**
     * @param g
     * @return True if the graph is NOT binary; false otherwise
     * @see edu.cmu.casos.measures.GraphMeasures#isBinary(edu.cmu.casos.metamatrix.Graph)
     */
    public static boolean isWeighted(final Graph g)
    {
        return !isBinary(g);
    }

    /**
     * <p>
     * Wrapper for a row and column arrays of floats.
     * </p>
     */
    public static class DegreeResult
    {
        /**
         * The arrays are indexed by row and column index and start at zero.
         */
        public final float[] row;
        public final float[] column;

        public DegreeResult(Graph graph)
        {
            this.row = new float[graph.getRowCount()];
            this.column = new float[graph.getColumnCount()];
        }
    }

    /**
     * <p>
     * Computes the row and column sums of all links.
     * </p>
     *
     * @param g
     * @param weighted          False for binary, true for analog.
     * @return The sums for each row and column in the matrix. row[i] corresponds to row i.
     */
    public static DegreeResult computeDegrees(final Graph g, boolean weighted)
    {
        final DegreeResult result = new DegreeResult(g);

        // The graph's traits are modified here. If getEdgeTraits returns a shared instance, the
        // graph's weighted flag changes too.
        GraphEdgeTraits edgeTraits = g.getEdgeTraits();
        edgeTraits.weighted = weighted;
        g.forEachEdge(edgeTraits, new Graph.IForEachEdge()
        {
            @Override
            public boolean edge(int rowIndex, int columnIndex, float value)
            {
                // With weighted false, the traited iteration is expected to give binarized values,
                // so the sums become link counts.
                result.row[rowIndex] += value;
                result.column[columnIndex] += value;
                return true;
            }
        });

        return result;
    }
}
