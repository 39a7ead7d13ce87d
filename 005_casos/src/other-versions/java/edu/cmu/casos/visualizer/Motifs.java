/*
 * Searches the visible part of a meta-matrix for small structures: chains, cliques, dyads, triads,
 * stars, isolates and cycles. The show methods build a meta-matrix from the controller's visible
 * nodes and edges, pick the nodes that belong to a structure, and either show those nodes or hide
 * the rest. The get methods return the structures as maps from a size to lists of node arrays.
 * Where a show method toggles setIgnoreViewModelUpdates, it hides and shows with updates ignored,
 * then turns updates back on and calls refreshVisibility, in that order.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.GraphGeneration;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Motifs {
	/**
	 * Hides everything, then shows every node that belongs to any chain, together with its edges,
	 * so each chain stays on screen regardless of its size.
	 */
	public static void showChains(VisualizerController contoller) {
		MetaMatrix metaMatrix = createTrueVisibileMetaMatrix(contoller.getCurrentMetaMatrix(), contoller.getVisibleOrgNodeList(), contoller.getVisibleEdgeList());
	  List <TGNode> nodesToDisplay = new ArrayList<TGNode>();
	  // The map is keyed by chain size; every size is flattened into one display list here.
	  Map<Integer, List<OrgNode[]>> chains = getChains(metaMatrix, 99);
		  // Ignoring view-model updates starts here and ends at the matching false call below;
		  // refreshVisibility comes only after updates are re-enabled.
		  contoller.setIgnoreViewModelUpdates(true);
		  contoller.hideAllNodesAndEdges();
		  Iterator<List<OrgNode[]>> iter = chains.values().iterator();
			while (iter.hasNext()) {
				List<OrgNode[]> listOfChains = iter.next();
				for (OrgNode[] nodes : listOfChains) {
					for (int i=0;i<nodes.length;i++) {
						OrgNode n = nodes[i];
						nodesToDisplay.add(contoller.getTGNode(n.getContainer().getId(), n.getId()));
					}
				}
			}
			contoller.showTheseNodesWithEdges(nodesToDisplay);
			System.out.println("done");
			contoller.setIgnoreViewModelUpdates(false);
			contoller.refreshVisibility();
	}
	
	/**
	 * Each row of the clique result is an int array of positions into getAllNodesList of the same
	 * visible meta-matrix; every member is tagged with a property naming its clique and shown with
	 * its edges, one clique at a time.
	 */
	public static void showAllToAllCliques(VisualizerController contoller) {
		MetaMatrix metaMatrix = createTrueVisibileMetaMatrix(contoller.getCurrentMetaMatrix(), contoller.getVisibleOrgNodeList(), contoller.getVisibleEdgeList());
	  List <TGNode> nodesToDisplay = new ArrayList<TGNode>();
		GraphGeneration.BoolGraph cliques = Algorithms.computeCliques(metaMatrix, 4);
		contoller.setIgnoreViewModelUpdates(true);
		contoller.hideAllNodesAndEdges();
		List<OrgNode> allOrgNodes = metaMatrix.getAllNodesList();
		for (int i=0;i<cliques.rows;i++) {
			int[] theClique = cliques.edges[i];
			for (int j=0;j<theClique.length;j++) {
				// The index lookup depends on getAllNodesList returning nodes in the order
				// computeCliques numbered them.
				OrgNode node = (OrgNode) allOrgNodes.get(theClique[j]);
				TGNode tgNode = contoller.getTGNode(node.getContainer().getId(), node.getId());
				// A node that is in cliques 0 and 2 ends up with both "Clique-0" and "Clique-2"
				// set to "yes".
				tgNode.getOrgNode().addProperty("Clique-"+i, "String", "yes");
				
				nodesToDisplay.add(tgNode);
			}
			contoller.showTheseNodesWithEdges(nodesToDisplay);
			// A fresh list per clique means each showTheseNodesWithEdges call gets only that
			// clique's members.
			nodesToDisplay = new ArrayList<TGNode>();
		}
			contoller.setIgnoreViewModelUpdates(false);
		
			contoller.refreshVisibility();


	}
	
	/**
	 * Hides every node that is not half of an isolated pair, meaning a node with exactly one
	 * neighbor whose neighbor also has exactly one. With A-B alone both stay; with the path A-B-C,
	 * A is hidden because B has two neighbors, and B is hidden because it has two itself.
	 */
	public static void showDyads(VisualizerController contoller) {
	  List <TGNode> nodesToDisplay = new ArrayList<TGNode>();
		
	  MetaMatrix metaMatrix = createTrueVisibileMetaMatrix(contoller.getCurrentMetaMatrix(), contoller.getVisibleOrgNodeList(), contoller.getVisibleEdgeList());
		List<OrgNode> allOrgNodes = metaMatrix.getAllNodesList();
		for (Iterator iter2 = allOrgNodes.iterator(); iter2.hasNext();) {
			OrgNode orgNode = (OrgNode) iter2.next();
			// Direction.BOTH merges in- and out-neighbors into a Set, so a reciprocal pair A→B,
			// B→A still counts as one neighbor.
			Set nodes = metaMatrix.getNeighborNodes(orgNode, MetaMatrix.Direction.BOTH);
			if (nodes.size() != 1) {
				nodesToDisplay.add(contoller.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
				continue;
			}
			OrgNode neighbor = (OrgNode)nodes.iterator().next();
			nodes = metaMatrix.getNeighborNodes(neighbor, MetaMatrix.Direction.BOTH);
			if (nodes.size() != 1) {
				nodesToDisplay.add(contoller.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
			}			
		}
		contoller.hideTheseNodesWithEdges(nodesToDisplay);
	}
	
	/**
	 * Keeps a node only if it has exactly two neighbors and each of them also has exactly two. A
	 * triangle A, B, C stays visible, and so does every node of a ring of degree-two nodes of any
	 * length. In the path A-B-C, every node is hidden.
	 */
	public static void showTriads(VisualizerController contoller) {
	  List <TGNode> nodesToDisplay = new ArrayList<TGNode>();
		
	  MetaMatrix metaMatrix = createTrueVisibileMetaMatrix(contoller.getCurrentMetaMatrix(), contoller.getVisibleOrgNodeList(), contoller.getVisibleEdgeList());
		List<OrgNode> allOrgNodes = metaMatrix.getAllNodesList();
		for (Iterator iter2 = allOrgNodes.iterator(); iter2.hasNext();) {
			OrgNode orgNode = (OrgNode) iter2.next();
			Set nodes = metaMatrix.getNeighborNodes(orgNode, MetaMatrix.Direction.BOTH);
			if (nodes.size() != 2) {
				nodesToDisplay.add(contoller.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
				continue;
			}
			for (Iterator iter3 = nodes.iterator(); iter3.hasNext();) {
				OrgNode neighbor = (OrgNode) iter3.next();
				Set metaNodes = metaMatrix.getNeighborNodes(neighbor, MetaMatrix.Direction.BOTH);
				if (metaNodes.size() != 2) {
					nodesToDisplay.add(contoller.getTGNode(orgNode.getContainer().getId(), orgNode.getId()));
				}
				
			}
		}
		contoller.hideTheseNodesWithEdges(nodesToDisplay);
	}
	
	/**
	 * Returns true when no two non-null entries of nodes are neighbors of each other. Because
	 * neighbors are taken in both directions, checking each pair once (j > i) covers both edge
	 * directions.
	 */
	private static boolean isStar(MetaMatrix metaMatrix, OrgNode centerNode, OrgNode[] nodes) {
		//make sure none of the satellite ones are connected to each other
		for (int i=0;i<nodes.length;i++) {
			OrgNode node1 = nodes[i];
			// Null entries are skipped because getStars passes an array with one spare trailing
			// slot that is still empty during this check.
			if (node1 == null) {
				continue;
			}
			Set neighbors = metaMatrix.getNeighborNodes(node1, MetaMatrix.Direction.BOTH);
			for (int j=i+1;j<nodes.length;j++) {
				OrgNode node2 = nodes[j];
				if (node2 == null) {
					continue;
				}
				if (neighbors.contains(node2)) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Starts from the visible drawable nodes and removes from that list the center and satellites
	 * of every star with at least minLinks neighbors. Whatever remains in the list is then hidden.
	 */
	public static void showStars(VisualizerController contoller, int minLinks) {
	  List <TGNode> nodesToDisplay = contoller.getVisibleDrawableNodeList();
		
	  MetaMatrix metaMatrix = createTrueVisibileMetaMatrix(contoller.getCurrentMetaMatrix(), contoller.getVisibleOrgNodeList(), contoller.getVisibleEdgeList());
		List<OrgNode> allOrgNodes = metaMatrix.getAllNodesList();
		for (Iterator iter = allOrgNodes.iterator(); iter.hasNext();) {
			OrgNode centerNode = (OrgNode) iter.next();
			Set neighbors = metaMatrix.getNeighborNodes(centerNode, MetaMatrix.Direction.BOTH);
			if (neighbors.size() < minLinks) {
				continue;
			}
			OrgNode[] nodes = (OrgNode[]) neighbors.toArray(new OrgNode[neighbors.size()]);
			boolean isStar = isStar(metaMatrix, centerNode, nodes);
			if (isStar) {
				nodesToDisplay.remove(contoller.getTGNode(centerNode.getContainer().getId(), centerNode.getId()));
				for (int i=0;i<nodes.length;i++) {
					nodesToDisplay.remove(contoller.getTGNode(nodes[i].getContainer().getId(), nodes[i].getId()));
				}
			}
		}
		contoller.hideTheseNodesWithEdges(nodesToDisplay);
	}
	
	/**
	 * Hides every node in the visible locality whose isIsolate is false, so only isolates stay.
	 */
	public static void showIsolates(VisualizerController contoller) {
		  List <TGNode> nodesToDisplay = contoller.getTgPanel().getVisibleLocality().getNodeVector();
		  
		  List<TGNode> nodesToHide = new ArrayList<TGNode>();
		  Iterator iter = nodesToDisplay.iterator();
		  while (iter.hasNext()) {
			  TGNode tgNode = (TGNode) iter.next();
			  if (tgNode.isIsolate()) {
				  continue;
			  }
			  else {
				  nodesToHide.add(tgNode);
			  }
		  }
		  contoller.hideTheseNodesWithEdges(nodesToHide);
	}
	
	/**
	 * The nodes returned by findCycles are the ones that were pruned. Hiding them leaves only
	 * nodes that still had both an incoming and an outgoing edge once pruning settled.
	 */
	public static void showCycles(VisualizerController contoller) {
		  List <TGNode> nodesToDisplay = new ArrayList<TGNode>();
			
		  List<OrgNode> cycles = findCycles(contoller.getCurrentMetaMatrix(), contoller.getVisibleOrgNodeList(), contoller.getVisibleEdgeList());
		  Iterator iter = cycles.iterator();
		  while (iter.hasNext()) {
			OrgNode node = (OrgNode)iter.next();
			nodesToDisplay.add(contoller.getTGNode(node.getContainer().getId(), node.getId()));
		  }
			contoller.hideTheseNodesWithEdges(nodesToDisplay);
	
	}	  
	  private static MetaMatrix createTrueVisibileMetaMatrix(MetaMatrix metaMatrix, List<OrgNode> nodes, List<Edge> visibleEdges) {
		  return VisualizerController.createTrueVisibileMetaMatrix(metaMatrix, nodes, visibleEdges);
	  }
	/**
	 * Repeatedly removes, from a copy built from the visible nodes and edges, every node that
	 * lacks incoming or outgoing edges, until a full pass removes nothing, and returns the removed
	 * nodes. For A→B, B→C, C→B: A has no incoming edge and goes in the first pass, while B and C
	 * keep edges both ways, so the result is [A].
	 */
	public static List<OrgNode> findCycles(MetaMatrix metamatrix, List<OrgNode> visibleNodes, List<Edge> visibleEdges) {
		  MetaMatrix cloneMetaMatrix = createTrueVisibileMetaMatrix(metamatrix, visibleNodes, visibleEdges);
		  List<OrgNode> isolatedNodes = new ArrayList<OrgNode>();
		  boolean didChange = true;
		  while (didChange) {
  		  didChange = false;
  		  // The node list is fetched again on every pass because a removal can strip the last edge
  		  // from a neighbor, which only the next pass will catch.
  		  List<OrgNode> allNodes = cloneMetaMatrix.getAllNodesList();
  		  Iterator nodeIter = allNodes.iterator();
  		  while (nodeIter.hasNext()) {
  			  OrgNode node = (OrgNode)nodeIter.next();
	  		  List<Edge> alledges = cloneMetaMatrix.getEdgesEndingWith(node);
	  		  List<Edge> edges = cloneMetaMatrix.getEdgesStartingWith(node);
	  		  //need to find nodes with no in or outlinks
	  		  if (alledges.size() == 0 || edges.size() == 0) {
	  			  cloneMetaMatrix.removeNode(node);
	  			  didChange = true;
	  			  isolatedNodes.add(node);
	  			  continue;
	  		  }
  		  }
		  }
		  return isolatedNodes;

	}
	/**
	 * After maxSize is reduced by one, a center is kept only when minSize ≤ neighbor count <
	 * maxSize − 1. Map keys are neighbor count + 1 because the center is included. With minSize 3
	 * and maxSize 6, centers with 3 or 4 neighbors qualify, giving arrays of length 4 or 5.
	 */
	public static Map<Integer, List<OrgNode[]>> getStars(
			MetaMatrix metaMatrix, int minSize, int maxSize) {
		Map<Integer, List<OrgNode[]>> stars = new HashMap<Integer, List<OrgNode[]>>();
		maxSize = maxSize - 1;
		List<OrgNode> allOrgNodes = metaMatrix.getAllNodesList();
		for (Iterator iter = allOrgNodes.iterator(); iter.hasNext();) {
			OrgNode centerNode = (OrgNode) iter.next();
			Set neighbors = metaMatrix.getNeighborNodes(centerNode, MetaMatrix.Direction.BOTH);
			if (neighbors.size() >= maxSize || neighbors.size() <= minSize - 1) {
				continue;
			}
			// The array is one slot longer than the neighbor set so that the last slot, null while
			// isStar runs, can receive the center afterwards.
			OrgNode[] nodes = (OrgNode[]) neighbors.toArray(new OrgNode[neighbors.size()+1]);
			boolean isStar = isStar(metaMatrix, centerNode, nodes);
			if (isStar) {
				//add in center
				nodes[nodes.length - 1] = centerNode;
				List chains = (List) stars.get(nodes.length);
				if (chains == null) {
					chains = new ArrayList();
				}
				chains.add(nodes);
				stars.put(nodes.length, chains);
			}
		}
		return stars;
		
	}
	
	/**
	 * Collects every node with no incident edges in either direction as a one-element array under
	 * key 1. The key is present even when the list is empty.
	 */
	public static Map<Integer, List<OrgNode[]>> getIsolates(MetaMatrix metaMatrix) {
		List isolates = new ArrayList();
		List<OrgNode> allOrgNodes = metaMatrix.getAllNodesList();
		for (Iterator iter = allOrgNodes.iterator(); iter.hasNext();) {
			OrgNode orgNode = (OrgNode) iter.next();
			List edges = metaMatrix.getIncidentEdges(orgNode, MetaMatrix.Direction.BOTH);
			if (edges.size() ==0) {
				OrgNode[] array = new OrgNode[1];
				array[0] = orgNode;
				isolates.add(array);
			}	
		}
		Map<Integer, List<OrgNode[]>> isolateMap = new HashMap<Integer, List<OrgNode[]>>();
		isolateMap.put(1, isolates);
		return isolateMap;
	}

	/**
	 * Uses computeCliques with 3 and keeps only rows of exactly three indices, so any result sits
	 * under key 3.
	 */
	public static Map<Integer, List<OrgNode[]>> getTriads(MetaMatrix metaMatrix) {
		Map<Integer, List<OrgNode[]>> triads = new HashMap<Integer, List<OrgNode[]>>();
		GraphGeneration.BoolGraph cliques = Algorithms.computeCliques(metaMatrix, 3);
		List origNodeList = metaMatrix.getAllNodesList();
		for (int i=0;i<cliques.rows;i++) {
			int[] theClique = cliques.edges[i];
			int size = theClique.length;
			if (size != 3) {
				continue;
			}
			OrgNode[] chainNodes = new OrgNode[size];
			for (int j=0;j<theClique.length;j++) {
				OrgNode node = (OrgNode) origNodeList.get(theClique[j]);
				chainNodes[j] = node;
			}
			List chains = (List) triads.get(size);
			if (chains == null) {
				chains = new ArrayList();
			}
			chains.add(chainNodes);
			triads.put(size, chains);
		}
		return triads;		
	}

	/**
	 * The 4 passed to computeCliques is fixed; maxSize only drops rows longer than it, and the
	 * rows that remain are grouped by their length.
	 */
	public static Map<Integer, List<OrgNode[]>> getCliques(MetaMatrix metaMatrix, int maxSize) {
		Map<Integer, List<OrgNode[]>> cliques = new HashMap<Integer, List<OrgNode[]>>();
		GraphGeneration.BoolGraph cliqs = Algorithms.computeCliques(metaMatrix, 4);
		List origNodeList = metaMatrix.getAllNodesList();
		for (int i=0;i<cliqs.rows;i++) {
			int[] theClique = cliqs.edges[i];
			int size = theClique.length;
			if (size > maxSize) {
				continue;
			}
			OrgNode[] chainNodes = new OrgNode[size];
			for (int j=0;j<theClique.length;j++) {
				OrgNode node = (OrgNode) origNodeList.get(theClique[j]);
				chainNodes[j] = node;
			}
			List chains = (List) cliques.get(size);
			if (chains == null) {
				chains = new ArrayList();
			}
			chains.add(chainNodes);
			cliques.put(size, chains);
		}
		return cliques;		
	
	
	}
	/**
	 * Depth-first walk over couplings that adds the node and both of its coupled neighbors to
	 * lineage. A neighbor that is a coupling key is recursed into. A neighbor that is not a key is
	 * an end point: it is added but not walked. alreadyIntraversed is shared across calls, which
	 * stops rings from looping and keeps later walks from starting inside a found chain.
	 * Precondition: node must be a key in couplings, or coupling is null. For the path A-B-C-D
	 * starting at B, the walk adds B and A, recurses into C, adds C and D, and lineage becomes
	 * {A,B,C,D}.
	 */
	private static void getChain (OrgNode node, Map<OrgNode,Coupling> couplings,Set<OrgNode> alreadyIntraversed,Set<OrgNode> lineage) {
		Coupling  coupling = couplings.get(node);
		alreadyIntraversed.add(node);
		lineage.add(node);
		if (couplings.keySet().contains(coupling.nodeA)) {
			if (!alreadyIntraversed.contains(coupling.nodeA)) {
				getChain(coupling.nodeA, couplings, alreadyIntraversed, lineage);
			}
		}
		else {
			// dead end. Add it in
			lineage.add(coupling.nodeA);
		}
		if (couplings.keySet().contains(coupling.nodeB)) {
			if (!alreadyIntraversed.contains(coupling.nodeB)) {
				getChain(coupling.nodeB, couplings, alreadyIntraversed, lineage);
			}
		}
		else {
			// dead end. Add it in
			lineage.add(coupling.nodeB);
		}
	}
	
	// returns the two same-nodeset neighbors of a node, or null if it does not have exactly two
	private static OrgNode[] getNeighborNodes(OrgNode node, MetaMatrix metaMatrix) {
		Nodeset nodesetNeighbor = node.getContainer();
		Set neighbors = new HashSet();
		List<Graph> graphList = node.getMetaMatrix().getGraphList();
		for (Iterator iter2 = graphList.iterator(); iter2.hasNext();) {
			Graph graph = (Graph) iter2.next();
			// Only graphs whose source and target are both the node's own nodeset count, compared
			// by identity, so links to other nodesets are ignored.
			if (graph.getSourceNodeClass() == nodesetNeighbor && graph.getTargetNodeClass() == nodesetNeighbor) {
				neighbors.addAll(graph.getOutgoingNeighbors(node));
				neighbors.addAll(graph.getIncomingNeighbors(node));
			}
			// Returns early as soon as more than two distinct neighbors are found, because the
			// node cannot then be a chain link.
			if (neighbors.size() > 2) {
				return null;
			}
		}
		
		if (neighbors.size() < 2) {
			return null;
		}
		OrgNode[] pair = (OrgNode[]) neighbors.toArray(new OrgNode[2]);
		return pair;
	}
	
	/**
	 * The first pass records a Coupling for each node with exactly two same-nodeset neighbors. The
	 * second pass grows a lineage from each coupled node not yet visited and files it under its
	 * size, which includes both end points.
	 */
	public static Map<Integer, List<OrgNode[]>> getChains(MetaMatrix metaMatrix, int maxSize) {
		
		Map<Integer, List<OrgNode[]>> chains = new HashMap<Integer, List<OrgNode[]>>();
		Map<OrgNode,Coupling> couplings = new HashMap<OrgNode, Coupling>();
		
		List<OrgNode> allOrgNodes = metaMatrix.getAllNodesList();
		for (Iterator iter = allOrgNodes.iterator(); iter.hasNext();) {
			OrgNode origNode = (OrgNode) iter.next();
			OrgNode[] nodes = getNeighborNodes(origNode, metaMatrix);
			if (nodes != null) {
				couplings.put(origNode, new Coupling(nodes[0], nodes[1]));
			}
		}
		// These TreeSets require OrgNode to have a natural ordering, and each chain array comes
		// out in that order, not in path order.
		Set<OrgNode> alreadyIntraversed = new TreeSet<OrgNode>();
		int count = 1;
		Iterator iter4button = couplings.keySet().iterator();
		while (iter4button.hasNext()) {
			OrgNode node = (OrgNode)iter4button.next();
			if (!alreadyIntraversed.contains(node)) {
				Set<OrgNode> lineage = new TreeSet<OrgNode>();
				getChain(node, couplings, alreadyIntraversed, lineage);
				int size = lineage.size();
				OrgNode[] chain = (OrgNode[]) lineage.toArray(new OrgNode[size]);
				
				List chainList = (List) chains.get(size);
				if (chainList == null) {  
					chainList = new ArrayList();
				}
				chainList.add(chain);
				chains.put(size, chainList);
				System.out.println("Found "+count+" chain(s)");
				count++;
			}
		}
		return chains;
	}
	
	/**
	 * For each root, builds a tree of outgoing paths up to maxSize steps, then looks for tree
	 * nodes at depths maxSize down to 3 that are the root again. The nodes on each such path are
	 * returned as a set. For A→B→C→A with maxSize 3, root A reaches A at depth 3, giving {A,B,C}
	 * under key 3. The same cycle is found again from roots B and C.
	 */
	public static Map<Integer, List<OrgNode[]>> getCycles(MetaMatrix metaMatrix, int maxSize) { 
		Map <Integer, List<OrgNode[]>> cycles = new HashMap();
		List allOrgNodes = metaMatrix.getAllNodesList();
		for (Iterator iter = allOrgNodes.iterator(); iter.hasNext();) {
			OrgNode origNode = (OrgNode) iter.next();
			//make a tree

			TreeNode root = new TreeNode(origNode, null);
			Map<Integer, List<TreeNode>> depthNodes = new HashMap();
			createTree(root, 0, maxSize, metaMatrix, depthNodes);
			
			// Stopping at depth 3 skips closed walks of length 1 or 2, such as self-loops and
			// reciprocal pairs.
			for (int j=maxSize;j>2;j--) {
				List<TreeNode> possibleEndNodes = depthNodes.get(j);
				if (possibleEndNodes != null) {
					for (Iterator iter2 = possibleEndNodes.iterator(); iter2.hasNext();) {
						TreeNode possibleEndNode = (TreeNode) iter2.next();
						if (possibleEndNode.data != origNode) {
							continue;		
						}
						// Using a set collapses repeated nodes, so a longer closed walk that
						// revisits nodes is filed under its number of distinct nodes rather than
						// its depth.
						Set chainNodes = new TreeSet();
						chainNodes.add(possibleEndNode.data);
						TreeNode parent = possibleEndNode.parentNode;
						while (parent != null) {
							chainNodes.add(parent.data);
							parent = parent.parentNode;
						}
						OrgNode[] chain = (OrgNode[]) chainNodes.toArray(new OrgNode[chainNodes.size()]);
						List theChains = cycles.get(chainNodes.size());
						if (theChains == null) {
							theChains = new ArrayList();
						}
						theChains.add(chain);
						cycles.put(chainNodes.size(), theChains);
					}
				}
			}
		}
		return cycles;
	}

	/**
	 * Records parentNode under its depth, then adds one child per out-neighbor and recurses until
	 * maxDepth. There is no visited check, so paths may return to the root, which getCycles relies
	 * on. The tree can grow to about d^maxDepth nodes for out-degree d.
	 */
	private static void createTree(TreeNode parentNode, int depth, int maxDepth, MetaMatrix matrix, Map<Integer, List<TreeNode>> nodesByDepth) {
		List list = nodesByDepth.get(depth);
		if (list == null) {
			list = new ArrayList();
		}
		list.add(parentNode);
		nodesByDepth.put(depth, list);
		
		if (depth == maxDepth) {
			return;
		}
		Set<OrgNode> neighbors = matrix.getNeighborNodes(parentNode.data, MetaMatrix.Direction.OUT);
		for (Iterator iter = neighbors.iterator(); iter.hasNext();) {
			OrgNode nextParent = (OrgNode) iter.next();
			TreeNode childTreeNode = new TreeNode(nextParent, parentNode);
			parentNode.children.add(childTreeNode);
			createTree(childTreeNode, depth + 1, maxDepth, matrix, nodesByDepth);
		}
		depth = depth + 1;
	}
	/**
	 * Node of the path tree; parentNode lets getCycles walk from a matching node back to the root.
	 */
	private static class TreeNode {
		public TreeNode parentNode;
		public OrgNode data;
		public List<TreeNode> children;
		
		public TreeNode(OrgNode data, TreeNode parentNode) {
			this.data = data;
			this.parentNode = parentNode;
			children = new ArrayList<TreeNode>();
		}
	}
	/**
	 * The two same-nodeset neighbors of a chain link. equals treats (A,B) and (B,A) as the same
	 * pair.
	 */
	private static class Coupling {
		public OrgNode nodeA;
		public OrgNode nodeB;
		public Coupling(OrgNode nodeA, OrgNode nodeB) {
			this.nodeA = nodeA;
			this.nodeB = nodeB;
		}
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Coupling)) {
				return false;
			}
			Coupling otherCoupling = (Coupling)obj;
			if (otherCoupling.nodeA == this.nodeA &&
					otherCoupling.nodeB == this.nodeB) {
				return true;
			}
			if (otherCoupling.nodeB == this.nodeA &&
					otherCoupling.nodeA == this.nodeB) {
				return true;
			}
			return false;
		}
	}
	
}
