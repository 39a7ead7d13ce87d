package edu.cmu.casos.oradll;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Java API to the various substitution Graph generation algorithms.
 * <p/>
 * Generator methods return a GraphGeneration.BoolGraph object, which
 * is a simple data structure to minimize heap allocation. An example
 * of how to use the API follows:
 * <p/>
 * <code>
 * BoolGraph graph = GraphGeneration.createFixedDegreeDistributionGraph(false, false, false,
 * GraphGeneration.degreeListStrToVector("3@2"));
 * System.out.println(graph.rows + " " + graph.cols);
 * for (int i = 0; i < graph.rows; ++i) {
 * for (int j = 0; j < graph.edges[i].length; ++j) {
 * System.out.print(graph.edges[i][j] + "\t");
 * }
 * System.out.println();
 * }
 * </code>
 * <p/>
 * Each generator algorithm has it's own specific set of parameters,
 * so we use a data structure called a GenerateGraphParameterList to bind values
 * to the particular parameters. It is a list of (name, value) pairs
 * used to configure the generation algorithm. Each generator method
 * has a corresponding get**GraphParameters() method which returns
 * a GenerateGraphParameterList object with the default parameters
 * already set.
 * <p/>
 * <code>
 * GenerateGraphParameterList params =
 * GraphGeneration.getCorePeripheryGraphParameters();
 * params.setParameterValue(0, new Double(0.3));
 * GraphGeneration.createCorePeripheryGraph(15, params);
 * </code>
 */
public class GraphGeneration {

    static {
        // Most generators here are native methods. The library is loaded once, when the class is
        // initialized, before any of them can run.
        OraConstants.loadOraJNILibrary();
    }

    /**
     * This is a simple data structure which encodes a graph
     */
    public static class BoolGraph {
        /**
         * GraphGeneration success flag
         */
        public boolean success = true;
        /**
         * #rows
         */
        public int rows;
        /**
         * #columns
         */
        public int cols;
        /**
         * adjacency list
         */
        public int[][] edges;
        /**
         * Text describe why a generation fails, if something bad happens
         */
        public String errorMessage;
    }

    /**
     * Parameters are read back by position, not by name. Each create*(…, params) method casts
     * getParameterValue(i) to a fixed type, so the order of addParams calls in the matching
     * get*Parameters method is the contract. A value of the wrong type, such as an Integer where a
     * Double is expected, fails with ClassCastException.
     */
    public static class GenerateGraphParameterList {
        String title;
        private final ArrayList parameterList = new ArrayList();

        public GenerateGraphParameterList() {
        }

        public String getTitle() {
            return title;
        }

        /**
         * Each entry is a two-element list with the name at index 0 and the value at index 1.
         * Names need not be unique, and entries are only ever appended.
         */
        public void addParams(String title, Object value) {
            ArrayList values = new ArrayList();
            values.add(title);
            values.add(value);
            this.parameterList.add(values);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getParameterCount() {
            return parameterList.size();
        }

        public String getParameterName(int i) {
            return (String) ((ArrayList) this.parameterList.get(i)).get(0);
        }

        public Object getParameterValue(int parameterValueIndex) {
            return ((ArrayList) this.parameterList.get(parameterValueIndex)).get(1);
        }

        /**
         * Only the value at index 1 is replaced; the name and the position stay as they were.
         */
        public void setParameterValue(int parameterValueIndex, Object newValue) {
            ((ArrayList) this.parameterList.get(parameterValueIndex)).set(1, newValue);
        }
    }

    /**
     * Row r of the BoolGraph becomes row.getNode(r), and each entry q in edges[r] becomes a link
     * to col.getNode(q), so every index must lie within the row and column nodesets. Null rows are
     * skipped, which is what a failed fixed-degree generation leaves behind.
     */
    public static Graph createGraphFromBoolGraph(BoolGraph g, MetaMatrix mm, String title, Nodeset row, Nodeset col) throws DuplicateGraphException {
        Graph g2 = mm.createGraph(title, row, col);

        for (int r = 0; r < g.edges.length; r++) {
            if (g.edges[r] != null) {
                for (int c = 0; c < g.edges[r].length; c++) {
                    int q = g.edges[r][c];
                    g2.createEdge(row.getNode(r), col.getNode(q));
                }
            }
        }
        return g2;
    }

    /**
     * @param nodes        Number of rows & columns in the graph
     * @param edge_prob    Approximate density of the network
     * @param allow_selfs  Allow diagonal (self-loop) links?
     * @param symmetrize_p Create a symmetric network?
     * @return See BoolGraph class for edges encoding when <code>success = true</code>
     */
    public static native BoolGraph createErdosGraph(int nodes, int modes, double edge_prob, boolean allow_selfs, boolean symmetrize_p);

