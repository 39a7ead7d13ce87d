/*
 * Draws each workflow tree row on a single reused JLabel. The text comes from the tree, and the
 * selected row gets a right-pointing arrow while other rows get a blank icon of the same size. The
 * text colour follows the item's state from the controller. Each node's user object must be a
 * workflow item.
 */
package edu.cmu.casos.gui.dialogs;

import edu.cmu.casos.ora.OraConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.infonode.gui.icon.button.ArrowIcon;
import net.infonode.util.Direction;

import org.jdesktop.swingx.icon.EmptyIcon;

class WorkflowTreeCellRenderer extends DefaultTreeCellRenderer {
    private final WorkflowController controller;

    /**
     * This label is returned for every row, so each call resets its text, icon and colour to stop
     * values carrying over between rows.
     */
    private JLabel label = new JLabel();

    private ImageIcon errorIcon = new ImageIcon(OraConstants.IMAGE_FOLDER + "close_icon_16x16.png");

    private Icon selectedIcon = new ArrowIcon(Color.black, Direction.RIGHT);

    private Icon blankIcon;

    private Font selectedFont = null;
    private Font notSelectedFont = null;

    /**
     *
     * @param controller controller --not null.
     */
    WorkflowTreeCellRenderer(final WorkflowController controller) {
        this.controller = controller;

        // The blank icon matches the arrow's size so the text stays in the same horizontal place
        // whether or not the row is selected.
        blankIcon = new EmptyIcon(selectedIcon.getIconWidth(),
                                  selectedIcon.getIconHeight());
        setBackgroundSelectionColor(getBackgroundNonSelectionColor());
    }

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded,
                                                  final boolean leaf, final int row, final boolean hasFocus) {
        final WorkflowCasosDialog.IWorkflowItem item = getWorkflowItem(value);

        // For a tree node this uses the node's toString, which gives the user object's text.
        label.setText(tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus));

        setFonts();

        if (sel) {
            label.setIcon(selectedIcon);
        } else {
            label.setIcon(blankIcon);
        }

        Color color = Color.black;
        // ERROR falls to the default branch and keeps black. Every item has a state from the
        // controller's constructor, so the switch never sees null for those items.
        switch (controller.getWorkflowItemState(item)) {
            case EDITABLE:
                color = Color.black;
                break;
            case NOT_EDITABLE:
                color = Color.gray;
                break;
            default:
                break;
        }

        label.setForeground(color);

        return label;
    }

    private void setFonts() {
        if (null == notSelectedFont) {
            notSelectedFont = label.getFont();
            selectedFont = notSelectedFont.deriveFont(Font.BOLD, notSelectedFont.getSize());
        }
    }

    private WorkflowCasosDialog.IWorkflowItem getWorkflowItem(Object value) {
        // JTree(Object[]) wraps each array element as the user object of a DefaultMutableTreeNode,
        // which is why these casts hold.
        return (WorkflowCasosDialog.IWorkflowItem) ((DefaultMutableTreeNode) value).getUserObject();
    }
}
