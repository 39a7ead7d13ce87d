/*
 * Dialog that collects an attribute id, a data type and a single/multi-valued flag, and returns
 * them as a new property identity. The id box is editable and lists the predefined identities.
 * Choosing one of them copies its type and valued-ness into the other two controls, while typing a
 * free name leaves those controls unchanged. isValidControlState checks the assembled identity
 * against the container passed to the constructor.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.ora.OraPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Modal dialog for creating new node properties.
 */
public class CreateNodePropertyDialog extends OkayCancelDialog {
    /**
     * Holds the existing identities that a new one is validated against; it is fixed at
     * construction.
     */
    private final IPropertyIdentityContainer propertyIdentityContainer;
    private AbstractFormPanel form;
    private final JComboBox<OraPropertyIdentity> name = ComboBoxUtils.createToolTipComboBox(OraPropertyIdentity.values());
    private final JComboBox<IPropertyIdentity.Type> type = new JComboBox<IPropertyIdentity.Type>(IPropertyIdentity.Type.values());
    /**
     * Unchecked by default, so a new attribute is single-valued unless the user ticks the box.
     */
    private final JCheckBox allowMultipleValuesCheckbox = new JCheckBox("", false);

    public CreateNodePropertyDialog(final Frame parent, final IPropertyIdentityContainer predefinedAttributeIdContainer) {
        super(parent, true);
        this.propertyIdentityContainer = predefinedAttributeIdContainer;
        setTitle("Create Attribute");
        // createControls must run first, because it builds the form that layoutControls adds to
        // the dialog.
        createControls();
        layoutControls();
        setOkayButtonText("Create");
    }

    protected void createControls() {
        form = new AbstractFormPanel();

        name.setEditable(true);
        // Starts with an empty id rather than the first predefined identity, so type and checkbox
        // keep their defaults until the user picks one.
        name.setSelectedItem("");
        name.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    Object selected = name.getSelectedItem();
                    // Typed text arrives as a String and fails this test, so only picking a
                    // predefined identity updates the other controls. The checkbox is set to the
                    // inverse of isSingleValued.
                    if (selected instanceof OraPropertyIdentity) {
                        OraPropertyIdentity identity = (OraPropertyIdentity)selected;
                        type.setSelectedItem(identity.getType());
                        allowMultipleValuesCheckbox.setSelected(!identity.isSingleValued());
                    }
                }
            }
        });

        // Defaults to category text. The tooltip is set by hand here because the listener below
        // reacts only to later selections.
        type.setSelectedItem(IPropertyIdentity.Type.CATEGORY_TEXT);
        type.setToolTipText(IPropertyIdentity.Type.CATEGORY_TEXT.getDescription());
        type.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    type.setToolTipText(((IPropertyIdentity.Type)type.getSelectedItem()).getDescription());
                }
            }
        });

        allowMultipleValuesCheckbox.setToolTipText("<html>Select in order to allow multiple values.<br>Otherwise only a single value can be used.");

        form.addLabeledComponent(form, "Attribute ID:", name);
        form.addLabeledComponent(form, "Attribute Type:", type);
        form.addLabeledComponent(form, "Allow multiple values?", allowMultipleValuesCheckbox);
    }

    protected void layoutControls() {
        setNorthComponent(WindowUtils.alignLeft("<html>Specify the name and data type of the attribute to create:"));
        Box panel = Box.createVerticalBox();
        panel.add(Box.createVerticalStrut(10));
        panel.add(form);
        panel.add(Box.createVerticalStrut(10));
        setCenterComponent(panel);
        pack();
        setLocationRelativeTo(getParent());
    }

    @Override
    public boolean isValidControlState() {
        // Focus moves back to the id box before validation, so that box has focus whenever the
        // check fails.
        name.requestFocus();
        return MetaMatrixGuiUtils.validateCreateNewPropertyIdentity(this, this.propertyIdentityContainer, getPropertyIdentity());
    }

    /**
     * A predefined identity yields its getId value rather than its toString; anything typed yields
     * the text itself, so typing Age returns Age.
     */
    public String getPropertyName() {
        Object selected = this.name.getSelectedItem();
        if (selected instanceof OraPropertyIdentity) {
            return ((OraPropertyIdentity)selected).getId();
        }

        return selected.toString();
    }

    public IPropertyIdentity.Type getPropertyType() {
        return (IPropertyIdentity.Type)type.getSelectedItem();
    }

    public boolean isSingleValued() {
        return !this.allowMultipleValuesCheckbox.isSelected();
    }

    /**
     * Builds a fresh identity from the three current control values on each call.
     */
    public IPropertyIdentity getPropertyIdentity() {
        return new PropertyIdentity(getPropertyName(), getPropertyType(), isSingleValued());
    }
}
