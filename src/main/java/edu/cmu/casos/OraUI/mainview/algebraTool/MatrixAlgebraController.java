/*
 * Runs one MatrixOperation on graphs of a MetaMatrix and writes the result to a graph. run
 * resolves the graph ids and converts the list arguments to arrays. It then dispatches on the
 * operation: to the native Algorithms routines, to Measures, or to local helpers for the dot
 * product, diagonal, scalar and fold operations. Change events are switched off for the whole
 * operation and re-enabled afterward, and a single change event is fired at the end. Failures are
 * reported as a false return value instead of being thrown to the caller.
 */
package edu.cmu.casos.OraUI.mainview.algebraTool;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;

import java.util.List;

/**
 * Contains the algorithms that perform the actual matrix algebra operations.
 */
public class MatrixAlgebraController {
  /**
   * Returns false before any change if an id does not resolve to a graph. Unary cases read
   * graphs[0] and weights[0], so an empty list there throws inside the try block and also yields
   * false.
   */
  public static boolean run(MetaMatrix metaMatrix, List<String> inputGraphIdList, List<Boolean> transposeList, List<Float> weightList,
    MatrixOperation operation, String newGraphId) throws Exception {
    boolean isSuccess = true;
    Graph[] graphs = new Graph[inputGraphIdList.size()];
    for (int i = 0; i < inputGraphIdList.size(); i++) {
      graphs[i] = metaMatrix.getGraph(inputGraphIdList.get(i));
      if (graphs[i] == null) {
        return false;
      }
    }
    boolean[] transposes = new boolean[transposeList.size()];
    for (int i = 0; i < transposes.length; i++) {
      transposes[i] = transposeList.get(i).booleanValue();
    }
    float[] weights = new float[weightList.size()];
    for (int i = 0; i < weights.length; i++) {
      weights[i] = weightList.get(i).floatValue();
    }

    try {
      // Events stay off while many links change, so listeners see one fireChangeEvent in the
      // finally block rather than one event per edit.
      metaMatrix.setEnableEvents(false);

      // Use the Oradll for matrix operations
      switch (operation) {
        case ADD:
        case SUBTRACT:
        case MULTIPLY:
          // The enum constant's name (ADD, SUBTRACT or MULTIPLY) is passed as a string, so
          // renaming these constants changes what the native routine receives.
          Algorithms.matrixAlgebra(metaMatrix, graphs, weights, operation.name(), newGraphId);
          break;
        case DOT_MULTIPLY:
          dotProduct(metaMatrix, graphs, weights, newGraphId);
          break;
        case SET_DIAGONAL:
          setDiagonal(metaMatrix, graphs[0], weights[0], newGraphId);
          break;
        case TRANSPOSE:
          try {
            Measures.transposeGraph(metaMatrix, graphs[0], newGraphId);
          } catch (DuplicateGraphException e) {
            // A duplicate output id is caught here; every other exception from any case is caught
            // by the outer handler, which also returns false.
            isSuccess = false;
          }
          break;
        case FOLD_ROWS_DOT_PRODUCT:
          foldGraph(graphs[0], newGraphId, true, Algorithms.FoldMethod.DOT_PRODUCT);
          break;
        case FOLD_COLUMNS_DOT_PRODUCT:
          foldGraph(graphs[0], newGraphId, false, Algorithms.FoldMethod.DOT_PRODUCT);
          break;
        case FOLD_ROWS_PEARSONS:
          foldGraph(graphs[0], newGraphId, true, Algorithms.FoldMethod.PEARSON_CORRELATION);
          break;
        case FOLD_COLUMNS_PEARSONS:
          foldGraph(graphs[0], newGraphId, false, Algorithms.FoldMethod.PEARSON_CORRELATION);
          break;
        default:
          // Reached by the six scalar operations, which scalarMath tells apart itself.
          scalarMath(metaMatrix, graphs[0], weights[0], operation, newGraphId);
          break;
      }
    } catch (Exception ex) {
        isSuccess = false;
    } finally {
      metaMatrix.setEnableEvents(true);
      metaMatrix.fireChangeEvent();
    }

    return isSuccess;
  }


  /**
   * Get the output graph to receive the algebra results.
   */
  static Graph getOrCreateNewGraph(MetaMatrix metaMatrix, Graph inputGraph, String outputGraphId) throws DuplicateGraphException, DuplicateNodesetException {
    Graph graph;
    // With a null id the input graph is edited in place; otherwise a copy under the new id
    // receives the changes, and copying can throw if that id already exists.
    if (outputGraphId == null) {
      graph = inputGraph;
    } else {
      graph = metaMatrix.copyGraph(inputGraph, outputGraphId);
    }

    return graph;
  }

