/*
 * Tabbed delta editor whose Info and Editor tabs are each a card panel, with one card for a graph
 * and one for a nodeset. Loading an element keeps the meta-matrix, graph and nodeset it was given,
 * shows the matching cards in both tabs, and sets the frame's child view title. Switching tabs
 * replays that load from the stored fields. The delta is forwarded to both the graph editor and
 * the nodeset editor, and static helpers map delta operations to background colors for cells.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.AbstractEditorPanel;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.DeltaGraphEditorPanel;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.GraphComposerPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.NodesetComposerPanel;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;

import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * MetaMatrix Network and NodeClass editors for use with delta markup.
 * Edits made here are recorded as delta operations.
 */
public class DeltaToolPanel extends JTabbedPane implements IDatasetEditorToolPanel {
    /**
     * ADDED_COLOR, REMOVED_COLOR and MODIFIED_COLOR color individual operations.
     * NODE_REMOVED_COLOR marks a whole node that is marked for removal.
     */
    public static final Color ADDED_COLOR = Color.GREEN;
    public static final Color NODE_REMOVED_COLOR = Color.RED;
    public static final Color REMOVED_COLOR = Color.PINK;
    public static final Color MODIFIED_COLOR = Color.YELLOW;
    /**
     * Card names are shared by the composer and editor card panels, so one name switches both to
     * the same kind of element.
     */
    private static final String GRAPH = "GRAPH";
    private static final String ENTITYSET = "ENTITYSET";
    private final DeltaGraphEditorPanel graphEditorPanel;
    private final GraphComposerPanel graphComposerPanel;
    private final DeltaNodesetEditorPanel nodesetEditorPanel;
    private final NodesetComposerPanel nodesetComposerPanel;
    /**
     * The element passed to the last loadEditor call, returned unchanged by getEditorElement.
     */
    private IDynamicMetaNetworkElement currentEditorElement;
    private MetaMatrix metaMatrix;
    private Graph graph;
    private Nodeset nodeset;
    private final JPanel composerPanel;
    private final JPanel editorPanel;
    private final CardLayout composerLayout;
    private final CardLayout editorLayout;
    /**
     * The two visible flags are set only by the show methods and are never both true. They are
     * both false until something is first shown, and then getEditorPanel returns null.
     */
    private boolean nodesetVisible;
    private boolean graphVisible;
    private final OraFrame frame;

