package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.dataimport.table.script.TableImportScript.Column;
import edu.cmu.casos.dataimport.table.script.TableImportScript.NodeColumn;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.NodesetType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * Wrapper for a table with new and clear buttons.
 */
public abstract class AbstractCreatePanel<Type> extends JPanel {
    /**
     * Placeholder shown first in every combo box, meaning nothing has been chosen yet.
     */
    public final static String SELECT_ITEM = "Select...";
    protected final JComponent parent;
    protected List<Type> objects;
    protected JTable table;
    protected JScrollPane scrollPane;
    protected JButton newButton;
    protected JButton clearButton;

    public AbstractCreatePanel() {
        this(null);
    }

    /**
     * Constructor sets up the controls to house the list of objects of type Type and optionally add or remove them.
     *
     * @param parent (optional) parent of this panel in case we need to resize/repaint this container
     */
    public AbstractCreatePanel(JComponent parent) {
        this.parent = parent;
        // Controls must exist before layoutControls() places the table and buttons.
        createControls();
        layoutControls();
    }

    public void setNewButtonText(String text) {
        newButton.setText(text);
    }

    public void setClearButtonText(String text) {
        clearButton.setText(text);
    }

    protected void createControls() {
        objects = new ArrayList<Type>();
        table = new JTable(createTableModel());
        // Stops an in-progress cell edit when the table loses focus. Without it, a typed value
        // could be lost when the user clicks New, Clear or a wizard button.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With row and column selection both disabled, clicking a cell highlights no row or
        // column.
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);

        newButton = new JButton("New");
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // createObject() may return null, for example when the user backs out, and then
                // nothing is added.
                Type object = createObject();
                if (object != null)
                    addObject(object);
            }
        });
        clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clear();
            }
        });

    }

    public void clear() {
        objects.clear();
        resizeAndRepaint();
    }

    protected void layoutControls() {
        TableUtils.setRowHeightWhenFontChanges(table);
        setLayout(new BorderLayout());

        scrollPane = new JScrollPane(table);
        // Lets the table paint the whole viewport even when it has few rows.
        table.setFillsViewportHeight(true);
        WindowUtils.setOpaqueRecursive(scrollPane, false);
        add(WindowUtils.alignLeft(scrollPane), BorderLayout.CENTER);
        ButtonPanel buttonPanel = new ButtonPanel();
        populateButtonBox(buttonPanel);
        add(WindowUtils.wrapCenter(buttonPanel), BorderLayout.SOUTH);
    }

    protected void populateButtonBox(ButtonPanel buttonFlow) {
        buttonFlow.add(newButton);
        buttonFlow.add(clearButton);
    }

    public abstract TableModel createTableModel();

    /**
     * @param objects list of objects to initialize with.
     */
    public void initialize(Iterable<Type> objects) {
        // Copies the elements into the panel's current list. The caller's iterable is not kept.
        this.objects.clear();
        for (Type object : objects) {
            this.objects.add(object);
        }
        resizeAndRepaint();
    }

    public void attach(List<Type> objects) {
        // Unlike initialize(), this shares the caller's list. Later add, remove and clear calls on
        // the panel change that list directly.
        this.objects = objects;
        resizeAndRepaint();
    }

    public abstract Type createObject();

    /**
     * Remove object at index {@code index} with bounds checking.
     *
     * @param index index of object to be removed
     * @return object that was removed, or null if index out of bounds
     */
    public Type removeObject(int index) {
        Type ret = null;
        // An out-of-range index returns null and skips the repaint.
        if (index >= 0 && index < objects.size()) {
            ret = objects.remove(index);
            resizeAndRepaint();
        }
        return ret;
    }

    public List<Type> getObjects() {
        return objects;
    }

    public void addObject(Type object) {
        objects.add(object);
        resizeAndRepaint();
    }

    /**
     * Ensures each node-set column has a corresponding nodeset ID and class specified.
     *
     * @return true if valid, false otherwise
     */
    protected boolean validate(List<Column> columns) {
        // Verify that every node-set column has a corresponding nodeset ID and class
        // and at least one node-set column has been assigned.
        boolean valid = false;
        // A null list fails without any dialog. Otherwise the first failure shows an error dialog
        // and stops the check.
        int nodesetColumns = 0;
        if (columns == null) {
            return false;
        }
        for (Column column : columns) {

            if (SchemaColumnType.isNodeType(column.getType())) {
                nodesetColumns++;
            }

            // If a NodeColumn is a uniform type,
            // both its nodeset ID and class must be specified.
            if (SchemaColumnType.isUniformNodeType(column.getType())) {
                // Assumes every column of a uniform node type is a NodeColumn; any other class
                // would throw ClassCastException here.
                NodeColumn nodesetColumn = (NodeColumn) column;
                if (nodesetColumn.nodesetId == null || nodesetColumn.nodesetId.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Please specify a Nodeset ID for the column: " + column.getName(), "Incomplete Nodeset Information", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                else if (nodesetColumn.nodesetType == null || nodesetColumn.nodesetType.equalsIgnoreCase("<Select...>")) {
                    JOptionPane.showMessageDialog(this, "Please specify a Nodeset Class for the column: " + column.getName(), "Incomplete Nodeset Information", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

        }

        // At least one column must be a node type, uniform or not.
        if (nodesetColumns == 0) {
            JOptionPane.showMessageDialog(this, "Please specify at least one nodeset column.", "Incomplete Nodeset Information", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        valid = true;
        return valid;
    }

    /**
     * The parent is revalidated too, because a change in row count can change the size this panel
     * needs inside it.
     */
    protected void resizeAndRepaint() {
        table.revalidate();
        table.repaint();
        if (parent != null) {
            parent.revalidate();
            parent.repaint();
        }
    }

    protected JComboBox<Object> createColumnComboBox(List<Column> columns) {
        JComboBox<Object> comboBox = new JComboBox<Object>();
        // The placeholder comes first, so a column sits at its list index plus one. For example,
        // columns [A, B] give the items Select..., A, B, with B at index 2.
        comboBox.addItem(SELECT_ITEM);
        for (Column column : columns) {
            comboBox.addItem(column.getName());
        }
        return comboBox;
    }

    protected JComboBox<Object> createNodesetTypeComboBox(boolean operator) {
        JComboBox<Object> comboBox = new JComboBox<Object>();
        comboBox.addItem(SELECT_ITEM);
        NodesetType[] nodesetTypes = NodesetType.getCanonicalTypes(operator);
        for (NodesetType nodesetType : nodesetTypes) {
            comboBox.addItem(nodesetType.toString());
        }
        return comboBox;
    }

    /**
     * Return a list of columns containing node-set entities.
     *
     * @param columns list of columns to filter
     * @return filtered list of columns
     */
    protected List<Column> getNodesetColumns(List<Column> columns) {
        // Returns a new list in the original order; the input is not modified.
        List<Column> ret = new ArrayList<Column>();
        for (Column column : columns) {
            if (SchemaColumnType.isNodeType(column.getType())) {
                ret.add(column);
            }
        }
        return ret;
    }

    public static class ColumnComboboxRenderer extends TableUtils.ColumnComboboxRenderer<Object> {

        public ColumnComboboxRenderer(Object[] ts) {
            super(ts);
        }

        public ColumnComboboxRenderer(List<Column> columns) {
            // Matches the item layout of createColumnComboBox, so renderer and editor indices line
            // up.
            addItem(SELECT_ITEM);
            for (Column column : columns) {
                addItem(column.getName());
            }
        }
    }
}
