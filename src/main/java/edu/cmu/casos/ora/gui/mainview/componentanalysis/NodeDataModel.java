package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import edu.cmu.casos.dataimport.filter.EdgeWeightFilterFactory;
import edu.cmu.casos.measures.incremental.IncrementalConnectedComponents;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.measures.incremental.IncrementalMetaMatrixStatistics;
import edu.cmu.casos.measures.incremental.IncrementalNodesetStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the nodeset, graph, component and edge filter selections used for component analysis
 * of incremental meta matrix statistics.
 */
public class NodeDataModel {

  private IncrementalMetaMatrixStatistics incrementalMetaMatrixStatistics;
  private boolean         loadSources = true;                  // Turns on/off source properties
  private boolean         loadEdgeProperties = true;           // Turns on/off edge properties
  private boolean         loadProperties = true;               // Turns on/off agent/resource/task properties
  private final List<IncrementalNodesetStatistics> possibleNodesets = new ArrayList<IncrementalNodesetStatistics>();
  private final List<IncrementalNodesetStatistics> selectedNodesets = new ArrayList<IncrementalNodesetStatistics>();
  private final List<IncrementalGraphStatistics>   possibleGraphs  = new ArrayList<IncrementalGraphStatistics>();
  private final List<IncrementalGraphStatistics>   selectedGraphs  = new ArrayList<IncrementalGraphStatistics>();

  private float[] nodeInDegree;
  private float[] nodeOutDegree;
  private int[] nodeComponent;

  // Incremental graph statistics created from components

  private final List<IncrementalGraphStatistics> componentDefinitionGraphs = new ArrayList<IncrementalGraphStatistics>();
  private final List<IncrementalGraphStatistics> componentAdjacencyGraphs = new ArrayList<IncrementalGraphStatistics>();

  private IncrementalConnectedComponents components;
  private int[] componentSize;
  private final Set<Integer> selectedComponents = new HashSet<Integer>();

  private boolean createSeparateComponentMetaNetworks = false;

  private final List<EdgeFilter> edgeFilters = new ArrayList<EdgeFilter>();

  private final List<Integer> acceptNodeIndices = new ArrayList<Integer>();

  private IncrementalNodesetStatistics currentNodesetStatistics;
  private Integer                      currentNode;               // Index within the current nodeset

  /**
   * Initialize all of the statistics based on the specified incremental meta matrix statistics.
   *
   * @param incrementalMetaMatrixStatistics the incremental meta matrix statistics
   */

  public void initialize(IncrementalMetaMatrixStatistics incrementalMetaMatrixStatistics) {
    // Must be set first; the setters below and createIsolateComponents() read it through
    // getNodeCount().
    this.incrementalMetaMatrixStatistics = incrementalMetaMatrixStatistics;

    setPossibleNodesets(incrementalMetaMatrixStatistics.getNodesetStatisticsList());
    setSelectedNodesets(incrementalMetaMatrixStatistics.getNodesetStatisticsList());

    setPossibleGraphs(incrementalMetaMatrixStatistics.getGraphStatisticsMap().values());
    // Every graph starts out both possible and selected.
    setSelectedGraphs(incrementalMetaMatrixStatistics.getGraphStatisticsMap().values());

    // Create isolate components.

    createIsolateComponents();

    // Clear various setting

    componentAdjacencyGraphs.clear();
    componentDefinitionGraphs.clear();
    edgeFilters.clear();
    acceptNodeIndices.clear();
  }

  /**
   * Reset all of the model settings.
   */

  public void reset() {
    // After this call, getNodeCount() and the component accessors fail until initialize() is
    // called again.
    this.incrementalMetaMatrixStatistics = null;

    possibleGraphs.clear();
    selectedGraphs.clear();
    possibleNodesets.clear();
    selectedNodesets.clear();
    selectedComponents.clear();

    componentAdjacencyGraphs.clear();
    componentDefinitionGraphs.clear();

    componentSize = null;
    components = null;
    nodeComponent = null;
    nodeInDegree = null;
    nodeOutDegree = null;

    edgeFilters.clear();
    acceptNodeIndices.clear();

    currentNodesetStatistics = null;
  }

  /**
   * Determine whether or not the model should load sources as part of the data.
   *
   * @return true if the model should load sources as part of the data.
   */

  public boolean isLoadSources() {
    return loadSources;
  }

  /**
   * Indicate whether or nt the model should load sources as part of the data.
   *
   * @param loadSources true to indicate that the model should load sources as part of the data.
   */

  public void setLoadSources(boolean loadSources) {
    this.loadSources = loadSources;
  }

