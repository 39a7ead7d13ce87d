/*
 * Collects the settings for one binary attribute in a Swing panel: an ID, a property type, and the
 * text values that mark members and non-members. The constructor lays out the form and then sets
 * the type. initialize fills the ID from the first header in the list model, and callers read the
 * entered values back through the getters.
 */
package edu.cmu.casos.ora.gui.dataimport.attributes;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinaryAttributeHeaderPanel extends JPanel {

	private JTextField nameSelector = new JTextField("");
	private JComboBox<IPropertyIdentity.Type> typeSelector = new JComboBox<IPropertyIdentity.Type>(IPropertyIdentity.Type.values());
	/**
	 * Member and non-member fields start as "1" and "0" and are read back as raw text.
	 */
	private JTextField memberValueField = new JTextField("1");
	private JTextField nonMemberValueField = new JTextField("0");

	public BinaryAttributeHeaderPanel() {
        super(new BorderLayout());
		layoutControls();
        // Defaults to CATEGORY_NUMBER to match the member and non-member defaults "1" and "0".
        typeSelector.setSelectedItem(IPropertyIdentity.Type.CATEGORY_NUMBER);
	}

    /**
     * Uses the first header's name as the attribute id; with no headers the field stays empty.
     */
    public void initialize(HeaderListModel headerListModel) {
        // Guards the get(0) call, which would fail on an empty header list.
        if (headerListModel.getSize() > 0) {
            final Header header = headerListModel.getHeaderList().get(0);
            this.nameSelector.setText(header.getName());
        }
    }

	private void layoutControls() {
        AbstractFormPanel formPanel = new AbstractFormPanel();

        // The ID field and the type combo share one labeled row.
        formPanel.addLabeledComponent(formPanel, "Attribute ID", WindowUtils.alignLeft(formPanel, nameSelector, 5, "Type:", typeSelector));
        formPanel.addLabeledComponent(formPanel, "Member value:", memberValueField);
        formPanel.addLabeledComponent(formPanel, "Non-Member value:", nonMemberValueField);

        add(formPanel, BorderLayout.NORTH);
   }

	/**
	 * Returns the text as typed, with no trimming, so it may be empty.
	 */
	public String getPropertyName() {
		return nameSelector.getText();
	}

	public IPropertyIdentity.Type getPropertyType() {
		// The combo holds only Type values, so the cast matches what it can hold.
		return (IPropertyIdentity.Type) typeSelector.getSelectedItem();
	}

	public String getMemberValue() {
		return memberValueField.getText();
	}

	public String getNonMemberValue() {
		return nonMemberValueField.getText();
	}

	private void validateValues() {
	}
}
