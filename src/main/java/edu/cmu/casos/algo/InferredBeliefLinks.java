package edu.cmu.casos.algo;

import edu.cmu.casos.OraUI.mainview.inferenceTool.EnhancementThesaurus;
import edu.cmu.casos.OraUI.mainview.inferenceTool.JudgementThesaurus;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.algorithms.MergeNodes;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.GraphGeneration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compute the inferred beliefs links for agent to knowledge/agent
 * 
 */
public class InferredBeliefLinks extends InferredLinks {
	/**
	 * Looked up by id "knowledge" in setMetaMatrix and null when no such nodeset exists, in which
	 * case judgement inference does nothing.
	 */
	private Nodeset knowledge;
	private Nodeset beliefs;
	private Float averageWordsPerSentence;

	/**
	 * Must be called before any inference method, since it caches the knowledge and belief
	 * nodesets and the neighbor distance cutoff used by every later lookup.
	 */
	public void setMetaMatrix(MetaMatrix metaMatrix) {
		super.setMetaMatrix(metaMatrix);
		knowledge = metaMatrix.getNodeset("knowledge");
		// Creates the belief node class when the matrix has none, so belief nodes and graphs can
		// be added to it later.
		beliefs = metaMatrix.getOrCreateNodeClass("belief", "belief");
		averageWordsPerSentence = getAverageWordsPerSentence(metaMatrix);
	}

	/**
	 * Compute judgement map from nodes that link to specific judgement terms
	 * groups.
	 * 
	 * @param entries
	 * @return
	 */
	private JudgementNodesMap computeJudgementNodesMap(
			List<JudgementThesaurus.Entry> entries) {
		// Entries whose nodeId matches no knowledge node are skipped; an entry repeated in the
		// list adds its node to the list again.
		JudgementNodesMap ret = new JudgementNodesMap();
		if (knowledge == null) {
			return ret;
		}
		for (JudgementThesaurus.Entry entry : entries) {
			OrgNode node = knowledge.getNode(entry.nodeId);
			if (node != null) {
				ret.addNode(entry.judgement, node);
			}
		}
		return ret;
	}

	/**
	 * TODO: should we fix case sensitivity All names are lower case, probably
	 * no need to use ignore cases. However, in case we do not control the enum
	 * values, it's safer to have ignore case here.
	 * 
	 * @return Set of the judgement nodes (good, bad, satisfactory, ...)
	 */
	private Set<OrgNode> getJudgementNodes() {
		// Each constant is looked up by its lower-case name, e.g. GOOD as "good"; constants
		// without a node are left out, so the set holds at most six nodes.
		Set<OrgNode> ret = new HashSet<OrgNode>();
		for (int i = 0; i < JudgementNodeId.values().length; i++) {
			String nodeId = JudgementNodeId.values()[i].toString()
					.toLowerCase();
			OrgNode node = knowledge.getNode(nodeId);
			if (node != null) {
				ret.add(node);
			}
		}
		return ret;
	}

	/**
	 * Compute the inferred links
	 * 
	 * agent-agent knowledge-knowledge agent-organization
	 */
	public void inferBeliefLinksFromFolding() {
		// This local shadows the field and is found by nodeset type rather than by the id
		// "knowledge".
		Nodeset knowledge = metaMatrix.getNodesetByType("knowledge");
		Nodeset agent = metaMatrix.getNodesetByType("agent");
		Nodeset organization = metaMatrix.getNodesetByType("organization");
		Nodeset location = metaMatrix.getNodesetByType("location");

		// Each call folds through nodeClass, e.g. here organization x knowledge times knowledge x
		// belief adds links to organization x belief; a call returns false and adds nothing when
		// either factor graph is missing.
		compute(knowledge, getOrCreateTermGraph(organization, beliefs));
		compute(knowledge, getOrCreateTermGraph(agent, beliefs));
		compute(organization, getOrCreateTermGraph(agent, beliefs));

		compute(agent, getOrCreateTermGraph(organization, beliefs));
		// passive
		compute(agent, false, true, getOrCreateTermGraph(organization, beliefs));

		// Location beliefs by agents; and organizations;
		computeLocationBeliefs(agent, organization, getOrCreateTermGraph(
				location, beliefs));
	}

