package edu.cmu.casos.ora.gui.mainview.algebra;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.DyadMeasure;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.measures.EdgeTransformations;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.util.ParametersMap;

import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MatrixAlgebra class to declare different matrix-based calculations to be performed during 
 * the matrix algebra panel actions.
 * It also calls the dll if necessary to do some further calculations, and returns 
 * the desired output.
 */
public class MatrixAlgebraController {
    /**
     * Custom parameter key read by run; when absent, edge weights are used (default true), which
     * only affects the fold operations.
     */
    public static final String USE_EDGE_WEIGHTS = "useEdgeWeights";
    /**
     * Custom parameter key whose presence alone matters: run checks has(), not the stored value,
     * and then caps fold output at the input graph's edge count.
     */
    public static final String FOLD_TOP_LEVEL_EDGE_COUNT = "topLevelEdgeCount";

    /**
     * Per-run inputs for one operation. The graph, transpose, binarize and weight lists are
     * parallel by index; addGraph keeps them the same length, so direct edits to the public lists
     * must do so too.
     */
    public static class RunParameters {
        public final MatrixOperation operation;
        public Nodeset nodeset;

        public ParametersMap<Object> custom = new ParametersMap<>();
        public List<String> graphIdList = new ArrayList<>();
        public List<Boolean> transposeList = new ArrayList<>();
        public List<Boolean> binarizeList = new ArrayList<>();
        public List<Float> weightList = new ArrayList<>();

        public RunParameters(MatrixOperation operation) {
            this.operation = operation;
        }

        /**
         * Every added graph starts with weight 1. Callers that need another scalar or weight
         * overwrite weightList at the same index.
         */
        public void addGraph(String graphId, Transpose transpose, Binarize binarize) {
            graphIdList.add(graphId);
            //options panel values
            weightList.add(1f);
            boolean transposeBoolean = transpose == Transpose.TRUE;
            transposeList.add(transposeBoolean);
            boolean binarizeBoolean = binarize == Binarize.TRUE;
            binarizeList.add(binarizeBoolean);
        }

        public void addGraph(String graphId, Transpose transpose) {
            addGraph(graphId, transpose, Binarize.FALSE);
        }

        public void addGraph(String graphId) {
            addGraph(graphId, Transpose.FALSE, Binarize.FALSE);
        }

        public int size() {
            return graphIdList.size();
        }

        /**
         * An empty list is accepted and means "use the default for every graph"; any other length
         * that differs from the graph count is an error.
         */
        public <T> void validateSize(String name, List<T> list) throws Exception {
            if (list.size() > 0 && list.size() != size()) {
                throw new Exception(name + " parameters are not of the correct length.");
            }
        }

        /**
         * Entries absent from the list keep the default value. Because validateSize allows only an
         * empty or full-length list, in practice the result is either all default or a copy of the
         * list.
         */
        public boolean[] createBooleanArray(String name, List<Boolean> list, boolean value) throws Exception {
            validateSize(name, list);
            boolean[] result = new boolean[size()];
            Arrays.fill(result, value); //default
            for (int ii = 0; ii < list.size(); ii++) {
                result[ii] = list.get(ii);
            }
            return result;
        }

        /**
         * Same rule as the boolean version. For example, an empty weight list with three graphs
         * yields {1f, 1f, 1f}.
         */
        public float[] createFloatArray(String name, List<Float> list, float value) throws Exception {
            validateSize(name, list);
            float[] result = new float[size()];
            Arrays.fill(result, value); //default
            for (int ii = 0; ii < list.size(); ii++) {
                result[ii] = list.get(ii);
            }
            return result;
        }
    }

    public enum Transpose {
        /**
         * Graph will be transposed.
         */
        TRUE,
        /**
         * Graph will not be transposed.
         */
        FALSE
    }

    public enum Binarize {
        /**
         * Graph will be binarized.
         */
        TRUE,
        /**
         * Graph will not be binarized.
         */
        FALSE
    }

