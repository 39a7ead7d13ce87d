/*
 * Decides what a meta-network reader keeps: which graphs, nodesets and nodes pass, which edges
 * pass by weight, and whether sources, properties and networks are read. The graph and nodeset
 * filters accept everything until the first addAccept call makes them membership-based. Node and
 * weight filters apply only to nodeset or graph ids that have one registered; all other ids pass.
 * addAcceptGraph also records each graph's source and target nodeset ids, which subclasses read
 * back when checking edges.
 */
package edu.cmu.casos.dataimport.filter;

import edu.cmu.casos.dataimport.filter.EdgeWeightFilterFactory.IEdgeWeightFilter;
import edu.cmu.casos.metamatrix.dynetml.IMetaMatrixFilter;

import java.util.HashMap;
import java.util.Map;

public class GraphImporterFilter implements IMetaMatrixFilter {
  private boolean headersOnly = false;
  private boolean sources = true;
  private boolean properties = true;
  private boolean networks = true;
  private boolean reducedForm = false;

  private final AcceptFilter<String> graphFilter = new AcceptFilter<String>();
  private final AcceptFilter<String> nodesetFilter = new AcceptFilter<String>();
  private final Map<String, AcceptFilter<String>> nodeFilter = new HashMap<String, AcceptFilter<String>>();
  private final Map<String, IEdgeWeightFilter> edgeWeightFilter = new HashMap<String, IEdgeWeightFilter>();

  private final Map<String, String> graphSourceNodesetId = new HashMap<String, String>();
  private final Map<String, String> graphTargetNodesetId = new HashMap<String, String>();

  protected String getSourceNodesetId(String graphId) {
    return this.graphSourceNodesetId.get(graphId);
  }

  protected String getTargetNodesetId(String graphId) {
    return this.graphTargetNodesetId.get(graphId);
  }

  public void addAcceptNodeset(String nodesetId) {
    this.nodesetFilter.addAcceptObject(nodesetId);
  }

  /**
   * Re-adding a graph id overwrites its recorded nodeset ids.
   */
  public void addAcceptGraph(String graphId, String sourceNodesetId, String targetNodesetId) {
    this.graphFilter.addAcceptObject(graphId);
    this.graphSourceNodesetId.put(graphId, sourceNodesetId);
    this.graphTargetNodesetId.put(graphId, targetNodesetId);
  }

  /**
   * true accepts every graph while keeping the added ids. false restores membership checks, which
   * reject every graph if none was added.
   */
  public void setAcceptAllGraphs(boolean acceptAll) {
    this.graphFilter.setAcceptAll(acceptAll);
  }

  /**
   * Creates and registers an accept-all filter on first request; adding node ids to it makes
   * acceptNode restrictive for that nodeset.
   */
  public AcceptFilter<String> getNodeFilterSet(String nodesetId) {
    AcceptFilter<String> nodeFilterSet = nodeFilter.get(nodesetId);
    if (nodeFilterSet == null) {
      nodeFilterSet = new AcceptFilter<String>();
      this.nodeFilter.put(nodesetId, nodeFilterSet);
    }

    return nodeFilterSet;
  }

  public void setEdgeWeightFilter(String graphId, IEdgeWeightFilter edgeFilter) {
    this.edgeWeightFilter.put(graphId, edgeFilter);
  }

  @Override
  public void setHeadersOnly(boolean headersOnly) {
    this.headersOnly = headersOnly;
  }

  public void setReducedForm(boolean reducedForm) {
    this.reducedForm = reducedForm;
  }

  public void setAcceptSources(boolean sources) {
    this.sources = sources;
  }

  public void setAcceptProperties(boolean properties) {
    this.properties = properties;
  }

  /**
   * @return the networks
   */
  public boolean isNetworks() {
    return networks;
  }

  /**
   * @param networks the networks to set
   */
  public void setNetworks(boolean networks) {
    this.networks = networks;
  }

  public boolean isHeadersOnly() {
    return this.headersOnly;
  }

  @Override
  public boolean isReducedForm() {
    return this.reducedForm;
  }

  public boolean acceptSources() {
    return this.sources;
  }

  public boolean acceptProperties() {
    return this.properties;
  }

  public boolean acceptNodeset(String nodesetId) {
    return this.nodesetFilter.accept(nodesetId);
  }

  /**
   * The nodeset filter is not consulted here, only the per-nodeset node filter.
   */
  @Override
  public boolean acceptNode(String nodesetId, String nodeId) {
    AcceptFilter<String> nodeSetFilter = this.nodeFilter.get(nodesetId);
    return nodeSetFilter == null ? true : nodeSetFilter.accept(nodeId);
  }

  @Override
  public boolean acceptGraph(String graphId, String sourceNodesetId, String targetNodesetId) {
    // Only the graph id is checked; the nodeset ids passed in are ignored.
    return this.graphFilter.accept(graphId);
  }

  @Override
  public boolean acceptEdge(String graphId, String sourceNodeId, String targetNodeId, float weight) {
    // Graphs with no weight filter accept every edge; the node ids are not examined here.
    IEdgeWeightFilter filter = this.edgeWeightFilter.get(graphId);
    return filter == null ? true : filter.accept(weight);
  }

}
