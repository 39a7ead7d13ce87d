/*
 * Builds the GraphImporterFilter that drives a filtered load, using selections held in one shared
 * NodeDataModel, and tracks which tab panels must refresh. Each setter writes a selection into the
 * data model and then marks dirty the panels whose analysis types depend on it. createFilter
 * layers restrictions by AnalysisType ordinal, so a type passes every threshold step it reaches:
 * GENERAL, NODESET, NETWORK, EDGE. Only COMPONENT and NODE get a final node-level step. The static
 * helpers split a loaded component meta-network into one meta-network per selected component.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.dataimport.filter.ComponentImporterFilter;
import edu.cmu.casos.dataimport.filter.EdgeWeightFilterFactory;
import edu.cmu.casos.dataimport.filter.GraphImporterFilter;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.measures.incremental.IncrementalMetaMatrixStatistics;
import edu.cmu.casos.measures.incremental.IncrementalNodesetStatistics;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.ComponentAnalysisController;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.NodeDataModel;
import edu.cmu.casos.util.WorkQueue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility for creating the GraphImporterFilter.
 */
public class IncrementalAnalysisController {

	/**
	 * One model shared by every panel through getDataModel; createFilter and the static helpers
	 * read selections only from it.
	 */
	private final NodeDataModel dataModel = new NodeDataModel();

	/**
	 * Registered tab panels by analysis type. The dirty-marking methods act only on types present
	 * here; any other type is skipped.
	 */
	private final Map<AnalysisType, IncrementalAnalysisPanel> analysisTypeMap = new HashMap<>();

	private Window parentWindow;

	public NodeDataModel getDataModel() {
		return dataModel;
	}

	public void setAnalysisTypePanel(AnalysisType analysisType, IncrementalAnalysisPanel panel) {
		analysisTypeMap.put(analysisType, panel);
	}

	public IncrementalAnalysisPanel getAnalysisTypePanel(AnalysisType analysisType) {
		return analysisTypeMap.get(analysisType);
	}

	/**
	 * The map itself is returned rather than a copy, so a caller's changes alter this registry.
	 */
	public Map<AnalysisType, IncrementalAnalysisPanel> getAnalysisTypePanelMap() {
		return analysisTypeMap;
	}

	public void setParentWindow(Window window) {
		this.parentWindow = window;
	}

	public Window getParentWindow() {
		return parentWindow;
	}

	/**
	 * If more than one component is selected, builds a meta-network for each one from the
	 * definition and adjacency graphs found in the component. The result is sorted largest first.
	 * Otherwise the list holds just the given component. Example: node counts 3, 10, 7 come back
	 * as 10, 7, 3.
	 */
	public static List<MetaMatrix> createComponentMetaNetworks(WorkQueue workQueue, MetaMatrix component,
															   NodeDataModel dataModel,
															   List<IncrementalGraphStatistics> defGraphStatsList,
															   List<IncrementalGraphStatistics> adjacencyGraphStatsList) {
		List<MetaMatrix> metaMatrixList = new ArrayList<>();
		if (dataModel.getSelectedComponents().size() > 1) {
			List<Graph> defGraphs = getMetaMatrixGraphs(component, defGraphStatsList);
			List<Graph> adjacencyGraphs = getMetaMatrixGraphs(component, adjacencyGraphStatsList);
			for (Collection<OrgNode> selectedComponentNodes : getMetaMatrixSelectedComponentNodes(component, dataModel)) {
				// Cancellation is checked once per component, so after a cancel the rest are
				// skipped and a partial list is still sorted and returned.
				if (!workQueue.isCancelled()) {
					metaMatrixList.add(ComponentAnalysisController.createComponentMetaMatrix(component,
							defGraphs, adjacencyGraphs, selectedComponentNodes));
				}
			}
			Collections.sort(metaMatrixList, new Comparator<MetaMatrix>() {
				@Override
				public int compare(MetaMatrix m1, MetaMatrix m2) {
					// The difference orders by descending size. For example, m1=3 and m2=10 gives
					// 7, which is positive, so m2 sorts first.
					return m2.getNodeCount() - m1.getNodeCount();
				}
			});
		} else {
			// Just use the component.
			metaMatrixList.add(component);
		}
		return metaMatrixList;
	}

	/**
	 * Looks up each statistics id in the meta-matrix. Ids with no graph there are dropped, so the
	 * list may be shorter than graphStatsList.
	 */
	private static List<Graph> getMetaMatrixGraphs(MetaMatrix metaMatrix,
			Collection<IncrementalGraphStatistics> graphStatsList) {
		List<Graph> graphList = new ArrayList<>();
		for (IncrementalGraphStatistics graphStats : graphStatsList) {
			Graph graph = metaMatrix.getGraph(graphStats.getId());
			if (graph != null) {
				graphList.add(graph);
			}
		}
		return graphList;
	}

