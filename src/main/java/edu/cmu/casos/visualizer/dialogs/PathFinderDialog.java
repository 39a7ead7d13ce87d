/*
 * Collects the inputs for a shortest-path search between two nodes, then either draws the result
 * in an open visualizer or opens a new visualizer holding only the path. Each time the dialog is
 * shown or hidden it refills the endpoint selector, the options tab and the advanced options tab
 * from one meta-matrix. Pressing Run, or changing an option that has a listener, turns the
 * controls into a PathFinderParameters object through getParameters. In visualizer mode vizrun
 * passes that object to the controller and lays out the visible graph as a hierarchy. In ORA mode
 * oraRun trims the matrix, computes the paths and opens a copy; the constructor's controller
 * decides which mode applies.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.algorithms.metamatrix.SubMetaMatrix;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.SingleEntitySelectorComponent;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.HierarchyLayout;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for user input for the shortest path algorithm.  This can either be called from the Visualizer GUI or
 * from the Ora GUI.
 */
public class PathFinderDialog extends CasosDialog {
    /**
     * Set only by the VisualizerFrame constructor; when non-null the dialog is in visualizer mode,
     * and vizrun, which every option listener calls, works only in that case.
     */
    private final VisualizerController visualizerController;
    /**
     * Set only by the OraFrame constructors; each constructor takes one controller from its frame
     * and sets the other field to null.
     */
    private final OraController oraController;
    /**
     * Built by createControls before layoutControls places them; reset and updateNodesetPanel
     * reach the three tabs through these fields.
     */
    private EndpointSelector endpointTab;
    private OptionsTab optionsTab;
    private AdvancedOptionsTab advancedOptionsTab;
    private JLabel statusLabel;
    private ButtonBox buttonBox;
    private JTabbedPane optionsTabbedPane;
    /**
     * When non-null it takes priority over both controllers as the data source in
     * updateNodesetPanel and oraRun; reset clears it, so later showings fall back to the
     * controller's matrix.
     */
    private MetaMatrix matrix;         // used when run from ora for a parent matrix
    /**
     * Drawable nodes of the endpoints from the last vizrun; the next run unpins them before
     * replacing them with the new endpoints.
     */
    private TGNode sourceTgNode = null;   // keep track of pinned nodes
    private TGNode targetTgNode = null;


    /**
     * Creates the Path Finder dialog for the VisualizerFrame.
     */
    public PathFinderDialog(VisualizerFrame frame, PreferencesModel preferencesModel) {
        // Non-modal, and hidden rather than disposed on close, so the same instance and its
        // tracked endpoint nodes survive being closed and reopened.
        super(frame, false, preferencesModel);
        visualizerController = frame.getController();
        oraController = null;
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        initialize();
    }

    /**
     * Creates the Path Finder dialog for the OraFrame.
     */
    public PathFinderDialog(OraFrame frame, PreferencesModel preferencesModel) {
        super(frame, false, preferencesModel);
        oraController = frame.getController();
        visualizerController = null;
        // The ORA-side dialog is disposed on close instead of only being hidden.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initialize();
    }

