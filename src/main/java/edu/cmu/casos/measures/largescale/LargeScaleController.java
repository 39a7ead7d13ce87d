/*
 * Streams an edge-list file through LargeScaleTableReader once per computation. Each row becomes a
 * source index, a target index and a weight through parseEdge, and these feed labels, degree
 * counts, summaries, disjoint sets, bit masks, unimodal graphs or MetaMatrix networks. Labels must
 * be built first by getLargeScaleLabels, because every later pass maps cell values to indices
 * through them. Each pass installs a TableReaderListener that forwards parse errors to the
 * optional ParseErrorHandler and hands the optional work queue to the reader for progress. K-cores
 * come from loading a whole unimodal graph and then pruning it in memory.
 */
package edu.cmu.casos.measures.largescale;

import edu.cmu.casos.datafiles.FileInfo;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.measures.incremental.DisjointSets;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.largescale.LargeScaleColumnInfo;
import edu.cmu.casos.metamatrix.largescale.LargeScaleLabels;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.IndexMap;
import edu.cmu.casos.util.WorkQueue;

import java.io.File;
import java.util.BitSet;

public class LargeScaleController {
  private WorkQueue workQueue;
  private ParseErrorHandler parseErrorHandler;
  /**
   * Mutable scratch record that parseEdge fills for one row at a time. Each pass allocates one and
   * reuses it for every row, so its fields are only meaningful inside the current handleLine call;
   * i indexes source labels and j indexes target labels.
   */
  static class Edge {
    int i, j;
    float weight;
  }

  /**
   * Receives the errors that the reader reports through TableReaderListener, and its boolean
   * answer is passed straight back to the reader.
   */
  public interface ParseErrorHandler {
    public boolean handleParseError(int lineNumber, String line, String error);
    public void clearParseErrors();
  }

  public ParseErrorHandler getParseErrorHandler() {
    return parseErrorHandler;
  }

  public void setParseErrorHandler(ParseErrorHandler parseErrorHandler) {
    this.parseErrorHandler = parseErrorHandler;
  }


  /**
   * Base listener for every pass. It reads parseErrorHandler at call time, so a handler set after
   * the listener was built still receives errors.
   */
  abstract class TableReaderListener extends LargeScaleTableReader.Listener {
    public boolean handleError(int lineNumber, String line, String error) {
      // With no handler set, every error is answered with true.
      return parseErrorHandler != null ? parseErrorHandler.handleParseError(lineNumber, line, error) : true;
    }

    @Override
    public void clearErrors() {
      if (parseErrorHandler != null) {
        parseErrorHandler.clearParseErrors();
      }
    }
  }

  public WorkQueue getWorkQueue() {
    return workQueue;
  }

  public void setWorkQueue(WorkQueue workQueue) {
    this.workQueue = workQueue;
  }

  /**
   * Progress calls do nothing when no work queue is set, so every pass also runs without progress
   * reporting.
   */
  private void setProgressIndeterminate(String msg) {
    if (workQueue != null) {
      workQueue.setIndeterminate(msg, true);
    }
  }

  private void setProgress(String msg, int progress) {
    if (workQueue != null) {
      workQueue.setProgress(msg, progress);
    }
  }

  /**
   * Counts raw lines in the file with FileUtils, not parsed edges.
   */
  public long getNumberOfRows(String filename) {
    setProgressIndeterminate("Counting lines in file: " + filename);
    return FileUtils.getNumberOfLines(new File(filename));
  }

