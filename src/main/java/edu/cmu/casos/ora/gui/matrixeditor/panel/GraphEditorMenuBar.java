/*
 * Builds the matrix editor's menu bar, its header pop-up menus and the Swing actions behind their
 * items, and passes each chosen command to the GraphEditorPanel held in the controller field.
 * createMenus must run first: it creates every action object and then places them into the Convert
 * Links, Trim, Nodes, Row Nodes, Column Nodes and Display Options menus. After that, the panel can
 * call enableBySelectionCount, updateButtons and createHeaderContextMenu, which all read those
 * action fields. Many actions sit in more than one place (a menu and a header pop-up, or two
 * menus), so enabling or disabling one action changes every item built from it. The display-option
 * actions keep the view settings as their selected state, and the view is reconfigured from that
 * state.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.gui.keyset.view.GridUtilities;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.EdgeTransformations;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.FilterEdgesByValueDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.FilterNodesByComponentDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.FilterNodesByDegreeDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.FilterNodesByKCoreDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.controller.GraphEditorController;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class GraphEditorMenuBar extends JMenuBar {
    /**
     * The editor panel that every action calls into, despite the field's name; the constructor
     * sets it and nothing here replaces it.
     */
    final GraphEditorPanel controller;

    /**
     * Header pop-up actions that copy node titles, split into row and column variants so that each
     * pop-up passes its own SelectionType to the panel.
     */
    private AbstractAction copyRowContextMenuNodeTitleAction;
    private AbstractAction copyColumnContextMenuNodeTitleAction;
    private AbstractAction copySelectedRowTitlesAction;
    private AbstractAction copySelectedColumnTitlesAction;

    private AbstractAction showAllAction;
    private AbstractAction showAllRowsAction;
    private AbstractAction showAllColumnsAction;
    private AbstractAction deleteSelectedNodesAction;
    private AbstractAction deleteSelectedRowsAction;
    private AbstractAction deleteSelectedColumnsAction;
    private AbstractAction deleteUnSelectedNodesAction;
    private AbstractAction deleteHiddenNodes;
    private AbstractAction hideSelectedAction;
    private AbstractAction hideSelectedRowsAction;
    private AbstractAction showOnlySelectedRowsAction;
    private AbstractAction hideSelectedColumnsAction;
    private AbstractAction showOnlySelectedColumnsAction;
    private AbstractAction showOnlySelectedAction;
    private AbstractAction selectAllAction;
    private AbstractAction selectAllRowsAction;
    private AbstractAction selectAllColumnsAction;
    private AbstractAction unSelectAllAction;
    private AbstractAction unSelectAllRowsAction;
    private AbstractAction unSelectAllColumnsAction;
    private AbstractAction selectIsolatesAction;
    private AbstractAction selectByRowSumAction;
    private AbstractAction selectByColumnSumAction;
    private AbstractAction sortRowsAscendingByTitleAction;
    private AbstractAction sortRowsDescendingByTitleAction;
    private AbstractAction sortRowsAscendingByDegreeAction;
    private AbstractAction sortRowsDescendingByDegreeAction;
    private AbstractAction mergeSelectedRowsAction;

    private AbstractAction sortColumnsAscendingByTitleAction;
    private AbstractAction sortColumnsDescendingByTitleAction;
    private AbstractAction sortColumnsAscendingByDegreeAction;
    private AbstractAction sortColumnsDescendingByDegreeAction;
    private AbstractAction mergeSelectedColumnsAction;

    private AbstractAction createRowHistogramAction;
    private AbstractAction createColumnHistogramAction;
    private AbstractAction createChartsAction;
    private AbstractAction createRowAttributesAction;
    private AbstractAction createColumnAttributesAction;


    private AbstractAction filterNodesByDegreeAction;
    private AbstractAction filterNodesByComponentAction;
    private AbstractAction filterNodesByKCoreAction;
    private AbstractAction removeAllLinksAction;
    private AbstractAction filterLinksByValueAction;
    private AbstractAction symmetrizeAction;
    private AbstractAction removeSelfLoopsAction;

    /**
     * The radio-button and check-box options whose selected state is the stored view setting, read
     * back through isBinaryView, isShowRowSums and isShowColumnSums.
     */
    private DisplayOptionAction binaryViewAction;
    private DisplayOptionAction numericViewAction;
    private DisplayOptionAction showRowSumsAction;
    private DisplayOptionAction showColumnSumsAction;
    private EditorAction changeToListViewAction;

    /**
     * Only stores the panel; no action or menu exists until createMenus is called, so the other
     * public methods must wait until then.
     */
    public GraphEditorMenuBar(GraphEditorPanel controller) {
        this.controller = controller;
    }

    /**
     * The order matters because menus are filled from action fields. createNodeActions must run
     * before the Nodes, Row Nodes and Column Nodes menus are built. createRemoveLinksActions must
     * run before both Convert Links and Trim, because both menus add removeSelfLoopsAction. If an
     * action field were still null, that menu slot would be filled from null.
     */
    public void createMenus() {
        createNodeActions();
        createRemoveLinksActions();
        createConvertEdgesMenu();
        createTrimMenu();
        createNodesMenu();
        createRowNodesMenu();
        createColumnNodesMenu();
        createDisplayOptionsMenus();
    }

    /**
     * Creates the node-level actions used by the Nodes, Row Nodes and Column Nodes menus and by
     * the header pop-ups. Most of them forward to a panel method with a SelectionType of ROW,
     * COLUMN or ALL. The same panel call serves all three scopes, so the row, column and all-node
     * variants differ only in that argument.
     */
    private void createNodeActions() {
        copyRowContextMenuNodeTitleAction = new AbstractAction("Copy node header") {
            public void actionPerformed(ActionEvent e) {
                // Acts on the header the pop-up was opened on, which the panel tracks, rather than
                // on the selection.
                controller.copyContextMenuNodeTitle(GraphEditorPanel.SelectionType.ROW);
            }
        };

        copyColumnContextMenuNodeTitleAction = new AbstractAction("Copy node header") {
            public void actionPerformed(ActionEvent e) {
                controller.copyContextMenuNodeTitle(GraphEditorPanel.SelectionType.COLUMN);
            }
        };

        copySelectedRowTitlesAction = new AbstractAction("Copy selected row headers") {
            public void actionPerformed(ActionEvent e) {
                controller.copySelectedNodeTitles(GraphEditorPanel.SelectionType.ROW);
            }
        };

        copySelectedColumnTitlesAction = new AbstractAction("Copy selected column headers") {
            public void actionPerformed(ActionEvent e) {
                controller.copySelectedNodeTitles(GraphEditorPanel.SelectionType.COLUMN);
            }
        };
        // The boolean passed to setSelectedNodes picks select (true) or un-select (false), so the
        // later un-select actions reuse this same call.
        selectAllAction = new AbstractAction("Select all nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.setSelectedNodes(GraphEditorPanel.SelectionType.ALL, true);
            }
        };

        selectAllRowsAction = new AbstractAction("Select all row nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.setSelectedNodes(GraphEditorPanel.SelectionType.ROW, true);
            }
        };

        selectAllColumnsAction = new AbstractAction("Select all column nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.setSelectedNodes(GraphEditorPanel.SelectionType.COLUMN, true);
            }
        };


        showAllAction = new AbstractAction("Show all nodes") {
            public void actionPerformed(ActionEvent e) {
                // Visibility is set directly on the source (row) and target (column) node lists,
                // which do not redraw on their own, so updateGrid must follow each change.
                controller.getSourceNodes().setAllItemsVisible(true);
                controller.getTargetNodes().setAllItemsVisible(true);
                controller.updateGrid();
            }
        };

        showAllRowsAction = new AbstractAction("Show all row nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.getSourceNodes().setAllItemsVisible(true);
                controller.updateGrid();
            }
        };

        showAllColumnsAction = new AbstractAction("Show all column nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.getTargetNodes().setAllItemsVisible(true);
                controller.updateGrid();
            }
        };
        deleteSelectedNodesAction = new AbstractAction("Delete selected nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.deleteSelectedNodes(GraphEditorPanel.SelectionType.ALL);
            }
        };
        deleteSelectedRowsAction = new AbstractAction("Delete selected row nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.deleteSelectedNodes(GraphEditorPanel.SelectionType.ROW);
            }
        };
        deleteSelectedColumnsAction = new AbstractAction("Delete selected column nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.deleteSelectedNodes(GraphEditorPanel.SelectionType.COLUMN);
            }
        };
        // Deletes every node outside the selection. enableBySelectionCount turns this off when
        // nothing is selected, which keeps it from acting on an empty selection.
        deleteUnSelectedNodesAction = new AbstractAction("Delete un-selected nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.deleteAllUnSelectedNodes();
            }
        };

        deleteHiddenNodes = new AbstractAction("Delete hidden nodes") {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.deleteHiddenNodes();
            }
        };

        unSelectAllAction = new AbstractAction("Un-select all nodes") {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.setSelectedNodes(GraphEditorPanel.SelectionType.ALL, false);
            }
        };

        unSelectAllRowsAction = new AbstractAction("Un-select all row nodes") {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.setSelectedNodes(GraphEditorPanel.SelectionType.ROW, false);
            }
        };
        unSelectAllColumnsAction = new AbstractAction("Un-select all column nodes") {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.setSelectedNodes(GraphEditorPanel.SelectionType.COLUMN, false);
            }
        };

        selectIsolatesAction = new AbstractAction("Select isolate nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.selectIsolates();
            }
        };

        // Row selection by sum works on out-degree, and column selection by sum on in-degree; the
        // panel method decides the threshold.
        selectByRowSumAction = new AbstractAction("Select rows by sum (out-degree)") {
            public void actionPerformed(ActionEvent e) {
                controller.selectRowsBySum();
            }
        };

        selectByColumnSumAction = new AbstractAction("Select columns by sum (in-degree)") {
            public void actionPerformed(ActionEvent e) {
                controller.selectColumnsBySum();
            }
        };

        // Assigns showAllAction and the next two fields again with the same label and behaviour;
        // the menus built later receive these newer instances.
        showAllAction = new AbstractAction("Show all nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.getSourceNodes().setAllItemsVisible(true);
                controller.getTargetNodes().setAllItemsVisible(true);
                controller.updateGrid();
            }
        };

        showAllRowsAction = new AbstractAction("Show all row nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.getSourceNodes().setAllItemsVisible(true);
                controller.updateGrid();
            }
        };

        showAllColumnsAction = new AbstractAction("Show all column nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.getTargetNodes().setAllItemsVisible(true);
                controller.updateGrid();
            }
        };
        hideSelectedAction = new AbstractAction("Hide selected nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.hideSelectedNodes(GraphEditorPanel.SelectionType.ALL);
            }
        };
        hideSelectedRowsAction = new AbstractAction("Hide selected row nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.hideSelectedNodes(GraphEditorPanel.SelectionType.ROW);
            }
        };
        showOnlySelectedAction = new AbstractAction("Show only selected nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.showOnlySelectedNodes(GraphEditorPanel.SelectionType.ALL);
            }
        };
        showOnlySelectedRowsAction = new AbstractAction("Show only selected row nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.showOnlySelectedNodes(GraphEditorPanel.SelectionType.ROW);
            }
        };
        hideSelectedColumnsAction = new AbstractAction("Hide selected column nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.hideSelectedNodes(GraphEditorPanel.SelectionType.COLUMN);
            }
        };
        showOnlySelectedColumnsAction = new AbstractAction("Show only selected column nodes") {
            public void actionPerformed(ActionEvent e) {
                controller.showOnlySelectedNodes(GraphEditorPanel.SelectionType.COLUMN);
            }
        };

        // Title sorts reorder only the row (source) list; column order is unchanged, and
        // updateGrid redraws the result.
        sortRowsAscendingByTitleAction = new AbstractAction("Sort A to Z by Node ID") {
            public void actionPerformed(ActionEvent e) {
                controller.getSourceNodes().sortAscendingByTitle();
                controller.updateGrid();
            }
        };
        sortRowsDescendingByTitleAction = new AbstractAction("Sort Z to A by Node ID") {
            public void actionPerformed(ActionEvent e) {
                controller.getSourceNodes().sortDescendingByTitle();
                controller.updateGrid();
            }
        };
        // DegreeComparator gets the panel, true to sort row nodes (false for column nodes), and
        // false for high-to-low (true for low-to-high). Any open cell edit is stopped first, so
        // the sums compared are based on the grid's current contents.
        sortRowsDescendingByDegreeAction = new AbstractAction("Sort high to low by row sum") {
            public void actionPerformed(ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                controller.getSourceNodes().sort(new GraphEditorPanel.DegreeComparator(controller, true, false));
                controller.updateGrid();
            }
        };
        sortRowsAscendingByDegreeAction = new AbstractAction("Sort low to high by row sum") {
            public void actionPerformed(ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                controller.getSourceNodes().sort(new GraphEditorPanel.DegreeComparator(controller, true, true));
                controller.updateGrid();
            }
        };

        // Enabled only when at least two row nodes are selected (see enableBySelectionCount),
        // since a merge needs two or more nodes.
        mergeSelectedRowsAction = new AbstractAction("Merge selected row nodes") {
            public void actionPerformed(ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                controller.mergeSelectedNodes(GraphEditorPanel.SelectionType.ROW);
            }
        };

        mergeSelectedColumnsAction = new AbstractAction("Merge selected column nodes") {
            public void actionPerformed(ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                controller.mergeSelectedNodes(GraphEditorPanel.SelectionType.COLUMN);
            }
        };

        // Row and column histogram actions share a label and differ only in the SelectionType
        // passed, so their menus show the same text.
        createRowHistogramAction = new AbstractAction("Create link value histogram") {
            public void actionPerformed(ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                controller.showEdgeValueHistogram(GraphEditorPanel.SelectionType.ROW);
            }
        };

        // Not scoped by row or column and not touched by enableBySelectionCount, so it stays
        // enabled whatever is selected.
        createChartsAction = new AbstractAction("Charts") {
            public void actionPerformed(ActionEvent e) {
                controller.showChartsDialog();
            }
        };

        createColumnHistogramAction = new AbstractAction("Create link value histogram") {
            public void actionPerformed(ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                controller.showEdgeValueHistogram(GraphEditorPanel.SelectionType.COLUMN);
            }
        };

        // Builds node attributes from the selected rows. Its enabled state follows the row
        // selection count, and the edit is stopped first so the values read are current.
        createRowAttributesAction = new AbstractAction("Create attributes from selected row nodes") {
            public void actionPerformed(ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                controller.createNodeAttributes(GraphEditorPanel.SelectionType.ROW);
            }
        };

        createColumnAttributesAction = new AbstractAction("Create attributes from selected column nodes") {
            public void actionPerformed(ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                controller.createNodeAttributes(GraphEditorPanel.SelectionType.COLUMN);
            }
        };

        sortColumnsAscendingByTitleAction = new AbstractAction("Sort A to Z by Node ID") {
            public void actionPerformed(ActionEvent e) {
                controller.getTargetNodes().sortAscendingByTitle();
                controller.updateGrid();
            }
        };
        sortColumnsDescendingByTitleAction = new AbstractAction("Sort Z to A by Node ID") {
            public void actionPerformed(ActionEvent e) {
                controller.getTargetNodes().sortDescendingByTitle();
                controller.updateGrid();
            }
        };

        // Mirrors the row degree sorts for columns: the second flag is false to rank column nodes,
        // and the third flag chooses the direction in the same way.
        sortColumnsDescendingByDegreeAction = new AbstractAction("Sort high to low by column sum") {
            public void actionPerformed(ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                controller.getTargetNodes().sort(new GraphEditorPanel.DegreeComparator(controller, false, false));
                controller.updateGrid();
            }
        };
        sortColumnsAscendingByDegreeAction = new AbstractAction("Sort low to high by column sum") {
            public void actionPerformed(ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                controller.getTargetNodes().sort(new GraphEditorPanel.DegreeComparator(controller, false, true));
                controller.updateGrid();
            }
        };
    }

    /**
     * Called with the current selected row and column counts. Example: rows=2, columns=0 gives
     * nodes=2, which enables every delete action, the row-only actions and row merge (rows>1). The
     * column-only actions and column merge stay disabled. With rows=1, row merge is disabled
     * although the other row actions are enabled. The select-all, show-all, hide-all,
     * show-only-all and sort actions are not changed here. Must run after createMenus, because it
     * reads the action fields.
     */
    public void enableBySelectionCount(int rows, int columns) {
        int nodes = rows + columns;
        deleteSelectedNodesAction.setEnabled(nodes > 0);
        // Based on the total count, so deleting un-selected nodes becomes available as soon as any
        // row or column is selected.
        deleteUnSelectedNodesAction.setEnabled(nodes > 0);
        deleteSelectedRowsAction.setEnabled(nodes > 0);
        deleteSelectedColumnsAction.setEnabled(nodes > 0);
        showOnlySelectedRowsAction.setEnabled(rows > 0);
        showOnlySelectedColumnsAction.setEnabled(columns > 0);
        unSelectAllAction.setEnabled(nodes > 0);
        unSelectAllRowsAction.setEnabled(rows > 0);
        unSelectAllColumnsAction.setEnabled(columns > 0);
        hideSelectedRowsAction.setEnabled(rows > 0);
        hideSelectedColumnsAction.setEnabled(columns > 0);
        mergeSelectedRowsAction.setEnabled(rows > 1);
        mergeSelectedColumnsAction.setEnabled(columns > 1);
        createRowHistogramAction.setEnabled(rows > 0);
        createColumnHistogramAction.setEnabled(columns > 0);
        createRowAttributesAction.setEnabled(rows > 0);
        createColumnAttributesAction.setEnabled(columns > 0);

    }

    /**
     * The Nodes menu groups the actions scoped to both rows and columns: select, visibility,
     * deletion and charts, separated into those groups.
     */
    private void createNodesMenu() {
        JMenu nodesMenu = new JMenu("Nodes");
        nodesMenu.setToolTipText("<html>Operations for row and column nodes.");
        nodesMenu.add(selectAllAction);
        nodesMenu.add(unSelectAllAction);
        nodesMenu.add(selectIsolatesAction);
        nodesMenu.addSeparator();
        nodesMenu.add(showAllAction);
        nodesMenu.add(showOnlySelectedAction);
        nodesMenu.add(hideSelectedAction);
        nodesMenu.addSeparator();
        nodesMenu.add(deleteSelectedNodesAction);
        nodesMenu.add(deleteUnSelectedNodesAction);
        nodesMenu.add(deleteHiddenNodes);
        nodesMenu.addSeparator();
        nodesMenu.add(createChartsAction);
        super.add(nodesMenu);
    }

    /**
     * The Row Nodes menu is built from the same action objects as the row header pop-up, so both
     * stay in step on enabled state.
     */
    private void createRowNodesMenu() {
        JMenu rowsMenu = new JMenu("Row Nodes");
        rowsMenu.setToolTipText("<html>Operations for row nodes.");
        rowsMenu.add(sortRowsDescendingByDegreeAction);
        rowsMenu.add(sortRowsAscendingByDegreeAction);
        rowsMenu.addSeparator();
        rowsMenu.add(sortRowsAscendingByTitleAction);
        rowsMenu.add(sortRowsDescendingByTitleAction);
        rowsMenu.addSeparator();
        rowsMenu.add(selectAllRowsAction);
        rowsMenu.add(unSelectAllRowsAction);
        rowsMenu.add(selectByRowSumAction);
        rowsMenu.addSeparator();
        rowsMenu.add(showAllRowsAction);
        rowsMenu.add(showOnlySelectedRowsAction);
        rowsMenu.add(hideSelectedRowsAction);
        rowsMenu.addSeparator();
        rowsMenu.add(deleteSelectedRowsAction);
        rowsMenu.add(mergeSelectedRowsAction);
        rowsMenu.add(createRowHistogramAction);
        rowsMenu.add(createRowAttributesAction);
        super.add(rowsMenu);
    }

    /**
     * Same layout as the Row Nodes menu but using the column actions. Unlike the Row Nodes menu,
     * no tooltip is set.
     */
    private void createColumnNodesMenu() {
        JMenu colsMenu = new JMenu("Column Nodes");
        colsMenu.add(sortColumnsDescendingByDegreeAction);
        colsMenu.add(sortColumnsAscendingByDegreeAction);
        colsMenu.addSeparator();
        colsMenu.add(sortColumnsAscendingByTitleAction);
        colsMenu.add(sortColumnsDescendingByTitleAction);
        colsMenu.addSeparator();
        colsMenu.add(selectAllColumnsAction);
        colsMenu.add(unSelectAllColumnsAction);
        colsMenu.add(selectByColumnSumAction);
        colsMenu.addSeparator();
        colsMenu.add(showAllColumnsAction);
        colsMenu.add(showOnlySelectedColumnsAction);
        colsMenu.add(hideSelectedColumnsAction);
        colsMenu.addSeparator();
        colsMenu.add(deleteSelectedColumnsAction);
        colsMenu.add(mergeSelectedColumnsAction);
        colsMenu.add(createColumnHistogramAction);
        colsMenu.add(createColumnAttributesAction);
        super.add(colsMenu);
    }

    /**
     * Creates the Trim actions, and the self-loop action that Convert Links reuses. Each one that
     * changes the graph stops the current cell edit before it runs, so a pending edit is settled
     * before links or nodes are removed.
     */
    public void createRemoveLinksActions() {
        removeAllLinksAction = new EditorAction("Remove all links", "Remove all links from the network.") {
            public void actionPerformed(final ActionEvent e) {
                // showConfirmDialog returns OK_OPTION only for OK.
                // Cancel, or closing the dialog, leaves the links untouched.
                if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(controller,
                        "Are you sure you want to delete all links?",
                        "Delete All Links?", JOptionPane.OK_CANCEL_OPTION)) {
                    GridUtilities.stopCurrentCellEditing(controller.getGrid());
                    // Clears every link in the graph directly, then validates and repaints the
                    // panel instead of calling updateGrid.
                    controller.graph.clearLinks();
                    controller.validate();
                    controller.repaint();
                }
            }
        };
        // Each filter action only opens its dialog through the matching protected method below;
        // the dialog carries out the trimming on the current graph.
        filterNodesByDegreeAction = new EditorAction("Remove nodes by degree", "Trim the network by node degree.") {
            public void actionPerformed(final ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                filterNodesByDegree();
            }
        };

        filterNodesByComponentAction = new EditorAction("Remove nodes by component", "Trim the network to nodes in particular components.") {
            public void actionPerformed(final ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                filterNodesByComponent();
            }
        };

        filterNodesByKCoreAction = new EditorAction("Remove nodes by k-core", "Trim the network to a particular set of k-core nodes.") {
            public void actionPerformed(final ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                filterNodesByKCore();
            }
        };

        filterLinksByValueAction = new EditorAction("Remove links by value", "Remove links based on link values (i.e. filter out links).") {
            public void actionPerformed(final ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                filterEdges();
            }
        };

        // One action instance is placed in both the Trim and Convert Links menus, and
        // updateButtons enables it only for square graphs, so both items change together.
        removeSelfLoopsAction = new AbstractAction("Remove self-loops (diagonal)") {
            public void actionPerformed(final ActionEvent e) {
                GridUtilities.stopCurrentCellEditing(controller.getGrid());
                // A static helper that receives both the panel and its graph, rather than an
                // instance method on the panel.
                GraphEditorController.removeSelfLoops(controller, controller.getGraph());
            }
        };
    }

    /**
     * The dialogs are owned by the main ORA frame. This one, like the component and k-core
     * dialogs, also gets the preferences model, while the degree dialog gets only the frame. Each
     * is shown through a setVisible overload that takes the graph to work on.
     */
    protected void filterEdges() {
        FilterEdgesByValueDialog dialog;
        dialog = new FilterEdgesByValueDialog(controller.oraController.getOraFrame(), true, controller.oraController.getPreferencesModel());
        dialog.setVisible(controller.getGraph());
    }

    protected void filterNodesByDegree() {
        FilterNodesByDegreeDialog dialog;
        dialog = new FilterNodesByDegreeDialog(controller.oraController.getOraFrame());
        dialog.setVisible(controller.getGraph());
    }

    protected void filterNodesByComponent() {
        FilterNodesByComponentDialog dialog;
        dialog = new FilterNodesByComponentDialog(controller.oraController.getOraFrame(), true, controller.oraController.getPreferencesModel());
        dialog.setVisible(controller.getGraph());
    }

    protected void filterNodesByKCore() {
        FilterNodesByKCoreDialog dialog;
        dialog = new FilterNodesByKCoreDialog(controller.oraController.getOraFrame(), true, controller.oraController.getPreferencesModel());
        dialog.setVisible(controller.getGraph());
    }

    /**
     * The menu order follows the order of the actions below; the two link removals sit last, after
     * the node filters.
     */
    public void createTrimMenu() {
        JMenu trimMenu = new JMenu("Trim");
        trimMenu.add(filterNodesByDegreeAction);
        trimMenu.add(filterNodesByComponentAction);
        trimMenu.add(filterNodesByKCoreAction);
        trimMenu.add(filterLinksByValueAction);
        trimMenu.add(removeSelfLoopsAction);
        trimMenu.add(removeAllLinksAction);
        super.add(trimMenu);
    }

    /**
     * The Convert Links menu is built from enum values, so adding a constant to
     * TransformParameters.SymmetrizeMethod or EdgeTransformations.Method adds a menu item without
     * any change here.
     */
    private void createConvertEdgesMenu() {
        JMenu transformMenu = new JMenu("Convert Links");
        transformMenu.setToolTipText("<html>Mathematically transform all link values in the network");

        // The empty actionPerformed is enough, because this action only supplies the submenu's
        // label and enabled state; updateButtons disables it for non-square graphs, which greys
        // out the whole symmetrize submenu.
        symmetrizeAction = new AbstractAction("<html><b>Symmetrize</b> by method") {
            public void actionPerformed(final ActionEvent e) {
            }
        };
        JMenu symmetrizeMenu = new JMenu(symmetrizeAction);
        // The loop variable is final so each anonymous action keeps its own method; every item
        // calls the same handler with a different enum value.
        for (final TransformParameters.SymmetrizeMethod method : TransformParameters.SymmetrizeMethod.values()) {
            symmetrizeMenu.add(new EditorAction(method.toString()) {
                public void actionPerformed(final ActionEvent e) {
                    GridUtilities.stopCurrentCellEditing(controller.getGrid());
                    // Symmetrizing goes through the dataset controller and acts on its selected
                    // graphs, not on the panel's graph alone as the other transforms do.
                    controller.oraController.getDatasetController().symmetrizeSelectedGraphs(method);
                }
            });
        }
        transformMenu.add(symmetrizeMenu);

        // Each transformation gets one item that hands the ORA frame, the current graph and the
        // chosen method to the static GraphEditorController.transformEdges.
        for (final EdgeTransformations.Method transformMethod : EdgeTransformations.Method.values()) {
            transformMenu.add(new EditorAction(transformMethod.toString()) {
                public void actionPerformed(final ActionEvent e) {
                    GridUtilities.stopCurrentCellEditing(controller.getGrid());
                    GraphEditorController.transformEdges(controller.oraController.getOraFrame(), controller.getGraph(), transformMethod);
                }
            });
        }

        transformMenu.add(removeSelfLoopsAction);
        super.add(transformMenu);
    }

    /**
     * Builds the view options. The two link-value radio items are grouped by
     * WindowUtils.createButtonGroup; numeric starts selected (true) and binary starts unselected.
     * The row and column sum options are check boxes that start off. Each item's action is a
     * DisplayOptionAction, so any change reapplies the whole view.
     */
    private void createDisplayOptionsMenus() {
        JMenu displayMenu = new JMenu("Display Options");
        displayMenu.setToolTipText("<html>Change how the grid looks");
        binaryViewAction = new DisplayOptionAction("Binary link values", "Show binary link values (0/1)", false);
        numericViewAction = new DisplayOptionAction("Numeric link values", "Show decimal link values.", true);
        showRowSumsAction = new DisplayOptionAction("Display row sums", "Display the sum of the link values for each column.", false);
        showColumnSumsAction = new DisplayOptionAction("Display column sums", "Display the sum of the link values for each row.", false);
        changeToListViewAction = new EditorAction("Change to list view", "Show the links as a list rather than a matrix.") {
            public void actionPerformed(final ActionEvent e) {
                // Switching to list view goes through the panel's parent, which owns the choice
                // between matrix and list editors.
                controller.parent.setGraphEditorListView();
            }
        };

        // Numeric is added above binary in the menu, whatever order the group helper receives them
        // in.
        JRadioButtonMenuItem numericRB = new JRadioButtonMenuItem(numericViewAction);
        JRadioButtonMenuItem binaryRB = new JRadioButtonMenuItem(binaryViewAction);
        WindowUtils.createButtonGroup(binaryRB, numericRB);
        displayMenu.add(numericRB);
        displayMenu.add(binaryRB);
        displayMenu.addSeparator();
        JCheckBoxMenuItem rowSumsItem = new JCheckBoxMenuItem(showRowSumsAction);
        displayMenu.add(rowSumsItem);
        displayMenu.add(new JCheckBoxMenuItem(showColumnSumsAction));
        displayMenu.addSeparator();
        displayMenu.add(new JMenuItem(changeToListViewAction));
        super.add(displayMenu);
    }

    /**
     * Enables the four actions that make sense only for square graphs. Example: a 3-by-5 graph
     * makes isSquare false and disables the symmetrize submenu, self-loop removal in both menus,
     * and the component and k-core filters. Must run after createMenus.
     */
    public void updateButtons() {
        boolean isSquare = controller.isSquareGraph();
        symmetrizeAction.setEnabled(isSquare);
        removeSelfLoopsAction.setEnabled(isSquare);
        filterNodesByComponentAction.setEnabled(isSquare);
        filterNodesByKCoreAction.setEnabled(isSquare);

    }

    /**
     * Creates a new pop-up on each call, filled with the shared row or column actions, so items
     * already show the enabled state set by enableBySelectionCount. Needs createMenus to have run,
     * since the copy actions are created there.
     */
    public JPopupMenu createHeaderContextMenu(boolean isRowHeader) {
        JPopupMenu contextMenu = new JPopupMenu();
        if (isRowHeader) {
            contextMenu.add(copyRowContextMenuNodeTitleAction);
            contextMenu.add(copySelectedRowTitlesAction);
            contextMenu.addSeparator();
            contextMenu.add(mergeSelectedRowsAction);
            contextMenu.add(deleteSelectedRowsAction);
            contextMenu.add(createRowHistogramAction);
            contextMenu.add(createRowAttributesAction);
            contextMenu.addSeparator();
            contextMenu.add(selectAllRowsAction);
            contextMenu.add(unSelectAllRowsAction);
            contextMenu.addSeparator();
            contextMenu.add(showAllRowsAction);
            contextMenu.add(showOnlySelectedRowsAction);
            contextMenu.add(hideSelectedRowsAction);
        } else {
            contextMenu.add(copyColumnContextMenuNodeTitleAction);
            contextMenu.add(copySelectedColumnTitlesAction);
            contextMenu.addSeparator();
            contextMenu.add(mergeSelectedColumnsAction);
            contextMenu.add(deleteSelectedColumnsAction);
            contextMenu.add(createColumnHistogramAction);
            contextMenu.add(createColumnAttributesAction);
            contextMenu.addSeparator();
            contextMenu.add(selectAllColumnsAction);
            contextMenu.add(unSelectAllColumnsAction);
            contextMenu.addSeparator();
            contextMenu.add(showAllColumnsAction);
            contextMenu.add(showOnlySelectedColumnsAction);
            contextMenu.add(hideSelectedColumnsAction);
        }
        return contextMenu;
    }

    /**
     * The binary setting is read from its action's selected state, so it always matches the radio
     * item the user chose.
     */
    public boolean isBinaryView() {
        return binaryViewAction.isSelected();
    }

    private boolean isShowRowSums() {
        return showRowSumsAction.isSelected();
    }

    public boolean isShowColumnSums() {
        return showColumnSumsAction.isSelected();
    }

    /**
     * An action whose selected state holds one view option. Any toggle sends all three current
     * settings to configureView, not only the one that changed, so the panel always gets a
     * complete configuration. Example: ticking row sums while binary is selected calls
     * configureView(true, true, false).
     */
    class DisplayOptionAction extends EditorAction {
        public DisplayOptionAction(String name, String tooltip, Boolean selected) {
            super(name, tooltip, selected);
        }

        public void actionPerformed(final ActionEvent e) {
            controller.configureView(isBinaryView(), isShowRowSums(), isShowColumnSums());
        }
    }
}