	/**
	 * Computes all belief links based on judgment joint nodes.
	 * 
	 * FIXME: need to repaint, need to refresh
	 * 
	 * @throws Exception
	 */
	public void inferBeliefLinksFromJudgementNodes() throws Exception {
		// Null when setMetaMatrix found no nodeset with id "knowledge".
		if (knowledge == null) {
			return;
		}

		// for each judgement node id
		Set<OrgNode> judgementNodes = getJudgementNodes();
		for (OrgNode judgementNode : judgementNodes) {
			JudgementNodeId judgementNodeId = JudgementNodeId
					.fromString(judgementNode.getId());
			if (judgementNodeId == null) {
				continue;
			}
			// Other judgement nodes are removed from the neighbors, so no belief pairs two
			// judgements such as "good is bad".
			Set<OrgNode> judgementNodeNeighbors = getJudgementNodeNeighbors(
					judgementNode, judgementNodes);
			// for each neighbor of judgement node
			for (OrgNode neighbor : judgementNodeNeighbors) {
				if (canCreateBeliefNode(judgementNodeId, neighbor)) {
					// Example id: neighbor "alice" with judgement "good" gives "alice is good".
					createBeliefNodeAndLinks(judgementNode,
							getInferredBeliefId(neighbor, " is ", judgementNode),
							neighbor, judgementNodeNeighbors);
				}
			}
		}
	}

	/**
	 * Only nodes whose nodeset type description is "who" get belief edges; nodes of other types
	 * can appear in a belief id without being linked to it.
	 */
	boolean canCreateBeliefLink(OrgNode node) {
		OrganizationFactory.NodesetType type = OrganizationFactory.NodesetType
				.parse(node.getContainer().getType());

		return type.getDescription().equalsIgnoreCase("who");
	}

	/**
	 * Keeps at most one edge per source and target pair, so running an inference twice adds no
	 * duplicate edges.
	 */
	void createEdgeIfNotExist(Graph beliefGraph, OrgNode source,
			OrgNode target) {
		if (beliefGraph.getLink(source, target) == null) {
			beliefGraph.createEdge(source, target);
		}
	}

	private Set<OrgNode> getJudgementNodeNeighbors(OrgNode judgementNode,
			Set<OrgNode> judgementNodes) {
		Set<OrgNode> ret = getNodeNeighbors(judgementNode);
		ret.removeAll(judgementNodes);
		return ret;
	}

	/**
	 * Drops nodes of the "concept" nodeset and the node itself; neighbors farther than
	 * averageWordsPerSentence are already removed by getNeighborNodes.
	 */
	private Set<OrgNode> getNodeNeighbors(OrgNode node) {
		Set<OrgNode> ret = new HashSet<OrgNode>();
		Set<OrgNode> neighbors = getNeighborNodes(node, averageWordsPerSentence);
		for (OrgNode neighbor : neighbors) {
			if (neighbor.getContainer().getId().equalsIgnoreCase("concept")) {
				continue;
			}

			if (neighbor == node) {
				continue;
			}
			ret.add(neighbor);
		}
		return ret;
	}

	/**
	 * Pairs judgement kinds with nodeset types: who and where take good or bad, how takes
	 * sufficient or insufficient, what takes satisfactory, unsatisfactory, good or bad; any other
	 * type gives false.
	 */
	private boolean canCreateBeliefNode(JudgementNodeId judgementNodeId,
			OrgNode node) {
		OrganizationFactory.NodesetType type = OrganizationFactory.NodesetType
				.parse(node.getContainer().getType());

		if (type.getDescription().equalsIgnoreCase("who")
				|| type.getDescription().equalsIgnoreCase("where")) {
			return (judgementNodeId == JudgementNodeId.GOOD || judgementNodeId == JudgementNodeId.BAD);
		}

		if (type.getDescription().equalsIgnoreCase("how")) {
			return (judgementNodeId == JudgementNodeId.SUFFICIENT || judgementNodeId == JudgementNodeId.INSUFFICIENT);
		}

		if (type.getDescription().equalsIgnoreCase("what")) {
			return (judgementNodeId == JudgementNodeId.SATISFACTORY
					|| judgementNodeId == JudgementNodeId.UNSATISFACTORY
					|| judgementNodeId == JudgementNodeId.GOOD || judgementNodeId == JudgementNodeId.BAD);
		}

		return false;
	}

