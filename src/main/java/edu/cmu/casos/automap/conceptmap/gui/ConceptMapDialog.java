/*
 * Hosts a tabbed dialog for editing one Thesaurus held in conceptMap, and the panels built with
 * this dialog reach it through these getters. Switching tabs calls populate on the newly selected
 * panel, so each view rebuilds from the current thesaurus whenever it is shown. Derived results
 * are cached in fields that stay null until their compute method runs: merge components,
 * visualizer components, node statistics and duplicate node IDs. The dialog also records user
 * decisions: edges removed in a visualizer, node types chosen by hand, and nodes deferred for
 * later. A listener on each induced network writes visualizer edge edits back into the thesaurus
 * meta-matrix.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import edu.cmu.casos.algorithms.Clustering;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.conceptmap.ConceptMap;
import edu.cmu.casos.automap.conceptmap.ConceptMapUtils;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator;
import edu.cmu.casos.automap.thesaurus.Thesaurus;
import edu.cmu.casos.automap.thesaurus.ThesaurusFileWriter;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ConceptMapDialog extends OkayCancelDialog {

    private PreferencesModel preferencesModel;
    /**
     * getConceptMap and getThesaurus both return this same instance, so the thesaurus serves
     * wherever a ConceptMap is expected.
     */
    private Thesaurus conceptMap = new Thesaurus();
    private ConceptMapValidator validator = new ConceptMapValidator();
    /**
     * Null until computeMergeComponents runs; when isolates are requested, isolate nodes are
     * reassigned into cluster 0 of this clustering.
     */
    private Clustering<OrgNode> mergeComponents = null;
    /**
     * Comes from the same validator call as mergeComponents but never has isolates folded in;
     * getAllComponentNodes computes it on first use.
     */
    private Clustering<OrgNode> visualizerComponents = null;
    /**
     * Null until computeAllNodeInfo succeeds, so promptUserForSinkNodeDeprecated, which reads sink
     * nodes from it, needs that call to have run first.
     */
    private NodeStats allNodeInfo;
    /**
     * Filled by computeDuplicateNodeIds from the thesaurus meta-matrix and null before that call.
     */
    private Map<String, List<OrgNode>> nodeIdDuplicates = null;

    private LoadPanel loadPanel;
    private SavePanel savePanel;
    private ViewAllNodesPanel viewAllNodesPanel;
    private ViewConceptMapPanel viewConceptMapPanel;
    private ValidateMergePanel validateMergePanel;
    private ValidateConflictedSourcePanel correctMergePanel;
    private ValidateComponentNodeTypePanel validateComponentNodeTypePanel;
    private ValidateComponentNodesetPanel validateComponentNodeClassPanel;
    private ChangelistStatsPanel changelistStatsPanel;
    private ApplyPanel applyPanel;

    /**
     * Holds the thesaurus edges deleted through a visualizer's remove events; only clear empties
     * it.
     */
    private List<Edge> edgesRemovedInVisualizer = new ArrayList<Edge>();
    /**
     * Keeps one chosen type per node, because put replaces any earlier choice for the same node.
     */
    private Map<OrgNode, MetaType> manuallyResolvedNodeType = new HashMap<OrgNode, MetaType>();

    /**
     * The field is final, so the set that getResolveLaterNodes hands out is always the same live
     * set that clear empties.
     */
    private final Set<OrgNode> resolveLaterNodes = new HashSet<OrgNode>();

    public ConceptMapDialog(final Frame owner) {
        super(owner);
        setTitle("Thesaurus Manager");

        // The same preferences model backs the file chooser created in promptForSaveFile.
        preferencesModel = new PreferencesModel(".OraPreferences");

        loadPanel = new LoadPanel(this);
        viewAllNodesPanel = new ViewAllNodesPanel(this);
        viewConceptMapPanel = new ViewConceptMapPanel(this);
        validateMergePanel = new ValidateMergePanel(this);
        correctMergePanel = new ValidateConflictedSourcePanel(this);
        validateComponentNodeTypePanel = new ValidateComponentNodeTypePanel(this);
        validateComponentNodeClassPanel = new ValidateComponentNodesetPanel(this);
        // The stats panel gets no dialog reference; its contents change only through updateStats.
        changelistStatsPanel = new ChangelistStatsPanel();
        applyPanel = new ApplyPanel(this);
        savePanel = new SavePanel(this);

        final JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Load Thesaurus Files", loadPanel);
        tabbedPane.addTab("View Thesaurus Lines", viewConceptMapPanel);
        tabbedPane.addTab("View Thesaurus Nodes", viewAllNodesPanel);
        tabbedPane.addTab("Fix Merge Problems", correctMergePanel);
        tabbedPane.addTab("Fix Node Type Problems", validateComponentNodeTypePanel);
        tabbedPane.addTab("Fix Node ID Problems", validateComponentNodeClassPanel);
        tabbedPane.addTab("Save Thesaurus Files", savePanel);
        tabbedPane.addTab("Apply Thesaurus", applyPanel);

        // Panels are populated only when their tab is selected, so each one reflects edits made in
        // other tabs since it was last shown. The thesaurus-lines view is also refreshed after it
        // is populated.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                final Component selectedComponent = tabbedPane.getSelectedComponent();
                if (selectedComponent == viewConceptMapPanel) {
                    viewConceptMapPanel.populate();
                    viewConceptMapPanel.refresh();
                } else if (selectedComponent == viewAllNodesPanel) {
                    viewAllNodesPanel.populate();
                } else if (selectedComponent == validateMergePanel) {
                    validateMergePanel.populate();
                } else if (selectedComponent == correctMergePanel) {
                    correctMergePanel.populate();
                } else if (selectedComponent == validateComponentNodeTypePanel) {
                    validateComponentNodeTypePanel.populate();
                } else if (selectedComponent == validateComponentNodeClassPanel) {
                    validateComponentNodeClassPanel.populate();
                }
            }
        });

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        // The stats strip sits below the tabs, so it stays visible whichever tab is selected.
        getContentPane().add(changelistStatsPanel, BorderLayout.SOUTH);
    }

    public PreferencesModel getPreferencesModel() {
        return preferencesModel;
    }

    /**
     * Pushes the current thesaurus into the stats panel; clear calls this after resetting state.
     */
    public void updateStats() {
        changelistStatsPanel.update(conceptMap);
    }

    public void addVisualizerRemoveEdge(final Edge edge) {
        edgesRemovedInVisualizer.add(edge);
    }

    /**
     * Returns the live list rather than a copy, so callers see later additions and the effect of
     * clear.
     */
    public List<Edge> getVisualizerRemovedEdges() {
        return edgesRemovedInVisualizer;
    }

    public void addManualNodeTypeResolve(final OrgNode node, final MetaType metaType) {
        manuallyResolvedNodeType.put(node, metaType);
    }

    public Map<OrgNode, MetaType> getManualNodeTypeResolves() {
        return manuallyResolvedNodeType;
    }

    /**
     * Adding a node that is already deferred has no effect, because the set absorbs duplicates.
     */
    public void addResolveLaterNodes(final Collection<OrgNode> node) {
        resolveLaterNodes.addAll(node);
    }

    public Set<OrgNode> getResolveLaterNodes() {
        return resolveLaterNodes;
    }

    /**
     * Returns the merge edges whose source and target are both resolve later nodes.
     *
     * @return Merge edges connecting resolve later nodes.
     */
    public List<Edge> getResolveLaterEdges() {
        final List<Edge> resolveLaterEdges = new ArrayList<Edge>();

        final Iterable<Edge> mergeEdges = getConceptMap().getMergeEdges();
        for (final Edge mergeEdge : mergeEdges) {
            // A merge edge qualifies only when both endpoints are deferred. Example: with deferred
            // nodes {A,B}, the edges A-B and B-C give only A-B.
            if (resolveLaterNodes.contains(mergeEdge.getSourceNode()) && resolveLaterNodes.contains(mergeEdge.getTargetNode())) {
                resolveLaterEdges.add(mergeEdge);
            }
        }

        return resolveLaterEdges;
    }

    public ConceptMap getConceptMap() {
        return conceptMap;
    }

    public Thesaurus getThesaurus() {
        return conceptMap;
    }

    public ConceptMapValidator getValidator() {
        return validator;
    }

    /**
     * Replaces mergeComponents with a fresh clustering from the validator. Exceptions are printed
     * and swallowed, so after a failure the field keeps whatever was last assigned, and finally
     * always clears the busy cursor.
     */
    public void computeMergeComponents(boolean isolates) {
        try {
            BusyCursor.set(this);
            this.mergeComponents = getValidator().computeMergeComponents(conceptMap);
            // Isolate nodes all go into cluster 0.
            if (isolates) {
                // Node statistics are rebuilt here so the isolate list matches the current
                // thesaurus rather than an earlier snapshot.
                computeAllNodeInfo();
                List<OrgNode> isoNodes = getAllNodeInfo().getIsolateNodes();
                for (final OrgNode isoNode : isoNodes) {
                    this.mergeComponents.assign(isoNode, 0);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            BusyCursor.clear(this);
        }
    }

    /**
     * Runs the same validator computation as computeMergeComponents but stores the result
     * separately and without isolate reassignment, so the visualizer's component lookups do not
     * depend on the isolate option. On failure the field keeps its previous value, which may be
     * null.
     */
    public void computeVisualizerComponents() {
        try {
            BusyCursor.set(this);
            this.visualizerComponents = getValidator().computeMergeComponents(conceptMap);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            BusyCursor.clear(this);
        }

    }

    public Clustering<OrgNode> getMergeComponents() {
        return mergeComponents;
    }

    public Clustering<OrgNode> getVisualizerComponents() {
        return visualizerComponents;
    }

    /**
     * Builds node statistics over the whole thesaurus without setting a busy cursor. On failure
     * the stack trace is printed and the previous statistics remain.
     */
    public void computeAllNodeInfo() {
        try {
            this.allNodeInfo = new NodeStats(conceptMap);
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    public NodeStats getAllNodeInfo() {
        return allNodeInfo;
    }

    public void computeDuplicateNodeIds() {
        try {
            BusyCursor.set(this);
            this.nodeIdDuplicates = AutomapUtilities.findDuplicateNodeIds(conceptMap.getMetaMatrix());
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            BusyCursor.clear(this);
        }
    }


    public Map<String, List<OrgNode>> getDuplicatesNodeIds() {
        return nodeIdDuplicates;
    }

    /**
     * Returns every meta-matrix edge whose two endpoints are both in componentNodes. It scans all
     * thesaurus edges, so the cost grows with the total edge count rather than with the
     * component's size.
     */
    public List<Edge> getCurrentComponentEdges(Set<OrgNode> componentNodes) {
        final List<Edge> componentEdges = new ArrayList<Edge>();
        final Iterator<Edge> iterator = getConceptMap().getMetaMatrix().getAllEdges().iterator();
        while (iterator.hasNext()) {
            final Edge edge = iterator.next();
            if (componentNodes.contains(edge.getSourceNode()) && componentNodes.contains(edge.getTargetNode())) {
                componentEdges.add(edge);
            }
        }

        return componentEdges;
    }

    /**
     * Returns all nodes for the components represented by a list of nodes.
     *
     * @param firstNodes The list representing the component(s).
     * @return A list representing all of the nodes in the component of the source nodes.
     */
    public Set<OrgNode> getAllComponentNodes(final Collection<OrgNode> firstNodes) {
        // The visualizer clustering is computed once on first use; later calls reuse it until
        // computeVisualizerComponents runs again.
        Clustering<OrgNode> components = getVisualizerComponents();
        if (components == null) {
            computeVisualizerComponents();
            components = getVisualizerComponents();
        }
        final Set<OrgNode> componentNodes = new HashSet<OrgNode>();
        // Each input node contributes its whole cluster, and the set merges repeats. Example: with
        // clusters {A,B,C} and {D}, the input [A,C] gives {A,B,C}.
        for (final OrgNode firstNode : firstNodes) {
            componentNodes.addAll(components.getContainingCluster(firstNode));
        }

        return componentNodes;
    }

    /**
     * Returns an instance of a {@link VisualizerController} that wraps all of the parameters
     * necessary to render a visualizer.
     *
     * @param nodes Nodes that should be included in the network.
     * @return The controller.
     */
    public VisualizerController visualizeInducedNetwork(final Set<OrgNode> nodes) {
        // Collects the edges incident to the chosen nodes and builds a sub-matrix of the thesaurus
        // meta-matrix from those nodes and edges.
        final List<Edge> edges = ConceptMapUtils.getIncidentEdges(getConceptMap(), nodes);
        final MetaMatrix metaMatrix = MetaMatrix.getSubMatrix(getConceptMap().getMetaMatrix(), new ArrayList<OrgNode>(nodes), edges);
        final DynamicMetaNetwork network = new DynamicMetaNetwork(metaMatrix);

        network.setMetaMatrixEmulation(true);

        // Each edge the visualizer adds is created in the thesaurus graph whose ID matches the
        // edge's container. Each removed edge is looked up there by its endpoints, deleted and
        // recorded for getVisualizerRemovedEdges. Edges whose container graph is absent from the
        // thesaurus are ignored.
        network.addListener(new IDynamicMetaNetworkEventListener() {
            public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... element) {
                for (final IDynamicMetaNetworkElement iDynamicMetaNetworkElement : element) {
                    // Edges fall through to the mirroring code below; any other element skips to
                    // the next one.
                    if (iDynamicMetaNetworkElement instanceof Edge) {

                    } else {
                        continue;
                    }

                    final Edge edge = (Edge) iDynamicMetaNetworkElement;
                    Graph graph = getConceptMap().getMetaMatrix().getGraph(edge.getContainer().getId());
                    if (graph != null) {
                        // The visualizer edge's weight is not copied; the thesaurus edge is always
                        // created with weight 1.0.
                        graph.createEdge(edge.getSourceId(), edge.getTargetId(), 1.0f);
                    }
                }
            }

            // Changes and clears reported by the network are not mirrored into the thesaurus.
            public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... element) {
            }

            // Like the add handler, only edges are mirrored; other removed elements are skipped.
            public void removedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... element) {
                for (final IDynamicMetaNetworkElement iDynamicMetaNetworkElement : element) {
                    if (!(iDynamicMetaNetworkElement instanceof Edge)) {
                        continue;
                    }
                    final Edge edge = (Edge) iDynamicMetaNetworkElement;
                    final Graph graph = getConceptMap().getMetaMatrix().getGraph(edge.getContainer().getId());
                    if (graph != null) {
                        // The thesaurus holds its own Edge object, so it is fetched by source and
                        // target IDs; that edge, not the visualizer's, is removed and recorded.
                        final Edge realEdge = graph.getLink(edge.getSourceId(), edge.getTargetId());
                        graph.removeEdge(realEdge);
                        addVisualizerRemoveEdge(realEdge);
                    }
                }
            }

            public void clearedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... element) {
            }
        });

        // Networks of under 25 nodes show labels and arrows; at 25 or more both are hidden, while
        // mouse-overs stay on at any size.
        final boolean smallNetwork = nodes.size() < 25;
        final VisualizerController visualizerController = VisualizerFactory.createVisualizer(metaMatrix, null, null, false, true, true, null);
        visualizerController.setShowMouseOvers(true);
        visualizerController.setShowLabels(smallNetwork);
        visualizerController.setShowArrows(smallNetwork);

        return visualizerController;
    }

    /**
     * Resets the thesaurus and the recorded user decisions, then refreshes the stats. Cached
     * components, node statistics and duplicate IDs are left as they are.
     */
    public void clear() {
        conceptMap.clear();
        manuallyResolvedNodeType.clear();
        edgesRemovedInVisualizer.clear();
        resolveLaterNodes.clear();
        updateStats();
    }

    /**
     * Runs the dialog standalone with no owner frame, building it on the Swing event thread
     * through invokeLater.
     */
    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                WindowUtils.setNativeLookAndFeel();
                final ConceptMapDialog cmd = new ConceptMapDialog(null);
                cmd.setBounds(0, 0, 1200, 800);
                cmd.setLocationRelativeTo(null);
                cmd.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                cmd.setVisible(true);
            }
        });
    }

    /**
     * Returns null if the user cancelled the selector; otherwise returns the sink node it reports
     * as selected.
     */
    public OrgNode promptUserForSinkNode() {
        SinkSelectorDialog dialog = new SinkSelectorDialog(this);
        dialog.populate();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        return dialog.isCancelled() ? null : dialog.getSelectedSinkNode();
    }

    /**
     * Prompts for a sink node with a simple input dialog.
     */
    public OrgNode promptUserForSinkNodeDeprecated() {
        final List<OrgNode> sinkNodes = getAllNodeInfo().getSinkNodes();
        // sort(null) uses the nodes' natural ordering, so the first node in that order becomes the
        // preselected choice.
        sinkNodes.sort(null);

        OrgNode selectedSinkNode = null;

        if (sinkNodes.isEmpty()) {
            JOptionPane.showMessageDialog(this, "There are no sink nodes.", "No Sink Nodes", JOptionPane.ERROR_MESSAGE);
        } else {
            final Object value = JOptionPane.showInputDialog(
                    this,
                    "Select a sink node:",
                    "Select Sink Node",
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    sinkNodes.toArray(),
                    sinkNodes.get(0));
            // showInputDialog returns null when the user cancels, so cancelling also yields null.
            selectedSinkNode = value == null ? null : (OrgNode) value;
        }

        return selectedSinkNode;
    }

    public File promptForSaveFile(final String title) {
        final CasosFileChooser fileChooser = new CasosFileChooser(getPreferencesModel());
        fileChooser.setDialogTitle(title);
        // Returns null unless the user approves the save dialog.
        return fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
    }

    public ThesaurusFileWriter createChangelistFileWriter() {
        return new ThesaurusFileWriter();
    }

    /**
     * Collects the nodes whose ChangeList type is CONFLICTED, in the thesaurus's node iteration
     * order, and returns an empty list when none conflict.
     */
    public List<OrgNode> getNodeTypeProblemNodes() {
        final List<OrgNode> nodeSet = new ArrayList<OrgNode>();
        for (final OrgNode onode : conceptMap.getAllNodes()) {
            if (ChangeList.getNodeType(onode) == AutomapConstants.MetaType.CONFLICTED) {
                nodeSet.add(onode);
            }
        }

        return nodeSet;
    }
}
