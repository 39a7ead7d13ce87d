/*
 * Swing dialog where the user picks nodes and options, then sees the sphere of influence (ego
 * network) of those nodes. It works in one of two modes, chosen by which controller the
 * constructor sets. With a visualizer controller, every option change or key-set selection calls
 * run(), which asks the open visualizer to show the sphere at once. Without one, the Run button
 * calls oraRun(), which narrows a meta-matrix to the chosen nodesets, computes the ego
 * sub-networks and opens a new visualizer on the result. Each constructor sets nodeSelector and
 * keySetModel before initialize() builds the controls, and setVisible(true) resets the selection
 * every time the dialog opens.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.algorithms.SubMetaMatrix;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own key-set model, so selecting or deselecting nodes in the selector goes through
 * keySetSelectionPerformed and on to run().
 */
public class SphereOfInfluenceDialog extends CasosDialog implements IKeySetSelectionListener<OrgNode> {
	/**
	 * Non-null only in the visualizer constructor; run(), addAlters, updateNodesetPanel and the
	 * radio-button listeners check it for null to choose between live visualizer mode and ORA
	 * mode.
	 */
	private final VisualizerController visualizerController;
	/**
	 * Null in visualizer mode; oraRun and updateNodesetPanel use it to reach the dataset's
	 * selected parent meta-matrix.
	 */
	protected final OraController oraController;
	protected NodeSelectorTabbedComponent nodeSelector;
	protected final KeySetModel<OrgNode> keySetModel;
	protected LabeledSpinnerComponent pathLengthSpinner;
	/**
	 * Despite the field name this is a radio button, grouped with autoCenterBox so at most one of
	 * the two is selected.
	 */
	protected JRadioButton autoZoomCheckBox;
	protected JRadioButton autoCenterBox;
	protected JCheckBox altersConnectionsCheckBox;
	private JCheckBox onlyCommonAltersCheckBox;
	private JCheckBox useOutEdgesCheckBox;
	private JCheckBox useInEdgesCheckBox;
	/**
	 * Created only when visualizerController is non-null, so it stays null in every ORA-mode
	 * constructor.
	 */
	protected JCheckBox operateOnlyOnVisibleCheckBox;
	protected EntitySetSelectionPanel entitySetSelectionPanel;
	protected KeySetVisualizerController keySetController;
	protected KeySetNodeController oraKeySetController;
	/**
	 * Optional; when set, it replaces the dataset's selected parent meta-matrix in both oraRun and
	 * updateNodesetPanel.
	 */
	private MetaMatrix matrix;
	protected static final String nodesetSelectionTooltip = "<html>Use this options to show only certain nodes <br>when viewing the sphere of influence.";

	/**
	 * Visualizer mode: initialize(false) leaves out the Run and Close buttons, because results are
	 * pushed to the visualizer as options change.
	 */
	public SphereOfInfluenceDialog(VisualizerFrame visualizerFrame, PreferencesModel preferencesModel) {
		super(visualizerFrame, false, preferencesModel);
		visualizerController = visualizerFrame.getController();
		oraController = null;
		this.nodeSelector = KeySetVisualizerController.createSelectorComponentForVisualizer(visualizerFrame.getController(), this);
		keySetController = new KeySetVisualizerController(nodeSelector.getKeySetModel(), visualizerController);
		keySetModel = nodeSelector.getKeySetModel();
		initialize(false);
	}

	/**
	 * When includeRun is false this constructor does not call initialize, so the option controls,
	 * listener registration and button row are not built here.
	 */
	public SphereOfInfluenceDialog(CasosFrame frame, OraController oraController, boolean includeRun) {
		super(frame, false, frame.getPreferencesModel());
		this.oraController = oraController;
		visualizerController = null;
		this.nodeSelector = NodeSelectorDialogComponent.createBasicNodeSelectorComponent(oraController, this);
		oraKeySetController = new KeySetNodeController(nodeSelector.getKeySetModel());
		((NodeSelectorDialogComponent) nodeSelector).removeSouthPanel();
		keySetModel = nodeSelector.getKeySetModel();
		if (includeRun) {
			initialize(true);
		}
	}