	/**
	 * Generate an unique id for the inferred link. FIXME: need a somewhat
	 * better name.
	 * 
	 * @param source
	 * @param middle
	 * @param target
	 * @return
	 */
	String getInferredBeliefId(OrgNode source, String middle, OrgNode target) {
		// The same source, middle and target always give the same id, so getOrCreateNode reuses
		// the existing belief node on repeated inference.
		return source.getId() + middle + target.getId();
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
		// False means nothing was added: an argument was null or one of the two factor graphs does
		// not exist.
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

		// The transpose flags tell addInferredLinks which stored graphs run opposite to the order
		// used in the product.
		return GraphGeneration.addInferredLinks(
				agentOrganizationLinkGraph.graph,
				agentOrganizationLinkGraph.transpose,
				organizationOrganizationLinkGraph.graph,
				organizationOrganizationLinkGraph.transpose, sourceScaleFlag,
				targetScaleFlag, beliefGraph.graph);
	}

	/**
	 * Compute location beliefs from agent-location and organization-location
	 * 
	 * @param agentClass
	 * @param organizationClass
	 * @param beliefLocationTermGraph
	 */
	public boolean computeLocationBeliefs(Nodeset agentClass,
			Nodeset organizationClass, TermGraph beliefLocationTermGraph) {
		// Both folds always run; the result is true when either one adds links.
		return computeLocationBeliefs(agentClass, beliefLocationTermGraph)
				| computeLocationBeliefs(organizationClass,
						beliefLocationTermGraph);
	}

	/**
	 * 
	 * @param locationNodeSet
	 * @param beliefLocationGraph
	 * @return
	 */
	public boolean computeLocationBeliefs(Nodeset locationNodeSet,
			TermGraph beliefLocationGraph) {
		if (locationNodeSet == null || beliefLocationGraph == null) {
			return false;
		}

		// Get the nodeclass of agent
		Nodeset agentClass = beliefLocationGraph.graph.getSourceNodeClass();

		// Get the nodeclass of location.
		// Now we have agent-location-belief, need one more factor to compute.
		Nodeset locationClass = beliefLocationGraph.graph.getTargetNodeClass();

		TermGraph agentLocationLinkGraph = getTermGraph(agentClass,
				locationNodeSet);
		TermGraph locationLocationGraph = getTermGraph(locationNodeSet,
				locationClass);

		if (agentLocationLinkGraph == null || locationLocationGraph == null) {
			return false;
		}

		// Always column-scaled (false, true), like the passive agent fold.
		return GraphGeneration.addInferredLinks(agentLocationLinkGraph.graph,
				agentLocationLinkGraph.transpose, locationLocationGraph.graph,
				locationLocationGraph.transpose, false, true,
				beliefLocationGraph.graph);
	}

	/**
	 * infer belief links based on the file of enhancement thesaurus
	 * 
	 * @param enhancementFile
	 * @param delimiterChar
	 * @throws Exception
	 */
	public void inferBeliefLinksFromEnhancementFile(String enhancementFile,
			char delimiterChar) throws Exception {
		EnhancementThesaurus thesaurus = new EnhancementThesaurus();
		thesaurus.load(enhancementFile, delimiterChar);
		inferBeliefLinksFromEnhancementList(thesaurus.getEntryList());
	}

	/**
	 * 
	 * @param entries
	 * @throws Exception
	 */
	public void inferBeliefLinksFromEnhancementList(
			List<EnhancementThesaurus.Entry> entries) throws Exception {
		for (Nodeset nodeset : metaMatrix.getNodesets()) {
			inferBeliefLinksFromEnhancementList(entries, nodeset);
		}
	}

	private void inferBeliefLinksFromEnhancementList(
			List<EnhancementThesaurus.Entry> entries, Nodeset nodeset) {
		// The "concept" nodeset is skipped here as it is in getNodeNeighbors.
		if (nodeset.getId().equalsIgnoreCase("concept")) {
			return;
		}

		// for each entry of the enhancement entries
		for (EnhancementThesaurus.Entry entry : entries) {
			OrgNode source = nodeset.getNode(entry.sourceNodeId);
			if (source == null) {
				continue;
			}

			// FIXME: better to pass this in
			Set<OrgNode> neighbors = getNodeNeighbors(source);
			for (OrgNode neighbor : neighbors) {
				// Target ids match ignoring case; example id: source "x", connector "supports",
				// target "y" gives "x supports y".
				if (neighbor.getId().equalsIgnoreCase(entry.targetNodeId)) {
					createBeliefNodeAndLinks(
							source,
							getInferredBeliefId(source, " " + entry.connector
									+ " ", neighbor), neighbor, neighbors);
				}
			}
		}
	}

