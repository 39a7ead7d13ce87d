/*
 * Declares native measure routines and a container that holds their output across time periods. A
 * ComputeMeasuresResult collects the meta-network ids and parsed dates of each period, keys made
 * through createMeasureKey, node classes made through addNodeClass, and float matrices tagged with
 * a key and, for node values, a node class. MeasureKey names a measure with per-period graph and
 * node set ids and typed parameters; NodeClass maps node ids to positions and builds Node objects
 * on demand. Getters return the internal collections themselves, not copies, so changes by callers
 * show up in the result.
 */
package edu.cmu.casos.oradll;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.Utils.WorkQueue;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class holds routines for computing measures
 */
public class Measures {

  static {
    OraConstants.loadOraJNILibrary();
  }

  public static native Algorithms.MeasureValue computeMeasure(MetaMatrix dataset, String measureID);

  public static native Algorithms.MeasureValue computeGraphMeasure(Graph graph, String measureID);

  public static native Graph computeDyadMeasure(Graph graph, String measureID, String dimension, MetaMatrix matrix);

  public static native ComputeMeasuresResult computeMeasures(IMetaMatrixSeries dataset, String measureName, WorkQueue parameters);

  /**
   * Geary and Moran Analysis
   */
  public static native Algorithms.Result[] gearyMoranAnalysis(MetaMatrix dataset, String graph_id, String nodeset_id, String[] ch, String metatitle);

  /**
   * Container-like object for measure values (one for each time period).
   * 
   * @see Algorithms.MeasureValue
   */
  public static class ComputeMeasuresResult {

    public static final int NOT_COMPUTED = -999;

    private final List<String> metaNetworkIds = new ArrayList<String>();
    private final List<Date> metaNetworkDates = new ArrayList<Date>();

    private final Set<NodeClass> nodeClasses = new HashSet<NodeClass>();
    private final List<MeasureKey> measureKeys = new ArrayList<MeasureKey>();
    private final List<MetaNetworkMeasureValue> metaNetworkMeasureValues = new ArrayList<MetaNetworkMeasureValue>();
    private final List<GraphMeasureValue> graphMeasureValues = new ArrayList<GraphMeasureValue>();
    private final List<NodeMeasureValue> nodeMeasureValues = new ArrayList<NodeMeasureValue>();

    /**
     * sets the meta-matrix ids and corresponding dates of the meta-matrices used for measure
     * computation.
     * 
     * @param metaNetworkIds Must be non-null.
     * @param metaNetworkDateStrings An entry can be null.
     * @throws IllegalArgumentException If metaNetworkIds.length != metaNetworkDateStrings.length
     */
    public void setTimePeriodData(String[] metaNetworkIds,
        String[] metaNetworkDateStrings) throws IllegalArgumentException {
      // The check runs before clearing, so a rejected call keeps the previous ids and dates.
      if (metaNetworkIds.length != metaNetworkDateStrings.length) {
        throw new IllegalArgumentException(
            "Meta-Network ids and dates must have equal length.");
      }
      this.metaNetworkIds.clear();
      this.metaNetworkDates.clear();

      for (int i = 0; i < metaNetworkIds.length; i++) {
        this.metaNetworkIds.add(metaNetworkIds[i]);

        Date date = null;
        // A failed parse leaves null in this slot, so dates stay aligned with ids by index.
        try {
          date = MetaMatrixFactory.parseDate(metaNetworkDateStrings[i]);
        } catch (Exception e) {
          // ok to return 'null' on no date.
        }
        this.metaNetworkDates.add(date);
      }
    }