	public SphereOfInfluenceDialog(OraFrame oraFrame, PreferencesModel preferencesModel) {
		super(oraFrame, false, preferencesModel);
		oraController = oraFrame.getController();
		visualizerController = null;
		nodeSelector = NodeSelectorDialogComponent.createBasicNodeSelectorComponent(oraFrame.getController(), this);
		oraKeySetController = new KeySetNodeController(nodeSelector.getKeySetModel());
		((NodeSelectorDialogComponent) nodeSelector).removeSouthPanel();
		keySetModel = nodeSelector.getKeySetModel();
		initialize(true);
	}

	public SphereOfInfluenceDialog(OraController oraController, JFrame parent, PreferencesModel preferencesModel, MetaMatrix matrix) {
		super(parent, false, preferencesModel);
		this.oraController = oraController;
		visualizerController = null;
		this.matrix = matrix;
		// Passing the matrix's nodesets limits the selector to nodes of that matrix rather than
		// the dataset's current one.
		nodeSelector = NodeSelectorDialogComponent.createBasicNodeSelectorComponent(oraController, this, matrix.getNodesets());
		oraKeySetController = new KeySetNodeController(nodeSelector.getKeySetModel());
		((NodeSelectorDialogComponent) nodeSelector).removeSouthPanel();
		keySetModel = nodeSelector.getKeySetModel();
		initialize(true);
	}

	public SphereOfInfluenceDialog(OraFrame oraFrame, PreferencesModel preferencesModel, MetaMatrix matrix) {
		super(oraFrame, false, preferencesModel);
		oraController = oraFrame.getController();
		visualizerController = null;
		this.matrix = matrix;
		nodeSelector = NodeSelectorDialogComponent.createBasicNodeSelectorComponent(oraFrame.getController(), this, matrix.getNodesets());
		oraKeySetController = new KeySetNodeController(nodeSelector.getKeySetModel());
		((NodeSelectorDialogComponent) nodeSelector).removeSouthPanel();
		keySetModel = nodeSelector.getKeySetModel();
		initialize(true);
	}

