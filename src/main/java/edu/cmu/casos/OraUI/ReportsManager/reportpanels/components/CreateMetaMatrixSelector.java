/*
 * Lets the user choose whether to build a meta-matrix from the selected nodes and networks, and
 * with which node class id and nodeset type; callers read these three choices through the getters.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for selecting whether to create a meta-matrix along with specifying a nodeset type and an
 * associated nodeset name.
 */
class CreateMetaMatrixSelector extends JPanel
{
	private final String instructions = "Create a meta-matrix from selected nodes and networks:";
	private final JCheckBox createMetaMatrixSelector = new JCheckBox("", false);
	private final JTextField nodesetIdField = new JTextField("Agent");
	private final JComboBox nodesetTypeSelector = new JComboBox(OrganizationFactory.NodesetType.getCanonicalTypes());

	public CreateMetaMatrixSelector()
	{
		// TableLayout sizes: -1.0 fills spare space and -2.0 uses preferred size. The checkbox
		// sits in column 0, and the controls go in column 1, row 1, under the instructions, so
		// they appear indented.
		double[][] size = { {-2.0, -1.0}, {-2.0, -2.0} };
		this.setLayout( new TableLayout(size) );

		this.add(this.createMetaMatrixSelector, "0,0");
		this.add(new JLabel(this.instructions), "1,0");

		// The item is selected before the listener is added, so the field keeps its initial
		// "Agent" text.
		this.nodesetTypeSelector.setSelectedItem(OrganizationFactory.NodesetType.Agent);
		this.nodesetTypeSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any type change overwrites whatever id the user typed with the chosen type's
				// name.
				nodesetIdField.setText(getNodesetType().getName());
			}});

		// A fill column for the labeled field, a fixed 3-pixel gap, then the combo at its
		// preferred size.
		JPanel p = new JPanel(new TableLayout(new double[][] { { -1.0, 3.0, -2.0 }, { -2.0 }}));
		p.add(new LabeledComponent("Node class:",this.nodesetIdField), "0,0");
		p.add(this.nodesetTypeSelector, "2,0");
		this.add(p, "1,1");

		ButtonTriggerEnable.Create(this.createMetaMatrixSelector, this.nodesetIdField, this.nodesetTypeSelector);
	}

	public boolean isSelected() 
	{
		return this.createMetaMatrixSelector.isSelected();
	}

	public OrganizationFactory.NodesetType getNodesetType() 
	{
		// The combo holds the values from getCanonicalTypes, which are cast here to NodesetType.
		return (OrganizationFactory.NodesetType)this.nodesetTypeSelector.getSelectedItem();
	}

	public String getNodesetId() 
	{
		// Returns the raw field text, which may be empty.
		return this.nodesetIdField.getText();
	}
}
