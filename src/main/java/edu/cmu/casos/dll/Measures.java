/*
 * Exposes native measure computations on meta-networks, graphs and series, backed by a JNI library
 * that is loaded when the class is first initialized. The non-native overloads only fill in
 * defaults: they pass a null parameter array, or flatten a DyadMeasureParams into alternating key
 * and value strings. ComputeMeasuresResult is a mutable container that is built up through its
 * create and add methods: time periods, node classes, measure keys, and values at the
 * meta-network, graph and node levels. Its getters hand back the live internal collections.
 */
package edu.cmu.casos.dll;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.util.IndexMap;
import edu.cmu.casos.util.WorkQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Measures {
  static {
    // Every native method below depends on this load succeeding, so it runs once in the static
    // initializer before any of them can be called.
    OraConstants.loadOraJNILibrary();
  }

  public static native Algorithms.MeasureValue computeMeasure(MetaMatrix metaMatrix, String measureName,
      String[] measureParams);

  public static Algorithms.MeasureValue computeMeasure(MetaMatrix metaMatrix, String measureName) {
    // Convenience overload that passes a null parameter array to the native method.
    return computeMeasure(metaMatrix, measureName, null);
  }

  public static native Algorithms.MeasureValue computeGraphMeasure(Graph graph, String measureName,
      String[] measureParams);

  public static Algorithms.MeasureValue computeGraphMeasure(Graph graph, String measureName) {
    return computeGraphMeasure(graph, measureName, null);
  }

  public static native Graph computeDyadMeasure(Graph g, String[] measureParams, String class1, MetaMatrix metaMatrix);

  public static Graph computeDyadMeasure(Graph g, DyadMeasureParams params, String class1, MetaMatrix metaMatrix) {
    // params must be non-null, and toStringArray must be able to read its required fields.
    return computeDyadMeasure(g, params.toStringArray(), class1, metaMatrix);
  }

  public static class DyadMeasureParams {
    public DyadMeasure measure;
    public Boolean     isCompareRows;
    public Boolean     useEdgeWeights = true;
    public Boolean     parallel       = false;
    public Boolean     isFullyDense;
    public Integer     kNearestNeighbors;
    public Float       radiusNearestNeighbors;
    public Long        topValuedEdges;

    /**
     * Builds a flat array of key/value pairs. The first three pairs are always written, so
     * measure, isCompareRows and useEdgeWeights must be non-null or this throws
     * NullPointerException. For example, with only kNearestNeighbors = 5 set among the optional
     * fields, the result has 8 elements and ends with "kNearestNeighbors", "5".
     */
    public String[] toStringArray() {
      List<String> params = new ArrayList<>();
      params.addAll(Arrays.asList("measureName", measure.getXmlTag()));
      params.addAll(Arrays.asList("isCompareRows", isCompareRows.toString()));
      params.addAll(Arrays.asList("useEdgeWeights", useEdgeWeights.toString()));
      appendNotNull("isFullyDense", isFullyDense, params);
      appendNotNull("kNearestNeighbors", kNearestNeighbors, params);
      appendNotNull("radiusNearestNeighbors", radiusNearestNeighbors, params);
      appendNotNull("topValuedEdges", topValuedEdges, params);
      return params.toArray(new String[0]);
    }

    private void appendNotNull(String key, Object value, List<String> params) {
      // Null optional fields are left out entirely, so the receiver sees only the keys that were
      // set.
      if (value != null) {
        params.addAll(Arrays.asList(key, value.toString()));
      }
    }
  }

  public static native Algorithms.Result[] gearyMoranAnalysis(MetaMatrix metaMatrix, String graphId, String nodesetId,
      String[] variableNames, String weightName);

  /**
   * @param s Series
   */
  public static native ComputeMeasuresResult computeMeasures(
      IMetaMatrixSeries s,
      String options,
      WorkQueue workQueue);

  /**
   * Compute the distance between the given graphs.
   */
  public static native float computeGraphDistance(Graph graph1, Graph graph2, String measureName);

  public static class ComputeMeasuresResult {
    public static final int NOT_COMPUTED = -999;
    private final List<String> metaNetworkIds = new ArrayList<>();
    private final List<MetaDate> metaNetworkDates = new ArrayList<>();
    /**
     * NodeClass does not override equals, so this set compares by identity, and each addNodeClass
     * call adds a distinct entry. Iteration order is unspecified.
     */
    private final Set<NodeClass> nodeClasses = new HashSet<>();
    private final List<MeasureKey> measureKeys = new ArrayList<>();
    private final List<MetaNetworkMeasureValue> metaNetworkMeasureValues = new ArrayList<>();
    private final List<GraphMeasureValue> graphMeasureValues = new ArrayList<>();
    private final List<NodeMeasureValue> nodeMeasureValues = new ArrayList<>();
    /**
     * Identifies one computed measure by its id, the graphs and nodesets it used, and its
     * parameters.
     */
    public static class MeasureKey {
      public final String id;
      public final String[] graphIds;
      public final String[] nodesetIds;
      /**
       * A TreeMap keeps the parameters sorted by name. Each value is a Double when it parses as
       * one and the raw string otherwise.
       */
      public final Map<String,Object> parameters = new TreeMap<>();
      public MeasureKey(final String id, final String[] graphIds, final String[] nodesetIds, final String[] parameterNames, final String[] parameterValues) throws IllegalArgumentException {
        this.id = id;
        // Null id arrays become empty arrays, so readers can take their length without a null
        // check.
        this.graphIds = nonNull(graphIds);
        this.nodesetIds = nonNull(nodesetIds);
        // Parameters are read only when both arrays are non-null; if either one is null, the key
        // has no parameters and no exception is thrown.
        if (parameterNames != null && parameterValues != null) {
          if (parameterNames.length != parameterValues.length)
            throw new IllegalArgumentException("Parameter names and values must have equal length.");
          for (int i = 0; i < parameterNames.length; i++) {
            String name = parameterNames[i];
            String valueStr = parameterValues[i];
            Object value;
            try {
              // For example, "0.5" is stored as Double 0.5 and "true" stays the String "true". A
              // null value string makes parseDouble throw NullPointerException, which this catch
              // does not handle.
              value = Double.parseDouble(valueStr);
            } catch (NumberFormatException e) {
              value = valueStr;
            }
            // If a name appears twice, the later value replaces the earlier one.
            parameters.put(name, value);
          }
        }
      }
      private String[] nonNull(String[] s) {
        return s == null ? new String[0] : s;
      }

      public String getId() {
        return id;
      }

      public Map<String, Object> getParameters() {
        return parameters;
      }
    }

    public static class NodeClass {
      public final String id; // classId
      public final String type;
      public final String[] nodeIds;
      public final String[] nodeTitles;
      public final IndexMap<String> indexMap;
      private List<Node> nodeList;
      /**
       * Both arrays are kept as given and read at the same positions, so nodeTitles must be at
       * least as long as nodeIds.
       */
      public NodeClass(final String id, final String type, final String[] nodeIds, final String[] nodeTitles) {
        this.indexMap = new IndexMap<>();
        this.id = id;
        this.type = type;
        this.nodeIds = nodeIds;
        this.nodeTitles = nodeTitles;
        // Fills the id-to-position lookup that getNodeIndex uses.
        indexMap.put(nodeIds);
      }

      /**
       * An unknown id throws a checked Exception rather than returning a sentinel index.
       */
      public int getNodeIndex(final String nodeId) throws Exception {
        Integer index = indexMap.getIndex(nodeId);
        if (index == null) {
          throw new Exception("Node does not exist in nodeset " + id + " : " + nodeId);
        }
        return index;
      }

      public List<Node> getNodeList() {
        // The list is built on the first call and cached, so later calls return the same list
        // instance.
        if (nodeList == null) {
          nodeList = new ArrayList<>();
          for (int i = 0; i < getSize(); i++) {
            nodeList.add(new Node(nodeIds[i], nodeTitles[i]));
          }
        }
        return nodeList;
      }

      public Node getNode(int i) {
        // Until getNodeList has run, each call creates a new Node. Because Node equality is by id,
        // those nodes still equal the cached ones.
        if (nodeList == null) {
          return new Node(nodeIds[i], nodeTitles[i]);
        } else {
          return nodeList.get(i);
        }
      }

      public int getSize() {
        return nodeIds.length;
      }

      @Override public String toString() {
        return id + " : size " + getSize();
      }
    }

    /**
     * Ordering and equality depend on the id alone; the title is used only for display.
     */
    public static class Node implements Comparable<Node> {
      public final String id;
      public final String title;

      Node(String id, String nodeTitle) {
        this.id = id;
        // When the title is empty as judged by StringUtils.isEmpty, the id is used as the title.
        this.title = StringUtils.isEmpty(nodeTitle) ? id : nodeTitle;
      }

      @Override public String toString() { return title; }

      @Override
      public int compareTo(Node node) {
        return this.id.compareTo(node.id);
      }

      @Override public boolean equals(Object o) {
        // Any object that is not a Node, null included, is unequal. Otherwise two nodes are equal
        // when their ids compare equal.
        return ! (o instanceof Node) ? false : 0 == this.compareTo((Node)o);
      }

      public String getId() {
        return id;
      }

      public String getTitle() {
        return title;
      }
    }

    /**
     * A matrix of measure results together with its key and a per-value scale array.
     */
    public static class MeasureValue {
      public final MeasureKey key;
      public final float[][] data;
      public final float[] scale;
      MeasureValue(final MeasureKey key, final float[][] data, final float[] scale) {
        this.key = key;
        this.data = data;
        this.scale = scale;
      }

      public int rows() {
        return data.length;
      }

      public int columns() {
        // The column count is read from the first row, so this assumes rectangular data; empty
        // data gives 0 instead of indexing data[0]. For example, float[3][4] gives 3 rows and 4
        // columns.
        return rows() > 0 ? data[0].length : 0;
      }
    }

    public static class NodeMeasureValue extends MeasureValue {
      /**
       * getNodeMeasureValues(NodeClass) filters on this reference.
       */
      public final NodeClass nodeclass;
      public NodeMeasureValue(MeasureKey key, NodeClass nodeClass, float[][] data, float[] scale) {
        super(key, data, scale);
        this.nodeclass = nodeClass;
      }
    }

    public static class MetaNetworkMeasureValue extends ScalarMeasureValue {
      MetaNetworkMeasureValue(MeasureKey key, float[][] data, float[] scale) {
        super(key, data, scale);
      }
    }

    public static class GraphMeasureValue extends ScalarMeasureValue {
      GraphMeasureValue(MeasureKey key, float[][] data, float[] scale) {
        super(key, data, scale);
      }
    }

    /**
     * Common base of the meta-network and graph values; it adds nothing to MeasureValue.
     */
    public static class ScalarMeasureValue extends MeasureValue {
      ScalarMeasureValue(MeasureKey key, float[][] data, float[] scale) {
        super(key, data, scale);
      }
    }

    public void setTimePeriodData(final String[] metaNetworkIds, final String[] metaNetworkDateStrings) throws IllegalArgumentException {
      // This check runs before anything is cleared, so on a length mismatch the previous period
      // data stays intact.
      if (metaNetworkIds.length != metaNetworkDateStrings.length) {
        throw new IllegalArgumentException("Meta-Network ids and dates must have equal length.");
      }
      this.metaNetworkIds.clear();
      this.metaNetworkDates.clear();
      for (int i = 0; i < metaNetworkIds.length; i++) {
        this.metaNetworkIds.add(metaNetworkIds[i]);
        MetaDate metaDate = null;
        try {
          metaDate = MetaDateUtils.parseDate(metaNetworkDateStrings[i]);
        } catch (Exception e) {
          // unparsable dates are stored as null
          metaDate = null;
        }
        // A null entry is still added, so each date stays at the same position as its id.
        this.metaNetworkDates.add(metaDate);
      }
    }

    public MeasureKey createMeasureKey(
        final String id,
        final String[] graphIds,
        final String[] nodesetIds,
        final String[] parameterNames,
        final String[] parameterValues) {
      // On a names/values length mismatch the exception is printed, nothing is recorded, and null
      // is returned, so callers must check for null before using the key.
      MeasureKey key = null;
      try {
        key = new MeasureKey(id, graphIds, nodesetIds, parameterNames, parameterValues);
        measureKeys.add(key);
      } catch (IllegalArgumentException e) {
        System.out.println(e);
      }
      return key;
    }

    public NodeClass addNodeClass(String nodeclassId, String nodeClassType, String[] rows, String[] labels) {
      // No duplicate check is made; each call adds a new NodeClass, even for an id that was
      // already added.
      NodeClass nodeClass = new NodeClass(nodeclassId, nodeClassType, rows, labels);
      nodeClasses.add(nodeClass);
      return nodeClass;
    }

    public void addMetaNetworkMeasureValue(final Measures.ComputeMeasuresResult.MeasureKey measureKey,
        final float[][] value,
        final float[] scale) {
      // Values are appended in call order. The key is not checked against those recorded by
      // createMeasureKey.
      metaNetworkMeasureValues.add(new MetaNetworkMeasureValue(measureKey, value, scale));
    }

    public void addGraphMeasureValue(final Measures.ComputeMeasuresResult.MeasureKey measureKey,
        final float[][] value,
        final float[] scale) {
      graphMeasureValues.add(new GraphMeasureValue(measureKey, value, scale));
    }

    public void addNodeMeasureValue(final Measures.ComputeMeasuresResult.MeasureKey measureKey,
        final NodeClass nodeClass,
        final float[][] value,
        final float[] scale) {
      nodeMeasureValues.add(new NodeMeasureValue(measureKey, nodeClass, value, scale));
    }

    public List<String> getMetaNetworkIds() {
      // These getters return the internal lists themselves, so changes made by callers alter this
      // result.
      return metaNetworkIds;
    }

    public List<MetaDate> getMetaNetworkDates() {
      return metaNetworkDates;
    }

    public List<MeasureKey> getMeasureKeys() {
      return measureKeys;
    }

    public List<MetaNetworkMeasureValue> getMetaNetworkMeasureValues() {
      return metaNetworkMeasureValues;
    }

    public List<GraphMeasureValue> getGraphMeasureValues() {
      return graphMeasureValues;
    }

    public List<NodeMeasureValue> getNodeMeasureValues() {
      return nodeMeasureValues;
    }

    public List<NodeMeasureValue> getNodeMeasureValues(NodeClass nodeClass) {
      List<NodeMeasureValue> measures = new ArrayList<>();
      for (NodeMeasureValue m : nodeMeasureValues) {
        // Matching is by reference, so the argument must be the same instance that addNodeClass
        // returned. The result is a new list, empty when nothing matches.
        if (m.nodeclass == nodeClass) {
          measures.add(m);
        }
      }
      return measures;
    }

    public Set<NodeClass> getNodeClasses() {
      return nodeClasses;
    }
  }
}
