/*
 * Hosts a 3D force-directed graph view in a frame and fills it from a meta-matrix, or from a
 * visualizer controller's visible nodes and edges when no meta-matrix is set. init builds the
 * canvas, control panel, menus and pick popups, and startUp installs a layout observer and then
 * triggers the first load. A single static instance is shared: the first getThreeDeeFrame call
 * builds and starts it, and later calls clear the graph and reload it through the hidden refresh
 * button. startUp3D runs that work inside a progress task and reports failures in a dialog.
 */
package edu.cmu.casos.visualizer3d;

import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.DrawableFrame;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;
import edu.cmu.casos.visualizer3d.org.wilmascope.control.LayoutObserver;
import edu.cmu.casos.visualizer3d.org.wilmascope.forcelayout.ForceLayout;
import edu.cmu.casos.visualizer3d.org.wilmascope.gui.Actions;
import edu.cmu.casos.visualizer3d.org.wilmascope.gui.ClusterOptionsMenu;
import edu.cmu.casos.visualizer3d.org.wilmascope.gui.ControlPanel;
import edu.cmu.casos.visualizer3d.org.wilmascope.gui.EdgeOptionsMenu;
import edu.cmu.casos.visualizer3d.org.wilmascope.gui.MenuBar;
import edu.cmu.casos.visualizer3d.org.wilmascope.gui.NodeOptionsMenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class ThreeDeeFrame extends DrawableFrame {
    /**
     * Shared instance used by the getThreeDeeFrame factories; null until the first call.
     */
    public static ThreeDeeFrame wilma;
    private GraphControl graphControl;
    private Component graphCanvas;
    private VisualizerController controller;
    /**
     * Maps generateKey strings to graph nodes, rebuilt from scratch on each loadMetaMatrix.
     */
    private Hashtable<String, GraphControl.Node> nodeLookup;
    /**
     * Counts layout updates seen by the observer installed in startUp.
     */
    private int counter = 0;
    private JButton addnode;
    private JButton refreshNodes;
    private static FileOutputStream out;
    private static PrintStream ps;
    private static boolean SaveErrors = false;
    private Visualizer3DController visualizationController;
    private MetaMatrix metaMatrix = null;
    private OraController oraController;

    public Visualizer3DController getVisualizationController() {
        return visualizationController;
    }

    public MetaMatrix getMetaMatrix() {
        return metaMatrix;
    }

    public OraController getOraController() {
        return oraController;
    }

    /**
     * metaMatrix stays null here, so a load takes the visible-node branch of loadMetaMatrix.
     */
    public ThreeDeeFrame(VisualizerController controller) {
        super(controller.getOraController());
        this.controller = controller;
        this.oraController = controller.getOraController();
        this.setTitle("Social Insight Visualizer");
        this.setSize(800, 600);
        String[] s = new String[3] ;
        s[0] = "Choose Maximum" ;
        s[1] = "Take the Average" ;
        s[2] = "Choose Minimum" ;
        this.init();
    }

    public ThreeDeeFrame(OraController controller, MetaMatrix metaMatrix) {
		super(controller);
        this.controller = new VisualizerController(controller);
        this.oraController = controller;
        this.setTitle("Social Insight Visualizer");
        this.setSize(800, 600);
        this.metaMatrix = metaMatrix;
        String[] s = new String[3] ;
        s[0] = "Choose Maximum" ;
        s[1] = "Take the Average" ;
        s[2] = "Choose Minimum" ;
        this.init();
    }

    /**
     * Run before each reload on the shared instance so the new nodes are not added beside the old
     * ones.
     */
    private void clear() {
        graphControl.getRootCluster().deleteAll();
    }

    public void setMetaMatrix(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
    }

	/**
	 * A container with id "agent" and a node "a1" give "agent:a1", so equal node ids in different
	 * containers map to different keys.
	 */
	private String generateKey(OrgNode node) {
		return node.getContainer().getId() + ":" + node.getId();
	}

    /**
     * All nodes are added before any edge, since edge endpoints are looked up in nodeLookup. Any
     * exception is printed and stops the load partway, leaving whatever was added so far.
     */
    private void loadMetaMatrixOld() {
        GraphControl.Cluster rootCluster = graphControl.getRootCluster();
        GraphControl.Node n1;
        try {
		    // add the nodes
            for (OrgNode node : metaMatrix.getAllNodes()) {
                n1 = rootCluster.addNode();
                n1.setOrgNode(node);
                n1.setLabel(node.getTitle());
                //key will be "container id:node id"
                nodeLookup.put(generateKey(node), n1);
            }

		    // add the edges
            for (Edge edge : metaMatrix.getAllEdges()) {
				// Each new edge keeps its source Edge through setoEdge, tying the 3D edge back to
				// the meta-matrix.
				rootCluster.addEdge(nodeLookup.get(generateKey(edge.getSourceNode())),
                        nodeLookup.get(generateKey(edge.getTargetNode()))).setoEdge(edge);
            }

		    // set colors for the nodes
            for (OrgNode node : metaMatrix.getAllNodes()) {
				nodeLookup.get(generateKey(node)).setColour(
						Defaults.getColorForType(node.getContainer().getType()));
            }

			// A new Visualizer3DController is built on every load, so it sees only the graph just
			// loaded.
			visualizationController = new Visualizer3DController(metaMatrix, graphControl, oraController);
			visualizationController.createNodeLookup();
			visualizationController.setFrame(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gets a new lookup table on every call; with a meta-matrix set, the whole load is delegated
     * and the visible-node path below is skipped.
     */
    private void loadMetaMatrix() {
        nodeLookup = new Hashtable<String, GraphControl.Node>();
        if (this.metaMatrix != null) {
            loadMetaMatrixOld();
            return;
        }
        System.out.println("This should never happen");

        List<TGNode> visibleNodes = controller.getVisibleDrawableNodeList();
        List<TGEdge> visibleEdges = controller.getVisibleDrawableEdgeList();

        GraphControl.Cluster rootCluster = graphControl.getRootCluster();
        GraphControl.Node n1;

        try {
		    // add the nodes
            for (TGNode node : visibleNodes) {
                n1 = rootCluster.addNode();
                n1.setOrgNode(node.getOrgNode());
                n1.setLabel(node.getLabel());
                //key will be "container id:node id"
                nodeLookup.put(generateKey(node.getOrgNode()), n1);
            }

		    // add the edges
            for (TGEdge edge : visibleEdges) {
                rootCluster.addEdge(nodeLookup.get(generateKey(edge.from.getOrgNode())),
                        nodeLookup.get(generateKey(edge.to.getOrgNode())));
            }

		    // set colors for the nodes
            for (TGNode node : visibleNodes) {
                // Node colour here comes from the drawable node's border colour rather than from
                // its type.
                nodeLookup.get(node.getID()).setColour(node.getBorderColor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Freezes the layout while the observer is swapped; deleteObservers first means repeated
     * startUp calls do not stack counters.
     */
    public void startUp() {
        graphControl.getRootCluster().freeze();

        graphControl.deleteObservers();
        graphControl.addObserver(new LayoutObserver() {
            public void update(Observable obs, Object arg) {
                // Only updates other than the finished signal are counted, compared by reference.
                if (arg != LayoutObserver.LAYOUT_FINISHED) {
                    counter++;
                    // On the 101st counted update the layout is frozen and centred, and counting
                    // starts again from zero.
                    if (counter > 100) {
                        graphControl.getRootCluster().freeze();
                        graphControl.centreGraph();
                        counter = 0;
                    }
                }
            }
        }
        );
        // doClick runs the refresh listener in this call, so the graph is loaded before the final
        // unfreeze restarts the layout.
        refreshNodes.doClick();
        graphControl.getRootCluster().unfreeze();
    }

    /**
     * graphControl must exist before its canvas, the Actions instance and the menu bar are built
     * from it. The addnode and refresh buttons are never placed in the content pane; they are only
     * fired through doClick.
     */
    private void init() {
        try {
            getContentPane().setLayout(new BorderLayout());
            graphControl = new GraphControl(400, 400);
            graphCanvas = graphControl.getGraphCanvas();
            getContentPane().add("Center", graphCanvas);

            ControlPanel controlPanel = new ControlPanel();
            getContentPane().add("South", controlPanel);
            Actions instance = edu.cmu.casos.visualizer3d.org.wilmascope.gui.Actions.getInstance();
            instance.init(this, graphControl, controlPanel);
            setJMenuBar(new MenuBar(this, instance, graphControl, controlPanel, false));


            addnode = new JButton("addnode");
            addnode.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl.Cluster rootCl = graphControl.getRootCluster();
                    rootCl.addNode();
                    rootCl.unfreeze();
                }
            });

            refreshNodes = new JButton("refresh nodes");
            refreshNodes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    loadMetaMatrix();
                    graphControl.getRootCluster().unfreeze();
                }
            });

            // The pick listener is reached statically through GraphControl, so these popup menus
            // are set again on each frame built.
            GraphControl.getPickListener().setNodeOptionsClient(new NodeOptionsMenu(graphCanvas, graphControl, controlPanel, this));
            GraphControl.getPickListener().setClusterOptionsClient(new ClusterOptionsMenu(graphCanvas, graphControl, controlPanel));
            GraphControl.getPickListener().setEdgeOptionsClient(new EdgeOptionsMenu(graphCanvas, graphControl));

            edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl.Cluster rootCl = graphControl.getRootCluster();

            // The freeze and unfreeze right after setting the force layout restart it with the new
            // engine.
            rootCl.setLayoutEngine(ForceLayout.createDefaultForceLayout(rootCl.getCluster()));
            rootCl.freeze();
            rootCl.unfreeze();

        } catch (Exception e) {
            // Rethrown, so a half-built frame is never returned.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void setVisible(boolean vis) {
        // deliberately a no-op
    }

    /**
     * A null or empty name gives "ORA Network Visualizer", and "Social Insight Visualizer" from
     * the constructors gives "Social Insight Visualizer - ORA Network Visualizer".
     */
    public void setTitle(String filename) {
        if (filename == null || filename.length() == 0) {
            filename = "ORA";
            super.setTitle(filename + " Network Visualizer");
        } else
            super.setTitle(filename + " - " + "ORA" + " Network Visualizer");
    }


    public VisualizerController getController() {
        return controller;
    }

    public void setController(VisualizerController controller) {
        this.controller = controller;
    }

    /**
     * Builds the image path by string concatenation under the image folder's 3dvisualizer
     * directory.
     */
    public static Image getWilmaImage(String url) {
        return Toolkit.getDefaultToolkit().getImage(OraConstants.IMAGE_FOLDER + "/3dvisualizer/" + url);
    }

    public Hashtable<String, GraphControl.Node> getNodeLookup() {
        return nodeLookup;
    }

    public GraphControl getGraphControl() {
        return graphControl;
    }

    /**
     * The first call builds and starts the frame from the controller's current meta-matrix; later
     * calls reload it instead.
     */
    public static ThreeDeeFrame getThreeDeeFrame(VisualizerController controller) {
        if (wilma == null) {
			wilma = new ThreeDeeFrame(controller.getOraController(),
					controller.getCurrentMetaMatrix());
            wilma.startUp();

        } else {
            wilma.clear();
            wilma.setMetaMatrix(controller.getCurrentMetaMatrix());
            // Clicking refresh reruns loadMetaMatrix with the new meta-matrix and unfreezes the
            // layout.
            wilma.refreshNodes.doClick();
        }
        return wilma;
    }

    public static ThreeDeeFrame getThreeDeeFrame(OraController controller, MetaMatrix mn) {
        if (wilma == null) {
			wilma = new ThreeDeeFrame(controller,mn);
            wilma.startUp();

        } else {
            wilma.clear();
            wilma.setMetaMatrix(mn);
            wilma.refreshNodes.doClick();
        }
        return wilma;
    }

    /**
     * Loads the shared frame inside a progress task shown over the main window. Because get is
     * overridden to return the field, task.get returns whatever frame the background work has
     * stored, or null after an OutOfMemoryError.
     */
    public static ThreeDeeFrame startUp3D(final OraController controller, final MetaMatrix mn) {
        UI_SimpleProgressTask<ThreeDeeFrame, Object> task = new UI_SimpleProgressTask<ThreeDeeFrame, Object>(controller.getOraFrame(), "ORA is Running", "Running...") {
            ThreeDeeFrame threedee;

            @Override
            protected ThreeDeeFrame doInBackground() {
                try {
					threedee = ThreeDeeFrame.getThreeDeeFrame(controller, mn);
                } catch (OutOfMemoryError oome) {
                    oome.printStackTrace();
                    return null;
                }
                threedee.setVisible(true);
                return threedee;
            }

            @Override
            public ThreeDeeFrame get() {
                return threedee;
            }

            @Override
            protected void done() {

            }
        };
        task.execute();
        task.setVisible(true);
        try {
            return task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Option type 0 is JOptionPane.YES_NO_OPTION; the error is also logged to the
            // controller's event list.
            JOptionPane.showConfirmDialog(controller.getOraFrame(),
                    "There was an error loading the 3D visualizer", "Error Opening 3-D visualizer", 0);
            controller.addEventString(e.toString());
        } catch (ExecutionException e) {
            e.printStackTrace();
            JOptionPane.showConfirmDialog(controller.getOraFrame(),
                    "There was an error loading the 3D visualizer", "Error Opening 3-D visualizer", 0);
            controller.addEventString(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showConfirmDialog(controller.getOraFrame(),
                    "There was an error loading the 3D visualizer", "Error Opening 3-D visualizer", 0);
            controller.addEventString(e.toString());
        }
        // Reached only when task.get throws; closes the static stream if it has been opened.
        if (ps != null) {
            ps.close();
        }
        return null;
    }

    /**
     * Same flow as the meta-matrix variant, but get is not overridden, and errors are shown and
     * logged without printing a stack trace.
     */
    public static ThreeDeeFrame startUp3D(final VisualizerController controller) {

        UI_SimpleProgressTask<ThreeDeeFrame, Object> task = new UI_SimpleProgressTask<ThreeDeeFrame, Object>(controller.getFrame(), "ORA is Running", "Running...") {
            ThreeDeeFrame threedee;

            @Override
            protected ThreeDeeFrame doInBackground() {
                try {
                    threedee = ThreeDeeFrame.getThreeDeeFrame(controller);
                } catch (OutOfMemoryError oome) {
                    oome.printStackTrace();
                    return null;
                }
                threedee.setVisible(true);
                return threedee;
            }

            @Override
            protected void done() {

            }
        };
        task.execute();
        task.setVisible(true);
        try {
            return task.get();
        } catch (InterruptedException e) {
            JOptionPane.showConfirmDialog(controller.getFrame(),
                    "There was an error loading the 3D visualizer", "Error Opening 3-D visualizer", 0);
            controller.getOraController().addEventString(e.toString());
        } catch (ExecutionException e) {
            JOptionPane.showConfirmDialog(controller.getFrame(),
                    "There was an error loading the 3D visualizer", "Error Opening 3-D visualizer", 0);
            controller.getOraController().addEventString(e.toString());
        } catch (Exception e) {
            JOptionPane.showConfirmDialog(controller.getFrame(),
                    "There was an error loading the 3D visualizer", "Error Opening 3-D visualizer", 0);
            controller.getOraController().addEventString(e.toString());
        }
        if (ps != null) {
            ps.close();
        }
        return null;

    }

}