  /**
   * Determine whether or not the model should load/extended edge properties as part of the data.
   *
   * @return true if the model should load/extended edge properties as part of the data.
   */

  public boolean isLoadEdgeProperties() {
    return loadEdgeProperties;
  }

  /**
   * Indicate whether or not the model should load/extended edge properties as part of the data.
   *
   * @param loadEdgeProperties true to indicate that the model should load/extended edge properties as part of the data.
   */

  public void setLoadEdgeProperties(boolean loadEdgeProperties) {
    this.loadEdgeProperties = loadEdgeProperties;
  }

  /**
   * Determine ehther or not the model should load agent/resource/task properties as part of the data.
   *
   * @return true if the model should load agent/resource/task as part of the data.
   */

  public boolean isLoadProperties() {
    return loadProperties;
  }

  /**
   * Indicate whether or not the model should be AgentNet/ResourceNet/TaskNet properties as part of the data.
   *
   * @param loadProperties true to indicate that the model should load AgentNet/ResourceNet/TaskNet as part of the data.
   */
  public void setLoadProperties(boolean loadProperties) {
    this.loadProperties = loadProperties;
  }

  /**
   * Get all of the possible nodesets that can be included in this model.
   *
   * @return all of the possible nodesets that can be included in this model.
   */

  public Collection<IncrementalNodesetStatistics> getPossibleNodesets() {
    return possibleNodesets;
  }

  /**
   * Set all of the possible nodesets that can be included in this model.
   *
   * @param nodesets all of the possible nodesets that can be included in this model.
   */

  public void setPossibleNodesets(Collection<IncrementalNodesetStatistics> nodesets) {
    possibleNodesets.clear();
    possibleNodesets.addAll(nodesets);
  }

  /**
   * Get the selected nodesets that should be included in this model.
   *
   * @return the selected nodesets that should be included in this model.
   */

  public Collection<IncrementalNodesetStatistics> getSelectedNodesets() {
    return selectedNodesets;
  }

  /**
   * Set the selected nodesets that should be included in this model.
   *
   * @param nodesets the selected nodesets that should be included in this model.
   */

  public void setSelectedNodesets(Collection<IncrementalNodesetStatistics> nodesets) {
    selectedNodesets.clear();
    selectedNodesets.addAll(nodesets);
  }

  /**
   * Get all of the graphs that can be included in this model.
   *
   * @return all of the graphs that can be included in this model.
   */

  public Collection<IncrementalGraphStatistics> getPossibleGraphs() {
    return possibleGraphs;
  }

  /**
   * Set all of the possible graphs that can be included in this model.
   *
   * @param graphs all of the possible graphs that can be included in this model.
   */

  public void setPossibleGraphs(Collection<IncrementalGraphStatistics> graphs) {
    possibleGraphs.clear();
    possibleGraphs.addAll(graphs);
  }

  /**
   * Get the selected graphs that should be included in this model.
   *
   * @return the selected graphs that should be included in this model.
   */

  public Collection<IncrementalGraphStatistics> getSelectedGraphs() {
    return selectedGraphs;
  }

  /**
   * Set the selected graphs that should be included in this model.
   *
   * @param graphs the selected graphs that should be included in this model.
   */

  public void setSelectedGraphs(Collection<IncrementalGraphStatistics> graphs) {
    selectedGraphs.clear();
    selectedGraphs.addAll(graphs);
  }

  /**
   * Get all of the selected components that should be included in this model.
   *
   * @return all of the selected components that should be included in this model.
   */

  public Collection<Integer> getSelectedComponents() {
    return selectedComponents;
  }

  /**
   * Set all of the selected components that should be included in this model.
   *
   * @param components all of the selected components that should be included in this model.
   */

  public void setSelectedComponents(Collection<Integer> components) {
    this.selectedComponents.clear();
    this.selectedComponents.addAll(components);
  }

  /**
   * Get the underlying incremental meta matrix statistics.
   *
   * @return the underlying incremental meta matrix statistics.
   */

  public IncrementalMetaMatrixStatistics getIncrementalMetaMatrixStatistics() {
    return incrementalMetaMatrixStatistics;
  }

  /**
   * Compute node degree using the specified node IDs.
   * @param nodeIds the node IDs.
   */

  public void computeNodeDegrees(Collection<String> nodeIds) {
     // Both arrays are indexed by overall node index; getDegree() adds them, so this must run
     // before getDegree() is called.
     nodeInDegree = incrementalMetaMatrixStatistics.getInDegree(nodeIds, false);
     nodeOutDegree = incrementalMetaMatrixStatistics.getOutDegree(nodeIds, false);
  }

