package edu.cmu.casos.drilldown;

import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.dialogs.NodeStatusWindow;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;

/**
 * Mediator between DrillDownWindow and the graph: the window forwards mouse, menu, combo box and
 * zoom events here, and this class edits the shared jgraph model and view.
 */
public class DrillDownManager {

    private MetaMatrix metaMatrix;

    //  Maintain a pointer to the DrillDownWindow so we can update it when the
    //  user selects a different root node (e.g. delete existing nodes)
    private DrillDownWindow window;

    //  Maintain a pointer to the GraphView created by the DD_JGraph.
    //  We need to reference this to insert (remove) node (edge) cells
    private GraphLayoutCache graphView;

    //  Keep track of the root node passed to this DrillDownManager
    private OrgNode rootNode;

    //  Keep track of the jgraph created in DrillDown Window
    private DD_JGraph jGraph;

    private GraphModel graphModel;

    private DD_JGraphNodeFactory jGraphNodeFactory = new DD_JGraphNodeFactory();

	//  Keep the scaling limited so that the user can't zoom out beyond this value
	private final double MINIMUM_ZOOM_SCALE = 1e-5;

    private NodeStatusWindow nodeStatusWindow;

    //  Constructor.  Create an DrillDownWindow, pass it a reference to this
    //  DrillDownManager.
    public DrillDownManager(MetaMatrix metaMatrix, PreferencesModel preferences) {
        this.metaMatrix = metaMatrix;

        //  Create the DrillDownWindow GUI.  Pass it a referenmce to this
        //  DrillDownManager since this class contains the action and separation
        //  of DrillDownWindow from all listeners and gui-related processing.
        window = new DrillDownWindow(this, preferences);

        nodeStatusWindow = new NodeStatusWindow(window, preferences);

        //  Keep a reference to the jgraph view and graph model.
        //  These are needed to insert/remove cells
        graphView = window.getGraphView();
        jGraph = window.getJGraph();
        graphModel = window.getGraphModel();

        //  Use the first available node as the root node
        setRootNode( metaMatrix.getNodeset(0).getNode(0) );
    }


    public void handleMouseReleased(MouseEvent e) {
        Object cell = getCell(e);
        if( cell != null ) jGraph.runTreeLayout(cell);
    }

    private Object getCell(MouseEvent e) {
        Point2D.Float wPoint = new Point2D.Float(e.getX(), e.getY());
        return jGraph.getFirstCellForLocation(wPoint.getX(),wPoint.getY());
    }

    public void handleMouseClicked(MouseEvent e) {
        Object found = getCell(e);
        if( !(found instanceof DD_JGraphNode) ) return;
        DD_JGraphNode cell = (DD_JGraphNode) found;
        window.showPopupMenu(e, cell);
    }



    //------------------------------------------------------------
    //  Intra-class calls to this manager from the DrillDownWindow
    //------------------------------------------------------------

    public OrgNode getRootNode( ) {
        return rootNode;
    }

    public JFrame getWindow() {
        return window;
    }

    /**
     * Removes every root cell, nodes and edges alike, before adding the new root, so the graph
     * always restarts with a single vertex.
     */
    public void setRootNode( OrgNode node ) {
        //  Set the new root node for this DrillDownWindow
        //  This involves several steps.
        rootNode = node;

        //  Clear all the existing nodes, irregardless of edges
        graphModel.remove( DefaultGraphModel.getRoots(graphModel) );

        //  Add a new node to the graph
        addNode( rootNode );
    }

    /**
     * Adds one new vertex and edge per neighbor not already linked to this node. A null
     * restrictionNodeset accepts every neighbor. Each added edge reruns the tree layout, so a node
     * with n new neighbors triggers n layouts.
     */
    public void expandNode(DD_JGraphNode jGraphNode, Nodeset restrictionNodeset) {
        //  Add all nodes and edges, checking to see which are already "graphed".
        //  Connecting edges which exist should also be checked for re-entry.
        Set nodesetNodes = ((OrgNode)jGraphNode.getUserObject()).getNeighborNodes();

        //  Run through the Edges at the node to see if the neighbor exists.
        Set existingNodes = getCurrentNeighbors(jGraphNode);

        for( Iterator it = nodesetNodes.iterator(); it.hasNext(); ) {
            OrgNode orgNode = (OrgNode) it.next();

            // Skipping neighbors already at either end of an edge on this port keeps a repeated
            // expand from drawing duplicate vertices for the same OrgNode.
            if( existingNodes.contains(orgNode) == false ) {
                if( restrictionNodeset == null || restrictionNodeset.containsNode(orgNode) ) {
                    addEdge( jGraphNode, orgNode );
                }
            }
        }
    }

    /**
     * Collects the OrgNodes at both ends of every edge on the node's first child port, so the
     * result also contains this node's own OrgNode. Assumes child 0 is a DefaultPort whose parent
     * is a DefaultMutableTreeNode.
     */
    private Set getCurrentNeighbors(DD_JGraphNode jGraphNode) {
        Set nodeSet = new HashSet();

        //  Use the child port of the current GraphCell
        for( Iterator it0 = graphModel.edges( jGraphNode.getChildAt(0) ); it0.hasNext(); ) {
            Edge edge = (Edge) it0.next();
            nodeSet.add(((DefaultMutableTreeNode)(((DefaultPort)edge.getSource()).getParent())).getUserObject());
            nodeSet.add(((DefaultMutableTreeNode)(((DefaultPort)edge.getTarget()).getParent())).getUserObject());
        }
        return nodeSet;
    }

