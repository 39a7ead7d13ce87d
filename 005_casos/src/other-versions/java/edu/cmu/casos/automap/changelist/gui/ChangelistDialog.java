/*
 * Hosts a tabbed dialog for loading, inspecting, validating, applying and saving one changelist,
 * and holds the state that its tab panels share through this owner. Each panel is built with this
 * dialog and reads the changelist, the validator, the computed component clusterings and the
 * manual resolution records from it. Selecting a view or validate tab calls that panel's populate,
 * so it rebuilds from the current state. Clusterings and node info stay null until their compute
 * methods run, so callers must compute before using the getters. Edge edits made in a visualizer
 * over a component are written back into the changelist's meta-matrix.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.automap.AutomapChangeList;
import edu.cmu.casos.automap.AutomapChangeListValidator;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangelistUtils;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.props.Clustering;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChangelistDialog extends OkayCancelDialog {

    /**
     * Starting folder for the save chooser. After each prompt it is replaced with the chooser's
     * last folder, whether or not the user approved, so the next prompt opens where the previous
     * one left off.
     */
    private File currentDirectory = new File("d:/changelists/fromMorgan");

    /**
     * The changelist and validator are created once and never reassigned; clear empties the
     * changelist in place, so panels holding a reference keep seeing the same object.
     */
    private final ChangeList changelist = new AutomapChangeList();
    private final ChangeListValidator changelistValidator = new AutomapChangeListValidator();

    /**
     * Null until computeMergeComponents runs; it is built with the flag true and can also hold
     * isolates placed in cluster 0.
     */
    private Clustering<OrgNode> mergeComponents = null;
    /**
     * Null until computeVisualizerComponents runs; it uses the same validator call with the flag
     * false and never has isolates added.
     */
    private Clustering<OrgNode> visualizerComponents = null;
    /**
     * Null until computeAllNodeInfo succeeds; if construction throws, the previous value is kept.
     */
    private ChangeListValidator.AllNodeInfo allNodeInfo;

    // the tabs
    private LoadPanel loadPanel;
    private SavePanel savePanel;
    private ViewChangeListPanel viewChangeListPanel;
    private ViewAllNodesPanel viewAllNodesPanel;
    private ViewIsolatesPanel viewIsolatesPanel;
    private ValidateMergePanel validateMergePanel;
    private ValidateComponentNodeTypePanel validateComponentNodeTypePanel;
    private ValidateComponentNodeClassPanel validateComponentNodeClassPanel;
    private ValidateComponentDeletePanel validateComponentDeletePanel;

    // the changelist stats panel
    private ChangelistStatsPanel changelistStatsPanel;

    private ApplyPanel applyPanel;

    // manual resolves
    private List<Edge> edgesRemovedInVisualizer = new ArrayList<Edge>();
    /**
     * One manual type per node: resolving the same node again replaces its earlier type.
     */
    private Map<OrgNode, AutomapConstants.MetaType> manuallyResolvedNodeType = new HashMap<OrgNode, AutomapConstants.MetaType>();

    // nodes whose resolution is deferred
    private final Set<OrgNode> resolveLaterNodes = new HashSet<OrgNode>();

    public ChangelistDialog(Frame owner) {
        super(owner);
        setTitle("Changelist Tool");
        loadPanel = new LoadPanel(this);
        savePanel = new SavePanel(this);
        viewChangeListPanel = new ViewChangeListPanel(this);
        viewAllNodesPanel = new ViewAllNodesPanel(this);
        validateMergePanel = new ValidateMergePanel(this);
        validateComponentNodeTypePanel = new ValidateComponentNodeTypePanel(this);
        validateComponentNodeClassPanel = new ValidateComponentNodeClassPanel(this);
        validateComponentDeletePanel = new ValidateComponentDeletePanel(this);
        changelistStatsPanel = new ChangelistStatsPanel();
        applyPanel = new ApplyPanel(this);
        
        final JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Load Files", loadPanel);
        tabbedPane.addTab("View Changelist", viewChangeListPanel);
        tabbedPane.addTab("View All Nodes", viewAllNodesPanel);
        tabbedPane.addTab("Validate Merges", validateMergePanel);
        tabbedPane.addTab("Validate Node Types", validateComponentNodeTypePanel);
        tabbedPane.addTab("Validate Node Class", validateComponentNodeClassPanel);
        tabbedPane.addTab("Validate Deletions", validateComponentDeletePanel);
        tabbedPane.addTab("Apply Changelist", applyPanel);
        tabbedPane.addTab("Save Changelist", savePanel);
        
        // Each view or validate tab is repopulated when selected, so it reflects edits made on
        // other tabs; the Load, Apply and Save tabs get no refresh here.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Component selectedTab = tabbedPane.getSelectedComponent();


                if (selectedTab == viewChangeListPanel) {
                    viewChangeListPanel.populate();
                } else if (selectedTab == viewAllNodesPanel) {
                    viewAllNodesPanel.populate();
                } else if (selectedTab == validateMergePanel) {
                    validateMergePanel.populate();
                } else if (selectedTab == validateComponentNodeTypePanel) {
                    validateComponentNodeTypePanel.populate();
                } else if (selectedTab == validateComponentNodeClassPanel) {
                    validateComponentNodeClassPanel.populate();
                } else if (selectedTab == validateComponentDeletePanel) {
                    validateComponentDeletePanel.populate();
                }
            }
        });
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        // The stats panel sits below the tabs and stays visible whichever tab is selected; its
        // label stays empty until updateStats is first called.
        getContentPane().add(changelistStatsPanel, BorderLayout.SOUTH);
    }

    /**
     * The stats label does not watch the changelist, so code that changes the changelist must call
     * this to refresh the counts.
     */
    public void updateStats() {
        changelistStatsPanel.update(changelist);
    }

    public void addVisualizerRemoveEdge(Edge edge) {
        edgesRemovedInVisualizer.add(edge);
    }

    public List<Edge> getVisualizerRemovedEdges() {
        return edgesRemovedInVisualizer;
    }

    public void addManualNodeTypeResolve(OrgNode node, AutomapConstants.MetaType type) {
        manuallyResolvedNodeType.put(node, type);
    }

    public Map<OrgNode, AutomapConstants.MetaType> getManualNodeTypeResolves() {
        return manuallyResolvedNodeType;
    }

    public void addResolveLaterNodes(Collection<OrgNode> nodes) {
        resolveLaterNodes.addAll(nodes);
    }

    public Set<OrgNode> getResolveLaterNodes() {
        return resolveLaterNodes;
    }

    /**
     * Recomputed on every call from the current merge edges. It keeps only edges whose two
     * endpoints were both deferred: with A and B deferred, an A–B merge edge is kept, but an A–C
     * edge is dropped while C is not deferred.
     */
    public List<Edge> getResolveLaterEdges() {
        List<Edge> resolveLaterEdges = new ArrayList<Edge>();

        for (Edge edge: getChangelist().getMergeEdges()) {
            OrgNode sourceNode = edge.getSourceNode();
            OrgNode targetNode = edge.getTargetNode();
            if (resolveLaterNodes.contains(sourceNode) && resolveLaterNodes.contains(targetNode)) {
                resolveLaterEdges.add(edge);
            }
        }

        return resolveLaterEdges;
    }

    public ChangeList getChangelist() {
        return changelist;
    }

    public ChangeListValidator getChangelistValidator() {
        return changelistValidator;
    }


    /**
     * The busy cursor covers the whole computation, and the finally block clears it even on
     * failure. Exceptions are printed and swallowed, so callers get no signal; the field then
     * holds whatever was last assigned to it.
     */
    public void computeMergeComponents(boolean includeIsolates) {
        try {
            BusyCursor.set(this);

            mergeComponents = getChangelistValidator().computeMergeComponents(changelist, true);

            if (includeIsolates) {
                // Rebuilds the node info first so the isolate list matches the current changelist;
                // then every isolate is assigned cluster index 0.
                computeAllNodeInfo();
                for (OrgNode node : getAllNodeInfo().getIsolateNodes()) {
                    mergeComponents.assign(node, 0);
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            BusyCursor.clear(this);
        }
    }


    /**
     * Same busy-cursor and swallow-exceptions pattern as computeMergeComponents, but with the flag
     * false and without adding isolates.
     */
    public void computeVisualizerComponents() {
        try {
            BusyCursor.set(this);

            visualizerComponents = getChangelistValidator().computeMergeComponents(changelist, false);


        } catch (Exception ex) {
            ex.printStackTrace();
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
     * A snapshot of the current changelist. It is not refreshed when the changelist changes, so
     * call this again after edits before relying on getAllNodeInfo.
     */
    public void computeAllNodeInfo() {
        try {
            allNodeInfo =  new ChangeListValidator.AllNodeInfo(changelist);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ChangeListValidator.AllNodeInfo getAllNodeInfo() {
        return allNodeInfo;
    }

    /**
     * Scans every edge in the meta-matrix and keeps those with both ends in the component, which
     * gives the edges internal to it. Each call costs time in proportion to the total edge count,
     * not the component size.
     */
    public List<Edge> getCurrentComponentEdges(Set<OrgNode> component) {
        List<Edge> edges = new ArrayList<Edge>();

        for (Edge edge: getChangelist().getMetaMatrix().getAllEdgesList()) {
            OrgNode source = edge.getSourceNode();
            OrgNode target = edge.getTargetNode();

            if (component.contains(source) && component.contains(target)) {
                edges.add(edge);
            }
        }

        return edges;
    }


    /**
     * Builds a submatrix from the component's nodes and the incident edges that ChangelistUtils
     * returns. It wraps that submatrix in a dynamic network whose listener copies edge additions
     * and deletions back into the changelist, then opens a visualizer on the submatrix.
     */
    public VisualizerController visualizeInducedNetwork(Set<OrgNode> comp) {

        List<Edge> edges = ChangelistUtils.getIncidentEdges(getChangelist(), comp);
        List<OrgNode> nodes = new ArrayList<OrgNode>(comp);
        MetaMatrix submatrix = MetaMatrix.getSubMatrix(getChangelist().getMetaMatrix(), nodes, edges);

        // mirror edge additions and deletions back into the changelist's meta-matrix
        DynamicMetaNetwork dmanet = new DynamicMetaNetwork(submatrix);
        dmanet.setMetaMatrixEmulation(true);
        dmanet.addListener(new IDynamicMetaNetworkEventListener() {
            public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
                if (element instanceof Edge) {
                    Edge addedEdge = (Edge)element;
                    // The target graph is found by the edited edge's container id; if the
                    // changelist's meta-matrix has no graph with that id, the edit is not
                    // mirrored.
                    Graph graph = getChangelist().getMetaMatrix().getGraph(addedEdge.getContainer().getId());
                    if (graph != null) {
                        // Mirrored edges are always created with the value "1.0", whatever value
                        // the visualizer edge carries.
                        graph.createEdge(addedEdge.getSourceId(), addedEdge.getTargetId(), "1.0");
                    }
                }
            }
            // Changes to elements and cleared elements are not mirrored; only edge additions and
            // removals reach the changelist.
            public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) { }
            public void removedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
                 if (element instanceof Edge) {
                    Edge deletedEdge = (Edge)element;
                    Graph graph = getChangelist().getMetaMatrix().getGraph(deletedEdge.getContainer().getId());
                    if (graph != null) {
                        // look up the edge object held by the changelist's graph and remove that one
                        Edge edge = graph.getLink(deletedEdge.getSourceId(), deletedEdge.getTargetId());
                        graph.removeEdge(edge);
                        // The recorded edge is the changelist graph's own instance, so later code
                        // can match it against changelist edges.
                        addVisualizerRemoveEdge(edge);
                    }
                }
            }
            public void clearedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {}
        });

        // start visualizer for induced network
        boolean fewNodes = (comp.size() < 25);
        VisualizerController visualizerController = VisualizerFactory.createVisualizer(submatrix, null, null, true, true);
        visualizerController.setShowMouseOvers(true);
        visualizerController.setShowLabels(fewNodes);
        visualizerController.setShowArrows(fewNodes);

        return visualizerController;
    }

    /**
     * Resets the changelist and all manual resolution records, then refreshes the stats. The
     * computed clusterings and node info are left as they are, so recompute them after loading
     * again.
     */
    public void clear() {
        changelist.clear();
        manuallyResolvedNodeType.clear();
        edgesRemovedInVisualizer.clear();
        resolveLaterNodes.clear();
        updateStats();
    }

    /**
     * Standalone entry point that builds the dialog on the event dispatch thread with no owner
     * frame.
     */
    public static void main(String[] args) throws Exception {
        // Schedule a job for the event dispatch thread:
        // creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                WindowUtils.setNativeLookAndFeel();
                ChangelistDialog dialog = new ChangelistDialog(null);
                // setBounds fixes the size at 1200 by 800, and setLocationRelativeTo(null) then
                // centres it on screen while keeping that size.
                dialog.setBounds(0, 0, 1200, 800);
                dialog.setLocationRelativeTo(null);
                dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                dialog.setVisible(true);
            }
        });
    }


    public OrgNode promptUserForSinkNode() {
        SinkSelectorDialog dialog = new SinkSelectorDialog(this);
        dialog.populate();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        // Returns null when the user cancelled; otherwise it returns the node the selector reports
        // as chosen.
        return dialog.isCancelled() ? null : dialog.getSelectedSinkNode();
    }


    /**
     * Needs getAllNodeInfo to be non-null, so computeAllNodeInfo must have run first. It sorts the
     * node info's sink list in place and shows an error when there are no sinks. Otherwise the
     * first sorted sink is offered as the default, and closing the input dialog without a choice
     * returns null.
     */
    public OrgNode promptUserForSinkNodeDeprecated() {
        List<OrgNode> sinkNodes = getAllNodeInfo().getSinkNodes();
        Collections.sort(sinkNodes);
        OrgNode selectedNode = null;
        if (sinkNodes.isEmpty()) {
            JOptionPane.showMessageDialog(this, "There are no sink nodes.", "No Sink Nodes", JOptionPane.ERROR_MESSAGE);
        } else {
            Object obj = JOptionPane.showInputDialog(this, "Select a sink node:", "Select Sink Node", JOptionPane.INFORMATION_MESSAGE, null, sinkNodes.toArray(), sinkNodes.get(0));
            selectedNode = (OrgNode)(obj == null ? null : obj);
        }

        return selectedNode;
    }


    /**
     * Returns null unless the user approves the save dialog; the folder they last browsed is
     * remembered either way.
     */
    public File promptForSaveFile() {
        File file = null;
        final JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(currentDirectory);
        int returnVal = fc.showSaveDialog(this);
        currentDirectory = fc.getCurrentDirectory();
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
        }
        return file;
    }
}