    public static native boolean latentSemanticAnalysis(Graph g, int dimensions, boolean flag, Graph g_result);

    /**
     * Values are taken in the order set by getErdosGraphParameters: density (Double), allow
     * self-loops (Boolean), symmetric (Boolean).
     */
    public static BoolGraph createErdosGraph(int nodes, int modes, GenerateGraphParameterList params) {
        return GraphGeneration.createErdosGraph(nodes, modes,
                ((Double) params.getParameterValue(0)).doubleValue(),
                ((Boolean) params.getParameterValue(1)).booleanValue(),
                ((Boolean) params.getParameterValue(2)).booleanValue());
    }

    public static GenerateGraphParameterList getErdosGraphParameters() {
        GenerateGraphParameterList parameters = new GenerateGraphParameterList();
        parameters.setTitle("Erdos");
        parameters.addParams("Approximate density", new Double(.05));
        parameters.addParams("Allow diagonal links?", new Boolean(false));
        parameters.addParams("Create a symmetric network?", new Boolean(true));
        return parameters;
    }

    // True when the tie v-n is already made in the direction it will finally have (n to v when the
    // ends are swapped), or is a self-loop that is not allowed in a graph of more than one node.
    private static boolean isRejectedTarget(Hashtable pairings, int v, int n, boolean fixed_indegrees_p,
            boolean allow_selfs, int rows) {
        return (pairings.containsKey(v + "\t" + n) && !fixed_indegrees_p) ||
                (pairings.containsKey(n + "\t" + v) && fixed_indegrees_p) ||
                (!allow_selfs && n == v && rows > 1);
    }