	/**
	 * Links the belief to target, to source and to the nodes adjacent to both, each only if it is
	 * a "who" node.
	 */
	private void createBeliefNodeAndLinks(OrgNode source, String beliefId,
			OrgNode target, Set<OrgNode> neighbors) {

		// Create target belief node
		// Create edges to create target belief node
		OrgNode belief = beliefs.getOrCreateNode(beliefId);
		if (canCreateBeliefLink(target)) {
			Graph beliefGraph = getOrCreateGraph(target.getContainer(), beliefs);
			createEdgeIfNotExist(beliefGraph, target, belief);
		}

		// Create edges to create target belief node
		if (canCreateBeliefLink(source)) {
			Graph beliefGraph = getOrCreateGraph(source.getContainer(), beliefs);
			createEdgeIfNotExist(beliefGraph, source, belief);
		}

		if (canCreateBeliefLink(target)) {
			Graph beliefGraph = getOrCreateGraph(target.getContainer(), beliefs);
			createEdgeIfNotExist(beliefGraph, target, belief);
		}

		// Create links between target neighbors with target belief node
		Set<OrgNode> targetNeighbors = getNeighborNodes(target,
				averageWordsPerSentence);
		// Keeps only the target's neighbors that are also neighbors of the source; source is
		// removed because it was linked above.
		targetNeighbors.retainAll(neighbors);
		targetNeighbors.remove(source);
		for (OrgNode targetNeighbor : targetNeighbors) {
			if (canCreateBeliefLink(targetNeighbor)) {
				Graph beliefGraph = getOrCreateGraph(
						targetNeighbor.getContainer(), beliefs);
				createEdgeIfNotExist(beliefGraph, targetNeighbor, belief);
			}
		}
	}

	public void inferBeliefLinksFromJudgementFile(String judgementFile,
			char delimiterChar) throws Exception {
		JudgementThesaurus thesaurus = new JudgementThesaurus();
		thesaurus.load(judgementFile, delimiterChar);
		inferBeliefLinksFromJudgementList(thesaurus.getEntryList());
	}

	/**
	 * Merges the nodes of each judgement type into one judgement node, then
	 * infers belief links from the judgement nodes.
	 * 
	 * @param entries
	 * @throws Exception
	 */
	public void inferBeliefLinksFromJudgementList(
			List<JudgementThesaurus.Entry> entries) throws Exception {
		// Only judgements matching at least one knowledge node become keys, each with a non-empty
		// list.
		JudgementNodesMap judgementNodesMap = computeJudgementNodesMap(entries);

		// merge judgement node into summarization
		// for each judgement node, merge the with existing node by judgement
		// node id and update incident nodes.
		for (JudgementNodeId judgementNodeId : judgementNodesMap
				.getJudgementTypes()) {
			List<OrgNode> nodes = judgementNodesMap
					.getNodeList(judgementNodeId);

			if (nodes.size() > 0) {
				MergeNodes mergeAlgo = new MergeNodes(knowledge);
				String judgementNodeKey = judgementNodeId.toString()
						.toLowerCase();
				OrgNode existingNode = knowledge.getNode(judgementNodeKey);
				// The node already carrying the judgement name joins the merge, so a single node
				// remains under that name.
				if (existingNode != null && !nodes.contains(existingNode)) {
					nodes.add(existingNode);
				}

				// merge to a new node
				OrgNode mergedNode = mergeAlgo.merge(nodes, judgementNodeKey);

				// record the merged node ids as synonyms
				for (OrgNode node : nodes) {
					// Ids of merged-away nodes are kept as synonyms; one equal to the key ignoring
					// case is not recorded.
					if (!mergedNode.getId().equalsIgnoreCase(node.getId())) {
						mergedNode.addProperty("synonym",
								IPropertyIdentity.Type.CATEGORY_TEXT
										.getTagName(), node.getId());
					}
				}
			}
		}

		// Now we have merged all jugement nodes, now we need to infer belief
		// nodes
		// and links based on judgement node
		inferBeliefLinksFromJudgementNodes();
	}

	/**
	 * Get average word per sentence. By interface agreement, it is saved in the
	 * source[0].
	 * 
	 * @param metaMatrix
	 * @return
	 */
	private Float getAverageWordsPerSentence(MetaMatrix metaMatrix) {
		// Null when there is no source or the property is absent; null turns off distance
		// filtering in getNeighborNodes.
		Float averageWordsPerSentence = null;
		if (metaMatrix.getSourceCount() > 0) {
			averageWordsPerSentence = getFloatPropertyValue(metaMatrix.getSource(0).getProperty(
					"Average Words per Sentence"));
		}
		return averageWordsPerSentence;
	}

