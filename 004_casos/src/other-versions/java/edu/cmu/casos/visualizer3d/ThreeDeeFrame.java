/*
 * Shows a meta-matrix as a 3D force-directed graph in a Swing frame. It falls back to the nodes
 * and edges visible in the 2D visualizer when no meta-matrix is set. Only one frame is kept, in a
 * static field. The static getThreeDeeFrame methods build it and call startUp the first time.
 * Later calls clear its root cluster, swap the meta-matrix and click refreshNodes to reload it.
 * init wires the canvas, toolbar, control panel, menus and force layout, and startUp installs the
 * layout observer and does the first load. startUp3D runs that path under a progress task and
 * returns the frame, or null after an error dialog.
 */
package edu.cmu.casos.visualizer3d;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.UIelements.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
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
	 * The shared frame handed out by both getThreeDeeFrame overloads; it is assigned only there,
	 * on the first call, and reused afterwards.
	 */
	private static ThreeDeeFrame wilma;

	private GraphControl graphControl;
	private java.awt.Component graphCanvas;
	private VisualizerController controller;
	/**
	 * Maps a node id to its graph node so that edges can find their endpoints; loadMetaMatrix
	 * replaces it with a new table on every load.
	 */
	private Hashtable<String, GraphControl.Node> nodeLookup;
	/**
	 * Counts layout notifications other than LAYOUT_FINISHED; when it passes 100 (the 101st
	 * notification) the layout is frozen, recentred and the count restarts at 0.
	 */
	private int counter = 0;

	public Visualizer3DController getVisualizationController() {
		return visualizationController;
	}

	private JButton addnode;
	private JButton refreshNodes;
	
	private static FileOutputStream out;
	private static PrintStream ps;
	private static boolean SaveErrors = false;
	
	public MetaMatrix getMetaMatrix() {
		return metaMatrix;
	}

	

	public OraController getOraController() {
		return oraController;
	}
	
	private Visualizer3DController visualizationController;
	private MetaMatrix metaMatrix = null;
	private OraController oraController;

	/**
	 * Leaves metaMatrix null, so loads take the fallback path that reads the 2D visualizer's
	 * visible nodes and edges; init rethrows any setup failure as a RuntimeException.
	 */
	public ThreeDeeFrame(VisualizerController vc) {
		super(vc.getOraController());

		this.controller = vc;
		this.oraController = vc.getOraController();
		setTitle("Social Insight Visualizer");
		setSize(800, 600);
		String[] choices = { "Choose Maximum", "Take the Average", "Choose Minimum" };
		init();
	}

	/**
	 * If you have a metamatrix this is the call to make
	 * 
	 * @param oc
	 * @param mn
	 */
	public ThreeDeeFrame(OraController oc, MetaMatrix mn) {
		super(oc);
		// Builds its own VisualizerController so that controller is set even when the frame is
		// created from a meta-matrix alone.
		this.controller = new VisualizerController(oc);
		oraController = oc;
		setTitle("Social Insight Visualizer");
		setSize(800, 600);
		this.metaMatrix = mn;

		String[] choices = { "Choose Maximum", "Take the Average", "Choose Minimum" };
		init();
	}

	private void clear() {
		// Empties the root cluster before a reload; without it a second load would add every node
		// and edge again beside the old ones.
		graphControl.getRootCluster().deleteAll();
	}

	/**
	 * @param metaMatrix
	 *            the metaMatrix to set
	 */
	public void setMetaMatrix(MetaMatrix metaMatrix) {
		this.metaMatrix = metaMatrix;
	}

	/**
	 * Works in three passes: first all nodes, each recorded in nodeLookup under its id; then the
	 * edges, whose endpoints are resolved through that table; then colouring. Any exception is
	 * printed and ends the load part way, keeping what was already added.
	 */
	private void loadMetaMatrixOld() {
		GraphControl.Cluster rootCluster = graphControl.getRootCluster();
		try {
			// get all the nodes and add them to the graph
			for (OrgNode n : metaMatrix.getAllNodesList()) {
				GraphControl.Node node = rootCluster.addNode();
				node.setOrgNode(n);
				node.setLabel(n.getTitle());
				nodeLookup.put(n.getId(), node);
			}

			// get the edges and add them to the graph
			for (Edge e : metaMatrix.getAllEdgesList()) {
				// Hashtable.get yields null for an id that was not added in the node pass.
				GraphControl.Node source = nodeLookup.get(e.getSourceId());
				GraphControl.Node target = nodeLookup.get(e.getTargetId());
				rootCluster.addEdge(source, target).setoEdge(e);
			}

			for (OrgNode n : metaMatrix.getAllNodesList()) {
				GraphControl.Node node = nodeLookup.get(n.getId());
				// Colour comes from Defaults, keyed by the type of the node's container, so nodes
				// of the same kind share a colour.
				node.setColour(Defaults.getColorForType(n.getContainer().getType()));
			}

			// A fresh 3D controller over the newly loaded graph on each meta-matrix load; the
			// fallback path below does not touch this field.
			visualizationController = new Visualizer3DController(metaMatrix, graphControl, oraController);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadMetaMatrix() {

		// The new table stops ids from a previous load from resolving edges to nodes that clear()
		// has already deleted.
		nodeLookup = new Hashtable<String, GraphControl.Node>();

		if (metaMatrix != null) {
			loadMetaMatrixOld();
			
		}else{
			System.out.println("This should never happen");
			// fall back to the nodes and edges currently visible in the 2D visualizer
			List visibleNodes = controller.getVisibleDrawableNodeList();
			List visibleEdges = controller.getVisibleDrawableEdgeList();
			GraphControl.Cluster rootCluster = graphControl.getRootCluster();
			try {
				for (TGNode n : (List<TGNode>) visibleNodes) {
					GraphControl.Node node = rootCluster.addNode();
					node.setOrgNode(n.getOrgNode());
					node.setLabel(n.getLabel());
					nodeLookup.put(n.getID(), node);
				}

				for (TGEdge e : (List<TGEdge>) visibleEdges) {
					GraphControl.Node source = nodeLookup.get(((TGNode) e.from).id);
					GraphControl.Node target = nodeLookup.get(((TGNode) e.to).id);
					rootCluster.addEdge(source, target);
				}

				for (TGNode n : (List<TGNode>) visibleNodes) {
					GraphControl.Node node = nodeLookup.get(n.getID());
					// Reuses the 2D border colour, so the 3D view matches the colours shown in the
					// 2D view.
					node.setColour(n.getBorderColor());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The root cluster is frozen while observers are replaced and the graph is loaded.
	 * deleteObservers leaves this as the only observer, so only one counter drives the recentring.
	 * doClick runs the refresh listener synchronously: it loads, then unfreezes.
	 */
	public void startUp() {

		GraphControl.Cluster rootCluster = graphControl.getRootCluster();
		rootCluster.freeze();

		graphControl.deleteObservers();
		graphControl.addObserver(new LayoutObserver() {
			public void update(Observable o, Object arg) {
				// Compared by identity with the LAYOUT_FINISHED constant.
				if (arg == LayoutObserver.LAYOUT_FINISHED) {
					graphControl.centreGraph();
				} else {
					counter++;
					if (counter > 100) {
						graphControl.getRootCluster().freeze();
						graphControl.centreGraph();
						counter = 0;
					}
				}
			}
		});

		refreshNodes.doClick();
		graphControl.getRootCluster().unfreeze();
	}

	/**
	 * Order matters: the GraphControl must exist before its canvas, the toolbar and the menus use
	 * it. The Actions singleton is initialised before MenuBar receives it. The layout engine is
	 * set before the cluster is unfrozen.
	 */
	private void init() {
		try {
			getContentPane().setLayout(new BorderLayout());

			// Any exception in the rest of setup is rethrown, so a half-built frame is never
			// returned.
			graphControl = new GraphControl(400, 400);
			graphCanvas = graphControl.getGraphCanvas();
			Visualizer3DToolbar toolbar = new Visualizer3DToolbar(this, oraController, null);
			toolbar.setGraphControl(graphControl);
			getContentPane().add(toolbar, BorderLayout.NORTH);
			getContentPane().add("Center", graphCanvas);

			ControlPanel cp = new ControlPanel();
			getContentPane().add("South", cp);

			Actions actions = Actions.getInstance();
			actions.init(this, graphControl, cp);

			MenuBar mb = new MenuBar(this, actions, graphControl, cp, false);
			setJMenuBar(mb);

			addnode = new JButton("addnode");
			addnode.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					GraphControl.Cluster aCluster = graphControl.getRootCluster();
					aCluster.addNode();
					aCluster.unfreeze();
				}
			});

			// Only clicked from code (startUp and getThreeDeeFrame); its listener is the single
			// place that runs loadMetaMatrix.
			refreshNodes = new JButton("refresh nodes");
			refreshNodes.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					loadMetaMatrix();
					graphControl.getRootCluster().unfreeze();
				}

			});

			NodeOptionsMenu om = new NodeOptionsMenu(graphCanvas, graphControl, cp, this);
			// getPickListener is static, so the menu clients are set on a listener reached through
			// the class rather than through this graphControl.
			GraphControl.getPickListener().setNodeOptionsClient(om);

			ClusterOptionsMenu com = new ClusterOptionsMenu(graphCanvas, graphControl, cp);
			GraphControl.getPickListener().setClusterOptionsClient(com);

			EdgeOptionsMenu eom = new EdgeOptionsMenu(graphCanvas, graphControl);
			GraphControl.getPickListener().setEdgeOptionsClient(eom);

			GraphControl.Cluster rootCluster = graphControl.getRootCluster();
			// Attaches the default force layout, built from the cluster wrapped by the root
			// cluster.
			rootCluster.setLayoutEngine(ForceLayout.createDefaultForceLayout(rootCluster.getCluster()));


			rootCluster.freeze();
			rootCluster.unfreeze();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	} 

	
	/**
	 * Sets the title of the window to the passed title, adding on the " - ORA
	 * Network Visualizer" to the end. This forces the title of the window to
	 * always end with this phrase. A title such as "myfile.xml" would be
	 * changed to: "myfile.xml - ORA Network Visualizer"
	 * 
	 * @param name
	 *            The name to make the start of the window title.
	 */
	public void setTitle(String name) {
		// The constructors pass "Social Insight Visualizer", giving "Social Insight Visualizer -
		// ORA Network Visualizer"; a null or empty name gives just "ORA Network Visualizer".
		if (null != name && 0 != name.length()) {
			super.setTitle(name + " - ORA Network Visualizer");
		} else {
			super.setTitle("ORA Network Visualizer");
		}
	}

	public VisualizerController getController() {
		return controller;
	}

	public void setController(VisualizerController controller) {
		this.controller = controller;
	}

	/**
	 * The path is built from the image folder, for example "x.png" becomes IMAGE_FOLDER +
	 * "/3dvisualizer/x.png"; Toolkit.getImage loads the image lazily.
	 */
	static public Image getWilmaImage(String imageName) {
		Toolkit kit = Toolkit.getDefaultToolkit();
		return kit.getImage(OraConstants.IMAGE_FOLDER + "/3dvisualizer/" + imageName);
	}

	/**
	 * @return the nodeLookup
	 */
	public Hashtable<String, GraphControl.Node> getNodeLookup() {
		return nodeLookup;
	}

	/**
	 * @return the graphControl
	 */
	public GraphControl getGraphControl() {
		return graphControl;
	}

	
	
	/**
	 * The first call builds the frame from the controller's current meta-matrix and runs startUp.
	 * Later calls reuse it: clear, set the new matrix, then reload through refreshNodes. The frame
	 * keeps the controller it was first built with.
	 */
	public static ThreeDeeFrame getThreeDeeFrame(VisualizerController visualizerController) {
		if (wilma == null) {
			wilma = new ThreeDeeFrame(visualizerController.getOraController(), visualizerController.getCurrentMetaMatrix());
			wilma.startUp();
		} else {
			wilma.clear();
			wilma.setMetaMatrix(visualizerController.getCurrentMetaMatrix());
			wilma.refreshNodes.doClick();
		}
		return wilma;
	}
	
	/**
	 * Same create-or-reuse logic as the overload above, but with a controller and meta-matrix
	 * given directly.
	 */
	public static ThreeDeeFrame getThreeDeeFrame(OraController oc, MetaMatrix mn) {
		if (wilma == null) {
			wilma = new ThreeDeeFrame(oc, mn);
			wilma.startUp();
		} else {
			wilma.clear();
			wilma.setMetaMatrix(mn);
			wilma.refreshNodes.doClick();
		}
		return wilma;
	}
	
	/**
	 * Runs getThreeDeeFrame inside a progress task and shows the frame. An OutOfMemoryError
	 * returns null before setVisible. The return path depends on whether the frame was stored: if
	 * stored, it is returned; if not (for example after OutOfMemoryError on first use), the result
	 * is null. Exceptions show an error dialog, are logged with addEventString, and then null is
	 * returned.
	 */
	public static ThreeDeeFrame startUp3D(final OraController oc, final MetaMatrix mn) {

		UI_SimpleProgressTask<ThreeDeeFrame, Object> uiTask = new UI_SimpleProgressTask<ThreeDeeFrame, Object>(
				oc.getOraFrame(), "ORA is Running", "Running...") {
			ThreeDeeFrame threedee;

			
			@Override
			protected void done() {
			}
			


			@Override
			protected ThreeDeeFrame doInBackground() {
				
				try {
								
					threedee = ThreeDeeFrame.getThreeDeeFrame(oc, mn);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return null;
				}
				threedee.setVisible(true);
				return threedee;
			}
			

			@Override
			public ThreeDeeFrame get() {
				// Returns the field directly, so the result is whatever doInBackground has stored
				// when get is called.
				return threedee;
			}
		};
		uiTask.execute();
		uiTask.setVisible(true);

		try {
			return (ThreeDeeFrame) uiTask.get();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			JOptionPane.showConfirmDialog(oc.getOraFrame(), "There was an error loading the 3D visualizer",
					"Error Opening 3-D visualizer", JOptionPane.OK_OPTION);
			oc.addEventString(e1.toString());
		} catch (ExecutionException e2) {
			e2.printStackTrace();
			JOptionPane.showConfirmDialog(oc.getOraFrame(), "There was an error loading the 3D visualizer",
					"Error Opening 3-D visualizer", JOptionPane.OK_OPTION);
			oc.addEventString(e2.toString());
		} catch (Exception e4) {
			e4.printStackTrace();
			JOptionPane.showConfirmDialog(oc.getOraFrame(), "There was an error loading the 3D visualizer",
					"Error Opening 3-D visualizer", JOptionPane.OK_OPTION);
			oc.addEventString(e4.toString());
		}
		// Reached only after one of the catch blocks, because a successful get returns earlier.
		if (ps != null) {
			ps.close();
		}
		return null;
	}
	
/**
 * Same flow as the overload above, but keyed to the visualizer's controller and frame. The
 * inherited get is used, and caught exceptions are not printed.
 */
public static ThreeDeeFrame startUp3D(final VisualizerController visualizerController) {
		
		UI_SimpleProgressTask<ThreeDeeFrame, Object> uiTask = new UI_SimpleProgressTask<ThreeDeeFrame, Object>(
				visualizerController.getFrame(), "ORA is Running", "Running...") {
			ThreeDeeFrame threedee;

			@Override
			protected void done() {
			}
			
			@Override
			protected ThreeDeeFrame doInBackground() {
				
				try {
								
					threedee = ThreeDeeFrame.getThreeDeeFrame(visualizerController);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return null;
				}
				threedee.setVisible(true);
				return threedee;
			}
		};
		uiTask.execute();
		uiTask.setVisible(true);

		try {
			return (ThreeDeeFrame) uiTask.get();
		} catch (InterruptedException e1) {
			JOptionPane.showConfirmDialog(visualizerController.getFrame(), "There was an error loading the 3D visualizer",
					"Error Opening 3-D visualizer", JOptionPane.OK_OPTION);
			visualizerController.getOraController().addEventString(e1.toString());
		} catch (ExecutionException e2) {
			JOptionPane.showConfirmDialog(visualizerController.getFrame(), "There was an error loading the 3D visualizer",
					"Error Opening 3-D visualizer", JOptionPane.OK_OPTION);
			visualizerController.getOraController().addEventString(e2.toString());
		} catch (Exception e4) {
			JOptionPane.showConfirmDialog(visualizerController.getFrame(), "There was an error loading the 3D visualizer",
					"Error Opening 3-D visualizer", JOptionPane.OK_OPTION);
			visualizerController.getOraController().addEventString(e4.toString());
		}
		if (ps != null) {
			ps.close();
		}
		return null;
	}

}