    // Note, stubs are allowed so that fixed out/in degree directed networks can be
    // created.
    public static BoolGraph createFixedDegreeDistributionGraph(boolean allow_selfs, boolean reciprocate_p, boolean fixed_indegrees_p, Vector degreeList) {
        // Number of complete passes allowed. Each pass rebuilds all state from scratch, so a
        // failed pass leaves nothing behind.
        final int maxTries = 10;
        BoolGraph g = new BoolGraph();
        g.rows = degreeList.size();  // rows and cols must match since fixed node degree
        g.cols = g.rows;

        boolean good_assignment_p = false;
        int original;
        int tries;  // Allow maxTries tries to pair up a set of degrees
        ArrayList nodeEdges = null;
        // A pass ends when all stubs are used or a tie cannot be placed, and good_assignment_p
        // then holds the outcome of the last tie. With no stubs at all (an empty list, or only
        // zero degrees) it is never set. All maxTries passes then run, and the result has success
        // true and an empty edge list per row.
        for (tries = 1; !good_assignment_p && tries <= maxTries; ++tries) {
            System.out.println("Start fixed degree graph construction, try: " + tries);
            g.edges = new int[g.rows][];
            nodeEdges = new ArrayList();
            for (int i = 0; i < g.rows; ++i) {
                nodeEdges.add(new ArrayList());
            }
            // Keys are "source\ttarget" strings. Only their presence is checked, to keep each
            // directed pair from being tied twice.
            Hashtable pairings = new Hashtable();
            int[] drafted = new int[g.rows];
            for (int i = 0; i < drafted.length; ++i) {
                drafted[i] = -1;  // Init list of drafted nodes
            }

            // Create stubs: one entry per unit of degree of each node
            Enumeration degreeEnum = degreeList.elements();
            // Node i appears once per unit of its degree; degrees [2, 1] give stubs [0, 0, 1]. In
            // the undirected case an odd stub total always leaves a last stub with no partner, so
            // the pass fails.
            Vector stubs = new Vector();  // Collection of node stubs
            for (int i = 0; i < g.rows; ++i) {
                // degreeList must hold Integer entries. A zero or negative degree adds no stubs.
                int degree = ((Integer) degreeEnum.nextElement()).intValue();
                for (int k = 0; k < degree; ++k) {
                    stubs.add(i);
                }
            }

            // Draft a node stub
            Random r = new Random();
            int v;
            int n;
            int idx;
            int counter;
            // Each iteration draws one random stub as the source v and removes it before looking
            // for a partner.
            while (!stubs.isEmpty()) {
                idx = r.nextInt(stubs.size());
                v = ((Integer) stubs.get(idx)).intValue();
                stubs.removeElementAt(idx);

                n = -1;
                original = -1;
                if (!reciprocate_p) {
                    // Draft connect to a stub, remove stub
                    counter = 1;  // Pick a node stub until the loop has gone around the list too many times
                    // The search gives up after about ten draws per remaining stub; with one stub
                    // left it makes 9 draws. With no stubs left the loop does not run, n stays -1
                    // and the tie is reported as orphaned.
                    int maxCounter = stubs.size() * 10;
                    while (counter < maxCounter && n == -1 && stubs.size() > 0) {
                        ++counter;
                        original = r.nextInt(stubs.size());
                        n = ((Integer) stubs.get(original)).intValue();
                        // Undirected ties are recorded in both directions, so this one lookup also
                        // rejects a pair tied the other way round.
                        if (pairings.containsKey(v + "\t" + n) || (!allow_selfs && n == v)) {
                            n = -1;  // fail
                        }
                    }
                } else {
                    // Connect to any allowed node
                    boolean anyTarget = false;
                    for (int k = 0; k < g.rows && !anyTarget; ++k) {
                        anyTarget = !isRejectedTarget(pairings, v, k, fixed_indegrees_p, allow_selfs, g.rows);
                    }
                    while (n == -1 && anyTarget) {
                        // Targets are drawn from all nodes, not from stubs, so only the drafted
                        // node's degree is fixed. That is its out-degree, or its in-degree when
                        // fixed_indegrees_p swaps the ends below. The loop repeats until a target
                        // passes the checks, and is skipped when no node can pass them.
                        n = r.nextInt(g.rows);

                        // The duplicate check uses the direction the tie will finally have: n to v
                        // when the ends are about to be swapped. A single-node graph is exempt
                        // from the self-loop rule, since its only possible target is itself.
                        if (isRejectedTarget(pairings, v, n, fixed_indegrees_p, allow_selfs, g.rows)) {
                            n = -1;  // fail
                        }
                    }
                    // Arithmetic swap of v and n without a temporary: v = 2, n = 5 gives n = 7,
                    // then v = 5, then n = 2.
                    if (fixed_indegrees_p && n > -1) {
                        // swap source and target so that stubs become incoming links to node
                        n += v;
                        v = n - v;
                        n -= v;
                    }
                }

                if (n > -1) {
                    // original is set only in the undirected branch. It was drawn after v's stub
                    // was removed, so it indexes the current vector.
                    if (original > -1) {
                        stubs.removeElementAt(original);
                    }

                    ++drafted[v];
                    int weight = 1;
                    ((ArrayList) nodeEdges.get(v)).add(n);
                    // The weight value is never read; only the key's presence matters.
                    pairings.put(v + "\t" + n, weight);
                    // An undirected tie is listed in both rows, so on success each node's edge
                    // list length equals its degree.
                    if (!reciprocate_p) {
                        // Fake bi-directional links
                        ++drafted[n];
                        ((ArrayList) nodeEdges.get(n)).add(v);
                        pairings.put(n + "\t" + v, weight);
                    }
                    // Set after every placed tie. A failure clears the stubs and ends the pass, so
                    // a pass that uses every stub finishes with success true.
                    good_assignment_p = true;
                    g.errorMessage = "";
                    g.success = true;
                } else {
                    // Clearing the stubs abandons the rest of this pass. The outer loop then
                    // starts a new try, up to maxTries.
                    System.out.println("Has an orphaned tie");
                    good_assignment_p = false;
                    g.errorMessage = "Illogical request";
                    g.success = false;
                    stubs.clear();
                }
            }
        }

        // The per-node lists are converted to int arrays only on success. After a failed last try,
        // g.edges keeps the rows allocated at the start of that try, all null.
        if (g.success) {
            g.edges = new int[g.rows][];
            for (int i = 0; i < g.rows; ++i) {
                ArrayList edge_list = (ArrayList) nodeEdges.get(i);
                int l = edge_list.size();
                g.edges[i] = new int[l];
                for (int j = 0; j < l; ++j) {
                    g.edges[i][j] = ((Integer) edge_list.get(j)).intValue();
                }
            }
        }

        return g;
    }

    /**
     * Reads the four values in the order set by getFixedDegreeDistributionGraphParameters. Each
     * call also appends a "Rows" entry holding the node count, so calling it twice on the same
     * list leaves two such entries.
     */
    public static BoolGraph createFixedDegreeDistributionGraph(GenerateGraphParameterList params) {
        boolean allow_selfs = ((Boolean) params.getParameterValue(0)).booleanValue();
        boolean reciprocate_p = ((Boolean) params.getParameterValue(1)).booleanValue();
        boolean fixed_indegrees_p = ((Boolean) params.getParameterValue(2)).booleanValue();
        String degree_list = (String) params.getParameterValue(3);
        Vector degreeVector = GraphGeneration.degreeListStrToVector(degree_list);
        params.addParams("Rows", new Integer(degreeVector.size()));
        return createFixedDegreeDistributionGraph(allow_selfs, reciprocate_p, fixed_indegrees_p, degreeVector);
    }

