/*
 * Shows the selected graph or nodeset in two tabs, an "Info" tab of composer panels and an
 * "Editor" tab of editor panels, each switched by a card layout. loadEditor stores the element,
 * empties each panel of that kind by loading null, and then loads only the panel of the selected
 * tab. A tab change listener calls lazyLoad, so the other tab's panel is filled the first time it
 * is shown. Graphs have two interchangeable editor views, matrix and list; setGraphEditor picks
 * one and reloads the element into it. The nodesetVisible and graphVisible flags route update
 * calls to the panels of the shown kind.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.GraphComposerPanel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.NodesetComposerPanel;
import edu.cmu.casos.ora.gui.matrixeditor.IMatrixEditorView;
import edu.cmu.casos.ora.gui.matrixeditor.panel.GraphEditorListPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.GraphEditorPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.NodesetEditorPanel;

import java.awt.CardLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The MetaMatrixToolPanel is composed of a Composer and a Editor.
 *
 */
public class MetaMatrixToolPanel extends JTabbedPane implements IDatasetEditorToolPanel {
    /**
     * Card names: GRAPH and NODESET are the composer cards, the two graph views and NODESET are
     * the editor cards, so NODESET names a card in both panels.
     */
    private static final String GRAPH = "GRAPH";
    private static final String GRAPH_MATRIX_VIEW = "GRAPH_MATRIX_VIEW";
    private static final String GRAPH_LIST_VIEW = "GRAPH_LIST_VIEW";
    private static final String NODESET = "NODESET";

    private final GraphComposerPanel graphComposerPanel;
    private IMatrixEditorView graphListView;
    private IMatrixEditorView graphMatrixView;
    /**
     * Whichever of graphListView or graphMatrixView is current; updateEditor and
     * getGraphEditorPanel go through it, and the other view gets no updates.
     */
    private IMatrixEditorView graphEditorPanel;
    /**
     * Card name paired with graphEditorPanel; loadGraph shows this card and loadActiveView
     * compares it by reference, so it is only ever set from the two constants.
     */
    private String graphEditorCardLayoutTag;

    private final NodesetEditorPanel nodesetEditorPanel;
    private final NodesetComposerPanel nodesetComposerPanel;

    // The panels used to display elements' information.
    private final JPanel composerPanel;
    private final JPanel editorPanel;

    // The panels used for dynamic elements, i.e. those that shift based on
    // selection.
    private final CardLayout composerLayout;
    private final CardLayout editorLayout;

    // The main GUI frame.
    private final OraFrame frame;

    // The selected element.
    private IDynamicMetaNetworkElement editorElement;

    // Flags to indicate which type of element is currently displayed.
    private boolean nodesetVisible;
    /**
     * Set together by loadNodeset and loadGraph; both are false until the first load, and while
     * they are, both updateEditor methods do nothing.
     */
    private boolean graphVisible;


