/*
 * A two-tab panel for a delta network or delta nodeset: the Info tab shows a composer and the
 * Editor tab shows a delta editor. Each tab uses a card layout that switches between a graph card
 * and a nodeset card under the same keys, so both tabs switch together. loadEditor records the
 * element and its container, and loadUserObject stores the meta-matrix, graph and nodeset and
 * shows the matching cards, with the graph winning when both are set. Tab changes and update
 * events reload the stored objects. Static helpers map delta operations to highlight colours.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.GraphComposerPanel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.NodesetComposerPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.AbstractEditorPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.DeltaGraphEditorPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.DeltaNodesetEditorPanel;

import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabbed tool panel with info and editor views for a delta network or delta nodeset.
 */
public class DeltaToolPanel extends JTabbedPane implements IDatasetEditorToolPanel {

    public static final Color ADDED_COLOR = Color.GREEN;
    public static final Color NODE_REMOVED_COLOR = Color.RED;
    public static final Color REMOVED_COLOR = Color.PINK;
    public static final Color MODIFIED_COLOR = Color.YELLOW;

    // private constant
    private static final String GRAPH = "GRAPH"; //$NON-NLS-1$
    /**
     * Card keys shared by both card layouts, so showing one key switches the composer and the
     * editor together.
     */
    private static final String ENTITYSET = "ENTITYSET"; //$NON-NLS-1$

    // private instance variables
    // editor
    private final DeltaGraphEditorPanel graphEditorPanel;
    private final GraphComposerPanel graphComposerPanel;
    private final DeltaNodesetEditorPanel nodesetEditorPanel;
    private final NodesetComposerPanel nodesetComposerPanel;
    /**
     * The element passed to loadEditor; it is not changed when loadUserObject is called directly.
     */
    private IDynamicMetaNetworkElement currentEditorElement;

    // current user object
    /**
     * metaMatrix == currentEditorElement.getContainer()
     */
    private MetaMatrix metaMatrix;
    private Graph graph;
    private Nodeset nodeset;

    private final JPanel composerPanel;
    private final JPanel editorPanel;
    private final CardLayout composerLayout;
    private final CardLayout editorLayout;

    /**
     * These flags choose which editor getEditorPanel returns and which icon setTitle uses; both
     * are false until something is first shown.
     */
    private boolean nodesetVisible, graphVisible;
    private final OraFrame frame;

