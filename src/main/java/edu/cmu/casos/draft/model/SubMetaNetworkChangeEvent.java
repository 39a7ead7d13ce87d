/*
 * An event object describing one selection change: a Type tag, the network, and the one element
 * involved, with fields that do not apply left null. The factory methods fill in the fields for
 * each kind of change and take the network from the element itself.
 */
package edu.cmu.casos.draft.model;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

public class SubMetaNetworkChangeEvent  {

	/**
	 * The type tells a listener which source fields are set. EdgeChange sets sourceEdge and
	 * sourceGraph; NodeChange sets sourceNode and sourceNodeset; NodesetChange sets sourceNodeset;
	 * GraphChange sets sourceGraph, or none for the select-all events; MetaNetworkChange sets only
	 * the network.
	 */
	enum Type {
		EdgeChange,
		NodeChange,
		NodesetChange,
		GraphChange,
		MetaNetworkChange
	};

	public final Type type;
	public final MetaMatrix sourceMetaNetwork;
	public final Nodeset sourceNodeset;
	public final Graph sourceGraph;
	public final OrgNode sourceNode;
	public final Edge sourceEdge;

	public SubMetaNetworkChangeEvent(Type type,  MetaMatrix sourceNet, Nodeset srcNs, Graph srcGraph, OrgNode srcNode, Edge srcEdge) {
		this.type = type;
		this.sourceMetaNetwork = sourceNet;
		this.sourceNodeset = srcNs;
		this.sourceGraph = srcGraph;
		this.sourceNode = srcNode;
		this.sourceEdge = srcEdge;
	}

	public static SubMetaNetworkChangeEvent createEdgeChangeEvent(Edge edge) {
		return new SubMetaNetworkChangeEvent(Type.EdgeChange,  edge.getMetaMatrix(), null, edge.getGraph(), null, edge);
	}
	public static SubMetaNetworkChangeEvent createNodeChangeEvent(OrgNode node) {
		return new SubMetaNetworkChangeEvent(Type.NodeChange,  node.getMetaMatrix(), node.getContainer(), null, node, null);
	}
	public static SubMetaNetworkChangeEvent createGraphChangeEvent(Graph graph) {
		return new SubMetaNetworkChangeEvent(Type.GraphChange,  graph.getMetaMatrix(), null, graph, null, null);
	}
	public static SubMetaNetworkChangeEvent createNodesetChangeEvent(Nodeset ns) {
		return new SubMetaNetworkChangeEvent(Type.NodesetChange,  ns.getMetaMatrix(), ns, null, null, null);
	}

	public static SubMetaNetworkChangeEvent createMetaMatrixChangeEvent(MetaMatrix matrix) {
		return new SubMetaNetworkChangeEvent(Type.MetaNetworkChange,  matrix, null, null, null, null);
	}


}
