/*
 * Lets the user check the changelist's node types and repair them component by component. The
 * Validate Node Types button asks the dialog's validator for a map of problem per node, and shows
 * in the key set view the nodes flagged as having multiple new node types. Selecting an entry in
 * the list on the left shows that entry's nodes on the right, with the dialog's node info and
 * merge components. Auto Resolve and Auto Resolve All ask the validator to apply one node type
 * across a component's nodes, then recompute node info so the view reflects the change. Node info,
 * merge components, the validator and the changelist are all read from the owning dialog rather
 * than kept here.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangeListValidator.MergeProblem;
import edu.cmu.casos.automap.ChangeListValidator.NodeTypeComponentProblem;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.metamatrix.OrgNode;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Validate the node types in the changelist
 */
public class ValidateNodeTypePanel extends JPanel {

    private final ChangelistDialog dialog; // reference back up to the dialog to query state
    private JList list;
    /**
     * Backing model of the list. configureList installs it, and the selection handler and
     * autoResolveAll read its entries by index.
     */
    private DefaultListModel listModel;
    private ChangeListKeySetNodeView keySetView;
    private CommandPanel commandPanel;

    ValidateNodeTypePanel(ChangelistDialog dialog) {
        super(new BorderLayout());
        this.dialog = dialog;
        list = new JList();
        listModel = new DefaultListModel();
        keySetView = new ChangeListKeySetNodeView();
        commandPanel = new CommandPanel();

        configureList();

        // Two columns: the list takes its preferred width and the key set view fills the rest. A
        // single row fills the height.
        TableLayout layout = new TableLayout(new double[][]{
                {TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.FILL}
        });
        layout.setHGap(5);
        JPanel mainPanel = new JPanel(layout);
        mainPanel.add(new JScrollPane(list), "0,0");
        mainPanel.add(keySetView, "1,0");

        add(mainPanel, BorderLayout.CENTER);
        add(commandPanel, BorderLayout.SOUTH);
    }

    public void populate() {
        // Filled on demand via the "Validate Node Types" button.
    }

