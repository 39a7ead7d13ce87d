/*
 * Shows one Graph as an editable matrix, with source nodes as rows and target nodes as columns.
 * loadEditor stores the graph and resets the two visible-node lists to the full nodesets, then
 * update builds the grid, headers and menus on the first call and only refreshes them afterwards.
 * The visible-node lists and the grid model's highlight sets are the shared state: searching,
 * hiding, sorting and highlighting change one of them, then call updateGrid or repaint. A
 * right-click on a header records that header in graphHeaderContextMenuInfo, and the context-menu
 * actions read it later. The tray menus change link weights in place or hand symmetrizing and
 * value-based removal to the controller.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.SubstringGridFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.GridUtilities;
import edu.cmu.casos.ora.gui.matrixeditor.BinaryCellRenderer;
import edu.cmu.casos.OraUI.MatrixEditor.ClipboardDataArray;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.GraphEditorSearchPanel;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGridModel;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.NodeList;
import edu.cmu.casos.OraUI.MatrixEditor.Header.GraphHeader;
import edu.cmu.casos.OraUI.MatrixEditor.Header.GraphHeaderGridModel;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.view.IDatasetEditorPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.DefaultCellStyle;
import net.sf.jeppers.grid.DefaultRulerModel;
import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GenericCellEditor;
import net.sf.jeppers.grid.JGrid;
import net.sf.jeppers.grid.JScrollGrid;

/**
 * Matrix Editor<br>
 * <p/>
 * Implements all of the Matrix Display's functionality, as well as being responsible for managing the Matrix Display's
 * Interface and interactions with the model.
 */
public class GraphEditorPanel extends AbstractEditorPanel implements IDatasetEditorPanel {
    /**
     * Ordered list of the source nodes now shown as rows. Element i is grid row i for the grid
     * model, the row header, findLink and DegreeComparator. Hiding, sorting and searching rewrite
     * it, and loadEditor resets it to the whole source nodeset.
     */
    protected final NodeList visibleSourceNodes = new NodeList();
    /**
     * Column counterpart of visibleSourceNodes, holding the target nodes now shown. Element i is
     * grid column i for the grid model, the column header and findLink.
     */
    protected final NodeList visibleTargetNodes = new NodeList();

    protected Graph graph;        // The Graph being displayed
    private GraphGrid grid;
    /**
     * Holds the cell values, the binary or numeric display mode and the highlighted row and column
     * node sets. createGrid creates it once, and after that updateGrid only points it at the
     * current graph and node lists.
     */
    private GraphGridModel gridModel;

    /**
     * Each header model wraps the grid's own row or column ruler, so header sizes follow the grid.
     * Its row or column count is read by updateGrid as the size before a resize.
     */
    private GraphHeaderGridModel rowHeaderGridModel;
    private GraphHeaderGridModel colHeaderGridModel;
    /**
     * Besides being shown, rowHeader is the instance GraphHeaderContextMenuInfo compares against
     * to tell a row-header click from a column-header click.
     */
    private GraphHeader rowHeader;
    private GraphHeader columnHeader;

    // Button Components
    protected final SearchPanel searchPanel;
    /**
     * Owns the display-mode radio items and the sums check boxes. configureView reads their state
     * each time one of them fires.
     */
    protected final ViewPanel viewPanel;

    /**
     * Tray menus are added to this bar, and addButtons places it along the bottom edge of the
     * panel.
     */
    private final JMenuBar trayMenuBar = new JMenuBar();
    protected JMenu addRemoveEdgesButton;

    protected JMenu convertEdgesButton;
    private JMenu highlightButton;
    private JMenu hideButton;
    private JMenu viewSettingsMenu;

    //Control the header context menu
    private GraphHeaderContextMenuInfo graphHeaderContextMenuInfo = new GraphHeaderContextMenuInfo();

    // Actions
    protected final AbstractAction HIDE_SELECTED_HEADER_ACTION;
    protected final AbstractAction UNHIDE_ALL_HEADER_ACTION;

    protected final AbstractAction UNHIDE_ALL_ACTION;
    protected final AbstractAction HIGHLIGHT_ISOLATES_HEADER_ACTION;
    protected final AbstractAction HIDE_HIGHLIGHTED_ROWS;
    protected final AbstractAction HIDE_HIGHLIGHTED_COLUMNS;
    protected final AbstractAction HIGHLIGHT_SELECTED_ACTION;
    protected final AbstractAction UNHIGHLIGHT_SELECTED_ACTION;
    protected final AbstractAction UNHIGHLIGHT_ALL_ACTION;

    protected final AbstractAction SORT_ASCENDING_TITLE_ACTION;
    protected final AbstractAction SORT_DESCENDING_TITLE_ACTION;
    protected final AbstractAction SORT_ASCENDING_LINKS_ACTION;
    protected final AbstractAction SORT_DESCENDING_LINKS_ACTION;

    /**
     * updateButtons enables this only for square graphs, and removeSelfLoops checks isSquare again
     * before doing anything.
     */
    protected final AbstractAction REMOVE_SELF_LOOPS_ACTION;

    /**
     * Its own handler does nothing. updateButtons toggles its enabled state, and the symmetrize
     * submenu built from it follows that state.
     */
    protected final AbstractAction SYMMETRIZE_ACTION;

    /**
     * Choices offered in the binary-view "Set Values" dialog. Each pairs a display label with the
     * integer written into the selected cells.
     */
    private enum BinaryValues {

        TRUE_POSITIVE(1, "True (+1)"),
        FALSE(0, "False (0)"),
        TRUE_NEGATIVE(-1, "True (-1)");

        /**
         * The number that getNewValue turns into a string for the grid, for example -1 for
         * TRUE_NEGATIVE.
         */
        Integer value;
        String label;

        BinaryValues(Integer value, String label) {
            this.value = value;
            this.label = label;
        }

        /**
         * JOptionPane shows options through toString, so the list shows the labels, such as "True
         * (+1)".
         */
        @Override
        public String toString() {
            return label;
        }

        public Integer getValue() {
            return value;
        }

    }

    /**
     * Holds the Display Options menu items but is not itself a component. configureMenu places
     * them into a JMenu supplied by the caller.
     */
    private class ViewPanel {

        private final JRadioButtonMenuItem binaryView = new JRadioButtonMenuItem("Binary link values", true);
        private final JRadioButtonMenuItem numericView = new JRadioButtonMenuItem("Numeric link values");

        private final JCheckBoxMenuItem showRowSums = new JCheckBoxMenuItem("Display row sums", false);
        private final JCheckBoxMenuItem showColumnSums = new JCheckBoxMenuItem("Display column sums", false);