    /**
     * Same as the OraFrame constructor, but fixes the data source to the given matrix, which
     * updateNodesetPanel and oraRun then use instead of the dataset's selection.
     */
    public PathFinderDialog(OraFrame frame, PreferencesModel preferencesModel, MetaMatrix matrix) {
        super(frame, false, preferencesModel);
        this.matrix = matrix;
        oraController = frame.getController();
        visualizerController = null;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initialize();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void reset() {
        // Clears the selections in all three tabs and drops the fixed matrix, so the next
        // setVisible repopulates from the controller's current matrix.
        endpointTab.reset();
        advancedOptionsTab.reset();
        optionsTab.reset();
        matrix = null;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    private void initialize() {
        // createControls must run before layoutControls, because the layout reads the fields it
        // assigns.
        setTitle("Path Finder");
        createControls();
        layoutControls();
    }

    private void createControls() {
        // Building the tabs already wires their controls to vizrun, which ignores events until the
        // dialog is visible.
        endpointTab = new EndpointSelector();
        optionsTab = new OptionsTab();
        advancedOptionsTab = new AdvancedOptionsTab();
        statusLabel = new JLabel();
        buttonBox = new ButtonBox();
        optionsTabbedPane = new JTabbedPane();
    }

    private void layoutControls() {
        JPanel cp = new JPanel();
        cp.setLayout(new BorderLayout());
        cp.setBorder(new EmptyBorder(10, 10, 10, 10));

        //////////////////////////////////////////////////////////////////////
        // Top
        //////////////////////////////////////////////////////////////////////
        Box box = new Box(BoxLayout.Y_AXIS);

        String message = "<html>Use this window to find paths between two nodes.";
        box.add(WindowUtils.alignLeft(message));
        box.add(Box.createVerticalStrut(10));
        box.add(WindowUtils.alignLeft(endpointTab));
        box.add(Box.createVerticalStrut(10));

        // The intro text and the endpoint selectors sit at the top at their preferred height.
        cp.add(box, BorderLayout.NORTH);
        //////////////////////////////////////////////////////////////////////
        // Center
        //////////////////////////////////////////////////////////////////////
        optionsTab.setBorder(new EmptyBorder(5, 5, 5, 5));
        optionsTabbedPane.addTab("Options", optionsTab);

        advancedOptionsTab.setBorder(new EmptyBorder(5, 5, 5, 5));
        optionsTabbedPane.addTab("Advanced Options", advancedOptionsTab);

        // The options tabs fill the centre and take the remaining space; toggleOptions hides and
        // shows this pane.
        cp.add(optionsTabbedPane, BorderLayout.CENTER);

        //////////////////////////////////////////////////////////////////////
        // Bottom
        //////////////////////////////////////////////////////////////////////
        Box south = Box.createHorizontalBox();
        south.add(WindowUtils.wrapLeft(statusLabel));
        south.add(WindowUtils.wrapRight(buttonBox));
        south.setBorder(new EmptyBorder(5, 0, 0, 0));
        // Status text sits on the left of the bottom row and the buttons on the right.
        cp.add(WindowUtils.alignLeft(south), BorderLayout.SOUTH);

        //////////////////////////////////////////////////////////////////////
        // Dialog
        //////////////////////////////////////////////////////////////////////

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(cp, BorderLayout.CENTER);
    }

    /**
     * Makes each click rerun vizrun; in ORA mode the call returns without doing anything, because
     * vizrun needs the visualizer controller.
     */
    private void addActionListenerToRun(AbstractButton button) {
        button.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                vizrun();
            }
        });
    }

    private void addActionListenerToRun(ButtonGroup group) {
        // ButtonGroup hands out its members only as an Enumeration; every member gets its own
        // listener, so clicking any choice reruns vizrun.
        Enumeration e = group.getElements();
        while (e.hasMoreElements()) {
            AbstractButton button = (AbstractButton) e.nextElement();
            button.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    vizrun();
                }
            });
        }
    }

    /**
     * Update the nodeset panel with this metamatrix.
     */
    private void updateNodesetPanel() {
        MetaMatrix updateMatrix;

        // Priority order: fixed matrix, then the visualizer's current matrix, then the dataset's
        // selected parent matrix. For example, an ORA dialog built with an explicit matrix keeps
        // using it until reset clears the field.
        if (this.matrix != null) {
            updateMatrix = this.matrix;
        } else  if (visualizerController != null) {
            updateMatrix = visualizerController.getCurrentMetaMatrix();
        } else {
            updateMatrix = oraController.getDatasetController().getSelectedParentMetaMatrix();
        }
        // All three tabs get the same matrix, so the endpoint, nodeset and option-node choices all
        // come from one source.
        endpointTab.populate(updateMatrix);
        optionsTab.populate(updateMatrix);
        advancedOptionsTab.populate(updateMatrix);
    }


    /**
     * Creates a PathFinderParameters object from the state of the dialog.
     * @return  PathFinderParameters object, or null if the start or end node is not selected
     */
    private VisualizerController.PathFinderParameters getParameters() {
        VisualizerController.PathFinderParameters params = new VisualizerController.PathFinderParameters();
        params.startNode = endpointTab.getStartNode();
        params.endNode = endpointTab.getEndNode();
        // Returns null before reading any other option, so vizrun and oraRun skip the run without
        // a message while either endpoint is unselected.
        if (params.startNode == null || params.endNode == null) return null;
        params.filterEdges = optionsTab.isFilterEdges();
        params.useLinkDirection = optionsTab.isUseLinkDirection();
        params.useLinkWeights = optionsTab.isUseLinkWeights();
        params.invertLinkWeights = optionsTab.isInvertLinkWeights();
        params.useOnlyVisible = optionsTab.isUseOnlyVisible();
        params.transformNegativeWeights = optionsTab.isConvertNegativeLinks();
        params.tolerance = optionsTab.getTolerance();
        // Always true from this dialog; no control sets it.
        params.autoZoom = true;
        params.nodesetsToUse = optionsTab.getNodesetsToInclude();

        // Advanced Options
        params.option = advancedOptionsTab.getOption();
        // The node is read whatever option is chosen; the option decides how the search treats it.
        params.optionNode = advancedOptionsTab.getOptionNode();
        return params;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Actions
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Execute the shortest path algorithm using the parameters in the dialog.
     * When displaying the path in the visualizer, lay out the visible nodes
     * as a hierarchy rooted at the start node.
     */
    private void vizrun() {
        // Option listeners fire on every change; this guard drops any run while the dialog is
        // hidden, including changes during the repopulation in setVisible before the dialog
        // appears.
        if (!isVisible()) return;

        // In ORA mode this method does nothing; oraRun serves that mode.
        if (visualizerController != null) {

            VisualizerController.PathFinderParameters params = getParameters();
            if (params == null) return;
            // Unpin the previous endpoints and remember the new ones
            visualizerController.pinNode(sourceTgNode, false);
            visualizerController.pinNode(targetTgNode, false);
            sourceTgNode = visualizerController.getDrawableNode(params.startNode);
            targetTgNode = visualizerController.getDrawableNode(params.endNode);

            // Show the path
            String path = null;
            // The wait cursor is reset in finally, so an exception from showPathsBetweenNodes
            // still leaves the default cursor.
            try {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                path = visualizerController.showPathsBetweenNodes(params);
            } finally {
                this.setCursor(Cursor.getDefaultCursor());
            }

            // Redo the layout using the hierarchy
            VisualizerUndoMethods.pushLayout(visualizerController, true);
            VisualizerUndoMethods.pushVisibility(visualizerController, false);

            OrgNode n = sourceTgNode.getOrgNode();
            HierarchyLayout hl = new HierarchyLayout(visualizerController);
            // Only the visible edges and drawable nodes are laid out, with the start node's
            // drawable as the root of the hierarchy.
            hl.runForPathFinder(visualizerController.getVisibleEdgeList(), visualizerController.getVisibleDrawableNodeList(), false, visualizerController.getDrawableNode(n));

            // Display the length of the path.
            statusLabel.setText("Shortest path length: " + path);
            visualizerController.jiggle();
        }
    }

    /**
     * Execute the shortest path algorithm using the parameters in the dialog.
     * Make a SubMetaMatrix of the included nodesets, compute the paths, and
     * launch a new visualizer with a copy holding only the path nodes and links.
     */
    private void oraRun() {
        // Same guards as vizrun: nothing runs while the dialog is hidden or while an endpoint is
        // unselected.
        if (!isVisible()) return;
        VisualizerController.PathFinderParameters p = getParameters();
        if (p == null) return;

        SubMetaMatrix sub;
        if (matrix == null) {
            // Without a fixed matrix this reads the dataset model's selected meta-matrix, while
            // updateNodesetPanel reads the selected parent matrix.
            sub = new SubMetaMatrix(oraController.getDatasetModel().getSelectedMetaMatrix());
        } else {
            sub = new SubMetaMatrix(matrix);
        }
        // Limits the matrix to the nodesets ticked in the options tab but forces both endpoints
        // in, so the search can still start and end on them when their nodesets are unticked.
        sub.setIncludeNodesets(p.nodesetsToUse);
        sub.addMustIncludeNode(p.startNode);
        sub.addMustIncludeNode(p.endNode);
        MetaMatrix m = sub.compute();

        // The advanced option is passed as its toString text, together with the option node and
        // all the flags from the options tab.
        Algorithms.SubMetaMatrix smm = Algorithms.computePaths(m, p.startNode, p.endNode, p.filterEdges, p.useLinkDirection,
                p.useLinkWeights, p.transformNegativeWeights, p.invertLinkWeights,
                p.tolerance,
                p.option.toString(), p.optionNode);
        // Only the copy and the visualizer launch are guarded; a failure is printed and its
        // message shown in the status label.
        try {
            // The copy keeps only the nodes and edges that computePaths returned, so the new
            // visualizer shows just the path result.
            MetaMatrix path = m.getDeepCopy(smm.nodes, smm.edges);
            VisualizerFactory.createVisualizer(path, null, oraController, true, true);
        }
        catch (Exception ex){
            ex.printStackTrace();
            statusLabel.setText("Could not show the path result: " + ex.getMessage());
        }
    }

    /**
     * Hides or shows the tab pane and flips the button label so the two stay in step.
     */
    protected void toggleOptions() {
        optionsTabbedPane.setVisible(!optionsTabbedPane.isVisible());
        buttonBox.toggleOptions();
    }

    @Override
    protected void setDefaultBounds() {
        // Default window of 500 by 700 pixels at the screen origin.
        setBounds(0,0,500,700);
    }

    @Override
    public void setVisible(boolean visible) {
        // Repopulates before any change in visibility, hiding included, so the selectors reflect
        // the data source each time the dialog appears.
        updateNodesetPanel();
        super.setVisible(visible);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner Classes
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Bottom panel button box for the Path Finder Dialog
     */
    private class ButtonBox extends Box {
        /**
         * toggleOptions compares the button text with SHOW_OPTIONS, ignoring case, to pick the
         * next label.
         */
        static final String SHOW_OPTIONS = "Options >>";
        static final String HIDE_OPTIONS = "Options <<";

        JButton close;
        JButton run;
        JButton options;

        ButtonBox() {
            super(BoxLayout.X_AXIS);
            createControls();
            layoutControls();
        }

        public void toggleOptions() {
            // For example, "Options >>" becomes "Options <<", and any other text becomes "Options
            // >>".
            if (options.getText().equalsIgnoreCase(SHOW_OPTIONS)) {
                options.setText(HIDE_OPTIONS);
            } else {
                options.setText(SHOW_OPTIONS);
            }

        }

        /**
         * Looks up pinNode(TGNode, boolean) by reflection on the controller's runtime class and
         * pushes undo entries that unpin the current start and end nodes. If the lookup fails, the
         * exception is only printed and no entries are pushed.
         */
        private void pushUnPin() {
            OrgNode startNode = endpointTab.getStartNode();
            OrgNode endNode = endpointTab.getEndNode();

            // Push undo entries that unpin the current start and end nodes.
            if (visualizerController != null) {
                try {
                    Method method1 = visualizerController.getClass().getMethod("pinNode", new Class[]{TGNode.class,
                            boolean.class});
                    Object[] parameters1 = new Object[] {visualizerController.getDrawableNode(startNode), false};

                    Method method2 = visualizerController.getClass().getMethod("pinNode", new Class[]{TGNode.class,
                            boolean.class});
                    Object[] parameters2 = new Object[] {visualizerController.getDrawableNode(endNode), false};

                    // Only the first of the two entries gets setIfOnTopProcess(true).
                    Undo.push(method1, parameters1, visualizerController).setIfOnTopProcess(true);
                    Undo.push(method2, parameters2, visualizerController);
                } catch (SecurityException e1) {
                    e1.printStackTrace();
                }catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                }
            }
        }
        /**
         * Create the buttons.
         */
        void createControls() {
            run = new JButton(" Run ");
            close = new JButton("Close");
            options = new JButton(SHOW_OPTIONS);


            // Alt+R triggers Run.
            run.setMnemonic('r');
            run.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // In visualizer mode the visibility state and the unpin entries are recorded
                    // before vizrun changes the graph, so undo can return to the state before the
                    // run.
                    if (visualizerController != null) {
                        VisualizerUndoMethods.pushVisibility(visualizerController, true);
                        pushUnPin();
                        vizrun();
                    } else {
                        // ORA mode records no undo entries here; oraRun opens a separate
                        // visualizer instead.
                        oraRun();
                    }
                }
            });

            close.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Goes through the overridden setVisible, so hiding also repopulates the tabs.
                    PathFinderDialog.this.setVisible(false);
                }
            });

            options.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    PathFinderDialog.this.toggleOptions();
                }
            });
        }

        /**
         * Layout the buttons.
         */
        void layoutControls() {
            // Close is added before Run, so Run appears to its right.
            add(WindowUtils.alignRight(close));
            add(WindowUtils.alignRight(run));
        }
    }

    /**
     * Radio choice of how one selected node constrains the paths, plus the selector for that node;
     * getParameters reads both.
     */
    private class AdvancedOptionsTab extends JComponent {
        // Components
        JRadioButton noneButton;
        JRadioButton includeButton;
        JRadioButton excludeButton;
        JRadioButton avoidButton;
        SingleEntitySelectorComponent point;

        public AdvancedOptionsTab() {
            createControls();
            layoutControls();
        }

        public void reset() {
            point.reset();
        }

        public void populate(MetaMatrix mm) {
            point.populate(mm);
            // Every repopulation resets the choice to Nothing, so an earlier include, exclude or
            // avoid choice does not carry over to new data.
            noneButton.setSelected(true);
        }

        public OrgNode getOptionNode() {
            return point.getSelectedNode();
        }

        /**
         * Checks the buttons in a fixed order and falls back to None when Include, Exclude and
         * Avoid are all unselected.
         */
        public VisualizerController.PathFinderParameters.Option getOption() {
            if (includeButton.isSelected()) {
                return VisualizerController.PathFinderParameters.Option.Include;
            }
            if (excludeButton.isSelected()) {
                return VisualizerController.PathFinderParameters.Option.Exclude;
            }
            if (avoidButton.isSelected()) {
                return VisualizerController.PathFinderParameters.Option.Avoid;
            }
            return VisualizerController.PathFinderParameters.Option.None;
        }

        /**
         * Create the Components.
         */
        private void createControls() {

            noneButton = new JRadioButton("Nothing");
            includeButton = new JRadioButton("Include the point in all paths");
            excludeButton = new JRadioButton("Exclude the point in all paths");
            avoidButton = new JRadioButton("Avoid the point (find paths maximally distant from it)");

            noneButton.setOpaque(false);
            includeButton.setOpaque(false);
            excludeButton.setOpaque(false);
            avoidButton.setOpaque(false);

            // The group order differs from the display order; the group only enforces a single
            // selection.
            ButtonGroup group = new ButtonGroup();
            group.add(noneButton);
            group.add(includeButton);
            group.add(avoidButton);
            group.add(excludeButton);

            // Selecting any choice reruns vizrun in visualizer mode.
            addActionListenerToRun(group);

            point = new SingleEntitySelectorComponent();
        }

        /**
         * Layout the Components.
         */
        private void layoutControls() {
            setLayout(new BorderLayout());
            Box box = new Box(BoxLayout.Y_AXIS);

            point.setBorder(new TitledBorder("Select a node"));
            box.add(WindowUtils.alignLeft(point));
            box.add(Box.createVerticalStrut(10));

            box.add(WindowUtils.alignLeft(noneButton));
            box.add(WindowUtils.alignLeft(includeButton));
            box.add(WindowUtils.alignLeft(excludeButton));
            box.add(WindowUtils.alignLeft(avoidButton));
            // Clears the opaque flag on the whole box so the tab background shows through.
            WindowUtils.setOpaqueRecursive(box, false);

            add(WindowUtils.alignLeft(box), BorderLayout.NORTH);
        }
    }

    /**
     * Inner class for the options tab on the Path Finder Dialog.
     */
    private class OptionsTab extends WindowUtils.VerticalBoxPanel {
        /**
         * Spinner whose value is the path-length tolerance that getTolerance reads.
         */
        private LabeledSpinnerComponent pathLengthSpinner;
        private JCheckBox filterEdges;
        private JCheckBox useLinkDirection;
        private JCheckBox useLinkWeights;
        private JCheckBox invertLinkWeights;
        private JCheckBox useOnlyVisible;
        private JRadioButton removeNegativeLinks;
        private JRadioButton convertNegativeLinks;
        private NodesetSelectionPanel nodesetSelectionPanel;
        /**
         * Passed to the nodeset panel on each populate as its change callback, which reruns
         * vizrun.
         */
        private Runnable runnable;

        OptionsTab() {
            createControls();
            layoutControls();
        }

        public void reset() {
            nodesetSelectionPanel.reset();
        }

        void populate(MetaMatrix mm) {
            // Reloads the nodeset list from mm and gives the panel runnable again on each call.
            nodesetSelectionPanel.update(mm, runnable, "");
        }

        boolean isFilterEdges() {
            return filterEdges.isSelected();
        }

        boolean isUseOnlyVisible() { return useOnlyVisible.isSelected(); }

        boolean isUseLinkDirection() { return useLinkDirection.isSelected(); }

        boolean isUseLinkWeights() { return useLinkWeights.isSelected(); }

        boolean isInvertLinkWeights() { return invertLinkWeights.isSelected(); }

        /**
         * Negative links are converted only when this button is chosen; otherwise
         * removeNegativeLinks is selected and transformNegativeWeights is false.
         */
        boolean isConvertNegativeLinks() { return convertNegativeLinks.isSelected(); }

        /**
         * The spinner's double is narrowed to float; its bounds of 0 to 1,000,000 are well within
         * float range.
         */
        float getTolerance() { return (float)pathLengthSpinner.getDoubleValue(); }

        List<Nodeset> getNodesetsToInclude() { return nodesetSelectionPanel.getSelectedItems(); }

        ///////////////////////////////////////////////////////////////////////////
        // Private Methods
        ///////////////////////////////////////////////////////////////////////////

        /**
         * Create the Components.
         */
        void createControls() {
            runnable = new Runnable() {
                @Override
                public void run() {
                    vizrun();
                }
            };

            pathLengthSpinner = new LabeledSpinnerComponent("Select a shortest path tolerance:");
            // Starts at 0 (shortest paths only), steps by 1, and stays between 0 and 1,000,000;
            // every change reruns vizrun through the listener below.
            pathLengthSpinner.setModel(new SpinnerNumberModel(0.0, 0.0, 1000000.0, 1.0));
            pathLengthSpinner.setToolTipText("<html>Set the length above the shortest path length that should be tolerated.<br>Use zero to find only shortest paths.");
            pathLengthSpinner.getSpinner().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    vizrun();
                }
            });

            // The only checkbox that starts checked.
            filterEdges = new JCheckBox("Filter cross links", true);
            filterEdges.setOpaque(false);
            addActionListenerToRun(filterEdges);

            // Read into useOnlyVisible on each run, but no listener reruns vizrun when it changes.
            useOnlyVisible = new JCheckBox("Use only visible nodes and links");
            useOnlyVisible.setOpaque(false);

            useLinkDirection = new JCheckBox("Use link direction");
            useLinkDirection.setOpaque(false);
            useLinkDirection.setToolTipText("<html>Consider the direction of links when computing the paths.<br>The network is symmetrized.");
            addActionListenerToRun(useLinkDirection);

            useLinkWeights = new JCheckBox("Use link weights");
            useLinkWeights.setOpaque(false);
            useLinkWeights.setToolTipText("<html>Consider the weight of links when computing the paths.");
            addActionListenerToRun(useLinkWeights);

            invertLinkWeights = new JCheckBox("Invert link weights");
            invertLinkWeights.setOpaque(false);
            invertLinkWeights.setToolTipText("<html>Invert the weight of links when computing the paths.");
            addActionListenerToRun(invertLinkWeights);

            removeNegativeLinks = new JRadioButton("Remove links with negative value");
            removeNegativeLinks.setOpaque(false);

            convertNegativeLinks = new JRadioButton("Convert negative links to absolute value");
            convertNegativeLinks.setOpaque(false);

            ButtonGroup group = new ButtonGroup();
            group.add(removeNegativeLinks);
            group.add(convertNegativeLinks);
            addActionListenerToRun(group);

            nodesetSelectionPanel = new NodesetSelectionPanel();
            WindowUtils.setOpaqueRecursive(nodesetSelectionPanel, false);
        }

        /**
         * Layout the OptionsTab
         */
        void layoutControls() {
            alignLeft(pathLengthSpinner);
            strut(5);

            alignLeft(filterEdges);
            strut(5);

            // The visible-only option is shown only in visualizer mode; in ORA mode it stays
            // unchecked and so reads false.
            if (visualizerController != null) {
                alignLeft(useOnlyVisible);
                strut(5);
            }

            alignLeft(useLinkDirection);

            strut(5);
            alignLeft(useLinkWeights);
            strut(3);
            indentLeft(removeNegativeLinks, 20);
            indentLeft(convertNegativeLinks, 20);
            indentLeft(invertLinkWeights,20);
            strut(5);
            // useLinkWeights drives the enabled state of the three weight sub-options; they start
            // disabled because the checkbox starts unchecked, with remove selected as the default
            // negative-link rule.
            ButtonTriggerEnable bte = new ButtonTriggerEnable(useLinkWeights);
            removeNegativeLinks.setSelected(true);
            bte.addReceiver(removeNegativeLinks);
            bte.addReceiver(convertNegativeLinks);
            bte.addReceiver(invertLinkWeights);
            bte.enableReceivers(false);

            // Label for the nodeset list whose selection getNodesetsToInclude returns.
            alignLeft("Compute shortest paths using only these nodes:");
            strut(3);
            indentLeft(nodesetSelectionPanel, 20);

        }
    }

    /**
     * Start and end node selectors; being static, the class holds no reference to the dialog, and
     * its selectors and chosen nodes are reachable through public getters and setters.
     */
    public static class EndpointSelector extends JComponent {
        private SingleEntitySelectorComponent startPoint, endPoint;

        public EndpointSelector() {
            createControls();
            layoutControls();
        }

        public void reset() {
            // Clears both endpoint selections; getStartNode and getEndNode then report whatever
            // the selectors return when nothing is chosen.
            startPoint.reset();
            endPoint.reset();
        }

        public void populate(MetaMatrix mm) {
            // Both selectors list the same matrix, so the start and end candidates always match.
            startPoint.populate(mm);
            endPoint.populate(mm);
        }

        public SingleEntitySelectorComponent getStartSelector() { return startPoint; }

        public OrgNode getStartNode() {
            return startPoint.getSelectedNode();
        }

        /**
         * Sets the selection directly in the start selector.
         */
        public void setStartNode(OrgNode node) {
            startPoint.setSelectedNode(node);
        }

        public SingleEntitySelectorComponent getEndSelector() { return endPoint; }

        public OrgNode getEndNode() {
            return endPoint.getSelectedNode();
        }

        public void setEndNode(OrgNode node) {
            endPoint.setSelectedNode(node);
        }

        /**
         * Create the Components.
         */
        private void createControls() {
            startPoint = new SingleEntitySelectorComponent();
            endPoint = new SingleEntitySelectorComponent();
        }

        /**
         * Layout the Components.
         */
        private void layoutControls() {
            setLayout(new BorderLayout());

            // The titled borders tell the two identical selector components apart.
            startPoint.setBorder(new TitledBorder("Start node"));
            Box box = new Box(BoxLayout.Y_AXIS);
            box.add(Box.createVerticalStrut(3));
            box.add(WindowUtils.alignLeft(startPoint));
            box.add(Box.createVerticalStrut(10));

            endPoint.setBorder(new TitledBorder("End node"));
            box.add(Box.createVerticalStrut(3));
            box.add(WindowUtils.alignLeft(endPoint));

            add(WindowUtils.alignLeft(box), BorderLayout.NORTH);
        }
    }
}
