/*
 * Static helpers that read DynetML files into MetaMatrix objects and reshape them. They copy and
 * merge matrices by nodeset, node and graph id, mirror edges between paired directed graphs, and
 * derive new organization, belief and target-to-belief edges from existing agent links. Most
 * methods find directed graphs through getDirectedGraph, which keeps only graphs whose source and
 * target nodesets are the very objects passed in, and create missing ones through
 * getOrCreateDirectedGraph. Edge presence in the derivations is tested with isThereEdge, so only
 * positive values count as links. The merging methods copy nodesets and nodes before graphs so
 * that edge endpoints already exist in the new matrix when edges are copied.
 */
package edu.cmu.casos.neartermanalysis.core.dynetML;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.metamatrix.parsers.GraphImporterDynetML;
import edu.cmu.casos.neartermanalysis.core.NodesetNameSubstitution;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * A utility class that includes static methods for operating metamatrix 
 * that are used in DynetML package
 * 
 */
public class MetaMatrixUtility {

	/**
	 * Returns the first graph the matrix lists for the two named nodesets, or null when the lookup
	 * yields null or an empty list; unlike getDirectedGraph it does not check which nodeset is the
	 * source.
	 */
	public static Graph getFirstGraph(MetaMatrix mm, String nodesetName1,
			String nodesetName2) {
		List graphs = mm.getGraphs(mm.getNodeset(nodesetName1), mm
				.getNodeset(nodesetName2));

		// Both the null test and the size test are needed before get(0), which would otherwise
		// throw on an empty list.
		if (graphs != null && graphs.size() > 0)
			return (Graph) graphs.get(0);
		else
			return null;
	}