  public LargeScaleLabels getLargeScaleLabels(final FileInfo fileInfo, LargeScaleColumnInfo sourceColumnInfo,
      LargeScaleColumnInfo targetColumnInfo, final boolean symmetric) throws Exception {
    final LargeScaleLabels result = new LargeScaleLabels(symmetric);
    result.initialize(sourceColumnInfo, targetColumnInfo, symmetric);
    // When both columns hold integer indices with a positive maximum, the file is never read;
    // otherwise one full pass registers every source and target cell value.
    if (sourceColumnInfo.labelsAreIndices && targetColumnInfo.labelsAreIndices &&
            sourceColumnInfo.maximumLabelValue > 0 && targetColumnInfo.maximumLabelValue > 0) {
      // No labels to build, indices are directly used as ids
      return result;

    }

    // The order of this array matters: values[0] is the source cell and values[1] the target cell
    // in the listener below.
    final LargeScaleColumnInfo[] columnInfo = {sourceColumnInfo, targetColumnInfo};
    try (final LargeScaleTableReader reader = new LargeScaleTableReader()) {
      reader.setWorkQueue(getWorkQueue());
      reader.read(fileInfo, columnInfo, new TableReaderListener() {
        public boolean handleLine(LargeScaleColumnInfo[] columns, Object[] values) {
          result.addSourceLabel(values[0]);
          result.addTargetLabel(values[1]);
          return true;
        }
      });
    }

    return result;
  }


  /**
   * Counts each occurrence, so a pair listed twice adds 2 to both out[i] and in[j]. Self loops are
   * counted, and rows that parseEdge rejects are skipped.
   */
  public LargeScaleDegreeInfo getDegreeInfo(final FileInfo fileInfo, LargeScaleColumnInfo[] columnInfo, final LargeScaleLabels labels)
      throws Exception {
    final LargeScaleDegreeInfo result = new LargeScaleDegreeInfo(labels.getSourceSize(), labels.getTargetSize());
    final Edge edge = new Edge();
    try (final LargeScaleTableReader reader = new LargeScaleTableReader()) {
      reader.setWorkQueue(getWorkQueue());
      reader.read(fileInfo, columnInfo, new TableReaderListener() {
        public boolean handleLine(LargeScaleColumnInfo[] columns, Object[] values) {
          if (parseEdge(columns, labels, values, edge)) {
            result.add(edge.i, edge.j);
          }
          return true;
        }
      });
    }
    return result;
  }