  /**
   * Compute node components using the specified list of node IDs.
   *
   * @param nodeIds the node IDs.
   */

  public void computeNodeComponents(Collection<String> nodeIds) {

    // If no nodes are specified, then consider a graph with no edges - meaning that each node is its own component

    if (nodeIds.isEmpty()) {
      createIsolateComponents();

      return;
    }

    // Compute connected components with the specified nodes as the adjacency graph

    components = incrementalMetaMatrixStatistics.getComponents(nodeIds);

    // Create component membership map for selected nodesets.

    componentSize = new int[getNodeCount()];

    // Indexed by the parent value from components.getParent(), which is an overall node index, so
    // it is sized to the overall node count rather than the component count.
    int[] parentComponent = new int[getNodeCount()];
    Map<Integer, Integer> map = new HashMap<Integer, Integer>();
    int nodesetStart = 0;

    for (IncrementalNodesetStatistics nodesetStatistics : getPossibleNodesets()) {
      if (getSelectedNodesets().contains(nodesetStatistics)) {   // Node must be from a selected nodeset

         // Global indices run through all nodesets in getPossibleNodesets() order, so nodesetStart
         // advances for unselected nodesets too; for example, sizes 3 and 4 with only the second
         // selected visit indices 3 through 6.
         for (int index = nodesetStart; index < nodesetStart + nodesetStatistics.getSize(); index++) {
          int parent = components.getParent()[index];

          Integer component = map.get(parent);

          if (component == null) {
            // Components are numbered densely in the order their parent is first met, so the
            // numbers run from 0 to map.size() - 1 and match the indices of componentSize.
            component = map.size();
            map.put(parent, component);
          }

          parentComponent[parent] = component;
          // Only nodes of selected nodesets are counted, so a component's size here can be smaller
          // than the size the connected components object reports for it.
          componentSize[component]++;
        }
      }

      nodesetStart += nodesetStatistics.getSize();
    }

    // componentSize was allocated at the node count as an upper bound on the component count; this
    // trims it so getComponentCount() returns the number of distinct parents seen.
    componentSize = Arrays.copyOf(componentSize, map.size());         // Prune to actual number of components

    this.nodeComponent = new int[getNodeCount()];

    for (int index = 0; index < nodeComponent.length; index++) {
      // A node whose parent was never seen among selected nodesets gets -1, so nodes of unselected
      // nodesets belong to no component and never match a selection.
      Integer component = map.get(this.components.getParent()[index]);

      nodeComponent[index] = (component == null) ? -1 : component;
    }

    // Clear the component selection

    selectedComponents.clear();
  }

  /**
   * Create components such that each node is its own component.
   */

  public void createIsolateComponents() {
    // An empty node ID list gives a connected components result with no adjacency, which is what
    // getNodeComponentSize() still consults afterwards.
    components = incrementalMetaMatrixStatistics.getComponents(new ArrayList<String>());

    // Create nodeComponent map such that each node is a component

    nodeComponent = new int[getNodeCount()];

    int componentCount = 0;
    int nodesetStart = 0;

    for (IncrementalNodesetStatistics nodesetStatistics : getPossibleNodesets()) {
      int startIndex = nodesetStart;
      int endIndex = nodesetStart + nodesetStatistics.getSize();

      // Only selected nodesets get component numbers, so the numbers stay dense from 0 to
      // componentCount - 1 over the selected nodes.
      if (getSelectedNodesets().contains(nodesetStatistics)) {  // Nodeset must be in the selected nodesets
        for (int index = startIndex; index < endIndex; index++) {     // Ensure non-dupe component memberships
          nodeComponent[index] = componentCount++;
        }
      }

      else {                                                    // Nodeset must not be in the selected nodesets
        // Nodes outside the selection share -1 instead of a real number, so they never land in a
        // component and selection lookups skip them.
        for (int index = startIndex; index < endIndex; index++) {   // Setting to -1 ensures no spurious dupe components
          nodeComponent[index] = -1;
        }
      }

      nodesetStart += nodesetStatistics.getSize();
    }

    // Each component is a single node

    componentSize = new int[componentCount];
    Arrays.fill(componentSize, 1);

    // Clear the component selection

    selectedComponents.clear();
  }

  /**
   * Get the overall meta matrix node count.
   *
   * @return the overall meta matrix node count.
   */

  public int getNodeCount() {
    return incrementalMetaMatrixStatistics.getOverallNodeCount();
  }

  /** Get the matrix index of the i-th nodeset node; currently always -1.
  * @param nodesetId The nodeset ID.
  * @param nodeIndex The i-th node.
  * @return -1
  */
  public int getIndex(String nodesetId, String nodeIndex) {
    return -1;
  }