    public static GenerateGraphParameterList getFixedDegreeDistributionGraphParameters() {
        GenerateGraphParameterList params = new GenerateGraphParameterList();
        params.setTitle("Fixed Degree Distribution");
        params.addParams("Allow self-loops?", new Boolean(false));
        params.addParams("Construct directed-tie network", new Boolean(false));
        params.addParams("If Directed, then count is inbound, else outbound", new Boolean(false));
        // This default text is sized for the input field and does not parse. Passed unchanged, it
        // makes degreeListStrToVector throw NumberFormatException, so a degree list must be set
        // first.
        params.addParams("Degree list (Comma seperated values; n@t format)", "The length of this string hack indicates the length of the string in the JTextField                                ");
        return params;
    }

    // Format is "3, 3@4, 1@2"
    public static Vector degreeListStrToVector(String s) {
        // Each group is either t (one node of degree t) or n@t (n nodes of degree t), so "3, 3@4,
        // 1@2" gives [3, 4, 4, 4, 2]. Spaces are removed first, and an empty string gives an empty
        // vector.
        Vector degreeList = new Vector();
        String[] groups;
        String[] pieces;
        int n;
        int t;
        String sTrimmed = s.replaceAll(" ", "");
        if (sTrimmed.length() > 0) {
            // split drops trailing empty strings, so a trailing comma is ignored. An empty group
            // in the middle, as in "3,,4", reaches new Integer("") and throws
            // NumberFormatException.
            groups = sTrimmed.split(",");
            for (int i = 0; i < groups.length; ++i) {
                pieces = groups[i].split("@");
                n = 1;
                t = new Integer(pieces[0]).intValue();
                // Pieces past the second are ignored, so "2@3@9" gives two nodes of degree 3. A
                // count of zero or less adds nothing.
                if (pieces.length > 1) {
                    n = new Integer(pieces[0]).intValue();
                    t = new Integer(pieces[1]).intValue();
                }
                for (int j = 0; j < n; ++j) {
                    degreeList.add(t);
                }
            }
        }
        return degreeList;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Core Periphery
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Create an n-by-n core-periphery network structure.
     */
    public static native BoolGraph createCorePeripheryGraph(int nodes, double ratio_core, double core_density);

    /**
     * Order: proportion of core nodes, then core density, both Double.
     */
    public static BoolGraph createCorePeripheryGraph(int nodes, GenerateGraphParameterList params) {
        return GraphGeneration.createCorePeripheryGraph(nodes, ((Double) params.getParameterValue(0)).doubleValue(), ((Double) params.getParameterValue(1)).doubleValue());
    }

    public static GenerateGraphParameterList getCorePeripheryGraphParameters() {
        GenerateGraphParameterList params = new GenerateGraphParameterList();
        params.setTitle("Core Periphery");
        params.addParams("Proportion of core nodes", new Double(.15));
        params.addParams("Density of core nodes", new Double(0.3));
        return params;
    }

    ///////////////////////////////////////////////////////////////////////////
    // End core-periphery implementation block
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // Scale Free
    ///////////////////////////////////////////////////////////////////////////

    public static native BoolGraph createScaleFreeGraph(int nodes, double plink, int k_initial, double density);

    /**
     * Order: link probability (Double), initial core size (Integer), initial core density
     * (Double).
     */
    public static BoolGraph createScaleFreeGraph(int nodes, GenerateGraphParameterList params) {
        return GraphGeneration.createScaleFreeGraph(nodes,
                ((Double) params.getParameterValue(0)).doubleValue(),
                ((Integer) params.getParameterValue(1)).intValue(),
                ((Double) params.getParameterValue(2)).doubleValue());
    }

    public static GenerateGraphParameterList getScaleFreeGraphParameters() {
        GenerateGraphParameterList params = new GenerateGraphParameterList();
        params.setTitle("Scale Free");
        params.addParams("Probability of a node connecting to core", new Double(.05));
        params.addParams("Initial node count (core)", new Integer(10));
        params.addParams("Initial density (core)", new Double(.05));
        return params;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Cellular
    ///////////////////////////////////////////////////////////////////////////

    public static native BoolGraph createCellularGraph(int nodes, int cells, double cellEntropy, double interCellEntropy);

    /**
     * Order: cell count (Integer), then inner and outer density, passed as cellEntropy and
     * interCellEntropy.
     */
    public static BoolGraph createCellularGraph(int nodes, GenerateGraphParameterList params) {
        return GraphGeneration.createCellularGraph(nodes,
                ((Integer) params.getParameterValue(0)).intValue(),
                ((Double) params.getParameterValue(1)).doubleValue(),
                ((Double) params.getParameterValue(2)).doubleValue());
    }

    public static GenerateGraphParameterList getCellularGraphParameters() {
        GenerateGraphParameterList params = new GenerateGraphParameterList();
        params.setTitle("Cellular");
        params.addParams("Number of cells", new Integer(10));
        params.addParams("Inner density", new Double(.4));
        params.addParams("Outer density", new Double(.1));
        return params;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lattice Graph Generator Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Create a new Lattice substitution graph.
     *
     * @param nodes Number of nodes in the network.
     * @param k     Number of neighbors.
     * @return See createErdosGraph()
     */
    public static native BoolGraph createLatticeGraph(int nodes, int k);

    public static GenerateGraphParameterList getLatticeGraphParameters() {
        GenerateGraphParameterList params = new GenerateGraphParameterList();
        params.setTitle("Lattice");
        params.addParams("Number of neighbors", new Integer(10));
        return params;
    }

    /**
     * A single value: the neighbor count, as an Integer.
     */
    public static BoolGraph createLatticeGraph(int nodes, GenerateGraphParameterList params) {
        return GraphGeneration.createLatticeGraph(nodes, ((Integer) params.getParameterValue(0)).intValue());
    }

    ///////////////////////////////////////////////////////////////////////////
    // End Lattice Block
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // Small World Graph Generator Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Create a new Small Worlds substitution graph.
     *
     * @param nodes       Number of nodes in the network.
     * @param k           Number of neighbors.
     * @param p           Probability of removing a neighbor.
     * @param q           Probability of adding a far neighbor.
     * @param power_delta Power law exponent.
     * @return See createErdosGraph()
     */
    public static native BoolGraph createSmallWorldGraph(int nodes, int k, double p, double q, double power_delta);

    public static GenerateGraphParameterList getSmallWorldGraphParameters() {
        GenerateGraphParameterList params = new GenerateGraphParameterList();
        params.setTitle("Small World");
        params.addParams("Number of neighbors", new Integer(10));
        params.addParams("Probability of removing neighbor", new Double(.05));
        params.addParams("Probability of adding far neighbor", new Double(.01));
        params.addParams("Power law exponent", new Double(.01));
        return params;
    }

    /**
     * Order: neighbor count (Integer), then removal probability, far-neighbor probability and
     * power-law exponent (all Double).
     */
    public static BoolGraph createSmallWorldGraph(int nodes, GenerateGraphParameterList params) {
        return GraphGeneration.createSmallWorldGraph(nodes,
                ((Integer) params.getParameterValue(0)).intValue(),
                ((Double) params.getParameterValue(1)).doubleValue(),
                ((Double) params.getParameterValue(2)).doubleValue(),
                ((Double) params.getParameterValue(3)).doubleValue());
    }

    ///////////////////////////////////////////////////////////////////////////
    // End of small world methods
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // Misc. JNI methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Create a random network from the input meta-matrix.
     *
     * @param mm Meta-matrix to randomize.
     */
    public static native MetaMatrix createRandomizedNetwork(MetaMatrix mm);

    /**
     * Fixes preferTheseExistingLinks to true and secondaryFlag to false.
     */
    public static boolean addInferredLinks(Graph mr, boolean mr_transpose_p, Graph newG, boolean newG_transpose_p, Graph outG) {
        final boolean preferTheseExistingLinks = true;
        return addInferredLinks(mr, mr_transpose_p, newG, newG_transpose_p, preferTheseExistingLinks, false, outG);
    }

    public static native boolean addInferredLinks(Graph mr, boolean mr_transpose_p, Graph newG, boolean newG_transpose_p, boolean preferTheseExistingLinks, boolean secondaryFlag, Graph outG);

    public static native boolean addInferredLocationBeliefs(
            Graph threatLocations, boolean threatLoc_Transpose_p,
            Graph threatSources, boolean threatSrc_Transpose_p,
            Graph xThreatSources, boolean xThreatSrc_Transpose_p,
            Graph threatLocationInferred, boolean threatLocInf_Transpose_p,
            Graph outG);

    public static native boolean correspondenceAnalysis(Graph mm);

    ///////////////////////////////////////////////////////////////////////////
    // End of Misc. JNI Methods
    ///////////////////////////////////////////////////////////////////////////
}