  /**
   * Unlike getDegreeInfo, a failure while reading is printed and null is returned, so callers must
   * check for null.
   */
  public LargeScaleSummaryInfo getSummaryInfo(final FileInfo fileInfo, final LargeScaleColumnInfo[] columns, final LargeScaleLabels labels) {
    final LargeScaleSummaryInfo result = new LargeScaleSummaryInfo(labels.rows(), labels.cols());
    final Edge edge = new Edge();


      try (final LargeScaleTableReader reader = new LargeScaleTableReader()) {
      reader.setWorkQueue(getWorkQueue());
      reader.read(fileInfo, columns, new TableReaderListener() {
        @Override
        public boolean handleLine(LargeScaleColumnInfo[] columns, Object[] values) {
          if (parseEdge(columns, labels, values, edge)) {
            result.add(edge.i, edge.j, edge.weight);
          }
          return true;
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return result;
  }

  /**
   * Unions the two endpoints of every parsed edge over the unimodal index space, so edge direction
   * is ignored; for example, rows 0-1 and 1-2 leave 0, 1 and 2 in one set. A read failure returns
   * null.
   */
  public LargeScaleComponentInfo getComponentInfo(final FileInfo fileInfo,
      final LargeScaleColumnInfo[] columns, final LargeScaleLabels labels) {
    final DisjointSets disjointSets = new DisjointSets(labels.getUnimodalSize());
    final Edge edge = new Edge();
    try (final LargeScaleTableReader reader = new LargeScaleTableReader()) {
      reader.setWorkQueue(getWorkQueue());
      reader.read(fileInfo, columns, new TableReaderListener() {
        @Override
        public boolean handleLine(LargeScaleColumnInfo[] columns, Object[] values) {
          if (parseEdge(columns, labels, values, edge)) {
            disjointSets.unionSets(edge.i, edge.j);
          }
          return true;
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return new LargeScaleComponentInfo(disjointSets);
  }

  /**
   * Needs componentInfo.componentCount and nodeToComponent already filled. Both per-component
   * arrays are replaced on each call, so repeated calls do not accumulate.
   */
  public void populateComponentInfo(final FileInfo fileInfo, final GraphEdgeTraits edgeTraits,
                                    final LargeScaleColumnInfo[] columns,
                                    final LargeScaleLabels labels,
                                    final LargeScaleComponentInfo componentInfo) throws Exception {
    final Edge edge = new Edge();
    componentInfo.componentToEdgeCount = new long[componentInfo.componentCount];
    componentInfo.componentToEdgeSum = new double[componentInfo.componentCount];
    try (final LargeScaleTableReader reader = new LargeScaleTableReader()) {
      reader.setWorkQueue(getWorkQueue());
      reader.read(fileInfo, columns, new TableReaderListener() {
        @Override
        public boolean handleLine(LargeScaleColumnInfo[] columns, Object[] values) {
          if (parseEdge(columns, labels, values, edge)) {
            // Self loops are skipped unless the traits allow them, matching loadUnimodalGraph.
            // Only edges whose endpoints map to the same component are tallied, and their weight
            // is added as parsed, which is 1 when there is no value column.
            if (edge.i != edge.j || edgeTraits.allowSelfLoops) {
              if (componentInfo.nodeToComponent[edge.i] == componentInfo.nodeToComponent[edge.j]) {
                int component = componentInfo.nodeToComponent[edge.i];
                componentInfo.componentToEdgeCount[component]++;
                componentInfo.componentToEdgeSum[component] += edge.weight;
              }
            }

          }
          return true;
        }
      });
    }
  }

  /**
   * Grows the seed set by egoNetworkSize hops and rereads the whole file once per hop, ignoring
   * edge direction. A size of 0 returns just the seeds, and any read failure returns null.
   */
  public BitSet createUnimodalEgoNeighborsBitSet(final FileInfo fileInfo,
      final LargeScaleColumnInfo[] columns,
      final LargeScaleLabels labels,
      final int[] nodes,
      final int egoNetworkSize) {
    BitSet neighbors = new BitSet(labels.getUnimodalSize());
    for (int node : nodes) {
      neighbors.set(node);
    }

    for (int i = 0; i < egoNetworkSize; i++) {
      final BitSet newNeighbors = new BitSet(labels.getUnimodalSize());
      final Edge edge = new Edge();
      try (final LargeScaleTableReader reader = new LargeScaleTableReader()) {
        reader.setWorkQueue(getWorkQueue());
        reader.read(fileInfo, columns, new TableReaderListener() {
          @Override
          public boolean handleLine(LargeScaleColumnInfo[] columns, Object[] values) {
            if (parseEdge(columns, labels, values, edge)) {
              // Only the set from before this pass is tested, so each pass adds exactly one hop
              // whatever the row order. For example, seeds {3} with rows 3-5 and 5-7 give {3,5}
              // after one hop and {3,5,7} after two.
              if (neighbors.get(edge.i) || neighbors.get(edge.j)) {
                newNeighbors.set(edge.i);
                newNeighbors.set(edge.j);
              }
            }
            return true;
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
      // The merge waits until the pass ends, which keeps the hop count exact.
      neighbors.or(newNeighbors);
    }
    return neighbors;
  }

  public MetaMatrix createUnimodalEgoNetwork(final FileInfo fileInfo,
      final GraphInfo graphInfo,
      final GraphEdgeTraits edgeTraits,
      final LargeScaleColumnInfo[] columns,
      final LargeScaleLabels labels,
      final int[] nodes,
      final int egoNetworkSize) throws Exception {
    final BitSet neighbors = createUnimodalEgoNeighborsBitSet(fileInfo, columns, labels, nodes, egoNetworkSize);
    if (neighbors == null) {
      return null;
    }
    // The same set masks both rows and columns, so the ego network keeps only edges whose two
    // endpoints are inside it.
    return createGraph(fileInfo, graphInfo, edgeTraits, columns, labels, neighbors, neighbors);
  }


  /**
   * Counts rows, not distinct pairs: duplicates and self loops inside the mask each add one.
   */
  public long getEdgeCount(final FileInfo fileInfo, final LargeScaleColumnInfo[] columns,
      final LargeScaleLabels labels, final BitSet mask) throws Exception {
    final Edge edge = new Edge();
    final GraphMeasures.Counter counter = new GraphMeasures.Counter();

    try (final LargeScaleTableReader reader = new LargeScaleTableReader()) {
      reader.setWorkQueue(getWorkQueue());
      reader.read(fileInfo, columns, new TableReaderListener() {
        @Override
        public boolean handleLine(LargeScaleColumnInfo[] columns, Object[] values) {
          if (parseEdge(columns, labels, values, edge)) {
            if (mask.get(edge.i) && mask.get(edge.j)) {
              counter.count++;
            }
          }
          return true;
        }
      });
    }
    return counter.count;
  }

  public LargeScaleUnimodalGraph loadUnimodalGraph(
      final FileInfo fileInfo,
      final GraphEdgeTraits edgeTraits,
      final LargeScaleColumnInfo[] columns,
      final LargeScaleLabels labels) throws Exception {
    final int size = labels.getUnimodalSize();
    final LargeScaleUnimodalGraph result = new LargeScaleUnimodalGraph(size, edgeTraits.weighted);
    result.setGraphEdgeTraits(edgeTraits);
    final Edge edge = new Edge();
    try (final LargeScaleTableReader reader = new LargeScaleTableReader()) {
      reader.setWorkQueue(getWorkQueue());
      reader.read(fileInfo, columns, new TableReaderListener() {
        public boolean handleLine(LargeScaleColumnInfo[] columns, Object[] values) {
          if (parseEdge(columns, labels, values, edge)) {
            // The unweighted case stores 1 whatever the value column holds, and symmetric traits
            // also set the mirrored j,i entry.
            if (edge.i != edge.j || edgeTraits.allowSelfLoops) {
              result.getGraph().set(edge.i, edge.j, edgeTraits.weighted ? edge.weight : 1.0f);
              if (edgeTraits.isSymmetric()) {
                result.getGraph().set(edge.j, edge.i);
              }
            }
          }
          return true;
        }
      });
    }
    return result;
  }

  /**
   * Builds the graph from an in-memory Graph instead of a file and returns null for non-square
   * graphs. Indices are whatever IndexMap assigns to the source nodeset's nodes, and target nodes
   * are looked up in that same map.
   */
  public LargeScaleUnimodalGraph createUnimodalGraph(Graph graph, GraphEdgeTraits edgeTraits) throws Exception {
    if (!graph.isSquare()) {
      return null;
    }
    IndexMap labelsToIndex = new IndexMap<>();
    labelsToIndex.put(graph.getSourceNodeset().getNodes());
    int size = labelsToIndex.size();
    final LargeScaleUnimodalGraph result = new LargeScaleUnimodalGraph(size, edgeTraits.weighted);
    result.setGraphEdgeTraits(edgeTraits);
    int i;
    int j;
    // The cast goes through the raw Iterable to view getLinks() as metamatrix edges; this Edge is
    // the library class, not the nested scratch record.
    for (edu.cmu.casos.metamatrix.Edge edge : (Iterable<edu.cmu.casos.metamatrix.Edge>) (Iterable) graph.getLinks()) {
      i = labelsToIndex.getIndex(edge.getSourceNode());
      j = labelsToIndex.getIndex(edge.getTargetNode());
      if (i != j || edgeTraits.allowSelfLoops) {
        result.getGraph().set(i, j, edgeTraits.weighted ? edge.getValue() : 1.0f);
        if (edgeTraits.isSymmetric()) {
          result.getGraph().set(j, i);
        }
      }
    }
    return result;
  }

  /**
   * The MetaMatrix is named after the file name without its extension. Nodes are created only for
   * edges that pass both masks, so a label with no such edge gets no node.
   */
  public MetaMatrix createGraph(final FileInfo fileInfo, final GraphInfo graphInfo,
      final GraphEdgeTraits traits,
      final LargeScaleColumnInfo[] columns,
      final LargeScaleLabels labels, final BitSet rowMask, final BitSet colMask) throws Exception {
    MetaMatrix meta = new MetaMatrix(FileUtils.getFilenameNoExtension(fileInfo.filename));
    final Nodeset sourceNodeset = graphInfo.sourceNodeset.getOrCreate(meta);
    final Nodeset targetNodeset = graphInfo.targetNodeset.getOrCreate(meta);
    final Graph graph = meta.getOrCreateNetwork(graphInfo.id, sourceNodeset, targetNodeset);
    graph.setEdgeTraits(traits);
    final String[] rowLabels = labels.getSourceLabels();
    // A square graph reuses the source labels for columns, so both ends are resolved through one
    // array.
    final String[] colLabels = graph.isSquare() ? rowLabels : labels.getTargetLabels();
    final Edge edge = new Edge();
    try (final LargeScaleTableReader reader = new LargeScaleTableReader()) {
      reader.setWorkQueue(getWorkQueue());
      reader.read(fileInfo, columns, new TableReaderListener() {
        public boolean handleLine(LargeScaleColumnInfo[] columns, Object[] values) {
          if (parseEdge(columns, labels, values, edge)) {
            if (rowMask.get(edge.i) && colMask.get(edge.j)) {
              OrgNode source = sourceNodeset.getOrCreateNode(rowLabels[edge.i]);
              OrgNode target = targetNodeset.getOrCreateNode(colLabels[edge.j]);
              // incrementLinkValue adds instead of overwriting, so a pair repeated in the file
              // ends with the sum of its weights; for example, rows a-b 2 and a-b 3 give 5.
              graph.incrementLinkValue(source, target, edge.weight);
            }
          }
          return true;
        }
      });
    }
    return meta;
  }

  public MetaMatrix createUnimodalGraph(FileInfo fileInfo,
      NodesetInfo nodesetInfo,
      String id,
      GraphEdgeTraits traits,
      LargeScaleColumnInfo[] columns,
      LargeScaleLabels labels,
      BitSet llMask) throws Exception {
    return createGraph(fileInfo, new GraphInfo(id, nodesetInfo, nodesetInfo), traits, columns, labels, llMask, llMask);
  }

  public LargeScaleUnimodalGraph getKCore(FileInfo fileInfo,
      GraphEdgeTraits edgeTraits,
      LargeScaleColumnInfo[] columns,
      LargeScaleLabels labels, DegreeType degreeType, boolean ignoreDirection, int k) throws Exception {
    LargeScaleUnimodalGraph result = loadUnimodalGraph(fileInfo, edgeTraits, columns, labels);
    createKCore(result, degreeType, ignoreDirection, k);
    return result;
  }

  /**
   * Removing nodes can lower the degrees of the nodes left, so the passes repeat until one removes
   * nothing or the graph is empty.
   */
  public void createKCore(LargeScaleUnimodalGraph graph, DegreeType degreeType, boolean ignoreDirection, int k) throws Exception {
    int removed;
    do {
      if (graph.size() <= 0) {
        break;
      }
      removed = graph.removeNodesBelowDegree(degreeType, ignoreDirection, k);
    } while (removed > 0);
  }

  /**
   * Resets the scratch edge first, so nothing from the previous row carries over. Null cells are
   * skipped, so a row missing its source or target keeps -1 and is rejected, as is any negative
   * index from a label lookup. If several columns share a type, the last non-null one wins, and a
   * LINK_VALUE cell that is not a Number throws ClassCastException.
   */
  private boolean parseEdge(LargeScaleColumnInfo[] columns, LargeScaleLabels labels, Object[] values, Edge edge) {
    edge.i = -1;
    edge.j = -1;
    edge.weight = 1.0f;

    for (int i = 0; i < columns.length; i++) {
      LargeScaleColumnInfo column = columns[i];
      Object value = values[i];
      if (value == null) {
        continue;
      }
      switch (column.type) {
        case SOURCE_NODE_NAME:
          edge.i = labels.getSourceIndex(value);
          break;
        case TARGET_NODE_NAME:
          edge.j = labels.getTargetIndex(value);
          break;
        case LINK_VALUE:
          edge.weight = ((Number) value).floatValue();
          break;
      }
    }
    return edge.i >= 0 && edge.j >= 0;
  }
}
