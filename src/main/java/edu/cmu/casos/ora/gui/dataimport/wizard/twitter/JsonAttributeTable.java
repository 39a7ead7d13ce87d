/*
 * Shows one table row per JSON field so the user can pick an attribute type and an ID for each
 * field to import, with the data held in JsonAttributeTableModel. createControls must run before
 * layoutControls or validateControlState, since the table is null until then. initialize fills the
 * rows. Choosing a type in a row makes the model fill an empty ID from the field's last dotted
 * segment, so "user.location" gives "location". validateControlState then rejects any row that has
 * a type but no ID.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.dataimport.wizard.json.JsonTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Panel to select JSON raw_data_attributes to import
 */
public class JsonAttributeTable extends JPanel {
    private JTable table;
    private JsonAttributeTableModel tableModel = new JsonAttributeTableModel();
    private List<JsonField> fields = new ArrayList<>();
    private JButton clearAllButton = new JButton("Clear All");

    public JsonAttributeTable() {
        super(new BorderLayout(5,5));
    }

    public void createControls() {
        table = new JsonTable(tableModel);
        clearAllButton = new JButton("Clear All");
        clearAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Resets every row to the "Select..." type and a null ID, which leaves no selected
                // rows for validation.
                tableModel.unselectAll();
            }
        });

        JComboBox comboBox = new JComboBox();
        // The "Select..." placeholder is also the unselected marker that the model's isSelected
        // tests for.
        comboBox.addItem("Select...");
        TableUtils.createComboBoxColumn(table, JsonAttributeTableModel.Column.ATTRIBUTE_TYPE.ordinal(), comboBox, IPropertyIdentity.Type.values());
    }

    public void layoutControls() {
        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);
        add(clearAllButton, BorderLayout.SOUTH);
    }

    public void initialize(Collection<JsonField> fields) {
        this.fields.clear();
        this.fields.addAll(fields);
        tableModel.clear();

        for (JsonField jsonField : fields) {
            Object[] row = new Object[tableModel.getColumnCount()];
            // Each new row starts unselected with an empty ID, so the model's default naming can
            // fill the ID once a type is picked.
            row[JsonAttributeTableModel.Column.ATTRIBUTE_TYPE.ordinal()] = "Select...";
            row[JsonAttributeTableModel.Column.ATTRIBUTE_VALUES.ordinal()] = jsonField.getId();
            tableModel.addRow(row);
        }
    }

    public boolean validateControlState() {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (tableModel.isSelected(row)) {
                Object id = tableModel.getValue(row, JsonAttributeTableModel.Column.ATTRIBUTE_ID);
                // Stops at the first selected row with a null or empty ID; later rows are not
                // checked.
                if (id == null || id.toString().isEmpty()) {
                    JOptionPane.showMessageDialog(this,
                            "<html>Please enter an Attribute ID.", "Missing Attribute ID", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    public JsonAttributeTableModel getModel() {
        return tableModel;
    }
}
