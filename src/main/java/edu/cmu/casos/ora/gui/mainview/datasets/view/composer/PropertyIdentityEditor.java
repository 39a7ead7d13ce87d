/*
 * Shows the property identities (attributes) of an IPropertyIdentityContainer as editable table
 * rows and writes every add, edit and removal back into that container. The row list `objects`
 * from the superclass is filled by initialize(container): a new container reloads all rows, and
 * the same container is merged in place. The inner TableModel reads cells from `objects`. Its
 * setValueAt asks the container to rebuild the edited identity and puts the result back into the
 * row. createObject, removeObject and clear update the container alongside the list.
 * initialize(container) must run before any of these, because each of them uses the stored
 * container.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.AbstractCreatePanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class PropertyIdentityEditor extends AbstractCreatePanel<IPropertyIdentity> {
    /**
     * Id given to each new attribute; createObject makes no second one while an identity with this
     * id still exists, so the user has to rename it first.
     */
    static final String NEW_ID = "<Enter a name>";
    /**
     * Container the rows mirror; it is null until initialize(container) is called.
     */
    private IPropertyIdentityContainer propertyIdentityContainer;

    public PropertyIdentityEditor(JComponent topComponent) {
        super(topComponent);
    }

    /**
     * Sets up editors, renderers and the delete button on the table the superclass has already
     * built; column indices come from Column ordinals.
     */
    public void initialize() {
        setNewButtonText("New Attribute");
        setClearButtonText("Remove All");

        // name editor - select all on edit
        TableUtils.setSelectAllCellEditor(table, PropertyIdentityEditor.Column.NAME.ordinal());

        // attribute type editor - combo box
        TableColumn typeColumn = table.getColumnModel().getColumn(Column.TYPE.ordinal());
        DefaultCellEditor typeEditor = new DefaultCellEditor(createPropertyTypeComboBox());
        typeColumn.setCellEditor(typeEditor);
        typeColumn.setCellRenderer(new TableUtils.ColumnComboboxRendererWithoutSelect(IPropertyIdentity.Type.values()));

        // delete column
        TableUtils.ButtonDeleteColumn deleteButtonColumn =
                new TableUtils.ButtonDeleteColumn(table, Column.DELETE.ordinal());
        // The delete button's click removes the row being edited, which is the row whose button
        // was pressed, from both the list and the container.
        deleteButtonColumn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                removeObject(table.getEditingRow());
            }
        });
    }

    /**
     * Comparing by reference picks a full reload for a different container and an order-preserving
     * merge for the same one.
     */
    public void initialize(IPropertyIdentityContainer container) {
        if (propertyIdentityContainer != container) {
            super.initialize(container.getPropertyIdentities());
            this.propertyIdentityContainer = container;
        } else {
            // Each identity matched to a row is taken out of this set, so whatever is left is new;
            // for example, rows [a,b,c] with container {b,c,d} drop a, keep b and c, and append d
            // to give [b,c,d].
            Set<IPropertyIdentity> propertyIdentities = new HashSet<>(container.getPropertyIdentities());
            int i = 0;
            while (i < objects.size()) {
                IPropertyIdentity identity = objects.get(i);
                if (propertyIdentities.contains(identity)) {
                    propertyIdentities.remove(identity);
                    i++; // keep
                } else {
                    // The index is not advanced, because removing a row shifts the next row into
                    // slot i.
                    objects.remove(i); // remove
                }
            }
            objects.addAll(propertyIdentities);
            resizeAndRepaint();
        }
    }

    private JComboBox<IPropertyIdentity.Type> createPropertyTypeComboBox() {
        return new JComboBox<IPropertyIdentity.Type>(IPropertyIdentity.Type.values());
    }

    /**
     * Returns true only when no identity in the container has this id yet.
     */
    public boolean validateNameChange(String newId) {
        return null == propertyIdentityContainer.getPropertyIdentity(newId);
    }

    @Override
    public javax.swing.table.TableModel createTableModel() {
        return new TableModel();
    }

    @SuppressWarnings("unchecked")
    @Override
    public IPropertyIdentity createObject() {
        IPropertyIdentity propertyIdentity = null;
        // Returns null when a placeholder row already exists or when creation throws.
        if (null == propertyIdentityContainer.getPropertyIdentity(NEW_ID)) {
            try {
                propertyIdentity = propertyIdentityContainer.getOrCreatePropertyIdentity(NEW_ID, IPropertyIdentity.Type
                        .CATEGORY_TEXT, false);
            } catch (Exception pie) {
                pie.printStackTrace();
            }
        }
        return propertyIdentity;
    }

    @Override
    public IPropertyIdentity removeObject(int index) {
        // The container is updated only when a row was actually removed from the list.
        IPropertyIdentity removedObject = super.removeObject(index);
        if (removedObject != null) {
            propertyIdentityContainer.removePropertyIdentity(removedObject.getId());
        }
        return removedObject;
    }

    @Override
    public void clear() {
        super.clear();
        propertyIdentityContainer.clearPropertyIdentities();
    }

    /**
     * The scroll pane height fits the header plus every row plus 3 pixels; for example, a 20px
     * header and 4 rows of 16px give 20+64+3=87.
     */
    @Override
    protected void resizeAndRepaint() {
        // Overriding this function only to set the JScrollPane.
        Dimension preferredScrollPaneSize = new Dimension(scrollPane.getWidth()
                , table.getTableHeader().getHeight() + (table.getRowCount() * table.getRowHeight() + 3)
        );
        scrollPane.setPreferredSize(preferredScrollPaneSize);
        table.setBorder(null);
        super.resizeAndRepaint();
    }

    class TableModel extends AbstractTableModel {
        public TableModel() {
        }

        public String getColumnName(int col) {
            return PropertyIdentityEditor.Column.values()[col].toString();
        }

        public int getRowCount() {
            return objects.size();

        }

        public int getColumnCount() {
            return Column.values().length;
        }

        public Class<?> getColumnClass(int col) {
            // A Boolean column class makes the JTable draw and edit this column as a checkbox.
            if (col == PropertyIdentityEditor.Column.MULTIPLE_VALUED.ordinal()) {
                return Boolean.class;
            } else {
                return super.getColumnClass(col);
            }
        }

        public Object getValueAt(int row, int col) {
            IPropertyIdentity propId = objects.get(row);
            switch (PropertyIdentityEditor.Column.values()[col]) {
                case TYPE:
                    return propId.getType();
                case NAME:
                    return propId.getId();
                case MULTIPLE_VALUED:
                    // Inverted, because the column asks whether multiple values are allowed;
                    // DELETE falls through to null.
                    return !propId.isSingleValued();
            }
            return null;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        public void setValueAt(Object value, int row, int col) {
            // Writes to rows past the end of the list are ignored.
            if (row >= objects.size())
                return;
            // The combo box entry "Select..." is treated as no value.
            if (value == "Select...") {
                value = null;
            }

            // Starts from the current values so that only the edited column changes and the others
            // pass through unchanged.
            IPropertyIdentity oldPropId = objects.get(row);
            String newId = oldPropId.getId();
            IPropertyIdentity.Type newType = oldPropId.getType();
            boolean newSingleValue = oldPropId.isSingleValued();

            switch (Column.values()[col]) {
                case TYPE:
                    newType = (IPropertyIdentity.Type) value;
                    break;
                case NAME:
                    newId = (String) value;
                    break;
                case MULTIPLE_VALUED:
                    // the column shows "multiple valued", so invert it to get the single valued flag
                    newSingleValue = !((Boolean)value).booleanValue();
                    break;
            }

            try {
                // The container returns a new identity that replaces the old id, and that object
                // takes over the row; if this throws, the row keeps its old identity and the cell
                // is still refreshed below.
                IPropertyIdentity newPropIdentity = propertyIdentityContainer.changePropertyIdentity(oldPropId.getId(),
                        newId, newType, newSingleValue);

                // replace in our data structure
                objects.set(row, newPropIdentity);

                // notifications
                ((MetaMatrixPropertyElement)propertyIdentityContainer).fireChangeEvent();
            } catch (Exception pie) {
                pie.printStackTrace();
            }
            fireTableCellUpdated(row, col);
        }

    }

    /**
     * Declaration order sets the model column indices through ordinal(), and each label becomes
     * the header text.
     */
    enum Column {
        NAME("Attribute ID"),
        TYPE("Attribute Type"),
        MULTIPLE_VALUED("Allow multiple values?"),
        DELETE("");

        String label;

        Column(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }
}
