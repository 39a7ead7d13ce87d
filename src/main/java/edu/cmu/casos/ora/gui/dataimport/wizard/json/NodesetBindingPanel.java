/*
 * Edits a table whose rows each pair a JSON field with a nodeset type and a nodeset ID. Fields
 * found in the data arrive through initialize(Collection), which resets the table and the
 * combo-box choices, while initialize(JsonScript) rebuilds the rows from a loaded script. populate
 * and getNodesetBindings turn the rows back into bindings, and getNodesetBinding finds the binding
 * for a single field. The New and Clear buttons act only after createControls runs, and
 * layoutControls places the table above those buttons.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

@SuppressWarnings("serial")
public class NodesetBindingPanel extends JPanel implements IScriptPanel, IJsonController {
    protected JTable table;
    protected JsonTableModel tableModel;
    private JButton newButton = new JButton("New");
    private JButton clearButton = new JButton("Clear");

    /**
     * Holds the fields passed to the last initialize(Collection); getJsonFields returns this same
     * list object, so later initialize calls change what earlier callers hold.
     */
    private List<JsonField> fields = new ArrayList<>();

    public NodesetBindingPanel() {
        tableModel = new NodesetBindingTableModel();
        table = new JTable(tableModel);
        TableUtils.setDefaultSettings(table);
        TableUtils.addDeleteButtonColumn(table, tableModel);
    }


    /**
     * Replaces the discovered fields and clears all existing rows, since they may refer to fields
     * no longer present.
     */
    public void initialize(Collection<JsonField> jsonFields) {
        tableModel.clear();
        fields.clear();
        fields.addAll(jsonFields);
        // The combo boxes offer only the current fields and every nodeset type.
        TableUtils.createComboBoxColumn(table, NodesetBindingTableModel.Column.JSON_FIELD.ordinal(), jsonFields.toArray());
        TableUtils.createComboBoxColumn(table, NodesetBindingTableModel.Column.NODESET_TYPE.ordinal(), NodesetType.values());
    }

    /**
     * The buttons already exist as fields, so this method only attaches their actions; until it
     * runs, pressing them does nothing.
     */
    public void createControls() {
        newButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tableModel.createNewRow();
            }
        });
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tableModel.clear();
            }
        });
    }
    public void layoutControls() {
        this.setLayout(new BorderLayout());
        this.add(new JScrollPane(table), BorderLayout.CENTER);
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.addButton(newButton);
        buttonPanel.addButton(clearButton);
        this.add(WindowUtils.wrapCenter(buttonPanel), BorderLayout.SOUTH);
    }

    @Override
    public void initialize(JsonScript js) {
        // Existing rows are dropped first, so loading a script replaces the table instead of
        // appending to it, and the rows appear in the order the script yields its bindings.
        tableModel.clear();
        for (JsonScript.NodesetBinding nodesetBinding : js.getNodesetBindings()) {
            // The array is sized to the model's column count; any cell not set below stays null.
            Object[] data = new Object[tableModel.getColumnCount()];
            // The field column holds the field ID string here, though the combo box may store a
            // JsonField, which is why reads convert the value with toString.
            data[NodesetBindingTableModel.Column.JSON_FIELD.ordinal()] = nodesetBinding.nodeIdField.getId();
            data[NodesetBindingTableModel.Column.NODESET_TYPE.ordinal()] = nodesetBinding.nodesetInfo.type;
            data[NodesetBindingTableModel.Column.NODESET_ID.ordinal()] = nodesetBinding.nodesetInfo.id;
            tableModel.addRow(data);
        }

    }

    @Override
    public void populate(JsonScript js) {
        // The script receives the rows as they stand now, minus any row whose field cell is empty.
        js.setNodesetBindings(getNodesetBindings());
    }

    @Override
    public boolean validateControlState() {
        // No row is rejected here; rows without a field are dropped later by getNodesetBindings
        // instead.
        return true;
    }

    @Override
    public Collection<JsonField> getJsonFields() {
        return fields;
    }

    @Override
    public Collection<JsonScript.NodesetBinding> getNodesetBindings() {
        Collection<JsonScript.NodesetBinding> result = new ArrayList<>();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            // Every row with a field becomes a binding, including rows with other empty cells; a row
            // whose field cell is still null is skipped.
            if (tableModel.getValue(i, NodesetBindingTableModel.Column.JSON_FIELD) == null) {
                continue;
            }
            // The casts expect a String ID and a NodesetType in those cells; an empty cell is
            // passed on as null.
            NodesetInfo nodesetInfo = new NodesetInfo((String) tableModel.getValue(i, NodesetBindingTableModel.Column.NODESET_ID),
                    (NodesetType) tableModel.getValue(i, NodesetBindingTableModel.Column.NODESET_TYPE));
            // A new JsonField is built from the cell's text, so the binding never holds the object
            // stored in the table.
            JsonField jsonField = new JsonField(tableModel.getValue(i, NodesetBindingTableModel.Column.JSON_FIELD).toString());
            JsonScript.NodesetBinding nodesetBinding = new JsonScript.NodesetBinding();
            nodesetBinding.nodesetInfo = nodesetInfo;
            nodesetBinding.nodeIdField = jsonField;
            result.add(nodesetBinding);
        }
        return result;
    }

    @Override
    public JsonScript.NodesetBinding getNodesetBinding(JsonField source) {
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            // Objects.toString returns null rather than the text "null" for an empty field cell.
            JsonField jsonField = new JsonField(Objects.toString(tableModel.getValue(i, NodesetBindingTableModel.Column.JSON_FIELD), null));
            // Field IDs are matched ignoring case, and the first matching row wins when duplicates
            // exist.
            if (source.getId().equalsIgnoreCase(jsonField.getId())) {
                NodesetInfo nodesetInfo = new NodesetInfo((String) tableModel.getValue(i, NodesetBindingTableModel.Column.NODESET_ID),
                        (NodesetType) tableModel.getValue(i, NodesetBindingTableModel.Column.NODESET_TYPE));
                JsonScript.NodesetBinding nodesetBinding = new JsonScript.NodesetBinding();
                nodesetBinding.nodesetInfo = nodesetInfo;
                nodesetBinding.nodeIdField = jsonField;
                // The returned field carries the row's spelling, not the source's: a source
                // "User_ID" that matches a row holding "user_id" gets a binding whose nodeIdField
                // is "user_id".
                return nodesetBinding;
            }
        }
        // Returned when no row's field matches, which includes an empty table.
        return null;
    }
}
