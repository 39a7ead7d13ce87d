/*
 * Binds a tree of ParserNodes to its Swing view. Construction ties the root to this tree, draws
 * each node with its own text, colour and icon, and routes mouse presses to the node under the
 * pointer. A press selects that node and gives it this tree before the handler it calls, so the
 * node can reach back to the view. The fields hold state shared with other parts of the program:
 * the note pane, the last selected node, and a one-shot flag that skips a press.
 */
package edu.cmu.casos.parser.view;

import edu.cmu.casos.parser.view.trees.TreeModelCustom;
import edu.cmu.casos.parser.view.trees.nodes.PRootNode;
import edu.cmu.casos.parser.view.trees.nodes.ParserNode;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree of ParserNodes over a TreeModelCustom. A click selects the node under the mouse, ties it to
 * this tree, and hands it the click: the right button shows its menu, the left button its edit
 * panel. Nodes draw with their own icon and colour.
 */
public class JTreeCustom extends JTree {

	/**
	 * The root given to the constructor, kept so callers such as reloadTree can reach it through
	 * getRootParserNode.
	 */
	public PRootNode treePRootNode;
	/**
	 * When true, the next press is swallowed and the flag resets, so a single set skips exactly
	 * one press.
	 */
	public boolean ignoreMousePressedOnce = false;
	JTabbedPane noteDisplayTabbedPane = null;
	ParserNode lastSelectedNode = null;

	public JTreeCustom(PRootNode root) {
		super(new TreeModelCustom(root));
		treePRootNode = root;
		// The root learns its tree here, and code that later asks the root for its JTree gets this
		// one.
		root.setJTree(this);
		setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				if (value instanceof ParserNode) {
					ParserNode node = (ParserNode) value;
					setText(node.getTreeDisplayText());
					setForeground(node.getTreeFontDisplayColor());
					// A node without an icon keeps the default leaf or folder icon set by the
					// super call above.
					if (node.getIcon() != null) setIcon(node.getIcon());
				}
				return this;
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (ignoreMousePressedOnce) {
					ignoreMousePressedOnce = false;
					return;
				}
				// A press on empty space or on a non-ParserNode row does nothing and leaves the
				// selection as it was.
				TreePath path = getPathForLocation(e.getX(), e.getY());
				if (path == null || !(path.getLastPathComponent() instanceof ParserNode)) return;
				setSelectionPath(path);
				ParserNode node = (ParserNode) path.getLastPathComponent();
				// The node is re-tied on each click, so its handlers always act on the tree that
				// was clicked.
				node.setJTree(JTreeCustom.this);
				// The right button wins over the click count, so a right double-click still opens
				// the menu.
				if (SwingUtilities.isRightMouseButton(e)) {
					node.nodeWasRightClicked();
					node.getRightClickMenu().show(JTreeCustom.this, e.getX(), e.getY());
				} else if (e.getClickCount() > 1) {
					node.nodeWasLeftDoubleClicked();
				} else {
					// A single left press runs the click handler and then shows the node's edit
					// panel.
					node.nodeWasLeftClicked();
					node.displayEditPanel();
				}
			}
		});
	}

	public PRootNode getRootParserNode() {
		return treePRootNode;
	}

	public void setNoteDisplayTabbedPane(JTabbedPane pane) {
		noteDisplayTabbedPane = pane;
	}

	public JTabbedPane getNoteDisplayTabbedPane() {
		return noteDisplayTabbedPane;
	}

	public void setLastSelectedNode(ParserNode node) {
		lastSelectedNode = node;
	}

	public ParserNode getLastSelectedNode() {
		return lastSelectedNode;
	}
}
