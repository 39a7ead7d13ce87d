/*
 * Draws each row of the meta-network tree, choosing the icon, text and tooltip from the type of
 * the node's user object. The icons are loaded once into shared static fields. By default, open
 * and closed folders get the meta-network icons and leaves get no icon.
 * customizeMetaMatrixTreeRendering installs a renderer on a tree and derives the row height from
 * the meta-network icon.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.Utils.CasosIconManager;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class MetaMatrixTreeCellRenderer extends DefaultTreeCellRenderer {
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
		setLeafIcon(null);
	}

	private static ImageIcon getImage(String name) {
		return CasosIconManager.getPropertiesIcon(name);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		// Every value is cast to DefaultMutableTreeNode, so the tree model must be built from that
		// node type.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		Object userObject = node.getUserObject();
		// The superclass sets the default text, colours and icon first; the branches below then
		// override the icon and sometimes the text.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		String tip = "";
		// The type checks run in order, and the first match decides the icon and tooltip. Delta
		// and dynamic-network nodes keep an empty tip.
		if (userObject instanceof Graph) {
			setIcon(NETWORK_ICON);
			tip = MetaMatrixGuiUtils.getToolTipText((Graph) userObject);

		} else if (userObject instanceof Nodeset) {
			setIcon(NODECLASS_ICON);
			tip = MetaMatrixGuiUtils.getToolTipText((Nodeset) userObject);

		} else if (userObject instanceof IDeltaMetaNetwork) {
			setIcon(DELTA_ICON);

		} else if (userObject instanceof MetaMatrix) {
			MetaMatrix mm = (MetaMatrix) userObject;
			// A meta-network inside an emulated dynamic network shows the plain meta-network icon;
			// a keyframe of a real dynamic network shows the keyframe icon.
			if (mm.getDynamicMetaMatrix().isMetaMatrixEmulation()) {
				setIcon(META_NETWORK_ICON);
			} else {
				setIcon(KEYFRAME_ICON);
			}
			tip = "<html><b>Meta-network:</b>" + userObject.toString();
			// An unloaded meta-network is drawn in italics through HTML text, and its tooltip
			// gives the load hint instead of counts. Counts are read only once it is loaded.
			if (!((MetaMatrix) userObject).isLoaded()) {
				setText("<html><i>" + userObject.toString());
				tip += "<br><i>Not loaded: right-click to load.";
			} else {
				tip += "<br>Node classes: " + mm.getNodesetCount();
				tip += "<br>Networks: " + mm.getGraphCount();
			}


		} else if (userObject instanceof DynamicMetaNetwork) {
			if (((DynamicMetaNetwork) userObject).isMetaMatrixEmulation()) {
				setIcon(META_NETWORK_ICON);
			} else {
				setIcon(DYNAMIC_META_NETWORK_ICON);
			}


		} else {
			// Any other user object, null included, gets no icon and a count of the node's
			// children; a root with 3 children shows "Total Meta-Networks: 3".
			setIcon(null);
			tip = "Total Meta-Networks: " +  node.getChildCount();
		}
		setToolTipText(tip);
		return this;
	}

	public static void customizeMetaMatrixTreeRendering(JTree jTreeMetaMatrices) {
		MetaMatrixTreeCellRenderer renderer = new MetaMatrixTreeCellRenderer();
		jTreeMetaMatrices.setCellRenderer(renderer);
		jTreeMetaMatrices.setRowHeight(renderer.getRowHeight());
		jTreeMetaMatrices.setRootVisible(true);
	}

	private int getRowHeight(){
		// Adds 2 pixels of padding to the icon height; a 16-pixel icon gives 18-pixel rows.
		return META_NETWORK_ICON.getIconHeight()+2;
	}
}