    public DeltaToolPanel(OraFrame frame)
    {
        this.frame = frame;
        nodesetComposerPanel = new NodesetComposerPanel(frame.getController());

        this.nodesetEditorPanel = new DeltaNodesetEditorPanel(this);
        // The composer panels start with their controls disabled.
        nodesetComposerPanel.enableControls(false);

        composerLayout = new CardLayout();
        editorLayout = new CardLayout();

        composerPanel = new JPanel(composerLayout);
        editorPanel = new JPanel(editorLayout);

        this.graphEditorPanel = new DeltaGraphEditorPanel(frame.getController());
        this.graphComposerPanel = new GraphComposerPanel(frame.getController());
        this.graphComposerPanel.setEnabled(false);
        composerPanel.add(graphComposerPanel, GRAPH);
        composerPanel.add(nodesetComposerPanel, ENTITYSET);
        editorPanel.add(graphEditorPanel, GRAPH);
        editorPanel.add(nodesetEditorPanel, ENTITYSET);

        // The composer is wrapped in a scroll pane, while the editor card panel is added directly.
        addTab("Info", new JScrollPane(composerPanel)); //$NON-NLS-1$
        addTab("Editor", editorPanel); //$NON-NLS-1$

        // Switching tabs reloads the current meta-matrix, graph and nodeset through updateEditor.
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                updateEditor();
            }
        });

    }

    @Override
    public void loadEditor(IDynamicMetaNetworkElement element)
    {
        this.currentEditorElement = element;

        // Assumes the container is a MetaMatrix. An element that is neither a Graph nor a Nodeset
        // updates the element and meta-matrix fields but leaves the previous graph or nodeset on
        // screen.
        this.metaMatrix = (MetaMatrix)element.getContainer();

        if(element instanceof Graph) {
            // The other argument is null, so after loadEditor only one of graph and nodeset is
            // set.
            this.loadUserObject(metaMatrix, (Graph)element, null);
        } else if (element instanceof Nodeset) {
            this.loadUserObject(metaMatrix, null, (Nodeset)element);
        }
    }

    @Override
    public void resetEditor()
    {
        this.currentEditorElement = null;

        this.metaMatrix = null;
        this.graph = null;
        this.nodeset = null;
        graphEditorPanel.resetEditor();
        graphComposerPanel.resetEditor();
        nodesetEditorPanel.resetEditor();
        nodesetComposerPanel.resetEditor();
    }

    @Override
    public IDynamicMetaNetworkElement getEditorElement()
    {
        return currentEditorElement;
    }

    @Override
    public void updateEditor()
    {
        // After resetEditor both fields are null, so this reload shows nothing.
        loadUserObject(metaMatrix, graph, nodeset);
    }

    @Override
    public void updateEditor(IDynamicMetaNetworkEventSource.EventType type, IDynamicMetaNetworkElement... element)
    {
        // The event type and elements are not consulted; any event triggers a full reload of the
        // stored objects.
        this.updateEditor();
    }

    public void loadUserObject(MetaMatrix metaMatrix, Graph graph, Nodeset nodeset)
    {
        this.metaMatrix = metaMatrix;
        this.graph = graph;
        this.nodeset = nodeset;

        // The graph is checked first, so it is shown when both a graph and a nodeset are passed.
        if (this.graph != null) {
            showGraph(metaMatrix);
        } else if(nodeset != null) {
            showNodeset(metaMatrix);
        }
    }

    private void showNodeset(MetaMatrix metaMatrix) {
        // The flags are set before setTitle, which picks the icon from nodesetVisible.
        nodesetVisible = true;
        graphVisible = false;

        nodesetComposerPanel.loadEditor(nodeset);
        nodesetEditorPanel.loadEditor(nodeset);
        composerLayout.show(composerPanel, ENTITYSET);
        editorLayout.show(editorPanel, ENTITYSET);
        setTitle("Delta Nodeset: " + nodeset.getId());
    }


    private void showGraph(MetaMatrix metaMatrix) {
        nodesetVisible = false;
        graphVisible = true;

        graphComposerPanel.loadEditor(graph);
        graphEditorPanel.loadEditor(graph);
        composerLayout.show(composerPanel, GRAPH);
        editorLayout.show(editorPanel, GRAPH);
        setTitle("Delta Network: " + graph.getId());
    }

    /**
     * Returns null until a graph or nodeset has been shown.
     */
    public AbstractEditorPanel getEditorPanel()
    {
        if (graphVisible) {
            return graphEditorPanel;
        } else if(nodesetVisible) {
            return nodesetEditorPanel;
        }
        return null;
    }

    @Override
    public OraFrame getOraFrame() {
        return this.frame;
    }

    public void setDelta(DeltaMetaNetwork deltaMetaNetwork) {
        // The delta is passed to both editors, whichever one is visible.
        this.nodesetEditorPanel.setDelta(deltaMetaNetwork);
        this.graphEditorPanel.setDelta(deltaMetaNetwork);
    }

    /**
     * Example: a node whose own operation is REMOVE gets the node-removed colour even when the
     * operation passed in is ADD. Otherwise ADD, REMOVE and MODIFY map to green, pink and yellow,
     * and any other operation gives null.
     */
    public static Color getNodeBackgroundOperationColor(DeltaNode deltaNode, DynamicOperation dynamicOperation) {
        // REMOVE "TRUMPS" all other colors
        if (deltaNode.getOperation() == DynamicOperation.REMOVE) {
            return NODE_REMOVED_COLOR;
        }
        if (dynamicOperation == DynamicOperation.ADD) {
            return ADDED_COLOR;
        } else if (dynamicOperation == DynamicOperation.REMOVE) {
            return REMOVED_COLOR;
        } else if (dynamicOperation == DynamicOperation.MODIFY) {
            return MODIFIED_COLOR;
        } else {
            return null;
        }
    }

    /**
     * Same mapping as the node version without the node check, so a removed link is always pink,
     * never the node-removed red.
     */
    public static Color getLinkBackgroundOperationColor(DynamicOperation dynamicOperation) {
        if (dynamicOperation == DynamicOperation.ADD) {
            return ADDED_COLOR;
        } else if (dynamicOperation == DynamicOperation.REMOVE) {
            return REMOVED_COLOR;
        } else if (dynamicOperation == DynamicOperation.MODIFY) {
            return MODIFIED_COLOR;
        } else {
            return null;
        }
    }

    private void setTitle(String title) {
        // The icon depends only on nodesetVisible, so it matches the card that was just shown.
        ImageIcon icon = nodesetVisible ? MetaMatrixTreeCellRenderer.NODECLASS_ICON : MetaMatrixTreeCellRenderer.NETWORK_ICON;
        getOraFrame().setChildViewTitleBar(OraFrame.ChildView.DATASET_EDITOR, title, icon);
    }
}