	/**
	 * Get the shortest distance of the edge. FIXME: Should move this method
	 * to metamatrix. Can be used by all classes.
	 * 
	 * @param edge
	 * @return
	 */
	private Float getShortestDistanceEdgeProperty(Edge edge) {
		return getFloatPropertyValue(edge.getProperty("shortest distance"));
	}

	/**
	 * Returns the smallest of the property's values parsed as floats, or null
	 * if the property does not exist.
	 * 
	 * @param property
	 * @return
	 */
	private Float getFloatPropertyValue(IProperty property) {
		Float propertyValue = null;
		if (property != null) {
			// Starts at Float.MAX_VALUE so the smallest value wins: values "3.5" and "2" give 2.0.
			// A property with no values gives Float.MAX_VALUE, and a non-numeric value throws
			// NumberFormatException.
			propertyValue = Float.MAX_VALUE;
			for (String value : property.getValues()) {
				propertyValue = Math.min(propertyValue, Float.valueOf(value));
			}
		}

		return propertyValue;
	}

	/**
	 * If the neighbors connected by edges are all to be included. We need to
	 * perform further filtering.
	 * 
	 * @param node
	 *            The source node
	 * @param maxDistance
	 *            the max shortest distance for neighbors under considerations.
	 *            If null, all neighbors will be included.
	 * @return
	 */
	private Set<OrgNode> getNeighborNodes(OrgNode node, Float maxDistance) {
		Set<OrgNode> neighborSet = new HashSet<OrgNode>();
		for (Edge edge : node.getIncidentEdges()) {
			Float distance = getShortestDistanceEdgeProperty(edge);
			// Edges with no distance property are always kept, as are all edges when maxDistance
			// is null.
			if (maxDistance != null
					&& distance != null
					&& distance > maxDistance) {
				continue;
			}

			// Takes the far end of the edge in either direction; a self-loop adds the node itself.
			if (edge.getSourceNode() != node) {
				neighborSet.add(edge.getSourceNode());
			} else {
				neighborSet.add(edge.getTargetNode());
			}
		}
		return neighborSet;
	}

	/**
	 * Node lists per judgement, created on first access; getNodeList on an absent key inserts an
	 * empty list, which then appears in getJudgementTypes.
	 */
	class JudgementNodesMap {
		final Map<JudgementNodeId, List<OrgNode>> judgementNodesMap = new HashMap<JudgementNodeId, List<OrgNode>>();

		void addNode(JudgementNodeId judgementNodeId, OrgNode judgementNode) {
			List<OrgNode> nodeList = getNodeList(judgementNodeId);
			nodeList.add(judgementNode);
		}

		Set<JudgementNodeId> getJudgementTypes() {
			return judgementNodesMap.keySet();
		}

		List<OrgNode> getNodeList(JudgementNodeId judgementNodeId) {
			List<OrgNode> nodeList = judgementNodesMap.get(judgementNodeId);
			if (nodeList == null) {
				nodeList = new ArrayList<OrgNode>();
				judgementNodesMap.put(judgementNodeId, nodeList);
			}
			return nodeList;
		}

		void clear() {
			judgementNodesMap.clear();
		}

		Set<OrgNode> getAllNodes() {
			Set<OrgNode> nodes = new HashSet<OrgNode>();
			for (Map.Entry<JudgementNodeId, List<OrgNode>> entry : judgementNodesMap
					.entrySet()) {
				nodes.addAll(entry.getValue());
			}

			return nodes;
		}
	}

	public enum JudgementNodeId {
		GOOD, BAD, SATISFACTORY, UNSATISFACTORY, SUFFICIENT, INSUFFICIENT;

		/**
		 * Matches ignoring case; returns null for unknown ids and for null.
		 */
		public static JudgementNodeId fromString(String judgementNodeId) {
			for (int i = 0; i < JudgementNodeId.values().length; i++) {
				JudgementNodeId judgementNodeIdValue = JudgementNodeId.values()[i];
				if (judgementNodeIdValue.toString().equalsIgnoreCase(
						judgementNodeId)) {
					return judgementNodeIdValue;
				}
			}

			return null;
		}
	}
}
