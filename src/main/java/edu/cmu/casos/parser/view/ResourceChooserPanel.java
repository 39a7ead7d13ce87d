package edu.cmu.casos.parser.view;

import edu.cmu.casos.parser.configuration.ResourceLocatorSet;
import edu.cmu.casos.parser.view.trees.nodes.PRootNode;
import edu.cmu.casos.parser.view.trees.nodes.PResourceLocatorFileNode;
import edu.cmu.casos.parser.view.trees.nodes.ParserNode;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Panel of a chooser window: the tree of the resources of one locator set, a note pane showing the
 * note of the file clicked, and a button loading that file through the chooser window.
 */
public class ResourceChooserPanel extends JPanel {

	/**
	 * Starts null. The load button passes whatever it holds, even before any file has been
	 * clicked.
	 */
	public PResourceLocatorFileNode lastSelectedFileNode = null;
	PMainFrame pFrame;
	ChooserFrame chooserFrame;
	ResourceLocatorSet locators;

	public ResourceChooserPanel(PMainFrame pFrame, String name, final ChooserFrame chooserFrame, ResourceLocatorSet locators, ParserNode rootNode) {
		super(new BorderLayout());
		this.pFrame = pFrame;
		this.chooserFrame = chooserFrame;
		this.locators = locators;
		// rootNode must be a PRootNode, or this cast throws ClassCastException.
		JTreeCustom tree = new JTreeCustom((PRootNode) rootNode);
		JEditorPane note = new JEditorPane();
		note.setEditable(false);
		JTabbedPane notePane = new JTabbedPane();
		notePane.addTab(name, new JScrollPane(note));
		notePane.setTabComponentAt(0, new PMainFrame.ButtonTabComponent(notePane));
		tree.setNoteDisplayTabbedPane(notePane);
		// Every node must be tied before the tree is shown, so a click on any node can reach this
		// panel, its tree, its note pane and the chooser window.
		tieNodes(rootNode, tree, note, chooserFrame);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), notePane);
		split.setPreferredSize(new Dimension(600, 350));
		add(split, BorderLayout.CENTER);
		JButton load = new JButton("Load " + name);
		load.addActionListener(e -> {
			// The window closes only when the chooser accepts the node; otherwise it stays open
			// for another choice.
			if (chooserFrame.nodeIsSelectedForLoading(lastSelectedFileNode)) chooserFrame.dispose();
		});
		add(load, BorderLayout.SOUTH);
	}

	/** Each node of the tree reaches this panel, its tree, its note pane and its chooser window. */
	private void tieNodes(ParserNode node, JTreeCustom tree, JEditorPane note, ChooserFrame chooserFrame) {
		node.setJTree(tree);
		node.setPJPanel(this);
		node.setNoteFieldDisplayHostTabbedPane(note);
		node.setPChooserFrame(chooserFrame);
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChildAt(i) instanceof ParserNode) tieNodes((ParserNode) node.getChildAt(i), tree, note, chooserFrame);
		}
	}
}
