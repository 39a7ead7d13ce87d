/*
 * Traces which nodes feed into a chosen set of start nodes by walking incoming edges backwards,
 * level by level, and draws the result in the visualizer. A change to the key set selection, the
 * level spinner, any of the three checkboxes or the nodeset panel calls run(). run() reads every
 * control and passes them to the static computeBackwardsInfluence, which builds a separate
 * MetaMatrix holding one copy of each reached node per level. run() then hides the normal view and
 * draws MirrorNode and TGEdge copies, arranged in rows by HierarchyLayout. The drawn copies are
 * kept in mirrorNodeMap and mirrorEdges so that the next run, or a visibility change, can delete
 * them from the panel.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetAnyNodeModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.HierarchyLayout;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.view.MirrorNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Backwards Influence Dialog is used to track the path of supporters.
 */
public class BackwardsInfluenceDialog extends CasosDialog implements IKeySetSelectionListener<Integer> {

    /**
     * Name of the property set on every result nodeset, holding the id of the original nodeset its
     * nodes were copied from; run() uses it with the node id to find the real TGNode again.
     */
    private static String nodesetKey = "NodesetOrigin";
    /**
     * Name of the property holding the level as text ("0", "1", ...); run() parses it back to an
     * int to group mirror nodes into layout rows.
     */
    private static String levelKey = "HierarchyLevel";
    private final VisualizerController visualizerController;
    /**
     * Maps each node of the result matrix to the MirrorNode drawn for it; edges of the result are
     * drawn by looking up both ends here, and run() replaces it with an empty map after deleting
     * the old mirrors.
     */
    private HashMap<OrgNode, MirrorNode> mirrorNodeMap = new HashMap<OrgNode, MirrorNode>();
    /**
     * Edges drawn by the last run, kept only so they can be deleted from the panel later.
     */
    private List<TGEdge> mirrorEdges = new ArrayList<TGEdge>();
    private final NodeSelectorTabbedComponent nodeSelector;
    private final KeySetAnyNodeModel keySetModel;
    private LabeledSpinnerComponent numberOfLevelsSpinner;
    private JCheckBox allowSelfLinksBox;
    private JCheckBox allowCyclesBox;
    private JCheckBox allowReadjustmentBox;
    private NodesetSelectionPanel entitySetSelectionPanel;
    private KeySetVisualizerController keySetController;

    /**
     * Nodeset Selection Tooltip.
     */
    private static final String nodesetSelectionTooltip = "<html>Use this options to show only certain nodes <br>" +
            "when viewing the sphere of influence.";

    /**
     * The backwards influence dialog.
     *
     * @param parentFrame       The visualizer
     * @param preferencesModel  The model used to store user preferences
     */
    public BackwardsInfluenceDialog(VisualizerFrame parentFrame, PreferencesModel preferencesModel) {
        super(parentFrame, false, preferencesModel);
        this.visualizerController = parentFrame.getController();
        // The key set model is taken from this selector, so the selector, keySetController and
        // this dialog's listener all share one selection model.
        this.nodeSelector = KeySetVisualizerController.createSelectorComponentForVisualizer(parentFrame.getController(), this);
        this.keySetModel = this.nodeSelector.getKeySetModel();
        this.keySetController = new KeySetVisualizerController(this.keySetModel, this.visualizerController);
        // Must come after the fields above, because it registers this dialog on keySetModel and
        // builds the controls that run() reads.
        initialize();
    }

    @Override
    public void setDefaultBounds() {
        setBounds(0, 0, 500, 700);
    }

    /**
     * Initializes the dialog box.
     */
    private void initialize() {
        this.setTitle("Backwards Influence");
        // From here on, every selection change reaches keySetSelectionPerformed and recomputes the
        // view.
        keySetModel.addKeySetSelectionListener(this);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        Box topBox = new Box(BoxLayout.PAGE_AXIS);
        // The instructions, spinner, checkboxes and nodeset panel stack in the north; the node
        // selector fills the remaining space.
        createTopSubCommands(topBox);

        mainPanel.add(topBox, BorderLayout.NORTH);
        mainPanel.add(nodeSelector, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Add alter configuration options.
     *
     * @param box The location where the options will be added
     */
    private void addAlters(Box box) {
        allowSelfLinksBox = new JCheckBox("Allow Self Links");
        allowSelfLinksBox.setToolTipText("<html>&nbsp;If checked, nodes that link to themselves will be shown as such.");
        allowSelfLinksBox.setEnabled(true);
        box.add(allowSelfLinksBox);
        // Each option re-runs the computation at once, so the drawing always matches the current
        // checkbox states.
        allowSelfLinksBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                BackwardsInfluenceDialog.this.run();
            }
        });

