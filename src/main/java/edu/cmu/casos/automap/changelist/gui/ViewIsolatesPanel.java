/*
 * Lists the change list's isolated nodes, taken from freshly computed node statistics, and lets
 * the user mark them deleted, clear that mark, or set their node type. Each command reads the
 * current selection from the key-set view, updates the nodes through ChangeList's static helpers,
 * and repaints the view. The isolate list itself is rebuilt only by populate.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel that allows isolated nodes to be viewed and dealt with.  Can mark
 * for delete, set node type, etc.
 *
 */
public class ViewIsolatesPanel extends JPanel {

    /**
     * Owning dialog; it supplies the node statistics and merge components that populate uses.
     */
    private final ChangelistDialog dialog;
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
     * Statistics are recomputed first, so the isolate list reflects the current change list rather
     * than an earlier computation.
     */
    public void populate() {
        dialog.computeAllNodeInfo();
        NodeStats stats = dialog.getAllNodeInfo();
        keySetView.initialize(stats.getIsolateNodes(), stats, dialog.getMergeComponents());
    }

    private List<OrgNode> getSelectedNodes() {
        return keySetView.getSelectedItems();
    }

    /**
     * NONE clears each node's stored type instead of being stored as a value, while SPECIFIC and
     * GENERIC are set directly. An empty selection only repaints.
     */
    protected void setSelectedNodeType(MetaType type ) {
        for( OrgNode node : getSelectedNodes() ) {
            if( type == MetaType.NONE ) {
                ChangeList.clearNodeType(node);
            } else {
                ChangeList.setNodeType(node, type);
            }
        }
        keySetView.repaint();
    }

    /**
     * Reverses markSelectedDelete on each selected node and then repaints.
     */
    protected void clearSelectedDelete() {
        for( OrgNode node : getSelectedNodes() ) {
            ChangeList.clearNodeDeleted(node);
        }
        keySetView.repaint();
    }

    /**
     * Only flags the nodes; they stay in the view, and the repaint shows their new state.
     */
    protected void markSelectedDelete() {
        for( OrgNode node : getSelectedNodes() ) {
            ChangeList.setNodeDeleted(node);
        }
        keySetView.repaint();
    }

    @SuppressWarnings("serial")
    class CommandPanel extends ButtonPanel {

        CommandPanel() {

            JButton button = new JButton("Mark As Delete");
            button.setToolTipText("<html>Mark the select nodes as deleted.");
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    markSelectedDelete();
                }
            });
            addButton(button);

            button = new JButton("Clear Delete");
            button.setToolTipText("<html>Mark the nodes as not deleted.<br>They will then have no action.");
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    clearSelectedDelete();
                }
            });
            addButton(button);

            // Dropdown-only split button offering Specific, Generic and None, each routed to
            // setSelectedNodeType.
            final SplitButton splitButton = new SplitButton("Set Node Type...");
            final AbstractAction specificAction = new AbstractAction("Specific") {
				@Override
				public void actionPerformed(ActionEvent e) {
					setSelectedNodeType(MetaType.SPECIFIC);
				}
            };
            final AbstractAction genericAction = new AbstractAction("Generic") {
				@Override
				public void actionPerformed(ActionEvent e) {
					setSelectedNodeType(MetaType.GENERIC);
				}
			};
			final AbstractAction noneAction = new AbstractAction("None") {
				@Override
				public void actionPerformed(ActionEvent e) {
					setSelectedNodeType(MetaType.NONE);
				}
			};
            splitButton.setAlwaysDropdown(true);
            splitButton.setToolTipText("<html>Set the node type of the selected nodes.");
			splitButton.addMenuItem(specificAction);
			splitButton.addMenuItem(genericAction);
			splitButton.addMenuItem(noneAction);
			// Caps the split button's size within the button bar.
			splitButton.setMaximumSize(new Dimension(100, 30));
            addButton(splitButton);
        }
    }
}
