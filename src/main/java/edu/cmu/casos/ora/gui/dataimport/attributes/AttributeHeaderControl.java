/*
 * Provides the controls for one header column in an attribute import. It keeps the inherited
 * header checkbox and adds a name field, a type combo box and a multi-value checkbox. The initial
 * name and type are guessed from the header text. initialize must run after construction, because
 * the extra controls are created there. getColumn copies the current control state into a new
 * TableColumn.
 */
package edu.cmu.casos.ora.gui.dataimport.attributes;

import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.dataimport.header.HeaderControl;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

class AttributeHeaderControl extends HeaderControl {

	private JTextField attributeName;
	private JComboBox<IPropertyIdentity.Type> attributeType;
	/**
	 * Checked means multi-valued. isSingleValued and setSingleValued invert it, so an unchecked
	 * box means a single-valued attribute.
	 */
	private JCheckBox attributeMultiValued;

	public AttributeHeaderControl(Header header) {
		super(header);
	}

	/**
	 * super.initialize runs first so the inherited headerCheckbox exists before createControls
	 * links it and layoutControls places it.
	 */
	public void initialize() {
		super.initialize();
		createControls();
		layoutControls();
	}

	/**
	 * Forwards the flag to the three added controls, so this needs initialize to have run.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		attributeName.setEnabled(enabled);
		attributeType.setEnabled(enabled);
		attributeMultiValued.setEnabled(enabled);
	}

	/**
	 * Matches type names as case-insensitive substrings anywhere in the header. Category types are
	 * tested before their plain forms, so if a category name's text contains the plain name, the
	 * more specific type wins.
	 */
	private IPropertyIdentity.Type getPropertyIdentityTypeFromHeader() {
		String columnHeader = header.getName().toLowerCase();

		if (columnHeader.contains(IPropertyIdentity.Type.CATEGORY_NUMBER.toString().toLowerCase())) {
			return IPropertyIdentity.Type.CATEGORY_NUMBER;
		} else if (columnHeader.contains(IPropertyIdentity.Type.NUMBER.toString().toLowerCase())) {
			return IPropertyIdentity.Type.NUMBER;
		} else if (columnHeader.contains(IPropertyIdentity.Type.CATEGORY_TEXT.toString().toLowerCase())) {
			return IPropertyIdentity.Type.CATEGORY_TEXT;
		} else if (columnHeader.contains(IPropertyIdentity.Type.TEXT.toString().toLowerCase())) {
			return IPropertyIdentity.Type.TEXT;
		} else {
			// A header that contains no type name defaults to NUMBER.
			return IPropertyIdentity.Type.NUMBER;
		}
	}

	/**
	 * Cuts the header at the first of four fixed markers that is found, then trims it. Example:
	 * "Age (number)" has "(number)" at index 4, so substring(0,4) is "Age ", trimmed to "Age".
	 * These markers are literal strings, separate from the enum text used to guess the type.
	 */
	private String getAttributeNameFromHeader() {
		String columnHeader = header.getName();
		String attributeNameString = columnHeader;
		int pos = -1;
		// The > 0 test ignores a marker at index 0, so a header such as "(text)" is kept whole
		// instead of becoming empty.
		if ((pos = header.getName().toLowerCase().indexOf("(text category)")) > 0) {
			attributeNameString = header.getName().substring(0, pos).trim();
		} else if ((pos = header.getName().toLowerCase().indexOf("(text)")) > 0) {
			attributeNameString = header.getName().substring(0, pos).trim();
		} else if ((pos = header.getName().toLowerCase().indexOf("(number category)")) > 0) {
			attributeNameString = header.getName().substring(0, pos).trim();
		} else if ((pos = header.getName().toLowerCase().indexOf("(number)")) > 0) {
			attributeNameString = header.getName().substring(0, pos).trim();
		}
		return attributeNameString;
	}

	private void createControls() {
		attributeName = new JTextField(getAttributeNameFromHeader());
		attributeType = new JComboBox<IPropertyIdentity.Type>(IPropertyIdentity.Type.values());
		attributeType.setSelectedItem(getPropertyIdentityTypeFromHeader());
		attributeMultiValued = new JCheckBox("Allow multiple values?", false);
		attributeMultiValued.setToolTipText("<html>Check this to allow multiple attribute values for a node.");
		// Links the inherited header checkbox to the three added controls through
		// ButtonTriggerEnable.
		ButtonTriggerEnable.Create(headerCheckbox, attributeName, attributeType, attributeMultiValued);
	}

	private void layoutControls() {
		setLayout(new BorderLayout());
		WindowUtils.VerticalBoxPanel columnPanel = new WindowUtils.VerticalBoxPanel();

		columnPanel.alignLeft(headerCheckbox);
		columnPanel.strut(3);
		WindowUtils.VerticalFormPanel attributeDetailPanel = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.PREFERRED);
		attributeDetailPanel.addRow("ID:", attributeName);
		attributeDetailPanel.addRow("Type:", attributeType);
		attributeDetailPanel.addRow("", attributeMultiValued);
		attributeDetailPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		columnPanel.alignLeft(attributeDetailPanel);
		add(columnPanel, BorderLayout.NORTH);
	}

	public IPropertyIdentity.Type getAttributeType() {
		return (IPropertyIdentity.Type) attributeType.getSelectedItem();
	}

	public void setAttributeType(IPropertyIdentity.Type attributeType)
	{
	    this.attributeType.setSelectedItem(attributeType);
	}

	public String getAttributeName() {
		return attributeName.getText();
	}

    public void setAttributeName(String attributeName)
    {
        this.attributeName.setText(attributeName);
    }

	public boolean isSingleValued() {
		return !attributeMultiValued.isSelected();
	}

	public void setSingleValued(boolean value)
	{
	    attributeMultiValued.setSelected(!value);
	}

	/**
	 * Returns a new TableColumn on each call. The attribute flag comes from the inherited
	 * isSelected, and single-valued is the inverse of the checkbox.
	 */
	public TableColumn getColumn() {
		TableColumn column = new TableColumn();
		column.setHeader(super.header);
		column.setAttribute(isSelected());
		column.setAttributeName(getAttributeName());
		column.setAttributeType(getAttributeType());
		column.setIsAttributeSingleValued(isSingleValued());
		return column;
	}
}
