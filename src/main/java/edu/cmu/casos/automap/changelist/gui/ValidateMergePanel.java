/*
 * Runs merge validation on the dialog's changelist, lists each merge problem found, and lets the
 * user resolve them by hand or automatically. validateMerges recomputes merge components and node
 * info on the dialog, asks the validator for problems and fills the list model. Selecting a list
 * entry loads that problem's nodes into the key set view and the resolve panel. Each resolving
 * action merges nodes into a sink through the validator and then usually drops the entry and
 * selects a neighbour. All changelist, node info, component and validator state lives on the
 * dialog and is shared by every method here. Auto resolution tries a fixed chain of heuristics,
 * either on the selected problem or, in a background worker, on every listed problem followed by a
 * fresh validation.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.AutomapChangeListValidator;
import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangeListValidator.MergeProblem;
import edu.cmu.casos.automap.ChangeListValidator.MergeProblemType;
import edu.cmu.casos.automap.ChangelistUtils;
import edu.cmu.casos.automap.Count;
import edu.cmu.casos.automap.NodeIdCleaner;
import edu.cmu.casos.automap.NodeInfo;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.NodeStatus;
import edu.cmu.casos.automap.NodeTypeStats;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The list selection drives both the key set view and the resolve panel, so entries should leave
 * the model through removeCurrentProblemAndSelectNext, which also moves the selection on to a
 * neighbouring entry.
 */
public class ValidateMergePanel extends AbstractChangeListPanel {
    /**
     * The list and its model hold the problems from the last validation in validator order;
     * configureList attaches the model and limits the list to one selected problem at a time.
     */
    private JList<ChangeListValidator.MergeProblem> list = new JList<ChangeListValidator.MergeProblem>();
    private DefaultListModel<ChangeListValidator.MergeProblem> listModel = new DefaultListModel<ChangeListValidator.MergeProblem>();
    /**
     * The label is only updated when a problem is selected, so it shows the model size at the time
     * of the last selection rather than after each removal.
     */
    private JLabel listStatus = new JLabel("Count:");
    /**
     * The key set view shows the nodes of the selected problem; its selected items feed every
     * "Selected Nodes" action and its single-item callback feeds the sink selector.
     */
    private ChangeListKeySetNodeView keySetView = new ChangeListKeySetNodeView();
    private CommandPanel commandPanel = new CommandPanel();
    private ResolvePanel resolvePanel = new ResolvePanel();

    
    /**
     * Constructor receives the dialog surrounding the panel.
     * @param dialog
     */
	ValidateMergePanel(ChangelistDialog dialog) {
        super(dialog);
        // Only single-item selections with displaySelected set copy the node into the sink
        // selector controls; collection selections are ignored.
        keySetView.addKeySetSelectionListener(new IKeySetSelectionListener<OrgNode>() {

            @Override
            public void keySetSelectionPerformed(OrgNode item, boolean displaySelected) {
                if (displaySelected) {
                    resolvePanel.setNode(item);
                }
            }

            @Override
            public void keySetSelectionPerformed(Collection<OrgNode> items, boolean displaySelected) {
            }

        });
        configureList();
        list.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Columns are the problem list at preferred width and the key set view filling the rest;
        // rows are the list and key set filling the height, the count label and resolve panel at
        // preferred height, and a 5 pixel bottom spacer.
        double[][] sizes = {
            {TableLayout.PREFERRED, TableLayout.FILL},
            {TableLayout.FILL, TableLayout.PREFERRED, 5}
        };

        TableLayout tableLayout = new TableLayout(sizes);
        tableLayout.setHGap(5);

        JPanel viewPanel = new JPanel(tableLayout);
        viewPanel.add(new JScrollPane(list), "0, 0");
        viewPanel.add(listStatus, "0, 1");
        viewPanel.add(keySetView, "1, 0");
        viewPanel.add(resolvePanel, "1, 1");
        add(viewPanel, BorderLayout.CENTER);
        
        // add the control panel at the bottom
        add(commandPanel, BorderLayout.SOUTH);
    }
    
    
    /**
     * Populating the panel always reruns a full validation, which recomputes the dialog's merge
     * components and node info.
     */
    @Override
    public void populate() {
        validateMerges();
    }


