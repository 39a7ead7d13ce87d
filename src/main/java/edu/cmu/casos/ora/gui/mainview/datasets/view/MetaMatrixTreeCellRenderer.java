/*
 * Draws each node of the meta-network tree with an icon and tooltip chosen by the type of its user
 * object, and provides a static helper that installs this renderer on a JTree and sizes its rows
 * to fit the icons. Icons are loaded once into shared static fields, which the tool panel also
 * reads for its title bar.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view;

import edu.cmu.casos.gui.CasosIconManager;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The MetaMatrixTreeCellRenderer is a custom renderer for
 * the MetaMatrix tree.
 *
 */
public class MetaMatrixTreeCellRenderer extends DefaultTreeCellRenderer {
	/**
	 * Loaded once when the class initializes; a key with no icon leaves a null field, which
	 * getRowHeight allows for in META_NETWORK_ICON.
	 */
	public static final ImageIcon DYNAMIC_META_NETWORK_ICON = getImage("DYNAMIC_META_MATRIX_ICON");
	public static final ImageIcon KEYFRAME_ICON = getImage("KEYFRAME_ICON");
	public static final ImageIcon DELTA_ICON = getImage("DELTA_ICON");
    public static final ImageIcon META_NETWORK_ICON = getImage("META_MATRIX_ICON");
    public static final ImageIcon CLOSED_META_NETWORK_ICON = getImage("ORG_ICON_CLOSED");
    public static final ImageIcon NETWORK_ICON = getImage("NETWORK_ICON");
    public static final ImageIcon NODECLASS_ICON = getImage("NODESET_ICON");

    public MetaMatrixTreeCellRenderer() {
        setOpenIcon(META_NETWORK_ICON);
        setClosedIcon(CLOSED_META_NETWORK_ICON);
        // With no leaf icon, leaves show nothing by default; the render method sets its own icon
        // for each type anyway.
        setLeafIcon(null); // destroy the leaf icon.
    }

    private static ImageIcon getImage(String key) {
        return CasosIconManager.getPropertiesIcon(key);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {

        // Every value the tree passes must be a DefaultMutableTreeNode, or this cast throws
        // ClassCastException.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

        Object userObject = node.getUserObject();

        // Superclass sets text, colors and default icon first, so the setIcon and setText calls
        // below override them.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        String toolTipText = "";
        // Branch order matters: an object matching IDeltaMetaNetwork is given the delta icon
        // before the MetaMatrix test is reached.
        if (userObject instanceof Graph) {
            setIcon(NETWORK_ICON);
            toolTipText = MetaMatrixGuiUtils.getToolTipText((Graph) userObject);
        } else if (userObject instanceof Nodeset) {
            setIcon(NODECLASS_ICON);
            toolTipText = MetaMatrixGuiUtils.getToolTipText((Nodeset) userObject);
        } else if (userObject instanceof IDeltaMetaNetwork) {
        	setIcon(DELTA_ICON);
        } else if (userObject instanceof MetaMatrix) {
            MetaMatrix metaMatrix = (MetaMatrix) userObject;
            // A meta-network whose dynamic network only emulates a single meta-network gets the
            // plain icon, otherwise the keyframe icon.
            if (metaMatrix.getDynamicMetaMatrix().isMetaMatrixEmulation()) {
            	setIcon(META_NETWORK_ICON);
            } else {
                setIcon(KEYFRAME_ICON);
            }
            toolTipText = "<html><b>Meta-network:</b>" + userObject.toString();
            if (!((MetaMatrix) userObject).isFullyLoaded()) {
                // Italic HTML text marks a meta-network not yet fully loaded; counts of nodesets
                // and networks appear only once it is loaded.
                setText("<html><i>" + userObject.toString());
                toolTipText += "<br><i>Not loaded: right-click to load.";
            } else {
                toolTipText += "<br>Nodesets: " + metaMatrix.getNodesetCount();
                toolTipText += "<br>Networks: " + metaMatrix.getGraphCount();
            }
        } else if (userObject instanceof DynamicMetaNetwork) {
        	if (((DynamicMetaNetwork)userObject).isMetaMatrixEmulation()) {
        		setIcon(META_NETWORK_ICON);
        	} else {
        		setIcon(DYNAMIC_META_NETWORK_ICON);
        	}
        } else {
            // Any other user object, such as the root, gets no icon and a tooltip counting its
            // direct children.
            setIcon(null);
            toolTipText = "Total Meta-Networks: " + node.getChildCount();
        }
        // Delta and dynamic meta-network nodes keep the empty tooltip.
        setToolTipText(toolTipText);

        return this;
    }

    // ------------ Static methods. ------------

	/**
	 * Helper method to customize the MetaMatrix tree rendering.
	 *
	 * @param jtree the tree to customize
	 */
    public static void customizeMetaMatrixTreeRendering(JTree jtree) {

    	// Set the custom renderer on the tree.
        MetaMatrixTreeCellRenderer renderer = new MetaMatrixTreeCellRenderer();
        jtree.setCellRenderer(renderer);

        // Make sure rows are high enough to show the icons.
        int rowHeight = renderer.getRowHeight();
        if (rowHeight > 0) {
            jtree.setRowHeight(rowHeight);
        }

        jtree.setRootVisible(true);
    }

    private int getRowHeight() {
        // Guard against a missing font or icon.
        int fontHeight = this.getFont() != null ? this.getFont().getSize() : 0;
    	int treeHeight = META_NETWORK_ICON != null ? META_NETWORK_ICON.getIconHeight() : 0;
        // Row height is the larger of font size and icon height plus 3: a 12-point font and a
        // 16-pixel icon give 16 + 3 = 19 pixels.
        return Math.max(fontHeight, treeHeight) + 3;
    }
}
