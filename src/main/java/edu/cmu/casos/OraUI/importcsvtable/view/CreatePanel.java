package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

public abstract class CreatePanel<Type> extends JPanel
{
    public static final String SELECT_ITEM = "<Select...>";
    /** List of objects held in the table. */
    protected List<Type> objects;
    /** Table that displays objects in progress. */
    protected JTable table;
    
    /** Buttons. */
    protected JButton newButton, clearButton;
    

    /** Header info. */
    protected ColumnListModel columnListModel;

    /**
     * Constructor that stores header information.
     * @param columnListModel Header info.
     */
    public CreatePanel(ColumnListModel columnListModel)
    {
        // This must be set before createControls(), because createControls() calls the abstract
        // createTableModel() while the subclass is still unconstructed. Overrides can rely on this
        // field but not on their own fields.
        this.columnListModel = columnListModel;
        createControls();
        layoutControls();
    }

    /** Creates controls */
    protected void createControls() {
        // The list is created before the table model so that a model reading it sees an empty list
        // rather than null.
        objects = new ArrayList();

        // Create table
        table = new JTable(createTableModel());
        // Ends a cell edit when the table loses focus, for example when New or Clear is clicked,
        // so the edited value is kept.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        
        // Buttons
        newButton = new JButton("New");
        newButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The argument is evaluated first, so createObject() runs even when update() fails
                // and the new object is then dropped.
                addObject(createObject());
                // The list is changed directly and no model event is fired here, so the table is
                // redrawn by hand.
                table.revalidate();
                table.repaint();
            }
        });
        clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                clear();
            }
        });
    }

    /** Clears objects held in the view or passed to controller */
    public void clear() {
        objects.clear();
        table.revalidate();
        table.repaint();
    }

    /** Lays out Swing controls. */
    protected void layoutControls() {
        table.setRowHeight(24);

        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(table);
        table.setFillsViewportHeight(true);
        WindowUtils.setOpaqueRecursive(scrollPane, false);
        add(WindowUtils.alignLeft(scrollPane), BorderLayout.CENTER);
        Box buttons = Box.createHorizontalBox();
        populateButtonBox(buttons);
        add(WindowUtils.wrapLeft(buttons), BorderLayout.SOUTH);
    }

    /**
     * Override to further populate a subclass's box.
     * @param buttonBox Box with buttons.
     */
    protected void populateButtonBox(Box buttonBox) {
        buttonBox.add(newButton);
        buttonBox.add(clearButton);
    }

    /**
     * Creates a table model.
     * @return The table model.
     */
    public abstract TableModel createTableModel();

    /**
     * Creates an object to be inserted in the table.
     * @return An object
     */
    public abstract Type createObject();

    /**
     * Removes the object from the table list.
     * @param row Row of object to be removed. Out-of-range values are ignored.
     */
    public void removeObject(int row)
    {
        // Negative or too-large rows do nothing, including -1, which JTable reports when nothing
        // is selected.
        if(row < 0 || row >= objects.size()) return;
        objects.remove(row);
        table.revalidate();
        table.repaint();
    }

    /**
     * Store a list of objects of type, have set from controls.
     * @param columnList Column list of objects to be held.
     */
    public abstract void populate(List<Column> columnList);

    /**
     * Gets the list of objects.
     * @return The list of objects.
     */
    public List<Type> getObjects() {
        // Returns the live list, so changes to it show up in the table.
        return objects;
    }

    /**
     * Insert object into current list. Only add if data collected from controls
     * passes validator.
     * @param object Object to be added.
     */
    public void addObject(Type object) {
        if(update()) objects.add(object);
    }


    /**
     * Validates before it populates, so populate() only sees columns that passed. Any exception,
     * including one from populate(), shows a dialog and returns false.
     */
    public boolean update() {
        try{
            List<Column> columnList = columnListModel.getColumnList();
            validate(columnList);
            populate(columnList);
            return true;
        } catch(Exception exc) {
            JOptionPane.showMessageDialog(this, exc.getMessage(), "Incomplete Nodeset Information", JOptionPane.ERROR_MESSAGE);
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * Validates the node columns: each needs a nodeset name and class, and
     * at least one node column is required.
     * @throws Exception if validation errors occur.
     */
    protected void validate(List<Column> columnList) throws Exception {
        // Stops at the first bad node column and never checks attribute columns. An empty list
        // fails on the final check.
        int totalNodeColumns = 0;
        for(Column column : columnList) {
            if(column.isNode()) {
                totalNodeColumns++;
                if(column.getNodesetName() == null || column.getNodesetName().isEmpty()) {
                    throw new Exception(
                            "Please specify a nodeset name for the column: " + column.getHeader().getName());
                }

                // A null type or the placeholder (in any case) means no class was picked.
                if(column.getNodesetType() == null || column.getNodesetType().equalsIgnoreCase(SELECT_ITEM)) {
                    throw new Exception(
                            "Please specify a nodeset class for the column: " + column.getHeader().getName());
                }
            }
        }
        if(totalNodeColumns == 0) throw new Exception("Please specify at least one Node column.");
    }

    /**
     * Creates a combo box for columns, with SELECT_ITEM item added first.
     * @param columnList Column list to be added to combo box.
     * @return Combo box for columns.
     */
    protected JComboBox createColumnComboBox(List<Column> columnList) {
        JComboBox comboBox = new JComboBox();
        // The placeholder comes first, so the column at list index i sits at combo index i + 1;
        // list index 2 is combo index 3.
        comboBox.addItem(SELECT_ITEM);
        for(Column column : columnList)
            comboBox.addItem(column.getHeader().getName());
        return comboBox;
    }

    /**
     * Creates a nodeset type combo box (for creating controls).
     * @param dynamic True if dynamic, false otherwise.
     * @return Combo box of nodeset types.
     */
    protected JComboBox createNodesetTypeComboBox(boolean dynamic) {
        JComboBox comboBox = new JComboBox();
        comboBox.addItem(SELECT_ITEM);
        OrganizationFactory.NodesetType[] nodesetTypes = OrganizationFactory.NodesetType.getCanonicalTypes(dynamic);
        for(OrganizationFactory.NodesetType nodesetType : nodesetTypes) {
            comboBox.addItem(nodesetType.toString());
        }
        return comboBox;
    }
    

    /**
     * Filters the column by those with values.
     * @param columnList List to be filtered.
     * @return Columns with values.
     */
    protected List<Column> getValuesColumns(List<Column> columnList) {
        // Returns the given list itself, not a copy; subclasses override this to narrow it.
        return columnList;
    }

    /**
     * Filters the column by those that could have a weight attribute column associated.
     * @param columnList List to be filtered.
     * @return Columns that could be associated with weights.
     */
    protected List<Column> getWeightColumns(List<Column> columnList) {
        return columnList;
    }

    /**
     * Filters the column by those that are valid nodes.
     * @param columnList List to be filtered.
     * @return Columns that could be nodes.
     */
    protected List<Column> getNodesetColumns(List<Column> columnList) {
        // Keeps node columns in their original order.
        List<Column> nodesetColumns = new ArrayList();
        for(Column column : columnList)
            if(column.isNode()) nodesetColumns.add(column);
        return nodesetColumns;
    }

    /** Combo box renderer listing column names. */
    public static class ColumnComboboxRenderer extends TableUtils.ColumnComboboxRenderer
    {
        /**
         * Constructor that populates combo boxes with column list.
         * @param columnList List of columns from which to populate combo boxes.
         */
        public ColumnComboboxRenderer(List<Column> columnList)
        {
            // Same layout as createColumnComboBox: placeholder first, then names, so indices are
            // offset by one.
            addItem(SELECT_ITEM);
            for(Column column : columnList)
                addItem(column.getHeader().getName());
        }

        /**
         * Constructor that takes packed list of objects.
         * @param objects Objects to be put into the drop-down.
         */
        public ColumnComboboxRenderer(Object[] objects)
        {
            // No placeholder is added here.
            super(objects);
        }
    }
}
