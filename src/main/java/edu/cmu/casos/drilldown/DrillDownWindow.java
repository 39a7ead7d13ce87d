package edu.cmu.casos.drilldown;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;

import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;

/**
 * Frame owning the jgraph model and view. All event handling is forwarded to the DrillDownManager
 * passed in, which reads the model, view and jgraph back through the getters.
 */
public class DrillDownWindow extends CasosFrame {

	private static final long serialVersionUID = 1L;

    private final DD_JGraph jgraph;
    /**
     * The view wraps this same model, so cells inserted through graphView show up in graphModel
     * queries made by the manager.
     */
    private final GraphModel graphModel = new DefaultGraphModel();
    private final GraphLayoutCache graphView = new GraphLayoutCache(graphModel, new DD_CellViewFactory() );

    //  Reference to the DrillDownManager used to invoke (pass events) from GUI
    //  to class
    private final DrillDownManager manager;

    //  Constructor: Create model and view.
    //  pass a reference to the DrillDownManager to allow action/control
    //  processing to be separate from from GUI
    public DrillDownWindow( DrillDownManager manager, PreferencesModel preferences ) {
    	// The manager is stored before the jgraph is built because DD_JGraph and the interface
    	// listeners call back into it. The manager's own fields are not yet set at this point,
    	// since its constructor is still running.
    	super( preferences );
        this.manager = manager;

        jgraph = new DD_JGraph(graphModel, graphView, manager);
        createInterface();
        setToolTipDelay();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        restorePreferredLocation();
    }

    //  Set the tooltip to the displayed immediately after the cursor hovers over the component
    //  for long duration (setDismissDelay).
    private void setToolTipDelay() {
        int themilliseconds = 100;
        ToolTipManager.sharedInstance().setInitialDelay( themilliseconds );

        themilliseconds = 50000;
        ToolTipManager.sharedInstance().setDismissDelay(themilliseconds );
    }

    private void createInterface() {
        setBackground(Color.white);
        setBounds(0, 0, 600, 600);
        setTitle("Drill Down");

        Box controls = new Box(BoxLayout.X_AXIS);

        createRootNodeControls( controls );
        controls.add( Box.createHorizontalStrut(10));
        
        JButton zoomIn = new JButton(" + ");
        controls.add(zoomIn);
        zoomIn.setToolTipText("Zoom In");
        zoomIn.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                manager.zoomInActionPerfomed();
            }
        });

        JButton zoomOut = new JButton(" - ");
        controls.add(zoomOut);
        zoomOut.setToolTipText("Zoom Out");
        zoomOut.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                manager.zoomOutActionPerfomed();
            }
        });

		controls.setBorder(new EmptyBorder(5,5,5,5));

		Container content = getContentPane();
		content.setBackground(Color.WHITE);
		content.setLayout(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane(jgraph);

		content.add(WindowUtils.wrapLeft(controls), BorderLayout.NORTH );
		content.add(scrollPane, BorderLayout.CENTER );
    }

    /**
     * The combo box lists every node in the meta-matrix. Its action listener fires on each
     * selection change and asks for confirmation before the graph is reset.
     */
    private void createRootNodeControls( Box box ) {
        JLabel label0 = new JLabel("Select a new root node: ");

        //  Create the list of all nodes contained in the metaMatrix
        List nodesetNodeList = manager.getMetaMatrix().getAllNodesList();

        //  List box for root node selection goes here
        Vector v = new Vector(nodesetNodeList);
        JComboBox rootNodeList = new JComboBox(v);
        rootNodeList.setMaximumRowCount(50);
        rootNodeList.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                manager.rootNodeListActionPerformed(e);
            }
        });

        box.add(label0);
        box.add(rootNodeList);
    }

    public DD_JGraph getJGraph() {
        return jgraph;
    }

    public GraphLayoutCache getGraphView() {
        return graphView;
    }

    //  Called by Manager to get the graph model which it needs
    //  to query for connecting edges of nodes.
    public GraphModel getGraphModel() {
        return graphModel;
    }

    /**
     * Menu order is "all" first, then properties, then one item per nodeset that has at least one
     * neighbor. The chosen cell is captured as final so the listeners act on the node that was
     * clicked.
     */
    public void showPopupMenu(MouseEvent e, final DD_JGraphNode jgn) {
        JPopupMenu popupMenu = new JPopupMenu();

        //  Use this node's organization node to query for its neighbors and node sets
        final OrgNode dd_Node = (OrgNode) jgn.getUserObject();

        addAllMenuItem(jgn, popupMenu, dd_Node);

		JMenuItem nodePropertiesMenuItem = new JMenuItem("Show properties");
		popupMenu.add(nodePropertiesMenuItem);
		nodePropertiesMenuItem.addActionListener(	new ActionListener() {
														public void actionPerformed(ActionEvent e) {
															manager.showPropertiesMenuActionPerformed( jgn );
														}
													}
												);

        addNodesetMenuItems(jgn, popupMenu, dd_Node);

        popupMenu.show((Component)e.getSource(), e.getX(), e.getY());
    }

    private void addNodesetMenuItems(final DD_JGraphNode jgn, JPopupMenu popupMenu, OrgNode dd_Node) {
        //  Add a menu item for the nodeset (label) and
        //  the number of nodes for each choice
        for( Iterator it = dd_Node.getMetaMatrix().getNodesets().iterator(); it.hasNext(); ) {
            final Nodeset nodeset = (Nodeset) it.next();
            addNodesetMenu(jgn, popupMenu, nodeset, DrillDownManager.getNeighborCount(dd_Node, nodeset) );
        }
    }

    /**
     * Nodesets with no neighbors get no menu entry, so the menu never offers an expand that would
     * add nothing.
     */
    private void addNodesetMenu(final DD_JGraphNode jgn, JPopupMenu popupMenu, final Nodeset nodeset, final int nnodes) {
        if( nnodes > 0 ) {
            //  Add this one to the menu item
            JMenuItem menuItem = new JMenuItem("  Show links to <" + nodeset.getId() + ">  (" + nnodes + " nodes)");
            popupMenu.add(menuItem);

            //  Add the neighbor nodes of this nodeset
            menuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        manager.expandNode(jgn, nodeset);
                    }
                }
            );
        }
    }


    /**
     * The count shown is every neighbor, including ones already drawn, so it can be larger than
     * the number of nodes an expand actually adds.
     */
    private void addAllMenuItem(final DD_JGraphNode jgn, JPopupMenu popupMenu, OrgNode dd_Node) {
        Set nodes = dd_Node.getNeighborNodes();
        int nodesize = nodes.size();

        JMenuItem menuItem = new JMenuItem("Show links to all node classes (" + nodesize + " nodes)");
        popupMenu.add(menuItem);

        //  Add all nodes
        menuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        manager.expandNode(jgn);
                    }
                }
 		);
    }
}
