/*
 * Builds a dialog that applies transformations to meta-networks picked in a tree on the left, with
 * transformation settings in a tabbed pane on the right. Each change of tree selection merges the
 * types of the selected meta-networks and repopulates the tabs with them. On Transform, validation
 * asks for a selection and a non-empty task list. The user then chooses whether to work on copies,
 * and the meta-networks, the task list built from the currently selected tab and an optional
 * factory go to the dataset controller. This class adds two tabs: an editor whose three tables of
 * rows become one DeltaMetaNetwork of added and removed nodesets, nodes and networks, and a panel
 * of other options gathered into MiscParameters.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.CasosIconManager;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.gui.controls.date.DatePatternSelector;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.ora.OraMenuIcons;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.AbstractCreatePanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Holds only the tree and the tabbed pane as state; each public getter reads from or returns one
 * of them, so results reflect the controls at the moment of the call.
 */
public class DynamicMetaNetworkTransformDialog extends OkayCancelCasosDialog
{
    private final OraController oraController;
    private final MetaNetworkTreeSelector tree = new MetaNetworkTreeSelector();
    private final TransformationTabbedPane tabbedPane;

    public DynamicMetaNetworkTransformDialog(OraController oraController)
    {
        super(oraController.getOraFrame(), oraController.getPreferencesModel());
        this.oraController = oraController;

        this.tabbedPane = new TransformationTabbedPane(oraController);

        // Every selection change rebuilds the union of the selected meta-networks' types and
        // refills the tabs from it.
        this.tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                tabbedPane.populate(getSelectedMetaMatrixTypes());
            }
        });

        setTitle("Transform Meta-Networks");
        setOkayButtonText("Transform");
        setCloseAfterOkay(false);
        layoutControls();

        // Checks the two inputs that run needs; on a failure it shows why and returns false.
        setValidateListener(new ValidateListener()
        {
            public boolean validate()
            {
                if (getSelectedMetaMatrixList().isEmpty())
                {
                    JOptionPane.showMessageDialog(DynamicMetaNetworkTransformDialog.this, "<html>Please select at least one meta-network.",
                            "No Meta-Network Selected", JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // The task list holds only the settings of the selected tab, so this check depends
                // on which tab is showing, not on settings made in other tabs.
                if (getTransformTaskList().isEmpty())
                {
                    JOptionPane.showMessageDialog(DynamicMetaNetworkTransformDialog.this, "<html>Please select at least one transformation.",
                            "No Transformation Selected", JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                return true;
            }
        });

        addOkayButtonListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                run();
            }
        });
    }

    protected void run()
    {
        // Cancel or closing the prompt aborts with nothing changed. Yes supplies a factory for new
        // meta-networks. No leaves the factory null.
        int option = MetaMatrixTransformDialog.promptMakeCopy(this);

        if (option == JOptionPane.CANCEL_OPTION)
        {
            return;
        }

        TransformMetaMatrix.MetaMatrixFactory factory = null;


        if (option == JOptionPane.YES_OPTION)
        {
            factory = MetaMatrixTransformDialog.createTransformMetaMatrixFactory(oraController);
        }

        // The task list is rebuilt here from the controls, so it reflects the tab selected when
        // Transform was pressed; the factory may still be null.
        oraController.getDatasetController().transformMetaNetworks(this, getSelectedMetaMatrixList(), getTransformTaskList(), factory);
    }

    public List<MetaMatrix> getSelectedMetaMatrixList()
    {
        return tree.getSelectedMetaMatrixList();
    }

    /**
     * Get the meta-matrix types of the selected meta-matrices.
     *
     * @return MetaMatrixUnionTypes, or empty types if the meta-matrices aren't compatible.
     */
    public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes()
    {
        UnionMetaMatrix.MetaMatrixUnionTypes inputTypes = null;
        try
        {
            // Building the union throws when the selected meta-networks cannot be combined; the
            // exception's message is shown and empty types are returned, so callers such as the
            // tree listener still get a value.
            inputTypes = new UnionMetaMatrix.MetaMatrixUnionTypes(getSelectedMetaMatrixList());
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(DynamicMetaNetworkTransformDialog.this, "<html>The meta-networks are not compatible:<br>" + e.getMessage(),
                    "Incompatible Meta-Networks", JOptionPane.ERROR_MESSAGE);
            inputTypes = new UnionMetaMatrix.MetaMatrixUnionTypes();
        }

        return inputTypes;
    }

    public TransformMetaMatrix.TaskList getTransformTaskList()
    {
        return tabbedPane.getTransformTaskList();
    }

    @Override
    public void setVisible(boolean b)
    {
        if (b)
        {
            // On each showing, the tree is rebuilt from the current dynamic meta-networks and
            // preselects what the dataset model has selected, so changes made while the dialog was
            // hidden appear.
            tree.initialize(oraController.getDatasetModel().getDynamicMetaMatrixList());
            tree.select(oraController.getDatasetModel().getSelectedDynamicMetaMatrixList(), oraController.getDatasetModel().getSelectedMetaMatrixList());
        }
        super.setVisible(b);
    }

    public MatrixTransformWindow.TabbedPane getParameterPane()
    {
        return tabbedPane;
    }


    /**
     * These accessors let callers read the two tabs defined here without going through the task
     * list.
     */
    public boolean isSelectedOperations()
    {
        return tabbedPane.isSelectedOperations();
    }

    public DeltaMetaNetwork getOperationsDelta()
    {
        return tabbedPane.getDelta();
    }

    public boolean isSelectedMisc()
    {
        return tabbedPane.isSelectedMisc();
    }

    public TransformMetaMatrix.MiscParameters getMiscTransform()
    {
        return tabbedPane.getMiscParameters();
    }

    private void layoutControls()
    {
        // The tree takes a quarter of the width, the tabs fill the rest, and the single row fills
        // the height.
        double col[][] =
                {
                        {0.25, TableLayout.FILL}, // Columns
                        {TableLayout.FILL}
                };
        TableLayout layout = new TableLayout(col);
        layout.setHGap(5);
        JPanel panel = new JPanel(layout);
        panel.add(tree, "0,0");
        panel.add(tabbedPane, "1,0");

        setCenterComponent(panel);
    }


    protected void setDefaultBounds()
    {
        setBounds(0, 0, 750, 500);
    }

    /**
     * Table model whose columns are the constants of enum K in declaration order, so a constant's
     * ordinal is its column index and its toString is the header. Each row is a mutable list of
     * cell values; a row may be shorter than the column count, and cells past its end read as null
     * and ignore writes.
     */
    public static class DeltaEditorTableModel<K extends Enum<K>> extends AbstractTableModel
    {
        final List<List<Object>> list = new ArrayList<List<Object>>();
        final K[] keys;

        public DeltaEditorTableModel(Class<K> enumKeys)
        {
            // getEnumConstants returns the constants in declaration order, which fixes the column
            // order.
            keys = enumKeys.getEnumConstants();
        }

        public K[] getKeys()
        {
            return keys;
        }

        /**
         * Returns the row's own list, so changing it alters the table without firing any event.
         */
        public List<Object> getRowData(int row)
        {
            return list.get(row);
        }

        public void addRow(List<Object> rowValue)
        {
            // The new row's index is the old size; adding to a 3-row model inserts at index 3 and
            // fires for 3..3.
            int pos = list.size();
            list.add(rowValue);
            fireTableRowsInserted(pos, pos);
        }

        public void removeRow(int row)
        {
            list.remove(row);
            fireTableRowsDeleted(row, row);
        }

        public void removeAllRows()
        {
            list.clear();
            fireTableDataChanged();
        }


        public int getRowCount()
        {
            return list.size();
        }

        public String getColumnName(int columnIndex)
        {
            return keys[columnIndex].toString();
        }

        public int getColumnCount()
        {
            return keys.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            return isValidIndex(rowIndex, columnIndex) ? list.get(rowIndex).get(columnIndex) : null;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            if (isValidIndex(rowIndex, columnIndex))
            {
                list.get(rowIndex).set(columnIndex, aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
            }
        }

        /**
         * Every cell is editable, including the operation and class columns, which get combo-box
         * editors from the panel.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return true;
        }

        private boolean isValidIndex(int rowIndex, int columnIndex)
        {
            if (rowIndex >= list.size()) return false;
            if (columnIndex >= list.get(rowIndex).size()) return false;
            return true;
        }
    }

    /**
     * Wraps one model in a JTable and installs combo-box editors: column 0 picks ADD or REMOVE,
     * and each column whose enum name contains TYPE picks a nodeset type.
     */
    public static class DeltaEditorTablePanel<K extends Enum<K>> extends JPanel
    {
        final DeltaEditorTableModel<K> model;
        final JTable table;

        public DeltaEditorTablePanel(Class<K> enumKeys)
        {
            super(new BorderLayout());
            model = new DeltaEditorTableModel<K>(enumKeys);
            table = new JTable(model);
            table.setRowSelectionAllowed(false);
            TableUtils.setDefaultSettings(table);

            // Column 0 is taken to be the operation; each column enum in this file declares
            // OPERATION first, and getDelta casts cell 0 to DynamicOperation.
            createComboBoxTableColumn(0, new Object[]{DynamicOperation.ADD, DynamicOperation.REMOVE});

            // The ordinal doubles as the column index; for NetworkColumns, SOURCE_TYPE (1) and
            // TARGET_TYPE (3) get nodeset-type combos, while the ID columns stay plain text.
            for (Enum<K> key : model.getKeys())
            {
                if (key.name().contains("TYPE"))
                {
                    createComboBoxTableColumn(key.ordinal(), HeaderListModel.getNodesetTypesWithSelect());
                }
            }

            add(table, BorderLayout.CENTER);
        }

        private void createComboBoxTableColumn(int column, Object[] list)
        {
            TableColumn tableColumn = table.getColumnModel().getColumn(column);

            JComboBox comboBox = new JComboBox(list);
            comboBox.setMaximumRowCount(12);
            tableColumn.setCellEditor(new DefaultCellEditor(comboBox));
            // The renderer gets the same item array as the editor.
            tableColumn.setCellRenderer(new AbstractCreatePanel.ColumnComboboxRenderer(list));
        }

        public JTable getTable()
        {
            return table;
        }

        public void addRow()
        {
            // Builds one starting value per table column.
            List<Object> rowValues = new ArrayList<Object>(table.getColumnCount());
            for (int i = 0; i < table.getColumnCount(); i++)
            {
                Object value = "";
                // JTable picks the renderer by column, so any row index works; row 0 is used so
                // this also works on an empty table. When that renderer is a JComboBox, the cell
                // starts at its first item; otherwise it starts as an empty string.
                TableCellRenderer renderer = table.getCellRenderer(0, i);
                if (renderer instanceof JComboBox)
                {
                    value = ((JComboBox) renderer).getItemAt(0);
                }
                rowValues.add(value);
            }

            model.addRow(rowValues);
        }

        public int getRowCount()
        {
            return model.getRowCount();
        }

        public List<Object> getRowData(int row)
        {
            return model.getRowData(row);
        }

        public void deleteSelectedRows()
        {
            // Rows are removed from the highest index down, so each removal leaves the indices
            // still to be removed unchanged; with rows 2 and 5 selected, 5 goes first, then 2.
            int selectedRows[] = table.getSelectedRows();
            Arrays.sort(selectedRows);
            for (int i = selectedRows.length - 1; i >= 0; i--)
            {
                model.removeRow(selectedRows[i]);
            }
        }

        public void deleteAllRows()
        {
            model.removeAllRows();
        }
    }

    /**
     * Three table panels on tabs with shared New, Delete and Clear buttons that act on whichever
     * tab is showing; getDelta turns the rows of all three tables into one DeltaMetaNetwork.
     */
    public static class DeltaEditorPanel extends JPanel
    {
        final JTabbedPane tabbedPane;
        final JButton newButton;
        final JButton deleteButton;
        final JButton clearButton;

        private DeltaEditorTablePanel<NodeColumns> nodeTable = new DeltaEditorTablePanel<NodeColumns>(NodeColumns.class);
        private DeltaEditorTablePanel<NodesetColumns> nodeClassTable = new DeltaEditorTablePanel<NodesetColumns>(NodesetColumns.class);
        private DeltaEditorTablePanel<NetworkColumns> networkTable = new DeltaEditorTablePanel<NetworkColumns>(NetworkColumns.class);


        public DeltaEditorPanel()
        {
            super(new BorderLayout());
            {
                tabbedPane = new JTabbedPane();
                // The tab order Nodesets, Nodes, Networks must match the index mapping in
                // getSelectedTablePanel.
                tabbedPane.addTab("Nodesets", CasosIconManager.getSmallIcon(OraMenuIcons.NODE_CLASS), createScrollPane(nodeClassTable.getTable()));
                tabbedPane.addTab("Nodes", createScrollPane(nodeTable.getTable()));
                tabbedPane.addTab("Networks", CasosIconManager.getSmallIcon(OraMenuIcons.NETWORK), createScrollPane(networkTable.getTable()));
            }

            newButton = new JButton(" New ");
            newButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    getSelectedTablePanel().addRow();
                    repaint();
                }
            });
            deleteButton = new JButton("Delete");
            deleteButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    getSelectedTablePanel().deleteSelectedRows();
                    repaint();
                }
            });
            clearButton = new JButton("Clear");
            clearButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    getSelectedTablePanel().deleteAllRows();
                    repaint();
                }
            });

            add(tabbedPane, BorderLayout.CENTER);
            add(WindowUtils.wrapLeft(newButton, 3, deleteButton, 3, clearButton), BorderLayout.SOUTH);
        }

        private DeltaEditorTablePanel<?> getSelectedTablePanel()
        {
            // Maps the tab index to its table; an index outside 0..2, such as -1 with no tab
            // selected, gives null.
            int selected = tabbedPane.getSelectedIndex();
            if (selected == 0) return nodeClassTable;
            if (selected == 1) return nodeTable;
            if (selected == 2) return networkTable;
            return null;
        }

        private JScrollPane createScrollPane(JTable table)
        {
            TableUtils.setDefaultSettings(table);
            JScrollPane pane = new JScrollPane(table);
            // Makes the table as tall as the scroll pane even with few rows, so the empty area
            // below the rows belongs to the table.
            table.setFillsViewportHeight(true);
            return pane;
        }

        public DeltaMetaNetwork getDelta()
        {
            // Nodesets are read first, so operations set explicitly there are in place before the
            // node and network loops, which only fill in operations that are still NULL.
            final DeltaMetaNetwork delta = new DeltaMetaNetwork("sample", null);

            for (int i = 0; i < nodeClassTable.getRowCount(); i++)
            {
                List<Object> data = nodeClassTable.getRowData(i);
                // ID and class cells are turned into strings with toString; a cell that was never
                // edited still holds the value addRow put there.
                delta.getOrCreateNodeset(data.get(NodesetColumns.NODESET_ID.ordinal()).toString(),
                        data.get(NodesetColumns.NODESET_TYPE.ordinal()).toString()).setOperation((DynamicOperation) data.get(0));
            }

            for (int i = 0; i < nodeTable.getRowCount(); i++)
            {
                List<Object> data = nodeTable.getRowData(i);
                DeltaNodeset nodeset = delta.getOrCreateNodeset(
                        data.get(NodeColumns.NODECLASS_ID.ordinal()).toString(),
                        data.get(NodeColumns.NODECLASS_TYPE.ordinal()).toString());
                // A nodeset whose operation is still NULL after the Nodesets tab is marked MODIFY;
                // one already set there, for example to REMOVE, keeps its operation.
                if (nodeset.getOperation() == DynamicOperation.NULL)
                {
                    nodeset.setOperation(DynamicOperation.MODIFY);
                }

                // The node gets its own row's operation from cell 0.
                delta.getOrCreateNode(nodeset, data.get(NodeColumns.NODE_ID.ordinal()).toString(), (DynamicOperation) data.get(0));
            }

            for (int i = 0; i < networkTable.getRowCount(); i++)
            {
                List<Object> data = networkTable.getRowData(i);

                DynamicOperation operation = (DynamicOperation) data.get(0);
                DeltaNodeset source = delta.getOrCreateNodeset(
                        data.get(NetworkColumns.SOURCE_ID.ordinal()).toString(),
                        data.get(NetworkColumns.SOURCE_TYPE.ordinal()).toString());
                DeltaNodeset target = delta.getOrCreateNodeset(
                        data.get(NetworkColumns.TARGET_ID.ordinal()).toString(),
                        data.get(NetworkColumns.TARGET_TYPE.ordinal()).toString());

                // Only ADD passes to endpoint nodesets whose operation is still NULL, and a REMOVE
                // row leaves them as they are. For example, adding a network between two nodesets
                // named only in this row marks both ADD, while one already marked MODIFY by a node
                // row stays MODIFY.
                if (operation == DynamicOperation.ADD)
                {
                    if (source.getOperation() == DynamicOperation.NULL)
                    {
                        source.setOperation(operation);
                    }
                    if (target.getOperation() == DynamicOperation.NULL)
                    {
                        target.setOperation(operation);
                    }
                }

                // The row's operation is set on whatever getOrCreateNetwork returns for this ID
                // and these endpoints.
                String networkId = data.get(NetworkColumns.NETWORK_ID.ordinal()).toString();
                delta.getOrCreateNetwork(
                        networkId,
                        source,
                        target).setOperation(operation);
            }

            return delta;
        }
    }

    /**
     * Collects optional changes, each behind a checkbox, into MiscParameters; the
     * remove-properties selector has nothing to choose until populate supplies property IDs.
     */
    public static class MiscTransformPanel extends JPanel
    {
        private final JCheckBox changeKeyframeIdsToDates = new JCheckBox("Change keyframe names to date pattern:");
        private final DatePatternSelector keyframeDateFormatComboBox = new DatePatternSelector();

        private final JCheckBox setImageFolderName = new JCheckBox("Set image folder name:");
        private final JTextField imageFolderName = new JTextField();

        private final AttributeTransform retainNodesMatchingAttribute = new AttributeTransform("Retain only nodes from this class that match: ");

        private final JCheckBox removeProperties = new JCheckBox("Remove node properties:", false);
        private final CheckboxItemSelector<String> removeNodePropertiesSelector = new CheckboxItemSelector<String>(BorderLayout.EAST);

        public MiscTransformPanel(OraController oraController)
        {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            int vGap = 10;

            WindowUtils.VerticalBoxPanel box = new WindowUtils.VerticalBoxPanel();
            box.alignLeft(new ButtonLabeledComponent(changeKeyframeIdsToDates, keyframeDateFormatComboBox));
            box.strut(vGap);
            box.alignLeft(new ButtonLabeledComponent(setImageFolderName, imageFolderName));
            box.strut(vGap);
            box.alignLeft(retainNodesMatchingAttribute);
            box.strut(vGap);
            add(box, BorderLayout.NORTH);


            // The selector starts disabled, matching removeProperties, which is created unchecked.
            ButtonTriggerEnable.Create(removeProperties, removeNodePropertiesSelector);
            removeNodePropertiesSelector.setEnabled(false);

            WindowUtils.VerticalBoxPanel removeBox = new WindowUtils.VerticalBoxPanel();
            removeBox.alignLeft(removeProperties);
            removeBox.strut(3);
            removeBox.indentLeft(removeNodePropertiesSelector, 25);
            add(removeBox, BorderLayout.CENTER);
        }

        /**
         * Loads the selector's items; TransformationTabbedPane calls this with the union's
         * attribute IDs on every tree selection change.
         */
        public void populate(Collection<String> propertyIds)
        {
            removeNodePropertiesSelector.initialize(propertyIds);
        }

        public TransformMetaMatrix.MiscParameters getTransform()
        {
            // Options whose checkbox is off stay as MiscParameters creates them; only checked ones
            // are enabled and given values.
            TransformMetaMatrix.MiscParameters parameters = new TransformMetaMatrix.MiscParameters();

            if (changeKeyframeIdsToDates.isSelected())
            {
                parameters.changeKeyframeIdsToDate.enabled = true;
                parameters.changeKeyframeIdsToDate.value = keyframeDateFormatComboBox.getDateFormat();
            }

            if (setImageFolderName.isSelected())
            {
                parameters.setImageFolderName.enabled = true;
                parameters.setImageFolderName.value = imageFolderName.getText();
            }

            // isEnabled here is AttributeTransform's override and reports its checkbox, not
            // whether the component is enabled.
            if (retainNodesMatchingAttribute.isEnabled())
            {
                parameters.retainNodesByAttribute.enabled = true;
                parameters.retainNodesByAttribute.value.nodesetType = retainNodesMatchingAttribute.getNodesetType();
                parameters.retainNodesByAttribute.value.attributeId = retainNodesMatchingAttribute.getAttributeId();
                parameters.retainNodesByAttribute.value.attributeValue = retainNodesMatchingAttribute.getAttributeValue();
            }

            if (removeProperties.isSelected())
            {
                parameters.removeProperties.enabled = true;

                // When every listed property is checked, one remove-all flag is set instead of a
                // list. With 3 properties listed, checking all 3 sets the flag and checking 2 adds
                // just those 2 IDs. With no properties listed, 0 equals 0 and the flag is set.
                if (removeNodePropertiesSelector.getItemCount() == removeNodePropertiesSelector.getSelectedCount())
                {
                    parameters.removeProperties.value.removeAllPropertiesFromAllNodesets = true;
                }
                else
                {
                    parameters.removeProperties.value.removeOnlyThesePropertyIds.addAll(removeNodePropertiesSelector.getSelectedItems());
                }
            }

            return parameters;
        }
    }

    /**
     * A checkbox row with a nodeset class, plus an indented row with an attribute ID and a value;
     * ButtonTriggerEnable ties the three inputs to the checkbox.
     */
    private static class AttributeTransform extends Box
    {
        private JCheckBox enableCheckbox = new JCheckBox();
        private JComboBox<NodesetType> nodesetSelector = new JComboBox<NodesetType>(NodesetType.getCanonicalTypes(false));
        private JTextField attributeId = new JTextField();
        private JTextField attributeValue = new JTextField();

        public AttributeTransform(String labelText)
        {
            super(BoxLayout.Y_AXIS);

            enableCheckbox.setText(labelText);
            Box row1 = Box.createHorizontalBox();
            {
                row1.add(enableCheckbox);
                row1.add(Box.createHorizontalStrut(3));
                row1.add(nodesetSelector);
            }
            add(row1);
            add(Box.createVerticalStrut(5));
            Box row2 = Box.createHorizontalBox();
            {
                row2.add(new LabeledComponent("having an Attribute ID:", attributeId));
                row2.add(Box.createHorizontalStrut(3));
                row2.add(new LabeledComponent("with value:", attributeValue));
                row2.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
            }
            add(row2);

            ButtonTriggerEnable.Create(enableCheckbox, nodesetSelector, attributeId, attributeValue);
        }

        /**
         * Overrides Component.isEnabled, so any caller asking whether this Box is enabled gets the
         * checkbox state instead.
         */
        public boolean isEnabled()
        {
            return enableCheckbox.isSelected();
        }

        public NodesetType getNodesetType()
        {
            Object selected = nodesetSelector.getSelectedItem();
            // No selection maps to NodesetType.Unknown rather than null.
            return selected == null ? NodesetType.Unknown : (NodesetType) selected;
        }

        public String getAttributeId()
        {
            return attributeId.getText();
        }

        public String getAttributeValue()
        {
            return attributeValue.getText();
        }
    }

    /**
     * Same layout as AttributeTransform, except that its second row is a file chooser for a
     * merge-list; it reports its checkbox, the chosen nodeset class and the filename.
     */
    private static class NodesetMergelistTransform extends Box
    {
        private JCheckBox enableCheckbox = new JCheckBox();
        private JComboBox<NodesetType> nodesetSelector = new JComboBox<NodesetType>(NodesetType.getCanonicalTypes(false));
        private CasosFileChooserTextField fileChooser;

        public NodesetMergelistTransform(OraController oraController)
        {
            super(BoxLayout.Y_AXIS);

            fileChooser = new CasosFileChooserTextField(oraController);

            enableCheckbox.setText("Apply a merge-list to each nodeset of class:");
            Box row1 = Box.createHorizontalBox();
            {
                row1.add(enableCheckbox);
                row1.add(Box.createHorizontalStrut(3));
                row1.add(nodesetSelector);
            }
            add(row1);
            add(Box.createVerticalStrut(5));
            fileChooser.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
            fileChooser.setLabel("Merge-list:");
            add(fileChooser);
        }

        /**
         * Like AttributeTransform.isEnabled, this returns the checkbox state in place of the
         * component's enabled state.
         */
        public boolean isEnabled()
        {
            return enableCheckbox.isSelected();
        }

        public NodesetType getNodesetType()
        {
            Object selected = nodesetSelector.getSelectedItem();
            return selected == null ? NodesetType.Unknown : (NodesetType) selected;
        }

        public String getMergeListFilename()
        {
            return fileChooser.getFilename();
        }
    }

    /**
     * Declaration order is the network table's column order. The model uses ordinals as column
     * indices, getDelta reads cells by ordinal and casts cell 0 to an operation, and the constants
     * named with TYPE get class combos.
     */
    enum NetworkColumns
    {
        OPERATION("Operation"),
        SOURCE_TYPE("Source Class"),
        SOURCE_ID("Source Name"),
        TARGET_TYPE("Target Class"),
        TARGET_ID("Target Name"),
        NETWORK_ID("Network ID");

        String label;

        NetworkColumns(String label)
        {
            this.label = label;
        }

        /**
         * The label becomes the column header through DeltaEditorTableModel.getColumnName.
         */
        public String toString()
        {
            return label;
        }
    }

    /**
     * Column order of the Nodesets tab, bound by the same ordinal rules as NetworkColumns.
     */
    enum NodesetColumns
    {
        OPERATION("Operation"),
        NODESET_TYPE("Nodeset Class"),
        NODESET_ID("Nodeset ID");

        String label;

        NodesetColumns(String label)
        {
            this.label = label;
        }

        public String toString()
        {
            return label;
        }
    }

    /**
     * Column order of the Nodes tab; NODECLASS_TYPE contains TYPE, so it gets the nodeset-class
     * combo.
     */
    enum NodeColumns
    {
        OPERATION("Operation"),
        NODECLASS_TYPE("Nodeset Class"),
        NODECLASS_ID("Nodeset ID"),
        NODE_ID("Node ID");

        String label;

        NodeColumns(String label)
        {
            this.label = label;
        }

        public String toString()
        {
            return label;
        }
    }

    /**
     * Extends the base transform pane with two more tabs and builds the task list from whichever
     * tab is selected.
     */
    public static class TransformationTabbedPane extends MatrixTransformWindow.TabbedPane
    {
        private final DeltaEditorPanel deltaEditorPanel = new DeltaEditorPanel();
        private final MiscTransformPanel miscTransformPanel;

        TransformationTabbedPane(OraController oraController)
        {
            WindowUtils.setOpaqueRecursive(deltaEditorPanel, false);

            miscTransformPanel = new MiscTransformPanel(oraController);
            WindowUtils.setOpaqueRecursive(miscTransformPanel, false);

            // These two tabs are appended after any tabs the base pane holds; isSelectedOperations
            // and isSelectedMisc identify them by index 3 and 4.
            addTab("Add/Remove", deltaEditorPanel);
            addTab("Other", miscTransformPanel);
        }

        @Override
        public void populate(UnionMetaMatrix.MetaMatrixUnionTypes union)
        {
            // The base pane is filled first, then the misc panel gets the union's attribute IDs
            // for its property selector.
            super.populate(union);
            miscTransformPanel.populate(union.getAttributeIds());
        }

        public boolean isSelectedOperations()
        {
            return getSelectedIndex() == 3;
        }

        public boolean isSelectedMisc()
        {
            return getSelectedIndex() == 4;
        }

        public DeltaMetaNetwork getDelta()
        {
            return deltaEditorPanel.getDelta();
        }

        public TransformMetaMatrix.MiscParameters getMiscParameters()
        {
            return miscTransformPanel.getTransform();
        }

        public TransformMetaMatrix.TaskList getTransformTaskList()
        {
            // Only one part of the list is set, chosen by the selected tab in this order: graph,
            // then meta-matrix or reduced form, then Add/Remove, then Other. Settings on tabs that
            // are not showing are ignored, and if no tab matches, the list is returned as
            // constructed.
            TransformMetaMatrix.TaskList list = new TransformMetaMatrix.TaskList();

            if (super.isSelectedGraph())
            {
                list.graphParameters = super.getParameters();
                list.selectedGraphIds = super.getSelectedGraphIds();
            }
            else if (super.isSelectedMetaMatrix() || super.isSelectedReducedForm())
            {
                list.metaMatrixParameters = super.getParameters();
            }
            else if (isSelectedOperations())
            {
                list.deltaParameters = getDelta();
            }
            else if (isSelectedMisc())
            {
                list.miscParameters = getMiscParameters();
            }
            return list;
        }
    }
}
