/*
 * Shows every node in the changelist in a key set view and offers actions over the selected nodes.
 * Refresh loads all changelist nodes with the dialog's node info and visualizer components. The
 * other buttons act on the selection: they visualize or combine the clusters that contain it,
 * recompute node info or components, delete nodes, or set an action or node class on each selected
 * node. Cluster lookups use the dialog's visualizer clustering, which is computed the first time
 * it is needed. Edits go straight to the changelist or to static ChangeList helpers, and the view
 * is repainted afterwards.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.automap.AutomapChangeListValidator;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListAction;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangeListValidator.MergeProblemType;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.props.Clustering;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows a keyset model with the entire changelist.
 * <p/>
 * You can:
 * - view current values
 */
public class ViewAllNodesPanel extends JPanel {

    private final ChangelistDialog dialog; // reference back up to the dialog to query state
    private ChangeListKeySetNodeView keySetView;
    private CommandPanel commandPanel;

    ViewAllNodesPanel(ChangelistDialog dialog) {
        super(new BorderLayout());
        this.dialog = dialog;
        keySetView = new ChangeListKeySetNodeView();
        commandPanel = new CommandPanel();


        add(keySetView, BorderLayout.CENTER);
        add(commandPanel, BorderLayout.SOUTH);
    }

    public void populate() {
        // Filled on demand via the "Refresh" button.
    }

    /**
     * The busy cursor is cleared in finally, so an exception while loading does not leave the
     * dialog showing it.
     */
    public void refresh() {
        try {
            BusyCursor.set(dialog);
            keySetView.initialize(dialog.getChangelist().getAllNodesList(), dialog.getAllNodeInfo(), dialog.getVisualizerComponents());
        } finally {
            BusyCursor.clear(dialog);
        }
    }

    protected void visualizeSelectedComponents() {
        dialog.visualizeInducedNetwork(getSelectedComponentNodes());
    }

    /**
     * Expands the selection to whole clusters. Each selected node contributes every node of its
     * containing cluster to one set, so a shared cluster appears only once. For example, selecting
     * two nodes of the same five-node cluster yields exactly those five nodes.
     */
    private Set<OrgNode> getSelectedComponentNodes() {
        Clustering components = dialog.getVisualizerComponents();
        // The clustering is computed lazily, only when the dialog has none yet.
        if (components == null) {
            dialog.computeVisualizerComponents();
            components = dialog.getVisualizerComponents();
        }

        Set<OrgNode> nodes = new HashSet<OrgNode>();
        for (OrgNode node : keySetView.getSelectedItems()) {
            Collection nodesInComponent = components.getContainingCluster(node);
            nodes.addAll(nodesInComponent);
        }

        return nodes;
    }

