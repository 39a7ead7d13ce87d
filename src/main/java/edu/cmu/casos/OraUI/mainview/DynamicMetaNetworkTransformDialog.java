/*
 * Collects, in a modal dialog, the settings for transforming every keyframe of a dynamic
 * meta-network. It offers either a set of add and remove operations on node classes, nodes and
 * networks, or a miscellaneous option. Showing the dialog either refuses because there are no
 * keyframes, or fills the inherited parameter tabs from the first keyframe and then opens. The
 * operation rows live in three editable tables, each backed by a list-of-rows model whose columns
 * are defined by an enum. getOperationsDelta walks those rows to build a DeltaMetaNetwork, and
 * callers read the chosen mode and its results through the public getters once the modal call
 * returns.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.importcsvtable.view.CreatePanel;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;


/**
 * Holds the network to transform and one parameter pane; it does not transform anything itself,
 * callers query the selections afterwards.
 */
public class DynamicMetaNetworkTransformDialog extends OkayCancelDialog {
    private final Frame owner;

    private final DynamicMetaNetwork dynamicMetaNetwork;

    /**
     * Created once with the dialog and reused on every showing, so operation rows entered earlier
     * are still present the next time the dialog opens.
     */
    private final TabbedPane tabbedPane = new TabbedPane();

    /**
     * Create a modal dialog to edit parameters and perform various transformations on a
     * DynamicMetaNetwork
     *
     * @param dynamicMetaNetwork the dynamic meta-network to be edited
     */
    public DynamicMetaNetworkTransformDialog(Frame owner, DynamicMetaNetwork dynamicMetaNetwork) {
        // Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
        // dialog is dismissed.
        super(owner, true);
        this.owner = owner;
        this.dynamicMetaNetwork = dynamicMetaNetwork;
        setTitle("Transform Dynamic Meta-Network");

        setOkayButtonText("Transform");
        setCloseAfterOkay(false);

        // put GUI components in dialog
        layoutControls();

        // put dialog in center of main window
        setLocationRelativeTo(owner);
    }


    @Override
    public void setVisible(boolean visible) {
        // Hiding passes straight through; only a request to show runs the keyframe check and
        // repopulates the parameters.
        if (!visible) {
            super.setVisible(visible);
            return;
        }

        // error checking
        if (dynamicMetaNetwork == null || dynamicMetaNetwork.getKeyframeCount() == 0) {
            JOptionPane.showMessageDialog(owner,
                    "<html>There are no Keyframe meta-networks to transform.",
                    "Cannot Transform", JOptionPane.ERROR_MESSAGE);
            setCancelled(true);
            return;
        }

        // Initialize the Parameters tabbed pane with a sample table from a meta-network

        // use the first keyframe
        MetaMatrix metaMatrix = dynamicMetaNetwork.getKeyframeList().get(0);

        // Populating happens before super.setVisible because the modal call blocks, and the pane
        // must already hold the keyframe's data when it appears.
        tabbedPane.populate(metaMatrix);
        super.setVisible(visible);
    }

    /**
     * @return the DynamicMetaNetwork being transformed
     */
    public DynamicMetaNetwork getDynamicMetaNetwork() {
        return dynamicMetaNetwork;
    }

    /**
     * @return Return the pane containing the various parameters to choose from
     */
    public MatrixTransformWindow.TabbedPane getParameterPane() {
        return tabbedPane;
    }

    /**
     * @return true if operations mode was selected before the dialog was closed
     */
    public boolean isSelectedOperations() {
        // True only when the add/remove operations tab was the selected tab, judged by its
        // absolute tab index.
        return tabbedPane.isSelectedOperations();
    }

    /**
     * @return the user selected adds and removes.
     */
    public edu.cmu.casos.metamatrix.DeltaMetaNetwork getOperationsDelta() {
        return tabbedPane.getDelta();
    }

    public boolean isSelectedMisc() {
        return tabbedPane.isSelectedMisc();
    }

    /**
     * Each call builds a new MiscTransform from the checkbox's current state, so later checkbox
     * changes do not alter an object already returned.
     */
    public DynamicMetaNetworkTransformDialog.MiscTransform getMiscTransform() {
        return tabbedPane.getMiscTransform();
    }

    private void layoutControls() {
        setNorthComponent(new JLabel("<html>This will transform each Keyframe in the dynamic-meta-network" +
                "" +
                "" +
                "" +
                " according to" +
                " the parameters selected below.<br>"));

        setCenterComponent(tabbedPane);
        pack();
    }

    /**
     * addTab appends, so these two tabs follow any tabs the superclass adds; the selection tests
     * below treat index 2 as the operations tab and 3 as the miscellaneous one, so inserting a tab
     * before them changes what those tests report.
     */
    private class TabbedPane extends MatrixTransformWindow.TabbedPane {
        private final DynamicMetaNetworkTransformDialog.DeltaEditorPanel deltaEditorPanel;
        private final DynamicMetaNetworkTransformDialog.MiscTransformPanel miscTransformPanel;