    public MetaMatrixToolPanel(OraFrame frame) {
        this.frame = frame;

        nodesetComposerPanel = new NodesetComposerPanel(frame.getController());
        nodesetEditorPanel = new NodesetEditorPanel(this);

        composerLayout = new CardLayout();
        editorLayout = new CardLayout();

        composerPanel = new JPanel(composerLayout);
        editorPanel = new JPanel(editorLayout);

        graphComposerPanel = new GraphComposerPanel(frame.getController());
        composerPanel.add(graphComposerPanel, GRAPH);

        composerPanel.add(nodesetComposerPanel, NODESET);
        graphListView = new GraphEditorListPanel(this);
        graphMatrixView = new GraphEditorPanel(this);
        editorPanel.add(graphListView.getPanel(), GRAPH_LIST_VIEW);
        editorPanel.add(graphMatrixView.getPanel(), GRAPH_MATRIX_VIEW);
        // Must run after both views exist; with no element selected yet it loads a null element.
        setGraphEditorMatrixView(); // the matrix view is the default graph editor

        editorPanel.add(nodesetEditorPanel, NODESET);

        // Tab order matters: isComposerActive tests index 0 and isEditorActive tests index 1.
        this.addTab("Info", new JScrollPane(composerPanel));
        this.addTab("Editor", editorPanel);

        // Lazy load if necessary when one of the tabs is selected.
        this.getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Runs on every tab selection change; because loadActiveView only fills panels
                // still holding no element, reselecting a tab does not reload it.
                lazyLoad();
            }
        });
    }

    /**
     * Dispatches to the loadActiveView overload for the element's type; a null element or any
     * other type loads nothing.
     */
    protected void lazyLoad() {
        // Lazy load.
        if (editorElement instanceof Nodeset) {
            loadActiveView((Nodeset)editorElement);
        }
        if (editorElement instanceof Graph) {
            loadActiveView((Graph)editorElement);
        }
    }

    @Override
    public void loadEditor(IDynamicMetaNetworkElement element) {
        this.editorElement = element;
        if (editorElement instanceof Graph) {
            this.loadGraph((Graph)editorElement);
        } else if (editorElement instanceof Nodeset) {
            this.loadNodeset((Nodeset)editorElement);
        }
    }

    @Override
    public void resetEditor() {
        // Clears all five panels whatever kind is shown; the visible flags and the chosen graph
        // view are kept.
        this.editorElement = null;

        graphComposerPanel.resetEditor();
        graphListView.resetEditor();
        graphMatrixView.resetEditor();

        nodesetComposerPanel.resetEditor();
        nodesetEditorPanel.resetEditor();
    }

    @Override
    public IDynamicMetaNetworkElement getEditorElement() {
        return editorElement;
    }

    @Override
    public void updateEditor() {

        // Graph flag is checked first, so only one kind's panels are ever updated per call.
        if (graphVisible) {
            graphComposerPanel.updateEditor();
            graphEditorPanel.updateEditor();
        } else if (nodesetVisible) {
            nodesetComposerPanel.updateEditor();
            nodesetEditorPanel.updateEditor();
        }
    }

    @Override
    public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement... data) {
        if (graphVisible) {
            graphComposerPanel.updateEditor(eventType, data);
            graphEditorPanel.updateEditor(eventType, data);
        } else if (nodesetVisible) {
            nodesetComposerPanel.updateEditor(eventType, data);
            nodesetEditorPanel.updateEditor(eventType, data);
        }
    }

    public IMatrixEditorView getGraphEditorPanel() {
        return graphEditorPanel;
    }

    public NodesetEditorPanel getNodesetEditorPanel() {
        return nodesetEditorPanel;
    }

    // Private methods.
    private void loadNodeset(Nodeset element) {
        nodesetVisible = true;
        graphVisible = false;
        // Loading null first empties both panels; loadActiveView then fills only the selected
        // tab's panel, and lazyLoad fills the other when its tab is chosen.
        nodesetComposerPanel.loadEditor(null);
        nodesetEditorPanel.loadEditor(null);
        loadActiveView(element);
        composerLayout.show(composerPanel, NODESET);
        editorLayout.show(editorPanel, NODESET);
        setTitle("Nodeset: " + (element == null ? "No Nodeset Loaded" : element.getId()));
    }

    private void loadGraph(Graph element) {
        nodesetVisible = false;
        graphVisible = true;
        // Both graph views are emptied, not just the current one, so a later switch of view finds
        // an empty panel and reloads it.
        graphComposerPanel.loadEditor(null);
        graphMatrixView.loadEditor(null);
        graphListView.loadEditor(null);
        loadActiveView(element);
        composerLayout.show(composerPanel, GRAPH);
        // Shows whichever graph view card is current, list or matrix.
        editorLayout.show(editorPanel, graphEditorCardLayoutTag);
        setTitle("Network: " + (element == null ? "No Network Loaded" : element.getId()));
    }

    /**
     *  Loads the active view; assumes that the main class has been loaded
     *  by the loadEditor() method.
     *
     */
    private void loadActiveView(Graph element) {
        // Load the active view.
        if (isComposerActive() && graphComposerPanel.getEditorElement() == null) {
            graphComposerPanel.loadEditor(element);
        }
        if (isEditorActive()) {
            // Reference comparison holds because the tag is only ever assigned one of the two
            // constants; only the current view is filled.
            if (graphEditorCardLayoutTag == GRAPH_MATRIX_VIEW && graphMatrixView.getEditorElement() == null ) {
                graphMatrixView.loadEditor(element);
            }
            if (graphEditorCardLayoutTag == GRAPH_LIST_VIEW && graphListView.getEditorElement() == null ) {
                graphListView.loadEditor(element);
            }
        }
    }

    private void loadActiveView(Nodeset element) {
        // Load the active view.
        if (isComposerActive() && nodesetComposerPanel.getEditorElement() == null) {
            nodesetComposerPanel.loadEditor(element);
        }
        if (isEditorActive() && nodesetEditorPanel.getEditorElement() == null) {
            nodesetEditorPanel.loadEditor(element);
        }
    }

    private boolean isComposerActive() {
        // Index 0 is the "Info" tab added first in the constructor.
        return this.getSelectedIndex() == 0;
    }

    private boolean isEditorActive() {
        return this.getSelectedIndex() == 1;
    }

    @Override
    public OraFrame getOraFrame() {
        return frame;
    }

    private void setTitle(String title) {
        // The icon follows nodesetVisible, so callers set the flags before calling this.
        ImageIcon imageIcon = nodesetVisible ?
                MetaMatrixTreeCellRenderer.NODECLASS_ICON :
                MetaMatrixTreeCellRenderer.NETWORK_ICON;
        getOraFrame().setChildViewTitleBar(OraFrame.ChildView.DATASET_EDITOR, title, imageIcon);
    }

    public void setGraphEditorMatrixView() {
        setGraphEditor(graphMatrixView, GRAPH_MATRIX_VIEW);
    }

    public void setGraphEditorListView() {
        setGraphEditor(graphListView, GRAPH_LIST_VIEW);
    }

    private void setGraphEditor(IMatrixEditorView graphEditorPanel, String graphEditorCardLayoutTag) {
        // Reloads the selected element after swapping, so the newly chosen view shows the
        // same graph; loadEditor then resets both views and reloads the active one.
        this.graphEditorPanel = graphEditorPanel;
        this.graphEditorCardLayoutTag = graphEditorCardLayoutTag;
        loadEditor(this.editorElement);
        // Revalidates and repaints because the editor card shown may have changed.
        this.validate();
        this.repaint();
    }

    public void scrollIntoView(OrgNode node) {
        if (nodesetVisible) {
            // Selecting the "Editor" tab fires the change listener, which lazily loads the nodeset
            // editor before it scrolls; when a graph is shown the call does nothing.
            setSelectedIndex(1);
            nodesetEditorPanel.getEditor().scrollIntoView(node.getId());
        }
    }
}
