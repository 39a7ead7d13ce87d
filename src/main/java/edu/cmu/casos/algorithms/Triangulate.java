/*
 * Finds triangles of the form start node, special node, end node in a meta-network and records
 * each one as a node in a chosen nodeset, linked to all three corners. run sets the fields, then
 * loadSpecialNodes reads a one-column CSV of names and turns them into nodes of the knowledge
 * nodeset, and then triangulate searches the graph. A triangle needs three links: the special node
 * reaches the start node, the special node reaches the end node, and the start node and end node
 * are neighbors in either direction. getNeighbors is the single place that removes concept-nodeset
 * nodes, the node itself and special nodes from any neighbor set.
 */
package edu.cmu.casos.algorithms;

import com.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Triangulate extends InferredLinks {

	/**
	 * Special nodes are filled by computeSpecialNodes and read by getNeighbors. Because
	 * getNeighbors drops them from every neighbor set, no triangle corner other than the special
	 * node itself can be another special node.
	 */
	private final Set<OrgNode> specialNodes = new HashSet<OrgNode>();
	private Nodeset knowledge;
	private Nodeset triangleNodeset;
	private NodesetType startNodeType;
	private LinkDirection startLinkDirection;
	private NodesetType endNodeType;
	private LinkDirection endLinkDirection;
	public static class Parameters {
		public DefaultReportStyle.ParameterNodeset triangleNodeset;
		public NodesetType startNodeType;
		public LinkDirection startLinkDirection;
		public NodesetType endNodeType;
		public LinkDirection endLinkDirection;
		public String thesaurusFilename;
	}

	public enum LinkDirection {
		IN,
		OUT,
		BOTH,
	}

	/**
	 * The node-type fields change only when the parameter is non-null. On a reused instance, a
	 * null keeps the type from the previous run, and a null type means any type. The knowledge
	 * nodeset must exist before loadSpecialNodes resolves names against it, and the direction
	 * fields must be set before triangulate reads them.
	 */
	public void run(MetaMatrix metaMatrix, Parameters p) throws Exception {
		this.setMetaMatrix(metaMatrix);
		
		knowledge = metaMatrix.getOrCreateNodeset("knowledge", "knowledge");
		
		if (p.startNodeType != null) {
			startNodeType = p.startNodeType;
		}
		startLinkDirection = p.startLinkDirection;
		if (p.endNodeType != null) {
			endNodeType = p.endNodeType;
		}
		endLinkDirection = p.endLinkDirection;
		triangleNodeset = metaMatrix.getOrCreateNodeset(p.triangleNodeset.id, p.triangleNodeset.type);
		if (triangleNodeset == null) {
			throw new Exception("Could not get or create the triangle nodeset");
		}

		loadSpecialNodes(p.thesaurusFilename, ',');
		
		triangulate();
	}

	/**
	 * The id orders the corners as start, special, end. For example, start "a", special "k" and
	 * end "b" give "a k b". The same triple always maps to the same node.
	 */
	public String getTriangleNodeId(OrgNode specialNode, OrgNode startNode, OrgNode endNode) {
		return startNode.getId() + " " + specialNode.getId() + " " + endNode.getId();
	}

	public NodesetType getStartNodeType() {
		return startNodeType;
	}

	public NodesetType getEndNodeType() {
		return endNodeType;
	}

	private Set<OrgNode> getSpecialNodes() {
		return specialNodes;
	}

	/**
	 * A row with any column count other than one throws, and a row with a null first cell is
	 * skipped. The names are resolved only after the whole file has been read.
	 */
	private void loadSpecialNodes(String filename, char delimitter) throws Exception {
		InputStream fileStream = new FileInputStream(filename);
		Reader reader = new UnicodeReader(fileStream, "UTF-8");

		CSVReader csvReader = new CSVReader(reader, delimitter);
		List<String> specialNodeList = new ArrayList<String>();
		String[] nextLine = csvReader.readNext();
		while (nextLine != null) {
			if (nextLine.length != 1) {
				throw new Exception("Special nodes thesaurus data must have at least one (1) column.");
			}
			if (nextLine[0] != null) {
				specialNodeList.add(nextLine[0]);
			}
			nextLine = csvReader.readNext();
		}
		csvReader.close();

		computeSpecialNodes(specialNodeList);
	}

	/**
	 * The set is cleared first, so each call replaces the previous special nodes. Names with no
	 * matching knowledge node are dropped without an error.
	 */
	private void computeSpecialNodes(List<String> specialNodeList) {
		specialNodes.clear();
		for (String nodeName : specialNodeList) {
			OrgNode node = this.knowledge.getNode(nodeName);
			if (node != null) {
				specialNodes.add(node);
			}
		}
	}

	/**
	 * For each special node, endNodes holds its neighbors in endLinkDirection, and they are not
	 * filtered by type. Each start node that matches the start type is expanded to its neighbors
	 * of the end type. An end node counts only if it appears in both sets. The start node can
	 * never be its own end node, because getNeighbors removes the node itself.
	 */
	public void triangulate() {
		Set<OrgNode> specialNodes = getSpecialNodes();
		for (OrgNode specialNode : specialNodes) {
			Set<OrgNode> endNodes = this.getNeighbors(specialNode, this.endLinkDirection);
			Set<OrgNode> startNodes = getStartNodes(specialNode);
			for (OrgNode startNode : startNodes) {
				Set<OrgNode> extendedEndNodes = getEndNodes(startNode);
				for (OrgNode endNode : extendedEndNodes) {
					if (endNodes.contains(endNode)) {
						createTriangleNode(specialNode, startNode, endNode);
					}
				}
			}
		}
	}

	private Set<OrgNode> getStartNodes(OrgNode specialNode) {
		Set<OrgNode> result = new HashSet<OrgNode>();
		Set<OrgNode> startNodes = getNeighbors(specialNode, this.startLinkDirection);
		for (OrgNode startNode : startNodes) {
			if (isStartNodeType(startNode)) {
				result.add(startNode);
			}
		}
		return result;
	}

	private boolean isStartNodeType(OrgNode specialNode) {
		return isNodeType(specialNode, getStartNodeType());
	}

	/**
	 * The search always uses BOTH directions, whatever endLinkDirection is. endLinkDirection only
	 * controls the link from the special node to the end node.
	 */
	private Set<OrgNode> getEndNodes(OrgNode neighborSpecialNode) {
		Set<OrgNode> result = new HashSet<OrgNode>();
		Set<OrgNode> neighbors = getNeighbors(neighborSpecialNode, LinkDirection.BOTH);
		for (OrgNode neighbor : neighbors) {
			if (isEndNodeType(neighbor)) {
				result.add(neighbor);
			}
		}
		return result;
	}

	private boolean isEndNodeType(OrgNode endNode) {
		return isNodeType(endNode, getEndNodeType());
	}

	/**
	 * A null type accepts every node. Otherwise the type is parsed from the node's container and
	 * matched by its description.
	 */
	private boolean isNodeType(OrgNode specialNode, NodesetType nodeType) {
		if (nodeType == null) {
			return true;
		} else {
			NodesetType specialNodeNodeClass = NodesetType.parse(specialNode.getContainer().getType());
			return specialNodeNodeClass.getDescription() == nodeType.getDescription();
		}
	}

	/**
	 * getOrCreateNode reuses the node for a triple that already exists. createLink adds an edge
	 * only when none exists, so running again on the same data adds no duplicate nodes or links.
	 */
	private void createTriangleNode(OrgNode specialNode, OrgNode startNode, OrgNode endNode) {
		OrgNode n = this.triangleNodeset.getOrCreateNode(getTriangleNodeId(specialNode, startNode, endNode));
		createLink(specialNode, n);
		createLink(startNode, n);
		createLink(endNode, n);
	}

	private void createLink(OrgNode fromNode, OrgNode toNode) {
		Graph g = getOrCreateGraph(fromNode, toNode);
		if (g.getLink(fromNode, toNode) == null) {
			g.createEdge(fromNode, toNode);
		}
	}

	/**
	 * Concept nodes are recognized by their container id "concept", compared without regard to
	 * case. Nodes are compared to the node itself by identity.
	 */
	private Set<OrgNode> getNeighbors(OrgNode node, LinkDirection linkDirection) {
		Set<OrgNode> allNeighbors = null;
		switch(linkDirection) {
		case IN: allNeighbors = node.getNeighborNodesFromIncomingEdge(); break;
		case OUT: allNeighbors = node.getNeighborNodesFromOutgoingEdge(); break;
		case BOTH: allNeighbors = node.getNeighborNodes(); break;
		}
		// Skip concept nodes, the node itself and special nodes
		Set<OrgNode> neighbors = new HashSet<OrgNode>();
		for (OrgNode n : allNeighbors) {
			if (n.getContainer().getId().equalsIgnoreCase("concept")) continue;
			if (n == node) continue;
			if (getSpecialNodes().contains(n)) continue;
			neighbors.add(n);
		}
		return neighbors;
	}
}
