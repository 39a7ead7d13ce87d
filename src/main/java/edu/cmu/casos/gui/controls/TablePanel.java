/*
 * An abstract Swing panel that shows a single-selection JTable above a row of New, Clear, Load and
 * Save buttons. Callers must call initialize with the column headers before getModel, addRow,
 * addDeleteButtonColumn or setComboBoxColumn, because the table field stays null until then.
 * initialize builds the table on a DefaultTableModel subclass, puts it in a scroll pane over the
 * button panel, and then wires each button to an overridable hook method. Subclasses must supply
 * newButtonClicked, while Clear empties the model by default.
 */
package edu.cmu.casos.gui.controls;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.algorithms.metamatrix.union.NumberValueRule;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Base implementation of a TablePanel. 
 * 
 * Consumers of this can add new, save, load, clear buttons and row editing controls.
 */
public abstract class TablePanel extends JPanel {
    
    protected JTable table;
    protected ButtonPanel buttonPanel;
    
    protected JButton newButton = new JButton("New");
    protected JButton clearButton = new JButton("Clear");
    protected JButton saveButton = new JButton("Save");
    protected JButton loadButton = new JButton("Load");
    
    /**
     * The order matters: layoutControls wraps the table field in a scroll pane, so createTable
     * must run first. Each call adds another set of listeners to the same button fields.
     */
    public void initialize(String... tableHeaders) {
        setLayout(new BorderLayout());
        table = createTable(tableHeaders);
        layoutControls();
        configureButtonActionListeners();
    }
    
    /**
     * The selection settings are applied after the TableUtils defaults, so they take precedence
     * over any selection settings made there.
     */
    protected JTable createTable(String[] tableHeaders) {
        JTable table = new JTable(createTableModel(tableHeaders));
        TableUtils.setDefaultSettings(table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        return table;
    }

    /**
     * Besides returning the panel, this stores it in the buttonPanel field. The buttons appear in
     * the order New, Clear, Load, Save.
     */
    protected ButtonPanel createButtonPanel() {
        buttonPanel = new ButtonPanel();
        buttonPanel.addButton(newButton);
        buttonPanel.addButton(clearButton);
        buttonPanel.addButton(loadButton);
        buttonPanel.addButton(saveButton);
        return buttonPanel;
    }
    
    /**
     * The cast holds only while createTableModel returns a DefaultTableModel; an override that
     * returns another TableModel type would make this throw ClassCastException.
     */
    public DefaultTableModel getModel() {
        return (DefaultTableModel) table.getModel();
    }
    
    protected void configureButtonActionListeners() {
        newButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                newButtonClicked();
            }
        });
        
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clearButtonClicked();
            }
        });
        
        loadButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                loadButtonClicked();
            }
        });
        
        saveButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                saveButtonClicked();
            }
        });
    }
    
    protected abstract void newButtonClicked();

    /**
     * The rows are cleared straight from the data vector, which sends no events, so
     * fireTableDataChanged is needed; without it the JTable would keep drawing the removed rows.
     */
    protected void clearButtonClicked() {
        getModel().getDataVector().clear();
        getModel().fireTableDataChanged();
    }

    /**
     * Save and Load are hooks for subclasses to override.
     */
    protected void saveButtonClicked(){
    }

    protected void loadButtonClicked() {
    }
    
    protected void layoutControls() {
        setLayout(new BorderLayout());

        JScrollPane tableScrollPane = new JScrollPane(table);
        // The table is stretched to the full viewport height, so the empty area below the last row
        // belongs to the table rather than to the scroll pane.
        table.setFillsViewportHeight(true);
        WindowUtils.setOpaqueRecursive(tableScrollPane, false);
        
        add(WindowUtils.alignLeft(tableScrollPane), BorderLayout.CENTER);
        add(WindowUtils.wrapLeft(createButtonPanel()), BorderLayout.SOUTH);
    }

    /**
     * setValueAt is overridden so that a write to a row or column that does not exist is silently
     * ignored instead of reaching the data vector. For example, with two rows, setValueAt(x, 5, 0)
     * does nothing and fires no event.
     */
    protected TableModel createTableModel(String[] headers) {
        DefaultTableModel model = new DefaultTableModel(headers, 0) {
            @Override
            public void setValueAt(Object aValue, int row, int column) {
                if (row < getRowCount()) {
                    Vector rowVector = dataVector.elementAt(row);
                    if (column < rowVector.size()) {
                        rowVector.setElementAt(aValue, column);
                        fireTableCellUpdated(row, column);
                    }
                }
            }
        };
        return model;
    }
    
    public void removeRow(int index) {
        getModel().removeRow(index);
    }
    
    public void addRow(Object[] rowData) {
        getModel().addRow(rowData);
    }
    
    /**
     * The new column is always appended last, so its index is the column count minus one. For
     * example, with the headers "Attribute Name" and "Method", the Delete column gets index 2.
     */
    public void addDeleteButtonColumn() {
        getModel().addColumn("Delete");
        int deleteButtonColumnIndex = getModel().getColumnCount() - 1;
        TableUtils.ButtonDeleteColumn buttonColumn =
                new TableUtils.ButtonDeleteColumn(table, deleteButtonColumnIndex);
        
        buttonColumn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This deletes whichever row the table reports as being edited when the button
                // column fires its action.
                getModel().removeRow(table.getEditingRow());
            }
        });
    }
    
    /**
     * columnIndex is looked up in the table's column model. The editor and the renderer are both
     * built from the same items, so the cell shows as a combo box even when it is not being
     * edited.
     */
    public void setComboBoxColumn(Object[] items, int columnIndex) {
        TableColumn channelColumn = table.getColumnModel().getColumn(columnIndex);
        channelColumn.setCellEditor(new DefaultCellEditor(new JComboBox(items)));
        channelColumn.setCellRenderer(new TableUtils.ColumnComboboxRenderer<>(items));
    }

    /**
     * This demo calls initialize before adding the Delete column and the combo-box column, because
     * both of those steps need the table to exist. Its New button appends a row with an empty name
     * and no method.
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();

        TablePanel panel = new TablePanel() {
            @Override
            protected void newButtonClicked() {
                addRow(new Object[] { "", null });
            }
        };
        panel.initialize("Attribute Name", "Method");
        panel.addDeleteButtonColumn();
        panel.setComboBoxColumn(NumberValueRule.values(), 1);
        
        
        panel.addRow(new Object[] { "alias", NumberValueRule.KEEP_ALL_VALUES });
        panel.addRow(new Object[] { "latitude", NumberValueRule.KEEP_EXISTING_VALUE });
        panel.addRow(new Object[] { "longitude", NumberValueRule.KEEP_EXISTING_VALUE });

        frame.add(panel, BorderLayout.CENTER);

        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
