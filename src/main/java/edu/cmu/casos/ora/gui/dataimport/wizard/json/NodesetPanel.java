package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Control panel used to manage nodeset values for a JSON import dataset. Provides
 * a table listing the JSON fields by name, along with a ComboBox listing the nodeset
 * types. Managed by a NodesetTableModel instance.
 */
public class NodesetPanel extends JPanel implements IScriptPanel, IJsonController
{
    private JTable table;
    private NodesetTableModel tableModel = new NodesetTableModel();
    private List<JsonField> fields = new ArrayList<JsonField>();

    public void createControls()
    {
        this.table = new JsonTable(this.tableModel);
        JComboBox comboBox = new JComboBox();
        comboBox.addItem(NodesetTableModel.NOT_ASSIGNED);
        TableUtils.createComboBoxColumn(this.table, NodesetTableModel.Column.NODESET_TYPE.ordinal(), comboBox, NodesetType.getCanonicalTypes());
    }

    public void layoutControls()
    {
        setLayout(new BorderLayout());
        add(new JScrollPane(this.table), BorderLayout.CENTER);
    }

    /**
     * Fills the table with the given JSON fields.
     *
     * @param jsonFields The selected data set
     */
    public void initialize( Collection<JsonField> jsonFields )
    {
        this.tableModel.initializeFields( jsonFields );
        this.fields.clear();
        this.fields.addAll( jsonFields );
    }

    @Override
    public void initialize( JsonScript dataSet )
    {
        // Every row is reset before applying the script, so a field with no binding in the script
        // ends up unassigned, not left with a previous choice.
        for( int row = 0; row < this.tableModel.getRowCount(); row++ ) // clear nodeset info
        {
            this.tableModel.setValue( row, NodesetTableModel.Column.NODESET_ID, null );
            this.tableModel.setValue( row, NodesetTableModel.Column.NODESET_TYPE, NodesetTableModel.NOT_ASSIGNED );
        }

        // Bindings are matched to rows by exact field id here, while getNodesetBinding matches
        // ignoring case; a binding whose id differs only in case is skipped. Duplicate field ids
        // map to the last such row.
        Map<String,Integer> jsonFieldToRow = new HashMap<String,Integer>();
        for( int row = 0; row < this.tableModel.getRowCount(); row++ )
        {
            jsonFieldToRow.put(this.tableModel.getValue(row, NodesetTableModel.Column.JSON_FIELD).toString(), row);
        }

        for( JsonScript.NodesetBinding nodesetBinding : dataSet.getNodesetBindings() )
        {
            Integer row = jsonFieldToRow.get( nodesetBinding.nodeIdField.getId() );
            // A binding for a field that is not in the table is ignored.
            if( row == null )
                continue;

            // The ID is set before the type, since setting the type through setValue does not go
            // through setValueAt and so does not overwrite the ID.
            this.tableModel.setValue( row, NodesetTableModel.Column.NODESET_ID, nodesetBinding.nodesetInfo.id );
            this.tableModel.setValue( row, NodesetTableModel.Column.NODESET_TYPE, nodesetBinding.nodesetInfo.type );
        }
    }

    @Override
    public void populate( JsonScript script )
    {
        script.setNodesetBindings( getNodesetBindings() );
    }

    /**
     * Gets all the available JSON fields for this data set. Not all of these fields
     * fields are marked as nodesets. Marked nodeset fields, along with their assigned
     * nodeset id can be obtained via getNodesetBinding.
     *
     * @return JSON fields
     */
    public JsonField[] getFields()
    {
        return this.fields.toArray( new JsonField[this.fields.size()] );
    }

    /**
     * Determines if the control state (form completion) is valid.
     *
     * @return true if valid, else false (and alert user).
     */
    @Override
    public boolean validateControlState()
    {
        // Only selected rows, those whose type is not NOT_ASSIGNED, need an ID; the first one with
        // a null or empty ID stops the check with an error dialog.
        for( int row=0; row < this.table.getRowCount(); row++ )
        {
            if( this.tableModel.isSelectedRow(row) )
            {
                Object nodesetId = this.tableModel.getValue(row, NodesetTableModel.Column.NODESET_ID);
                if( nodesetId == null || nodesetId.toString().isEmpty() )
                {
                    JOptionPane.showMessageDialog(this, "<html>Please enter a Nodeset ID.", "No Nodeset ID", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The user's nodeset binding selections. The controller can determine
     * is the JSON fields are nodesets or not from the returned value.
     *
     * @return List of NodesetBinding bindings
     */
    @Override
    public Collection<JsonScript.NodesetBinding> getNodesetBindings()
    {
        // Each call builds new binding and field objects from the table, so results from two calls
        // are never the same instances.
        List<JsonScript.NodesetBinding> bindings = new ArrayList<JsonScript.NodesetBinding>();

        for(Integer selectedRow : this.tableModel.getSelectedRows() )
        {
            // The casts assume the ID cell holds a String or null and the type cell a NodesetType
            // for every selected row.
            NodesetInfo nodesetInfo = new NodesetInfo((String) this.tableModel.getValue(selectedRow, NodesetTableModel.Column.NODESET_ID),
                    (NodesetType) this.tableModel.getValue(selectedRow, NodesetTableModel.Column.NODESET_TYPE));
            JsonField field = new JsonField((String) this.tableModel.getValue( selectedRow, NodesetTableModel.Column.JSON_FIELD ));
            JsonScript.NodesetBinding binding = new JsonScript.NodesetBinding();
            binding.nodesetInfo = nodesetInfo;
            binding.nodeIdField = field;
            bindings.add(binding);
        }

        return bindings;
    }

    /**
     * Gets all the available JSON fields for this data set.
     * @return List of JsonField objects
     */
    @Override
    public Collection<JsonField> getJsonFields()
    {
        // The live list is returned, so callers see later calls to initialize and can change its
        // contents.
        return this.fields;
    }

    /** @return The NodesetBinding bound to a JSON field; null if not a nodeset. */
    @Override
    public JsonScript.NodesetBinding getNodesetBinding( JsonField jsonField )
    {
        // Bindings are rebuilt on every call, so a lookup costs a full table scan. Matching
        // ignores case.
        for( JsonScript.NodesetBinding bindings : getNodesetBindings() )
        {
            if( jsonField.getId().equalsIgnoreCase( bindings.nodeIdField.getId()) )
            {
                return bindings;
            }
        }
        return null; // no binding for this field
    }
}
