package edu.cmu.casos.algo;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.GraphGeneration;

import java.util.ArrayList;
import java.util.List;

/**
 * General base of inferred links algorithms.
 * 
 */
public class InferredLinks {
	/**
	 * Must be set through setMetaMatrix before any graph lookup, as the methods use it without a
	 * null check.
	 */
	MetaMatrix metaMatrix;

	public void setMetaMatrix(MetaMatrix metaMatrix) {
		this.metaMatrix = metaMatrix;
	}

	public MetaMatrix getMetaMatrix() {
		return metaMatrix;
	}

	/**
	 * @param sourceNodeClass
	 * @param targetNodeClass
	 *            The targetid of graph.
	 * @return
	 */
	public String getDefaultGraphId(Nodeset sourceNodeClass,
			Nodeset targetNodeClass) {
		// Example: nodesets "agent" and "belief" give "agent x belief".
		return sourceNodeClass.getId() + " x " + targetNodeClass.getId();
	}

	/**
	 * Compute folded belief networks from agent--organization,
	 * agent--knowledge, organization--knowledge.
	 * 
	 * @param nodeClass
	 * @param beliefGraph
	 */
	public boolean compute(Nodeset nodeClass, TermGraph beliefGraph) {
		return compute(nodeClass, true, false, beliefGraph);
	}

	/**
	 * 
	 * @param nodeClass
	 * @param sourceScaleFlag
	 *            row sum flag
	 * @param targetScaleFlag
	 *            column sum flag
	 * @param beliefGraph
	 */
	public boolean compute(Nodeset nodeClass, boolean sourceScaleFlag,
			boolean targetScaleFlag, TermGraph beliefGraph) {
		if (nodeClass == null || beliefGraph == null) {
			return false;
		}

		// Get the nodeclass of agent
		Nodeset agentClass = beliefGraph.graph.getSourceNodeClass();

		// Get the nodeclass of organization.
		// Now we have agent-agent-belief, need one more factor to compute.
		Nodeset orgClass = beliefGraph.graph.getTargetNodeClass();

		TermGraph agentOrganizationLinkGraph = getTermGraph(agentClass,
				nodeClass);

		if (agentOrganizationLinkGraph == null) {
			return false;
		}

		TermGraph organizationOrganizationLinkGraph = getTermGraph(nodeClass,
				orgClass);
		if (organizationOrganizationLinkGraph == null) {
			return false;
		}

		return GraphGeneration.addInferredLinks(agentOrganizationLinkGraph.graph,
				agentOrganizationLinkGraph.transpose,
				organizationOrganizationLinkGraph.graph,
				organizationOrganizationLinkGraph.transpose, sourceScaleFlag,
				targetScaleFlag, beliefGraph.graph);
	}

	/**
	 * Get graph with given source and target node classes.
	 * 
	 * @param sourceNodeClass
	 * @param targetNodeClass
	 * @return
	 */
	public Graph getGraph(Nodeset sourceNodeClass, Nodeset targetNodeClass) {
		// Null when either class is null or no graph joins them; with several graphs only the
		// first is used.
		if (sourceNodeClass == null || targetNodeClass == null) {
			return null;
		}

		List<Graph> graphs = metaMatrix.getGraphs(sourceNodeClass,
				targetNodeClass);

		if (graphs == null || graphs.isEmpty()) {
			return null;
		}
		return graphs.get(0);
	}

	/**
	 * 
	 * @param sourceNodeClass
	 * @param targetClass
	 * @return
	 */
	public TermGraph getTermGraph(Nodeset sourceNodeClass, Nodeset targetClass) {
		Graph linkGraph = getGraph(sourceNodeClass, targetClass);
		if (linkGraph == null) {
			return null;
		}
		TermGraph agentOrganizationLinkGraph = new TermGraph();
		agentOrganizationLinkGraph.graph = linkGraph;
		// True when the stored graph's source class is the requested target class, i.e. the graph
		// is used reversed.
		agentOrganizationLinkGraph.transpose = agentOrganizationLinkGraph.graph
				.getSourceNodeClass() == targetClass;
		return agentOrganizationLinkGraph;
	}

	/**
	 * 
	 * @param sourceNodeClass
	 * @param targetClass
	 * @return
	 */
	public TermGraph getOrCreateTermGraph(Nodeset sourceNodeClass,
			Nodeset targetClass) {
		if (sourceNodeClass == null || targetClass == null) {
			return null;
		}

		List<Graph> graphs = metaMatrix.getGraphs(sourceNodeClass,
				targetClass);

		// Unlike getTermGraph, a missing graph is created under the id from getDefaultGraphId.
		if (graphs == null || graphs.isEmpty()) {
			graphs = new ArrayList<Graph>();
			graphs.add(getOrCreateGraph(sourceNodeClass, targetClass));
		}
		TermGraph agentOrganizationLinkGraph = new TermGraph();
		agentOrganizationLinkGraph.graph = graphs.get(0);
		agentOrganizationLinkGraph.transpose = agentOrganizationLinkGraph.graph
				.getSourceNodeClass() == targetClass;
		return agentOrganizationLinkGraph;
	}

	/**
	 * 
	 * @param source
	 * @param target
	 * @return
	 */
	public Graph getOrCreateGraph(OrgNode source, OrgNode target) {
		return getOrCreateGraph(source.getContainer(), target.getContainer());
	}

	/**
	 * 
	 * @param sourceNodeClass
	 * @param targetClass
	 * @return
	 */
	public Graph getOrCreateGraph(Nodeset sourceNodeClass, Nodeset targetClass) {
		Graph componentGraph = null;
		if (sourceNodeClass == null || targetClass == null) {
			return componentGraph;
		}

		List<Graph> graphs = metaMatrix.getGraphs(sourceNodeClass,
				targetClass);

		// The first existing graph is reused; a new one is created only when none exists.
		if (graphs != null && !graphs.isEmpty()) {
			componentGraph = graphs.get(0);
		} else {
			String componentGraphId = getDefaultGraphId(sourceNodeClass,
					targetClass);
			componentGraph = metaMatrix.getOrCreateNetwork(componentGraphId,
					sourceNodeClass,
					targetClass);
		}

		return componentGraph;
	}

	/**
	 * FIXME: Should put in a more general package, default package. This is to
	 * define a list of graph involved in a inference.
	 */
	public class TermGraph {
		public boolean transpose;
		public Graph graph;

		public TermGraph() {
		}

		/**
		 * @param graph
		 * @param transpose
		 *            whether the graph is used transposed
		 */
		public TermGraph(Graph graph, boolean transpose) {
			this.graph = graph;
			this.transpose = transpose;
		}
	}
}