	public static void main(String[] args) {
		String filename = "tmpDynet.xml";

		// readDataFile prints and swallows read errors, so mm is null when the file cannot be
		// parsed.
		MetaMatrix mm = readDataFile(filename);
		symmetrizeGraphs2(mm);

		try {
			// The write is separate from the read, so IO and SAX failures while writing are
			// printed and the program still ends normally.
			mm.writeToFile(new File("ct-symmetrized.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a new matrix holding a copy of every nodeset and node, then folds all graphs between
	 * each ordered pair of nodesets into one graph per pair, named after the first graph found for
	 * that pair.
	 */
	public static MetaMatrix aggregateMultipleGraph(MetaMatrix mm) {
		MetaMatrix newMsm = new MetaMatrix();

		List nodesets = mm.getNodesets();
		for (Iterator it = nodesets.iterator(); it.hasNext();) {
			Nodeset ns = (Nodeset) it.next();
			// Nodesets are copied by id and type only; node copies are made one at a time below so
			// that they belong to the new nodeset.
			Nodeset newNs = new Nodeset(ns.getId(), ns.getType(), newMsm);

			try {
				newMsm.addNodeset(newNs);
			} catch (DuplicateNodesetException e2) {
				e2.printStackTrace();
			}

			for (Iterator nit = ns.getNodeList().iterator(); nit.hasNext();) {
				OrgNode node = (OrgNode) nit.next();
				OrgNode newNode = new OrgNode(node.getId(), node.getTitle(),
						newNs);
				// Node properties are copied so that attributes survive into the aggregated
				// matrix, not just id and title.
				newNode.copyProperties(node);
				newNs.addNode(newNode);

				System.out.println("!!! " + newNs.getId() + "," + newNode.getId());
			}

		}

		// This second pass must follow the node copy above, because edges are rebuilt from nodes
		// looked up by id in the new nodesets.
		for (Iterator it = nodesets.iterator(); it.hasNext();) {
			Nodeset aNs = (Nodeset) it.next();
			Nodeset newANs = newMsm.getNodeset(aNs.getId());

			for (Iterator it2 = nodesets.iterator(); it2.hasNext();) {
				Nodeset bNs = (Nodeset) it2.next();
				Nodeset newBNs = newMsm.getNodeset(bNs.getId());

				List graphs = mm.getGraphs(aNs, bNs);
				if (graphs.size() == 0)
					continue;

				System.out.println("!!! new GRaph " + newANs.getId() + "---"
						+ newBNs.getId());
				// The merged graph reuses the id of the first graph returned for the pair, so when
				// several graphs link the same pair, the others' ids are dropped.
				Graph newGraph = new Graph(((Graph) graphs.get(0)).getId(),
						newANs, newBNs, newMsm);
				try {
					newMsm.addGraph(newGraph);
				} catch (DuplicateGraphException e1) {
					// When addGraph rejects the graph with DuplicateGraphException, the whole pair
					// is skipped and none of its edges are copied.
					continue;
				}

				for (Iterator git = graphs.iterator(); git.hasNext();) {
					Graph g = (Graph) git.next();
					List edges = g.getLinks();
					for (Iterator eit = edges.iterator(); eit.hasNext();) {
						Edge edge = (Edge) eit.next();

						OrgNode sNode = null;
						OrgNode dNode = null;

						// The source is looked up in the new A set and the target in the new B set
						// first, with a fallback to the other set, so an edge whose endpoints lie
						// in the opposite nodesets still resolves.
						sNode = newANs.getNode(edge.getSourceNode().getId());
						dNode = newBNs.getNode(edge.getTargetNode().getId());
						if (sNode == null) {
							sNode = newBNs
									.getNode(edge.getSourceNode().getId());
						}
						if (dNode == null) {
							dNode = newANs
									.getNode(edge.getTargetNode().getId());
						}

						// Prints diagnostics when an endpoint was found in neither new nodeset;
						// the edge is still created below with the null endpoint.
						if (sNode == null || dNode == null) {
							System.out.println(edge.getSourceNode().getId()
									+ "," + newANs.getId() + ","
									+ newANs.getNode(edge.getSourceNode().getId())
									+ "," + newBNs.getNode(edge.getSourceNode().getId())
									+ "," + aNs.getSize() + ","
									+ newANs.getSize());
						}
						// Every edge of every graph for the pair lands in the one merged graph,
						// each keeping its own value.
						newGraph.addEdge(new Edge(newGraph, sNode, dNode, edge
								.getValue()));
					}
				}
			}
		}

		return newMsm;
	}

	/**
	 * For every ordered pair of distinct nodesets that has a directed graph in each direction,
	 * copies each positive edge of the first A-to-B graph reversed into the first B-to-A graph,
	 * and then does the same from B-to-A back to A-to-B.
	 */
	public static void symmetrizeGraphs(MetaMatrix mm) {
		List nodesets = mm.getNodesets();
		for (Iterator it = nodesets.iterator(); it.hasNext();) {
			Nodeset aNs = (Nodeset) it.next();
			for (Iterator it2 = nodesets.iterator(); it2.hasNext();) {
				Nodeset bNs = (Nodeset) it2.next();
				// Comparing by identity skips self pairs, whose forward and reverse graphs would
				// be the same.
				if (aNs == bNs)
					continue;

				List abgraphs = getDirectedGraph(mm, aNs, bNs);
				List bagraphs = getDirectedGraph(mm, bNs, aNs);

				// Only pairs that already have graphs in both directions are handled; no reverse
				// graph is created.
				if (abgraphs.size() == 0 || bagraphs.size() == 0)
					continue;

				List edges = ((Graph) abgraphs.get(0)).getLinks();
				for (Iterator it3 = edges.iterator(); it3.hasNext();) {
					Edge edge = (Edge) it3.next();
					// A NaN value or one at or below zero is not copied, so only positive links
					// are mirrored.
					if (Float.isNaN(edge.getValue()) || edge.getValue() <= 0)
						continue;

					((Graph) bagraphs.get(0)).addEdge(new Edge(
							(Graph) bagraphs.get(0),
							edge.getTargetNode(), edge.getSourceNode(), edge
									.getValue()));
				}

				// The reverse graph's edge list is read again here, after the forward edges have
				// been added to it in the loop above.
				edges = ((Graph) bagraphs.get(0)).getLinks();
				for (Iterator it3 = edges.iterator(); it3.hasNext();) {
					Edge edge = (Edge) it3.next();
					if (Float.isNaN(edge.getValue()) || edge.getValue() <= 0)
						continue;

					((Graph) abgraphs.get(0)).addEdge(new Edge(
							(Graph) abgraphs.get(0),
							edge.getTargetNode(), edge.getSourceNode(), edge
									.getValue()));
				}

			}
		}
	}

	/**
	 * Mirrors each positive edge of the first A-to-B graph reversed into the first B-to-A graph,
	 * with no pass in the other direction.
	 */
	public static void symmetrizeGraphs2(MetaMatrix mm) {
		List nodesets = mm.getNodesets();
		for (Iterator it = nodesets.iterator(); it.hasNext();) {
			Nodeset aNs = (Nodeset) it.next();
			for (Iterator it2 = nodesets.iterator(); it2.hasNext();) {
				Nodeset bNs = (Nodeset) it2.next();
				if (aNs == bNs)
					continue;

				List abgraphs = getDirectedGraph(mm, aNs, bNs);
				List bagraphs = getDirectedGraph(mm, bNs, aNs);

				if (abgraphs.size() == 0 || bagraphs.size() == 0)
					continue;

				List edges = ((Graph) abgraphs.get(0)).getLinks();
				for (Iterator it3 = edges.iterator(); it3.hasNext();) {
					Edge edge = (Edge) it3.next();
					if (Float.isNaN(edge.getValue()) || edge.getValue() <= 0)
						continue;

					((Graph) bagraphs.get(0)).addEdge(new Edge(
							(Graph) bagraphs.get(0),
							edge.getTargetNode(), edge.getSourceNode(), edge
									.getValue()));
				}

				// Unlike symmetrizeGraphs, the forward graph is removed after its edges are
				// mirrored into the reverse graph, leaving the pair's graphs as they stand after
				// removal for the later visit of (b, a).
				mm.removeGraph((Graph) abgraphs.get(0));

			}
		}
	}

	/***
	 * Aggregate organization x knowledge from org x agent x knowledge
	 * 
	 * @param mm
	 */
	public static void addAggregatedKnowledgeToOrganization(MetaMatrix mm) {
		// Each nodeset is fetched or created, so the method works even on a matrix that lacks some
		// of them; the organization nodeset is requested with type "belief".
		Nodeset agentNs = mm.getOrCreateNodeClass("agent", "agent");
		Nodeset knowledgeNs = mm.getOrCreateNodeClass("knowledge", "knowledge");
		Nodeset beliefNs = mm.getOrCreateNodeClass("belief", "belief");
		Nodeset orgNs = mm
				.getOrCreateNodeClass("organization", "belief");

		// Each graph is the first existing one in that direction or a new one named
		// "source---target".
		Graph orgKnowledgeGraph = getOrCreateDirectedGraph(mm, orgNs,
				knowledgeNs);
		Graph agentOrgGraph = getOrCreateDirectedGraph(mm, agentNs, orgNs);
		Graph agentKnowledgeGraph = getOrCreateDirectedGraph(mm, agentNs,
				knowledgeNs);

		Graph orgBeliefGraph = getOrCreateDirectedGraph(mm, orgNs, beliefNs);
		Graph agentBeliefGraph = getOrCreateDirectedGraph(mm, agentNs, beliefNs);

		for (Iterator it = orgNs.getNodeList().iterator(); it.hasNext();) {
			OrgNode org = (OrgNode) it.next();

			for (Iterator it2 = knowledgeNs.getNodeList().iterator(); it2
					.hasNext();) {
				OrgNode knowledge = (OrgNode) it2.next();

				// An org-knowledge pair that already has a positive edge is left unchanged; only
				// missing links are inferred.
				if (isThereEdge(orgKnowledgeGraph, org, knowledge)) {
					continue;
				}

				// The value is the share of the organization's members that know the item: with 4
				// agents linked to the org, 3 of them also linked to the knowledge, the new edge
				// gets 3 / 4 = 0.75.
				double numerator = 0, denominator = 0;
				for (Iterator it3 = agentNs.getNodeList().iterator(); it3
						.hasNext();) {
					OrgNode agent = (OrgNode) it3.next();

					if (isThereEdge(agentOrgGraph, agent, org)) {
						denominator += 1;
					}

					if (isThereEdge(agentKnowledgeGraph, agent, knowledge)
							&& isThereEdge(agentOrgGraph, agent, org)) {
						numerator += 1;
					}
				}

				// For knowledge, a zero share is not stored, so an org none of whose members know
				// the item gets no edge.
				if (denominator == 0 || numerator == 0) {
					continue;
				}

				Edge edge = new Edge(orgKnowledgeGraph, org, knowledge,
						(float) (numerator / denominator));
				orgKnowledgeGraph.addEdge(edge);
			}
		}

		for (Iterator it = orgNs.getNodeList().iterator(); it.hasNext();) {
			OrgNode org = (OrgNode) it.next();

			for (Iterator bit = beliefNs.getNodeList().iterator(); bit
					.hasNext();) {
				OrgNode belief = (OrgNode) bit.next();

				// The belief pass repeats the knowledge computation over the agent-belief graph.
				if (isThereEdge(orgBeliefGraph, org, belief)) {
					continue;
				}

				double numerator = 0, denominator = 0;
				for (Iterator it3 = agentNs.getNodeList().iterator(); it3
						.hasNext();) {
					OrgNode agent = (OrgNode) it3.next();

					if (isThereEdge(agentOrgGraph, agent, org)) {
						denominator += 1;
					}

					if (isThereEdge(agentBeliefGraph, agent, belief)
							&& isThereEdge(agentOrgGraph, agent, org)) {
						numerator += 1;
					}
				}

				// Only an org with no members is skipped here, so a zero share does produce an
				// edge with value 0.
				if (denominator == 0) {
					continue;
				}

				Edge edge = new Edge(orgBeliefGraph, org, belief,
						(float) (numerator / denominator));
				orgBeliefGraph.addEdge(edge);
			}
		}
	}

	/**
	 * Returns the first graph whose source and target are exactly these nodesets; when none
	 * exists, asks the matrix for a network named "sourceId---targetId" between them.
	 */
	public static Graph getOrCreateDirectedGraph(MetaMatrix mm,
			Nodeset sourceNs, Nodeset targetNs) {
		Graph g = null;
		List graphs = getDirectedGraph(mm, sourceNs, targetNs);
		if (graphs.size() == 0) {
			g = mm.getOrCreateNetwork(sourceNs.getId() + "---"
					+ targetNs.getId(), sourceNs, targetNs);
		} else {
			g = (Graph) graphs.get(0);
		}

		return g;
	}

	/**
	 * True when the graph holds a link from source to target whose value is above zero; a missing
	 * link, zero, a negative value or NaN (which fails the > 0 test) all give false.
	 */
	public static boolean isThereEdge(Graph g, OrgNode sourceNode,
			OrgNode targetNode) {

		if (g.getLink(sourceNode, targetNode) != null
				&& g.getLink(sourceNode, targetNode).getValue() != Float.NaN
				&& g.getLink(sourceNode, targetNode).getValue() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Searches graphs in both nodeset orders and returns true as soon as any of them holds a link
	 * between the two nodes in either direction, whatever its value.
	 */
	public static boolean isUndirectedLink(MetaMatrix mm, OrgNode node1,
			OrgNode node2) {
		List graphs = mm.getGraphs(node1.getContainer(), node2.getContainer());
		graphs.addAll(mm.getGraphs(node2.getContainer(), node1.getContainer()));
		for (Iterator it = graphs.iterator(); it.hasNext();) {
			Graph g = (Graph) it.next();

			Edge edge = g.getLink(node1, node2);
			Edge edge2 = g.getLink(node2, node1);
			if (edge != null) {
				return true;
			} else if (edge2 != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * For agent and organization nodes, turns each positive source-to-belief link into links from
	 * every knowledge or resource item that source has positively linked to, toward that same
	 * belief.
	 */
	public static void addInferredKnowledgeToBelief(MetaMatrix mm) {
		Nodeset[] sourceNodesets = new Nodeset[2];
		// Nodesets are looked up, not created, by the fixed ids "agent", "organization",
		// "knowledge", "resource" and "belief".
		sourceNodesets[0] = mm.getNodeset("agent");
		sourceNodesets[1] = mm.getNodeset("organization");		
				
		Nodeset[] targetNodesets = new Nodeset[2];
		targetNodesets[0] = mm.getNodeset("knowledge");
		targetNodesets[1] = mm.getNodeset("resource");		
		
		Nodeset beliefNs = mm.getNodeset("belief");

		// Index i walks the sources (0 agent, 1 organization) and j the targets (0 knowledge, 1
		// resource), so sourceToTargetGraphs[i][j] holds the graph from source i to target j.
		Graph[][] sourceToTargetGraphs = new Graph[sourceNodesets.length][targetNodesets.length];
		for (int i = 0; i < sourceNodesets.length; i++) {
			for (int j = 0; j < targetNodesets.length; j++) {
				List graphs = getDirectedGraph(mm, sourceNodesets[i],
						targetNodesets[j]);

				if (graphs.size() == 0) {
					sourceToTargetGraphs[i][j] = mm.getOrCreateNetwork(
							sourceNodesets[i].getId() + "---"
							+ targetNodesets[j].getId(), sourceNodesets[i],
							targetNodesets[j]);
				} else {
					sourceToTargetGraphs[i][j] = (Graph) graphs.get(0);
				}
			}
		}

		Graph[] sourceToBeliefGraphs = new Graph[sourceNodesets.length];
		for (int i = 0; i < sourceNodesets.length; i++) {
			List graphs = getDirectedGraph(mm, sourceNodesets[i], beliefNs);

			if (graphs.size() == 0) {
				sourceToBeliefGraphs[i] = mm
						.getOrCreateNetwork(sourceNodesets[i].getId()
								+ "---belief", sourceNodesets[i], beliefNs);
			} else {
				sourceToBeliefGraphs[i] = (Graph) graphs.get(0);
			}
		}

		Graph[] targetToBeliefGraphs = new Graph[targetNodesets.length];
		// The target-to-belief graphs are always requested by their fixed names, without first
		// searching for another directed graph.
		targetToBeliefGraphs[0] = mm.getOrCreateNetwork("knowledge---belief",
				targetNodesets[0], beliefNs);
		targetToBeliefGraphs[1] = mm.getOrCreateNetwork("resource---belief",
				targetNodesets[1], beliefNs);

		for (int i = 0; i < sourceNodesets.length; i++) {
			for (Iterator it = sourceNodesets[i].getNodeList().iterator(); it
					.hasNext();) {
				OrgNode sNode = (OrgNode) it.next();

				for (Iterator bit = beliefNs.getNodeList().iterator(); bit
						.hasNext();) {
					OrgNode bNode = (OrgNode) bit.next();

					// Only beliefs with a positive link from this source node trigger inference;
					// the value is printed for tracing.
					if (isThereEdge(sourceToBeliefGraphs[i], sNode, bNode)) {
						System.out.println("!!! " + sNode.getId() + ","
								+ bNode.getId() + ":"
								+ sourceToBeliefGraphs[i].getLink(sNode, bNode).getValue());
						for (int j = 0; j < targetNodesets.length; j++) {
							for (Iterator tit = targetNodesets[j]
									.getNodeList().iterator(); tit.hasNext();) {
								OrgNode tNode = (OrgNode) tit.next();

								if (isThereEdge(sourceToTargetGraphs[i][j],
										sNode, tNode)) {

									// The inferred edge is built with the two-node Edge
									// constructor, so no value from the source links is carried
									// over.
									Edge newEdge = new Edge(
											targetToBeliefGraphs[j], tNode, bNode);

									targetToBeliefGraphs[j].addEdge(newEdge);
								}
							}
						}

					}
				}
			}
		}

		System.out.println("!!! finished adding inferred KB");
	}

	/**
	 * Applies each substitution in list order, each one changing a nodeset name in the given
	 * matrix back through changeToOriginal.
	 */
	public static void changeToOriginalNodesetName(MetaMatrix newMsm,
			List<NodesetNameSubstitution> substitutionList) {
		for (Iterator<NodesetNameSubstitution> it = substitutionList.iterator(); it
				.hasNext();) {
			NodesetNameSubstitution subs = (NodesetNameSubstitution) it.next();
			subs.changeToOriginal(newMsm);
		}
	}

	/**
	 * Copies nodesets, nodes and graphs into an empty matrix; a null substitution list and method
	 * 0 mean no renaming step and no special belief handling.
	 */
	public static MetaMatrix cloneMatrix(MetaMatrix msm) throws Exception {
		MetaMatrix newMsm = new MetaMatrix();
		addNonExistingNodesetAndGraph(msm, newMsm, null, 0);

		return newMsm;
	}

	/**
	 * Adds to newMsm the nodesets, nodes and graphs of msm it does not yet hold, then renames
	 * graphs to msm's ids and finally applies the substitution list when one is given.
	 */
	public static void addNonExistingNodesetAndGraph(MetaMatrix msm,
			MetaMatrix newMsm, List<NodesetNameSubstitution> substitutionList,
			int method) throws Exception {
		// add new nodesets to be analyzed

		for (Iterator nit = msm.getNodesets().iterator(); nit.hasNext();) {
			Nodeset originalNodeset = (Nodeset) nit.next();
			Nodeset nodeset = newMsm.getNodeset(originalNodeset.getId());
			// don't add belief using title but add belief using node name.
			if (originalNodeset.getId().equals("belief") && method == 1) {
				// With method 1, the belief nodeset is taken to exist already in newMsm with at
				// least as many nodes, and ids and titles are overwritten position by position, so
				// node order in both nodesets must match.
				for (int j = 0; j < originalNodeset.getNodeList().size(); j++) {

					nodeset.getNode(j).setId(originalNodeset.getNode(j).getId());
					nodeset.getNode(j).setTitle(
							originalNodeset.getNode(j).getTitle());
				}
			} else {
				// A missing nodeset is created with the copy constructor from the original, then
				// filled with nodes below.
				if (nodeset == null) {
					nodeset = new Nodeset(originalNodeset, newMsm);
					newMsm.addNodeset(nodeset);
				}

				for (Iterator oit = originalNodeset.getNodeList().iterator(); oit
						.hasNext();) {
					OrgNode onode = (OrgNode) oit.next();
					// Nodes are matched by title here, so a node whose title is already present is
					// not added again.
					OrgNode nnode = nodeset.getNode(onode.getTitle());

					if (nnode == null) {
						// New String copies keep the new node's id and title as separate objects
						// from the original's.
						nnode = new OrgNode(new String(onode.getId()),
								new String(onode.getTitle()), nodeset);
						nnode.copyProperties(onode);
						nodeset.addNode(nnode);
					}
				}
			}
		}

		// copy the graphs that are not in the new metamatrix yet
		for (Iterator git = msm.getGraphList().iterator(); git.hasNext();) {
			Graph graph = (Graph) git.next();

			// Graphs are matched by id; a graph whose id already exists in newMsm is not copied
			// and its edges are not merged.
			Graph newGraph = newMsm.getGraph(graph.getId());

			Nodeset sourceNs = newMsm.getNodeset(graph.getSourceNodeClass()
					.getId());
			Nodeset targetNs = newMsm.getNodeset(graph.getTargetNodeClass()
					.getId());

			// create new graph
			if (newGraph == null) {
				newGraph = new Graph(graph, graph.getId(), sourceNs, targetNs,
						newMsm);
				newMsm.addGraph(newGraph);

				for (Iterator git2 = graph.getLinks().iterator(); git2
						.hasNext();) {
					Edge link = (Edge) git2.next();
					// Edge endpoints are resolved by id in the new nodesets, which the nodeset
					// pass above must already have filled.
					OrgNode source = sourceNs.getNode(link.getSourceId());
					OrgNode target = targetNs.getNode(link.getTargetId());

					// When two links join the same pair of nodes, only the first one's value is
					// kept.
					if (newGraph.getLink(source, target) == null) {
						Edge edge = new Edge(newGraph, source, target, link
								.getValue());
						newGraph.addEdge(edge);
					}
				}
			}
		}

		// check for other complementary graphs

		List nodeclasses = msm.getNodesets();
		// Checks every ordered pair of nodesets, including a nodeset with itself.
		for (Iterator it = nodeclasses.iterator(); it.hasNext();) {
			Nodeset leftNc = (Nodeset) it.next();

			for (Iterator it2 = nodeclasses.iterator(); it2.hasNext();) {
				Nodeset rightNc = (Nodeset) it2.next();

				// check for existing graph of left-class X right-class

				List sourceToTargetGraphs = getDirectedGraph(msm, leftNc,
						rightNc);

				// Renaming happens only when msm has a directed graph for the pair whose id newMsm
				// does not know, and newMsm has its own graph for the pair.
				if (sourceToTargetGraphs.size() > 0
						&& newMsm.getGraph(((Graph) sourceToTargetGraphs.get(0)).getId()) == null) {
					Nodeset sNC = newMsm.getNodeset(leftNc.getId());
					Nodeset tNC = newMsm.getNodeset(rightNc.getId());

					List newSourceToTargetGraphs = getDirectedGraph(newMsm,
							sNC, tNC);
					if (newSourceToTargetGraphs.size() > 0) {
						// rename graph
						if (sNC.getId().equalsIgnoreCase("agent") 
								&& tNC.getId().equalsIgnoreCase("agent")) {
							// For the agent-agent pair the graph looked up by the fixed id "agent
							// x agent" is renamed, not the first directed graph found.
							Graph ag = newMsm.getGraph("agent x agent");
							ag.setId(((Graph) sourceToTargetGraphs.get(0))
									.getId());
						} else {
							((Graph) newSourceToTargetGraphs.get(0)).setId(
									((Graph) sourceToTargetGraphs.get(0))
									.getId());
						}
					}
				}
			}
		}

		// change nodeset name to original one
		if (substitutionList != null)
			changeToOriginalNodesetName(newMsm, substitutionList);

	}

	/**
	 * Filters the matrix's graphs for the pair by reference equality of source and target
	 * nodesets, so nodesets taken from another matrix produce an empty list.
	 */
	public static List<Graph> getDirectedGraph(MetaMatrix msm, Nodeset ncA,
			Nodeset ncB) {
		List graphs = msm.getGraphs(ncA, ncB);

		List newList = new ArrayList();
		for (Iterator it = graphs.iterator(); it.hasNext();) {
			Graph graph = (Graph) it.next();

			if (graph.getSourceNodeClass() == ncA
					&& graph.getTargetNodeClass() == ncB) {
				newList.add(graph);
			}
		}

		return newList;
	}

	/**
	 * Same test as a non-empty getDirectedGraph result: true only when a graph runs from left to
	 * top with those exact nodeset objects.
	 */
	public static boolean checkGraphIsThere(MetaMatrix msm, Nodeset left,
			Nodeset top) {
		List graphs = msm.getGraphs(left, top);

		if (graphs.size() == 0)
			return false;

		for (Iterator it = graphs.iterator(); it.hasNext();) {
			Graph nw = (Graph) it.next();

			if (nw.getSourceNodeClass() == left
					&& nw.getTargetNodeClass() == top)
				return true;
		}

		return false;
	}

	/**
	 * True when the matrix lists any graph for the pair in either order, without checking graph
	 * direction.
	 */
	public static boolean checkUndirectedGraphIsThere(MetaMatrix msm,
			Nodeset left, Nodeset top) {
		List graphs1 = msm.getGraphs(left, top);
		List graphs2 = msm.getGraphs(top, left);

		if (graphs1.size() == 0 && graphs2.size() == 0)
			return false;

		return true;
	}

	/**
	 * Merges the nodesets, nodes and graphs of the given metamatrixs into a
	 * new metamatrix; an edge already present keeps its first value.
	 * 
	 */
	public static MetaMatrix getAvgMetaMatrix(List<MetaMatrix> metamatrixs)
	throws Exception {
		MetaMatrix newMsm = new MetaMatrix();

		// add nodesets
		for (Iterator nit = metamatrixs.iterator(); nit.hasNext();) {
			MetaMatrix msm = (MetaMatrix) nit.next();

			for (Iterator it = msm.getNodesets().iterator(); it.hasNext();) {
				Nodeset originalNodeset = (Nodeset) it.next();

				// Nodesets from all inputs are gathered first, matched by id, so every endpoint
				// exists before any graph is copied.
				Nodeset nodeset = newMsm.getNodeset(originalNodeset.getId());

				if (nodeset == null) {
					nodeset = new Nodeset(originalNodeset.getId(),
							originalNodeset.getType(), newMsm);
					newMsm.addNodeset(nodeset);
				}

				for (Iterator oit = originalNodeset.getNodeList().iterator(); oit
						.hasNext();) {
					OrgNode onode = (OrgNode) oit.next();
					// Nodes are matched by id here, unlike addNonExistingNodesetAndGraph, which
					// matches by title.
					OrgNode nnode = nodeset.getNode(onode.getId());

					if (nnode == null) {
						nnode = new OrgNode(new String(onode.getId()),
								new String(onode.getTitle()), nodeset);
						nnode.copyProperties(onode);
						nodeset.addNode(nnode);
					}
				}
			}

		}

		// add graphs
		for (Iterator nit = metamatrixs.iterator(); nit.hasNext();) {
			// Graphs are matched by id across inputs; the first matrix in the list that holds an
			// id decides that graph's copied settings.
			MetaMatrix msm = (MetaMatrix) nit.next();

			for (Iterator it = msm.getGraphList().iterator(); it.hasNext();) {
				Graph nw = (Graph) it.next();

				Graph newNw = newMsm.getGraph(nw.getId());

				Nodeset sourceNc = newMsm.getNodeset(nw.getSourceNodeClass()
						.getId());
				Nodeset targetNc = newMsm.getNodeset(nw.getTargetNodeClass()
						.getId());

				if (newNw == null) {
					newNw = new Graph(nw, nw.getId(), sourceNc, targetNc,
							newMsm);
					newMsm.addGraph(newNw);
				}

				for (Iterator nlit = nw.getLinks().iterator(); nlit.hasNext();) {
					Edge nl = (Edge) nlit.next();

					OrgNode sNode = sourceNc.getNode(nl.getSourceId());
					OrgNode tNode = targetNc.getNode(nl.getTargetId());

					// With two inputs giving the same link values 0.4 and 0.8, the merged edge
					// stays 0.4 because the second one is skipped.
					if (newNw.getLink(sNode, tNode) == null) {
						Edge newLink = new Edge(newNw, sNode, tNode, nl
								.getValue());
						newNw.addEdge(newLink);
					}
				}
			}
		}

		return newMsm;
	}

	/**
	 * Merges the metamatrixs read from the given files into a new
	 * metamatrix, reading each file again for the graphs instead of keeping
	 * all of them in memory.
	 * 
	 */
	public static MetaMatrix getAvgMetaMatrixWithMemoryEfficiency(
			List<String> metamatrixs) throws Exception {
		// Each path is read through readDataFile twice, once for nodesets and once for graphs, so
		// only one input matrix is held at a time.
		MetaMatrix newMsm = new MetaMatrix();

		// add nodesets
		for (Iterator nit = metamatrixs.iterator(); nit.hasNext();) {
			MetaMatrix msm = readDataFile((String) nit.next());

			for (Iterator it = msm.getNodesets().iterator(); it.hasNext();) {
				Nodeset originalNodeset = (Nodeset) it.next();

				Nodeset nodeset = newMsm.getNodeset(originalNodeset.getId());

				if (nodeset == null) {
					nodeset = new Nodeset(originalNodeset.getId(),
							originalNodeset.getType(), newMsm);
					newMsm.addNodeset(nodeset);
				}

				for (Iterator oit = originalNodeset.getNodeList().iterator(); oit
						.hasNext();) {
					OrgNode onode = (OrgNode) oit.next();
					OrgNode nnode = nodeset.getNode(onode.getId());

					if (nnode == null) {
						nnode = new OrgNode(new String(onode.getId()),
								new String(onode.getTitle()), nodeset);
						nnode.copyProperties(onode);
						nodeset.addNode(nnode);
					}
				}
			}

		}

		// add graphs
		for (Iterator nit = metamatrixs.iterator(); nit.hasNext();) {
			// The file is read again here; the nodeset pass must already have created every
			// nodeset and node this matrix refers to.
			MetaMatrix msm = readDataFile((String) nit.next());

			for (Iterator it = msm.getGraphList().iterator(); it.hasNext();) {
				Graph nw = (Graph) it.next();

				Graph newNw = newMsm.getGraph(nw.getId());

				Nodeset sourceNc = newMsm.getNodeset(nw.getSourceNodeClass()
						.getId());
				Nodeset targetNc = newMsm.getNodeset(nw.getTargetNodeClass()
						.getId());

				if (newNw == null) {
					// This copy uses the constructor that takes no separate id argument.
					newNw = new Graph(nw, sourceNc, targetNc, newMsm);
					newMsm.addGraph(newNw);
				}

				for (Iterator nlit = nw.getLinks().iterator(); nlit.hasNext();) {
					Edge nl = (Edge) nlit.next();

					OrgNode sNode = sourceNc.getNode(nl.getSourceId());
					OrgNode tNode = targetNc.getNode(nl.getTargetId());

					if (newNw.getLink(sNode, tNode) == null) {
						Edge newLink = new Edge(newNw, sNode, tNode, nl
								.getValue());
						newNw.addEdge(newLink);
					}
				}
			}
		}

		return newMsm;
	}

	/**
	 * Reads the file with the DynetML importer and returns the matrix of its first result; any
	 * exception is printed and null is returned.
	 */
	public static MetaMatrix readDataFile(String path) {
		GraphImporter graphReader = null;
		MetaMatrix metaMatrix = null;
		try {
			graphReader = new GraphImporterDynetML();
			graphReader.read(path);
			metaMatrix = graphReader.getFirstResult().getMetaMatrix();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return metaMatrix;

	}

	/**
	 * Adds value to the current link value, or creates a link holding value when there is none: a
	 * link at 0.2 changed by -0.5 becomes -0.3, and a missing link becomes -0.5.
	 */
	public static void changeEdgeValue(Graph dataGraph, OrgNode source,
			OrgNode target, double value) {
		Edge link = dataGraph.getLink(source, target);

		if (link == null) {
			dataGraph.addEdge(new Edge(dataGraph, source, target, (float) value));
		} else {
			link.setValue(link.getValue() + (float) value);
		}
	}

	/**
	 * Add Hamas Specific Belief
	 * 
	 */
	public static void addHamasSpecificBelief(MetaMatrix mm) {

		// Nodesets and nodes are looked up by fixed ids and none of them is created here; only the
		// agent-belief and agent-organization graphs may be created.
		Nodeset agentNs = mm.getNodeset("agent");
		Nodeset beliefNs = mm.getNodeset("belief");
		Nodeset orgNs = mm.getNodeset("organization");

		Graph agentBeliefGraph = getOrCreateDirectedGraph(mm, agentNs, beliefNs);
		Graph agentOrgGraph = getOrCreateDirectedGraph(mm, agentNs, orgNs);
		
		OrgNode hamasOrgNode = orgNs.getNode("hamas");
		
		// Agent ids compared case-insensitively against this list get the opposite belief shifts
		// to the organization's members.
		String[] americanComponentNodes = { "tony_blair", "condoleezza_rice", "jack_straw", "dick_cheney", "clinton"};
		for (Iterator ait = agentNs.getNodeList().iterator(); ait.hasNext();) {
			OrgNode agentNode = (OrgNode) ait.next();

			// Hamas organization members
			if (isThereEdge(agentOrgGraph, agentNode, hamasOrgNode)) {
				// Members, found by a positive link to the organization node, have their first and
				// third belief values lowered by 0.5 and the second raised by 0.5.
				changeEdgeValue(agentBeliefGraph, agentNode, beliefNs
						.getNode("hamas_is_a_terrorist_organization"), -0.5);
				changeEdgeValue(agentBeliefGraph, agentNode, beliefNs
						.getNode("hamas_is_a_government"), 0.5);
				changeEdgeValue(agentBeliefGraph, agentNode, beliefNs
							.getNode("hamas_is_a_disarm"), -0.5);
			}
			
			// listed policy-holders
			for (int i = 0; i < americanComponentNodes.length; i++) {
				// An agent that is both a member and in the list gets both sets of shifts, which
				// cancel: -0.5 + 0.5 leaves each belief value where it started.
				if (agentNode.getId().equalsIgnoreCase(
						americanComponentNodes[i])) {
					changeEdgeValue(agentBeliefGraph, agentNode, beliefNs
							.getNode("hamas_is_a_terrorist_organization"), 0.5);
					changeEdgeValue(agentBeliefGraph, agentNode, beliefNs
							.getNode("hamas_is_a_government"), -0.5);
					changeEdgeValue(agentBeliefGraph, agentNode, beliefNs
						.getNode("hamas_is_a_disarm"), 0.5);
				}
			}


		}

	}

}