        public ViewPanel() {
            // Grouping makes binary and numeric view mutually exclusive, with binary selected at
            // the start. The two sums items stay independent check boxes.
            ButtonGroup group = new ButtonGroup();
            group.add(binaryView);
            group.add(numericView);

            // Any change to one of the four items reapplies the whole view through configureView.
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    configureView();
                }
            });
        }

        /**
         * Configures a JMenu as the View Options menu.
         *
         * @param menu the menu to configure
         */
        public void configureMenu(JMenu menu) {
            menu.add(binaryView);
            menu.add(numericView);
            menu.addSeparator();
            menu.add(showRowSums);
            menu.add(showColumnSums);
        }

        /**
         * Read by createGrid to choose the initial grid mode and by configureView to switch the
         * grid model's mode.
         */
        public boolean isBinaryView() {
            return binaryView.isSelected();
        }

        public boolean isShowRowSums() {
            return showRowSums.isSelected();
        }

        public boolean isShowColumnSums() {
            return showColumnSums.isSelected();
        }

        /**
         * Attaches one listener to all four items, so a single callback covers every display
         * change.
         */
        public void addActionListener(ActionListener l) {
            binaryView.addActionListener(l);
            numericView.addActionListener(l);
            showRowSums.addActionListener(l);
            showColumnSums.addActionListener(l);
        }
    }

    /**
     * Wraps the reusable search component and turns its events into actions on this editor:
     * highlighting, filtering the visible lists, or locating a single cell.
     */
    private class SearchPanel extends JPanel {

        private final GraphEditorSearchPanel searchPanel = new GraphEditorSearchPanel();

        public SearchPanel() {
            super(new BorderLayout());
            WindowUtils.setOpaqueRecursive(SearchPanel.this, false);

            add(searchPanel, BorderLayout.CENTER);
            // Adds a 5-pixel gap below the search controls, before the grid.
            add(Box.createVerticalStrut(5), BorderLayout.SOUTH);

            // Row searches work on visibleSourceNodes and column searches on visibleTargetNodes.
            // The HIGHLIGHT_RESULTS option marks matches, and every other option changes which
            // nodes stay visible.
            GraphEditorSearchPanel.EventListener l = new GraphEditorSearchPanel.EventListener() {

                @Override
                public void searchRowNodes(GraphEditorSearchPanel.SearchResultsOption searchResultsOption, String searchText, FilterFactory.Connector connector) {
                    // Highlighting first un-hides everything (see runHighlightRowsFilter), so
                    // matches are sought among all source nodes.
                    if (searchResultsOption == GraphEditorSearchPanel.SearchResultsOption.HIGHLIGHT_RESULTS) {
                        runHighlightRowsFilter(searchText, connector);
                    } else {
                        GraphEditorPanel.this.runSearchPanelResultsFilter(searchResultsOption, visibleSourceNodes, searchText, connector);
                    }
                }

                @Override
                public void searchColumnNodes(GraphEditorSearchPanel.SearchResultsOption searchResultsOption, String filter, FilterFactory.Connector connector) {
                    if (searchResultsOption == GraphEditorSearchPanel.SearchResultsOption.HIGHLIGHT_RESULTS) {
                        runHighlightColumnsFilter(filter, connector);
                    } else {
                        // The option is passed on so runSearchPanelResultsFilter can decide
                        // whether matches are kept or hidden.
                        GraphEditorPanel.this.runSearchPanelResultsFilter(searchResultsOption, visibleTargetNodes, filter, connector);
                    }
                }

                @Override
                public void findLink(OrgNode sourceNode, OrgNode targetNode) {
                    // The old selection is cleared first. If either node is hidden or absent, the
                    // method ends with nothing selected instead of leaving a stale cell selected.
                    grid.getSelectionModel().clearSelection();

                    // The index into the visible list is the grid row. A hidden node gives -1, and
                    // no cell is selected.
                    int row = visibleSourceNodes.getList().indexOf(sourceNode);
                    if (row >= 0) {
                        int column = visibleTargetNodes.getList().indexOf(targetNode);
                        if (column >= 0) {
                            // Scrolls the cell into view before selecting it, so the selected cell
                            // is visible. A one-cell range selects just that cell.
                            grid.ensureCellInVisibleRect(row, column);
                            grid.getSelectionModel().setSelectionRange(row, column, row, column);
                        }
                    }

                    // The grid is repainted on both branches, so a cleared selection shows even
                    // when the link was not found.
                    grid.repaint();
                }
            };
            searchPanel.addEventListener(l);
        }

        /**
         * Passes the current graph to the search component. update calls this after every load or
         * refresh.
         */
        public void initialize(Graph graph) {
            searchPanel.initialize(graph);
        }
    }

    /**
     * Modal dialog that asks for the [lower, upper] range used by the COLLAPSE conversion. The
     * caller reads isOkay and the bounds after setVisible returns.
     */
    private class CollapseDialog extends OkayCancelDialog {

        private final LabeledSpinnerComponent lowerControl = new LabeledSpinnerComponent("Lower value:");
        private final LabeledSpinnerComponent upperControl = new LabeledSpinnerComponent("Upper value:");

        public CollapseDialog() {
            // Application-modal with no owner, so setVisible(true) in convertLinkWeights blocks
            // until the user closes the dialog.
            super(null, Dialog.ModalityType.APPLICATION_MODAL);
            setTitle("Collapse Link Weights");
            setOkayButtonText("Collapse");

            // Both spinners start at 1.0, move in steps of 0.1 and are limited to ±999999.
            lowerControl.setModel(new SpinnerNumberModel(1.0, -999999.0, 999999.0, 0.1));
            upperControl.setModel(new SpinnerNumberModel(1.0, -999999.0, 999999.0, 0.1));

            final Box controls = Box.createVerticalBox();
            controls.add(Box.createVerticalStrut(5));
            controls.add(WindowUtils.wrapLeft(lowerControl));
            controls.add(Box.createVerticalStrut(3));
            controls.add(WindowUtils.wrapLeft(upperControl));

            super.setNorthComponent(WindowUtils.alignLeft("<html>Converts links with values in [lower,upper] into<br>binary valued links (of weight one)."));
            super.setCenterComponent(controls);

            pack();
        }

        /**
         * The spinner holds a double, but the Measures call takes floats, so the value is narrowed
         * here. The upper bound is narrowed the same way.
         */
        public float getLowerBound() {
            final double doubleValue = lowerControl.getDoubleValue();
            return (float) doubleValue;
        }

        public float getUpperBound() {
            final double doubleValue = upperControl.getDoubleValue();
            return (float) doubleValue;
        }
    }

    /* This class provides the data needed by the context menu when handling clicks
    on the header. */
    private class GraphHeaderContextMenuInfo {

        /**
         * The header that was last right-clicked. It is set in configureHeaderContextMenu, before
         * the menu is shown, and stays until the next right-click, so the actions act on that
         * header.
         */
        private GraphHeader header;

        public GraphHeaderContextMenuInfo() {
        }

        //Sets the referenced GraphHeader
        public void setGraphHeader(GraphHeader header) {
            this.header = header;
        }

        /**
         * Row-header clicks act on the source list and column-header clicks on the target list.
         * This sends every sort, hide and highlight action to the right axis.
         */
        public NodeList getNodeList() {
            return isRowHeader() ? visibleSourceNodes : visibleTargetNodes;
        }

        /**
         * Selection is read along the header's own axis: rows for the row header, columns for the
         * column header. configureHeaderContextMenu treats a negative value as no selection.
         */
        public int getFirstSelected() {
            return isRowHeader() ? header.getSelectionModel().getFirstSelectedRow() : header.getSelectionModel().getFirstSelectedColumn();
        }

        public int getLastSelected() {
            return isRowHeader() ? header.getSelectionModel().getLastSelectedRow() : header.getSelectionModel().getLastSelectedColumn();
        }

        /**
         * Collects the nodes from the first to the last selected index, both included, as one
         * contiguous block of the visible list. For example, a selection of 2..4 gives three
         * nodes.
         */
        public List<OrgNode> getSelectedNodes() {
            final List<OrgNode> result = new ArrayList<OrgNode>();
            int currentNode = getFirstSelected();
            final int lastNode = getLastSelected();
            while (currentNode <= lastNode) {
                result.add(getNodeList().getNode(currentNode));
                currentNode++;
            }

            return result;
        }

        /**
         * Identity comparison against the rowHeader field; any other header counts as the column
         * header.
         */
        public boolean isRowHeader() {
            return header == rowHeader;
        }
    }

    /**
     * Initializes the Matrix Display.
     */
    public GraphEditorPanel(final OraController controller) {
        // The panels are created first, then the actions, then createButtons. Both view listeners
        // below and the one ViewPanel adds itself call configureView.
        super(controller);

        setBorder(new EmptyBorder(5, 5, 0, 5));

        // Display-option changes go straight to configureView. The grid itself does not exist
        // until the first update.
        viewPanel = new ViewPanel();
        viewPanel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                configureView();
            }
        });

        // The search panel is created here but only added to the layout in createGrid.
        searchPanel = new SearchPanel();

        HIDE_SELECTED_HEADER_ACTION = new AbstractAction("Hide selected") {
            @Override
            public void actionPerformed(ActionEvent e) {
                hideSelectedHeader();
            }
        };

        UNHIDE_ALL_HEADER_ACTION = new AbstractAction("Un-hide all") {
            @Override
            public void actionPerformed(ActionEvent e) {
                unhideHeader();
            }
        };

        // Shows every node on both axes, then rebuilds the grid for the new sizes.
        UNHIDE_ALL_ACTION = new AbstractAction("Show all") {
            @Override
            public void actionPerformed(ActionEvent e) {
                visibleSourceNodes.setAllVisible();
                visibleTargetNodes.setAllVisible();
                updateGrid();
            }
        };

        SORT_ASCENDING_TITLE_ACTION = new AbstractAction("Ascending by Title") {
            @Override
            public void actionPerformed(ActionEvent e) {
                sortHeaderAscendingByTitle();
            }
        };

        SORT_DESCENDING_TITLE_ACTION = new AbstractAction("Descending by Title") {
            @Override
            public void actionPerformed(ActionEvent e) {
                sortHeaderDescendingByTitle();
            }
        };

        SORT_DESCENDING_LINKS_ACTION = new AbstractAction("Descending by Link count") {
            @Override
            public void actionPerformed(ActionEvent e) {
                sortHeaderDescendingByLinkCount();
            }
        };

        SORT_ASCENDING_LINKS_ACTION = new AbstractAction("Ascending by Link count") {
            @Override
            public void actionPerformed(ActionEvent e) {
                sortHeaderAscendingByLinkCount();
            }
        };

        HIGHLIGHT_SELECTED_ACTION = new AbstractAction("Highlight selected") {
            @Override
            public void actionPerformed(ActionEvent e) {
                highlightSelected();
            }
        };

        UNHIGHLIGHT_SELECTED_ACTION = new AbstractAction("Clear selected") {
            @Override
            public void actionPerformed(ActionEvent e) {
                unhighlightSelected();
            }
        };

        UNHIGHLIGHT_ALL_ACTION = new AbstractAction("Clear all") {
            @Override
            public void actionPerformed(ActionEvent e) {
                clearHighlight();
            }
        };

        HIGHLIGHT_ISOLATES_HEADER_ACTION = new AbstractAction("Highlight isolates") {
            @Override
            public void actionPerformed(ActionEvent e) {
                highlightIsolates();
            }
        };

        HIDE_HIGHLIGHTED_ROWS = new AbstractAction("Hide highlighted rows") {
            @Override
            public void actionPerformed(ActionEvent e) {
                hideHighlightedRows();
            }
        };

        HIDE_HIGHLIGHTED_COLUMNS = new AbstractAction("Hide highlighted columns") {
            @Override
            public void actionPerformed(ActionEvent e) {
                hideHighlightedColumns();
            }
        };

        REMOVE_SELF_LOOPS_ACTION = new AbstractAction("Remove self-loops (diagonal)") {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeSelfLoops();
            }
        };

        // Only serves as the title of the symmetrize submenu
        SYMMETRIZE_ACTION = new AbstractAction("Symmetrize by method") {
            @Override
            public void actionPerformed(ActionEvent e) {

            }
        };

        // Must run after the action fields are set, because the menus built there reference them.
        createButtons();
    }

    /**
     * Applies the current display options to the grid model and headers. Sums are shown by adding
     * a ruler slot to a header, and the header is then set again on the scroll grid so the scroll
     * grid picks up its new size.
     */
    protected void configureView() {
        gridModel.setBinaryView(viewPanel.isBinaryView());

        // A row-header column count of 1 means the sums column is absent and 2 means it is
        // present. The checks below keep repeated calls from adding or removing it twice.
        final int rowHeaderColumnCount = rowHeader.getColumnModel().getCount();

        rowHeaderGridModel.setShowTotals(viewPanel.isShowRowSums());
        if (viewPanel.isShowRowSums()) {
            // Only the row-sums case inserts a column, at index 1, next to the node titles. It
            // then sets the row header again so the scroll pane picks up the wider header.
            if (rowHeaderColumnCount == 1) {
                // append column
                DefaultRulerModel rulerModel = (DefaultRulerModel) rowHeader.getColumnModel();
                rulerModel.insertColumns(1, 1);
                scrollGrid.setRowHeader(rowHeader);
            }
        } else {
            if (rowHeaderColumnCount == 2) {
                // remove column
                DefaultRulerModel rulerModel = (DefaultRulerModel) rowHeader.getColumnModel();
                rulerModel.removeColumns(1, 1);
                scrollGrid.setRowHeader(rowHeader);
            }
        }

        colHeaderGridModel.setShowTotals(viewPanel.isShowColumnSums());

        // The same one-or-two rule applies to the column header, counted in rows.
        final int colHeaderRowCount = columnHeader.getRowModel().getCount();
        if (viewPanel.isShowColumnSums()) {
            // Adds one header row for the column sums. The removal branch below drops one row when
            // the count is 2.
            if (colHeaderRowCount == 1) {
                // append row
                DefaultRulerModel rulerModel = (DefaultRulerModel) columnHeader.getRowModel();
                rulerModel.insertRows(0, 1);
                scrollGrid.setColumnHeader(columnHeader);
            }
        } else {
            if (colHeaderRowCount == 2) {
                // remove row
                DefaultRulerModel rulerModel = (DefaultRulerModel) columnHeader.getRowModel();
                rulerModel.removeRows(1, 1);
                scrollGrid.setColumnHeader(columnHeader);
            }
        }
    }


    @Override
    public void loadEditor(IDynamicMetaNetworkElement item) {
        // The item must be a Graph, or the cast fails.
        graph = (Graph) item;

        // Resetting both lists to the full nodesets discards any earlier hiding, sorting or search
        // results on reload.
        visibleSourceNodes.setContainerAndList(graph.getSourceNodeClass());
        visibleTargetNodes.setContainerAndList(graph.getTargetNodeClass());

        // Builds the grid the first time and only refreshes it on later loads.
        update();

    }

    @Override
    public IDynamicMetaNetworkElement getEditorElement() {
        return graph;
    }

    @Override
    public void updateEditor() {
        validate();
        repaint();
    }

    @Override
    public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement eventElement) {
        // A graph event reloads only when it concerns the graph being edited. Events for other
        // graphs are ignored.
        if (eventElement instanceof Graph) {
            Graph graph = (Graph) eventElement;
            if (graph == getGraph()) {
                loadEditor(graph);
            }
        } else if (eventElement instanceof OrgNode) {
            final OrgNode orgNode = (OrgNode) eventElement;
            final Nodeset nodeset = orgNode.getContainer();
            if (nodeset == getGraph().getSourceNodeClass() || nodeset == getGraph().getTargetNodeClass()) {
                // Adding or removing a node changes the row or column count, so the grid is
                // rebuilt. Other node events, such as a title change, only need a repaint. Node
                // events from unrelated nodesets are ignored.
                if (eventType != IDynamicMetaNetworkEventSource.EventType.ADD_EVENT
                        && eventType != IDynamicMetaNetworkEventSource.EventType.REMOVE_EVENT) {
                    updateEditor();
                } else {
                    // reload grid when nodes are added or removed
                    loadEditor(getGraph());
                }
            }
        } else {
            updateEditor();
        }
    }

    private Graph getGraph() {
        return graph;
    }

    private void createMenuItem(JMenu menu, String title, ActionListener actionListener) {
        JMenuItem menuItem = new JMenuItem(title);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
    }

    /**
     * Builds every tray menu. addButtons later places them in the bar, so this must run first.
     */
    private void createButtons() {
        addRemoveEdgesButton = new JMenu("Add/Remove Links");
        createMenuItem(addRemoveEdgesButton, "Remove All Links", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears every link in the graph directly and only repaints. The visible-node
                // lists do not change.
                graph.clearLinks();
                validate();
                repaint();
            }
        });
        createMenuItem(addRemoveEdgesButton, "Remove links by value", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Delegates to the controller, which works on the selected graphs rather than on
                // this panel's graph field.
                controller.removeEdgesFromSelectedGraphs();
            }
        });
        addRemoveEdgesButton.add(REMOVE_SELF_LOOPS_ACTION);

        JMenu symmetrizeByMethodsSubmenu = new JMenu(SYMMETRIZE_ACTION);
        // One item per symmetrize method. Each passes its method to the dataset controller for the
        // selected graphs.
        for (final TransformParameters.SymmetrizeMethod method : TransformParameters.SymmetrizeMethod.values()) {
            symmetrizeByMethodsSubmenu.add(new AbstractAction(method.toString()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    controller.getDatasetController().symmetrizeSelectedGraphs(method);
                }
            });
        }
        addRemoveEdgesButton.add(symmetrizeByMethodsSubmenu);

        convertEdgesButton = new JMenu("Convert Links");
        convertEdgesButton.setToolTipText("<html>Mathematically transform all link weights in the network");
        // The Convert Links items are generated from the LinkWeightConversion values, so each
        // value gets a menu entry.
        createConvertEdgesPopupMenuItems();

        highlightButton = new JMenu("Highlight");
        highlightButton.setToolTipText("<html>Highlight rows and columns.");
        createHighlightButtonPopupMenuItems();

        hideButton = new JMenu("Hide");
        hideButton.setToolTipText("<html>Hide rows and columns.");
        createHideButtonPopupMenuItems();

        viewSettingsMenu = new JMenu("Display Options");
        viewSettingsMenu.setToolTipText("<html>Change how the grid looks");
        {
            // The view items are owned by viewPanel, which adds them to this menu itself.
            viewPanel.configureMenu(viewSettingsMenu);
        }
    }

    /**
     * Each item passes this panel as the dialog parent and its own conversion value to
     * convertLinkWeights.
     */
    private void createConvertEdgesPopupMenuItems() {
        for (final Measures.LinkWeightConversion method : Measures.LinkWeightConversion.values()) {
            final JMenuItem menuItem = new JMenuItem(method.toString());
            convertEdgesButton.add(menuItem);
            menuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    convertLinkWeights(GraphEditorPanel.this, method);
                }
            });
        }
    }

    private void createHighlightButtonPopupMenuItems() {
        highlightButton.add(UNHIGHLIGHT_ALL_ACTION);
        highlightButton.add(HIGHLIGHT_ISOLATES_HEADER_ACTION);
    }

    private void createHideButtonPopupMenuItems() {
        hideButton.add(UNHIDE_ALL_ACTION);
        hideButton.add(HIDE_HIGHLIGHTED_ROWS);
        hideButton.add(HIDE_HIGHLIGHTED_COLUMNS);
    }

    /**
     * Non-square graphs are left untouched and no message is shown. The menu action is disabled
     * for them anyway.
     */
    protected void removeSelfLoops() {
        if (graph.isSquare()) {
            // Self-loops are gathered first and removed in a second pass, so graph.getLinks() is
            // not changed while it is being iterated.
            List<Edge> edgesToRemove = new ArrayList<Edge>();
            for (Edge edge : graph.getLinks()) {
                if (edge.isSelfLoop()) {
                    edgesToRemove.add(edge);
                }
            }
            for (Edge edge : edgesToRemove) {
                graph.removeEdge(edge);
            }

            String title = "Remove Self-Loops Completed";
            // Reports how many were removed; for example, three diagonal links give "Successfully
            // removed 3 self-loop(s)." With none, a different message is shown.
            if (!edgesToRemove.isEmpty()) {
                JOptionPane.showMessageDialog(this,
                        "Successfully removed " + edgesToRemove.size() + " self-loop(s).",
                        title, JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this,
                        "The network did not contain any self-links.",
                        title, JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Applies one weight conversion to the whole graph. Most cases call Measures directly, while
     * COLLAPSE, SCALE and INCREMENT first ask the user for parameters and do nothing on cancel.
     * The panel does not refresh itself here.
     */
    protected void convertLinkWeights(Component parent, Measures.LinkWeightConversion method) {
        switch (method) {
            case BINARIZE:
                Measures.binarize(graph);
                break;

            case COLLAPSE:
                // The dialog is modal, so the code after setVisible runs only once the user has
                // closed it.
                CollapseDialog collapseDialog = new CollapseDialog();
                collapseDialog.setLocationRelativeTo(parent);
                collapseDialog.setVisible(true);
                // The collapse runs only when the user confirms. Cancelling leaves the weights
                // unchanged.
                if (collapseDialog.isOkay()) {
                    // Links with weights between the two bounds are collapsed to weight one, as
                    // the dialog text says.
                    Measures.collapseEdgeWeights(graph, collapseDialog.getLowerBound(), collapseDialog.getUpperBound());
                }
                break;

            case NEGATE:
                Measures.negateEdgeWeights(graph);
                break;

            case INVERT:
                Measures.invertEdgeWeights(graph);
                break;

            case LOG:
                Measures.logorithmEdgeWeights(graph);
                break;

            case ABSOLUTE_VALUE:
                Measures.absoluteValueEdgeWeights(graph);
                break;

            case SCALE: {
                // The input dialog suggests 2.0 and returns the typed text as a String, or null on
                // cancel. The reply is then parsed as a Float.
                Object reply = JOptionPane.showInputDialog(parent,
                        "<html>Set a scaling factor:",
                        new Float(2.0f));
                if (reply != null) {
                    // Passes the parsed factor with 0.0f as the second coefficient. INCREMENT
                    // below makes the mirror call, with 1.0f and the parsed reply.
                    Measures.linearTransformEdgeWeights(graph, Float.valueOf((String) reply), 0.0f);
                }
                break;
            }

            case ROW_NORMALIZE: {
                Measures.rowNormalizeEdgeWeights(graph);
                break;
            }

            case INCREMENT: {
                Object reply = JOptionPane.showInputDialog(parent,
                        "<html>Set an increment:",
                        new Float(1.0f));
                if (reply != null) {
                    // Suggested increment is 1.0. A cancelled dialog returns null, and the graph
                    // is left unchanged.
                    Measures.linearTransformEdgeWeights(graph, 1.0f, Float.valueOf((String) reply));
                }
                break;
            }
        }
    }

    /**
     * Lays out the tray: four menus separated by 10-pixel struts, then Display Options pushed to
     * the far right.
     */
    protected void addButtons() {
        WindowUtils.setOpaqueRecursive(trayMenuBar, false);

        trayMenuBar.setBorderPainted(false);

        trayMenuBar.add(addRemoveEdgesButton);

        trayMenuBar.add(Box.createHorizontalStrut(10));

        trayMenuBar.add(convertEdgesButton);

        trayMenuBar.add(Box.createHorizontalStrut(10));

        trayMenuBar.add(highlightButton);

        trayMenuBar.add(Box.createHorizontalStrut(10));

        trayMenuBar.add(hideButton);

        // Push next item to right side of the toolbar
        trayMenuBar.add(Box.createGlue());

        trayMenuBar.add(viewSettingsMenu);

        // The bar goes in the SOUTH slot of the BorderLayout that createGrid installs, so the grid
        // sits between the search panel and the tray.
        add(trayMenuBar, BorderLayout.SOUTH);
    }

    /**
     * Operations that assume a square matrix are enabled only when the graph reports isSquare.
     * This runs again on every update, so a reloaded graph resets these enabled states.
     */
    protected void updateButtons() {
        SYMMETRIZE_ACTION.setEnabled(graph.isSquare());

        REMOVE_SELF_LOOPS_ACTION.setEnabled(graph.isSquare());
    }

    /**
     * Creates or refreshes the grid, which actually displays the network, and populates the visible components of the display.
     */
    @Override
    protected void update() {
        // grid stays null until the first update. That call builds everything, and later calls
        // only resize and re-point the existing models.
        if (grid == null) {
            createGrid();
        } else {
            updateGrid();
        }

        // Re-initialized on every update so the search component reflects the current graph.
        searchPanel.initialize(graph);

        // Runs after the grid work so the enabled states match the graph just loaded.
        updateButtons();

        validate();
    }

    /**
     * One-time construction of the grid, its headers, the scroll pane and the panel layout. The
     * grid model gets the same list objects used by visibleSourceNodes and visibleTargetNodes.
     */
    protected void createGrid() {
        // Repeats what loadEditor did, so the lists hold the full nodesets even if this is reached
        // another way.
        visibleSourceNodes.setContainerAndList(graph.getSourceNodeClass());
        visibleTargetNodes.setContainerAndList(graph.getTargetNodeClass());

        final int rowCount = visibleSourceNodes.getSize();
        final int colCount = visibleTargetNodes.getSize();

        final boolean binaryView = viewPanel.isBinaryView();
        // Created through an overridable factory so a subclass can supply its own grid model.
        gridModel = createGridModel(binaryView);
        gridModel.setSourceNodes(visibleSourceNodes.getList());
        gridModel.setTargetNodes(visibleTargetNodes.getList());

        grid = createGrid(rowCount, colCount, binaryView);
        // The grid is sized from the full node counts just computed and then bound to the model.
        grid.setGridModel(gridModel);

        // An empty tool tip text registers the grid with Swing's tool tip manager.
        grid.setToolTipText("");

        // need cell editor for binary values
        final DefaultStyleModel styleModel = new DefaultStyleModel();
        // Boolean cells are edited with a check box and drawn with BinaryCellRenderer. The editor
        // returns focus to the grid.
        JCheckBox checkBox = new JCheckBox();
        checkBox.setNextFocusableComponent(grid);
        final GenericCellEditor cellEditor = new GenericCellEditor( checkBox );
        // Editing starts only on a double click, so a single click just selects the cell.
        cellEditor.setClickCountToStart(2);

        styleModel.setEditor(java.lang.Boolean.class, cellEditor);
        styleModel.setRenderer(java.lang.Boolean.class, new BinaryCellRenderer() );

        // Default cell background matches the panel's background.
        CellStyle style = new DefaultCellStyle();
        style.setBackgroundColor(getBackground());
        styleModel.setDefaultCellStyle(style);
        grid.setStyleModel(styleModel);

        //Create the RowHeader panels for the JScrollPane
        rowHeader = new GraphHeader(grid,
                1);
        configureHeader(rowHeader);

        //Create the ColHeader panels for the JScrollPane
        columnHeader = new GraphHeader(grid,
                0);
        configureHeader(columnHeader);

        // The row header model works on the grid's row ruler and the source nodeset, and the
        // column model below on the column ruler and the target nodeset. Both are made read-only,
        // so titles cannot be edited in the header.
        rowHeaderGridModel = new GraphHeaderGridModel(grid.getRowModel(),
                gridModel,
                graph.getSourceNodeClass(),
                1);
        rowHeaderGridModel.setEditable(false);
        rowHeader.setGridModel(rowHeaderGridModel);

        colHeaderGridModel = new GraphHeaderGridModel(grid.getColumnModel(),
                gridModel,
                graph.getTargetNodeClass(),
                0);
        colHeaderGridModel.setEditable(false);
        columnHeader.setGridModel(colHeaderGridModel);

        // The scroll grid listens to both rulers so row and column size changes reach its
        // viewport.
        scrollGrid = new JScrollGrid(grid);
        scrollGrid.setColumnHeader(columnHeader);
        scrollGrid.setRowHeader(rowHeader);
        grid.getRowModel().addRulerModelListener(scrollGrid);
        grid.getColumnModel().addRulerModelListener(scrollGrid);

        final Dimension minimumSize = new Dimension(200, 400);
        // Sets a preferred size of 200 by 400 for the scroll area.
        scrollGrid.setPreferredSize(minimumSize);

        // The search panel sits in the NORTH slot, inside a horizontal box.
        topPanel = new Box(BoxLayout.X_AXIS);
        topPanel.add(searchPanel);

        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(scrollGrid, BorderLayout.CENTER);

        // The tray is added last, after the layout has been replaced with BorderLayout.
        addButtons();
        WindowUtils.setOpaqueRecursive(scrollGrid, false);
    }


    /**
     * Refreshes the existing grid after the graph or the visible lists have changed. The models
     * are pointed at the current lists, and the grid is resized from its old to its new
     * dimensions.
     */
    private void updateGrid() {
        // With no graph, a notice label is added and the grid is left alone.
        if (graph == null) {
            // display warning
            add(new JLabel("This network cannot be edited."));
            repaint();
            return;
        }

        // An open cell edit is stopped before the rows and columns are changed, so the edit is not
        // applied to a cell that has moved.
        GridUtilities.stopCurrentCellEditing(grid);

        // The old sizes must be read from the header models before setNodeList changes them. For
        // example, hiding 2 of 10 rows gives oldRowCount 10 and rowCount 8.
        final int oldRowCount = rowHeaderGridModel.getRowCount();
        final int oldColCount = colHeaderGridModel.getColumnCount();
        final int rowCount = visibleSourceNodes.getSize();
        final int colCount = visibleTargetNodes.getSize();

        // Headers and grid model get the same current list objects, so row i of each refers to the
        // same node.
        rowHeaderGridModel.setNodeList(visibleSourceNodes.getList());
        colHeaderGridModel.setNodeList(visibleTargetNodes.getList());

        gridModel.setGraph(graph);
        gridModel.setSourceNodes(visibleSourceNodes.getList());
        gridModel.setTargetNodes(visibleTargetNodes.getList());

        // Uses both the old and new counts to add or remove rulers in the grid and the scroll
        // grid.
        GridUtilities.resizeGrid(grid, scrollGrid, oldRowCount, rowCount, oldColCount, colCount);

        validate();
        repaint();
    }

    /**
     * Hook for subclasses; the default grid model wraps the current graph.
     */
    protected GraphGridModel createGridModel(boolean binaryView) {
        return new GraphGridModel(graph, binaryView);
    }

    protected GraphGrid createGrid(int rowCount, int columnCount, boolean binaryView) {
        return new GraphGrid(this, rowCount, columnCount, binaryView);
    }

    /**
     * Asks for a value with getNewValue and writes it to the diagonal. Cancelling makes no change.
     */
    public void setDiagonalWithUserPrompt() {
        final Object result = getNewValue();
        if (result == null) {
            return;
        }

        grid.setDiagonal(result);
    }

    /**
     * Grows the source and target node sets so that the given cell range fits, adding empty nodes where needed.
     *
     * @return true if any nodes were added
     */
    @Override
    protected boolean expand(int column, int row, int columnCount, int rowCount) {
        boolean expanded = false;

        {
            // The source nodeset must hold at least row + rowCount nodes. For example, pasting 3
            // rows at row 4 needs 7, so a nodeset of 5 grows by 2. The target nodeset is checked
            // the same way with the column range.
            List<OrgNode> addedRowNodes = expandIfNeeded(graph.getSourceNodeClass(), row + rowCount);
            if (addedRowNodes.size() > 0) {
                expanded = true;
            }
        }

        {
            List<OrgNode> addedColumnNodes = expandIfNeeded(graph.getTargetNodeClass(), column + columnCount);
            if (addedColumnNodes.size() > 0) {
                expanded = true;
            }
        }

        return expanded;
    }

    /**
     * Grows the nodeset to the given size and returns the nodes added. It returns an empty list
     * when the nodeset is already large enough, so a smaller size never shrinks it.
     */
    private List<OrgNode> expandIfNeeded(Nodeset nodeset, int size) {
        final List<OrgNode> result = new ArrayList<OrgNode>();

        final int oldSize = nodeset.size();
        if (size > oldSize) {
            // After resize, indices oldSize to size-1 hold the new nodes. Growing from 5 to 7
            // returns the nodes at 5 and 6.
            nodeset.resize(size);
            for (int i = oldSize; i < size; i++) {
                result.add(nodeset.getNode(i));
            }
        }
        return result;
    }

    @Override
    protected ClipboardDataArray parseClipboardData(String clipboardData) throws NumberFormatException, ClipboardDataArray.FormatException {
        // Clipboard text is parsed into Double cell values for this editor.
        return new ClipboardDataArray(clipboardData, Double.class);
    }

    @Override
    public JGrid getGrid() {
        return grid;
    }

    @Override
    public AbstractGridModel getGridModel() {
        return gridModel;
    }

    @Override
    protected void configureSelectedCellContextMenu(JPopupMenu menu) {
        super.configureSelectedCellContextMenu(menu);

        // Adds set and clear entries for the selected cells to the menu the base class prepares.
        menu.add(SET_SELECTED_CELLS_ACTION);
        menu.add(CLEAR_SELECTED_CELLS_ACTION);
    }

    /**
     * Asks for the value to write into the selected cells. In binary view the user picks a
     * BinaryValues entry, and its integer is returned as a String. In numeric view the typed text
     * is returned as is. Both return null on cancel.
     */
    @Override
    public Object getNewValue() {
        final Object result;
        if (gridModel.isBinaryView()) {
            // The option list is BinaryValues.values(), so the dialog returns one of those
            // constants or null.
            result = JOptionPane.showInputDialog(getRootPane(),
                    "Select the new value for the selected cells",
                    "Set Values",
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    BinaryValues.values(),
                    new Boolean(true));
        } else {
            result = JOptionPane.showInputDialog(getRootPane(),
                    "Enter new value for selected cells:",
                    "Set selected cells",
                    JOptionPane.INFORMATION_MESSAGE);
        }

        // A null result means the dialog was cancelled, and callers such as
        // setDiagonalWithUserPrompt then make no change.
        if (result == null) {
            return null;
        } else {
            final Object result2;
            if (gridModel.isBinaryView()) {
                // Turns the choice into a string: picking "True (-1)" returns "-1", and "False
                // (0)" returns "0".
                result2 = ((BinaryValues) result).getValue().toString();
            } else {
                result2 = result;
            }
            return result2;
        }
    }

    /**
     * Matches one search term against a node's title, using the regex produced by
     * SubstringGridFilter with case ignored.
     */
    private class NodeTitleFilter implements FilterFactory.IFilter<OrgNode> {

        private Pattern pattern;
        private final String filterString;

        public NodeTitleFilter(final String filterString) {
            this.filterString = filterString;

            // If the term cannot be turned into a regex, an empty pattern is used instead, so
            // building the filter never throws.
            try {
                pattern = Pattern.compile(SubstringGridFilter.convertToRegex(filterString),
                        Pattern.CASE_INSENSITIVE);
            } catch (Exception ex) {
                pattern = Pattern.compile("");
            }
        }

        @Override
        public boolean accept(OrgNode element) {
            return SubstringGridFilter.matchSubstring(pattern, element.getTitle());
        }

        /**
         * Reports emptiness from the raw term. createSearchFilter only passes non-empty terms.
         */
        @Override
        public boolean isEmpty() {
            return filterString.isEmpty();
        }
    }

    /**
     * Turns free text into a compound filter over node titles. Each space-separated word becomes
     * one NodeTitleFilter, and the connector decides how they combine.
     */
    private FilterFactory.IFilter<OrgNode> createSearchFilter(final String rawFilterText, final FilterFactory.Connector connector) {
        final String filterText = rawFilterText.trim();
        // Splitting on a single space leaves empty pieces wherever spaces repeat. For example,
        // "alpha  beta" splits into "alpha", "", "beta", and the loop below keeps only the two
        // words.
        final String[] parts = filterText.split(" ");

        final List<FilterFactory.IFilter<OrgNode>> termFilterList = new ArrayList<FilterFactory.IFilter<OrgNode>>();
        for (String part : parts) {
            if (!part.isEmpty()) {
                termFilterList.add(new NodeTitleFilter(part));
            }
        }
        FilterFactory.CompoundFilter<OrgNode> compoundFilter = new FilterFactory.CompoundFilter<OrgNode>(termFilterList, connector);
        // With no terms, the compound filter rejects every node instead of accepting them all.
        compoundFilter.setAcceptIfEmpty(false);

        return compoundFilter;
    }

    /**
     * Highlights the source nodes whose titles match the search. Every node is made visible first,
     * so matches can be found among all rows.
     */
    private void runHighlightRowsFilter(final String searchText, final FilterFactory.Connector connector) {
        // unhide all for highlighting
        unhideAll();

        final FilterFactory.IFilter<OrgNode> filter = createSearchFilter(searchText, connector);
        // Only earlier row highlights are cleared; column highlights stay.
        gridModel.clearHighlightedRowNodes();

        // Matching runs over the visible list, which unhideAll has just reset to every source
        // node.
        for (OrgNode node : visibleSourceNodes.getList()) {
            if (filter.accept(node)) {
                gridModel.addHighlightedRowNode(node);
            }
        }

        validate();
        repaint();
    }

    private void runHighlightColumnsFilter(final String searchText, final FilterFactory.Connector connector) {
        // unhide all for highlighting
        unhideAll();

        final FilterFactory.IFilter<OrgNode> filter = createSearchFilter(searchText, connector);
        gridModel.clearHighlightedColumnNodes();

        for (OrgNode node : visibleTargetNodes.getList()) {
            if (filter.accept(node)) {
                gridModel.addHighlightedColumnNode(node);
            }
        }

        validate();
        repaint();
    }

    /**
     * Changes which nodes of one axis are visible. SHOW_ONLY_RESULTS keeps the matches, and every
     * other option keeps the non-matches. Any highlight is removed first, and the grid is rebuilt
     * at the end.
     */
    private void runSearchPanelResultsFilter(GraphEditorSearchPanel.SearchResultsOption searchResultsOption, NodeList visibleNodes, final String searchText, final FilterFactory.Connector connector) {
        // remove highlights for searching
        clearHighlight();

        // Build query
        final FilterFactory.IFilter<OrgNode> searchFilter = createSearchFilter(searchText, connector);

        // Invert filter if necessary
        final FilterFactory.IFilter<OrgNode> filter;
        // Any option other than SHOW_ONLY_RESULTS gets the negated filter, which hides the
        // matches.
        if (searchResultsOption == GraphEditorSearchPanel.SearchResultsOption.SHOW_ONLY_RESULTS) {
            filter = searchFilter;
        } else {
            // The wrapper negates accept but passes isEmpty through, so an empty query resets the
            // axis for both options.
            filter = new FilterFactory.IFilter<OrgNode>() {

                @Override
                public boolean isEmpty() {
                    return searchFilter.isEmpty();
                }

                @Override
                public boolean accept(final OrgNode element) {
                    return !searchFilter.accept(element);
                }
            };
        }

        // An empty query makes every node of this axis visible again.
        if (filter.isEmpty()) {
            // wipe out search - show everything
            visibleNodes.setAllVisible();
        } else {
            // filter nodes
            List<OrgNode> accepted = new ArrayList<OrgNode>();
            // Candidates come from the full nodeset, not the current visible list. Nodes hidden
            // earlier can reappear, and the accepted list replaces the old one in nodeset order,
            // which drops any earlier sort on this axis.
            for (OrgNode node : visibleNodes.getContainer().getNodeList()) {
                if (filter.accept(node)) {
                    accepted.add(node);
                }
            }

            // update node list with accepted nodes
            visibleNodes.setList(accepted);
        }

        // update grid
        updateGrid();
    }


    /**
     * Gives a header the application's background colour and opens the header context menu on a
     * button-3 click.
     */
    private void configureHeader(final GraphHeader columnHeader) {
        final OraConstants.Preference backgroundColor = OraConstants.Preference.APPLICATION_BACKGROUND_COLOR;
        final Color color = (Color) controller.getPreferenceValue(backgroundColor);
        columnHeader.setCustomBackground(color);

        columnHeader.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only mouse button 3, normally the right button, opens the menu; other clicks
                // pass through unchanged.
                if (e.getButton() == 3) {
                    showHeaderContextMenu(e, columnHeader);
                }
            }
        });
    }

    /**
     * Records which header was clicked, then builds the menu from its state. Un-hide appears only
     * when that axis has hidden nodes, and Hide selected only when the header has a selection.
     * Sort and highlight are always added.
     */
    protected void configureHeaderContextMenu(GraphHeader header, JPopupMenu contextMenu) {
        graphHeaderContextMenuInfo.setGraphHeader(header);

        // Checks the list of the header just recorded, which is why setGraphHeader has to come
        // first.
        if (graphHeaderContextMenuInfo.getNodeList().hasHiddenNode()) {
            contextMenu.add(UNHIDE_ALL_HEADER_ACTION);
        }

        if (graphHeaderContextMenuInfo.getFirstSelected() >= 0) {
            contextMenu.add(HIDE_SELECTED_HEADER_ACTION);
        }

        JMenu sortSubmenu = new JMenu("Sort");
        sortSubmenu.add(SORT_ASCENDING_TITLE_ACTION);
        sortSubmenu.add(SORT_ASCENDING_LINKS_ACTION);
        sortSubmenu.addSeparator();
        sortSubmenu.add(SORT_DESCENDING_TITLE_ACTION);
        sortSubmenu.add(SORT_DESCENDING_LINKS_ACTION);
        contextMenu.add(sortSubmenu);

        JMenu highlightSubmenu = new JMenu("Highlight");
        highlightSubmenu.add(UNHIGHLIGHT_ALL_ACTION);
        highlightSubmenu.add(UNHIGHLIGHT_SELECTED_ACTION);
        highlightSubmenu.add(HIGHLIGHT_SELECTED_ACTION);
        contextMenu.add(highlightSubmenu);
    }

    /**
     * Builds a new context menu for each click and shows it at the click position, converted into
     * this panel's coordinates.
     */
    private void showHeaderContextMenu(MouseEvent e, GraphHeader columnHeader) {

        Point p = e.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(new Point(p), getGrid());

        JPopupMenu contextMenu = new JPopupMenu();
        configureHeaderContextMenu(columnHeader, contextMenu);

        // The menu is shown only if something was added to it.
        if (contextMenu.getComponentCount() > 0) {
            // The screen point is converted in place into panel coordinates, because show
            // positions the menu relative to this panel.
            SwingUtilities.convertPointFromScreen(p, GraphEditorPanel.this);
            contextMenu.show(GraphEditorPanel.this, p.x, p.y);
            repaint();
        }
    }

    /**
     * Removes the selected block of nodes from the clicked header's visible list, then rebuilds
     * the grid.
     */
    private void hideSelectedHeader() {
        final int firstSelected = graphHeaderContextMenuInfo.getFirstSelected();
        // Removal runs from the last index down. With selection 2..4, it removes index 4, then 3,
        // then 2; going upward would shift later nodes down and skip some.
        for (int i = graphHeaderContextMenuInfo.getLastSelected(); i >= firstSelected; i -= 1) {
            graphHeaderContextMenuInfo.getNodeList().removeNode(i);
        }
        updateGrid();
    }

    /**
     * Resets only the axis of the clicked header; the other axis keeps its hidden nodes.
     */
    private void unhideHeader() {
        graphHeaderContextMenuInfo.getNodeList().setAllVisible();
        updateGrid();
    }

    /**
     * Resets both axes and rebuilds the grid. Used before highlighting so every node can be
     * matched.
     */
    private void unhideAll() {
        visibleSourceNodes.setAllVisible();
        visibleTargetNodes.setAllVisible();
        updateGrid();
    }

    /**
     * Sorts only the clicked header's axis by title; the other axis keeps its order.
     */
    private void sortHeaderDescendingByTitle() {
        final NodeList nodeList = graphHeaderContextMenuInfo.getNodeList();
        nodeList.sortDescending();
        updateGrid();
    }

    private void sortHeaderAscendingByTitle() {
        final NodeList nodeList = graphHeaderContextMenuInfo.getNodeList();
        nodeList.sortAscending();
        updateGrid();
    }

    /**
     * Builds a comparator from the current row or column sums and reorders the clicked axis by
     * them.
     */
    private void sortHeaderDescendingByLinkCount() {
        final boolean isRow = graphHeaderContextMenuInfo.isRowHeader();
        final NodeList nodeList = graphHeaderContextMenuInfo.getNodeList();
        final Comparator<OrgNode> comparator = new DegreeComparator(isRow, false);
        nodeList.applyComparator(comparator);

        updateGrid();
    }


    private void sortHeaderAscendingByLinkCount() {
        final boolean isRow = graphHeaderContextMenuInfo.isRowHeader();
        final NodeList nodeList = graphHeaderContextMenuInfo.getNodeList();
        final Comparator<OrgNode> comparator = new DegreeComparator(isRow, true);
        nodeList.applyComparator(comparator);

        updateGrid();
    }

    /**
     * Orders nodes by their row or column sum. The sums are taken once, at construction, from the
     * grid model in visible-list order, so they must be built before the list is reordered.
     */
    private class DegreeComparator implements Comparator<OrgNode> {

        private final Map<OrgNode, Float> degreeMap = new HashMap<OrgNode, Float>();
        private final boolean isAscending;

        DegreeComparator(boolean isRow, boolean isAscending) {
            this.isAscending = isAscending;

            // Index i of the visible list matches grid row or column i, so each node is paired
            // with its own sum.
            if (isRow) {
                int index = 0;
                for (OrgNode om : visibleSourceNodes.getList()) {
                    degreeMap.put(om, gridModel.getRowSum(index++));
                }
            } else {
                int index = 0;
                for (OrgNode om : visibleTargetNodes.getList()) {
                    degreeMap.put(om, gridModel.getColumnSum(index++));
                }
            }
        }

        @Override
        public int compare(OrgNode o1, OrgNode o2) {
            // Ascending keeps the natural order of the sums and descending negates it. With sums
            // A=3 and B=1, ascending gives B, A and descending gives A, B.
            int compare = degreeMap.get(o1).compareTo(degreeMap.get(o2));
            return isAscending ? compare : -compare;
        }
    }

    /**
     * Removes every row and column highlight; visibility is not changed.
     */
    private void clearHighlight() {
        gridModel.clearHighlightedNodes();

        validate();
        repaint();
    }

    /**
     * Removes highlights from the selected nodes on the clicked header's axis only.
     */
    private void unhighlightSelected() {
        for (OrgNode element : graphHeaderContextMenuInfo.getSelectedNodes()) {
            if (graphHeaderContextMenuInfo.isRowHeader()) {
                gridModel.removeHighlightedRowNode(element);
            } else {
                gridModel.removeHighlightedColumnNode(element);
            }
        }

        validate();
        repaint();
    }

    /**
     * Highlights the selected nodes of the clicked header, on the row or column side as the header
     * requires. Existing highlights are kept.
     */
    private void highlightSelected() {
        for (OrgNode element : graphHeaderContextMenuInfo.getSelectedNodes()) {
            if (graphHeaderContextMenuInfo.isRowHeader()) {
                gridModel.addHighlightedRowNode(element);
            } else {
                gridModel.addHighlightedColumnNode(element);
            }
        }

        validate();
        repaint();
    }

    /**
     * Adds a highlight to every visible row with no link to a visible column, and to every visible
     * column with no link from a visible row. Earlier highlights are not cleared.
     */
    protected void highlightIsolates() {
        // rows
        for (OrgNode element : visibleSourceNodes.getList()) {
            final Set<OrgNode> outgoingNeighbors = graph.getOutgoingNeighbors(element);
            // Only neighbours still visible count, so a row whose only links go to hidden columns
            // is treated as isolated.
            outgoingNeighbors.retainAll(visibleTargetNodes.getList());
            if (outgoingNeighbors.isEmpty()) {
                gridModel.addHighlightedRowNode(element);
            }
        }

        // columns
        for (OrgNode element : visibleTargetNodes.getList()) {
            final Set<OrgNode> incomingNeighbors = graph.getIncomingNeighbors(element);
            incomingNeighbors.retainAll(visibleSourceNodes.getList());
            if (incomingNeighbors.isEmpty()) {
                gridModel.addHighlightedColumnNode(element);
            }
        }

        validate();
        repaint();
    }

    /**
     * Takes every highlighted row off the visible list, then rebuilds the grid. The highlight
     * marks themselves are kept.
     */
    protected void hideHighlightedRows() {
        for (OrgNode element : gridModel.getHighlightedRowNodes()) {
            visibleSourceNodes.removeNode(element);
        }

        updateGrid();
    }

    /**
     * Column counterpart: every highlighted column is removed from the visible list and the grid
     * is rebuilt.
     */
    protected void hideHighlightedColumns() {
        for (OrgNode element : gridModel.getHighlightedColumnNodes()) {
            visibleTargetNodes.removeNode(element);
        }

        updateGrid();
    }
}