  /**
   * Set the diagonal value in the graph.
   *
   * @param graph         the graph
   * @param diagonalValue the new value for the diagonal
   */
  static void setDiagonal(Graph graph, float diagonalValue) {

    List<OrgNode> sourceNodes = graph.getSourceNodeClass().getNodeList();
    List<OrgNode> targetNodes = graph.getTargetNodeClass().getNodeList();
    // only set the diagonal up to the smaller size
    int count = Math.min(sourceNodes.size(), targetNodes.size());
    for (int i = 0; i < count; i++) {
      graph.setLinkValue(sourceNodes.get(i).getId(), targetNodes.get(i).getId(), diagonalValue);
    }
  }

  static void setDiagonal(MetaMatrix metaMatrix, Graph inputGraph, float diagonalValue, String outputGraphId) throws DuplicateGraphException, DuplicateNodesetException {
    Graph graph = getOrCreateNewGraph(metaMatrix, inputGraph, outputGraphId);
    setDiagonal(graph, diagonalValue);
  }

  /**
   * @param metaMatrix      the metamatrix
   * @param graphs          input graphs
   * @param weights         weight to apply to each graph
   * @param outputGraphId   id of the new graph to contain the dot product
   * @throws Exception
   */
  static void dotProduct(MetaMatrix metaMatrix, Graph[] graphs, float[] weights, String outputGraphId) throws Exception {
    // With no input graphs, no output graph is created.
    if (graphs.length == 0) {
      return;
    }

    // The output takes the nodesets of the first graph. It is seeded with that graph's links
    // scaled by weights[0]; each later graph is then combined into it through
    // Measures.cellMultiply with that graph's own weight.
    Graph outputGraph = metaMatrix.createGraph(outputGraphId, graphs[0].getSourceNodeClass(), graphs[0].getTargetNodeClass());

    for (Edge e : graphs[0].getLinks()) {
      outputGraph.setLinkValue(e.getSourceId(), e.getTargetId(), weights[0] * e.getValue());
    }

    for (int i = 1; i < graphs.length; i++) {
      Measures.cellMultiply(weights[i], graphs[i], 1.0f, outputGraph);
    }
  }

  static void scalarMath(MetaMatrix metaMatrix, Graph inputGraph, float scalar, MatrixOperation operation, String outputGraphId) throws DuplicateGraphException, DuplicateNodesetException {
    // The node lists below come from inputGraph, while the edits go to graph, which may be a copy.
    Graph graph = getOrCreateNewGraph(metaMatrix, inputGraph, outputGraphId);

    if (operation == MatrixOperation.SUBTRACT_SCALAR || operation == MatrixOperation.ADD_SCALAR) {
      // Subtraction is done as adding the negated scalar; for example, subtracting 2 increments
      // every cell by -2.
      float value = operation == MatrixOperation.SUBTRACT_SCALAR ? -scalar : scalar;
      List<OrgNode> sourceNodes = inputGraph.getSourceNodeClass().getNodeList();
      List<OrgNode> targetNodes = inputGraph.getTargetNodeClass().getNodeList();

      boolean undirected = graph.isUndirected();

      for (int i = 0; i < sourceNodes.size(); i++) {
        for (int j = 0; j < targetNodes.size(); j++) {
          // A directed graph sets every pair; for an undirected graph only cells with i <= j are set,
          // so each symmetric cell is incremented once.
          if (!undirected || i <= j) {
            // The value is added to the existing cell, while setDiagonal replaces the cell.
            graph.incrementLinkValue(sourceNodes.get(i).getId(), targetNodes.get(j).getId(), value);
          }
        }
      }
    } else  {

      // The remaining cases change only links that already exist; cells without a link stay
      // absent.
      Iterable<Edge> links = graph.getLinks();

      switch (operation) {
        // intentional drop through
        case DIVIDE_SCALAR:
          // Division becomes multiplication by the reciprocal before falling through; for example,
          // a scalar of 4 multiplies each link by 0.25. A scalar of 0 gives an infinite float
          // factor.
          scalar = 1.0f / scalar;

        case MULTIPLY_SCALAR:
          for (Edge e : links) {
            e.setValue( e.getValue() * scalar);
          }
          break;
        case SUBTRACT_SCALAR_EXISTING:
          // Negates the scalar and falls through to the addition loop.
          scalar = -scalar;

        case ADD_SCALAR_EXISTING:
          for (Edge e : links) {
            e.setValue(e.getValue() + scalar);
          }
          break;
      }
    }
  }

  public static Graph foldGraph(Graph graph, String outputGraphId, boolean foldOnRows, Algorithms.FoldMethod method) {
    // Passes the graph's own MetaMatrix for both MetaMatrix arguments and returns whatever graph
    // the native fold produces.
    Graph foldedGraph = Algorithms.foldGraph(graph.getMetaMatrix(),
                                             graph,
                                             foldOnRows,
                                             outputGraphId,
                                             method,
                                             graph.getMetaMatrix());
    return foldedGraph;
  }

}
