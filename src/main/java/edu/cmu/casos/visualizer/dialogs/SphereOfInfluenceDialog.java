/*
 * Builds a non-modal dialog that shows the ego network around chosen nodes, in one of two modes
 * fixed by the constructor. When a VisualizerController is present, the option controls and
 * key-set selection events call run(), which passes the current settings to showSphereOfInfluence
 * on the live graph. When an OraController is used instead, run() does nothing, and the Run button
 * calls oraRun(): it filters a meta matrix, computes the ego subnetworks and opens them in a new
 * visualizer. setVisible(true) clears the selection and refreshes the nodeset and network panels
 * from the active meta matrix before showing the dialog. The panels, spinner, check boxes and
 * synch are created by initialize(), so the constructor that skips it leaves them null until a
 * subclass sets them up.
 */
package edu.cmu.casos.visualizer.dialogs;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.algorithms.metamatrix.SubMetaMatrix;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.keyset.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetAnyNodeModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * SphereOfInfluenceDialog -- A dialog to show only the sphere of influence
 * (ego network) of the selected nodes, either inside the visualizer or as a
 * new visualizer opened from ORA.
 */
public class SphereOfInfluenceDialog extends CasosDialog
        implements IKeySetSelectionListener<Integer> {

    /**
     * Set only by the VisualizerFrame constructor. Whether it is null chooses the mode in run,
     * updateNodesetPanel, addAlters, pushItem and the radio-button actions.
     */
    private final VisualizerController visualizerController;
    /**
     * Null in visualizer mode; oraRun does its work only when this is set.
     */
    protected final OraController oraController;
    protected NodeSelectorTabbedComponent nodeSelector;
    /**
     * Taken from nodeSelector in every constructor. The dialog listens to it for selection
     * changes, and every setVisible(true) empties it.
     */
    protected final KeySetAnyNodeModel keySetModel;
    protected LabeledSpinnerComponent radiusSpinner;
    /**
     * A radio button despite its name. It shares a ButtonGroup with autoCenterBox, so selecting
     * one clears the other.
     */
    protected JRadioButton autoZoomCheckBox;
    protected JRadioButton autoCenterBox;
    protected JCheckBox altersConnectionsCheckBox;
    private JCheckBox onlyCommonAltersCheckBox;
    private JCheckBox useOutEdgesCheckBox;
    /**
     * Links the network and nodeset panels. It is created in createNodesetNetworkSelectionPanel
     * and stays null if initialize never runs, which is why reset() checks it.
     */
    private SelectionPanelSynch synch;
    private JCheckBox useInEdgesCheckBox;
    /**
     * Created only in visualizer mode and read only by the visualizer branch of run().
     */
    protected JCheckBox operateOnlyOnVisibleCheckBox;
    protected NodesetSelectionPanel nodesetSelectionPanel;
    protected NetworkSelectionPanel networkSelectionPanel;
    /**
     * Set only in visualizer mode; run() uses it to clear and re-highlight the selection in the
     * view.
     */
    protected KeySetVisualizerController keySetController;
    /**
     * Set in the non-visualizer constructors; oraRun reads the selected nodes through it.
     */
    protected KeySetNodeController oraKeySetController;
    /**
     * Optional matrix given to a constructor. When set, it replaces the dataset's selected parent
     * matrix in oraRun and updateNodesetPanel; reset() clears it.
     */
    private MetaMatrix metaMatrix;

    protected static final String nodesetSelectionTooltip =
            "<html>" + "Use this options to show only certain nodes " +
                    "<br>when viewing the sphere of influence.";

    /**
     * Construct the dialog for use with the visualizer.
     * 
     * @param frame
     *            Visualizer frame to get map of nodes from.
     */
    public SphereOfInfluenceDialog(VisualizerFrame frame,
            PreferencesModel preferencesModel) {
        super(frame, false, preferencesModel);
        this.visualizerController = frame.getController();
        this.oraController = null;
        // The selector draws its nodes from the visualizer controller. The key-set controller
        // built below wraps the same model, so selections made in the list can be highlighted in
        // the view.
        this.nodeSelector = KeySetVisualizerController
                .createSelectorComponentForVisualizer(frame.getController(),
                        this);
        this.keySetController =
                new KeySetVisualizerController(nodeSelector.getKeySetModel(),
                        visualizerController);
        this.keySetModel = nodeSelector.getKeySetModel();
        // Passing false leaves out the Close and Run buttons, because in this mode every change
        // reaches the view at once through run().
        initialize(false);

    }

    /**
     * With initNow false, initialize() is not called and the panels and synch stay null until a
     * subclass initializes them; this constructor takes oraController from the controller argument.
     */
    public SphereOfInfluenceDialog(CasosFrame frame, OraController controller,
            boolean initNow) {
        // No preferences argument is given here, so the frame supplies it.
        super(frame, false, frame.getPreferencesModel());
        this.oraController = controller;
        this.visualizerController = null;
        this.nodeSelector =
                NodeSelectorDialogComponent.createBasicNodeSelectorComponent(
                        controller, this);
        // The cast on the next line relies on the basic selector factory returning a
        // NodeSelectorDialogComponent.
        this.oraKeySetController =
                new KeySetNodeController(nodeSelector.getKeySetModel());
        ((NodeSelectorDialogComponent) this.nodeSelector).removeSouthPanel();
        this.keySetModel = nodeSelector.getKeySetModel();
        // With initNow false, the subclass must call initialize before the dialog is shown,
        // because setVisible and updateNodesetPanel use the panels and synch.
        if (initNow) {
            initialize(true);
        }

    }

    /**
     * Initialize the SphereOfInfluenceDialog for use with the ORA
     */
    public SphereOfInfluenceDialog(OraFrame frame,
            PreferencesModel preferencesModel) {
        super(frame, false, preferencesModel);
        this.oraController = frame.getController();
        this.visualizerController = null;
        this.nodeSelector =
                NodeSelectorDialogComponent.createBasicNodeSelectorComponent(
                        frame.getController(), this);
        this.oraKeySetController =
                new KeySetNodeController(nodeSelector.getKeySetModel());
        ((NodeSelectorDialogComponent) this.nodeSelector).removeSouthPanel();
        this.keySetModel = nodeSelector.getKeySetModel();
        initialize(true);

    }

    /**
     * Same setup as the OraFrame constructor, but the controller and frame are passed separately,
     * and mm limits the selector's nodesets and is the matrix Run analyses. mm must be non-null,
     * because getNodesets is called on it.
     */
    public SphereOfInfluenceDialog(OraController oraCont, JFrame frame,
            PreferencesModel preferencesModel, MetaMatrix mm) {
        super(frame, false, preferencesModel);
        this.oraController = oraCont;
        this.visualizerController = null;
        metaMatrix = mm;
        this.nodeSelector =
                NodeSelectorDialogComponent.createBasicNodeSelectorComponent(
                        oraCont, this, mm.getNodesets());
        this.oraKeySetController =
                new KeySetNodeController(nodeSelector.getKeySetModel());
        ((NodeSelectorDialogComponent) this.nodeSelector).removeSouthPanel();
        this.keySetModel = nodeSelector.getKeySetModel();
        initialize(true);

    }

    /**
     * Initialize the SphereOfInfluenceDialog for use with the ORA
     */
    public SphereOfInfluenceDialog(OraFrame frame,
            PreferencesModel preferencesModel, MetaMatrix mm) {
        // Like the constructor above it, but the controller is taken from the OraFrame.
        super(frame, false, preferencesModel);
        this.oraController = frame.getController();
        this.visualizerController = null;
        metaMatrix = mm;
        this.nodeSelector =
                NodeSelectorDialogComponent.createBasicNodeSelectorComponent(
                        frame.getController(), this, mm.getNodesets());
        this.oraKeySetController =
                new KeySetNodeController(nodeSelector.getKeySetModel());
        ((NodeSelectorDialogComponent) this.nodeSelector).removeSouthPanel();
        this.keySetModel = nodeSelector.getKeySetModel();
        initialize(true);

    }

    /**
     * After reset, metaMatrix is null, so oraRun and updateNodesetPanel fall back to the dataset's
     * selected parent matrix.
     */
    @Override
    public void reset() {
        nodeSelector.reset();
        if (synch != null) {
            synch.reset();
        }
        metaMatrix = null;
    }

    /**
     * Initialize the dialog -- create and layout the components as necessary.
     */
    protected void initialize(boolean useOraFrame) {
        setTitle("Sphere of Influence (Ego Network)");

        // Only the non-visualizer modes dispose the window on close.
        if (useOraFrame) {
            this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }

        // Registering here makes every node pick in the selector reach keySetSelectionPerformed
        // and then run().
        keySetModel.addKeySetSelectionListener(this);

        // Rows from top to bottom: instructions and radius at preferred height, the option tabs at
        // 0.35 of the height (a value between 0 and 1 is a fraction in this layout), the node
        // selector filling the rest, and the buttons at preferred height.
        double f = TableLayout.FILL, p = TableLayout.PREFERRED;
        TableLayout layout = new TableLayout(new double[] {f},
                new double[] {p, 0.35, f, p});
        JPanel pane = new JPanel(layout);
        pane.setBorder(new EmptyBorder(10, 10, 10, 10));

        WindowUtils.VerticalBoxPanel top =
                new WindowUtils.VerticalBoxPanel();
        // Creates radiusSpinner, which both run() and oraRun read.
        addInstructionsAndRadius(top);
        pane.add(top, "0,0");
        // This call creates the radio buttons, check boxes, selection panels and synch that run(),
        // oraRun and updateNodesetPanel all depend on.
        pane.add(createNodesetNetworkSelectionPanel(), "0,1");

        WindowUtils.VerticalBoxPanel center =
                new WindowUtils.VerticalBoxPanel();
        center.strut(15);
        center.alignLeft("Select one or more nodes from the list below.");
        center.strut(15);
        center.alignLeft(nodeSelector);
        pane.add(center, "0,2");

        // The Close and Run buttons exist only when useOraFrame is true, so only those modes can
        // reach oraRun.
        if (useOraFrame) {
            WindowUtils.VerticalBoxPanel bottom =
                    new WindowUtils.VerticalBoxPanel();
            bottom.add(Box.createVerticalStrut(5));
            createButtons(bottom);
            pane.add(WindowUtils.wrapRight(bottom), "0,3");
        }
        setLayout(new BorderLayout());
        add(pane, BorderLayout.CENTER);
    }

    protected void createButtons(WindowUtils.VerticalBoxPanel bottom) {
        // Close only hides the dialog, so the next setVisible(true) reuses the same components.
        final JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                setVisible(false);
            }
        });

        final JButton runButton = new JButton("Run");
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                oraRun();
            }
        });

        ButtonPanel panel = new ButtonPanel();
        panel.addButton(closeButton);
        panel.addButton(runButton);
        bottom.alignLeft(panel);
    }

    /**
     * <p/>
     * Format the visualizer Display after computations are finished.
     */
    private void finishDisplay(final VisualizerController controller,
            OrgNode[] ego) {

        // Reads the radio buttons when this queued call runs, not when Run was pressed.
        final boolean doAutoZoom = autoZoomCheckBox.isSelected();
        final boolean doAutoCenter = autoCenterBox.isSelected();

        if (doAutoCenter) {
            controller.centerSelectedNode();
        }

        if (doAutoZoom) {
            // Requests a deferred zoom with argument 50; the Auto-Zoom button's own action passes
            // 0.
            controller.doAutoZoomLater(50);
        }

        // Marks each ego node with a ring. Nodes that have no drawable counterpart in the new view
        // are skipped.
        for (OrgNode item : ego) {
            TGNode tgNode = controller.getDrawableNode(item);
            if (tgNode != null) {
                tgNode.setShowRing(true);
            }
        }
    }

    /**
     * Sphere of influence computations.
     */
    private void oraRun() {

        // Returns early with an error dialog when nothing is selected, so the code below always
        // has at least one ego node.
        List selectedItems = oraKeySetController.getSelectedItems();
        if (selectedItems.size() == 0) {
            String errorMsg = "<html>Please select one or more nodes.";
            JOptionPane.showMessageDialog(this, errorMsg,
                    "No Nodes Selected", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // With no ORA controller, Run does nothing after the empty-selection check.
        if (oraController != null) {
            MetaMatrix mm =
                    oraController.getDatasetController()
                            .getSelectedParentMetaMatrix();
            // A matrix given to the constructor takes precedence over the dataset's selected
            // parent matrix.
            if (metaMatrix != null) {
                mm = metaMatrix;
            }
            // The ego array keeps the selected nodes as they are; they are mapped into the copied
            // matrix further down.
            OrgNode[] ego =
                    (OrgNode[]) selectedItems
                            .toArray(new OrgNode[selectedItems.size()]);
            // Filters mm to the nodesets and networks checked in the tabs, and passes the selected
            // nodes as must-include nodes. The ego search then runs on the smaller result.
            final SubMetaMatrix actualMatrix = new SubMetaMatrix(mm);
            actualMatrix.setIncludeNodesets(nodesetSelectionPanel
                    .getSelectedItems());
            actualMatrix.setMustIncludeNodes(selectedItems);
            actualMatrix.setSelectedGraphs(networkSelectionPanel
                    .getSelectedItems());
            MetaMatrix smaller = actualMatrix.compute();

            // The radius comes from the spinner (0 to 100). The four booleans are passed in the
            // order alters connections, only common alters, out-links, in-links.
            Algorithms.SubMetaMatrix result =
                    Algorithms.computeEgoSubNetworks(smaller, null, ego,
                            radiusSpinner.getValue(),
                            altersConnectionsCheckBox.isSelected(),
                            onlyCommonAltersCheckBox.isSelected(),
                            useOutEdgesCheckBox.isSelected(),
                            useInEdgesCheckBox.isSelected());

            // Create meta matrix...
            final MetaMatrix mmNew =
                    smaller.getDeepCopy(result.nodes, result.edges);
            // The ego nodes belong to the source matrix. getMatchingNode finds their counterparts
            // in the deep copy, so finishDisplay can ring the nodes the new visualizer actually
            // draws.
            final OrgNode[] newEgo = new OrgNode[ego.length];
            for (int i = 0; i < newEgo.length; i++) {
                newEgo[i] = mmNew.getMatchingNode(ego[i]);
            }
            // Any exception from creating the visualizer ends the run without a message.
            try {
                final VisualizerController pCurrentController =
                        VisualizerFactory.createVisualizer(mmNew, null,
                                oraController, true, true);
                // finishDisplay is queued on the event thread, so it runs after the current event,
                // once the new visualizer has been created.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finishDisplay(pCurrentController, newEgo);
                    }
                });
            } catch (Exception ee) {
                // ignore for now...
            }
        }
    }

    /**
     * Each check box here calls run(). In visualizer mode a toggle recomputes the view at once; in
     * the other modes run() returns, and oraRun reads the boxes when Run is pressed.
     */
    protected void addAlters(WindowUtils.VerticalBoxPanel radiusPanel) {
        altersConnectionsCheckBox =
                new JCheckBox("Hide connections between levels");
        altersConnectionsCheckBox
                .setToolTipText("<html>&nbsp;If checked all of the links "
                        + "between the alters of the selected node will be displayed."
                        + "<br>&nbsp;If not checked only links directly on the "
                        + "shortest path to the selected node will be displayed.");
        altersConnectionsCheckBox.setEnabled(true);
        radiusPanel.alignLeft(altersConnectionsCheckBox);
        altersConnectionsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                run();
            }
        });

        onlyCommonAltersCheckBox = new JCheckBox(
                "Hide nodes not connected to all selected nodes");
        onlyCommonAltersCheckBox
                .setToolTipText("<html>Only show the nodes that are in every sphere of influence.<br>"
                        + "This is similar to the intersection.");

        radiusPanel.alignLeft(onlyCommonAltersCheckBox);
        onlyCommonAltersCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                run();
            }
        });

        // Out-links and in-links both start checked, so by default adjacency uses links in both
        // directions.
        useOutEdgesCheckBox =
                new JCheckBox("Use out-links to determine adjacency", true);
        useOutEdgesCheckBox
                .setToolTipText("<html>Use out-links from the ego node when finding adjacent nodes.");
        radiusPanel.alignLeft(useOutEdgesCheckBox);
        useOutEdgesCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                run();
            }
        });

        useInEdgesCheckBox =
                new JCheckBox("Use in-links to determine adjacency", true);
        useInEdgesCheckBox
                .setToolTipText("<html>Use in-links to the ego node when finding adjacent nodes.");
        radiusPanel.alignLeft(useInEdgesCheckBox);
        useInEdgesCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                run();
            }
        });

        // Only visualizer mode has this box, which is why run() can read it without a null check
        // in that branch.
        if (visualizerController != null) {
            operateOnlyOnVisibleCheckBox =
                    new JCheckBox("Use only the visible nodes and links");
            operateOnlyOnVisibleCheckBox
                    .setToolTipText("<html>&nbsp;If checked only the visible nodes and links "
                            + "will be used in finding the sphere of influence<br>");
            operateOnlyOnVisibleCheckBox.setEnabled(true);
            radiusPanel.alignLeft(operateOnlyOnVisibleCheckBox);
        }
    }

    private void addPathLengthSpinner(WindowUtils.VerticalBoxPanel radiusPanel) {
        radiusSpinner =
                new LabeledSpinnerComponent("Sphere of influence radius:");
        // Starts at 1, with a range of 0 to 100 in steps of 1. Each change calls run().
        radiusSpinner.setModel(new SpinnerNumberModel(1, 0, 100, 1));
        radiusSpinner.getSpinner().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                run();
            }
        });
        radiusPanel.alignLeft(radiusSpinner);
        radiusPanel.strut(15);
    }

    @Override
    public void setVisible(boolean visible) {
        // Each time the dialog is shown, the selection is cleared and the panels are rebuilt from
        // the current matrix. Any run() this triggers returns early, because super.setVisible has
        // not yet made the dialog visible.
        if (visible) {
            keySetModel.removeAll();
            updateNodesetPanel();
            nodeSelector.initialize();
        }
        super.setVisible(visible);
    }

    protected void updateNodesetPanel() {
        // In visualizer mode, a change in either panel calls run() again, so filtering applies
        // live to the current view.
        if (visualizerController != null) {
            Runnable callback = new Runnable() {
                public void run() {
                    SphereOfInfluenceDialog.this.run();
                }
            };
            nodesetSelectionPanel.update(
                    visualizerController.getCurrentMetaMatrix(), callback,
                    nodesetSelectionTooltip);
            networkSelectionPanel.update(
                    visualizerController.getCurrentMetaMatrix(), callback,
                    "Network Selection");
            // The synch receives the same matrix, so the network and nodeset panels stay
            // consistent.
            synch.updateMatrix(visualizerController.getCurrentMetaMatrix());
        } else {
            // This callback does nothing, because outside visualizer mode the panels are read only
            // when Run is pressed.
            Runnable callback = new Runnable() {
                public void run() {

                }
            };
            // The meta matrix given to the constructor, if any, is the one Run analyses.
            MetaMatrix mm = metaMatrix != null ? metaMatrix
                    : oraController.getDatasetController().getSelectedParentMetaMatrix();
            nodesetSelectionPanel.update(mm, callback,
                    nodesetSelectionTooltip);
            networkSelectionPanel.update(mm, callback,
                    "Network Selection");
            // Keeps the synch on the same matrix the panels show.
            synch.updateMatrix(mm);

        }
    }

    private void run() {
        // Ignores events while the dialog is hidden, including those fired by setVisible before
        // the dialog appears.
        if (!isVisible()) {
            return;
        }
        if (visualizerController != null) {
            // With at least one node selected, the view's selection is cleared and the key-set
            // selection is highlighted, so showSphereOfInfluence starts from the chosen ego nodes.
            if (keySetModel.getSelectedCount() > 0) {
                keySetController.clearSelectedItems();
                keySetController.highlightSelectedItems();

                int radius = radiusSpinner.getValue();

                List nodesets = nodesetSelectionPanel.getSelectedItems();
                boolean autoZoom = autoZoomCheckBox.isSelected();
                boolean autoCenter = autoCenterBox.isSelected();
                boolean altersConnections =
                        altersConnectionsCheckBox.isSelected();
                boolean onlyVisibleNodesAndLinks =
                        operateOnlyOnVisibleCheckBox.isSelected();
                boolean onlyCommonSpheres =
                        onlyCommonAltersCheckBox.isSelected();
                boolean useOutLinks = useOutEdgesCheckBox.isSelected();
                boolean useInLinks = useInEdgesCheckBox.isSelected();

                // Passes every current setting, with fixed false values in the sixth and eighth
                // argument positions.
                visualizerController.showSphereOfInfluence(radius, nodesets,
                        networkSelectionPanel.getSelectedItems(), autoZoom,
                        autoCenter, false, altersConnections, false,
                        onlyVisibleNodesAndLinks, onlyCommonSpheres,
                        useOutLinks, useInLinks);

            } else {
                // With no selection, all nodes and edges are hidden and the view is repainted.
                visualizerController.hideAllNodesAndEdges();
                visualizerController.repaint();
            }
        }
    }

    protected void setDefaultBounds() {
        // Places the dialog at the screen origin with a size of 500 by 700.
        setBounds(0, 0, 500, 700);
    }

    private void addInstructionsAndRadius(
            WindowUtils.VerticalBoxPanel topPanel) {
        topPanel.alignLeft("<html>" + "Use this window to view the "
                + "sphere of influence (ego network) of nodes.");
        topPanel.strut(15);
        addPathLengthSpinner(topPanel);

    }

    private void createAutoZoomBox(ButtonGroup group) {
        // Starts selected, so auto-zoom is the default. Clicking it in visualizer mode zooms right
        // away with argument 0.
        autoZoomCheckBox = new JRadioButton("Auto-Zoom", true);
        autoZoomCheckBox
                .setToolTipText("Causes the view to expand or contract to fit the visible nodes");
        autoZoomCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                if (visualizerController != null) {
                    visualizerController.doAutoZoomLater(0);
                }
            }
        });
        group.add(autoZoomCheckBox);
    }

    private void createAutoCenterBox(ButtonGroup group) {
        autoCenterBox = new JRadioButton("Auto-Center");
        autoCenterBox
                .setToolTipText("Moves the selected node to the center of the window");
        // In visualizer mode, choosing Auto-Center centers the selected node at once; the same
        // choice is applied again in finishDisplay after Run.
        autoCenterBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                if (visualizerController != null) {
                    visualizerController.centerSelectedNode();
                }
            }
        });
        group.add(autoCenterBox);
    }


    private JPanel createNodesetNetworkSelectionPanel() {
        final JPanel outerPanel = new JPanel(new BorderLayout());

        // The radio buttons and both selection panels must exist before addAlters and the synch
        // below use them.
        ButtonGroup group = new ButtonGroup();
        createAutoZoomBox(group);
        createAutoCenterBox(group);
        nodesetSelectionPanel = new NodesetSelectionPanel();
        networkSelectionPanel = new NetworkSelectionPanel();

        Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        WindowUtils.VerticalBoxPanel optionsPanel =
                new WindowUtils.VerticalBoxPanel();
        optionsPanel.setBorder(border);
        optionsPanel.alignLeft(autoZoomCheckBox, Integer.valueOf(20),
                autoCenterBox);
        optionsPanel.strut(5);
        addAlters(optionsPanel);

        WindowUtils.VerticalBoxPanel nodesetPanel =
                new WindowUtils.VerticalBoxPanel();
        nodesetPanel.setBorder(border);
        nodesetPanel
                .alignLeft("<html>Use only these nodesets to compute the sphere of influence:");
        nodesetPanel.strut(5);
        nodesetPanel.alignLeft(nodesetSelectionPanel);

        WindowUtils.VerticalBoxPanel networkPanel =
                new WindowUtils.VerticalBoxPanel();
        networkPanel.setBorder(border);
        networkPanel
                .alignLeft("<html>Use only these links to compute the sphere of influence:");
        networkPanel.strut(5);
        networkPanel.alignLeft(networkSelectionPanel);

        // Opens the network panel's popup when the right button is clicked or released.
        MouseAdapter popupAdapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    networkSelectionPanel.showPopup(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    networkSelectionPanel.showPopup(e);
                }
            }
        };

        networkSelectionPanel.addMouseListener(popupAdapter);
        // The listener is also attached to the check boxes, so a right-click on a box opens the
        // popup as well.
        networkSelectionPanel.addMouseListenerToCheckboxes(popupAdapter);

        synch = new SelectionPanelSynch(networkSelectionPanel,
                nodesetSelectionPanel);

        JScrollPane scroller = new JScrollPane(optionsPanel);
        scroller.setBorder(null);
        // Turning off opacity lets the tab background show through the scroll panes.
        WindowUtils.setOpaqueRecursive(scroller, false);

        JScrollPane scroller2 = new JScrollPane(nodesetPanel);
        scroller2.setBorder(null);
        WindowUtils.setOpaqueRecursive(scroller2, false);

        JScrollPane scroller3 = new JScrollPane(networkPanel);
        scroller3.setBorder(null);
        WindowUtils.setOpaqueRecursive(scroller3, false);

        JTabbedPane tab = new JTabbedPane();
        tab.addTab("Options ", scroller);
        tab.addTab("Nodesets", scroller2);
        tab.addTab("Networks", scroller3);
        outerPanel.add(tab, BorderLayout.CENTER);
        return outerPanel;
    }

    // Records undo entries for the visibility, the pin state and the
    // selection of the given node.
    private void pushItem(OrgNode selectedNode, boolean flag) {
        // Does nothing outside visualizer mode or when no node is given.
        if (visualizerController == null) {
            return;
        }

        if (selectedNode == null) {
            return;
        }

        try {
            // Looks up setSelected on the key-set model and pinNode on the controller by
            // reflection, so undo entries can hold the method and its arguments.
            Method keyCol = keySetModel.getClass().getMethod("setSelected",
                    new Class[] {OrgNode.class, boolean.class});

            Method vis = visualizerController.getClass().getMethod("pinNode",
                    new Class[] {TGNode.class, boolean.class});
            // pinNode is recorded with false as its second argument.
            Boolean ignoreOldSelection = false;

            Object[] keycolArg = new Object[] {selectedNode, flag};
            Object[] visArg = new Object[] {
                    visualizerController.getDrawableNode(selectedNode),
                    ignoreOldSelection};

            // Pushes in this order: the visibility state, the pin entry, then the selection entry
            // for the node, followed by buildIgnoreEntry.
            VisualizerUndoMethods.pushVisibility(visualizerController, true);
            Undo.push(vis, visArg, visualizerController)
                    .setIfOnTopProcess(true);
            Undo.push(keyCol, keycolArg, selectedNode);
            Undo.buildIgnoreEntry();

        } catch (Exception e) {
            // A lookup or push failure is printed and pushItem returns; entries pushed before the
            // failure stay on the undo stack.
            e.printStackTrace();
        }
    }

    /**
     * @param object
     *            newly selected or deselected item
     * @param flagSelected
     *            True if newly selected
     */
    public void keySetSelectionPerformed(Integer object, boolean flagSelected) {
        // The listener is removed while run() works, so selection changes that run makes through
        // the key-set controller do not call run() again. It is added back afterwards.
        keySetModel.removeKeySetSelectionListener(this);
        run();
        keySetModel.addKeySetSelectionListener(this);
    }

    /**
     * @param collection
     *            items that were just selected or deselected.
     * @param flagSelected
     *            True if newly selected
     */
    public void keySetSelectionPerformed(Collection<Integer> collection,
            boolean flagSelected) {
        // Handles a whole collection of changes with the same detach, run and reattach sequence,
        // so the view is recomputed once per event, not once per item.
        keySetModel.removeKeySetSelectionListener(this);
        run();
        keySetModel.addKeySetSelectionListener(this);
    }
}