	/**
	 * Turns each selected component's node indices into OrgNodes via nodeset id and node id,
	 * dropping indices that do not resolve. A list is still added for every component, even if it
	 * ends up empty.
	 */
	private static Collection<List<OrgNode>> getMetaMatrixSelectedComponentNodes(MetaMatrix metaMatrix,
                                                                                 NodeDataModel dataModel) {
		List<List<OrgNode>> nodeListList = new ArrayList<>();
		for (List<Integer> componentNodes : dataModel.getSelectedComponentNodesMap().values()) {
			List<OrgNode> nodeList = new ArrayList<>();
			nodeListList.add(nodeList);
			for (Integer node : componentNodes) {
				Nodeset nodeset = metaMatrix.getNodeset(dataModel.getNodesetId(node));
				if (nodeset != null) {
					OrgNode orgNode = nodeset.getNode(dataModel.getNodeId(node));
					if (orgNode != null) {
						nodeList.add(orgNode);
					}
				}
			}
		}
		return nodeListList;
	}

	/**
	 * First switches off accept-all on every selected nodeset's filter set. It then adds each
	 * selected node's id to the filter set of its own nodeset, so those filter sets pass only the
	 * listed nodes.
	 */
	public static void populateAcceptSelectedNodes(NodeDataModel nodeDataModel,
			Collection<Integer> selectedNodes, GraphImporterFilter filter) {
		for (IncrementalNodesetStatistics nodesetStats : nodeDataModel.getSelectedNodesets()) {
			filter.getNodeFilterSet(nodesetStats.getId()).setAcceptAll(false);
		}
		for (Integer node : selectedNodes) {
			filter.getNodeFilterSet(nodeDataModel.getNodesetId(node)).addAcceptObject(nodeDataModel.getNodeId(node));
		}
	}

	/**
	 * A nodeset change can affect every later step, so the network, edge, component and node
	 * panels are all invalidated.
	 */
	public void setSelectedNodesets(Collection<IncrementalNodesetStatistics> nodesetStatsList) {
		getDataModel().setSelectedNodesets(nodesetStatsList);
		setAnalysisPanelDirty(AnalysisType.NETWORK, true);
		setAnalysisPanelDirty(AnalysisType.EDGE, true);
		setAnalysisPanelDirty(AnalysisType.COMPONENT, true);
		setAnalysisPanelDirty(AnalysisType.NODE, true);
	}

	/**
	 * The same collection becomes both the possible and the selected graphs, so every acceptable
	 * graph starts out selected.
	 */
	public void setAcceptableGraphs(Collection<IncrementalGraphStatistics> graphStatsList) {
		getDataModel().setPossibleGraphs(graphStatsList);
		getDataModel().setSelectedGraphs(graphStatsList);
		setAnalysisPanelDirty(AnalysisType.NETWORK, true);
		setAnalysisPanelDirty(AnalysisType.EDGE, true);
		setAnalysisPanelDirty(AnalysisType.COMPONENT, true);
		setAnalysisPanelDirty(AnalysisType.NODE, true);
	}

	/**
	 * Unlike the nodeset and acceptable-graph setters, this leaves the network panel clean and
	 * dirties only edge, component and node.
	 */
	public void setSelectedGraphs(Collection<IncrementalGraphStatistics> graphStatsList) {
		getDataModel().setSelectedGraphs(graphStatsList);
		setAnalysisPanelDirty(AnalysisType.EDGE, true);
		setAnalysisPanelDirty(AnalysisType.COMPONENT, true);
		setAnalysisPanelDirty(AnalysisType.NODE, true);
	}

	/**
	 * Only the node panel depends on the component choice.
	 */
	public void setSelectedComponents(Collection<Integer> components) {
		getDataModel().setSelectedComponents(components);
		setAnalysisPanelDirty(AnalysisType.NODE, true);
	}

	public void computeNodeComponents(List<String> adjacencyGraphIds) {
		getDataModel().computeNodeComponents(adjacencyGraphIds);
		setAnalysisPanelDirty(AnalysisType.NODE, true);
	}

	/**
	 * Does nothing if no panel is registered for the type.
	 */
	public void setAnalysisPanelDirty(AnalysisType analysisType, boolean dirty) {
		IncrementalAnalysisPanel analysisTypePanel = getAnalysisTypePanel(analysisType);
		if (analysisTypePanel != null) {
			analysisTypePanel.setDirty(dirty);
		}
	}

	/**
	 * Reloads the model from new statistics and marks every registered panel dirty.
	 */
	public void initialize(IncrementalMetaMatrixStatistics stats) {
		getDataModel().initialize(stats);
		for (IncrementalAnalysisPanel panel : analysisTypeMap.values()) {
			panel.setDirty(true);
		}
	}