  /**
   * Get the node ID associated with node index.
   *
   * @param index the node index.
   * @return the node ID associated with node index.
   */

  public String getNodeId(int index) {
    // Sets currentNodesetStatistics and the local index currentNode; when index is past the last
    // nodeset, currentNode stays null and the next line fails on unboxing.
    setCurrentNode(index);

    return currentNodesetStatistics.getNodeId(currentNode);
  }

  /**
   * Get the node type associated with node index.
   *
   * @param index the node index.
   * @return the node type associated with node index.
   */

  public String getNodesetType(int index) {
    setCurrentNode(index);

    return currentNodesetStatistics.getType().toString();
  }

  /**
   * Get the nodeset associated with node index.
   *
   * @param index the node index.
   * @return the nodeset associated with node index.
   */

  public String getNodesetId(int index) {
    setCurrentNode(index);

    return currentNodesetStatistics.getId();
  }

  /** Get the degree of the node having the nodeIndex.
  * @param index The node index.
  * @return Degree of the node.
  */
  public float getDegree(int index) {
    return nodeInDegree[index] + nodeOutDegree[index];
  }


  /** Get the degree of the node having the nodeIndex on the graph; currently always 0.
  * @param index The node index.
  * @param graphId The graph ID.
  * @return 0
  */
  public float getDegree(int index, String graphId) {
    return 0;
  }

  /** Return the component index that the given node belongs to.<br>
   * @param index The node index.
   * @return component index.
   */
  public int getNodeComponent(int index) {
    return nodeComponent[index];
  }

  /** Return the size of the component that the given node belongs to.<br>
   * @param index Node index.
   * @return The number of node in the component.
   */
  public int getNodeComponentSize(int index) {
    // This asks the connected components object, not componentSize, so the result counts nodes of
    // unselected nodesets and can differ from getComponentSize(getNodeComponent(index)).
    return components.getComponentSize(index);
  }

  /** Return the count of the components in the graph.
   * @return The count of components.
   */
  public int getComponentCount() {
    // Valid only after initialize() or a compute call; reset() sets componentSize to null.
    return componentSize.length;
  }

  /** Return the size of the <code>n</code>-th component.
   * @param index Component index.
   * @return The number of node in the component.
   */
  public int getComponentSize(int index) {
    return componentSize[index];
  }

  /** Return the size of the <code>n</code>-th component of a specific graph; currently always -1.
   * @param index Component index.
   * @param graphId The graph ID.
   * @return -1
   */
  public int getComponentSize(int index, String graphId) {
    return -1;
  }

  /**
   * Set the current node and associated nodeset.
   *
   * @param currentNode the current node.
   */

  private void setCurrentNode(Integer currentNode) {
    // Cleared first so an index past the end leaves currentNode null, while
    // currentNodesetStatistics keeps its previous value.
    this.currentNode = null;

    int nodesetStart = 0;

    // Walks getNodesetStatisticsList(), the same order the component arrays use after
    // initialize(), so overall indices agree as long as the possible nodesets are not reordered.
    for (IncrementalNodesetStatistics nodesetStatistics : incrementalMetaMatrixStatistics.getNodesetStatisticsList()) {
      // Maps an overall index to a nodeset plus an offset; for example, sizes 3 and 4 turn overall
      // index 5 into index 2 of the second nodeset.
      if (currentNode < nodesetStart + nodesetStatistics.getSize()) {
        this.currentNode = currentNode;
        this.currentNodesetStatistics = nodesetStatistics;

        this.currentNode -= nodesetStart;

        break;
      }

      nodesetStart += nodesetStatistics.getSize();
    }
  }

  /**
   * Get the list of nodeset statistics.
   *
   * @return the list of nodeset statistics.
   */

  public List<IncrementalNodesetStatistics> getNodesetStatisticsList() {
    return incrementalMetaMatrixStatistics.getNodesetStatisticsList();
  }

  /**
   * Get the list of graph statistics.
   *
   * @return the list of graph statistics.
   */

  public Collection<IncrementalGraphStatistics> getGraphStatisticsList() {
    return incrementalMetaMatrixStatistics.getGraphStatisticsMap().values();
  }

  /**
   * Get the collection of selected component nodes.
   *
   * @return the collection of selected component nodes.
   */

  public Collection<Integer> getSelectedComponentNodes() {
    List<Integer> componentNodes = new ArrayList<Integer>();

    for (int index = 0; index < getNodeCount(); index++) {
      // Nodes with component -1 are never added, because a selection made of component numbers
      // does not contain -1.
      if (selectedComponents.contains(getNodeComponent(index))) {
        componentNodes.add(index);
      }
    }

    return componentNodes;
  }

