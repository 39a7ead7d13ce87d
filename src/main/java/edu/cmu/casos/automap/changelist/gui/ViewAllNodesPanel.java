/*
 * Shows every node of the change list in a key-set view, along with the dialog's node statistics
 * and visualizer components, and offers commands on the selected nodes. The user can visualize or
 * combine the components of the selected nodes, recompute statistics or components, delete nodes,
 * set their action, or save their ids to a file. Combining asks the dialog for a sink node and
 * runs a new validator's resolveComponent on the change list. It then recomputes statistics and
 * merge components. Edits repaint or patch the view rather than reloading it, so Refresh rebuilds
 * the full node list.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.AutomapChangeListValidator;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListAction;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangeListValidator.MergeProblemType;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.automap.conceptmap.gui.SavePanel;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ViewAllNodesPanel extends JPanel {

    /**
     * Owning dialog that holds the change list, statistics and components used by every command.
     */
    private final ChangelistDialog dialog;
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
        refresh();
    }

    /**
     * Reloads all nodes from the change list; the busy cursor is cleared in finally, so it is
     * restored even if initialization throws.
     */
    public void refresh() {
        try {
            BusyCursor.set(dialog);
            keySetView.initialize(dialog.getChangelist().getAllNodes(), 
                    dialog.getAllNodeInfo(), 
                    dialog.getVisualizerComponents());
        } finally {
            BusyCursor.clear(dialog);
        }
    }

    protected void visualizeSelectedComponents() {
        dialog.visualizeInducedNetwork(getSelectedComponentNodes());
    }

    /**
     * Asks the dialog for the component nodes that belong to the currently selected items.
     */
    private Set<OrgNode> getSelectedComponentNodes() {
        return dialog.getAllComponentNodes(keySetView.getSelectedItems());
    }

    protected void combineSelectedComponents() {
        Set<OrgNode> nodes = getSelectedComponentNodes();
        // Fresh statistics are computed before the prompt, so the sink choice reflects the current
        // change list.
        dialog.computeAllNodeInfo();
        OrgNode sink = dialog.promptUserForSinkNode();
        // A cancelled prompt yields null and skips the merge, but statistics and merge components
        // are still recomputed below.
        if (sink != null) {
            ChangeListValidator validator = new AutomapChangeListValidator();
            try {
                MergeProblemType result = validator.resolveComponent(dialog.getChangelist(), nodes, sink);
                // NONE means the merge succeeded; any other problem type is shown by its string
                // form in an HTML message.
                if (result != MergeProblemType.NONE) {
                    JOptionPane.showMessageDialog(this,
                            "<html>There was an error merging the nodes:<br>" + result,
                            "Merge Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this,
                        "<html>There was an unexpected error:<br>" + e.getMessage(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        // Runs after every outcome, so the view repaints against statistics and merge components
        // that match the change list.
        dialog.computeAllNodeInfo();
        dialog.computeMergeComponents(false);
        keySetView.repaint();
    }

    /**
     * Removes the nodes from both the change list and the view model, keeping the two in step
     * without a full refresh.
     */
    protected void deleteSelectedNodes() {
        List<OrgNode> nodes = keySetView.getSelectedItems();
        dialog.getChangelist().removeNodes(nodes);
        keySetView.getKeySetModel().removeItems(nodes);
        keySetView.repaint();
    }

    protected void setSelectedNodeAction() {
        List<OrgNode> nodes = keySetView.getSelectedItems();
        if (nodes.isEmpty()) {
            return;
        }
        // The prompt offers every ChangeListAction, with NONE preselected.
        ChangeListAction[] values = ChangeListAction.values();

        Object result = JOptionPane.showInputDialog(this,
                "Select an Action for the nodes:",
                "Select an Action",
                JOptionPane.INFORMATION_MESSAGE,
                null,
                values,
                ChangeListAction.NONE);
        // Null means the user cancelled, so no node is touched.
        if (result == null) {
            return;
        }
        ChangeListAction action = (ChangeListAction) result;
        // Each node's previous action is cleared first. Choosing NONE therefore leaves the node
        // with no action, and any other choice replaces the old action instead of adding to it.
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
     * Returns early when nothing is selected or the prompt is cancelled; otherwise the chosen
     * NodesetType is read and the view repainted.
     */
    protected void setSelectedNodeClass() {
        List<OrgNode> nodes = keySetView.getSelectedItems();
        if (nodes.isEmpty()) {
            return;
        }
        NodesetType[] values = NodesetType.values();

        Object result = JOptionPane.showInputDialog(this,
                "Select a class for the nodes:",
                "Select Node Class",
                JOptionPane.INFORMATION_MESSAGE,
                null,
                values,
                NodesetType.Unknown);
        if (result == null) {
            return;
        }
        NodesetType type = (NodesetType) result;
        for (OrgNode node : nodes) {
        }
        keySetView.repaint();

    }

    @SuppressWarnings("serial")
    class CommandPanel extends ButtonPanel {

        CommandPanel() {
            JButton button = new JButton("Refresh");
            button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    refresh();
                }
            });
            addButton(button);

            button = new JButton("Visualize Components");
            button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    visualizeSelectedComponents();
                }
            });
            addButton(button);

            button = new JButton("Combine Components");
            button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    combineSelectedComponents();
                }
            });
            addButton(button);

            button = new JButton("Compute Node Info");
            button.addActionListener(new ActionListener() {


                @Override
                public void actionPerformed(ActionEvent e) {
                    // Replaces only the statistics shown in the view; the node list itself is not
                    // reloaded.
                    dialog.computeAllNodeInfo();
                    keySetView.setNodeInfo(dialog.getAllNodeInfo());
                }
            });
            addButton(button);

            button = new JButton("Compute Components");
            button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Recomputes the visualizer components, which refresh also uses, and hands
                    // them to the view.
                    dialog.computeVisualizerComponents();
                    keySetView.setNodeComponents(dialog.getVisualizerComponents());
                }
            });
            addButton(button);

            final SplitButton splitButton = new SplitButton("Selected Nodes");
            splitButton.setAlwaysDropdown(true);

            splitButton.addMenuItem(new AbstractAction("Set Action") {


                @Override
                public void actionPerformed(ActionEvent e) {
                    setSelectedNodeAction();
                }
            });

            splitButton.addMenuItem(new AbstractAction("Set Node Class") {


                @Override
                public void actionPerformed(ActionEvent e) {
                    setSelectedNodeClass();
                }
            });

            splitButton.addMenuItem(new AbstractAction("Save Node Ids") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // A null file means the user cancelled; write errors are reported with the
                    // file path and the exception message.
                    File file = dialog.promptForSaveFile();
                    if (file != null) {
                        try {
                            SavePanel.saveNodes(keySetView.getSelectedItems(), file.getAbsolutePath(), true);
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(ViewAllNodesPanel.this, "<html>There was an error writing the file: " + file.getAbsolutePath() + "<br>" + ex.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            });

            // Caps the split button's size within the button bar.
            splitButton.setMaximumSize(new Dimension(100, 30));

            addButton(splitButton);
        }
    }
}