    /**
     * Run the specified operation.
     *
     * @param metaMatrix meta matrix
     * @param parameters parameters
     * @param outputGraphId output graph id
     * @return true if successful
     * @throws Exception on unexpected error
     */
    public static boolean run(MetaMatrix metaMatrix, RunParameters parameters, String outputGraphId) throws Exception {
        // Returns false when a graph id is missing, when any operation throws, or when the
        // external algebra call returns null; otherwise true.
        boolean result = true;
        boolean useEdgeWeights = parameters.custom.getBoolean(USE_EDGE_WEIGHTS, true);

        Graph[] graphs = new Graph[parameters.size()];
        if (graphs.length == 0 && parameters.operation != MatrixOperation.CREATE_IDENTITY) {
            return true;
        }
        for (int ii = 0; ii < parameters.size(); ii++) {
            graphs[ii] = metaMatrix.getGraph(parameters.graphIdList.get(ii));
            // An unknown graph id stops the run before events are disabled, so no partial output
            // is created.
            if (null == graphs[ii]) {
                return false;
            }
        }

        // These throw, outside the try, if a list length does not match the graph count; events
        // have not yet been disabled at that point.
        boolean[] transpose = parameters.createBooleanArray("Transpose", parameters.transposeList, false);
        boolean[] binarize = parameters.createBooleanArray("Binarize", parameters.binarizeList, false);
        float[] weights = parameters.createFloatArray("Weights", parameters.weightList, 1f);

        /*
        Disable meta matrix events while running operations to eliminate events being generated when
        making many incremental changes.
        */
        boolean eventsEnabled = metaMatrix.setEnableEvents(false);
        try {
            switch (parameters.operation) {
                case ADD: {
                    // The operation's enum name is passed as the string operation code; renaming
                    // these enum constants changes what is sent.
                    result = null != Algorithms.matrixAlgebra(metaMatrix, graphs, transpose, binarize, weights, MatrixOperation.ADD.name(), outputGraphId);
                    break;
                }
                case SUBTRACT: {
                    result = null != Algorithms.matrixAlgebra(metaMatrix, graphs, transpose, binarize, weights, MatrixOperation.SUBTRACT.name(), outputGraphId);
                    break;
                }
                case MULTIPLY: {
                    result = null != Algorithms.matrixAlgebra(metaMatrix, graphs, transpose, binarize, weights, MatrixOperation.MULTIPLY.name(), outputGraphId);
                    break;
                }
                case TRANSPOSE: {
                    // Only a duplicate output id is turned into false here; other exceptions reach
                    // the outer catch.
                    try {
                        GraphMeasures.transposeGraph(metaMatrix, graphs[0], outputGraphId);
                    } catch (DuplicateGraphException ex) {
                        result = false;
                    }
                    break;
                }
                case EXTRACT_DIAGONAL: {
                    extractDiagonal(metaMatrix, graphs[0], outputGraphId);
                    break;
                }
                case SET_DIAGONAL: {
                    // The diagonal value comes from the first weight slot, which is the per-graph
                    // weight the options panel edits.
                    setDiagonal(metaMatrix, graphs[0], weights[0], outputGraphId);
                    break;
                }
                case CREATE_IDENTITY: {
                    createIdentityMatrix(metaMatrix, parameters.nodeset, outputGraphId);
                    break;
                }
                case DOT_MULTIPLY: {
                    cellMultiply(metaMatrix, graphs, weights, outputGraphId);
                    break;
                }
                case FOLD_ROWS_DOT_PRODUCT:
                case FOLD_COLUMNS_DOT_PRODUCT: {
                    Graph graph = graphs[0];
                    // When the key is present, the top-N count equals the input graph's edge
                    // count; 0 means fully dense output.
                    long topValuedEdges = parameters.custom.has(FOLD_TOP_LEVEL_EDGE_COUNT) ? GraphMeasures.edgeCount(graph) : 0;
                    boolean isCompareRows = MatrixOperation.FOLD_ROWS_DOT_PRODUCT == parameters.operation;
                    foldGraph(graphs[0], outputGraphId, isCompareRows, useEdgeWeights, topValuedEdges);
                    break;
                }
                case FOLD_ROWS_PEARSONS:
                case FOLD_COLUMNS_PEARSONS: {
                    boolean isCompareRows = MatrixOperation.FOLD_ROWS_PEARSONS == parameters.operation;
                    computeDyadMeasure(graphs[0], outputGraphId, isCompareRows, DyadMeasure.PEARSON_CORRELATION);
                    break;
                }
                case ROW_NORMALIZE: {
                    EdgeTransformations.rowNormalizeEdgeWeights(getOrCopyNewGraph(metaMatrix, graphs[0], outputGraphId));
                    break;
                }
                case COLUMN_NORMALIZE: {
                    EdgeTransformations.columnNormalizeEdgeWeights(getOrCopyNewGraph(metaMatrix, graphs[0], outputGraphId));
                    break;
                }
                case SUM_NORMALIZE: {
                    EdgeTransformations.sumNormalizeEdgeWeights(getOrCopyNewGraph(metaMatrix, graphs[0], outputGraphId));
                    break;
                }
                // Every remaining operation is treated as scalar math with weights[0] as the
                // scalar; a new enum constant that reaches here without its own case falls into
                // this path.
                default: {
                    float scalar = weights[0];
                    scalarMath(metaMatrix, graphs[0], scalar, parameters.operation, outputGraphId);
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure is reported only as false; the exception is dropped. Output graphs
            // created before the failure stay in the meta matrix.
            result = false;
        } finally {
            //restore enable events and fire event if needed
            MetaMatrixGuiUtils.restoreEventsFireChange(metaMatrix, eventsEnabled);
        }
        return result;
    }

    /**
     * Create a symmetric matrix using the minimum link for every i/j where j/i exists.
     * No links will be added or removed except links that do not have symmetric values.
     * @param graph graph to symmetrize
     * @return true if the graph is square (and is now symmetric), false otherwise
     */
    public static boolean symmetrizeIntersectMinimum(final Graph graph) {
        // Null or non-square graphs return false and are left unchanged.
        if (graph == null) {
            return false;
        }
        if (!graph.isSquare()) {
            return false;
        }
        //no need to symmetrize an undirected graph
        if (!graph.isDirected()) {
            return true;
        }

        // Edges to remove are collected and removed after iteration, so the edge set is not
        // changed while forEachEdge walks it.
        final TIntArrayList removeEdgeSource = new TIntArrayList();
        final TIntArrayList removeEdgeTarget = new TIntArrayList();

        //process edges while disabling events
        boolean setEnableEvents = graph.setEnableEvents(false);
        try {
            graph.forEachEdge(new Graph.IForEachEdge() {
                @Override
                public boolean edge(int x, int y, float value) {
                    float alter = graph.getLinkValue(y, x);
                    // A zero reverse value means no reciprocal link, so this edge is dropped;
                    // links present in only one direction are the only removals.
                    if (alter == 0) {
                        removeEdgeSource.add(x);
                        removeEdgeTarget.add(y);
                    } else {
                        //intersect the lower value
                        float val = Math.min(alter, value);
                        // Both directions are set to the smaller value. For example, 3 on x->y and
                        // 5 on y->x both become 3; the pair is visited twice with the same result.
                        graph.setLinkValue(x, y, val);
                        graph.setLinkValue(y, x, val);
                    }
                    //continue processing edges
                    return true;
                }
            });

            //remove the orphan edges
            for (int i = 0; i < removeEdgeSource.size(); i++) {
                graph.removeLink(removeEdgeSource.get(i), removeEdgeTarget.get(i));
            }
        } finally {
            //restore enable events and fire changed if events were enabled
            MetaMatrixGuiUtils.restoreEventsFireChange(graph, setEnableEvents);
        }
        return true;
    }

    /**
     * Get original graph or a new graph.
     * @param metaMatrix meta matrix
     * @param graph graph
     * @param newGraphId new graph id or null to return original graph
     * @return original or new graph
     * @throws DuplicateGraphException if duplicate graph
     * @throws DuplicateNodesetException if duplicate nodeset
     */
    private static Graph getOrCopyNewGraph(MetaMatrix metaMatrix, Graph graph, String newGraphId) throws DuplicateGraphException, DuplicateNodesetException {
        Graph newGraph;
        // A null id makes the operation change the input graph in place (OPTIONAL_CREATE
        // operations).
        if (newGraphId == null) {
            newGraph = graph;
        } else {
            newGraph = metaMatrix.copyGraph(graph, newGraphId);
        }
        return newGraph;
    }

    /**
     * Set the specified diagonal value to every diagonal value up to the minimum diagonal size of the
     * graph's row and column counts.
     *
     * @param graph input graph
     * @param value set diagonal to this value
     */
    public static void setDiagonal(Graph graph, float value) {
        // Non-square graphs get only the leading diagonal. For example, 3 rows by 5 columns sets
        // (0,0), (1,1) and (2,2).
        int min = Math.min(graph.getRowCount(), graph.getColumnCount());
        for (int i = 0; i < min; i++) {
            graph.setEdge(i, i, value);
        }
    }

    public static void createIdentityMatrix(MetaMatrix metaMatrix, Nodeset nodeset, String newGraphId) throws DuplicateGraphException {
        if (nodeset == null) {
            return;
        }
        //get the nodeset after any rename
        nodeset = metaMatrix.getNodeset(nodeset.getId());
        if (nodeset != null) {
            Graph graph = metaMatrix.getOrCreateNetwork(newGraphId, nodeset, nodeset);
            //clear links
            graph.clearLinks();
            //set the diagonal
            setDiagonal(graph, 1);
        }
    }

    /**
     * Set the diagonal.
     * 
     * @param metaMatrix meta matrix
     * @param graph input graph
     * @param value set diagonal to this value
     * @param newGraphId (optional) copy values to a new graph, or null
     * @throws DuplicateGraphException if duplicate graph id
     * @throws DuplicateNodesetException if duplicate nodeset
     */
    public static void setDiagonal(MetaMatrix metaMatrix, Graph graph, float value, String newGraphId) throws DuplicateGraphException, DuplicateNodesetException {
        Graph newGraph = getOrCopyNewGraph(metaMatrix, graph, newGraphId);
        setDiagonal(newGraph, value);
    }

    /**
     * Extract the diagonal into a new graph.
     *
     * @param metaMatrix meta matrix
     * @param graph original graph
     * @param newGraphId new graph id
     * @throws DuplicateGraphException if duplicate graph
     * @throws DuplicateNodesetException if duplicate nodeset
     */
    public static void extractDiagonal(MetaMatrix metaMatrix, Graph graph, String newGraphId) throws DuplicateGraphException, DuplicateNodesetException {
        // An existing output network is reused and cleared; row and column nodesets match the
        // input, and only diagonal cells are copied.
        Graph newGraph = metaMatrix.getOrCreateNetwork(newGraphId, graph.getSourceNodeset(), graph.getTargetNodeset());
        newGraph.clearLinks();
        int min = Math.min(graph.getRowCount(), graph.getColumnCount());
        for (int i = 0; i < min; i++) {
            newGraph.setEdge(i, i, graph.getLinkValue(i, i));
        }
    }

    /**
     * Cell multiply a set of matrices into a new graph.
     *
     * @param metaMatrix meta matrix
     * @param graphs graphs
     * @param weights weights for each graph
     * @param newGraphId new graph id
     * @throws Exception if the graphs are not of the same type or the new graph cannot be created
     */
    public static void cellMultiply(MetaMatrix metaMatrix, Graph[] graphs, final float[] weights, String newGraphId) throws Exception {
        // The result graph is created from the first graph's nodesets, so all graphs must share
        // type; an empty array creates nothing.
        if (graphs.length == 0) {
            return;
        }
        if (!GraphMeasures.isSameType(Arrays.asList(graphs))) {
            throw new Exception("Graphs must all be of the same type.");
        }
        final Graph newGraph = metaMatrix.createGraph(newGraphId, graphs[0].getSourceNodeset(), graphs[0].getTargetNodeset());
        final List<String> sourceNodeIds = newGraph.getSourceNodeset().getNodeIds();
        final List<String> targetNodeIds = newGraph.getTargetNodeset().getNodeIds();
        
        //copy over the first graph, weighted
        graphs[0].forEachEdge(new Graph.IForEachEdge() {
            @Override
            public boolean edge(int x, int y, float value) {
                // Links are set by node id rather than index, so the first graph's values are
                // weighted while being copied.
                newGraph.setLinkValue(sourceNodeIds.get(x), targetNodeIds.get(y), weights[0] * value);
                return true;
            }
        });
        //multiply by the next graphs
        for (int i = 1; i < graphs.length; i++) {
            // Each later graph is multiplied in with its own weight; the accumulating graph uses
            // factor 1.
            GraphMeasures.cellMultiply(weights[i], graphs[i], 1f, newGraph);
        }
    }

    private static void scalarMath(MetaMatrix metaMatrix, Graph graph, final float scalar, final MatrixOperation operation, String newGraphId) throws DuplicateGraphException, DuplicateNodesetException {
        Graph newGraph = getOrCopyNewGraph(metaMatrix, graph, newGraphId);

        if (MatrixOperation.SUBTRACT_SCALAR == operation || MatrixOperation.ADD_SCALAR == operation) {
            //process as a dense matrix operation over the full matrix size
            float value = MatrixOperation.SUBTRACT_SCALAR == operation ? -scalar : scalar;
            List<String> source = graph.getSourceNodeset().getNodeIds();
            List<String> target = graph.getTargetNodeset().getNodeIds();

            boolean undirected = newGraph.isUndirected();

            //process each link creation or value increase
            for (int i = 0; i < source.size(); i++) {
                for (int j = 0; j < target.size(); j++) {
                    // Directed graphs have every cell incremented; for undirected graphs only
                    // cells with i <= j are, so each symmetric cell is incremented once.
                    if (!undirected || i <= j) {
                        newGraph.incrementLinkValue(source.get(i), target.get(j), value);
                    }
                }
            }
        } else if (0 == scalar && (MatrixOperation.DIVIDE_SCALAR == operation || MatrixOperation.MULTIPLY_SCALAR == operation)) {
            //divide or multiply by zero, just clear all values
            newGraph.clearLinks();
        } else {
            //transform each existing value only
            newGraph.transformEachEdge(new Graph.ITransformEachEdge() {
                @Override
                public float edge(int x, int y, float value) {
                    switch (operation) {
                        case SUBTRACT_SCALAR_EXISTING:
                            value = value - scalar;
                            break;
                        case ADD_SCALAR_EXISTING:
                            value = value + scalar;
                            break;
                        case DIVIDE_SCALAR:
                            value = value / scalar;
                            break;
                        case MULTIPLY_SCALAR:
                            value = value * scalar;
                            break;
                        // Operations without a case here set every existing value to 0.
                        default:
                            value = 0;
                    }
                    return value;
                }
            });
        }
    }

    /**
     * Compute a DyadMeasure.
     */
    public static Graph computeDyadMeasure(final Graph graph, String newGraphId, final boolean isCompareRows, final DyadMeasure measure) {
        if (graph == null) {
            return null;
        }
        Measures.DyadMeasureParams params = new Measures.DyadMeasureParams();
        params.measure = measure;
        params.isCompareRows = isCompareRows;
        // Pearson always uses weights and a fully dense result, whatever the custom parameters
        // say.
        params.useEdgeWeights = true;
        params.isFullyDense = true;
        return Measures.computeDyadMeasure(graph, params, newGraphId, graph.getMetaMatrix());
    }

    /**
     * Fold a graph using a dot product algebra.
     *
     * @param graph graph
     * @param newGraphId output graph id
     * @param isCompareRows true to compare rows, false to compare columns
     * @param useEdgeWeights true to multiply edge weights, false to compare binary
     * @param topLevelEdgeCount top level edge count to output to output graph. 0 for all values (fully dense)
     * @return folded graph
     */
    public static Graph foldGraph(final Graph graph, String newGraphId, final boolean isCompareRows, final boolean useEdgeWeights, long topLevelEdgeCount) {
        if (graph == null) {
            return null;
        }
        Measures.DyadMeasureParams params = new Measures.DyadMeasureParams();
        params.measure = DyadMeasure.FOLD;
        params.isCompareRows = isCompareRows;
        params.useEdgeWeights = useEdgeWeights;
        // A positive count keeps only that many top-valued edges; zero or negative gives a fully
        // dense result.
        if (topLevelEdgeCount > 0) {
            params.topValuedEdges = topLevelEdgeCount;
        } else{
            params.isFullyDense = true;
        }
        return Measures.computeDyadMeasure(graph, params, newGraphId, graph.getMetaMatrix());
    }

    /**
     * Fold with edge weights ignored, so values count shared non-zero cells and the output is
     * fully dense.
     */
    public static Graph binaryFold(Graph graph, boolean isCompareRows, String newGraphId) {
        return foldGraph(graph, newGraphId, isCompareRows, false, 0);
    }
}