    /**
     * Node info is recomputed before the prompt for the sink node and again afterwards. Merge
     * components are then rebuilt and the view repainted, whether the merge succeeded, reported a
     * problem, threw, or was cancelled by a null sink.
     */
    protected void combineSelectedComponents() {
        Set<OrgNode> nodes = getSelectedComponentNodes();

        dialog.computeAllNodeInfo();
        OrgNode defaultNode = dialog.promptUserForSinkNode();

        if (defaultNode != null) {
            // A new validator is built for this call. Any result other than NONE names the merge
            // problem in the error message.
            ChangeListValidator validator = new AutomapChangeListValidator();
            try {
                final MergeProblemType mergeProblemType = validator.resolveComponent(dialog.getChangelist(), nodes, defaultNode);
                if (mergeProblemType != MergeProblemType.NONE) {
                    JOptionPane.showMessageDialog(this, "<html>There was an error merging the nodes:<br>" + mergeProblemType, "Merge Error", JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "<html>There was an unexpected error:<br>" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } // else: abort
        dialog.computeAllNodeInfo();
        dialog.computeMergeComponents(false);
        keySetView.repaint();
    }

    /**
     * Each selected node is removed from both the changelist and the view's model, then the view
     * is repainted once.
     */
    protected void deleteSelectedNodes() {
        for (OrgNode node : keySetView.getSelectedItems()) {
            dialog.getChangelist().removeNode(node);
            keySetView.getKeySetModel().removeItem(node);
        }

        keySetView.repaint();
    }

    /**
     * Does nothing when there is no selection or the chooser is cancelled, which returns null.
     * Each node's existing action is cleared first, so choosing NONE leaves the node with no
     * action and any other choice replaces the old one.
     */
    protected void setSelectedNodeAction() {
        final List<OrgNode> nodes = keySetView.getSelectedItems();
        if (nodes.isEmpty())
            return;

        final Object res = JOptionPane.showInputDialog(this, "Select an Action for the nodes:", "Select an Action", JOptionPane.INFORMATION_MESSAGE, null, ChangeListAction.values(), ChangeListAction.NONE);
        if (res == null) return;
        final ChangeListAction action = (ChangeListAction) res;
        for (OrgNode node : nodes) {
            if (action == ChangeListAction.NONE) {
                ChangeList.clearNodeAction(node);
            } else {
                ChangeList.clearNodeAction(node);
                ChangeList.setNodeAction(node, action);
            }
        }
        keySetView.repaint();
    }

    /**
     * Same flow as the action chooser, with Unknown preselected. Every selected node receives the
     * chosen class.
     */
    protected void setSelectedNodeClass() {
        final List<OrgNode> nodes = keySetView.getSelectedItems();
        if (nodes.isEmpty())
            return;

        final Object res = JOptionPane.showInputDialog(this, "Select a class for the nodes:", "Select Node Class", JOptionPane.INFORMATION_MESSAGE, null, OrganizationFactory.NodesetType.values(), OrganizationFactory.NodesetType.Unknown);
        if (res == null) return;
        final OrganizationFactory.NodesetType nodeClass = (OrganizationFactory.NodesetType) res;
        for (OrgNode node : nodes) {
            ChangeList.setNodeClass(node, nodeClass);
        }
        keySetView.repaint();
    }

    /**
     * Button bar. Selected Nodes is a split button that always opens its menu of the two per-node
     * editors.
     */
    class CommandPanel extends ButtonPanel {
        CommandPanel() {
            JButton refresh = new JButton("Refresh");
            refresh.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    refresh();
                }
            });
            addButton(refresh);

            JButton visualizeButton = new JButton("Visualize Components");
            visualizeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    visualizeSelectedComponents();
                }
            });
            addButton(visualizeButton);

            JButton combineButton = new JButton("Combine Components");
            combineButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    combineSelectedComponents();
                }
            });
            addButton(combineButton);

            // Recomputes node info in the dialog, then passes the new info to the view.
            JButton computeNodeInfoButton = new JButton("Compute Node Info");
            computeNodeInfoButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    dialog.computeAllNodeInfo();
                    keySetView.setNodeInfo(dialog.getAllNodeInfo());
                }
            });
            addButton(computeNodeInfoButton);

            // Recomputes the visualizer clustering in the dialog, then passes it to the view for
            // display.
            JButton computeComponentsButton = new JButton("Compute Components");
            computeComponentsButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    dialog.computeVisualizerComponents();
                    keySetView.setNodeComponents(dialog.getVisualizerComponents());
                }
            });
            addButton(computeComponentsButton);

            SplitButton splitButton = new SplitButton("Selected Nodes");
            splitButton.setAlwaysDropdown(true);
            AbstractAction setAction = new AbstractAction("Set Action") {
                public void actionPerformed(ActionEvent e) {
                    setSelectedNodeAction();
                }
            };
            AbstractAction setNodeClass = new AbstractAction("Set Node Class") {
                public void actionPerformed(ActionEvent e) {
                    setSelectedNodeClass();
                }
            };
            splitButton.addMenuItem(setAction);
            splitButton.addMenuItem(setNodeClass);

            // Caps the split button at 100 by 30 pixels.
            splitButton.setMaximumSize(new Dimension(100, 30));
            addButton(splitButton);


        }
    }
}
