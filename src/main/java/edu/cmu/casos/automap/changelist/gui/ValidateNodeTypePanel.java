/*
 * Validates the change list's node types through the dialog's validator and lets the user inspect
 * and resolve the problems in a Swing panel. A selectable problem list on the left drives a node
 * key-set view on the right. A button bar at the bottom starts validation, visualizes the selected
 * component, and auto-resolves either the selection or every listed component. Auto-resolution
 * picks a target type from a component's generic and specific counts and then recomputes the
 * dialog's node statistics so the view shows the new state. The validator, the change list, node
 * statistics and merge components are all fetched from the owning dialog each time they are used.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangeListValidator.MergeProblem;
import edu.cmu.casos.automap.ChangeListValidator.NodeTypeComponentProblem;
import edu.cmu.casos.automap.ChangeListValidator.NodeTypeProblem;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.NodeStatus;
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
import java.util.Map.Entry;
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
 * Panel that validates the node types of the change list and allows problem
 * components to be visualized and resolved automatically.
 *
 */
public class ValidateNodeTypePanel extends JPanel {

    /**
     * Owning dialog that supplies the change list, the validator, node statistics and merge
     * components; it is fixed at construction.
     */
    private final ChangelistDialog dialog;
    private JList list;

    /**
     * Backing model of the problem list; the selection listener reads its entries as MergeProblem,
     * while autoResolveAll reads them as NodeTypeComponentProblem.
     */
    @SuppressWarnings("rawtypes")
    private DefaultListModel listModel;
    private ChangeListKeySetNodeView keySetView;
    private CommandPanel commandPanel;

    /**
     * Builds the list, key-set view and buttons and wires the list before layout. It then places
     * list and view side by side in a two-column table: the list column takes its preferred width,
     * the view fills the rest, and a 5-pixel gap separates them.
     */
    ValidateNodeTypePanel(ChangelistDialog dialog) {
        super(new BorderLayout());

        this.dialog = dialog;
        list = new JList();
        listModel = new DefaultListModel();
        keySetView = new ChangeListKeySetNodeView();
        commandPanel = new CommandPanel();

        // Runs after listModel is created, because both the listener and setModel use it.
        configureList();

        TableLayout layout = new TableLayout(new double[][] {
                { TableLayout.PREFERRED, TableLayout.FILL },
                { TableLayout.FILL }
        });
        layout.setHGap(5);
        JPanel topPanel = new JPanel(layout);
        topPanel.add(new JScrollPane(list), "0,0");
        topPanel.add(keySetView, "1,0");

        add(topPanel, BorderLayout.CENTER);
        add(commandPanel, BorderLayout.SOUTH);
    }

    /**
     * Entry point for the dialog; it re-runs validation, so calling it again refreshes the view
     * with fresh results.
     */
    public void populate() {
        validateNodeTypes();
    }