    /**
     * Factory method for measure-keys.
     * 
     * @param measureName Must be non-null.
     * @param graphIds An element can be null. The i-th entry corresponds to the i-th time period.
     * @param nodesetIds An element can be null. The i-th entry corresponds to the i-th time period.
     * @return the new key, or null if the key is not valid.
     */
    public MeasureKey createMeasureKey(String measureName, String[] graphIds,
        String[] nodesetIds, String[] paramKeys, String[] paramValues) {
      // Only keys whose constructor succeeds are recorded; a paramKeys and paramValues length
      // mismatch is printed and yields null, so callers must check the result.
      MeasureKey result = null;
      try {
        result = new MeasureKey(measureName, graphIds, nodesetIds, paramKeys, paramValues);
        measureKeys.add(result);
      } catch (IllegalArgumentException e) {
        System.out.println(e);
        // ok to return null
      }
      return result;
    }

    /**
     * Factory method for node classes.
     * 
     * @param typeLabel nodeclass's type
     * @return the new node class
     */
    public NodeClass addNodeClass(String id, String typeLabel, String[] nodeIds, String[] nodeTitles) {
      // NodeClass keeps identity equality, so each call adds a new set entry even for an id
      // already present.
      NodeClass result = new NodeClass(id, typeLabel, nodeIds, nodeTitles);
      this.nodeClasses.add(result);
      return result;
    }

    public void addMetaNetworkMeasureValue(MeasureKey key, float[][] vec) {
      metaNetworkMeasureValues.add(new MetaNetworkMeasureValue(key, vec));
    }

    public void addGraphMeasureValue(MeasureKey key, float[][] vec) {
      graphMeasureValues.add(new GraphMeasureValue(key, vec));
    }

    public void addNodeMeasureValue(MeasureKey key, NodeClass nodeClass, float[][] vec) {
      nodeMeasureValues.add(new NodeMeasureValue(key, nodeClass, vec));
    }

    public List<String> getMetaNetworkIds() {
      return metaNetworkIds;
    }