	protected void initialize(boolean includeRunButton) {
		setTitle("Sphere of Influence (Ego Network)");
		// Registered before any control exists, so selection changes reach
		// keySetSelectionPerformed from the start.
		keySetModel.addKeySetSelectionListener(this);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));

		// Options go in a vertical box at the top, the node selector fills the center, and the
		// optional Run/Close row sits at the bottom right.
		Box box = new Box(BoxLayout.PAGE_AXIS);
		createTopSubCommands(box);
		panel.add(box, BorderLayout.NORTH);

		panel.add(nodeSelector, BorderLayout.CENTER);
		if (includeRunButton) {
			Box box2 = Box.createHorizontalBox();
			createButtons(box2);
			panel.add(WindowUtils.wrapRight(box2), BorderLayout.SOUTH);
		}

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Close only hides the dialog, so its selections and options survive until the next
	 * setVisible(true) clears the selection; Run starts the ORA-mode computation.
	 */
	protected void createButtons(Box box) {
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JButton runButton = new JButton("Run");
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				oraRun();
			}
		});
		box.add(closeButton);
		box.add(runButton);
	}

	/**
	 * Because both radio buttons share one ButtonGroup, at most one of centering or zooming
	 * happens here; the zoom is delayed by 50 before running.
	 */
	private void finishDisplay(final VisualizerController visualizer) {
		boolean doAutoZoom = autoZoomCheckBox.isSelected();
		final boolean doAutoCenter = autoCenterBox.isSelected();
		if (doAutoCenter) {
			visualizer.centerSelectedNode();
		}
		if (doAutoZoom) {
			visualizer.doAutoZoomLater(50);
		}
	}

	/**
	 * Run only appears when initialize(true) was called, which every ORA-mode constructor that
	 * calls initialize does, so oraKeySetController is set whenever this runs.
	 */
	private void oraRun() {
		List<OrgNode> selectedItems = oraKeySetController.getSelectedItems();
		// With no selected nodes the user gets an error dialog and nothing is computed.
		if (selectedItems.size() == 0) {
			JOptionPane.showMessageDialog(this, "<html>Please select one or more nodes.", "No Nodes Selected", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (oraController != null) {
			MetaMatrix m = this.oraController.getDatasetController().getSelectedParentMetaMatrix();
			if (this.matrix != null) {
				m = this.matrix;
			}
			OrgNode[] gen = new OrgNode[selectedItems.size()];
			gen = selectedItems.toArray(gen);
			// First narrow the meta-matrix to the nodesets ticked in the panel, while forcing the
			// selected ego nodes to stay even if their nodeset is not ticked.
			SubMetaMatrix searchManager = new SubMetaMatrix(m);
			searchManager.setIncludeNodesets(entitySetSelectionPanel.getSelectedNodesets());
			searchManager.setMustIncludeNodes(selectedItems);
			m = searchManager.compute();
			// The radius comes from the spinner (0 to 100), and the four checkboxes pick alter
			// linking, intersection of spheres, and whether out-links, in-links or both count as
			// adjacency; for example radius 2 with only out-links set follows links leaving each
			// ego up to two steps.
			final Algorithms.SubMetaMatrix subMatrix = Algorithms.computeEgoSubNetworks(m, gen, pathLengthSpinner.getValue(),
					altersConnectionsCheckBox.isSelected(), onlyCommonAltersCheckBox.isSelected(), useOutEdgesCheckBox.isSelected(),
					useInEdgesCheckBox.isSelected());

			// The returned node and edge sets index into the narrowed matrix m, so the sub-matrix
			// must be cut from m and not from the unfiltered matrix.
			MetaMatrix epMetaMatrix = MetaMatrix.getSubMatrix(m, subMatrix.nodes, subMatrix.edges);

			try {
				final VisualizerController visualizer = VisualizerFactory.createVisualizer(epMetaMatrix, null, oraController, true, true);

				// Centering and zooming are queued on the Swing event thread so they run after the
				// new visualizer has been created.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						finishDisplay(visualizer);
					}
				});

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Every checkbox here calls run(), which does nothing unless the dialog is visible and a
	 * visualizer controller exists; in ORA mode the values are read only when Run is pressed.
	 */
	protected void addAlters(Box box) {
		altersConnectionsCheckBox = new JCheckBox("Hide connections between levels");
		altersConnectionsCheckBox
				.setToolTipText("<html>&nbsp;If checked all of the links between the alters of the selected entity will be displayed.<br>&nbsp;If not checked only links directly on the shortest path to the selected entity will be displayed.");
		altersConnectionsCheckBox.setEnabled(true);
		box.add(altersConnectionsCheckBox);
		altersConnectionsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				run();
			}
		});
		box.add(Box.createVerticalStrut(3));

		onlyCommonAltersCheckBox = new JCheckBox("Hide nodes not connected to all selected entities");
		onlyCommonAltersCheckBox
				.setToolTipText("<html>Only show the nodes that are in every sphere of influence.<br>This is similar to the intersection.");
		box.add(onlyCommonAltersCheckBox);
		onlyCommonAltersCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				run();
			}
		});

		// Out-links and in-links both start checked.
		useOutEdgesCheckBox = new JCheckBox("Use out-links to determine adjacency", true);
		useOutEdgesCheckBox.setToolTipText("<html>Use out-links from the ego node when finding adjacent nodes.");
		box.add(useOutEdgesCheckBox);
		useOutEdgesCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				run();
			}
		});

		useInEdgesCheckBox = new JCheckBox("Use in-links to determine adjacency", true);
		useInEdgesCheckBox.setToolTipText("<html>Use in-links from the ego node when finding adjacent nodes.");
		box.add(useInEdgesCheckBox);
		useInEdgesCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				run();
			}
		});
		box.add(Box.createVerticalStrut(3));

		// Only offered in visualizer mode, since only run() reads it and run() acts only with a
		// visualizer controller.
		if (visualizerController != null) {
			operateOnlyOnVisibleCheckBox = new JCheckBox("Use only the visible nodes and links");
			operateOnlyOnVisibleCheckBox
					.setToolTipText("<html>&nbsp;If checked only the visible nodes and links will be used in finding the sphere of influence<br>");
			operateOnlyOnVisibleCheckBox.setEnabled(true);
			box.add(operateOnlyOnVisibleCheckBox);
			box.add(Box.createVerticalStrut(15));
		}

	}

	private void addPathLengthSpinner(Box box) {
		pathLengthSpinner = new LabeledSpinnerComponent("Select a sphere of influence radius:");
		// The radius starts at 1 and steps by 1 between 0 and 100; each change reruns the
		// visualizer-mode display.
		pathLengthSpinner.setModel(new SpinnerNumberModel(1, 0, 100, 1));
		pathLengthSpinner.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		box.add(WindowUtils.alignLeft(pathLengthSpinner));
		pathLengthSpinner.getSpinner().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				run();
			}
		});
		box.add(Box.createVerticalStrut(5));

	}

	private void addInstructions(Box box) {
		box.add(new JLabel(
				"<html>Use this window to view the sphere of influence (ego network) of nodes.  Select one or more nodes from the list below."));
		box.add(Box.createVerticalStrut(5));
	}

	public void setVisible(boolean visible) {
		if (visible) {
			// These resets happen before super.setVisible, so if the dialog was hidden, any run()
			// triggered by clearing the selection returns at once because isVisible() is still
			// false.
			keySetModel.removeAll();
			updateNodesetPanel();
			nodeSelector.initialize();
		}
		super.setVisible(visible);
	}

	protected void updateNodesetPanel() {
		// In visualizer mode ticking a nodeset reruns the display against the visualizer's current
		// meta-matrix; in ORA mode the callback does nothing, because results wait for Run.
		if (visualizerController != null) {
			Runnable runnable = new Runnable() {
				public void run() {
					SphereOfInfluenceDialog.this.run();
				}
			};
			entitySetSelectionPanel.update(visualizerController.getCurrentMetaMatrix(), runnable, nodesetSelectionTooltip);
		} else {
			Runnable runnable = new Runnable() {
				public void run() {
				}
			};
			entitySetSelectionPanel.update(matrix != null ? matrix : oraController.getDatasetController().getSelectedParentMetaMatrix(), runnable,
					nodesetSelectionTooltip);
		}
	}

	/**
	 * Only acts when the dialog is visible and a visualizer controller exists; with at least one
	 * node selected it redraws the sphere, otherwise it hides every node and edge.
	 */
	private void run() {
		if (!isVisible()) {
			return;
		}
		if (visualizerController != null) {
			if (keySetModel.getSelectedCount() > 0) {
				// Clearing and then highlighting makes the visualizer's highlight match the
				// key-set selection exactly before the sphere is drawn.
				keySetController.clearSelectedItems();
				keySetController.highlightSelectedItems();
				int nPaths = pathLengthSpinner.getValue();
				List<String> selectedNodesets = entitySetSelectionPanel.getSelectedNodesets();
				boolean doAutoZoom = autoZoomCheckBox.isSelected();
				boolean doAutoCenter = autoCenterBox.isSelected();
				boolean intersectAlters = altersConnectionsCheckBox.isSelected();
				// Invisible nodes and edges are never included from this dialog; only the
				// visible-only option is under user control.
				boolean includeInvisible = false;
				boolean includeInvisibleEdges = false;
				boolean operateOnlyOnVisible = operateOnlyOnVisibleCheckBox.isSelected();
				boolean onlyCommonAltersOption = onlyCommonAltersCheckBox.isSelected();
				boolean useOutEdgesOption = useOutEdgesCheckBox.isSelected();
				boolean useInEdgesOption = useInEdgesCheckBox.isSelected();
				visualizerController.showSphereOfInfluence(nPaths, selectedNodesets, doAutoZoom, doAutoCenter, includeInvisible, intersectAlters,
						includeInvisibleEdges, operateOnlyOnVisible, onlyCommonAltersOption, useOutEdgesOption, useInEdgesOption);
			} else {
				visualizerController.hideAllNodesAndEdges();
				visualizerController.repaint();
			}
		}
	}

	protected void setDefaultBounds() {
		// Default placement is the top-left corner at 500 by 700.
		setBounds(0, 0, 500, 700);
	}

	public void createTopSubCommands(Box box) {

		box.setBorder(new EmptyBorder(5, 5, 15, 5));
		// One ButtonGroup is shared by both radio buttons so selecting one clears the other.
		ButtonGroup buttonGroup = new ButtonGroup();
		addInstructions(box);
		addPathLengthSpinner(box);
		// The radio buttons must be created before they are added to the box just below.
		createAutoZoomBox(buttonGroup);
		createAutoCenterBox(buttonGroup);
		box.add(autoZoomCheckBox);
		box.add(autoCenterBox);
		addAlters(box);
		addNodesetSelectionBoxes(box);

	}

	private void createAutoZoomBox(ButtonGroup buttonGroup) {
		// Auto-Zoom starts selected; in visualizer mode picking it zooms at once rather than
		// waiting for the next run.
		autoZoomCheckBox = new JRadioButton("Auto-Zoom", true);
		autoZoomCheckBox.setToolTipText("Causes the view to expand or contract to fit the visible nodes");
		autoZoomCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (visualizerController != null) {
					visualizerController.doAutoZoomLater(0);
				}
			}
		});
		buttonGroup.add(autoZoomCheckBox);
	}

	private void createAutoCenterBox(ButtonGroup buttonGroup) {
		autoCenterBox = new JRadioButton("Auto-Center");
		autoCenterBox.setToolTipText("Causes the selected entity to be moved to the center of the window");
		autoCenterBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (visualizerController != null) {
					visualizerController.centerSelectedNode();
				}
			}
		});
		buttonGroup.add(autoCenterBox);
	}

	protected void addNodesetSelectionBoxes(Box box) {
		JLabel nodesetLabel = new JLabel("Use only these nodesets:");
		nodesetLabel.setToolTipText(nodesetSelectionTooltip);
		box.add(WindowUtils.alignLeft(nodesetLabel));
		// The panel starts empty; updateNodesetPanel fills it with the current matrix's nodesets
		// when the dialog is shown.
		entitySetSelectionPanel = new EntitySetSelectionPanel();
		box.add(WindowUtils.alignLeft(entitySetSelectionPanel));
	}

	// Records undo entries that restore the node's selection state and unpin it.
	private void pushItem(OrgNode orgNode) {
		// Undo entries act on the visualizer, so nothing is recorded in ORA mode.
		if (visualizerController == null) {
			return;
		}
		if (orgNode != null) {
			try {
				Method method1 = keySetModel.getClass().getMethod("setSelected", new Class[] { OrgNode.class, boolean.class });
				// select is the opposite of the current state, so select == false equals the
				// node's current selection, and the recorded setSelected call puts that state
				// back.
				boolean select = !keySetModel.isSelected(orgNode);
				Object[] objects1 = new Object[] { orgNode, Boolean.valueOf(select == false) };
				Method method2 = visualizerController.getClass().getMethod("pinNode", new Class[] { TGNode.class, boolean.class });
				// The recorded pinNode call unpins the node's drawable counterpart in the
				// visualizer.
				Object[] objects2 = new Object[] { visualizerController.getDrawableNode(orgNode), Boolean.valueOf(false) };
				VisualizerUndoMethods.pushVisibility(visualizerController, true);
				Undo.push(method2, objects2, visualizerController).setIfOnTopProcess(true);
				Undo.push(method1, objects1, orgNode);
				Undo.buildIgnoreEntry();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void keySetSelectionPerformed(OrgNode orgNode, boolean b) {
		// The listener is removed while run() executes, so the selection changes run() makes
		// itself through clear and highlight do not call back into this method; it is re-added
		// afterwards.
		keySetModel.removeKeySetSelectionListener(this);
		run();
		keySetModel.addKeySetSelectionListener(this);

	}

	public void keySetSelectionPerformed(Collection<OrgNode> collection, boolean b) {
		// Same re-entry guard as the single-node handler; a batch of selections leads to a single
		// run().
		keySetModel.removeKeySetSelectionListener(this);
		for (OrgNode o : collection) {
		}
		run();
		keySetModel.addKeySetSelectionListener(this);
	}

}