	/**
	 * A ComponentImporterFilter is used only for COMPONENT and only when at least one adjacency
	 * graph is chosen. Otherwise component analysis falls back to accepting selected nodes.
	 */
	public boolean isCreateComponentFilter(AnalysisType analysisType) {
		return analysisType == AnalysisType.COMPONENT && !getDataModel().getComponentAdjacencyGraphs().isEmpty();
	}

	/**
	 * Each threshold the type's ordinal reaches adds its own restrictions on top of the earlier
	 * ones. Load flags come first, then nodesets, then graphs, then edge weights. The COMPONENT or
	 * NODE node step runs last.
	 */
	public GraphImporterFilter createFilter(AnalysisType analysisType) {
		GraphImporterFilter filter;
		if (isCreateComponentFilter(analysisType)) {
			filter = new ComponentImporterFilter();
		} else {
			filter = new GraphImporterFilter();
		}
		int analysisTypeIndex = analysisType.ordinal();
		if (analysisTypeIndex >= AnalysisType.GENERAL.ordinal()) {
			filter.setAcceptSources(getDataModel().isLoadSources());
			filter.setAcceptProperties(getDataModel().isLoadProperties());
		}
		if (analysisTypeIndex >= AnalysisType.NODESET.ordinal()) {
			for (IncrementalNodesetStatistics nodesetStats : getDataModel().getSelectedNodesets()) {
				filter.addAcceptNodeset(nodesetStats.getId());
			}
			// Once nodesets are restricted, graphs are no longer accepted wholesale; only graphs
			// added in the next step pass.
			filter.setAcceptAllGraphs(false);
		}
		if (analysisTypeIndex >= AnalysisType.NETWORK.ordinal()) {
			for (IncrementalGraphStatistics graphStats : getDataModel().getSelectedGraphs()) {
				// Each graph is registered together with its source and target nodeset ids.
				filter.addAcceptGraph(graphStats.getId(),
						graphStats.getSourceNodesetStats().getId(),
						graphStats.getTargetNodesetStats().getId());
			}
		}
		if (analysisTypeIndex >= AnalysisType.EDGE.ordinal()) {
			for (NodeDataModel.EdgeFilter edgeFilter : getDataModel().getEdgeFilters()) {
				// One accept filter per edge-filter entry, keyed by graph id and built from that
				// entry's criteria and weight.
				filter.setEdgeWeightFilter(edgeFilter.graphId,
						EdgeWeightFilterFactory.createAcceptFilter(edgeFilter.criteria, edgeFilter.weight));
			}
		}
		if (analysisTypeIndex == AnalysisType.COMPONENT.ordinal()) {
			// The same test that chose the filter class also makes this cast valid.
			if (isCreateComponentFilter(analysisType)) {
				// Populate the filter with graphs and component assignments.
				ComponentImporterFilter componentFilter = (ComponentImporterFilter) filter;
				populateComponentFilter(componentFilter);
			} else {
				populateAcceptSelectedNodes(getDataModel(), getDataModel().getSelectedComponentNodes(), filter);
			}
		}
		// Limits the load to the nodes whose indices the data model returns from
		// getAcceptNodeIndices.
		if (analysisTypeIndex == AnalysisType.NODE.ordinal()) {
			// Make sure the final selection of nodes are accepted.
			populateAcceptSelectedNodes(getDataModel(), getDataModel().getAcceptNodeIndices(), filter);
		}
		return filter;
	}

	/**
	 * Registers definition graphs, then adjacency graphs, then tags each node of a selected
	 * component with its component index. A failure while adding one adjacency graph is printed
	 * and skipped, so the rest are still added. Nodes in unselected components get no index.
	 */
	public void populateComponentFilter(ComponentImporterFilter filter) {
		// Load the graphs needed for the def and adjacency metric.
		for (IncrementalGraphStatistics graphStats : getDataModel().getComponentDefinitionGraphs()) {
			filter.addDefinitionGraph(graphStats.getId(), graphStats.getSourceNodesetStats().getId(),
					graphStats.getTargetNodesetStats().getId());
		}
		for (IncrementalGraphStatistics graphStats : getDataModel().getComponentAdjacencyGraphs()) {
			try {
				filter.addAdjacencyGraph(graphStats.getId(), graphStats.getSourceNodesetStats().getId(),
						graphStats.getTargetNodesetStats().getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Load the components and their nodes.
		// Assign each node of a selected component its component index.
		NodeDataModel dataModel = getDataModel();
		for (int nodeIndex = 0; nodeIndex < dataModel.getNodeCount(); nodeIndex++) {
			int componentIndex = dataModel.getNodeComponent(nodeIndex);
			if (dataModel.getSelectedComponents().contains(componentIndex)) {
				filter.setComponentIndex(dataModel.getNodesetId(nodeIndex), dataModel.getNodeId(nodeIndex), componentIndex);
			}
		}
	}
}
