package edu.cmu.casos.oradll;

import cern.colt.Arrays;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.GraphTreatAsPropertyFactory;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.SourceContainer;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.ISource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * To marshal a <code>MetaMatrix</code> means to retrieve its data into
 * primitive values such as arrays of floats or ints.
 * <p>
 * For each of the methods that follow, we assume that a method to
 * {@link #setMetaMatrix} has been called with an argument that represents
 * the metamatrix which will be marshalled.
 */
public class MetaMatrixMarshaller {
  private MetaMatrix metaMatrix;

  private Map<String,NodeClass> nodeclassMap =
      new HashMap<String,NodeClass>();
  private SourceIdentities sourceIdentities;
  private PropertyIdentities propertyIdentities;

  /**
   * <p>
   * Sets the metamatrix which will be marshalled.
   * <p>
   * @param metaMatrixElement the node's content will supply the metamatrix
   */
  public void setMetaMatrix (MetaMatrixElement metaMatrixElement) {
    // Cleared first so node classes built for a previous metamatrix are never reused with the new
    // one.
    nodeclassMap.clear();
    metaMatrix = metaMatrixElement.getMetaMatrix();
    // Source and property identities are rebuilt for each metamatrix so the indices handed out by
    // the getters refer to the current arrays.
    sourceIdentities = new SourceIdentities(metaMatrix);
    propertyIdentities =
        new PropertyIdentities(metaMatrix.getPropertyIdentityContainer());
  }

  /**
   * <p>
   * Gets the metamatrix's ID.
   * <p>
   * @return (String) the ID of the metamatrix being marshalled
   */
  public String getMetaMatrixId() {
    return metaMatrix.getId();
  }

  /**
   * <p>
   * Gets the metamatrix's date (in the metamatrix-specific format) as a
   * <code>String</code>.
   * <p>
   * @return (String) the date of the metamatrix being marshalled
   */
  public String getMetaMatrixDate() {
    return MetaMatrixFactory.createDynetmlDateString(
        metaMatrix.getDate());
  }

  /**
   * <p>
   * Gets the metamatrix's filename as a <code>String</code>
   * <p>
   * @return (String) the filename of the metamatrix being marshalled
   *            Could be <code>null</code>.
   */
  public String getMetaMatrixFileName() {
    return metaMatrix.getFileName();
  }

  /**
   * <p>
   * Gets the ids of the metamatrix's sources, in source index order.
   * <p>
   * @return (String[]) array of source ids; possibly empty
   */
  public String[] getMetaMatrixSourceIdentities() {
    return sourceIdentities.ids;
  }

  /**
   * <p>
   * Gets the metamatrix's source property values.
   * <p>
   * @param sourceNumber the (zero-based) index of the source to retrieve
   * @return (PropertyValues) property/value pairs for the specified source;
   *            possibly empty but never <code>null</code>.
   */
  public PropertyValues getSourcePropertyValues(int sourceNumber) {
    return new PropertyValues(
        propertyIdentities,
        sourceIdentities.getSource(sourceNumber));
  }

  /**
   * <p>
   * Gets the metamatrix's property identities.
   * <p>
   * @return (PropertyIdentities) all the metamatrix's property identities;
   *            possibly empty.
   */
  public PropertyIdentities getMetaMatrixPropertyIdentities() {
    return propertyIdentities;
  }

  /**
   * <p>
   * Get the metamatrix's property/value pairs.
   * <p>
   * @return (PropertyValues) array of property values;
   *            possibly empty but never <code>null</code>.
   */
  public PropertyValues getMetaMatrixPropertyValues() {
    return new PropertyValues(propertyIdentities, metaMatrix);
  }

  /**
   * <p>
   * Gets the property ids from the specified collection of property identities.
   * <p>
   * @param propertyIdentities the property identities to query
   * @return (String[]) an array of property ids; possibly empty,
   *            <code>null</code> if <code>propertyIdentities</code> is <code>null</code>.
   */
  public String[] getPropertyIds(PropertyIdentities propertyIdentities) {
    // Returns the internal array itself, so callers that write into it change what later calls
    // return.
    return propertyIdentities==null ? null : propertyIdentities.ids;
  }

  /**
   * <p>
   * Gets the property types from the specified collection of property identities.
   * <p>
   * @param propertyIdentities the property identities to query
   * @return (String[]) an array of property types; possibly empty,
   *            <code>null</code> if <code>propertyIdentities</code> is <code>null</code>.
   */
  public String[] getPropertyTypes(PropertyIdentities propertyIdentities) {
    return propertyIdentities==null ? null : propertyIdentities.types;
  }

  /**
   * <p>
   * Gets the single-valued flags from the specified collection of property identities.
   * <p>
   * @param propertyIdentities the property identities to query
   * @return (boolean[]) an array of single-valued flags; possibly empty,
   *            <code>null</code> if <code>propertyIdentities</code> is <code>null</code>.
   */
  public boolean[] getPropertySingleValued(PropertyIdentities propertyIdentities) {
    return propertyIdentities==null ? null : propertyIdentities.singleValued;
  }

  /**
   * <p>
   * Gets the property indices from the specified collection of property values.
   * <p>
   * @param propertyValues the property values to query
   * @return (int[]) an array of property indices; possibly empty,
   *            <code>null</code> if <code>propertyValues</code> is <code>null</code>.
   */
  public int[] getPropertyIndices(PropertyValues propertyValues) {
    return propertyValues==null ? null : propertyValues.propertyIndices;
  }

  /**
   * <p>
   * Gets the property string values from the specified collection of property values.
   * <p>
   * @param propertyValues the property values to query
   * @return (String[]) an array of property string values; possibly empty,
   *            <code>null</code> if <code>propertyValues</code> is <code>null</code>.
   */
  public String[] getPropertyStringValues(PropertyValues propertyValues) {
    return propertyValues==null ? null : propertyValues.propertyValues;
  }

  /**
   * <p>
   * Gets the nodeset ids for the current metamatrix.
   * </p>
   * @return (String[]) an array of nodeset ids;
   *            possibly empty but never <code>null</code>.
   */
  public String[] getNodesetIds() {
    return createStringArray(
        metaMatrix.getNodesetIds());
  }

  /**
   * <p>
   * Get a <code>NodeClass</code> of the specified <code>Nodeset</code>.
   * <p>
   * @param nodesetId the id of the <code>Nodeset</code> which you wish to retrieve
   * @return (NodeClass) a node class whose size and data can be retrieved;
   *            <code>null</code> if there is no such nodeset.
   */
  public NodeClass getNodeclass(final String nodesetId) {
    return getOrCreateNodeClass(nodesetId);
  }

  /**
   * Get the node type of the specified nodeclass.
   * @param nodeClass the node class to query
   * @return (String) the type of the specified node class
   */
  public String getNodeclassType(final NodeClass nodeClass) {
    return nodeClass.type;
  }

  /**
   * <p>
   * Gets the ids of the nodes in the (specified) nodeclass.
   * <p>
   * @param nodeClass the specified nodeclass
   * @return (String[]) array of node ids; possibly empty.
   */
  public String[] getNodeIds(NodeClass nodeClass) {
    return nodeClass.nodeIds;
  }

  /**
   * <p>
   * Gets the titles of the nodes in the (specified) nodeclass.
   * <p>
   * @param nodeClass the specified nodeclass
   * @return (String[]) array of node titles; possibly empty.
   */
  public String[] getNodeTitles(NodeClass nodeClass) {
    return nodeClass.nodeTitles;
  }

  /**
   * <p>
   * Gets the sources for the (specified) nodeclass.
   * <p>
   * @param nodeClass the specified nodeclass
   * @return (int[]) array of source indices of the nodeset;
   *            always a non-empty array or <code>null</code>.
   */
  public int[] getNodesetSources(NodeClass nodeClass) {
    return createSourceArray(nodeClass.nodeset);
  }

  /**
   * <p>
   * Gets, for each node of the specified nodeclass, the indices of its sources.
   * The source numbers are offset values into the source identities array of the
   * metamatrix (so can be used to query metamatrix property values).
   * <p>
   * @param nodeClass the specified nodeclass
   * @return (int[][]) one array of source indices per node; an entry is
   *            <code>null</code> for a node without sources.
   */
  public int[][] getNodeSources(NodeClass nodeClass) {
    // One entry per node in nodeset order; an entry is null when the node has no sources.
    final int[][] result = new int[nodeClass.size()][];
    for (int i=0;i<result.length;i++) {
      result[i] = createSourceArray(nodeClass.nodeset.getNode(i));
    }
    return result;
  }

  /**
   * <p>
   * Gets the property/value pairs for the (specified) nodeset.
   * <p>
   * @param nodeClass the specified nodeclass
   * @return (PropertyValues) property/value pairs;
   *            perhaps an empty array but never <code>null</code>.
   */
  public PropertyValues getNodesetPropertyValues(NodeClass nodeClass) {
    return new PropertyValues(propertyIdentities, nodeClass.nodeset);
  }

  /**
   * <p>
   * Get <code>PropertyIdentities</code> objects for the set of property identities
   * that represent nodes in the (specified) nodeset.
   * <p>
   * @param nodeClass the specified nodeclass
   * @return (PropertyIdentities) property ids, types, and other identity-specific values;
   *            possibly empty.
   */
  public PropertyIdentities getNodePropertyIdentities(NodeClass nodeClass) {
    return new PropertyIdentities(nodeClass.nodeset.getPropertyIdentities());
  }

  /**
   * TODO: Need to create a NodesetElement, then this can be changed
   * to work properly for node property values that have null values
   *
   * Retrieves an array of values with string values for each node in
   * a specific property for this Nodeset.  The array length is equal
   * to the Nodeset size.  Each array slot contains a sequence of
   * values.
   *
   */
  public String[][] getNodePropertyStringValues(NodeClass nodeClass, String propertyId)  {
    final IPropertyIdentity propIdentity = nodeClass.nodeset.getPropertyIdentity(propertyId);
    if (propIdentity == null) {
      System.err.println("Nodeset " + nodeClass.nodeset.getId() +
                         " does not have the property " + propertyId );
      return null;
    }

    // Slots for nodes without the property stay null.
    String[][] result = new String[nodeClass.size()][];
    for (int i=0;i<nodeClass.nodeset.getSize();i++) {
       IProperty propInstance = nodeClass.nodeset.getNode(i).getProperty(propIdentity);
       if (propInstance != null) {
        result[i] = createStringArray(propInstance.getValues());
       }
    }
    return result;
  }

  /**
   * TODO: Need to create a NodesetElement, then this can be changed
   * to work properly for node property values that have null values.
   *
   * Retrieves an array of values with float values for each node in
   * a specific property for this Nodeset.  The array length is equal
   * to the Nodeset size.  Each array slot contains a sequence of
   * values.  A value that cannot be parsed as a float is stored as -999.0.
   *
   */
  public float[][] getNodePropertyNumberValues(NodeClass nodeClass, String propertyId)  {
    final IPropertyIdentity propIdentity = nodeClass.nodeset.getPropertyIdentity(propertyId);
    if (propIdentity == null) {
      System.err.println("Nodeset " + nodeClass.nodeset.getId() +
                         " does not have the property " + propertyId );
      return null;
    }

    // Slots for nodes without the property stay null rather than holding an empty array.
    float[][] result = new float[nodeClass.size()][];
    for (int i=0;i<nodeClass.nodeset.getSize();i++) {
      IPropertyContainer propValue = nodeClass.nodeset.getNode(i);
      IProperty propInstance = propValue.getProperty(propIdentity);
      if (propInstance != null) {
        result[i] = createFloatArray(propInstance.getValues());
      }
    }
    return result;
  }

  /**
   * <p>
   * Get the ids of the <code>Graph</code>s in the current metamatrix.
   * </p>
   * @return (String[]) an array of <code>Graph</code> ids;
   *            possibly empty but never <code>null</code>.
   */
  public String[] getGraphIds() {
    return createStringArray(metaMatrix.getGraphIds());
  }

  /**
   * Get the id of the <code>Graph</code> retrieved with {@link #getGraph}.
   * @param graph previously retrieved <code>Graph</code> object
   * @return (String) the id of the graph
   */
  public String getGraphId(final Graph graph) {
    return graph.getId();
  }

  /**
   * Gets a specific <code>Graph</code> given the id of the graph.
   * @param graphId the id of the graph you wish to retrieve
   * @return (Graph) the specified graph
   */
  public Graph getGraph(final String graphId) {
    return metaMatrix.getGraph(graphId);
  }

  /**
   * Get the id of the nodeset that is the source of links.
   * @param graph a graph whose source nodeset will be identified
   * @return (String) the source nodeset id
   */
  public String getSourceId(final Graph graph) {
    return graph.getSourceNodeClass().getId();
  }

  /**
   * Get the id of the nodeset that is the target of links.
   * @param graph a graph whose target nodeset will be identified
   * @return (String) the target nodeset id
   */
  public String getTargetId(final Graph graph) {
    return graph.getTargetNodeClass().getId();
  }

  /**
   * Determine whether a network is undirected.
   * @param graph a graph which will be queried
   * @return true if the graph is undirected; otherwise, false
   */
  public boolean isSymmetric(final Graph graph) {
    return graph.isUndirected();
  }

  /**
   * Determine whether a network supports self-referential edges.
   * @param graph a graph which will be queried
   * @return true if the graph is supports self-referential edges; otherwise, false
   */
  public boolean isAllowSelfLoops(final Graph graph) {
    return graph.isAllowSelfLoops();
  }

  /**
   * Determine whether a network supports only binary values (0 or 1).
   * @param graph a graph which will be queried
   * @return true if the graph is binary only; otherwise, false
   */
  public boolean isBinary(final Graph graph) {
    return graph.isBinary();
  }

  /**
   * Gets the ids of the sources for the (specified) network.
   * <p>
   * @param graph the specified graph
   * @return (int[]) array of source number for which the network takes input;
   *            always a non-empty array but might be <code>null</code>.
   */
  public int[] getGraphSources(Graph graph) {
    return createSourceArray(graph);
  }

  /**
   * Gets targetIndex/sourceIndex pairs for every source of every edge that
   * leaves the specified node.
   * @param graph the specified network
   * @param nodeIndex index of the source node of the edges
   * @return (int[]) flat array of targetIndex/sourceIndex pairs
   */
  public int[] getEdgeSources(final Graph graph, final int nodeIndex) {
    OrgNode node = graph.getSourceNodeClass().getNode(nodeIndex);
    final NodeClass targetNodeClass =
        getOrCreateNodeClass(graph.getTargetNodeClass().getId());

    // Sized for the worst case, where every target node has an edge attested by every source: 2
    // slots per pair. For example, 5 target nodes and 3 sources give 2*5*3 = 30 slots; the array
    // is then trimmed to the slots actually written.
    final int[] result =
        new int[2*targetNodeClass.size()*sourceIdentities.size()];
    int offset = 0;
    for (Edge edge : graph.getOutgoingEdges(node)) {
      final int edgeTargetIndex =
          targetNodeClass.getNodeIndex(edge.getTargetId());
      for (ISource source : edge.getSourceList()) {
        result[offset++] = edgeTargetIndex;
        // Unboxes the map lookup, so a source not in the metamatrix's source list throws
        // NullPointerException here.
        result[offset++] = sourceIdentities.getIndex(source);
      }
    }
    // Trims to the number of slots written, so the caller sees exactly one targetIndex/sourceIndex
    // pair per edge source, in outgoing-edge order.
    return Arrays.trimToCapacity(result, offset);
  }

  /**
   * Get property-value pairs for the specified network.
   * @param graph the specified network
   * @return (PropertyValues) property/value pairs.
   */
  public PropertyValues getGraphPropertyValues(Graph graph) {
    return new PropertyValues(propertyIdentities, graph);
  }

  /**
   * Gets the edge property identities associated with a network.
   * @param graph a graph from which to query property identities
   * @return (PropertyIdentities) instance representing the network's
   * (links') property identities
   */
  public PropertyIdentities getEdgePropertyIdentities(Graph graph) {
    return new PropertyIdentities(graph.getPropertyIdentities());
  }

  /**
   * Gets the values of a property on the edges leaving the specified node;
   * <code>null</code> if the network lacks the property or an error occurs.
   */
  public EdgePropertyValues getEdgePropertyValues(
      Graph graph, int sourceNodeIndex, String propertyId) {
    // Any failure, including a missing property, is printed and turned into a null return.
    try { return new EdgePropertyValues(graph, sourceNodeIndex, propertyId); }
    catch (Exception e) { e.printStackTrace(); return null; }
  }

  public int[] getEdgePropertyTargetIndices(
      EdgePropertyValues values) {
    return values.targetIndices;
  }

  public String[] getEdgePropertyStringValues(
      EdgePropertyValues values) {
    return values.propertyValues;
  }

  public float[] getEdgePropertyNumberValues(
      EdgePropertyValues values) {
    return createFloatArray(values.propertyValues);
  }

  /**
   * Get the index of the treat as symmetric property value for the specified graph.
   * TODO: This method should really return a true/false value but the property value
   * class really needs to be moved to the metamatrix library before we can dispatch on
   * the form of the value.
   * TODO: The ordinal values of the enum members depend on the order of the values
   * in the enum definition.
   * @param graph the specified graph
   * @return (int) the ordinal value of the specified property value
   */
  public int getTreatAsSymmetric(final Graph graph) {
    // The ordinal depends on the declaration order of the property value enum, so reordering its
    // members changes what callers receive.
    return GraphTreatAsPropertyFactory.getPropertyValue(
        graph, GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC).ordinal();
  }

  /**
   * Get the index of the treat as binary property value for the specified graph.
   * TODO: This method should really return a true/false value but the property value
   * class really needs to be moved to the metamatrix library before we can dispatch on
   * the form of the value.
   * TODO: The ordinal values of the enum members depend on the order of the values
   * in the enum definition.
   * @param graph the specified graph
   * @return (int) the ordinal value of the specified property value
   */
  public int getTreatAsBinary(final Graph graph) {
    return GraphTreatAsPropertyFactory.getPropertyValue(
        graph, GraphTreatAsPropertyFactory.TreatAs.BINARY).ordinal();
  }

  /**
   * Get the index of the treat as no self loops property value for the specified
   * graph.
   * TODO: This method should really return a true/false value but the property value
   * class really needs to be moved to the metamatrix library before we can dispatch on
   * the form of the value.
   * TODO: The ordinal values of the enum members depend on the order of the values
   * in the enum definition.
   * @param graph the specified graph
   * @return (int) the ordinal value of the specified property value
   */
  public int getTreatAsNoSelfLoops(final Graph graph) {
    return GraphTreatAsPropertyFactory.getPropertyValue(
        graph, GraphTreatAsPropertyFactory.TreatAs.NO_SELF_LOOPS).ordinal();
  }

  /**
   * <p>
   * Gets the edges that originate from the specified node (the <code>sourceNodeIndex</code>).
   * <p>
   * <p>
   * The edges are returned as a (float[]) array of tuples where each tuple contains 2 elements.
   * The first element is the index of the edge's target node.
   * The second element is the cell value associated with the edge.
   * </p>
   * @param graph the specified network
   * @param sourceNodeIndex the node from which edges will be queried
   * @return (float[]) an array of edges (as two element tuples)
   *            described above; possibly empty, <code>null</code> on error.
   */
  public float[] getEdges(final Graph graph, final int sourceNodeIndex) {
    final NodeClass targetNodeClass =
        getOrCreateNodeClass(graph.getTargetNodeClass().getId());
    final List<Edge> edges =
        graph.getOutgoingEdges(graph.getSourceNodeClass().getNode(sourceNodeIndex));
    float[] result = new float[2*edges.size()];
    // The array is sized to exactly two slots per edge, so the length check in copyEdges passes
    // for this single list.
    try { copyEdges(edges, 0, targetNodeClass, result); }
    catch (Exception e) {
      e.printStackTrace();
      result = null;
    }
    return result;
  }

  /**
   * <p>
   * Helper method for copying edges into pairs of index/value slots
   * of the specified float array.
   * </p>
   * @param edges edge information to copy
   * @param offset first slot of <code>values</code> to write
   * @param targetNodeClass target names specified in index offsets
   * @param values slots for storing values from the edge list
   * @throws Exception if value array is not big enough to store edge information
   * @return offset of next slot of <code>values</code> that should receive source edges
   */
  private int copyEdges(
      final List<Edge> edges, final int offset,
      final NodeClass targetNodeClass, final float[] values
    ) throws Exception {
    // Each edge needs two slots, so the check covers the whole list before anything is written; on
    // failure no slot of values is changed.
    if (offset + 2*edges.size() > values.length) {
      throw new Exception("Cannot copy edges into result because " +
        "result is not long enough.");
    }
    int destinationIndex = offset;
    for (Edge edge : edges) {
      // Node indices are stored as floats, so they are exact only while they stay below 2^24
      // (16777216).
      values[destinationIndex++] =
          targetNodeClass.getNodeIndex(edge.getTargetId());
      values[destinationIndex++] = edge.getValue();
    }
    return destinationIndex;
  }

  /**
   * Determines whether the specified network has a sparse representation.
   * @param graph a graph which will be queried
   * @return true if the graph is sparse; otherwise, false
   */
  public boolean isSparse(final Graph graph) {
    // Small networks count as sparse: for example 40 rows and 50 columns give 90 < 100.
    if (graph.getRowCount() + graph.getColumnCount() < 100) return true;
    // Otherwise sparse when there are fewer than three edges per row on average; for example 200
    // rows with 599 edges is sparse, with 600 it is not.
    if (graph.getEdgeCount() < 3*graph.getRowCount()) return true;
    return false;
  }

  /**
   * <p>
   * Gets the number of edges that are associated with each "from" node in
   * a given network.
   * </p>
   * @param graph the specified graph
   * @return (int[]) an array with one element per row node, each holding
   *            the number of edges from that node;
   *            return <code>null</code> on error.
   */
  public int[] getEdgeCounts(final Graph graph) {
    // One slot per row node; if the source nodeset's node list holds more nodes than getRowCount,
    // the index overflows and the catch below returns null.
    int[] result = new int[graph.getRowCount()];
    try {
      int offset = 0;
      for (OrgNode node : graph.getSourceNodeClass().getNodeList()) {
        result[offset++] = graph.getOutgoingEdgeCount(node);
      }
    }
    catch (Exception e) {
      System.out.println("MetaMatrixMarshaller: could not get edge " +
          "counts for graph: " + graph.getId());
      System.out.println(e.getMessage());
      result = null;
    }
    return result;
  }

  /**
   * <p>
   * Gets the edges of every source node, in node order, as a sequence of
   * targetIndex/value slot pairs (the same layout as {@link #getEdges}).
   * </p>
   * @param graph the specified graph
   * @return edge value slots; <code>null</code> on error
   */
  public float[] getAllEdges(final Graph graph) {
    // The edge count is summed first so the result array is sized exactly at 2 slots per edge
    // before any copying.
    final List<OrgNode> nodeList =
        graph.getSourceNodeClass().getNodeList();
    int edgeCount = 0;
    for (OrgNode sourceNode : nodeList) {
      edgeCount += graph.getOutgoingEdgeCount(sourceNode);
    }

    final NodeClass targetNodeClass =
        getOrCreateNodeClass(graph.getTargetNodeClass().getId());
    float[] result = new float[2*edgeCount];
    try {
      int offset = 0;
      for (OrgNode sourceNode : nodeList) {
        // Each call returns the next free slot, so the edges of one source node follow directly
        // after those of the previous node.
        offset =
            copyEdges(graph.getOutgoingEdges(sourceNode),
            offset, targetNodeClass, result);
      }
    }
    catch (Exception e) { System.out.println(e); result = null; }
    return result;
  }

  /**
   * <p>
   * Helper to return a nodeclass (from, row, source node, etc. all in the same
   * basket).
   * </p>
   * @param nodeclassId id of the nodeclass
   * @return (NodeClass) nodeclass referenced by ID; <code>null</code> if
   *            there is no such nodeset
   */
  private NodeClass getOrCreateNodeClass(final String nodeclassId) {
    final Nodeset nodeset = metaMatrix.getNodeset(nodeclassId);
    // The nodeset is looked up before the cache, so an id that no longer names a nodeset returns
    // null even if it was cached.
    if (nodeset == null) {
      System.out.println("MetaMatrixMarshaller: cannot find a nodeset with id = " + nodeclassId);
      return null;
    }

    // Node classes are cached by id so index maps are built once per nodeset; the cache is cleared
    // in setMetaMatrix because indices belong to one metamatrix.
    NodeClass result = nodeclassMap.get(nodeclassId);
    if (result == null) {
      result = new NodeClass(nodeset);
      nodeclassMap.put(nodeclassId, result);
    }
    return result;
  }

  /**
   * <p>
   * Gets the indices of the sources of the specified container.
   * <p>
   * @return (int[]) an offset table to the sources;
   *            <code>null</code> if the container has no sources.
   */
  private int[] createSourceArray(final SourceContainer sourceContainer) {
    final int size = sourceContainer.getSourceCount();
    // Returns null rather than an empty array, so callers receive either a non-empty array or
    // null.
    if (size == 0) {
      return null;
    }
    int[] result = new int[size];
    try {
      int offset = 0;
      for (ISource source : sourceContainer.getSourceList()) {
        result[offset++] = sourceIdentities.getIndex(source);
      }
    }
    catch (Exception e) { System.out.println(e); }
    return result;
  }

  /**
   * TODO: This could be a private embedded class.
   */
  class PropertyValues {
    final int[] propertyIndices;
    final String[] propertyValues;

    PropertyValues(
        PropertyIdentities identities, IPropertyContainer propertyContainer) {
      // Capacity is only a starting guess: twice the property count; a multi-valued property adds
      // one index/value pair per value.
      final int size = 2 * propertyContainer.getPropertyList().size();
      final List<Integer> indices = new ArrayList<Integer>(size);
      final List<String> values = new ArrayList<String>(size);
      for (IProperty property : propertyContainer.getPropertyList()) {
        // Unboxes a map lookup, so a property whose identity is absent from the given identities
        // throws NullPointerException.
        final int propertyIndex =
            identities.getIndex(property.getIdentity().getId());
        for (String propertyValue : property.getValues()) {
          // The index repeats for each value, so propertyIndices and propertyValues always have
          // equal length and pair by position.
          indices.add(propertyIndex);
          values.add(propertyValue);
        }
      }
      propertyIndices = createIntArray(indices);
      propertyValues = createStringArray(values);
    }
  }


  /*** Helper methods and inner classes ****/
  private <T> String[] createStringArray(Collection<T> items) {
    String[] result = new String[items.size()];
    int i = 0;
    // Uses toString on each item, so a null item throws NullPointerException.
    for (Object item : items) {
      result[i++] = item.toString();
    }
    return result;
  }

  /**
   * <p>
   * Creates a float array with the String values of the values array.
   * If a value could not be converted to a float value then -999.0f
   * is placed in the return array instead.
   * </p>
   * @param values assumed to be float string values; null values are not allowed.
   * @return float array of values.
   */
  private float[] createFloatArray(String[] values) {
    float[] result = new float[values.length];
    int i=0;
    for (String item : values) {
      try {
        float fval = Float.valueOf(item);
        result[i] = fval;
      }
      catch (NumberFormatException nfe) { nfe.printStackTrace();
                                          // -999.0 marks a value that failed to parse; it cannot
                                          // be told apart from a real -999.0.
                                          result[i] = -999.0f; }
      i++;
    }
    return result;
  }

  private float[] createFloatArray(List<String> values) {
    float[] result = new float[values.size()];
    int i=0;
    for (String item : values) {
      try {
        float fval = Float.valueOf(item);
        result[i] = fval;
      }
      catch (NumberFormatException nfe) {
        nfe.printStackTrace();
        result[i] = -999.0f;
      }
      i++;
    }
    return result;
  }

  private int[] createIntArray(List<Integer> items) {
    int[] result = new int[items.size()];
    for (int i=0;i<items.size();i++) {
      result[i] = items.get(i);
    }
    return result;
  }

  private class PropertyIdentities {
    final Map<String,Integer> propertyIndexMap =
        new HashMap<String,Integer>();

    final String[] ids;
    final String[] types;
    final boolean[] singleValued;

    PropertyIdentities(IPropertyIdentityContainer identityContainer) {
      this(identityContainer.getPropertyIdentities());
    }

    PropertyIdentities(Collection<IPropertyIdentity> identities) {
      final int size = identities.size();
      ids = new String[size];
      types = new String[size];
      singleValued = new boolean[size];

      int i = 0;
      for (IPropertyIdentity identity : identities) {
        ids[i] = identity.getId();
        types[i] = identity.getType().getTagName();
        singleValued[i] = identity.isSingleValued();
        // Maps each id to its position in ids, types and singleValued; a duplicate id keeps the
        // last position.
        propertyIndexMap.put(ids[i], i);
        i++;
      }
    }

    int getIndex(String propertyId) {
      // Unboxes the lookup, so an unknown property id throws NullPointerException.
      return propertyIndexMap.get(propertyId);
    }
  }

  private class NodeClass {
    final Map<String,Integer> nodeIndexMap =
        new HashMap<String,Integer>();
    final Nodeset nodeset;
    final String type;
    final String[] nodeIds;
    final String[] nodeTitles;

    NodeClass(Nodeset nodeset) {
      this.nodeset = nodeset;
      this.type = nodeset.getType();
      final int size = nodeset.size();
      nodeIds = new String[size];
      nodeTitles = new String[size];
      for (int i=0;i<size;i++) {
        OrgNode node = nodeset.getNode(i);
        nodeIds[i] = node.getId();
        nodeTitles[i] = node.getTitle();
        // Index i is the node's position in the nodeset, the same index used by getNode and by the
        // nodeIds and nodeTitles arrays.
        nodeIndexMap.put(node.getId(), i);
      }
    }
    public Integer getNodeIndex(String nodeId) {
      // Returns null for an unknown id; callers that assign it to an int will throw
      // NullPointerException.
      return nodeIndexMap.get(nodeId);
    }
    public int size() {
      return nodeset.size();
    }
  }

  private class SourceIdentities {
    final Map<ISource,Integer> sourceIndexMap =
        new HashMap<ISource,Integer>();

    final String[] ids;
    final List<ISource> sourceList;

    SourceIdentities(MetaMatrix metaMatrix) {
      // Array size comes from getSourceCount while entries come from the source list, so the two
      // must agree.
      ids = new String[metaMatrix.getSourceCount()];
      sourceList = new ArrayList<ISource>(
          metaMatrix.getSourceList());
      int i=0;
      for (ISource source : sourceList) {
        ids[i] = source.getId();
        // Sources are keyed by object, so lookups rely on ISource equality and hashing.
        sourceIndexMap.put(source, i);        
        i++;
      }
    }

    int size() {
      return ids.length;
    }

    ISource getSource(int index) {
      return sourceList.get(index);
    }

    int getIndex(ISource source) {
      // Unboxes the lookup, so a source not registered here throws NullPointerException.
      return sourceIndexMap.get(source);
    }
  }

  /**
   * <p>
   * An <code>EdgePropertyValues</code> holds the values of one property on the
   * edges leaving a specified network node, with the target index of each value.
   * </p>
   */
  private class EdgePropertyValues {
    final int[] targetIndices;
    final String[] propertyValues;
    EdgePropertyValues(
        Graph graph, int sourceNodeIndex, String propertyId) throws Exception {
      final NodeClass targetNodeClass =
          getOrCreateNodeClass(graph.getTargetNodeClass().getId());
      IPropertyIdentity propertyIdentity =
          graph.getPropertyIdentity(propertyId);
      // Throwing here makes getEdgePropertyValues print the stack trace and return null.
      if (propertyIdentity == null) {
        throw new Exception("Network " + graph.getId() +
          " does not have the property " + propertyId);
      }

      final List<Integer> targetIndexList = new ArrayList<Integer>();
      final List<String> propertyValueList = new ArrayList<String>();
      for (Edge edge : graph.getOutgoingEdges(graph.getSourceNodeClass().getNode(sourceNodeIndex))) {
        IProperty property = edge.getProperty(propertyIdentity);
        // Edges without the property are skipped, so the arrays may be shorter than the outgoing
        // edge count.
        if (property != null) {
          // Unboxes the node index, so an edge whose target id is not in the target nodeset throws
          // NullPointerException.
          int targetIndex = targetNodeClass.getNodeIndex(edge.getTargetId());
          for (String propertyValue : property.getValues()) {
            // The target index is repeated for each value of a multi-valued property, keeping both
            // lists paired by position.
            targetIndexList.add(targetIndex);
            propertyValueList.add(propertyValue);
          }
        }
      }

      assert(targetIndexList.size() == propertyValueList.size());
      final int size = targetIndexList.size();
      targetIndices = new int[size];
      for (int i=0;i<size;i++) {
        targetIndices[i] = targetIndexList.get(i);
      }
      propertyValues = propertyValueList.toArray(new String[size]);
    }
  }
}