  /**
   * Get the nodes of each selected component, keyed by component index.
   *
   * @return the nodes of each selected component.
   */

  public Map<Integer, List<Integer>> getSelectedComponentNodesMap() {
    // LinkedHashMap keeps components in the order their lowest-index node appears, and each node
    // list is in ascending index order.
    Map<Integer, List<Integer>> componentNodesMap = new LinkedHashMap<Integer, List<Integer>>();

    for (int index = 0; index < getNodeCount(); index++) {
      int component = getNodeComponent(index);

      if (selectedComponents.contains(component)) {

        List<Integer> componentNodes = componentNodesMap.get(component);

        if (componentNodes == null) {
          componentNodes = new ArrayList<Integer>();
          componentNodesMap.put(component, componentNodes);
        }

        componentNodes.add(index);
      }
    }

    return componentNodesMap;
  }
  /**
   * Set the definition graphs for creating incremental graph statistics.
   *
   * @param graphs the definition graphs for creating incremental graph statistics.
   */

  public void setComponentDefinitionGraphs(List<IncrementalGraphStatistics> graphs) {
    componentDefinitionGraphs.clear();
    componentDefinitionGraphs.addAll(graphs);
  }

  /**
   * Get the definition graphs for creating incremental graph statistics.
   *
   * @return the definition graphs for creating incremental graph statistics.
   */

  public List<IncrementalGraphStatistics> getComponentDefinitionGraphs() {
    return componentDefinitionGraphs;
  }

  /**
   * Set the adjacency graphs for creating incremental graph statistics.
   *
   * @param graphs the adjacency graphs for creating incremental graph statistics.
   */

  public void setComponentAdjacencyGraphs(List<IncrementalGraphStatistics> graphs) {
    componentAdjacencyGraphs.clear();
    componentAdjacencyGraphs.addAll(graphs);
  }

  /**
   * Get the adjacency graphs for creating incremental graph statistics.
   *
   * @return the adjacency graphs for creating incremental graph statistics.
   */

  public List<IncrementalGraphStatistics> getComponentAdjacencyGraphs() {
    return componentAdjacencyGraphs;
  }

  /**
   * Determine whether or not separate meta-networks should be created for each
   * selected component.
   *
   * @return true if separate meta-networks should be created for each
   * selected component.
   */

  public boolean isCreateSeparateComponentMetaNetworks() {
    return createSeparateComponentMetaNetworks;
  }

  /**
   * Indicate whether or not separate meta-networks should be created for each
   * selected component.
   *
   * @param createSeparateComponentMetaNetworks true to indicate that separate meta-networks should be created for each
   * selected component.
   */
  public void setCreateSeparateComponentMetaNetworks(boolean createSeparateComponentMetaNetworks) {
    this.createSeparateComponentMetaNetworks = createSeparateComponentMetaNetworks;
  }

  /**
   * Clear all edge filters for the underlying graph(s).
   */

  public void clearEdgeFilters() {
    edgeFilters.clear();
  }

  /**
   * Set the specified edge filter for the specified graph.
   *
   * @param graphAbbreviation the graph abbreviation.
   * @param criteria the edge filter criteria.
   * @param weight the edge filter weight.
   */

  public void setEdgeFilter(String graphAbbreviation, EdgeWeightFilterFactory.Criteria criteria, float weight) {
    EdgeFilter edgeFilter = new EdgeFilter();

    edgeFilter.graphId = graphAbbreviation;
    edgeFilter.criteria = criteria;
    edgeFilter.weight = weight;

    // Filters are appended, never replaced, so repeated calls for the same graph keep every entry
    // until clearEdgeFilters().
    edgeFilters.add(edgeFilter);
  }

  /**
   * Get all of the edge filters for the underlying graph(s).
   *
   * @return  all of the edge filters for the underlying graph(s).
   */

  public Collection<EdgeFilter> getEdgeFilters() {
    return edgeFilters;
  }

  public void setAcceptNodeIndices(List<Integer> acceptNodeIndices) {
    this.acceptNodeIndices.clear();
    this.acceptNodeIndices.addAll(acceptNodeIndices);
  }

  public List<Integer> getAcceptNodeIndices() {
    return acceptNodeIndices;
  }

  /**
   * EdgeFilter represents an edge filter specification to be applied to the underlying meta-matrix.
   */

  public class EdgeFilter {
    public String graphId;
    public EdgeWeightFilterFactory.Criteria criteria;
    public Float weight;
  }

}
