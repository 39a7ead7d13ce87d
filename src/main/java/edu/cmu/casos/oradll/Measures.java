/*
 * Loads the native ORA library when the class is first used and hands measure work to native
 * methods, with two-argument overloads that pass a null parameter array. ComputeMeasuresResult
 * collects results through its setters and adders: time periods as parallel id and date lists,
 * node classes, measure keys, and three lists of values. Each value holds the MeasureKey it was
 * created with, and each node value also holds a NodeClass, which maps node ids to positions. The
 * getters return the live internal collections, so callers see and can change the stored data.
 */
package edu.cmu.casos.oradll;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.Utils.WorkQueue;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Measures {
  static {
    // Runs once at class initialisation, so the library is loaded before any native method in this
    // class can be called.
    OraConstants.loadOraJNILibrary();
  }

  public static Algorithms.MeasureValue computeMeasure(MetaMatrix mm, final String measure) {
    // The null parameter array stands for "no extra parameters"; the graph overload below does the
    // same.
    return computeMeasure(mm, measure, null);
  }

  public static native Algorithms.MeasureValue computeMeasure(MetaMatrix mm, final String measure, String[] paramStringArray);

  public static Algorithms.MeasureValue computeGraphMeasure(Graph g, final String measure) {
    return computeGraphMeasure(g, measure, null);
  }

  public static native Algorithms.MeasureValue computeGraphMeasure(Graph g, final String measure, String[] param);

  public static native Graph computeDyadMeasure(Graph g, final String measure, final String param, MetaMatrix mm);

  public static native ComputeMeasuresResult computeMeasures(IMetaMatrixSeries mmSeries, String xmlCommand, WorkQueue workQueue);

  public static native Algorithms.Result[] gearyMoranAnalysis(MetaMatrix mm, String use,
                                                              String graphID, String[] nodesetIDs, String weight);

  public static native float computeGraphDistance(Graph g1, Graph g2, String netweights);

  /**
   * Supports the results of the measures dataflow network as a Java object.
   */
  public static class ComputeMeasuresResult {
    public static final int NOT_COMPUTED = -999;

    /**
     * Ordered sequence of Dynamic Meta-Network id's. Corresponds to meta-network dates.
     */
    private final List<String> metaNetworkIds = new ArrayList<String>();

    /**
     * Ordered sequence of Dynamic Meta-Network dates. Corresponds to meta-network id's.
     */
    private final List<MetaDate> metaNetworkDates = new ArrayList<MetaDate>();

    /**
     * Sequence of Meta-Matrix Nodeclasses.
     * These classes are not ordered.
     */
    private final Set<NodeClass> nodeClasses = new HashSet<NodeClass>();

    /**
     * Sequence of Measures keys. These correspond to the output measures of the network.
     */
    private final List<MeasureKey> measureKeys = new ArrayList<MeasureKey>();

    /**
     * Sequence of measure values.
     */
    private final List<MetaNetworkMeasureValue> metaNetworkMeasureValues = new ArrayList<MetaNetworkMeasureValue>();

    /**
     * Sequence of measure values.
     */
    private final List<GraphMeasureValue> graphMeasureValues = new ArrayList<GraphMeasureValue>();

    /**
     * Sequence of Node measure values (matrices).
     */
    private final List<NodeMeasureValue> nodeMeasureValues = new ArrayList<NodeMeasureValue>();

    public ComputeMeasuresResult() {
    }

    /**
     * Lengths are checked before anything is cleared, so a mismatch throws and leaves the previous
     * time-period data in place.
     */
    public void setTimePeriodData(String[] ids, String[] dates) throws IllegalArgumentException {
      if (ids.length != dates.length) {
        throw new IllegalArgumentException("Meta-Network ids and dates must have equal length.");
      }
      metaNetworkIds.clear();
      metaNetworkDates.clear();
      for (int i = 0, n = ids.length; i < n; ++i) {
        metaNetworkIds.add(ids[i]);
        // A date that fails to parse is stored as null rather than skipped, so position i in the
        // date list still matches position i in the id list. For ids {"a","b"} where the second
        // date is unreadable, the dates list becomes [parsed, null].
        MetaDate d = null;
        try {
          d = MetaMatrixFactory.parseDynetmlDateString(dates[i]);
        } catch (Exception ex) {
          // unparseable dates are stored as null
        }
        metaNetworkDates.add(d);
      }
    }

    /**
     * If the parameter arrays differ in length, the exception is printed, nothing is added to
     * measureKeys, and null is returned. Passing that null on to an add*MeasureValue method stores
     * a value with a null key.
     */
    public MeasureKey createMeasureKey(String measure, String[] graphIds, String[] nodesetIds, String[] paramNames, String[] paramValues) {
      MeasureKey key = null;
      try {
        key = new MeasureKey(measure, graphIds, nodesetIds, paramNames, paramValues);
        measureKeys.add(key);
      } catch (IllegalArgumentException ex) {
        System.out.println(ex);
      }
      return key;
    }

    /**
     * NodeClass does not override equals or hashCode, so this set compares by identity. Adding a
     * class with the same id twice gives two entries.
     */
    public NodeClass addNodeClass(String id, String type, String[] nodeIds, String[] nodeTitles) {
      NodeClass nc = new NodeClass(id, type, nodeIds, nodeTitles);
      nodeClasses.add(nc);
      return nc;
    }

    /**
     * Values are appended in call order, and the data and scale arrays are kept by reference, not
     * copied.
     */
    public void addMetaNetworkMeasureValue(final MeasureKey key, final float[][] data, final float[] scale) {
      metaNetworkMeasureValues.add(new MetaNetworkMeasureValue(key, data, scale));
    }

    public void addGraphMeasureValue(final MeasureKey key, final float[][] data, final float[] scale) {
      graphMeasureValues.add(new GraphMeasureValue(key, data, scale));
    }

    public void addNodeMeasureValue(final MeasureKey key, final NodeClass nodeclass, final float[][] data, final float[] scale) {
      nodeMeasureValues.add(new NodeMeasureValue(key, nodeclass, data, scale));
    }

    /**
     * This and the getters below return the stored collections themselves, not copies.
     */
    public List<String> getMetaNetworkIds() {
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

    /**
     * The filter uses ==, so nc must be the very object returned by addNodeClass. A separately
     * built NodeClass with the same id yields an empty list.
     */
    public List<NodeMeasureValue> getNodeMeasureValues(NodeClass nc) {
      List<NodeMeasureValue> nodeMeasures = new ArrayList<NodeMeasureValue>();
      for (NodeMeasureValue nmv : nodeMeasureValues) {
        if (nmv.nodeclass == nc) {
          nodeMeasures.add(nmv);
        }
      }
      return nodeMeasures;
    }

    public Set<NodeClass> getNodeClasses() {
      return nodeClasses;
    }

    /**
     * Static class for Nodeclass objects.
     */
    public static class NodeClass {
      public final String id;
      public final String type;
      public final String[] nodeIds;
      public final String[] nodeTitles;
      /**
       * Maps each node id to its position in nodeIds. The map is filled once, in the constructor.
       */
      public final Map<String, Integer> indexMap = new HashMap<String, Integer>();

      private List<Node> nodeList;

      public NodeClass(final String cid, final String ctype, final String[] ids, final String[] titles) {
        id = cid;
        type = ctype;
        nodeIds = ids;
        nodeTitles = titles;
        int nodeIndex = 0;
        // Ids are numbered in array order. With a repeated id the later position wins: ids
        // {"x","y","x"} map x to 2 and y to 1.
        for (String nid : ids) {
          indexMap.put(nid, nodeIndex++);
        }
      }

      /**
       * Gets the row/column index of the node represented by the given nodeId.
       *
       * @param nodeId id of the node
       * @return the index
       * @throws Exception if the node ID is not found
       */
      public int getNodeIndex(String nodeId) throws Exception {
        // Looks the id up in indexMap and throws a checked Exception naming the nodeset when it is
        // absent, instead of returning a sentinel.
        Integer idx = indexMap.get(nodeId);
        if (idx == null) {
          throw new Exception("Node does not exist in nodeset " + this.id + " : " + nodeId);
        }
        return idx;
      }

      public List<Node> getNodeList() {
        // Built on first call and cached after that. Later changes to nodeIds or nodeTitles are
        // not reflected. Titles are read by the same index as ids, so nodeTitles must be at least
        // as long as nodeIds.
        if (nodeList == null) {
          nodeList = new ArrayList<Node>();
          for (int i = 0; i < getSize(); ++i) {
            String nodeId = nodeIds[i];
            String nodeTitle = nodeTitles[i];
            nodeList.add(new Node(nodeId, nodeTitle));
          }
        }
        return nodeList;
      }

      public int getSize() {
        return nodeIds.length;
      }

      @Override
      public String toString() {
        return id + " : size " + getSize();
      }
    }

    /**
     * Simple data object for Node data calculated by compute measures function.
     * Contains node identity and title, but not its index within it's nodeset.
     */
    public static class Node implements Comparable<Node> {
      public final String id;
      public final String title;

      Node(String id, String title) {
        this.id = id;
        this.title = title;
      }

      @Override
      public String toString() {
        // Falls back to the id when the title is null or empty, so a display text is always
        // available.
        return title == null || title.isEmpty() ? id : title;
      }

      @Override
      public int compareTo(Node other) {
        // Ordering and equals use only the id, so two nodes with different titles but the same id
        // count as equal.
        return this.id.compareTo(other.id);
      }

      @Override
      public boolean equals(Object o) {
        if (o instanceof Node) {
          return 0 == compareTo((Node) o);
        } else {
          return false;
        }
      }

      public String getId() {
        return id;
      }

      public String getTitle() {
        return title;
      }
    }

    /**
     * Data structure which composes the key (primary key) of measure values rows.
     */
    public static class MeasureKey {
      public final String id;
      public final String[] graphIds;
      public final String[] nodesetIds;
      public final Map<String, Object> parameters;

      /**
       * Null graph or nodeset arrays become empty arrays, so readers need no null checks.
       * Parameters are read only when both the names and the values arrays are non-null. If one of
       * them is null, the key simply has no parameters.
       */
      public MeasureKey(final String id, final String[] graphIds, final String[] nodesetIds, final String[] paramNames, final String[] paramValues) throws IllegalArgumentException {
        // A TreeMap keeps the parameters sorted by name, whatever order the arrays give.
        this.parameters = new TreeMap<String, Object>();
        this.id = id;
        this.graphIds = nonNull(graphIds);
        this.nodesetIds = nonNull(nodesetIds);
        if (paramNames != null && paramValues != null) {
          if (paramNames.length != paramValues.length) {
            throw new IllegalArgumentException("Parameter names and values must have equal length.");
          } else {
            for (int i = 0, n = paramNames.length; i < n; ++i) {
              String key = paramNames[i];
              String value = paramValues[i];
              // Each value is stored as a Double when it parses as one, otherwise as the original
              // String. For example, "0.5" becomes Double 0.5 and "mean" stays "mean". A repeated
              // name keeps its last value.
              try {
                // Try to parse as (Double) number.
                final Double doubleValue = Double.parseDouble(value);
                parameters.put(key, doubleValue);
              } catch (NumberFormatException nfe) {
                // Just keep the String as-is.
                parameters.put(key, value);
              }
            }
          }
        }
      }

      private String[] nonNull(String[] array) {
        return array == null ? new String[0] : array;
      }

      public String getId() {
        return id;
      }

      public Map<String, Object> getParameters() {
        return parameters;
      }
    }

    public static class MeasureValue {
      public final MeasureKey key;
      public final float[][] data;
      public final float[] scale;

      MeasureValue(MeasureKey mk, float[][] values, float[] scale) {
        this.key = mk;
        this.data = values;
        this.scale = scale;
      }

      public int rows() {
        // The number of rows is the length of the outer array.
        return data.length;
      }

      public int columns() {
        // The column count is read from the first row only, which assumes every row has the same
        // length. With no rows it returns 0 instead of indexing data[0].
        return rows() > 0 ? data[0].length : 0;
      }
    }

    public static class ScalarMeasureValue extends MeasureValue {
      /**
       * Adds no state of its own. The meta-network and graph subclasses below differ only by type,
       * and each add method stores into the matching list.
       */
      ScalarMeasureValue(MeasureKey mk, float[][] values, float[] scale) {
        super(mk, values, scale);
      }
    }

    public static class MetaNetworkMeasureValue extends ScalarMeasureValue {
      MetaNetworkMeasureValue(MeasureKey mk, float[][] values, float[] scale) {
        super(mk, values, scale);
      }
    }

    public static class GraphMeasureValue extends ScalarMeasureValue {
      GraphMeasureValue(MeasureKey mk, float[][] values, float[] scale) {
        super(mk, values, scale);
      }
    }

    public static class NodeMeasureValue extends MeasureValue {
      public final NodeClass nodeclass;

      /**
       * The node class set here is what getNodeMeasureValues(NodeClass) compares against by
       * identity.
       */
      public NodeMeasureValue(MeasureKey mk, NodeClass nc, float[][] values, float[] scale) {
        super(mk, values, scale);
        this.nodeclass = nc;
      }
    }
  }
}