        allowCyclesBox = new JCheckBox("Allow Cycles");
        allowCyclesBox.setToolTipText("<html>&nbsp;If checked, cycles may appear in the influence flow.");
        allowCyclesBox.setEnabled(true);
        box.add(allowCyclesBox);
        allowCyclesBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                BackwardsInfluenceDialog.this.run();
            }
        });

        // When checked, a node found at level L that already has a copy at level L-1 in the same
        // nodeset replaces that earlier copy (see computeBackwardsInfluence).
        allowReadjustmentBox = new JCheckBox("Allow Readjustment for Direct Paths");
        allowReadjustmentBox.setToolTipText("<html>&nbsp;If checked, options that appear in conesective levels will be streamlined.");
        allowReadjustmentBox.setEnabled(true);
        box.add(allowReadjustmentBox);
        allowReadjustmentBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                BackwardsInfluenceDialog.this.run();
            }
        });

        box.add(Box.createVerticalStrut(15));

    }

    /**
     * Adds the number of levels option where levels represent the depth of the
     * nodes.
     *
     * @param box The location where the options will be added
     */
    private void addNumberOfLevelsSpinner(Box box) {
        this.numberOfLevelsSpinner = new LabeledSpinnerComponent("Select a number of Levels:");
        // Starts at one level and allows 0 to 100; with 0 the tracing loop never runs, so only the
        // start nodes are drawn.
        numberOfLevelsSpinner.setModel(new SpinnerNumberModel(1, 0, 100, 1));
        numberOfLevelsSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
        box.add(WindowUtils.alignLeft(this.numberOfLevelsSpinner));
        this.numberOfLevelsSpinner.getSpinner().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                BackwardsInfluenceDialog.this.run();
            }
        });

        box.add(Box.createVerticalStrut(5));
    }

    /**
     * Adds the instructions for the dialog.
     *
     * @param box The location where the options will be added
     */
    private void addInstructions(Box box) {
        box.add(new JLabel("<html>Use this window to view how nodes influence other nodes"));
        box.add(Box.createVerticalStrut(5));
    }

    @Override
    public void setVisible(boolean visible) {
        // Empties the selection and refreshes the nodeset panel from the current meta matrix
        // before showing or hiding. Afterwards the mirror nodes and edges of the last run are
        // deleted from the panel; the map and list keep their entries until run() replaces them.
        this.keySetModel.removeAll();
        updateNodesetPanel();
        nodeSelector.initialize();
        super.setVisible(visible);
        for (TGEdge e : this.mirrorEdges) {
            this.visualizerController.getTgPanel().deleteEdge(e);
        }

        for (Map.Entry<OrgNode, MirrorNode> e : this.mirrorNodeMap.entrySet()) {
            this.visualizerController.getTgPanel().deleteNode(e.getValue());
        }
    }

    /**
     * Updates the nodeset selection panel.
     */
    private void updateNodesetPanel() {
        // Handed to the nodeset panel as its change callback, so choosing different nodesets
        // recomputes the view.
        Runnable r = new Runnable() {
            public void run() {
                BackwardsInfluenceDialog.this.run();
            }
        };

        entitySetSelectionPanel.update(this.visualizerController.getCurrentMetaMatrix(), r, nodesetSelectionTooltip);
    }

    /**
     * Computes the backwards influence.
     */
    private void run() {

        // While the dialog is hidden, events that reach run() leave the visualizer unchanged.
        if (!this.isVisible()) return;

        if (this.visualizerController != null) {
            if (keySetModel.getSelectedCount() > 0) {

                this.keySetController.clearSelectedItems();

                // All options are read before any drawing; the nodesets from the panel limit which
                // source nodes may be followed.
                int numLevels = this.numberOfLevelsSpinner.getValue();
                List<Nodeset> nodesets = this.entitySetSelectionPanel.getSelectedItems();
                boolean allowSelfLinks = this.allowSelfLinksBox.isSelected();
                boolean allowCycles = this.allowCyclesBox.isSelected();
                boolean reAdjustDirects = this.allowReadjustmentBox.isSelected();
                List<OrgNode> startNodes = this.keySetController.getSelectedItems();

                // Old mirrors must be deleted before the collections are replaced, since
                // afterwards nothing references them for deletion.
                removeAllMirrorEntities();

                mirrorNodeMap = new HashMap<OrgNode, MirrorNode>();
                mirrorEdges = new ArrayList<TGEdge>();

                MetaMatrix mergedNet = computeBackwardsInfluence(this.visualizerController.getCurrentMetaMatrix(),
                        startNodes, numLevels, allowCycles, reAdjustDirects, allowSelfLinks,
                        nodesets);

                // The original nodes and edges are hidden so that only the mirror copies built
                // below are shown.
                visualizerController.hideAllNodesAndEdges();

                HashMap<Integer, List<TGNode>> hierarchyLevels = new HashMap<Integer, List<TGNode>>();
                List<OrgNode> selectedNodes = new ArrayList<OrgNode>();

                // Each result nodeset carries the origin id and level set by
                // computeBackwardsInfluence. The origin id and node id locate the real TGNode,
                // which is wrapped in a MirrorNode so that one original node can appear on several
                // levels at once.
                for (Nodeset nodeset : mergedNet.getNodesets()) {
                    String originNodeset = nodeset.getProperty(nodesetKey).getValue();
                    int level = Integer.parseInt(nodeset.getProperty(levelKey).getValue());
                    for (OrgNode node : nodeset.getNodes()) {
                        TGNode node2 = this.visualizerController.getTGNode(originNodeset, node.getId());
                        MirrorNode mirror = new MirrorNode(this.visualizerController, node2);

                        selectedNodes.add(mirror.getOrgNode());

                        //Update levels
                        List<TGNode> nodes = hierarchyLevels.get(level);
                        // Builds one list per level; for example nodes at levels 0 and 1 give keys
                        // 0 and 1, each listing its mirrors in iteration order.
                        if (nodes == null) {
                            nodes = new ArrayList<TGNode>();
                            nodes.add(mirror);
                            hierarchyLevels.put(level, nodes);
                        } else {
                            nodes.add(mirror);
                            hierarchyLevels.put(level, nodes);
                        }

                        // A node whose showNode throws is not put in mirrorNodeMap, so lookups for
                        // it in the edge loop below return null.
                        try {
                            visualizerController.showNode(mirror);
                            mirrorNodeMap.put(node, mirror);
                        } catch (TGException tge) {
                            tge.printStackTrace();
                        }
                    }
                }
                // Adds a node-visibility rule to the view model built from the OrgNodes of the
                // mirrors collected above.
                visualizerController.getViewModel().addRule(
                        GenericRules.createByElementListRule(selectedNodes, true), ViewProperty.NODE_VISIBILITY);

                // Result edges join result-matrix nodes, which are the keys of mirrorNodeMap, so
                // each edge is redrawn between the two matching mirrors and recorded for later
                // deletion.
                for (Graph g : (Collection<Graph>) mergedNet.getGraphs()) {
                    for (Edge e : g.getLinks()) {
                        MirrorNode source = mirrorNodeMap.get(e.getSourceNode());
                        MirrorNode target = mirrorNodeMap.get(e.getTargetNode());
                        TGEdge show = new TGEdge(source, target, this.visualizerController);
                        this.visualizerController.addEdge(e, show);
                        this.visualizerController.getTgPanel().showEdgeAlways(show);
                        mirrorEdges.add(show);
                    }
                }

                this.visualizerController.viewModelNodeColorChanged();

                // The per-level lists give the layout one row per level of influence.
                HierarchyLayout.runLayoutForBackwardsInfluence(hierarchyLevels, visualizerController);

            } else {

                // With no start node selected, the old mirrors are removed and everything is
                // hidden, leaving an empty view.
                removeAllMirrorEntities();
                this.visualizerController.hideAllNodesAndEdges();
                this.visualizerController.repaint();
            }
        }
    }

    /**
     * Adds the selection panel.
     *
     * @param box The location where the options will appear
     */
    public void createTopSubCommands(Box box) {
        // The call order sets the top-to-bottom order of the controls in the box.
        box.setBorder(new EmptyBorder(5, 5, 15, 5));
        addInstructions(box);
        addNumberOfLevelsSpinner(box);
        addAlters(box);
        addNodesetSelectionBoxes(box);
    }

    /**
     * Adds the nodeset selection boxes to the dialog.
     *
     * @param box The location where the options will appear
     */
    protected void addNodesetSelectionBoxes(Box box) {

        JLabel nodesetInfoLabel = new JLabel("Use only these nodesets:");
        nodesetInfoLabel.setToolTipText(nodesetSelectionTooltip);
        box.add(WindowUtils.alignLeft(nodesetInfoLabel));
        // The panel starts empty here; updateNodesetPanel fills it from the current meta matrix,
        // and run() reads its selection.
        this.entitySetSelectionPanel = new NodesetSelectionPanel();
        box.add(WindowUtils.alignLeft(this.entitySetSelectionPanel));

    }

    /**
     * Pushes the node onto the undo stack.
     *
     * @param node     The node that is being pushed
     * @param selected Is the node selected
     */
    private void pushItem(OrgNode node, boolean selected) {
        // Looks up setSelected on the node and pinNode on the controller by reflection, then
        // pushes a visibility entry, a pinNode(drawable node, false) entry and a setSelected
        // entry, and calls Undo.buildIgnoreEntry last. Any exception from the lookups or pushes is
        // printed and dropped, so selection handling goes on without the undo record.
        if (this.visualizerController != null && node != null) {
            try {
                Method setSelectedMtd = node.getClass().getMethod("setSelected", boolean.class);
                // The inverse of the new state is stored, so replaying this entry reverts the
                // selection.
                Object[] options = {!selected};

                Method pinNode = this.visualizerController.getClass().getMethod("pinNode", new Class[]{TGNode.class, boolean.class});
                Object[] pinParams = {this.visualizerController.getDrawableNode(node), false};

                VisualizerUndoMethods.pushVisibility(this.visualizerController, true);
                Undo.push(pinNode, pinParams, this.visualizerController).setIfOnTopProcess(true);

                Undo.push(setSelectedMtd, options, node);

                Undo.buildIgnoreEntry();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Removes the extra entities that represent different levels.
     */
    public void removeAllMirrorEntities() {
        // Deletes the drawn mirrors from the panel but leaves the map and list contents; run()
        // replaces both collections after calling this.
        for (TGEdge e : this.mirrorEdges) {
            this.visualizerController.getTgPanel().deleteEdge(e);
        }

        for (Map.Entry<OrgNode, MirrorNode> e : this.mirrorNodeMap.entrySet()) {
            this.visualizerController.getTgPanel().deleteNode(e.getValue());
        }
    }

    /**
     * Compute the backwards influence by using only the selected node.
     *
     * @param mm                    The meta matrix
     * @param originNode            The starting node
     * @param levels                The levels to track influence
     * @param cycleRemovalSelected  Whether already reached nodes may be reached again
     * @param backToBackSelected    Whether nodes on consecutive levels are streamlined
     * @param selfDirectionsAllowed Whether self links are followed
     * @param selectedEntities      The selected entities
     * @return The new meta matrix with the additions of parents and levels
     */
    public static MetaMatrix computeBackwardsInfluence(final MetaMatrix mm, OrgNode originNode, int levels, boolean cycleRemovalSelected,
                                                       boolean backToBackSelected, boolean selfDirectionsAllowed, List<Nodeset> selectedEntities) {

        // Wraps the one start node in a list and delegates, so the result equals the list version
        // with a single origin.
        List<OrgNode> originNodeList = new ArrayList<OrgNode>();
        originNodeList.add(originNode);
        return computeBackwardsInfluence(mm, originNodeList, levels, cycleRemovalSelected, backToBackSelected,
                selfDirectionsAllowed, selectedEntities);

    }

    /**
     * Compute the backwards influence by using only the selected nodes.
     *
     * @param mm                    The meta matrix
     * @param originNodes           The starting nodes
     * @param levels                The levels to track influence
     * @param cycleRemovalSelected  Whether already reached nodes may be reached again
     * @param backToBackSelected    Whether nodes on consecutive levels are streamlined
     * @param selfDirectionsAllowed Whether self links are followed
     * @param selectedEntities      The selected entities
     * @return The new meta matrix with the additions of parents and levels
     */
    public static MetaMatrix computeBackwardsInfluence(final MetaMatrix mm, List<OrgNode> originNodes, int levels, boolean cycleRemovalSelected,
                                                       boolean backToBackSelected, boolean selfDirectionsAllowed, List<Nodeset> selectedEntities) {

        // Result nodesets are named "<origin nodeset id>: Level <n>", so a node copied at several
        // levels lives in several nodesets. For each level, every incoming edge in mm of a node
        // found at the previous level yields a copy of its source at this level and an edge from
        // that copy to the target's copy one level down. Example: start A, mm edges B->A and C->B,
        // levels 2: level 0 holds A, level 1 holds B with B->A, level 2 holds C with C->B.
        MetaMatrix resultMatrix = new MetaMatrix();

        int level = 0;


        // currentNodes is the frontier being expanded; allNodes collects every original node
        // reached so far and drives the cycle check.
        Set<OrgNode> currentNodes = new HashSet<OrgNode>();
        currentNodes.addAll(originNodes);

        Set<OrgNode> allNodes = new HashSet<OrgNode>();
        allNodes.addAll(currentNodes);


        //Add the origin nodes to the meta matrix
        try {
            // Each start node is copied into its "Level 0" nodeset with its origin id and level
            // "0"; getOrCreate means a node listed twice gives one copy.
            for (OrgNode node : currentNodes) {
                Nodeset nodeset = resultMatrix.getOrCreateNodeset(node.getContainer().getId() + ": Level " + level, node.getContainer().getType());

                IProperty property = nodeset.getProperty(nodesetKey);
                if (property == null) {
                    nodeset.addProperty(nodesetKey, IPropertyIdentity.Type.CATEGORY_TEXT, node.getContainer().getId());
                } else {
                    property.setValue(node.getContainer().getId());
                }

                IProperty lproperty = nodeset.getProperty(levelKey);
                if (lproperty == null) {
                    nodeset.addProperty(levelKey, IPropertyIdentity.Type.CATEGORY_TEXT, "0");
                } else {
                    lproperty.setValue("0");
                }

                OrgNode nn = nodeset.getOrCreateNode(node.getId());
                nn.setTitle(node.getTitle());
            }
        } catch (Exception e2) {
            System.out.println("error");
        }

        //Trace all levels
        for (level = 1; level <= levels; level++) {

            Set<OrgNode> nextNodes = new HashSet<OrgNode>();

            // Holds current-level nodes whose earlier copy was folded away by readjustment; they
            // are not expanded for the rest of this level.
            Set<OrgNode> removeSet = new HashSet<OrgNode>();
            // A snapshot taken before this level, so a node first found during this level can
            // still be found again at this level through another target.
            Set<OrgNode> earlierLevelNodes = new HashSet<OrgNode>(allNodes);

            //Within that level, descend to grab all incoming links
            for (OrgNode node : currentNodes) {

                if (removeSet.contains(node)) continue;

                //Iterate through the incoming edges
                for (Edge edge : mm.getIncomingEdges(node)) {


                    OrgNode soureNode = edge.getSourceNode();

                    //If the source entity is not allowed skip. Also address self direction.
                    if (!selectedEntities.contains(soureNode.getContainer()) || (soureNode == node && !selfDirectionsAllowed)) continue;

                    //Cycles not allowed - skip
                    if (earlierLevelNodes.contains(soureNode) & !cycleRemovalSelected) continue;

                    // The copy goes into the source's nodeset for this level; the origin and level
                    // properties are written each time with the same values.
                    Nodeset sourceDummyEntity = resultMatrix.getOrCreateNodeset(soureNode.getContainer().getId() + ": Level " + level, soureNode.getContainer().getType());

                    IProperty property = sourceDummyEntity.getProperty(nodesetKey);
                    if (property == null) {
                        sourceDummyEntity.addProperty(nodesetKey, IPropertyIdentity.Type.CATEGORY_TEXT, soureNode.getContainer().getId());
                    } else {
                        property.setValue(soureNode.getContainer().getId());
                    }

                    IProperty lproperty = sourceDummyEntity.getProperty(levelKey);
                    if (lproperty == null) {
                        sourceDummyEntity.addProperty(levelKey, IPropertyIdentity.Type.CATEGORY_TEXT, level + "");
                    } else {
                        lproperty.setValue(level + "");
                    }

                    OrgNode sourceDummyNode = sourceDummyEntity.getOrCreateNode(soureNode.getId());
                    sourceDummyNode.setTitle(soureNode.getTitle());

                    // The frontier keeps the original mm nodes, so the next level reads incoming
                    // edges from mm, not from the result.
                    nextNodes.add(soureNode);

                    // Copies at level L-1 are only made for nodes that are added to allNodes, so
                    // this branch changes the result only when cycleRemovalSelected is also true.
                    if (backToBackSelected) {
                        Nodeset backToBackNodeset = resultMatrix.getNodeset(soureNode.getContainer().getId() + ": Level " + (level - 1));
                        if (backToBackNodeset != null) {
                            IProperty property2 = backToBackNodeset.getProperty(nodesetKey);
                            if (property2 == null) {
                                backToBackNodeset.addProperty(nodesetKey, IPropertyIdentity.Type.CATEGORY_TEXT, soureNode.getContainer().getId());
                            } else {
                                property2.setValue(soureNode.getContainer().getId());
                            }

                            IProperty lproperty2 = backToBackNodeset.getProperty(levelKey);
                            if (lproperty2 == null) {
                                backToBackNodeset.addProperty(levelKey, IPropertyIdentity.Type.CATEGORY_TEXT, (level - 1) + "");
                            } else {
                                lproperty2.setValue((level - 1) + "");
                            }
                        }

                        OrgNode backToBackNode = null;

                        if (backToBackNodeset != null) {
                            backToBackNode = backToBackNodeset.getNode(soureNode.getId());
                        }

                        if (backToBackNode != null) {

                            //Remove incoming links and their source nodes
                            for (Edge backToBackLink : resultMatrix.getIncomingEdges(backToBackNode)) {

                                // Each incoming link of the earlier copy is removed and its source
                                // copy deleted from its result nodeset; originals with the same id
                                // (ignoring case) leave nextNodes, so they are not expanded next
                                // level.
                                backToBackLink.getGraph().removeEdge(backToBackLink);

                                OrgNode btbSoureNode = backToBackLink.getSourceNode();

                                List<OrgNode> sameNodeNext = new ArrayList<OrgNode>();
                                for (OrgNode option : nextNodes) {
                                    if (option.getId().equalsIgnoreCase(btbSoureNode.getId())) {
                                        sameNodeNext.add(option);
                                    }
                                }

                                for (OrgNode rmov : sameNodeNext) {
                                    nextNodes.remove(rmov);
                                }

                                btbSoureNode.getContainer().removeNode(btbSoureNode.getId());
                            }


                            //Move outgoing links to current node set
                            for (Edge backToBackOutLink : resultMatrix.getOutgoingEdges(backToBackNode)) {

                                OrgNode btbTargetNode = backToBackOutLink.getTargetNode();

                                // Each outgoing link of the earlier copy is re-created from the
                                // new copy to the same target, in a network named "<source nodeset
                                // id>x<target nodeset id>", and the old link is removed.
                                resultMatrix.getOrCreateNetwork(sourceDummyEntity.getId() + "x" + btbTargetNode.getContainer().getId(), sourceDummyEntity, btbTargetNode.getContainer())
                                        .createEdge(sourceDummyNode, btbTargetNode);

                                backToBackOutLink.getGraph().removeEdge(backToBackOutLink);
                            }

                            //Skip the matching current nodes for the rest of this level
                            for (OrgNode current : currentNodes) {
                                if (current.getId().equalsIgnoreCase(backToBackNode.getId())) {
                                    removeSet.add(current);
                                }
                            }

                            //Remove node from dummy entity
                            backToBackNodeset.removeNode(backToBackNode);
                        }
                    }

                    // The target is a node of the previous frontier, so its copy is looked up in
                    // the nodeset one level down.
                    OrgNode targetNode = edge.getTargetNode();
                    Nodeset targetNodeset = resultMatrix.getOrCreateNodeset(targetNode.getContainer().getId() + ": Level " + (level - 1), targetNode.getContainer().getType());

                    IProperty propertyTs = targetNodeset.getProperty(nodesetKey);
                    if (propertyTs == null) {
                        targetNodeset.addProperty(nodesetKey, IPropertyIdentity.Type.CATEGORY_TEXT, targetNode.getContainer().getId());
                    } else {
                        propertyTs.setValue(targetNode.getContainer().getId());
                    }

                    IProperty lpropertyTs = targetNodeset.getProperty(levelKey);
                    if (lpropertyTs == null) {
                        targetNodeset.addProperty(levelKey, IPropertyIdentity.Type.CATEGORY_TEXT, (level - 1) + "");
                    } else {
                        lpropertyTs.setValue((level - 1) + "");
                    }


                    OrgNode targetSourceNode = targetNodeset.getNode(targetNode.getId());
                    // If that copy is absent, for example removed by readjustment, "Backwards
                    // Error" is printed and no edge is made.
                    if (targetSourceNode == null) System.out.println("Backwards Error");
                    else resultMatrix.getOrCreateNetwork(sourceDummyEntity.getId() + "x" + targetNodeset.getId(), sourceDummyEntity, targetNodeset)
                            .createEdge(sourceDummyNode, targetSourceNode);

                    // A source is marked reached only after its copy and edges have been made.
                    allNodes.add(soureNode);
                }
            }

            // The set removes duplicates, so a source found through several targets is expanded
            // once next level.
            currentNodes = nextNodes;
        }

        return resultMatrix;
    }

    /**
     * Main routine for testing and starting dialog.
     *
     * @param args arguments
     */
    public static void main(String[] args) {
        // Loads a DyNetML file, opens a visualizer on it and shows the dialog; if the import
        // throws, the empty MetaMatrix created above is used.
        String filePath = "C:\\Documents and Settings\\user\\Desktop\\Ora Data\\ult_spider_man.xml";

        MetaMatrix mm = new MetaMatrix();
        try {
            mm = DynetmlImporter.readFileAsMetaMatrix(filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        VisualizerController controller = VisualizerFactory.createVisualizer(mm);

        if (controller != null) {
            controller.getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            controller.addDropTarget(controller.getFrame());
            BackwardsInfluenceDialog backInfluence = new BackwardsInfluenceDialog(controller.getFrame(), controller.getPreferencesModel());
            // Showing the dialog runs setVisible's setup: empty selection and a nodeset panel
            // filled from the loaded data.
            backInfluence.setVisible(true);
        } else {
            System.gc();
        }
    }

    /**
     * Reacts to the key set selection.
     *
     * @param itemId   The node id
     * @param selected Is the node selected
     */
    @Override
    public void keySetSelectionPerformed(Integer itemId, boolean selected) {
        // The listener is detached while run() works, so selection events fired during the run are
        // not delivered back to this dialog.
        this.keySetModel.removeKeySetSelectionListener(this);
        run();
        keySetModel.addKeySetSelectionListener(this);
    }

    /**
     * Reacts to multiple selections.
     *
     * @param itemIds  A list of node ids
     * @param selected Are the nodes selected
     */
    @Override
    public void keySetSelectionPerformed(Collection<Integer> itemIds, boolean selected) {
        // Records an undo entry for every changed node before recomputing once for the whole
        // batch.
        this.keySetModel.removeKeySetSelectionListener(this);
        for (Integer itemId : itemIds) {
            OrgNode node = keySetModel.getItemAsOrgNode(itemId);
            pushItem(node, selected);
        }

        run();
        keySetModel.addKeySetSelectionListener(this);
    }
}