        /**
         * Creates the tabbed pane with the operations and miscellaneous panels.
         */
        TabbedPane() {
            // construct panels
            deltaEditorPanel = new DynamicMetaNetworkTransformDialog.DeltaEditorPanel();
            miscTransformPanel = new DynamicMetaNetworkTransformDialog.MiscTransformPanel();

            // add panels to this tabbed pane
            addTab("Add/Remove Operations", deltaEditorPanel);

            addTab("Miscellaneous", miscTransformPanel);
        }

        public boolean isSelectedOperations() {
            // getSelectedIndex returns -1 when nothing is selected, which makes both tests false.
            return getSelectedIndex() == 2;
        }

        public boolean isSelectedMisc() {
            return getSelectedIndex() == 3;
        }

        public edu.cmu.casos.metamatrix.DeltaMetaNetwork getDelta() {
            return deltaEditorPanel.getDelta();
        }


        public MiscTransform getMiscTransform() {
            return miscTransformPanel.getTransform();
        }
    }

    private class MiscTransformPanel extends JPanel {
        /**
         * The checkbox state is read only when getTransform is called, never through a listener.
         */
        JCheckBox setKeyframeIdsToDates = new JCheckBox("Set each keyframe id to be its date");

        MiscTransformPanel() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            add(setKeyframeIdsToDates);
        }

