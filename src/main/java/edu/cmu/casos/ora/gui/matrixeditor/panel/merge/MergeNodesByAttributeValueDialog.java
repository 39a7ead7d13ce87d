/*
 * Lets the user merge nodes by picking one categorical node attribute. The Nodes tab holds a
 * filterable attribute selector that is built while super.initialize() runs. initialize(Nodeset)
 * fills that selector with the nodeset's categorical property identities. isValidControlState
 * refuses to accept the dialog until an attribute is chosen.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.merge;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * GUI for merging nodes that have the same value by selecting an attribute to group nodes by.
 */
public class MergeNodesByAttributeValueDialog extends MergeNodesAbstractDialog {

	private static final String INSTRUCTIONS = "<html>Use this to merge nodes that have the same value for a particular attribute. Select an attribute and each distinct attribute value becomes a node.";

	private FilterComboBox<IPropertyIdentity> propertySelector;

	public MergeNodesByAttributeValueDialog(OraFrame frame) {
		super(frame);
		setTitle("Merge Nodes By Attribute Value");
	}
	
	public void initialize() {
		// super.initialize() calls createMainPanel, so propertySelector and the checkboxes exist
		// once this line returns.
		super.initialize();
		
		// Here the alias checkbox starts cleared, unlike its selected default in the base dialog.
		createMergedNodeAliasControl.setSelected(false);
		
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft(INSTRUCTIONS);
		panel.strut(10);
		setNorthComponent(panel);
	}
	
	@Override
	protected JPanel createMainPanel() {
		propertySelector = new FilterComboBox<IPropertyIdentity>();
		
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("Select an attribute:");
		panel.strut(3);
		panel.alignLeft(propertySelector);
		panel.strut(20);
		panel.alignLeft(createMergedNodeAliasControl);
		panel.alignLeft(createMergedNodeCountControl);
		
		return panel;
	}
	
	/**
	 * nodeset must be non-null here: the base method tolerates null, but the loop below calls a
	 * method on nodeset.
	 */
	public void initialize(Nodeset nodeset) {
		super.initialize(nodeset);
		
		List<IPropertyIdentity> list = new ArrayList<IPropertyIdentity>();
		// Gathers identities for every type whose isCategorical() is true, in the declaration
		// order of IPropertyIdentity.Type.
		for (IPropertyIdentity.Type type : IPropertyIdentity.Type.values()) {
			if (type.isCategorical()) {
				list.addAll(nodeset.getNodePropertyIdentities(type));
			}
		}
		propertySelector.setItems(list);
	}
	
	public IPropertyIdentity getSelectedProperty(){
		return propertySelector.getSelectedItem();
	}
	
	/**
	 * Runs the inherited checks first. It then shows a message and returns false while no
	 * attribute is selected.
	 */
	protected boolean isValidControlState() {
		if (!super.isValidControlState()) {
			return false;
		}	
		
		if (getSelectedProperty() == null) {
			JOptionPane.showMessageDialog(this, "Please select an attribute.",
					"No Attribute Selected",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}
}