    /**
     * Set up single selection on the problem list and attach the list model.
     */
    private void configureList() {
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events are skipped; index -1 means nothing is selected, and the
                // range check also guards against an index the model no longer holds, in which
                // case the view is emptied.
                if (!e.getValueIsAdjusting()) {
                    int selectedIndex = list.getSelectedIndex();
                    if (selectedIndex < listModel.getSize() && selectedIndex >= 0) {
                        populateKeySetView(list.getSelectedValue());
                    } else {
                        clearKeySetView();
                    }
                }
            }
            
        });
        list.setModel(listModel);
    }


	/**
	 * Clears the key set view.
	 */
    protected void clearKeySetView() {
        keySetView.getKeySetModel().removeAll();
    }

    
    /**
     * Fill the key set view with the nodes of the given merge problem and select the first one.
     * @param problem
     */
    private void populateKeySetView(MergeProblem problem) {
        // Node info may be null, in which case the nodes keep the order supplied by the problem.
        NodeStats nodeInfo = dialog.getAllNodeInfo();
        keySetView.initialize(problem.getNodes(), nodeInfo, dialog.getMergeComponents());
        if (nodeInfo != null) {
            keySetView.getKeySetModel().sort(new Comparator<OrgNode>() {
                @Override
                public int compare(OrgNode o1, OrgNode o2) {
                    // Negating the difference sorts by descending in-degree: in-degrees 3 and 1
                    // give -(3-1) = -2, so the node with 3 comes first.
                    return -(nodeInfo.getInDegree(o1) - nodeInfo.getInDegree(o2));
                }
            });
        }
        // Precondition: the problem has at least one node, otherwise get(0) throws; the first node
        // after sorting (the highest in-degree) is selected.
        OrgNode item = keySetView.getKeySetModel().getKeySetItems().get(0);
        keySetView.getKeySetModel().setSelected(item, true);

        // The sink selector's combo boxes are refilled with frequencies from this problem's nodes
        // on every selection change.
        resolvePanel.populate(problem.getNodes());

        listStatus.setText("Count: " + listModel.getSize());
    }
    
    
    /**
     * Validate the node merges of the changelist and fill the problem list.
     */
    private void validateMerges() {
        // Merge components must be computed before node info, and both before validation, because
        // the validator receives the dialog's current copies of each.
        ChangeListValidator changelistValidator = dialog.getChangelistValidator();
        try {
            BusyCursor.set(dialog);
            dialog.computeMergeComponents(false);
            dialog.computeAllNodeInfo();
            List<MergeProblem> problems = changelistValidator.validateNodeMerges(dialog.getChangelist(),
                    dialog.getAllNodeInfo(), dialog.getMergeComponents());
            // Clearing before refilling means entries from an earlier run never survive a
            // revalidation.
            listModel.clear();
            for (MergeProblem problem : problems) {
                listModel.addElement(problem);
            }
            if (listModel.getSize() > 0) {
                // Selecting index 0 fires the list listener, which loads the first problem into
                // the key set view and resolve panel.
                list.setSelectedIndex(0);
            } else {
            	// nothing is in the component panel.
                keySetView.repaint();

                // but we did validate all the nodes in the changelist!
                JOptionPane.showMessageDialog(this, "There are no merge problems.", "Success", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            // Failures are only printed; the finally block still restores the normal cursor.
            e.printStackTrace();
        } finally {
            BusyCursor.clear(dialog);
        }
    }


    /**
     * Refreshes the dialog's node info after a resolution and hands it to the key set view so
     * statuses and in-degrees on screen match the changelist.
     */
    private void recomputeNodeInfo() {
        dialog.computeAllNodeInfo();
        keySetView.setNodeInfo(dialog.getAllNodeInfo());
        keySetView.repaint();
    }
    
    
    /**
     * Try to resolve validation problems for merging.
     * @return true if the problem were resolved.
     */
    private boolean autoResolve() {
        // Node info is recomputed before the entry is removed, so the next problem, selected by
        // the removal, is drawn with current statuses.
        if (autoResolve(getCurrentMergeProblem())) {
            recomputeNodeInfo();
            removeCurrentProblemAndSelectNext();
            return true;
        }
        JOptionPane.showMessageDialog(this, "The component could not be auto resolved.", "Problem Remains", JOptionPane.INFORMATION_MESSAGE);
        return false;
    }

    
    /**
     * Attempt to resolve the current merge problem.
     * @param problem
     * @return true if the problem was resolved
     */
    private boolean autoResolve(MergeProblem problem) {
        // No selected problem counts as resolved; the caller then finds index -1 and neither
        // removes nor selects anything.
        if (problem == null) {
            return true;
        }
        // Problems involving split nodes are never auto resolved and are left for the user.
        if ((problem.getType() == MergeProblemType.MULTIPLE_SPLIT_NODES)
        ||  (problem.getType() == MergeProblemType.NON_SINK_SPLIT_NODE)) {
            return false;
        }
        // The heuristics short-circuit in this order, so a later one runs only when every earlier
        // one declines; the size limits of 7 and 6 confine the in-degree heuristics to small
        // components.
        return autoResolveBasedOnSingleSink(problem)
            || autoResolveBasedOnSameName(problem)
            || autoResolveSmallBySingleInDegree(problem, 7)
            || autoResolveSmallByInDegreeAndUnderscoreCount(problem, 6);
    }


    /**
     * Succeeds only when exactly one node has in-degree above 1: in-degrees {0, 3, 1} make the
     * node with 3 the sink, while {2, 2, 0} give count 2, reset the candidate and return false.
     */
    private boolean autoResolveSmallBySingleInDegree(MergeProblem problem, int maxSize) {
        if (problem.getNodes().size() > maxSize) {
            return false;
        }

        NodeStats allNodeInfo = dialog.getAllNodeInfo();
        OrgNode candidate = null;
        int count = 0;
        for (OrgNode item : problem.getNodes()) {
            if (allNodeInfo.getInDegree(item) > 1) {
                candidate = item;
                count++;
            }
        }
        if (count != 1) {
            candidate = null;
        }
        if (candidate != null) {
            ChangelistUtils.convertToSinkNode(candidate);
            resolveNodesToSink(problem.getNodes(), candidate);
        }
        return candidate != null;
    }


    /**
     * Always returns true for a component within maxSize; empty components are treated as already
     * resolved.
     */
    private boolean autoResolveSmallByInDegreeAndUnderscoreCount(MergeProblem problem, int maxSize) {
        if (problem.getNodes().size() > maxSize) {
            return false;
        }
        if (problem.getNodes().isEmpty()) {
            return true;
        }
        Comparator<OrgNode> comparator = new Comparator<OrgNode>() {
            @Override
            public int compare(OrgNode o1, OrgNode o2) {
                // Ties on in-degree fall back to underscore count, and the negation makes both
                // descending: ids "a_b" and "a_b_c" with equal in-degree give 1 - 2 = -1, negated
                // to 1, so "a_b_c" sorts first and becomes the sink.
                int difference = dialog.getAllNodeInfo().getInDegree(o1) - dialog.getAllNodeInfo().getInDegree(o2);
                if (difference == 0) {
                    difference = AutomapUtilities.getUnderscoreCount(o1.getId())
                               - AutomapUtilities.getUnderscoreCount(o2.getId());
                }
                return -difference;
            }
        };
        // Sorts the problem's own node list in place, so the problem keeps this new order
        // afterwards.
        problem.getNodes().sort(comparator);
        OrgNode sink = problem.getNodes().get(0);
        ChangelistUtils.convertToSinkNode(sink);
        resolveNodesToSink(problem.getNodes(), sink);
        return true;
    }


    /**
     * Count up the number of nodes with sink status.  If it is 1, then make them the sink.
     * @param problem
     * @return
     */
    private boolean autoResolveBasedOnSingleSink(MergeProblem problem) {
        NodeStats allNodeInfo = dialog.getAllNodeInfo();
        // Integer half of the component size, truncated: 5 nodes give 2 and 4 nodes give 2, so a
        // node counts as high in-degree only above that.
        int oneHalf = (int) (0.5 * problem.getNodes().size());
        int numWithHighInDegree = 0;
        int numMergeConflicted = 0;
        OrgNode highInDegreeNode = null;
        int numberOfSinkNodeIds = 0;
        OrgNode sinkId = null;
        // One pass counts nodes already in SINK status, nodes in MERGE_CONFLICTED status, and
        // nodes with high in-degree, remembering the last node of the first and third kinds.
        for (OrgNode item : problem.getNodes()) {
            if (allNodeInfo.getStatus(item) == NodeStatus.SINK) {
                numberOfSinkNodeIds++;
                sinkId = item;
            }
            if (allNodeInfo.getStatus(item) == NodeStatus.MERGE_CONFLICTED) {
                numMergeConflicted++;
            }
            if (allNodeInfo.getInDegree(item) > oneHalf) {
                numWithHighInDegree++;
                highInDegreeNode = item;
            }
        }

        OrgNode newSink = null;
        // A single existing sink wins only when no node is merge conflicted; otherwise a single
        // high in-degree node is used, e.g. 4 nodes with in-degrees {3, 1, 0, 0} pick the node
        // with 3, and two such nodes yield no sink.
        if (numberOfSinkNodeIds == 1 && numMergeConflicted == 0) {
            newSink = sinkId;
        } else {
            if (highInDegreeNode != null) {
                if (numWithHighInDegree == 1) {
                    newSink = highInDegreeNode;
                }
            }
        }
        if (newSink != null) {
            ChangelistUtils.convertToSinkNode(newSink);
            resolveNodesToSink(problem.getNodes(), newSink);
        }
        return newSink != null;
    }


    /**
     * If all node ids are the same when underscores are ignored, resolve the merge
     * to the canonical id of the node with the most underscores.
     * @param problem
     * @return true if the problem was resolved.
     */
    private boolean autoResolveBasedOnSameName(MergeProblem problem) {
        // An empty component is treated as already resolved.
        if (problem.getNodes().isEmpty()) {
            return true;
        }
    	// if they are all the same, make one
        boolean allEqual = AutomapUtilities.sameNodeIdsIgnoringUnderscores(problem.getNodes());
        if (allEqual) {
        	// Only runs when every id matches once underscores are ignored; the sink id is the
        	// canonical form of the id with the most underscores.
        	OrgNode mostUnderscores = AutomapUtilities.getNodeWithMostUnderscores(problem.getNodes());
        	if (mostUnderscores != null) {
	            // use the canonical form of the id for the sink
	            NodeInfo info = new NodeInfo(mostUnderscores);
	            info.id = NodeIdCleaner.getCanonicalId(mostUnderscores.getId());
	            // The validator may return an existing node or create one in the changelist for
	            // this info.
	            OrgNode sink = dialog.getChangelistValidator().getOrCreateSinkNode(dialog.getChangelist(), info);
	            ChangelistUtils.convertToSinkNode(sink);
	            resolveNodesToSink(problem.getNodes(), sink);
	            return true;
        	}
        }
        return false;
    }
    
    
    /**
     * Resolve all nodes in the specified circle
     *  by merging each node into the sink node.
     * @param nodes Nodes in the merge problem circle
     * @param sink The sink node resolving the problem.
     * @return true if resolved
     */
    private boolean resolveNodesToSink(Collection<OrgNode> nodes, OrgNode sink) {
        // Uses the dialog's validator; any result other than NONE is raised as an exception so
        // validator refusals and thrown errors both show the same message and return false.
        ChangeListValidator changelistValidator = dialog.getChangelistValidator();
        try {
        	MergeProblemType result = changelistValidator.resolveComponent(dialog.getChangelist(), nodes, sink);
        	if (result != MergeProblemType.NONE) {
        		throw new Exception(result.toString());
        	}
        	
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "<html>Unexpected resolve error:<br>" + ex.getMessage(), "Auto Resolve Failed", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    
    
    /**
     * Resolve a component to the sink node described by the given info.
     *
     * @param nodes The affected nodes in the component.
     * @param info The new sink node to merge into.
     * @return the canonical sinkNode or null if no resolution was possible.
     */
    private OrgNode resolveNodesToSink(Collection<OrgNode> nodes, NodeInfo info) {
        // Builds a fresh AutomapChangeListValidator instead of the dialog's, and after resolving
        // looks the sink up in the changelist by the same info; returns null after any failure.
        ChangeListValidator changelistValidator = new AutomapChangeListValidator();
        OrgNode sinkNode = null;
        try {
        	MergeProblemType result = changelistValidator.resolveComponent(dialog.getChangelist(), nodes, info);
        	if (result != MergeProblemType.NONE) {
        		throw new Exception(result.toString());
        	}
        	
            sinkNode = dialog.getChangelist().getNode(info);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "<html>Unexpected resolve error:<br>" + ex.getMessage(), "Auto Resolve Failed", JOptionPane.ERROR_MESSAGE);
        }
        return sinkNode;
    }


    /**
     * Auto resolve every listed problem in a background worker with a progress pane.
     */
    private void autoResolveAll() {
        // Node info is computed once up front; the worker's heuristics then read that snapshot.
        dialog.computeAllNodeInfo();

        SwingWorker<Integer, Void> worker = new SwingWorker<Integer, Void>() {


            @Override
            protected Integer doInBackground() throws Exception {
                int count = 0;
                // autoResolve(problem) does not remove entries, so the index walks the whole list
                // unless the worker is cancelled; progress is the share done, e.g. index 3 of 12
                // gives 25.
                for (int index = 0; index < listModel.getSize() && !this.isCancelled(); index++) {
                    setProgress( (int) (100.0f * ((float) index / listModel.getSize())) );
                    MergeProblem problem = listModel.get(index);
                    if (autoResolve(problem)) {
                    	// increment the counter of problems resolved
                        count++;
                    }
                }
                return count;
            }
        };
        
        SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane(worker, dialog, "Auto-resolving...");
        progressPane.execute();
        // On cancellation the list is left as it was, without revalidation or a summary.
        if (progressPane.isCanceled()) {
            return;
        }

        // Revalidating rebuilds the list from the changed changelist, so the model size afterwards
        // is the number of problems still unresolved.
        validateMerges();

        int numResolved = 0;
        int numUnResolved = 0;
        try {
            // The worker's result counts the problems for which autoResolve reported true.
            numResolved = worker.get();
            numUnResolved = listModel.getSize();
            
            if (numUnResolved > 0) {
                JOptionPane.showMessageDialog(this, "<html>Some components could not be auto resolved."
                   + "<br>" + numResolved + " problems resolved"
                   + "<br>" + numUnResolved + " problems left un-resolved"
                   , "Problems Remain", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Show the induced network of the current component.
     */
    private void visualizeCurrentComponent() {
        // With nothing selected an empty node set is passed on.
        dialog.visualizeInducedNetwork(getCurrentComponentNodes());
    }
    

    /**
     * Since we are selecting on one node at a time, we can select the selected index.
     * @return
     */
    private MergeProblem getCurrentMergeProblem() {
        // Returns null when no problem is selected.
        Object selected = list.getSelectedValue();
        if (selected == null) {
            return null;
        }
        return (MergeProblem) selected;
    }

    
    /**
     * All nodes in the problem.
     * @return
     */
    private Set<OrgNode> getCurrentComponentNodes() {
        MergeProblem problem = getCurrentMergeProblem();
        // The set drops duplicate nodes and has no order; it is empty when no problem is selected.
        Set<OrgNode> nodes = new HashSet<>();
        if (problem != null) {
            nodes.addAll(problem.getNodes());
        }
        return nodes;
    }
    
    
    /**
     *  Create a list of selected items from the keyset view.
     * @return
     */
    private List<OrgNode> getSelectedNodes() {
        // These are the nodes selected in the key set view, not the problem list selection.
        return keySetView.getSelectedItems();
    }

    
    /**
     * Resolve nodes to sink on one or more selected nodes.
     */
    private void resolveSelectedNodesToSink() {
        // The user is prompted for a sink only once some nodes are selected; a null answer changes
        // nothing.
        if (getSelectedNodes().isEmpty()) {
            JOptionPane.showMessageDialog(this, "No nodes are selected to resolve.", "Could Not Resolve", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        OrgNode sinkNode = dialog.promptUserForSinkNode();
        if (sinkNode != null) {
        	// Only the selected nodes are merged, so the problem stays in the list; node info is
        	// recomputed and the view refreshed to show the change.
        	resolveNodesToSink(getSelectedNodes(), sinkNode);
        	dialog.computeAllNodeInfo();
            this.refresh();
        }
    }

    
    /**
     * Update the key set view with the dialog's current merge components and node info.
     */
    @Override
    public void refresh() {
        // Pushes the dialog's current components and node info into the key set view without
        // running a new validation or changing the problem list.
        keySetView.setNodeComponents(dialog.getMergeComponents());
        keySetView.setNodeInfo(dialog.getAllNodeInfo());
        keySetView.repaint();
    }    
    
    /**
     * Convert the selected nodes to isolates.
     */
    private void resolveSelectedNodesToIsolates() {
        // Each selected node is converted on its own; the problem entry stays, and node info is
        // recomputed afterwards.
        for (OrgNode node : getSelectedNodes()) {
            ChangelistUtils.convertToIsolateNode(node);
        }
        dialog.computeAllNodeInfo();
        this.refresh();
    }
    
    
    
    /**
     * Mark the selected nodes as split.
     */
    private void splitSelectedNodes() {
        // Only marks the nodes; node info is not recomputed and the view is not refreshed here.
        for (OrgNode node : getSelectedNodes()) {
            ChangeList.setNodeSplit(node);
        }
    }


    /**
     * All nodes merge to the one and only selected sink.
     */
    private void resolveComponentToSelectedNode() {
        // Exactly one selected node is required because it becomes the sink for every node of the
        // current problem, not only the selected ones.
        List<OrgNode> selected = getSelectedNodes();
        if (selected.size() != 1) {
            JOptionPane.showMessageDialog(this, "Exactly one node must be selected.", "Could Not Resolve", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        OrgNode selectedNode = selected.get(0);
        
        // set the node to be a sink node.
        OrgNode sinkNode = ChangelistUtils.convertToSinkNode(selectedNode);
        
        // the selected node is the sink node.
        resolveNodesToSink(getCurrentComponentNodes(), sinkNode);
        // The entry is removed whatever the resolve call returned.
        removeCurrentProblemAndSelectNext();
    }

    
    /**
     * All nodes merge to the one and only selected sink as the specified nodeset type.
     */
    private void resolveComponentToSelectedNodeAs(NodesetType nodeSetType) {
        List<OrgNode> selected = getSelectedNodes();
        if (selected.size() != 1) {
            JOptionPane.showMessageDialog(this, "Exactly one node must be selected.", "Could Not Resolve", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        OrgNode selectedNode = selected.get(0);
        // The sink keeps the selected node's id but takes the requested nodeset type.
        NodeInfo info = new NodeInfo(nodeSetType, selectedNode.getId());

        // The validator must accept the info as a sink before any merge is attempted.
        if (!dialog.getChangelistValidator().isPotentialSinkNode(dialog.getChangelist(), info)) {
            JOptionPane.showMessageDialog(this, "<html>Could not create the sink node.<br>It already exists as a non-sink node.", "Resolve Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        resolveNodesToSink(getCurrentComponentNodes(), info);
        // The entry is removed even when the resolve returned null.
        removeCurrentProblemAndSelectNext();
    }
    
    
    /**
     * Resolve all nodes in the current component to the specified sink node.
     * The sink node may be created as a side effect.
     * 
     * @param sinkInfo describes the sink node.
     */
    private OrgNode resolveComponentToSink(NodeInfo sinkInfo) {
        Set<OrgNode> nodes = getCurrentComponentNodes();
        OrgNode sinkNode = null;

        // see if this is a valid sink node with this nodetype already in the changelist
        OrgNode existingNode = dialog.getChangelist().getNode(sinkInfo);

        // a node outside the component cannot be used; otherwise get or create the sink
        if (existingNode != null && !nodes.contains(existingNode)) {
            JOptionPane.showMessageDialog(this, "<html>Could not create the sink node.<br>It already exists as a non-sink node.", "Resolve Error", JOptionPane.ERROR_MESSAGE);
        } else {
            sinkNode = dialog.getChangelistValidator().getOrCreateSinkNode(dialog.getChangelist(), sinkInfo);
            // The entry is removed only when the merge succeeded; the sink from the validator is
            // returned either way.
            if (resolveNodesToSink(nodes, sinkNode)) {
                removeCurrentProblemAndSelectNext();
            }
        }

        return sinkNode;
    }


    /**
     * Remove the current problem selected in the list.  Update the list selection.
     */
    private void removeCurrentProblemAndSelectNext() {
        // Keeps the selection on the same position: removing index 1 of 5 selects the entry that
        // moved into index 1, removing index 4 of 5 gives min(3, 4) = 3, the new last entry, and
        // removing the only entry gives -1 so nothing is selected.
        int selectedIndex = list.getSelectedIndex();
        if (selectedIndex >= 0 && selectedIndex < listModel.getSize()) {
            listModel.remove(selectedIndex);
        }
        int index = Math.min(listModel.getSize() - 1, selectedIndex);
        if (index >= 0) {
            list.setSelectedIndex(index);
        }
        list.repaint();
    }

    private void resolveLater() {
        // Hands the current component's nodes to the dialog's resolve-later collection and moves
        // on to the next problem.
        dialog.addResolveLaterNodes(getCurrentComponentNodes());
        removeCurrentProblemAndSelectNext();
    }

    
    /**
     * Controls for choosing the sink node a component is resolved to.
     */
    class SinkSelectorPanel extends JPanel {
        /**
         * The text fields hold the sink id and nodeset name; the combo boxes hold Count items
         * whose object field carries the nodeset type or node type.
         */
        private JTextField     sinkNodeSelector;
        private JComboBox      nodesetTypeSelector;
        private JTextField     nodesetNameSelector;
        private JComboBox      nodeTypeSelector;
        private JButton        resolveButton;
        /**
         * Frequency statistics for the current component, recomputed on each initialize.
         */
        private final NodeTypeStats nodeStats = new NodeTypeStats();

        SinkSelectorPanel() {
            // Controls must be created before they are laid out or given listeners, since both
            // later steps use these fields.
            createControls();
            layoutControls();
            configureControls();
        }
        
        /**
         * Describe the sink node chosen in the controls.
         * @return
         */
        public NodeInfo getNodeInfo() {
            // Precondition: both combo boxes have a selection, because the getters cast the
            // selected Count items.
            NodeInfo info = new NodeInfo();
            info.nodesetId = getSelectedNodesetName();
            info.nodesetType = getSelectedNodesetType();
            info.id = getSelectedNodeId();
            info.metaType = getSelectedNodeType();
            return info;
        }

        
        public void addResolveButtonActionListener(ActionListener actionListener) {
            resolveButton.addActionListener(actionListener);
        }


        private void configureControls() {
            // Choosing a nodeset type overwrites the nodeset name field with that type's text,
            // replacing whatever the user typed.
            nodesetTypeSelector.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        nodesetNameSelector.setText(getSelectedNodesetType().toString());
                    }
                }
            });
            sinkNodeSelector.setEditable(true);
        }

        /**
         * Show the given node's id, nodeset and node type in the controls.
         * @param sinkNode
         */
        protected void setSelectedNode(OrgNode sinkNode) {
            sinkNodeSelector.setText(sinkNode.getId());
            // The nodeset is set before the name so the type listener's text is then replaced by
            // the container's actual id.
            setSelectedNodeset(sinkNode);
            setSelectedNodeType(ChangeList.getNodeType(sinkNode));
        }
        
        
        private void setSelectedNodeset(OrgNode sinkNode) {
            NodesetType type = sinkNode.getContainer().getNodesetType();
            int index = 0;
            // Linear search comparing each Count's object with the container's nodeset type using
            // Objects.equals; when no item matches, the current selection is kept.
            while (index < nodesetTypeSelector.getItemCount() && !Objects.equals(((Count) nodesetTypeSelector.getItemAt(index)).object, type)) {
                index++;
            }
            if (index < nodesetTypeSelector.getItemCount()) {
                nodesetTypeSelector.setSelectedIndex(index);
            }
            nodesetNameSelector.setText(sinkNode.getContainer().getId());
        }


        public String getSelectedNodeId() {
            // Surrounding whitespace is trimmed from the typed id.
            return sinkNodeSelector.getText().trim();
        }
        
        public MetaType getSelectedNodeType() {
            return (MetaType) ((Count) nodeTypeSelector.getSelectedItem()).object;
        }

        private void setSelectedNodeType(MetaType type) {
            int index = 0;
            // Items are compared to the type by reference; when none match, the selection is
            // unchanged.
            while (index < nodeTypeSelector.getItemCount() && ((Count) nodeTypeSelector.getItemAt(index)).object != type) {
                index++;
            }
            if (index < nodeTypeSelector.getItemCount()) {
                nodeTypeSelector.setSelectedIndex(index);
            }
        }

        public NodesetType getSelectedNodesetType() {
           return (NodesetType) ((Count) nodesetTypeSelector.getSelectedItem()).object;
        }
        
        
        public String getSelectedNodesetName() {
            return nodesetNameSelector.getText();
        }
        


        /**
         * Fill the combo boxes with frequency data.
         * @param items A collection of OrgNode nodes (all nodes within a given merge circle).
         */
        void initialize(Collection<OrgNode> items) {
            // Frequencies are computed from the given nodes and loaded into both combo boxes,
            // whose items are Count wrappers that the getters unwrap.
            nodeStats.compute(items);
            ComboBoxUtils.populate(nodesetTypeSelector, nodeStats.getNodesetTypeFrequencies());
            ComboBoxUtils.populate(nodeTypeSelector, nodeStats.getNodeTypeFrequencies());
        }

        void createControls() {
            sinkNodeSelector = new JTextField();
            nodesetTypeSelector = new JComboBox<>();
            nodesetNameSelector = new JTextField();
            nodeTypeSelector = new JComboBox<>();
            resolveButton = new JButton("Resolve");
        }

        void layoutControls() {
            // Columns are the label, the id field filling the free space, the nodeset type combo,
            // the nodeset name at 15% width, the node type combo, and the button at 15%.
            double[][] size = {
                {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, 0.15, TableLayout.PREFERRED, 0.15},
                {TableLayout.PREFERRED}
            };
            TableLayout layout = new TableLayout(size);
            layout.setHGap(5);
            setLayout(layout);

            add(new JLabel("Resolve to:"), "0, 0");
            add(sinkNodeSelector, "1, 0");
            add(nodesetTypeSelector, "2, 0");
            add(nodesetNameSelector, "3, 0");
            add(nodeTypeSelector, "4, 0");
            add(resolveButton, "5, 0");
        }
    }

    class ResolvePanel extends JPanel {
        SinkSelectorPanel sinkSelectorPanel = new SinkSelectorPanel();
        
        ResolvePanel() {
            super(new BorderLayout());
            add(sinkSelectorPanel, BorderLayout.NORTH);
            sinkSelectorPanel.addResolveButtonActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The sink info is read from the controls at click time; the node type is
                    // applied only when a sink node comes back.
                    NodeInfo sinkNodeInfo = sinkSelectorPanel.getNodeInfo();
                    OrgNode sinkNode = resolveComponentToSink(sinkNodeInfo);
                    if (sinkNode != null) {
                        ChangeList.setNodeType(sinkNode, sinkNodeInfo.metaType);
                    }
                }
            });
        }
        
        
        /**
         * Fill the sink selector from the given nodes.
         * @param items
         */
        public void populate(List<OrgNode> items) {
            // Called on each problem selection with that problem's nodes, refilling the combo
            // boxes.
            sinkSelectorPanel.initialize(items);
        }


        /**
         * Called from the key set view's single-item selection callback.
         */
        void setNode(OrgNode item) {
            sinkSelectorPanel.setSelectedNode(item);
        }

    }


    
    /**
     * Buttons for validating, visualizing and resolving merge problems.
     */
    private class CommandPanel extends ButtonPanel {
        
    	CommandPanel() {
            JButton button = new JButton("Validate");
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    validateMerges();
                }
            });
            addButton(button);

            button = new JButton("Visualize");
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    visualizeCurrentComponent();
                }
            });
            addButton(button);
            
            button = new JButton("Resolve Later");
            button.setToolTipText("<html>Save this component to be resolved later."
                    + "<br>This removes the component from the current changelist."
                    + "<br>Use the Save Panel to save all resolve later components"
                    + "<br>to a new changelist.");
            // The action is added only as a listener, so its name does not replace the button's
            // "Resolve Later" text.
            button.addActionListener(new AbstractAction("Resolve later") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    resolveLater();
                }
            });
            addButton(button);

            // Its menu items act on the key set view's selection, and it always opens the dropdown
            // instead of firing an action of its own.
            SplitButton selectedNodesButton = new SplitButton("Selected Nodes");
            selectedNodesButton.setAlwaysDropdown(true);
            selectedNodesButton.addMenuItem(new AbstractAction("Resolve to sink") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    resolveSelectedNodesToSink();
                }
            });
            selectedNodesButton.addMenuItem(new AbstractAction("Convert to isolates") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    resolveSelectedNodesToIsolates();
                }
            });
            selectedNodesButton.addMenuItem(new AbstractAction("Split to neighbors") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    splitSelectedNodes();
                }
            });
            
            selectedNodesButton.setMaximumSize(new Dimension(100, 30));
            addButton(selectedNodesButton);
            
            SplitButton autoResolveButton = new SplitButton("Auto Resolve");
            // A plain click resolves only the selected problem; the menu item runs the background
            // pass over the whole list.
            autoResolveButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    autoResolve();
                }
            });
            autoResolveButton.addMenuItem(new AbstractAction("Auto Resolve All") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    autoResolveAll();
                }
            });
            autoResolveButton.setMaximumSize(new Dimension(100, 30));
            addButton(autoResolveButton);
        }
    }
}
