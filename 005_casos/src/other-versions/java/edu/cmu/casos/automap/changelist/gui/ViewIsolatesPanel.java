/*
 * Lists the nodes that the dialog's node info reports as isolates, and lets the user mark them for
 * deletion or set a new node type on them. populate recomputes node info in the dialog before
 * reading the isolates, so each call reflects the current changelist. Each edit goes through a
 * static ChangeList helper for every selected node, followed by one repaint of the view.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A panel for viewing isolates.
 */
public class ViewIsolatesPanel extends JPanel {

    private final ChangelistDialog dialog; // reference back up to the dialog to query state
    private ChangeListKeySetNodeView keySetView;
    private CommandPanel commandPanel;

    ViewIsolatesPanel(ChangelistDialog dialog) {
        super(new BorderLayout());
        this.dialog = dialog;
        keySetView = new ChangeListKeySetNodeView();
        commandPanel = new CommandPanel();

        add(keySetView, BorderLayout.CENTER);
        add(commandPanel, BorderLayout.SOUTH);
    }

    /**
     * The view receives the same node info object that supplied the isolate list, plus the
     * dialog's merge components.
     */
    public void populate() {
        dialog.computeAllNodeInfo();
        ChangeListValidator.AllNodeInfo nodeInfo = dialog.getAllNodeInfo();
        keySetView.initialize(nodeInfo.getIsolateNodes(), nodeInfo, dialog.getMergeComponents());
    }

    /**
     * Nodes selected in the view. With an empty selection, each editor below only repaints.
     */
    private List<OrgNode> getSelectedNodes() {
        return keySetView.getSelectedItems();
    }

    /**
     * NONE clears a node's new type instead of storing NONE. SPECIFIC and GENERIC are passed to
     * setNewNodeType.
     */
    protected void setSelectedNodeType(AutomapConstants.MetaType type) {
        for (OrgNode node : getSelectedNodes()) {
            if (type == AutomapConstants.MetaType.NONE)
                ChangeList.clearNewNodeType(node);
            else
                ChangeList.setNewNodeType(node, type);
        }
        keySetView.repaint();
    }

    /**
     * Removes the delete mark from each selected node, then repaints.
     */
    protected void clearSelectedDelete() {
        for (OrgNode node : getSelectedNodes()) {
            ChangeList.clearNodeDeleted(node);
        }
        keySetView.repaint();
    }

    /**
     * Sets the delete mark on each selected node, then repaints.
     */
    protected void markSelectedDelete() {
        for (OrgNode node : getSelectedNodes()) {
            ChangeList.setNodeDeleted(node);
        }
        keySetView.repaint();
    }

    /**
     * Button bar with Mark As Delete, Clear Delete, and a split button whose menu sets Specific,
     * Generic or None on the selected nodes.
     */
    class CommandPanel extends ButtonPanel {
        CommandPanel() {
            JButton delete = new JButton("Mark As Delete");
            delete.setToolTipText("<html>Mark the select nodes as deleted.");
            delete.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    markSelectedDelete();
                }
            });
            addButton(delete);

            JButton clearDelete = new JButton("Clear Delete");
            clearDelete.setToolTipText("<html>Mark the nodes as not deleted.<br>They will then have no action.");
            clearDelete.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    clearSelectedDelete();
                }
            });
            addButton(clearDelete);

            SplitButton setType = new SplitButton("Set Node Type...");
            AbstractAction setSpecific = new AbstractAction("Specific") {
                public void actionPerformed(ActionEvent e) {
                    setSelectedNodeType(AutomapConstants.MetaType.SPECIFIC);
                }
            };

            AbstractAction setGeneric = new AbstractAction("Generic") {
                public void actionPerformed(ActionEvent e) {
                    setSelectedNodeType(AutomapConstants.MetaType.GENERIC);
                }
            };

            AbstractAction setNone = new AbstractAction("None") {
                public void actionPerformed(ActionEvent e) {
                    setSelectedNodeType(AutomapConstants.MetaType.NONE);
                }
            };
            setType.setAlwaysDropdown(true);
            setType.setToolTipText("<html>Set the node type of the selected nodes.");
            setType.addMenuItem(setSpecific);
            setType.addMenuItem(setGeneric);
            setType.addMenuItem(setNone);
            // Caps the split button at 100 by 30 pixels.
            setType.setMaximumSize(new Dimension(100, 30));
            addButton(setType);

        }
    }
}