    public void expandNode(DD_JGraphNode jGraphNode) {
        expandNode(jGraphNode, null);
    }

    /**
     * Always creates a fresh vertex for the neighbor, even if that OrgNode is already drawn
     * elsewhere in the graph, so the drawing is a tree rather than a shared graph.
     */
    private void addEdge(DD_JGraphNode jGraphNode, OrgNode orgNode) {
        DD_JGraphNode neighborNode = jGraphNodeFactory.createNode(orgNode);
        DefaultGraphCell[] cells = new DefaultGraphCell[2];

        //  Create and insert the Edge followed by the new Vertex into the model
        DefaultEdge edge = new DD_JGraphEdge("");
        edge.setSource( jGraphNode.getChildAt(0) );
        edge.setTarget( neighborNode.getChildAt(0) );

        cells[0] = neighborNode;
        cells[1] = edge;
        graphView.insert(cells);

        //  Send edge to back so that node labels appear above connecting edges
        graphView.toBack( new Object[]{ edge });

        // Layout is rooted at the expanded node, not the graph root.
        jGraph.runTreeLayout(jGraphNode);
    }

    private void addNode(OrgNode orgNode) {
        //  Add node, no edge
        DefaultGraphCell[] cells = new DefaultGraphCell[1];
        cells[0] = jGraphNodeFactory.createNode(orgNode);

        graphView.insert( cells );

        jGraph.runTreeLayout( cells[0] );
    }

    public GraphLayoutCache getGraphView() {
        return graphView;
    }

    /**
     * Returns each distinct container of this node's neighbors once, in HashSet order.
     */
    public List getNodesetList(OrgNode dd_Node) {
        //  Check the list pf nodes for this node
        Set nodes = dd_Node.getNeighborNodes();
        Set nodesetSet = new HashSet();
        Iterator it = nodes.iterator();
        while( it.hasNext() ) {
            OrgNode neighborNode = (OrgNode) it.next();
            nodesetSet.add(neighborNode.getContainer());
        }
        return new ArrayList(nodesetSet);
    }


    public GraphModel getGraphModel() {
        return graphModel;
    }

    /**
     * Queries edges on the vertex's first child port, where edges are attached.
     */
    public boolean isLeaf(DD_JGraphNode jGraphNode) {
        //  A node without any edges is a leaf
        Iterator it = graphModel.edges( jGraphNode.getChildAt(0) );
        if( it.hasNext() ) return false;
        return true;
    }

    //  Use this to get a list of all the jgraphnodes contained int he drilldown window
    public List getJGraphNodes() {
        return jGraphNodeFactory.getJGraphNodes();
    }

    public MetaMatrix getMetaMatrix() {
        return metaMatrix;
    }

    public void rootNodeListActionPerformed(ActionEvent e) {
        //  Get the user's selection (a OrgNode)
        OrgNode orgNode = (OrgNode) ((JComboBox)e.getSource()).getSelectedItem();

        //  See if OK to destroy current contents
        int response = JOptionPane.showConfirmDialog( window, "Reset drill-down window with root node " + orgNode + "?", "Reset", JOptionPane.OK_CANCEL_OPTION);
        // Only an explicit cancel aborts; closing the dialog returns CLOSED_OPTION and still
        // resets the graph.
        if( response == JOptionPane.CANCEL_OPTION ) return;

        setRootNode( orgNode );
    }


    /**
     * Counts distinct neighbors that belong to nodeset; zero means the window leaves that nodeset
     * out of the popup menu.
     */
    public static int getNeighborCount(OrgNode dd_Node, Nodeset nodeset) {
        Set nodes = dd_Node.getNeighborNodes();

        //  Count up the number of neighbors in the nodeset.
        Set nodeCountingSet = new HashSet();
        for( Iterator it = nodes.iterator(); it.hasNext(); ) {
            OrgNode neighborNode = (OrgNode) it.next();
            if( nodeset.containsNode( neighborNode ) ) nodeCountingSet.add(neighborNode);
        }
        return nodeCountingSet.size();
    }

    public void zoomOutActionPerfomed() {
        zoom( 0.9 );
    }

    public void zoomInActionPerfomed() {
        zoom( 1.1 );
    }

    /**
     * The factor multiplies the current scale, and the result is truncated to four decimals. For
     * example, 1.0 * 1.1 gives 1.1, and 0.12345 truncates to 0.1234. Truncation can reach 0 once
     * the scale drops below 0.0001, and the floor then lifts it to MINIMUM_ZOOM_SCALE.
     */
    private void zoom(double scale) {
		scale = jGraph.getScale() * scale;
		scale = scale - (scale % 0.0001);
		if (scale < MINIMUM_ZOOM_SCALE) scale = MINIMUM_ZOOM_SCALE;
		jGraph.setScale( scale );

		//  Repaint window after scaling image
		window.repaint();
    }

	public void showPropertiesMenuActionPerformed( DD_JGraphNode jgn ) {
		nodeStatusWindow.displayElement( (OrgNode)jgn.getUserObject() );
	}

}