    @SuppressWarnings("unchecked")
    private void configureList() {
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while a selection is still being adjusted, so the
                // key-set view is rebuilt once per settled selection.
                if (e.getValueIsAdjusting() == false) {
                    int index = list.getSelectedIndex();
                    // An index of -1, meaning nothing is selected, or one past the end of the
                    // model clears the view instead of reading a missing value.
                    if (index < listModel.getSize() && index >= 0) {
                        populateKeySetView((MergeProblem) list.getSelectedValue());
                    } else {
                        clearKeySetView();
                    }
                }
            }
        });

        list.setModel(listModel);
    }


    /**
     * Empties the key-set model so no stale nodes stay visible once the selection is lost.
     */
    protected void clearKeySetView() {
        keySetView.getKeySetModel().removeAll();
    }

    /**
     * Shows the problem's nodes together with the dialog's current node statistics and merge
     * components.
     */
    private void populateKeySetView(MergeProblem nodes) {
        keySetView.initialize(nodes.getNodes(), dialog.getAllNodeInfo(), dialog.getMergeComponents());
    }

    /**
     * Only nodes flagged NODE_HAS_MULTIPLE_NEW_NODE_TYPES are displayed, although every entry
     * counts toward the success test. Any exception from the validator is printed, and the view is
     * left unchanged.
     */
    private void validateNodeTypes() {
        ChangeListValidator validator = dialog.getChangelistValidator();
        try {
            Map<OrgNode, NodeTypeProblem> result = validator.validateNodeTypes(dialog.getChangelist());
            List<OrgNode> nodes = new ArrayList<OrgNode>();
            for (Entry<OrgNode, NodeTypeProblem> entry : result.entrySet()) {
                if (entry.getValue() == NodeTypeProblem.NODE_HAS_MULTIPLE_NEW_NODE_TYPES) {
                    nodes.add(entry.getKey());
                }
            }
            // Success is reported only when the map is entirely empty; a map holding only other
            // problem kinds initializes the view with an empty node list.
            if (result.size() == 0) {
                keySetView.repaint();
                String input = "There are no node type problems.";
                JOptionPane.showMessageDialog(this, input, "Success", JOptionPane.INFORMATION_MESSAGE);
            } else {
                keySetView.initialize(nodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes statistics on the dialog first, so the view receives the updated object, then
     * repaints to show the new statuses.
     */
    private void recomputeNodeInfo() {
        dialog.computeAllNodeInfo();
        keySetView.setNodeInfo(dialog.getAllNodeInfo());
        keySetView.repaint();
    }

    /**
     * Attempt to resolve the selected component automatically.
     */
    protected void autoResolve() {
        // With nothing selected the overload returns false without changing anything, but
        // statistics are still recomputed.
        autoResolve(getCurrentNodeTypeProblem());
        recomputeNodeInfo();
    }

    /**
     * Automatically resolve the given component.
     * 
     * @param component the component to resolve
     * @return false if the component could not be resolved automatically
     */
    protected boolean autoResolve(NodeTypeComponentProblem component) {
        if (component == null) {
            return false;
        }
        NodeStats allNodeInfo = dialog.getAllNodeInfo();
        OrgNode sinkNode = null;
        int sinkCount = 0;
        for (OrgNode node : component.getNodes()) {
            // Statuses are read from the dialog's current statistics, so stale statistics give a
            // stale sink count. For example, nodes A (SINK), B and C give a count of 1 and can be
            // resolved.
            if (allNodeInfo.getStatus(node) == NodeStatus.SINK) {
                sinkNode = node;
                sinkCount++;
            }
        }
        // either no sink node or multiple sink nodes to choose from
        if (sinkCount != 1) {
            // cannot automatically resolve

            return false;
        }
        // choose the node type by comparing the generic and specific counts
        MetaType newType = MetaType.NONE;
        // With both counts zero the type stays NONE. Otherwise ties go to SPECIFIC: e.g. generic
        // 3, specific 3 gives SPECIFIC, and generic 1, specific 2 gives SPECIFIC.
        if (component.getSpecificCount() > 0 || component.getGenericCount() > 0) {
            newType = MetaType.SPECIFIC;
            if (component.getGenericCount() > component.getSpecificCount()) {
                newType = MetaType.GENERIC;
            }
        }
        // The chosen type, which is NONE when both counts are zero, is passed to the validator
        // with all of the component's nodes and the current statistics.
        dialog.getChangelistValidator().resolveComponentNodeType(allNodeInfo, component.getNodes(), newType);
        return true;
    }

    /**
     * Tries every listed component and keeps going past failures. It shows a single message if any
     * component failed, and recomputes statistics once at the end rather than after each
     * component.
     */
    protected void autoResolveAll() {
        boolean allResolved = true;
        for (int i = 0; i < listModel.getSize(); i++) {
            NodeTypeComponentProblem p = (NodeTypeComponentProblem) listModel.get(i);
            if (!autoResolve(p)) {
                allResolved = false;
            }
        }
        if (!allResolved) {
            JOptionPane.showMessageDialog(this, "Some components could not be auto-resolved", "Problems Remain", JOptionPane.INFORMATION_MESSAGE);
        }
        recomputeNodeInfo();
    }

    /**
     * Applies a caller-chosen type to whatever nodes are selected in the key-set view, independent
     * of the list selection; it does not recompute statistics.
     */
    protected void resolveSelectedNodes(MetaType type) {
        NodeStats allNodeInfo = dialog.getAllNodeInfo();
        dialog.getChangelistValidator().resolveComponentNodeType(allNodeInfo, keySetView.getSelectedItems(), type);
    }

    /**
     * An empty set is passed when no component is selected.
     */
    protected void visualizeCurrentComponent() {
        dialog.visualizeInducedNetwork(getCurrentComponentNodes());
    }

    /**
     * Returns null when nothing is selected; the callers treat null as having no component.
     */
    private NodeTypeComponentProblem getCurrentNodeTypeProblem() {
        Object o = list.getSelectedValue();
        if (o == null) {
            return null;
        }
        return (NodeTypeComponentProblem) o;
    }

    /**
     * Builds a new set, so the result is empty rather than null when nothing is selected.
     */
    protected Set<OrgNode> getCurrentComponentNodes() {
        NodeTypeComponentProblem currentComponent = getCurrentNodeTypeProblem();
        Set<OrgNode> nodes = new HashSet<OrgNode>();
        if (currentComponent != null) {
            nodes.addAll(currentComponent.getNodes());
        }
        return nodes;
    }

    @SuppressWarnings("serial")
    private class CommandPanel extends ButtonPanel {

        CommandPanel() {
            final JButton validateButton = new JButton("Validate Node Types");
            validateButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    validateNodeTypes();
                }
            });
            addButton(validateButton);

            final JButton viewButton = new JButton("Visualize");
            viewButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    visualizeCurrentComponent();
                }
            });
            addButton(viewButton);

            final JButton autoButton = new JButton("Auto Resolve");
            autoButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ev) {
                    autoResolve();
                }
            });
            addButton(autoButton);

            final JButton autoAllButton = new JButton("Auto Resolve All");
            autoAllButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ev) {
                    autoResolveAll();
                }
            });
            addButton(autoAllButton);
        }
    }
}