    public List<Date> getMetaNetworkDates() {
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
     * Matches by reference, so pass the instance returned by addNodeClass; another NodeClass with
     * the same id matches nothing.
     */
    public List<NodeMeasureValue> getNodeMeasureValues(NodeClass nodeClass) {
      List<NodeMeasureValue> result = new ArrayList<ComputeMeasuresResult.NodeMeasureValue>();
      for (NodeMeasureValue v : nodeMeasureValues) {
        if (v.nodeclass == nodeClass) {
          result.add(v);
        }
      }
      return result;
    }

    public Set<NodeClass> getNodeClasses() {
      return nodeClasses;
    }

    /** Key/meta data for each measure. */
    public static class MeasureKey {
      public final String id;
      public final String[] graphIds;
      public final String[] nodesetIds;
      /**
       * Sorted by parameter name; each value is a Double when its text parses as a number and a
       * String otherwise.
       */
      public final Map<String, Object> parameters = new TreeMap<String, Object>();

      /**
       * Key for identifying a specific computed metric instance.
       * 
       * @param graphIds Can be null. Entries can be null.
       * @param nodesetIds Can be null. Entries can be null.
       * @param paramKeys Can be null.
       * @param paramValues Can be null.
       * @throws IllegalArgumentException If paramKeys and paramValues are not of same length.
       */
      public MeasureKey(String measureId, String[] graphIds, String[] nodesetIds,
          String[] paramKeys, String[] paramValues) throws IllegalArgumentException {
        this.id = measureId;
        this.graphIds = nonNull(graphIds);
        this.nodesetIds = nonNull(nodesetIds);

        // Parameters are read only when both arrays are non-null; if just one is null the key gets
        // no parameters and nothing is thrown.
        if (paramKeys != null && paramValues != null) {
          if (paramKeys.length != paramValues.length) {
            throw new IllegalArgumentException("Parameter names and values must have equal length.");
          }
          for (int i = 0; i < paramKeys.length; i++) {
            String key = paramKeys[i];
            String value = paramValues[i];

            // Example: "0.5" is stored as Double 0.5, while "abc" stays the String "abc".
            try {
              parameters.put(key, Double.parseDouble(value));
            } catch (NumberFormatException e) { // assume it's a string
              parameters.put(key, value);
            }
          }
        }
      }

      /**
       * Turns a null array into an empty one so the id arrays can be looped over without null
       * checks; entries may still be null.
       */
      private String[] nonNull(String[] x) {
        return (x == null) ? new String[0] : x;
      }

      public String getId() {
        return id;
      }

      public Map<String, Object> getParameters() {
        return parameters;
      }

    }

    /** Base component of a measure value. */
    public static class MeasureValue {
      public final MeasureKey key;
      /**
       * Holds the caller's array reference, so later changes to that array show through.
       */
      public final float[][] data;

      MeasureValue(MeasureKey key, float[][] vec) {
        this.key = key;
        this.data = vec;
      }

      public int rows() {
        return data.length;
      }

      /**
       * Takes the first row's length, so it assumes every row is as long; with no rows it returns
       * 0 instead of reading data[0].
       */
      public int columns() {
        return (rows() > 0) ? data[0].length : 0;
      }
    }

    /**
     * Differs from GraphMeasureValue only by type, which lets callers tell meta-network level
     * values from graph level ones.
     */
    public static class MetaNetworkMeasureValue extends ScalarMeasureValue {
      MetaNetworkMeasureValue(MeasureKey key, float[][] vec) {
        super(key, vec);
      }
    }

    public static class GraphMeasureValue extends ScalarMeasureValue {
      GraphMeasureValue(MeasureKey key, float[][] vec) {
        super(key, vec);
      }
    }

    public static class ScalarMeasureValue extends MeasureValue {
      ScalarMeasureValue(MeasureKey key, float[][] vec) {
        super(key, vec);
      }
    }

    /**
     * Per-node value, tied to the node class whose nodes it covers.
     */
    public static class NodeMeasureValue extends MeasureValue {
      public final NodeClass nodeclass;

      public NodeMeasureValue(MeasureKey key, NodeClass nodeclass, float[][] vec) {
        super(key, vec);
        this.nodeclass = nodeclass;
      }
    }

    public static class NodeClass {
      public final String id;
      public final String type;
      public final String[] nodeIds;
      public final String[] nodeTitles;
      /**
       * Maps each node id to its position in nodeIds; for a repeated id the later position wins.
       */
      public final Map<String, Integer> indexMap = new HashMap<String, Integer>();
      private List<Node> nodeList;

      public NodeClass(String id, String type, String[] nodeIds, String[] nodeTitles) {
        this.id = id;
        this.type = type;
        this.nodeIds = nodeIds;
        this.nodeTitles = nodeTitles;

        int i = 0;
        for (String nodeId : nodeIds) {
          indexMap.put(nodeId, i++);
        }
      }

      /**
       * Throws a checked Exception naming the class and node ids when the id is unknown, instead
       * of returning null.
       */
      public int getNodeIndex(String nodeId) throws Exception {
        Integer result = indexMap.get(nodeId);
        if (result == null) {
          throw new Exception("Node does not exist in node class " + id + " : " + nodeId);
        }
        return result;
      }

      /**
       * Built on the first call and cached, so later changes to the array contents are not
       * reflected; nodeTitles must be at least as long as nodeIds.
       */
      public List<Node> getNodeList() {
        if (nodeList == null) {
          nodeList = new ArrayList<Node>();
          for (int i = 0; i < getSize(); i++) {
            String nodeId = nodeIds[i];
            String title = nodeTitles[i];
            nodeList.add(new Node(nodeId, title));
          }
        }

        return nodeList;
      }

      public int getSize() {
        return nodeIds.length;
      }

      @Override public String toString() {
        return id + " : size " + getSize() ;
      }
    }

    /**
     * Sorted by id, while toString shows the title, so sorted lists come out in id order but
     * display titles.
     */
    public static class Node implements Comparable<Node> {
      public final String id;
      public final String title;

      Node(String id, String title) {
        this.id = id;
        this.title = title;
      }

      @Override public String toString() {
        return title ;
      }

      public int compareTo(Node o) {
        return id.compareTo(o.id);
      }

      public String getId() {
        return id;
      }

      public String getTitle() {
        return title;
      }
    }
  }
}
