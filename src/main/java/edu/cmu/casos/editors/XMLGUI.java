package edu.cmu.casos.editors;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;

import org.w3c.dom.Element;

/** Window of the XML viewer: the document's tree. */
public class XMLGUI extends JFrame {
	public XMLGUI(JTree tree, Element root) {
		super(root == null ? "XML Viewer" : "XML Viewer - " + root.getNodeName());
		add(new JScrollPane(tree));
		setSize(600, 500);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/** Expands the tree's rows down to the given depth below the root. */
	public static void expandJTree(JTree tree, int depth) {
		for (int row = 0; row < tree.getRowCount(); row++) {
			// getPathCount counts the root as 1; rows revealed by an expansion come later and are
			// checked in turn, since getRowCount is read on each pass.
			if (tree.getPathForRow(row).getPathCount() <= depth) {
				tree.expandRow(row);
			}
		}
	}
}
