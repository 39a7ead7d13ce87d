/*
 * Shows one meta-network element at a time in two tabs. The Info tab holds a composer and the
 * Editor tab holds an editor, and each is a CardLayout with one graph card and one node-class
 * card. loadEditor picks a path from the element's runtime type, loads the matching composer and
 * editor, switches both card layouts to the same key and sets the frame's dataset-editor title.
 * The graphVisible and nodesetVisible flags record which pair is showing, and the update methods
 * and getEditorPanel act only on that pair.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.AbstractEditorPanel;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.GraphEditorPanel;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.NodesetEditorPanel;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.GraphComposerPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.NodesetComposerPanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;

import java.awt.CardLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class MetaMatrixToolPanel extends JTabbedPane implements IDatasetEditorToolPanel {
	/**
	 * Card keys shared by both card panels: each key names one composer card and one editor card,
	 * so showing the same key in both keeps the two tabs in step.
	 */
	private static final String GRAPH = "GRAPH";
	private static final String NODESET = "NODESET";

	private final GraphComposerPanel graphComposerPanel;
	private final GraphEditorPanel graphEditorPanel;
	private final NodesetEditorPanel nodesetEditorPanel;
	private final NodesetComposerPanel nodesetComposerPanel;
	private final JPanel composerPanel;
	private final JPanel editorPanel;
	private final CardLayout composerLayout;
	private final CardLayout editorLayout;
	private final OraFrame frame;

	/**
	 * Holds the last element passed to loadEditor, even one that is neither a Graph nor a Nodeset;
	 * in that case the cards and title stay as they were.
	 */
	private IDynamicMetaNetworkElement editorElement;
	private Graph graph;
	private Nodeset nodeset;
	/**
	 * At most one of these flags is true after any load. Both start false, so until a Graph or
	 * Nodeset is loaded the update calls do nothing and getEditorPanel returns null.
	 */
	private boolean nodesetVisible;
	private boolean graphVisible;

	public MetaMatrixToolPanel(OraFrame frame) {
		this.frame = frame;

		nodesetComposerPanel = new NodesetComposerPanel(frame.getController());
		nodesetEditorPanel = new NodesetEditorPanel(this);
		composerLayout = new CardLayout();
		editorLayout = new CardLayout();

		composerPanel = new JPanel(composerLayout);
		editorPanel = new JPanel(editorLayout);

		graphEditorPanel = new GraphEditorPanel(frame.getController());
		graphComposerPanel = new GraphComposerPanel(frame.getController());
		composerPanel.add(graphComposerPanel, GRAPH);
		composerPanel.add(nodesetComposerPanel, NODESET);
		editorPanel.add(graphEditorPanel, GRAPH);
		editorPanel.add(nodesetEditorPanel, NODESET);

		// Info is tab index 0 and Editor is index 1; scrollIntoView depends on this order. Only
		// the composer is wrapped in a scroll pane.
		addTab("Info", null, new JScrollPane(composerPanel), null);
		addTab("Editor", null, editorPanel, null);
	}

	@Override
	public void loadEditor(IDynamicMetaNetworkElement element) {
		this.editorElement = element;
		if (element instanceof Graph) {
			loadGraph((Graph) element);
		} else if (element instanceof Nodeset) {
			loadNodeset((Nodeset) element);
		}
	}

	@Override
	public IDynamicMetaNetworkElement getEditorElement() {
		return editorElement;
	}

	@Override
	public void updateEditor() {
		// The flags never hold true together, so only the loaded pair is refreshed and the hidden
		// pair keeps its old contents.
		if (graphVisible) {
			graphComposerPanel.updateEditor();
			graphEditorPanel.updateEditor();
		} else if (nodesetVisible) {
			nodesetComposerPanel.updateEditor();
			nodesetEditorPanel.updateEditor();
		}
	}

	@Override
	public void updateEditor(IDynamicMetaNetworkEventSource.EventType type, IDynamicMetaNetworkElement element) {
		if (graphVisible) {
			graphComposerPanel.updateEditor(type, element);
			graphEditorPanel.updateEditor(type, element);
		} else if (nodesetVisible) {
			nodesetComposerPanel.updateEditor(type, element);
			nodesetEditorPanel.updateEditor(type, element);
		}
	}


	public GraphEditorPanel getGraphEditorPanel() {
		return graphEditorPanel;
	}

	public NodesetEditorPanel getNodesetEditorPanel() {
		return nodesetEditorPanel;
	}
	private void loadNodeset(Nodeset nodeset) {
		this.nodeset = nodeset;
		// The flags are set before setTitle runs, because setTitle chooses its icon from
		// nodesetVisible.
		nodesetVisible = true;
		graphVisible = false;
		nodesetComposerPanel.loadEditor(this.nodeset);
		nodesetEditorPanel.loadEditor(this.nodeset);
		// Both layouts switch to the same key so that Info and Editor always show the same element
		// kind.
		composerLayout.show(composerPanel, NODESET);
		editorLayout.show(editorPanel, NODESET);

		setTitle("Node Class: " + nodeset.getId());
	}

	private void loadGraph(Graph graph) {
		this.graph = graph;
		nodesetVisible = false;
		graphVisible = true;
		graphComposerPanel.loadEditor(this.graph);
		graphEditorPanel.loadEditor(this.graph);
		composerLayout.show(composerPanel, GRAPH);
		editorLayout.show(editorPanel, GRAPH);

		setTitle("Network: " + graph.getId());
	}

	/**
	 * Returns the editor of whichever kind was loaded last, or null before any Graph or Nodeset
	 * has been loaded.
	 */
	public AbstractEditorPanel getEditorPanel() {
		if (graphVisible) {
			return graphEditorPanel;
		} else if (nodesetVisible) {
			return nodesetEditorPanel;
		}

		return null;
	}

	@Override
	public OraFrame getOraFrame() {
		return frame;
	}

	private void setTitle(String title) {
		// When nodesetVisible is true this is the node-class icon; otherwise, as after a graph
		// load, it is the network icon.
		ImageIcon icon = nodesetVisible ? MetaMatrixTreeCellRenderer.NODECLASS_ICON : MetaMatrixTreeCellRenderer.NETWORK_ICON;
		getOraFrame().setChildViewTitleBar(OraFrame.ChildView.DATASET_EDITOR, title, icon);
	}

	/**
	 * Shows the node in the node class editor, if a node class is loaded: switches to the Editor
	 * tab and scrolls the node's row into view.
	 */
	public void scrollIntoView(OrgNode node) {
		if (nodesetVisible) {
			// Index 1 is the Editor tab, the second tab added in the constructor.
			setSelectedIndex(1);
			nodesetEditorPanel.getEditor().scrollIntoView(node);
		}
	}
}