    public DeltaToolPanel(OraFrame frame) {
        super();
        this.frame = frame;

        // create service panels
        nodesetComposerPanel = new NodesetComposerPanel(frame.getController());
        nodesetEditorPanel = new DeltaNodesetEditorPanel(this);
        // The nodeset info card is shown with its controls disabled.
        nodesetComposerPanel.enableControls(false);

        // create layout managers
        composerLayout = new CardLayout();
        editorLayout = new CardLayout();

        // create card composer panels
        composerPanel = new JPanel(composerLayout);
        editorPanel = new JPanel(editorLayout);

        // create editor panels
        graphEditorPanel = new DeltaGraphEditorPanel(frame.getController());
        graphComposerPanel = new GraphComposerPanel(frame.getController());
        // The graph info card is disabled as well.
        graphComposerPanel.setEnabled(false);

        // assemble graph and nodeset panels as cards
        composerPanel.add(graphComposerPanel, GRAPH);
        composerPanel.add(nodesetComposerPanel, ENTITYSET);
        editorPanel.add(graphEditorPanel, GRAPH);
        editorPanel.add(nodesetEditorPanel, ENTITYSET);

        // wire up the tabbed pane for composer and editor
        addTab("Info", new JScrollPane(composerPanel));
        addTab("Editor", editorPanel);

        // add listener
        addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent event) {
                updateEditor();
            }
        });
    }

    @Override
    public void loadEditor(IDynamicMetaNetworkElement element) {
        this.currentEditorElement = element;
        // The element's container is cast to MetaMatrix, so the element must belong to a
        // MetaMatrix.
        this.metaMatrix = (MetaMatrix) element.getContainer();
        // An element that is neither a Graph nor a Nodeset only updates the stored element and
        // meta-matrix. The visible cards stay as they were.
        if(element instanceof Graph) {
            this.loadUserObject(metaMatrix, (Graph)element, null);
        } else if(element instanceof Nodeset) {
            this.loadUserObject(metaMatrix, null, (Nodeset)element);
        }
    }

    @Override
    public IDynamicMetaNetworkElement getEditorElement() {
        return currentEditorElement;
    }

    @Override
    public void updateEditor() {
        this.loadUserObject(metaMatrix, graph, nodeset);
    }

    @Override
    public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement dynamicMetaNetworkElement) {
        // The event type and element are ignored, and the stored object is simply reloaded.
        updateEditor();
    }

    /**
     * Load a graph or a nodeset into this editor panel. A graph takes
     * precedence over a nodeset.
     *
     * @param model MetaMatrix containing the element
     * @param graph Graph to show, or null
     * @param nodeset Nodeset to show, or null
     */
    public void loadUserObject(MetaMatrix model, Graph graph, Nodeset nodeset) {
        this.metaMatrix = model;
        this.graph = graph;
        this.nodeset = nodeset;
        // If both graph and nodeset are null, the fields are cleared but the cards and title are
        // left as they were.
        if (graph != null) {
            showGraph(model);
        } else if (nodeset != null) {
            showNodeset(model);
        }
    }

    private void showNodeset(MetaMatrix network) {
        this.nodesetVisible = true;
        this.graphVisible = false;
        nodesetComposerPanel.loadEditor(nodeset);
        nodesetEditorPanel.loadEditor(nodeset);
        composerLayout.show(composerPanel, ENTITYSET);
        editorLayout.show(editorPanel, ENTITYSET);
        // The title is set after the visible flags because setTitle picks its icon from
        // nodesetVisible.
        setTitle("Delta Node Class: " + nodeset.getId());
    }

    private void showGraph(MetaMatrix network) {
        this.nodesetVisible = false;
        this.graphVisible = true;
        graphComposerPanel.loadEditor(graph);
        graphEditorPanel.loadEditor(graph);
        composerLayout.show(composerPanel, GRAPH);
        editorLayout.show(editorPanel, GRAPH);
        setTitle("Delta Network: " + graph.getId());
    }

    public AbstractEditorPanel getEditorPanel() {
        if (graphVisible) {
            return graphEditorPanel;
        } else if (nodesetVisible) {
            return nodesetEditorPanel;
        } else {
            return null;
        }
    }

    public OraFrame getOraFrame() {
        return frame;
    }

    public void setDelta(DeltaMetaNetwork delta) {
        nodesetEditorPanel.setDelta(delta);
        // Both editors receive the same delta, so graph edits and nodeset edits are recorded
        // together.
        graphEditorPanel.setDelta(delta);
    }

    public static Color getNodeBackgroundOperationColor(DeltaNode deltaNode, DynamicOperation operation) {
        // A node marked REMOVE is always red, whatever the cell operation is. For example, a
        // MODIFY node with an ADD cell gets green, while a REMOVE node with an ADD cell gets red.
        if(deltaNode.getOperation() == DynamicOperation.REMOVE)
            return NODE_REMOVED_COLOR;
        if (operation == DynamicOperation.ADD) {
            return ADDED_COLOR;
        } else if (operation == DynamicOperation.REMOVE) {
            return REMOVED_COLOR;
        } else if (operation == DynamicOperation.MODIFY) {
            return MODIFIED_COLOR;
        } else {
            // NULL, or any other operation, gets no highlight color.
            return null;
        }
    }

    /**
     * Unlike nodes, links have no whole-element override, so only the operation decides the color.
     */
    public static Color getLinkBackgroundOperationColor(DynamicOperation operation) {
        if (operation == DynamicOperation.ADD) {
            return ADDED_COLOR;
        } else if (operation == DynamicOperation.REMOVE) {
            return REMOVED_COLOR;
        } else if (operation == DynamicOperation.MODIFY) {
            return MODIFIED_COLOR;
        } else {
            return null;
        }
    }

    private void setTitle(String str) {
        // The icon follows nodesetVisible, so it is the node class icon only while a nodeset is
        // shown.
        ImageIcon icon = nodesetVisible ? MetaMatrixTreeCellRenderer.NODECLASS_ICON : MetaMatrixTreeCellRenderer.NETWORK_ICON;
        getOraFrame().setChildViewTitleBar(OraFrame.ChildView.DATASET_EDITOR, str, icon);
    }
}