        public DynamicMetaNetworkTransformDialog.MiscTransform getTransform() {
            DynamicMetaNetworkTransformDialog.MiscTransform t = new DynamicMetaNetworkTransformDialog.MiscTransform();
            t.keyframeIdsToDates = setKeyframeIdsToDates.isSelected();
            return t;
        }
    }

    /**
     * Plain value holder handed to callers; a field left unset keeps its default of false.
     */
    public static class MiscTransform {
        public boolean keyframeIdsToDates = false;
    }

    /**
     * Constant order is the column order: the table model names columns from these labels, and
     * getDelta reads cells by ordinal, so reordering constants moves both the headers and the
     * values read.
     */
    enum NodeClassColumns {
        OPERATION("Operation"), NODECLASS_TYPE("Type"), NODECLASS_ID("ID");

        String label;

        NodeClassColumns(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Ordinals 1 and 3 (SOURCE_TYPE, TARGET_TYPE) contain TYPE and therefore get node class type
     * combo boxes, while ordinal 0 gets the operation combo.
     */
    enum NetworkColumns {
        OPERATION("Operation"), SOURCE_TYPE("Source Type"), SOURCE_ID("Source ID"),
        TARGET_TYPE("Target Type"), TARGET_ID("Target ID"),
        NETWORK_ID("ID");

        String label;

        NetworkColumns(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Ordinal 1 is the only TYPE column here; the node class ID and node ID columns stay free
     * text.
     */
    enum NodeColumns {
        OPERATION("Operation"), NODECLASS_TYPE("Node class type"),
        NODECLASS_ID("Node class ID"), NODE_ID("Node ID");

        String label;

        NodeColumns(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }


    /**
     * Each row is a mutable List of cell values indexed by column ordinal; the enum class supplies
     * both the column count and the header text.
     */
    private class DeltaEditorTableModel<K extends Enum<K>> extends AbstractTableModel {
        final List<List<Object>> list = new ArrayList<List<Object>>();
        final K[] keys;

        public DeltaEditorTableModel(Class<K> enumClass) {
            keys = enumClass.getEnumConstants();
        }

        public K[] getKeys() {
            return keys;
        }

        public List<Object> getRowData(int row) {
            // Returns the live row list, so callers that change it bypass the change events fired
            // by setValueAt.
            return list.get(row);
        }

        public void addRow(List<Object> rowData) {
            int row = list.size();
            list.add(rowData);
            // The insert event is fired after the list grows so the table can read the new row
            // when it repaints.
            fireTableRowsInserted(row, row);
        }

        public void removeRow(int row) {
            list.remove(row);
            fireTableRowsDeleted(row, row);
        }


        @Override
        public int getRowCount() {
            return list.size();
        }

        @Override
        public String getColumnName(int column) {
            return keys[column].toString();
        }

        @Override
        public int getColumnCount() {
            return keys.length;
        }

        @Override
        public Object getValueAt(int row, int column) {
            // A row shorter than the column count, or a row past the end, yields null rather than
            // an exception.
            return isValidIndex(row, column) ? list.get(row).get(column) : null;
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            // Writes to positions outside the stored data are silently ignored and fire no event.
            if (isValidIndex(row, column)) {
                list.get(row).set(column, aValue);
                fireTableCellUpdated(row, column);
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Every cell is editable, including operation and type cells, whose editors are the
            // combo boxes set up by the panel.
            return true;
        }


        private boolean isValidIndex(int row, int column) {
            if (row >= list.size()) {
                return false;
            }
            if (column >= list.get(row).size()) {
                return false;
            }
            return true;
        }

    }

    class DeltaEditorTablePanel<K extends Enum<K>> extends JPanel {
        final DeltaEditorTableModel<K> model;
        final JTable table;

        public DeltaEditorTablePanel(Class<K> enumClass) {
            super(new BorderLayout());
            model = new DeltaEditorTableModel<K>(enumClass);
            table = new JTable(model);
            // Column 0 is always the operation column in all three enums, so it gets the
            // ADD/REMOVE combo without checking names.
            Object[] operations = {DynamicOperation.ADD, DynamicOperation.REMOVE};
            createComboBoxTableColumn(0, operations);

            // Any constant whose name contains TYPE gets a combo of node class types at its
            // ordinal; this relies on ordinal equalling the column index, which holds because the
            // model builds its columns from the same enum in order.
            for (K k : model.getKeys()) {
                if (k.name().contains("TYPE")) {
                    createComboBoxTableColumn(k.ordinal(), HeaderListModel.getNodesetTypesWithSelect());
                }
            }
            add(table, BorderLayout.CENTER);

        }


        /**
         * One JComboBox instance serves as the editor for every row of the column, while a
         * separate renderer draws the stored value.
         */
        private void createComboBoxTableColumn(int columnIndex, Object[] items) {
            TableColumn col = table.getColumnModel().getColumn(columnIndex);
            JComboBox box = new JComboBox(items);
            box.setMaximumRowCount(12);
            col.setCellEditor(new DefaultCellEditor(box));
            col.setCellRenderer(new CreatePanel.ColumnComboboxRenderer(items));
        }

        public JTable getTable() {
            return table;
        }

        public void addRow() {
            // A new row gets one cell per column: the first item of the column's renderer when
            // that renderer is a JComboBox, otherwise an empty string.
            List<Object> list = new ArrayList<Object>(table.getColumnCount());
            for (int i = 0 ; i < table.getColumnCount() ; ++ i) {
                Object obj = "";
                TableCellRenderer renderer = table.getCellRenderer(0,i);
                if (renderer instanceof JComboBox) {
                    obj = ((JComboBox) renderer).getItemAt(0);
                }
                list.add(obj);
            }

            model.addRow(list);
        }

        public int getRowCount() {
            return model.getRowCount();
        }

        public List<Object> getRowData(int row) {
            return model.getRowData(row);
        }

        public void deleteSelectedRows() {
            int[] selectedRows = table.getSelectedRows();
            // Removing from the highest index down keeps the remaining indexes valid; with rows 1
            // and 3 selected, removing 1 first would shift old row 3 to 2 and the wrong row would
            // be removed.
            Arrays.sort(selectedRows);
            for (int i = selectedRows.length - 1; i >= 0; --i) {
                model.removeRow(selectedRows[i]);
            }
        }
    }


    /**
     * Panel with tables for entering node class, node and network add/remove operations.
     */
    private class DeltaEditorPanel extends JPanel {
        final JTabbedPane tabbedPane;
        final JButton newButton;
        final JButton deleteButton;
        /**
         * The three tables are created with the panel, which is why the constructor can place them
         * in tabs right away.
         */
        private DeltaEditorTablePanel<NodeColumns> nodeTable = new DeltaEditorTablePanel<NodeColumns>(NodeColumns.class);
        private DeltaEditorTablePanel<NodeClassColumns> nodeClassTable = new DeltaEditorTablePanel<NodeClassColumns>(NodeClassColumns.class);
        private DeltaEditorTablePanel<NetworkColumns> networkTable = new DeltaEditorTablePanel<NetworkColumns>(NetworkColumns.class);

        public DeltaEditorPanel() {
            super(new BorderLayout());
            tabbedPane = new JTabbedPane();
            tabbedPane.setBorder(new EmptyBorder(5, 5, 5, 5));
            tabbedPane.setTabPlacement(JTabbedPane.LEFT);
            // Tab order here fixes the indexes used by getSelectedTablePanel: 0 is node classes, 1
            // is nodes, 2 is networks.
            tabbedPane.addTab("Node Classes", createScrollPane(nodeClassTable.getTable()));
            tabbedPane.addTab("Nodes", createScrollPane(nodeTable.getTable()));
            tabbedPane.addTab("Networks", createScrollPane(networkTable.getTable()));

            newButton = new JButton(" New ");
            // New and Delete both act on whichever table's tab is currently shown.
            newButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getSelectedTablePanel().addRow();
                    DeltaEditorPanel.this.repaint();
                }
            });

            deleteButton = new JButton("Delete");
            deleteButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getSelectedTablePanel().deleteSelectedRows();
                    DeltaEditorPanel.this.repaint();
                }
            });

            add(tabbedPane, BorderLayout.CENTER);
            JPanel buttonsPanel = new JPanel();
            buttonsPanel.add(newButton);
            buttonsPanel.add(Box.createHorizontalStrut(10));
            buttonsPanel.add(deleteButton);
            add(buttonsPanel, BorderLayout.SOUTH);
        }

        /**
         * Maps the selected side tab to its table; an index outside 0 to 2, such as -1 when no tab
         * is selected, yields null.
         */
        private DeltaEditorTablePanel<?> getSelectedTablePanel() {
            DeltaEditorTablePanel<?> selectedPanel;
            switch (tabbedPane.getSelectedIndex()) {
                case 0:
                    selectedPanel = nodeClassTable;
                    break;
                case 1:
                    selectedPanel = nodeTable;
                    break;
                case 2:
                    selectedPanel = networkTable;
                    break;
                default:
                    selectedPanel = null;
                    break;
            }
            return selectedPanel;
        }

        private JScrollPane createScrollPane(JTable table) {
            table.setRowHeight(24);
            // This Swing client property stops cell editing when the table loses focus, so a value
            // still being typed is stored in the model before getDelta reads the rows.
            table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            JScrollPane scrollPane = new JScrollPane(table);
            table.setFillsViewportHeight(true);
            return scrollPane;
        }

        /**
         * Builds the delta in three passes, in a fixed order: node class rows, then node rows,
         * then network rows. The order matters because later passes only set an operation on a
         * node class whose operation is still NULL, so an explicit node class row must be applied
         * first.
         */
        public DeltaMetaNetwork getDelta() {
            DeltaMetaNetwork dmn = new DeltaMetaNetwork("sample", null);
            DeltaNodeset deltaNc;
            DeltaNodeset dncSource;
            DeltaNodeset dncTarget;
            List<Object> list;
            for (int i = 0; i < nodeClassTable.getRowCount(); ++i) {
                list = nodeClassTable.getRowData(i);
                // The ID and type cells are converted with toString; column 0 is cast to
                // DynamicOperation, which the operation combo box supplies.
                deltaNc = dmn.getOrCreateNodeset(list.get(NodeClassColumns.NODECLASS_ID.ordinal()).toString(),
                        list.get(NodeClassColumns.NODECLASS_TYPE.ordinal()).toString());
                deltaNc.setOperation((DynamicOperation)list.get(0));
            }

            for (int i = 0; i < nodeTable.getRowCount(); ++i) {
                list = nodeTable.getRowData(i);
                deltaNc = dmn.getOrCreateNodeset(list.get(NodeColumns.NODECLASS_ID.ordinal()).toString(),
                        list.get(NodeColumns.NODECLASS_TYPE.ordinal()).toString());
                // A node class touched only by node rows is marked MODIFY. With a row ADD for
                // class C of type T and a node row REMOVE n1 in C, C stays ADD and n1 gets REMOVE;
                // without the class row, C becomes MODIFY.
                if (deltaNc.getOperation() == DynamicOperation.NULL) {
                    deltaNc.setOperation(DynamicOperation.MODIFY);
                }

                dmn.getOrCreateNode(deltaNc, list.get(NodeColumns.NODE_ID.ordinal()).toString(),
                        (DynamicOperation) list.get(0));
            }

            DynamicOperation op;
            for (int i = 0; i < networkTable.getRowCount(); ++i) {
                list = networkTable.getRowData(i);
                op = (DynamicOperation)list.get(0);
                dncSource = dmn.getOrCreateNodeset(list.get(NetworkColumns.SOURCE_ID.ordinal()).toString(),
                        list.get(NetworkColumns.SOURCE_TYPE.ordinal()).toString());
                dncTarget = dmn.getOrCreateNodeset(list.get(NetworkColumns.TARGET_ID.ordinal()).toString(),
                        list.get(NetworkColumns.TARGET_TYPE.ordinal()).toString());
                // Only ADD network rows promote a still-NULL source or target node class to ADD;
                // REMOVE rows leave node class operations as they are.
                if (op == DynamicOperation.ADD) {
                    if (dncSource.getOperation() == DynamicOperation.NULL)
                        dncSource.setOperation(op);

                    if (dncTarget.getOperation() == DynamicOperation.NULL)
                        dncTarget.setOperation(op);
                }

                // The network takes the row's operation, set on whatever getOrCreateNetwork
                // returns for that ID and pair of node classes.
                dmn.getOrCreateNetwork(list.get(NetworkColumns.NETWORK_ID.ordinal()).toString(),
                        dncSource, dncTarget).setOperation(op);
            }

            return dmn;
        }


    }

}
