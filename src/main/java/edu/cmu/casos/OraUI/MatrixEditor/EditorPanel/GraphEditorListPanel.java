/*
 * Shows the links of one loaded graph as an editable list of edges inside a key-set editor.
 * loadEditor gives the graph to the grid view as its item container and then calls update().
 * update() refreshes the grid, enables the square-only actions and refreshes the command buttons.
 * getGraph() reads the graph back from that container each time, so every menu action works on
 * whatever graph is loaded when it is clicked. updateEditor(eventType, element) decides from a
 * meta-network event whether to reload the whole list or only repaint it. The constructor builds
 * the menu bar: Convert Links (a symmetrize submenu and one item per weight conversion), Remove
 * Links, and a Show matrix button that hands the graph back to the parent tool panel.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.edgeselector.KeySetEdgeView;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.metamatrixelementselector.KeySetMetaMatrixElementView;
import edu.cmu.casos.OraUI.MatrixEditor.ClipboardDataArray;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller.GraphEditorController;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGridModel;
import edu.cmu.casos.OraUI.MatrixEditor.Header.GraphHeader;
import edu.cmu.casos.OraUI.MatrixEditor.IMatrixEditorView;
import edu.cmu.casos.OraUI.MatrixEditor.KeySet.KeySetEditorPanel;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.mainview.datasets.view.MetaMatrixToolPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.JGrid;

/**
 * Main panel for the GraphEditor in Ora.
 */
public class GraphEditorListPanel extends KeySetEditorPanel<Edge> implements IMatrixEditorView {
    /**
     * Used by the Show matrix button to reopen the same graph, and by createGrid to supply the
     * graph editor panel that each grid is built against.
     */
    protected final MetaMatrixToolPanel parent;

    private final JMenuBar menuBar = new JMenuBar();

    protected JMenu removeEdgesButton;
    protected JMenu convertEdgesButton;

    /**
     * Kept as fields so updateButtons can switch their enabled state after each load; menus that
     * hold these instances follow that state.
     */
    final public AbstractAction REMOVE_SELF_LOOPS_ACTION;
    final public AbstractAction SYMMETRIZE_ACTION;


    /**
     * Create the editor panel
     * @param parent MetaMatrixToolPanel in which this panel is embedded
     */
    public GraphEditorListPanel(MetaMatrixToolPanel parent) {
        super(parent);
        this.parent = parent;
        this.setBorder(new EmptyBorder(5, 5, 0, 5));
        REMOVE_SELF_LOOPS_ACTION = new AbstractAction("Remove self-loops (diagonal)") {
            @Override
            public void actionPerformed(ActionEvent e) {
                GraphEditorController.removeSelfLoops(GraphEditorListPanel.this, getGraph());
            }
        };
        // Its text and enabled state become those of the symmetrize submenu, since
        // configureConvertLinksMenu builds the JMenu from this action; the per-method items
        // underneath carry the work.
        SYMMETRIZE_ACTION = new AbstractAction("<html><b>Symmetrize</b> by method") {

            @Override
            public void actionPerformed(ActionEvent e) {

            }
        };
        // Must run after both actions are assigned, because the menus built here add these action
        // instances; run earlier, the final fields would still be null.
        configureMenuBar();

    }

    /**
     * Load the editor with this metanetwork element
     * @param element graph to load
     */
    @Override
    public void loadEditor(IDynamicMetaNetworkElement element) {
        // The element must be a Graph; any other element type fails this cast with a
        // ClassCastException.
        Graph graph = (Graph) element;
        // The grid view needs its item container before initialize, and update() reads the graph
        // back from it, so keep this order.
        this.keySetGridView.setItemContainer(graph);
        keySetGridView.initialize();
        update();
    }

    /**
     * Retrieve the current metanetwork element containing the editor.
     * @return loaded metanetwork element
     */
    @Override
    public IDynamicMetaNetworkElement getEditorElement() {
        return this.keySetGridView.getItemContainer();
    }

    /**
     * Revalidates and repaints the panel.
     */
    @Override
    public void updateEditor() {
        // Light refresh: only lays out and repaints, without rebuilding grid rows from the graph.
        validate();
        repaint();
    }

