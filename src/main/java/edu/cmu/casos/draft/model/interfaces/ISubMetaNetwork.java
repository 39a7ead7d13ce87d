package edu.cmu.casos.draft.model.interfaces;

import edu.cmu.casos.draft.views.SubMetaNetworkChangeListener;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.List;

/**
 * The selection state of Nodes, Edges, NodeSets and Graphs for a view of a
 * MetaMatrix.
 */
public interface ISubMetaNetwork {

	/**
	 * listens for when the selection state of the nodes, edges, nodesets, or
	 * graphs change.
	 * @param l SubMetaNetworkChangeListener
	 */
	public void addSubMetaNetworkChangeListener(
			SubMetaNetworkChangeListener l);

	/**
	 * Stops listening for when the selection state of the nodes, edges,
	 * nodesets, or graphs change.
	 * @param l SubMetaNetworkChangeListener
	 */
	public void removeSubMetaNetworkChangeListener(
			SubMetaNetworkChangeListener l);

	/**
	 * Selects an OrgNode
	 * @param node OrgNode
     */
	public void selectNode(OrgNode node);

	/**
	 * Deselects an OrgNode
	 * @param node OrgNode
     */
	public void deselectNode(OrgNode node);

	/**
	 * Selects an Nodeset
	 * @param nodeset Nodeset
     */
	public void selectNodeset(Nodeset nodeset);

	/**
	 * Deselects an Nodeset
	 * @param nodeset Nodeset
     */
	public void deselectNodeset(Nodeset nodeset);

	/**
	 * Specifies if a Nodeset is selected.
	 * @param nodeset NodeSet
	 * @return True or false, as to if the Nodeset is selected.
     */
	public boolean isNodesetSelected(Nodeset nodeset);

	/**
	 * Get the MetaMatrix associated with the SubMetaNetwork.
	 * @return MetaMatrix
     */
	public MetaMatrix getOriginalMetaNetwork();

	/**
	 * Selects an Edge
	 * @param edge Edge
     */
	public void selectEdge(Edge edge);

	/**
	 * Deselects an Edge
	 * @param edge Edge
     */
	public void deselectEdge(Edge edge);

	/**
	 * Selects a Graph
	 * @param graph Graph
     */
	public void selectGraph(Graph graph);

	/**
	 * Deselects a graph
	 * @param graph Graph
     */
	public void deselectGraph(Graph graph);

	/**
	 * Specifies if a Graph is selected.
	 * @param graph Graph
	 * @return True or false, as to if the Graph is selected.
     */
	public boolean isGraphSelected(Graph graph);

	/**
	 * Gets a list of all Nodes that are selected.
	 * @return A list of selected nodes.
     */
	public List<OrgNode> getSelectedNodes();

	/**
	 * Gets a list of all Edges that are selected.
	 * @return A list of selected edges.
	 */
	public List<Edge> getSelectedEdges();

}
