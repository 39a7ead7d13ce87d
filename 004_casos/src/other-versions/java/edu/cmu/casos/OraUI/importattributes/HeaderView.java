package edu.cmu.casos.OraUI.importattributes;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Importing attributes - view the header details
 * 
 * Display each header in a control so that a user
 * can disable it, set its data type.
 * 
 * one control contains: name, selected checkbox, type:combobox
 * 
 *
 */
public class HeaderView extends JPanel {

	private HeaderListModel headerListModel;
	private List<ColumnControl> columnControlList;
	/**
	 * The control for the node id column; selectAll and clearAll leave its checkbox unchanged.
	 */
	private ColumnControl nodeIdControl = null;
	
	public HeaderView(HeaderListModel headerListModel) {
		this.headerListModel = headerListModel;
		setLayout(new BorderLayout());
	}
	
	public void update() {
		createControls();
		layoutControls();
	}
	
	public void selectAll() {
		for(ColumnControl control: columnControlList)
			if(control != nodeIdControl)
				control.button.setSelected(true);
	}
	
	public void clearAll() {
		for(ColumnControl control: columnControlList)
			if(control != nodeIdControl)
				control.button.setSelected(false);
	}

	/**
	 * chose which column shows the ids of the orgnodes
	 * to attach the attributes to. Disable the column as
	 * it is never used as an attribute.
	 * 
	 * @param nodeIdColumnIndex
	 */
	public void setNodeIdColumn(int nodeIdColumnIndex) {
		nodeIdControl = null;
		// Safe to call before update: with no controls built yet, the loop does nothing and
		// nodeIdControl stays null.
		for (int i = 0; columnControlList != null && i < columnControlList.size(); i++) {
			ColumnControl control = columnControlList.get(i);
			// Every other column is re-enabled, so moving the id column frees the one chosen
			// before.
			control.setEnabled(nodeIdColumnIndex == i ? false : true);
			if (nodeIdColumnIndex == i)
				nodeIdControl = control;
		}
		this.validate();
		this.repaint();
	}
	
	private void createControls() {

		// Each update builds a new list, so nodeIdControl refers to an old control until
		// setNodeIdColumn is called again.
		columnControlList = new ArrayList<ColumnControl>();

		for(Header header: headerListModel.getHeaderList()) {
			ColumnControl columnControl = new ColumnControl(header, true);
			columnControlList.add(columnControl);
		}
	}

	public List<Column> getColumnList() {
		List<Column> columnList = new ArrayList<Column>();
		for(ColumnControl control: columnControlList)
			columnList.add(control.getColumn());
		return columnList;
	}
	
	public void initializePropertyTypes(IPropertyIdentityContainer container) {
		for(ColumnControl control: columnControlList) {
			// Looks up by header name, so a column's type is preset only when the container
			// already has a property with exactly that name.
			IPropertyIdentity identity = container.getPropertyIdentity(control.getAttributeName());
			if(identity != null)
				control.setAttributeType(identity.getType());
		}
	}

	/**
	 * layout controls for this header view. Contains an
	 * array of ColumnControls
	 */
	private void layoutControls() {
		
		Box box = Box.createHorizontalBox();
		
		for(ColumnControl control: columnControlList) {
			// Strut between controls only, never before the first.
			if (control != columnControlList.get(0)) {
				box.add(Box.createHorizontalStrut(3));
			}
			control.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			box.add(control);
		}
		// Clears the old layout first, so calling update again does not stack a second box.
		this.removeAll();
		this.add(box, BorderLayout.NORTH);
	}

	/**
	 * control for one header
	 * 
	 * one control contains: name, selected checkbox, type:combobox
	 * 
	 */
	private class ColumnControl extends Box {

		/*
		 * zero indexed column
		 */
		private Header header;

		private JCheckBox button;
		private LabeledComponent<JComboBox> typeCombobox;

		ColumnControl(Header header, boolean isSelected) {
			super(BoxLayout.Y_AXIS);
			this.header = header;
			createControls(isSelected);
			layoutControls();
		}
		
		@Override
		public void setEnabled(boolean isEnabled) {
			super.setEnabled(isEnabled);
			button.setEnabled(isEnabled);
			typeCombobox.setEnabled(isEnabled);
		}

		private void createControls(boolean isSelected) {
			// The html prefix makes the header name bold; Swing renders the html text even though
			// the closing tags are missing.
			button = new JCheckBox("<html><b>" + header.getName(), isSelected);
			typeCombobox = new LabeledComponent<JComboBox>(
					"Type:", 
					new JComboBox<IPropertyIdentity.Type>(IPropertyIdentity.Type.values()));
			// Columns with no matching property default to category text.
			typeCombobox.getComponent().setSelectedItem(IPropertyIdentity.Type.CATEGORY_TEXT); // default type
			ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(button);
			buttonTriggerEnable.addReceiver(typeCombobox);
			// The type box is enabled only while the checkbox is ticked.
			buttonTriggerEnable.enableReceivers(isSelected);

		}

		private void layoutControls() {
			this.setMinimumSize(new Dimension(150, 100));
			typeCombobox.setBorder(new EmptyBorder(3,3,3,3));
			this.add(WindowUtils.alignLeft(button));
			this.add(Box.createVerticalStrut(3));
			this.add(WindowUtils.alignLeft(typeCombobox));
		}
		
		//getters setters
		boolean isSelected() {
			return button.isSelected();
		}
		
		String getAttributeName() {
			return header.getName();
		}
		
		public IPropertyIdentity.Type getAttributeType() {
			return (IPropertyIdentity.Type)typeCombobox.getComponent().getSelectedItem();
		}
		
		public void setAttributeType(IPropertyIdentity.Type type) {
			typeCombobox.getComponent().setSelectedItem(type);
		}
		
		/*
		 * create a Column based on this controls header and attribute details
		 * 
		 * attribute is set only when the control is enabled and selected
		 */
		Column getColumn() {
			Column column = new Column();
			column.setHeader(header);
			// A disabled control, which means the node id column, is never imported as an
			// attribute, even if its box is ticked.
			column.setAttribute(isEnabled() && this.isSelected());
			// The attribute name is always the header name, so renaming a property means renaming
			// the file's header.
			column.setAttributeName(getAttributeName());
			column.setAttributeType(getAttributeType());
			return column;
		}

	}
}