    /**
     * Update the editor using this graph element and associated MetaMatrix
     * @param eventType
     * @param updatedElement
     */
    @Override
    public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement updatedElement) {
        // Each branch reloads only when the event touches this graph, compared by identity. For
        // example, a node added to the source nodeset reloads the list, while any other event type
        // on such a node only repaints.
        if (updatedElement instanceof MetaMatrix) {
            MetaMatrix matrix = (MetaMatrix) updatedElement;
            if (getGraph().getMetaMatrix() == matrix) {
                loadEditor(getGraph());
            }
        } else if (updatedElement instanceof Edge) {
            // Edges of other graphs, or events other than add and remove on this graph's edges,
            // get no refresh at all from this method, because they do not reach the final else.
            if (((Edge) updatedElement).getContainer() == getGraph() &&
                    (eventType == IDynamicMetaNetworkEventSource.EventType.ADD_EVENT
                            || eventType == IDynamicMetaNetworkEventSource.EventType.REMOVE_EVENT)) {
                loadEditor(getGraph());
            }
        } else if (updatedElement instanceof Graph) {
            Graph graph = (Graph) updatedElement;
            if (graph == getGraph()) {
                loadEditor(graph);
            }

        } else if (updatedElement instanceof OrgNode) {
            OrgNode node = (OrgNode) updatedElement;
            Nodeset container = node.getContainer();
            // Checks both sides because source and target nodesets can differ; for a square graph
            // both usually name the same nodeset.
            if (container == getGraph().getSourceNodeClass() || container == getGraph().getTargetNodeClass()) {
                if (eventType == IDynamicMetaNetworkEventSource.EventType.ADD_EVENT
                        || eventType == IDynamicMetaNetworkEventSource.EventType.REMOVE_EVENT) {
                    loadEditor(getGraph());
                } else {
                    updateEditor();
                }
            }
        } else {
            // Element types not matched above always get a repaint, whichever graph they belong
            // to.
            updateEditor();
        }
    }

    /**
     * Shortcut for getting loaded graph
     * @return loaded graph
     */
    private Graph getGraph() {
        return (Graph) getEditorElement();
    }

    /**
     * Create menu item for menu
     * @param menu menu to add item to
     * @param name name assigned to menu item (what appears onscreen)
     * @param actionListener listener to process
     */
    private void createMenuItem(JMenu menu, String name, ActionListener actionListener) {
        JMenuItem menuItem = new JMenuItem(name);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
    }

    /**
     * Add the menubar for this panel
     */

    private void configureMenuBar() {
        // The order of the add calls below, not the order these menus are created in, fixes their
        // left-to-right order in the bar.
        convertEdgesButton = new JMenu("Convert Links");
        convertEdgesButton.setToolTipText("<html>Mathematically transform all link values in the network");
        configureConvertLinksMenu();
        removeEdgesButton = new JMenu("Remove Links");
        configureRemoveLinksMenu();

        JButton showMatrixButton = new JButton("Show matrix");
        showMatrixButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hands the same graph to the parent's loadEditor so that it is shown by the
                // parent's other editor.
                parent.loadEditor(getGraph());
            }
        });
        showMatrixButton.setOpaque(false);
        Border border = BorderFactory.createLineBorder(Color.black);
        showMatrixButton.setBorder(border);

        menuBar.add(convertEdgesButton);
        menuBar.add(removeEdgesButton);

        // Glue pushes the Show matrix button to the far right of the bar.
        menuBar.add(Box.createGlue());
        menuBar.add(showMatrixButton);
        // Called after every child has been added, so the buttons and menus also become
        // transparent.
        WindowUtils.setOpaqueRecursive(menuBar, false);
        super.addMenuBar(menuBar);
    }

    private void configureConvertLinksMenu() {
        JMenu symmetrizeMenu = new JMenu(SYMMETRIZE_ACTION);
        // One submenu item per symmetrize method, labelled with the method's toString().
        for(TransformParameters.SymmetrizeMethod method : TransformParameters.SymmetrizeMethod.values()) {
            symmetrizeMenu.add(new AbstractAction(method.toString()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Unlike the conversion items, which pass getGraph(), this delegates to the
                    // dataset controller without naming the loaded graph.
                    controller.getDatasetController().symmetrizeSelectedGraphs(method);
                }
            });
        }
        convertEdgesButton.add(symmetrizeMenu);

        // One item per weight conversion; the loop variable is captured by the listener, so each
        // item applies its own conversion to the loaded graph.
        for (final Measures.LinkWeightConversion conversion : Measures.LinkWeightConversion.values()) {
            final JMenuItem menuItem = new JMenuItem(conversion.toString());
            convertEdgesButton.add(menuItem);
            menuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    GraphEditorController.convertLinkWeights(GraphEditorListPanel.this, getGraph(), conversion);
                }
            });
        }

    }

    private void configureRemoveLinksMenu() {
        createMenuItem(removeEdgesButton, "Remove All Links", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removes every link of the loaded graph in place without asking for confirmation,
                // then lays out and repaints the panel.
                getGraph().clearLinks();
                validate();
                repaint();
            }
        });

        createMenuItem(removeEdgesButton, "Remove links by value", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.removeEdgesFromSelectedGraphs();
            }
        });
        // Adds the shared action instance, so disabling it in updateButtons greys out this item as
        // well.
        removeEdgesButton.add(REMOVE_SELF_LOOPS_ACTION);
    }

    private void configureAttributesMenu() {
    }

    protected void updateButtons() {
        // Both actions depend on the loaded graph being square; for a non-square graph the
        // symmetrize submenu and the self-loop item are disabled.
        SYMMETRIZE_ACTION.setEnabled(getGraph().isSquare());
        REMOVE_SELF_LOOPS_ACTION.setEnabled(getGraph().isSquare());
    }

    @Override
    public void update() {
        keySetGridView.updateGrid();
        updateButtons();
        validate();
        updateCommandButtonsUponSelection();
    }

    /**
     * Wraps the loaded graph; the transposed flag is passed through unchanged.
     */
    protected GraphGridModel createGridModel(boolean transposed) {
        return new GraphGridModel(getGraph(), transposed);
    }

    protected GraphGrid createGrid(int firstRow, int firstColumn, boolean transposed) {
        return new GraphGrid(parent.getGraphEditorPanel(), firstRow, firstColumn, transposed);
    }

    /**
     * Parse Clipboard Data
     */
    @Override
    public ClipboardDataArray parseClipboardData(String s) throws NumberFormatException, ClipboardDataArray.FormatException {
        // Clipboard text is parsed into Double cells; malformed text surfaces as one of the
        // declared exceptions.
        return new ClipboardDataArray(s, Double.class);
    }

    @Override
    public JGrid getGrid() {
        return this.keySetGridView.getGrid();
    }

    @Override
    public AbstractGridModel getGridModel() {
        return this.keySetGridView.getKeySetGridModel();
    }

    @Override
    protected void configureSelectedCellContextMenu(JPopupMenu contextMenu) {
        super.configureSelectedCellContextMenu(contextMenu);
        // Set and clear cell actions are appended after the items the superclass adds.
        contextMenu.add(SET_SELECTED_CELLS_ACTION);
        contextMenu.add(CLEAR_SELECTED_CELLS_ACTION);
    }

    @Override
    public Object getNewValue() {
        // Returns the raw text, or null when the dialog is cancelled; callers parse it themselves.
        String newContents = JOptionPane.showInputDialog(
                this.getRootPane(), "Enter new value for selected cells:",
                "Set selected cells", JOptionPane.INFORMATION_MESSAGE);
        if (newContents == null) {
            return null;
        } else {
            return newContents;
        }
    }

    private void configureHeader(final GraphHeader header) {
        // Header background follows the application background colour preference; a right click
        // (BUTTON3) on the header calls showHeaderContextMenu.
        header.setCustomBackground((Color) controller.getPreferenceValue(OraConstants.Preference.APPLICATION_BACKGROUND_COLOR));
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    showHeaderContextMenu(e, header);
                }
            }
        });
    }

    private void showHeaderContextMenu(MouseEvent event, GraphHeader header) {
        Point gridPoint = event.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(new Point(gridPoint), getGrid());
        JPopupMenu headerContextMenu = new JPopupMenu();
        if (headerContextMenu.getComponentCount() > 0) {
            SwingUtilities.convertPointFromScreen(gridPoint, GraphEditorListPanel.this);
            headerContextMenu.show(GraphEditorListPanel.this, gridPoint.x, gridPoint.y);
            repaint();
        }
    }

    @Override
    public void setDiagonalWithUserPrompt() {
        // A null result means the user cancelled, so the graph is left unchanged.
        Object userInput = getNewValue();
        if (userInput == null) return;

        Graph graph = getGraph();
        // Text that is not a number, such as "abc", throws NumberFormatException here, before any
        // link is touched.
        Float newValue = Float.parseFloat(userInput.toString());
        // Zero removes the self-loops instead of storing zero weights: entering "0" removes (n, n)
        // for each node, while entering "2" creates (n, n) with weight 2 for each node.
        if (newValue == 0) {
            // Only the source nodeset is walked; each node is paired with itself.
            for (OrgNode node : graph.getSourceNodeClass().getNodeList()) {
                graph.removeLink(node, node);
            }
        } else {
            for (OrgNode node : graph.getSourceNodeClass().getNodeList()) {
                graph.createEdge(node, node, newValue);
            }
        }
    }

    @Override
    public JPanel getPanel() {
        return this;
    }

    @Override
    protected KeySetMetaMatrixElementView<Edge> createKeySetGridView() {
        // Factory the superclass uses to create the edge list view stored in keySetGridView.
        return new KeySetEdgeView();
    }

    @Override
    protected void deleteSelectedItems() {
        // Each selected edge is removed from the loaded graph one at a time.
        for (Edge edge : getSelectedItems()) {
            getGraph().removeEdge(edge);
        }
    }

    @Override
    protected void createItems() {
    }
}
