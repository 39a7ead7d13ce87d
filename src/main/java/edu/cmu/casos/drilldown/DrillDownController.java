/*
 * Shows a Swing window in which one node of a meta-matrix is drawn as a root vertex, and pressing
 * a vertex opens a menu that adds its neighbors as new vertices linked to it. The controller
 * builds the frame, the mxGraph and its component, then hands the component to the frame and seeds
 * the graph with the first node of the matrix. Every change to the graph is followed by a
 * hierarchical re-layout of the default parent. The frame calls back into the controller for root
 * changes and clipboard copies, and it clears the controller's references through reset when it is
 * disposed.
 */
package edu.cmu.casos.drilldown;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxGraph;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DrillDownController {
    private PreferencesModel pModel;
    private MetaMatrix metaMatrix;
    private mxGraph graph;
    private mxCell rootCell;
    private DrillDownFrame frame;
    private mxGraphComponent graphComponent;

    /**
     * The order matters: the frame must exist before initializeGraph and initMenuBar, because both
     * hand components to it. The graph must exist before setRootNode inserts the first vertex.
     */
    public DrillDownController(MetaMatrix metaMatrix, PreferencesModel pModel) {
        this.pModel = pModel;
        this.metaMatrix = metaMatrix;
        
        this.frame = new DrillDownFrame(metaMatrix, this.pModel, this);
        initializeGraph();
        initMenuBar();
        frame.setVisible(true);
        setRootNode(IteratorUtils.first(metaMatrix.getAllNodes()));
    }
    
    /**
     * Only the matrix, frame and component references are cleared, while graph, rootCell and
     * pModel keep their values; any later expansion reads the now-null metaMatrix.
     */
    public void reset() {
        this.metaMatrix = null;
        this.frame = null;
        this.graphComponent = null;
    }

    private void initMenuBar() {
        // Main Menu Bar
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);
        
        // Copy to clipboard menu
        JMenuItem copyItem = new JMenuItem("Copy to Clipboard");
        fileMenu.add(copyItem);
        copyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frame.copyToClipboard();

			}
		});
        
        // exit/close menu item
        JMenuItem exitItem = new JMenuItem("Close");
        fileMenu.add(exitItem);
        exitItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Closing goes through the frame's dispose, which also calls reset on this
				// controller.
				frame.setVisible(false);
				frame.dispose();;
			}
		});


        frame.setJMenuBar(menuBar);
    }

    /**
     * A mostly hardcoded routine to initialize the jgraph layout
     */
    private void initializeGraph() {

        graph = new mxGraph();


        graphComponent = new mxGraphComponent(graph);
        // A press with any mouse button on a cell opens the popup; a press on empty canvas finds
        // no cell and does nothing.
        graphComponent.getGraphControl().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Object cell = graphComponent.getCellAt(e.getX(), e.getY());

                if (cell != null) {
                    showPopup(e, cell);
                }
            }
        });
        
        graphComponent.setBackground(Color.white);

        frame.loadGraphComponent(graphComponent);
    }

    /**
     * Shows the expansion popup menu for a pressed cell
     */
    private void showPopup(MouseEvent event, final Object cell) {
        JPopupMenu popup = new JPopupMenu();

        // A cell whose value is not an OrgNode, such as an edge with a null value, still gets a
        // popup, but it is empty.
        if (cell instanceof mxCell && ((mxCell) cell).getValue() instanceof OrgNode) {

            final OrgNode node = (OrgNode) ((mxCell) cell).getValue();

            addAllMenuItem(cell, popup, node);

            popup.addSeparator();

            addNodesetMenuItems(cell, popup, node);

        }

        popup.show((Component) event.getSource(), event.getX(), event.getY());

    }

    private void addNodesetMenuItems(Object cell, JPopupMenu popup, OrgNode node) {
        for (Nodeset nodeset : node.getMetaMatrix().getNodesets()) {
            // The count passed is the node's distinct neighbors in this nodeset, so a nodeset
            // entry appears only if the node has a neighbor there.
            addNodesetMenu(cell, popup, nodeset, getNeighborCount(node.getMetaMatrix(), node, nodeset));
        }
    }

    private void addNodesetMenu(final Object cell, JPopupMenu popup, final Nodeset nodeset, int neighborCount) {

        // Will not add menu if no neighbors exist for this node
        if (neighborCount > 0) {
            JMenuItem item = new JMenuItem("  Show links to <" + nodeset.getId() + ">  (" + neighborCount + " nodes)");

            popup.add(item);
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    expandCell(cell, nodeset);
                }
            });
        }
    }

    private void addAllMenuItem(final Object cell, JPopupMenu popup, OrgNode node) {
        // This count comes from the node's own neighbor set, while the expansion below gathers
        // neighbors from the matrix's incoming and outgoing edges.
        Set cons = node.getNeighborNodes();
        JMenuItem item = new JMenuItem("Show links to all nodesets (" + cons.size() + " nodes)");

        popup.add(item);
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                expandCell(cell);
            }
        });
    }

    /**
     * "Expands" a node to its neighbors in the given nodeset
     */
    private void expandCell(Object cell, Nodeset nodeset) {
        final OrgNode node = (OrgNode) ((mxCell) cell).getValue();
        Set<OrgNode> neighbors = new HashSet<>();

        // Nodesets are compared by reference, and collecting into a set means that several edges
        // to the same neighbor yield one vertex.
        for (Edge edge : metaMatrix.getIncomingEdges(node)) {
            if ((edge.getContainer().getSourceNodeset() == nodeset)) {
                neighbors.add(edge.getSourceNode());
            }
        }

        for (Edge edge : metaMatrix.getOutgoingEdges(node)) {
            if ((edge.getContainer().getTargetNodeset() == nodeset)) {
                neighbors.add(edge.getTargetNode());
            }
        }

        // build nodes
        Object parent = graph.getDefaultParent();
        Iterator nodesetNeighbors = neighbors.iterator();
        while (nodesetNeighbors.hasNext()) {
            OrgNode neighbor = (OrgNode) nodesetNeighbors.next();
            // Each neighbor gets a new vertex and an edge from the pressed cell on every call,
            // even if that node is already drawn; the 100,100 position is only a start point,
            // because the re-layout moves it.
            mxCell childCell = (mxCell) graph.insertVertex(parent, neighbor.getId(), neighbor, 100.0, 100.0, 200.0, 25.0);
            graph.insertEdge(parent, null, null, cell, childCell);
        }

        // The root cell is shifted up by 40 before the layout runs; the expansion of all nodesets
        // does not do this.
        Object[] rootCellAsArray = {rootCell};
        graph.moveCells(rootCellAsArray, 0.0, -40.0);

        reLayoutGraph();

    }

    /**
     * "Expands" a node to show all neighbors in all nodesets
     */
    private void expandCell(Object cell) {
        final OrgNode node = (OrgNode) ((mxCell) cell).getValue();
        Set<OrgNode> neighbors = new HashSet<OrgNode>();

        for (Edge edge : metaMatrix.getIncomingEdges(node)) {
            neighbors.add(edge.getSourceNode());
        }


        for (Edge edge : metaMatrix.getOutgoingEdges(node)) {
            neighbors.add(edge.getTargetNode());
        }

        // build nodes
        Object parent = graph.getDefaultParent();
        Iterator nodesetNeighbors = neighbors.iterator();
        while (nodesetNeighbors.hasNext()) {
            OrgNode neighbor = (OrgNode) nodesetNeighbors.next();
            mxCell childCell = (mxCell) graph.insertVertex(parent, neighbor.getId(), neighbor, 100.0, 100.0, 200.0, 25.0);
            graph.insertEdge(parent, null, null, cell, childCell);
        }

        reLayoutGraph();
    }

    public void setRootNode(OrgNode node) {
        trace.out("Drilldown: Setting Root Node to " + node);
        // Removing every child vertex of the default parent clears the drawing, and by mxGraph's
        // default the connected edges go with them, so rootCell is replaced below.
        graph.removeCells(graph.getChildVertices(graph.getDefaultParent()));
        addNodeToGraph(node);
    }

    private void reLayoutGraph() {
        // The second argument is the layout orientation; a fresh layout object is built for each
        // call and applied to every cell under the default parent.
        mxHierarchicalLayout layout = new mxHierarchicalLayout(graph, 1);

        layout.execute(graph.getDefaultParent());
    }

    private void addNodeToGraph(OrgNode node) {
        Object parent = graph.getDefaultParent();
        // The root vertex is 100 wide, so subtracting 50 from half the component width centers it.
        // For example, a width of 800 gives an x of 350, using integer division. The re-layout
        // that follows may then move it.
        rootCell = (mxCell) graph.insertVertex(parent, node.getId(), node,
                graphComponent.getWidth() / 2 - 50,
                50.0, 100.0, 25.0);
        reLayoutGraph();


    }

    public static void setClipboard(Image img) {
        TouchgraphCanvas.ImageSelection imgSel = new TouchgraphCanvas.ImageSelection(img);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
    }

    /**
     * The matrix's neighbors in both directions are filtered to those that belong to the nodeset.
     * For example, with neighbors a and b in one nodeset and c in another, that first nodeset gets
     * a count of 2. A count of 0 hides the nodeset's popup entry.
     */
    public static int getNeighborCount(MetaMatrix metaMatrix, OrgNode node, Nodeset nodeset) {
        Set<OrgNode> neighbors = new HashSet<OrgNode>();

        Set<OrgNode> nbrNodes = metaMatrix.getNeighborNodes(node, MetaMatrix.Direction.BOTH);

        for (OrgNode neighbor : nbrNodes) {
            if (nodeset.containsNode(neighbor)) {
                neighbors.add(neighbor);
            }
        }
        return neighbors.size();
    }
}
