/*
 * Edits an attribute's ID, type and value multiplicity in a vertical form. initialize copies a
 * DropdownData into the controls, and getValue writes the controls back into a DropdownData. The
 * ID is trimmed on the way out, and the checkbox is inverted to form the single-valued flag.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

@SuppressWarnings("serial")
class AttributeEditorPanel extends WindowUtils.VerticalBoxPanel {

    // Controls
    private final JTextField idControl = new JTextField();
    /**
     * The combo box lists every Type constant in declaration order.
     */
    private final JComboBox<IPropertyIdentity.Type> typeControl = new JComboBox<IPropertyIdentity.Type>(IPropertyIdentity.Type.values());
    /**
     * When checked this means multiple values, the inverse of the single-valued flag, so every
     * read and write negates it.
     */
    private final JCheckBox allowMultipleValuesControl = new JCheckBox("Allow multiple values?");

    AttributeEditorPanel() {
        
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        // Attribute ID
        alignLeft("Set Attribute ID:");
        strut(3);
        alignLeft(idControl);

        strut(10);
        // Attribute Type
        alignLeft("Set the Attribute Type:");
        strut(3);
        alignLeft(typeControl);

        strut(10);
        // Allow multiple values
        alignLeft(allowMultipleValuesControl);
    }

    public void initialize(DropdownData data) {
        // Set the values for the editor
        idControl.setText(data.getId());
        typeControl.setSelectedItem(data.getType());
        // Single-valued data leaves the box unchecked; multi-valued data checks it.
        allowMultipleValuesControl.setSelected(!data.isSingleValued());
    }

    public void getValue(DropdownData data) {
        // Surrounding spaces are trimmed, so "  id " is stored as "id".
        data.setId(idControl.getText().trim());
        data.setType(((IPropertyIdentity.Type) typeControl.getSelectedItem()));
        data.setSingleValued(!allowMultipleValuesControl.isSelected());
    }

    public String getId() {
        return idControl.getText().trim();
    }

    public IPropertyIdentity.Type getType() {
        return ((IPropertyIdentity.Type) typeControl.getSelectedItem());
    }

    public boolean isSingleValued() {
        return !allowMultipleValuesControl.isSelected();
    }

    /**
     * A JComboBox item listener gets both a DESELECTED and a SELECTED event for one change of
     * type.
     */
    public void addTypeSelectionListener(ItemListener listener) {
        typeControl.addItemListener(listener);
    }

}
