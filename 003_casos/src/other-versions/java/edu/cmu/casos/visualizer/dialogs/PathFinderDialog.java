/*
 * Runs a non-modal Swing dialog that finds paths between a chosen start node and end node of a
 * MetaMatrix, in one of two modes fixed by the constructor. In visualizer mode, Run and most
 * option widgets call vizrun. vizrun builds PathFinderParameters, asks the VisualizerController to
 * show the paths, records undo steps, lays the visible nodes out as a hierarchy rooted at the
 * start node and shows the result in the status label. In ORA mode, Run calls oraRun, which cuts
 * the matrix down to the chosen nodesets, computes paths through Algorithms and opens a new
 * visualizer on the result. Every setVisible call first refills all selectors from the current
 * matrix, and both run methods stop early unless the dialog is showing and both endpoints are
 * chosen.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.SingleEntitySelectorComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.algorithms.SubMetaMatrix;
import edu.cmu.casos.oradll.Algorithms;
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

public class PathFinderDialog extends CasosDialog {
    /**
     * Exactly one of the two controllers is non-null, set by the constructor; code branches on
     * visualizerController to choose visualizer mode or ORA mode.
     */
    private final VisualizerController visualizerController;
    private final OraController oraController;
    private EndpointSelector endpointTab;
    private OptionsTab optionsTab;
    private AdvancedOptionsTab advancedOptionsTab;
    private JLabel statusLabel;
    private ButtonBox buttonBox;

    private JTabbedPane optionsTabbedPane;


    /**
     * Only the three-argument constructor sets this; when non-null it takes precedence over both
     * controllers as the data source in updateNodesetPanel and oraRun.
     */
    private MetaMatrix matrix;
    
    /**
     * Drawable nodes of the previous visualizer run's endpoints, kept so the next vizrun can unpin
     * them before picking the new ones; both are null until the first such run.
     */
    private TGNode sourceTgNode = null;
    private TGNode targetTgNode = null;

    /**
     * Visualizer mode: the node lists come from the visualizer's current MetaMatrix and Run goes
     * through vizrun.
     */
    public PathFinderDialog(VisualizerFrame frame, PreferencesModel prefs) {

        super(frame, false, prefs);
        this.visualizerController = frame.getController();
        this.oraController = null;
        initialize();
    }

    /**
     * ORA mode without a fixed matrix: the node lists come from the dataset controller's selected
     * parent MetaMatrix when the dialog is shown.
     */
    public PathFinderDialog(OraFrame frame, PreferencesModel prefs) {

        super(frame, false, prefs);
        this.oraController = frame.getController();
        this.visualizerController = null;
        initialize();
    }
    
    /**
     * ORA mode bound to one given MetaMatrix, which is used both to fill the selectors and as the
     * source for oraRun.
     */
    public PathFinderDialog(OraFrame frame, PreferencesModel prefs, MetaMatrix metaMatrix) {

        super(frame, false, prefs);
        this.matrix = metaMatrix;
        this.oraController = frame.getController();
        this.visualizerController = null;
        initialize();
    }

    private void initialize() {
        setTitle("Path Finder");
        // Controls must exist before layoutControls adds them to containers, so this order is
        // required.
        createControls();
        layoutControls();
    }

    private void createControls() {
        endpointTab = new EndpointSelector();
        optionsTab = new OptionsTab();
        advancedOptionsTab = new AdvancedOptionsTab();
        statusLabel = new JLabel();
        buttonBox = new ButtonBox();

        optionsTabbedPane = new JTabbedPane();
    }

    /**
     * Stacks the intro text and endpoint selectors at the top, the Options and Advanced Options
     * tabs in the centre, and the status label with the buttons along the bottom.
     */
    private void layoutControls() {
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        Box rootBox = new Box(BoxLayout.Y_AXIS);

        // Build the introductory text
        String html = "<html>Use this window to find paths between two nodes.";
        rootBox.add(WindowUtils.alignLeft(html));
        rootBox.add(Box.createVerticalStrut(10));

        // Create the source and target selection area
        rootBox.add(WindowUtils.alignLeft(endpointTab));

        // Add some space after the endpoint selection area
        rootBox.add(Box.createVerticalStrut(10));

        // Add the endpoint panel plus instructions to the top of layout
        centerPanel.add(rootBox, BorderLayout.NORTH);

        // Add the options tab pane
        optionsTab.setBorder(new EmptyBorder(5,5,5,5));
        optionsTabbedPane.addTab("Options", optionsTab);
        
        advancedOptionsTab.setBorder(new EmptyBorder(5,5,5,5));
        optionsTabbedPane.addTab("Advanced Options", advancedOptionsTab);

        centerPanel.add(optionsTabbedPane, BorderLayout.CENTER);


        // Add the bottom panel with the status label and the buttons
        Box southBox = Box.createHorizontalBox();

        southBox.add(WindowUtils.wrapLeft(statusLabel));
        southBox.add(WindowUtils.wrapRight(buttonBox));
        southBox.setBorder(new EmptyBorder(5, 0, 0, 0));

        centerPanel.add(WindowUtils.alignLeft(southBox), BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * Makes each click re-run the search, so the shown paths follow option changes live; vizrun
     * itself ignores calls when the dialog is hidden or not in visualizer mode.
     */
    private void addActionListenerToRun(AbstractButton j) {
        j.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                vizrun();
            }
        });
    }

    /**
     * Attaches a listener only to the buttons already in the group at call time, so every button
     * must be added to the group before this is called.
     */
    private void addActionListenerToRun(ButtonGroup buttonGroup) {
        Enumeration<AbstractButton> j = buttonGroup.getElements();
        while(j.hasMoreElements()) {
            AbstractButton ab = j.nextElement();
            ab.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    vizrun();
                }
            });
        }
    }

    /**
     * Picks the source matrix in priority order: explicit matrix, then the visualizer's current
     * matrix, then the ORA dataset's selected parent; then refills all three panels from it.
     */
    private void updateNodesetPanel() {
        MetaMatrix metaMatrix;
        if (this.matrix != null) {
            metaMatrix = this.matrix;
        } else if (visualizerController != null) {
            metaMatrix = visualizerController.getCurrentMetaMatrix();
        } else {
            metaMatrix = oraController.getDatasetController().getSelectedParentMetaMatrix();
        }
        // Refilling the advanced tab also resets its radio choice to Nothing, so each showing
        // starts with no include, exclude or avoid constraint.
        endpointTab.populate(metaMatrix);
        optionsTab.populate(metaMatrix);
        advancedOptionsTab.populate(metaMatrix);
    }

    /**
     * Flips the tab pane's visibility and the button label together so that the label keeps
     * matching the pane state.
     */
    protected void toggleOptions() {
        optionsTabbedPane.setVisible(!optionsTabbedPane.isVisible());
        buttonBox.toggleOptions();
    }

    private class ButtonBox extends Box {
        static final String SHOW_OPTIONS = "Options >>";
        static final String HIDE_OPTIONS = "Options <<";

        JButton close, run, options;

        ButtonBox() {

            super(BoxLayout.X_AXIS);
            createControls();
            layoutControls();
        }

        public void toggleOptions() {
            // Case-insensitive compare against the show label; any other text is treated as the
            // hide state and switched back to the show label.
            if (options.getText().equalsIgnoreCase(SHOW_OPTIONS))
                options.setText(HIDE_OPTIONS);
            else
                options.setText(SHOW_OPTIONS);
        }
        
        /**
         * Records two undo entries that later call pinNode(node, false) through reflection on the
         * drawable nodes of the currently selected endpoints. The first entry is flagged with
         * setIfOnTopProcess(true). In ORA mode nothing is pushed, and reflection lookup failures
         * are only printed.
         */
        private void pushUnPin(){
            OrgNode source = endpointTab.getStartNode();
            OrgNode target = endpointTab.getEndNode();
            try {
                if (visualizerController != null) {
                    Method unPinSource = visualizerController.getClass().getMethod("pinNode", new Class[] {TGNode.class, boolean.class});
                    Object [] unPinSourceArgs = {visualizerController.getDrawableNode(source), false};
                    Method unPinTarget = visualizerController.getClass().getMethod("pinNode", new Class[] {TGNode.class, boolean.class});
                    Object [] unPinTargetArgs = {visualizerController.getDrawableNode(target), false};
                    
                    Undo.push(unPinSource, unPinSourceArgs, visualizerController).setIfOnTopProcess(true);
                    Undo.push(unPinTarget, unPinTargetArgs, visualizerController);
                }
            } catch (SecurityException se) {
                se.printStackTrace();
            } catch (NoSuchMethodException nsme) {
                nsme.printStackTrace();
            }
        }

        void createControls() {
            run = new JButton(" Run ");
            close = new JButton("Close");
            options = new JButton(SHOW_OPTIONS);

            run.setMnemonic('r');

            // In visualizer mode the visibility and unpin undo entries are pushed before vizrun
            // changes anything, so undo returns to the state before this run; ORA mode goes
            // straight to oraRun.
            run.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    
                    if (visualizerController != null) {
                        VisualizerUndoMethods.pushVisibility(visualizerController, true);                        
                        pushUnPin();
                        vizrun();
                    } else {                        
                        oraRun();
                    }
                }
            });

            close.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Hides instead of disposing, so the same dialog can be shown again and is
                    // refilled by setVisible.
                    PathFinderDialog.this.setVisible(false);
                }
            });

            options.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    PathFinderDialog.this.toggleOptions();
                }
            });
        }

        void layoutControls() {
            add(WindowUtils.alignRight(close));
            add(WindowUtils.alignRight(run));
        }
    }

    /**
     * Holds the two endpoint selectors; getParameters treats a null from either getStartNode or
     * getEndNode as "no endpoint chosen yet".
     */
    public class EndpointSelector extends JComponent {
        private SingleEntitySelectorComponent startPoint;
        private SingleEntitySelectorComponent endPoint;

        public EndpointSelector() {
            createControls();
            layoutControls();
        }

        /**
         * Both selectors are refilled from the same matrix, so start and end are chosen from one
         * node set.
         */
        public void populate(MetaMatrix metaMatrix) {
            startPoint.populate(metaMatrix);
            endPoint.populate(metaMatrix);
        }

        public SingleEntitySelectorComponent getStartSelector() {
            return startPoint;
        }

        public OrgNode getStartNode() {
            return startPoint.getSelectedNode();
        }
        
        public void setStartNode(OrgNode node) {
            startPoint.setSelectedNode(node);
        }

        public SingleEntitySelectorComponent getEndSelector() {
            return endPoint;
        }

        public OrgNode getEndNode() {
            return endPoint.getSelectedNode();
        }
        
        
        public void setEndNode(OrgNode node) {
            endPoint.setSelectedNode(node);
        }

        private void createControls() {
            startPoint = new SingleEntitySelectorComponent();
            endPoint = new SingleEntitySelectorComponent();
        }

        private void layoutControls() {
            setLayout(new BorderLayout());


            startPoint.setBorder(new TitledBorder("Start node"));

            // Assembe the source selector and target selector
            Box m = new Box(BoxLayout.Y_AXIS);

            m.add(Box.createVerticalStrut(3));
            m.add(WindowUtils.alignLeft(startPoint));

            // Add some space between the selectors
            m.add(Box.createVerticalStrut(10));

            endPoint.setBorder(new TitledBorder("End node"));
            m.add(Box.createVerticalStrut(3));
            m.add(WindowUtils.alignLeft(endPoint));

            // Place the selectors at the top
            add(WindowUtils.alignLeft(m), BorderLayout.NORTH);
        }
    }

    /**
     * Lets the user name one extra node and a constraint on it (none, include, exclude or avoid);
     * getParameters passes this node and constraint on as option and optionNode.
     */
    private class AdvancedOptionsTab extends JComponent {
        JRadioButton noneButton, includeButton, excludeButton, avoidButton;
        SingleEntitySelectorComponent point;
        
        public AdvancedOptionsTab() {
            createControls();
            layoutControls();
        }
        
        /**
         * Resets the choice to Nothing on every refill, so a constraint from an earlier showing
         * never carries over.
         */
        public void populate(MetaMatrix metaMatrix) {
            point.populate(metaMatrix);
            noneButton.setSelected(true);
        }
        
        public OrgNode getOptionNode() {
            return point.getSelectedNode();
        }
        
        /**
         * Maps the selected radio button to the Option enum; if none is selected the result is
         * None, the same as the Nothing button.
         */
        public VisualizerController.PathFinderParameters.Option getOption() {
            if (includeButton.isSelected())
                return VisualizerController.PathFinderParameters.Option.Include;
            else if (excludeButton.isSelected())
                return VisualizerController.PathFinderParameters.Option.Exclude;
            else if (avoidButton.isSelected())
                return VisualizerController.PathFinderParameters.Option.Avoid;
            else 
                return VisualizerController.PathFinderParameters.Option.None;
        }

        private void createControls() {
            noneButton = new JRadioButton("Nothing");
            includeButton = new JRadioButton("Include the point in all paths");
            excludeButton = new JRadioButton("Exclude the point in all paths");
            avoidButton = new JRadioButton("Avoid the point (find paths maximally distant from it)");
            
            noneButton.setOpaque(false);
            includeButton.setOpaque(false);
            excludeButton.setOpaque(false);
            avoidButton.setOpaque(false);
            
            // The four buttons share one group so that at most one constraint is active; the order
            // added here need not match the display order below.
            ButtonGroup group = new ButtonGroup();
            group.add(noneButton);
            group.add(includeButton);
            group.add(avoidButton);
            group.add(excludeButton);
            
            // The group is already complete here, so every constraint button re-runs the search
            // when clicked.
            addActionListenerToRun(group);

            point = new SingleEntitySelectorComponent();
        }

        private void layoutControls() {
            setLayout(new BorderLayout());
            
            Box n = new Box(BoxLayout.Y_AXIS);
            
            point.setBorder(new TitledBorder("Select a node"));
            n.add(WindowUtils.alignLeft(point));
            
            n.add(Box.createVerticalStrut(10));
            
            n.add(WindowUtils.alignLeft(noneButton));
            n.add(WindowUtils.alignLeft(includeButton));
            n.add(WindowUtils.alignLeft(excludeButton));
            n.add(WindowUtils.alignLeft(avoidButton));
            
            WindowUtils.setOpaqueRecursive(n, false);
            
            add(WindowUtils.alignLeft(n), BorderLayout.NORTH);
        }
    }

    /**
     * Collects the general path options that getParameters reads: tolerance, cross-link filtering,
     * direction, weights and their negative-value handling, visibility, and the nodesets to search
     * within.
     */
    private class OptionsTab extends WindowUtils.VerticalBoxPanel {
        private LabeledSpinnerComponent pathLengthSpinner;
        private JCheckBox filterEdges;
        private JCheckBox useLinkDirection;
        private JCheckBox useLinkWeights;
        private JCheckBox invertLinkWeights;
        private JCheckBox useOnlyVisible;
        private JRadioButton removeNegativeLinks;
        private JRadioButton convertNegativeLinks;
        private EntitySetSelectionPanel entitySetSelectionPanel;
        /**
         * Callback handed to entitySetSelectionPanel on every populate; it re-runs the visualizer
         * search.
         */
        private Runnable r;

        OptionsTab() {
            createControls();
            layoutControls();
        }
        

        void populate(MetaMatrix mm) {
            // The nodeset panel is rebuilt from the given matrix with the re-run callback each
            // time the dialog is shown.
            entitySetSelectionPanel.update(mm,r,"");
        }

        boolean isFilterEdges() {
            return filterEdges.isSelected();
        }

        boolean isUseOnlyVisible() {
            return useOnlyVisible.isSelected();
        }

        boolean isUseLinkDirection() {
            return useLinkDirection.isSelected();
        }

        boolean isUseLinkWeights() {
            return useLinkWeights.isSelected();
        }
        
        boolean isInvertLinkWeights() {
            return this.invertLinkWeights.isSelected();
        }

        /**
         * True only when the convert radio is chosen; the remove radio is the default, so negative
         * links are removed unless the user switches.
         */
        boolean isConvertNegativeLinks() {
            return convertNegativeLinks.isSelected();
        }

        /**
         * The spinner's double is narrowed to float. Per the tooltip, 0 keeps only shortest paths,
         * and 2 also accepts paths up to two longer than the shortest.
         */
        float getTolerance() {
            return (float) pathLengthSpinner.getDoubleValue();
        }

        List<Nodeset> getNodesetsToInclude() {
            return entitySetSelectionPanel.getSelectedNodesets();
        }


        void createControls() {
             r = new Runnable() {
                public void run() {
                    vizrun();
                }
            };

            pathLengthSpinner = new LabeledSpinnerComponent("Select a shortest path tolerance:");
            // Starts at 0, allows 0 to 1,000,000 in steps of 1, so the tolerance can never be
            // negative.
            pathLengthSpinner.setModel(new SpinnerNumberModel(0.0, 0.0, 1.0E6, 1.0));
            pathLengthSpinner.setToolTipText("<html>Set the length above the shortest path length that should be tolerated." +
                    "<br>Use zero to find only shortest paths.");
            // Every spinner change, including each arrow click, re-runs the search at once.
            pathLengthSpinner.getSpinner().addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    vizrun();
                }
            });

            // Cross-link filtering starts checked; the other checkboxes start unchecked.
            filterEdges = new JCheckBox("Filter cross links", true);
            filterEdges.setOpaque(false);
            addActionListenerToRun(filterEdges);

            // Shown only in visualizer mode (see layoutControls); oraRun does not read this flag.
            useOnlyVisible = new JCheckBox("Use only visible nodes and links");
            useOnlyVisible.setOpaque(false);

            useLinkDirection = new JCheckBox("Use link direction");
            useLinkDirection.setOpaque(false);
            useLinkDirection.setToolTipText("<html>Consider the direction of links when computing the paths." +
                    "<br>The network is symmetrized.");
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

            ButtonGroup removeConvertGroup = new ButtonGroup();
            removeConvertGroup.add(removeNegativeLinks);
            removeConvertGroup.add(convertNegativeLinks);
            // The remove/convert pair is wired after both buttons are in the group, so either
            // choice re-runs the search.
            addActionListenerToRun(removeConvertGroup);

            entitySetSelectionPanel = new EntitySetSelectionPanel();


        }

        void layoutControls() {
            alignLeft(pathLengthSpinner);
            strut(5);
            alignLeft(filterEdges);
            strut(5);
            // The visible-only option is offered only when a visualizer is open, since visibility
            // has no meaning for a plain ORA matrix.
            if (visualizerController != null)
            {
                alignLeft(useOnlyVisible);
                strut(5);
            }
            alignLeft(useLinkDirection);
            strut(5);
            alignLeft(useLinkWeights);
            strut(3);
            indentLeft(removeNegativeLinks, 20);
            indentLeft(convertNegativeLinks, 20);
            indentLeft(invertLinkWeights, 20);
            strut(5);

            // The three weight sub-options are tied to useLinkWeights and start disabled because
            // that box starts unchecked. The remove radio is preselected so the pair already has a
            // choice once it is enabled.
            ButtonTriggerEnable enabler = new ButtonTriggerEnable(useLinkWeights);
            removeNegativeLinks.setSelected(true);
            enabler.addReceiver(removeNegativeLinks);
            enabler.addReceiver(convertNegativeLinks);
            enabler.addReceiver(invertLinkWeights);
            enabler.enableReceivers(false);


            // The nodeset panel limits which nodes the shortest-path computation may pass through;
            // the endpoints are still forced in by oraRun.
            alignLeft("Compute shortest paths using only these nodes:");
            strut(3);
            indentLeft(entitySetSelectionPanel, 20);
        }
    }

    /**
     * Refills all selectors before every show or hide, so node lists match the matrix in use at
     * that moment rather than the one present at construction.
     */
    @Override
    public void setVisible(boolean b) {
        updateNodesetPanel();
        super.setVisible(b);
    }

    @Override
    protected void setDefaultBounds() {
        // Default window is 500 by 700 pixels at the screen origin.
        setBounds(0, 0, 500, 700);
    }

    /**
     * Reads every option into a fresh parameter object. It returns null when either endpoint is
     * missing, which both run methods treat as "do nothing"; autoZoom is always set true.
     */
    private VisualizerController.PathFinderParameters getParameters() {
        VisualizerController.PathFinderParameters pfp = new VisualizerController.PathFinderParameters();
        pfp.startNode = endpointTab.getStartNode();
        pfp.endNode = endpointTab.getEndNode();

        if ((pfp.startNode == null) || (pfp.endNode == null))
            return null;

        pfp.filterEdges = optionsTab.isFilterEdges();
        pfp.useLinkDirection = optionsTab.isUseLinkDirection();
        pfp.useLinkWeights = optionsTab.isUseLinkWeights();
        pfp.invertLinkWeights = optionsTab.isInvertLinkWeights();
        pfp.useOnlyVisible = optionsTab.isUseOnlyVisible();
        pfp.transformNegativeWeights = optionsTab.isConvertNegativeLinks();
        pfp.tolerance = optionsTab.getTolerance();
        pfp.autoZoom = true;
        pfp.nodesetsToUse = optionsTab.getNodesetsToInclude();

        pfp.option = advancedOptionsTab.getOption();
        pfp.optionNode = advancedOptionsTab.getOptionNode();
        
        return pfp;
    }

    /**
     * Visualizer-mode search, triggered by Run and by most option changes. It returns early when
     * the dialog is hidden, when not in visualizer mode, or when an endpoint is missing.
     */
    private void vizrun() {
        if (!isVisible())
            return;

        if (visualizerController != null) {
            VisualizerController.PathFinderParameters parameters = getParameters();
            // No path can be computed until both endpoints are chosen
            if (parameters == null)
                return;
            
            // The previous run's endpoints are unpinned before new ones are stored; on the first
            // run both fields are still null.
            visualizerController.pinNode(sourceTgNode, false);
            visualizerController.pinNode(targetTgNode, false);
            
            sourceTgNode = visualizerController.getDrawableNode(parameters.startNode);
            targetTgNode = visualizerController.getDrawableNode(parameters.endNode);
            
            String result = null;
            try {
                // The wait cursor is restored in finally, so it never sticks even if
                // showPathsBetweenNodes throws.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                result = visualizerController.showPathsBetweenNodes(parameters);
                
            } finally {
                setCursor(Cursor.getDefaultCursor());    
            }
            
                // Layout and visibility undo entries are pushed after the paths are shown and
                // before the hierarchy layout moves nodes, so undo can restore the positions from
                // before the layout.
                VisualizerUndoMethods.pushLayout(visualizerController, true);
                VisualizerUndoMethods.pushVisibility(visualizerController, false);
                // The start node is recovered from its drawable node and turned back into a
                // drawable node below, so the layout is rooted at the start endpoint.
                OrgNode source = sourceTgNode.getOrgNode();                
               
                HierarchyLayout hLayout = new HierarchyLayout(visualizerController); //Need TGNodes for layout
                // Lays out only the currently visible edges and nodes, with the start node as the
                // hierarchy root.
                hLayout.runForPathFinder(visualizerController.getVisibleEdgeList(), 
                        visualizerController.getVisibleDrawableNodeList(),
                        false,
                        visualizerController.getDrawableNode(source)); //Needs TGNodes to layout
                // Shows the string returned by showPathsBetweenNodes; it is still null here only
                // if that call returned null.
                statusLabel.setText("Shortest path length: " + result);
                visualizerController.jiggle();
        }
    }

    /**
     * ORA-mode search: builds a reduced matrix, computes the paths on it and opens the result in a
     * new visualizer window; returns early when hidden or when an endpoint is missing.
     */
    private void oraRun() {
        if (!isVisible())
            return;

        VisualizerController.PathFinderParameters parameters = getParameters();
        // No path can be computed until both endpoints are chosen
        if (parameters == null)
            return;

        SubMetaMatrix smmd = null;
        // Uses the explicit matrix when one was given; otherwise it uses the dataset model's
        // selected matrix, which may differ from the parent matrix used to fill the selectors.
        if (this.matrix == null) {
            smmd = new SubMetaMatrix(oraController.getDatasetModel().getSelectedMetaMatrix());
        } else {
            smmd = new SubMetaMatrix(this.matrix);
        }
        // The matrix is limited to the chosen nodesets, but both endpoints are added as required
        // nodes so the filter cannot drop them.
        smmd.setIncludeNodesets(parameters.nodesetsToUse);
        smmd.addMustIncludeNode(parameters.startNode);
        smmd.addMustIncludeNode(parameters.endNode);
        MetaMatrix subMetaMatrix = smmd.compute();
        
        // The Option enum is passed by its toString name; tolerance, direction, weight and
        // negative-link settings pass through unchanged, while useOnlyVisible and autoZoom are not
        // used here.
        Algorithms.SubMetaMatrix newMatrix = Algorithms.computePaths(subMetaMatrix,
                parameters.startNode, parameters.endNode,
                parameters.filterEdges, parameters.useLinkDirection, parameters.useLinkWeights,
                parameters.transformNegativeWeights, parameters.invertLinkWeights,
                parameters.tolerance, parameters.option.toString(), parameters.optionNode);
        
        try {
            // Any exception from building or showing the result window is reported in the status
            // label.
            VisualizerFactory.createVisualizer(Algorithms.createMetaMatrix(subMetaMatrix.getId(), newMatrix), null, oraController, true, true);
        } catch(Exception e) {
            // Exceptions from creating the visualizer are printed and also shown in the status
            // label, so the dialog stays open and usable.
            e.printStackTrace();
            statusLabel.setText("Could not show the path result: " + e.getMessage());
        }
    }

}