    /**
     * Single selection is set and the listener attached before the model is installed.
     */
    private void configureList() {
        // Add the selection listener
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                // Only the final event of a selection gesture is handled, so the view is rebuilt
                // once rather than on every intermediate change.
                if (!listSelectionEvent.getValueIsAdjusting()) {
                    int index = list.getSelectedIndex();
                    // An index of -1 means nothing is selected, for example after the selection is
                    // cleared. In that case the view is emptied instead of reading an entry that
                    // does not exist.
                    if ((index >= listModel.getSize()) || (index < 0)) {
                        clearKeySetView();
                    } else {
                        MergeProblem problem = (MergeProblem) list.getSelectedValue();
                        populateKeySetView(problem);
                    }
                }
            }
        });
        list.setModel(listModel);
    }

    /**
     * Clear the key set view
     */
    protected void clearKeySetView() {
        keySetView.getKeySetModel().removeAll();
    }

    /**
     * Populate the key set view with the given problem
     *
     * @param problem
     */
    private void populateKeySetView(MergeProblem problem) {
        // The problem's nodes are shown together with whatever node info and merge components the
        // dialog last computed.
        keySetView.initialize(problem.getNodes(), dialog.getAllNodeInfo(), dialog.getMergeComponents());
    }

    /**
     * Runs the validator over the current changelist and keeps only the nodes whose problem is
     * NODE_HAS_MULTIPLE_NEW_NODE_TYPES. The success message depends on the whole map being empty,
     * not on the filtered list. So a map holding two entries with some other problem gives no
     * message and an empty view.
     */
    private void validateNodeTypes() {
        ChangeListValidator changelistValidator = dialog.getChangelistValidator();
        try {
            Map<OrgNode, ChangeListValidator.NodeTypeProblem> nodeProblemMap = changelistValidator.validateNodeTypes(dialog.getChangelist());
            List<OrgNode> problemNodes = new ArrayList<OrgNode>();
            for (Map.Entry<OrgNode, ChangeListValidator.NodeTypeProblem> entry : nodeProblemMap.entrySet()) {
                if (entry.getValue() == ChangeListValidator.NodeTypeProblem.NODE_HAS_MULTIPLE_NEW_NODE_TYPES) {
                    problemNodes.add(entry.getKey());
                }
            }
            if (nodeProblemMap.size() == 0) {
                // No problems
                keySetView.repaint();
                JOptionPane.showMessageDialog(this, "There are no node type problems.", "Success", JOptionPane.INFORMATION_MESSAGE);
            } else {
                keySetView.initialize(problemNodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Node info is recomputed in the dialog and the fresh info handed to the view, since resolving
     * changes the node statuses that the view displays.
     */
    private void recomputeNodeInfo() {
        dialog.computeAllNodeInfo();
        keySetView.setNodeInfo(dialog.getAllNodeInfo());
        keySetView.repaint();
    }

    /**
     * Resolves the selected component if there is one. Node info is recomputed either way.
     */
    protected void autoResolve() {
        NodeTypeComponentProblem problem = getCurrentNodeTypeProblem();
        if (problem != null)
            autoResolve(problem);
        recomputeNodeInfo();
    }

    /**
     * Resolves a component only when exactly one of its nodes has SINK status in the dialog's node
     * info. With zero sinks or with two, it returns false before changing anything. It returns
     * true once the validator has been asked to apply the chosen type to all of the component's
     * nodes.
     */
    protected boolean autoResolve(NodeTypeComponentProblem problem) {
        ChangeListValidator.AllNodeInfo allNodeInfo = dialog.getAllNodeInfo();

        // Obtain the sink node
        OrgNode sinkNode = null;
        int count = 0;
        for (OrgNode n : problem.getNodes()) {
            ChangeListValidator.NodeStatus status = allNodeInfo.getStatus(n);
            if (status == ChangeListValidator.NodeStatus.SINK) {
                ++count;
                sinkNode = n;
            }
        }

        if (count != 1) {
            // Cannot auto-resolve a component that does not have 1 sink node
            return false;
        }

        // Determine the nodetype to use
        AutomapConstants.MetaType nodetype = AutomapConstants.MetaType.NONE;
        // With both counts at zero the type stays NONE. Otherwise, for example generic 3 and
        // specific 2 gives GENERIC, and generic 1 and specific 4 gives SPECIFIC; a tie picks
        // SPECIFIC.
        if ((problem.getSpecificCount() > 0) || problem.getGenericCount() > 0) {
            nodetype = (problem.getGenericCount() > problem.getSpecificCount()) ?
                    AutomapConstants.MetaType.GENERIC : AutomapConstants.MetaType.SPECIFIC;
        }

        dialog.getChangelistValidator().resolveComponentNodeType(allNodeInfo, problem.getNodes(), nodetype);
        return true;
    }

    /**
     * Tries every entry in the list model and keeps going past entries that fail. If any component
     * lacked a single sink, one message is shown at the end. Node info is then recomputed once for
     * the whole batch rather than after each component.
     */
    protected void autoResolveAll() {
        boolean allResolved = true;
        for (int i = 0; i < listModel.getSize(); ++i) {
            if (!autoResolve((NodeTypeComponentProblem) listModel.get(i)))
                allResolved = false;
        }
        if (!allResolved) {
            JOptionPane.showMessageDialog(this, "Some components could not be auto-resolved", "Problems Remain", JOptionPane.INFORMATION_MESSAGE);
        }

        recomputeNodeInfo();

    }

    /**
     * Applies the given type to whatever nodes are selected in the key set view, with no sink
     * check. No repaint or recompute follows here.
     */
    protected void resolveSelectedNodes(AutomapConstants.MetaType nodetype) {
        final ChangeListValidator.AllNodeInfo allNodeInfo = dialog.getAllNodeInfo();
        dialog.getChangelistValidator().resolveComponentNodeType(allNodeInfo, keySetView.getSelectedItems(), nodetype);
    }

    /**
     * With no selection, an empty set is passed to the dialog.
     */
    protected void visualizeCurrentComponent() {
        dialog.visualizeInducedNetwork(getCurrentComponentNodes());
    }

    /**
     * Button bar of four buttons. Each listener runs on the Swing event thread and delegates to a
     * panel method.
     */
    private class CommandPanel extends ButtonPanel {
        CommandPanel() {
            JButton computeButton = new JButton("Validate Node Types");
            computeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    validateNodeTypes();
                }
            });
            addButton(computeButton);

            JButton visualizeButton = new JButton("Visualize");
            visualizeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    visualizeCurrentComponent();
                }
            });
            addButton(visualizeButton);

            JButton resolveButton = new JButton("Auto Resolve");
            resolveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    autoResolve();
                }
            });
            addButton(resolveButton);

            JButton resolveAllButton = new JButton("Auto Resolve All");
            resolveAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    autoResolveAll();
                }
            });
            addButton(resolveAllButton);
        }
    }


    /**
     * Returns a new set, so callers may change it. The set is empty when nothing is selected.
     */
    protected Set<OrgNode> getCurrentComponentNodes() {
        NodeTypeComponentProblem problem = getCurrentNodeTypeProblem();
        Set<OrgNode> nodes = new HashSet<OrgNode>();
        if (problem != null)
            nodes.addAll(problem.getNodes());
        return nodes;
    }

    /**
     * The selected list value, or null when nothing is selected.
     */
    private NodeTypeComponentProblem getCurrentNodeTypeProblem() {
        Object obj = list.getSelectedValue();
        return (obj == null) ? null : (NodeTypeComponentProblem) obj;
    }
}
