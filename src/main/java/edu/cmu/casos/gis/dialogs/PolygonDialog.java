/*
 * Lets the user pick a node-set property name from the meta-matrix and apply it to a
 * LocationNetwork through updateAccordingToAttributeModel. initialize fills the combo box before
 * building the SpringLayout, because the constraints refer to it. The placeholder entry at index 0
 * is ignored by Apply.
 */
package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class PolygonDialog extends CasosDialog {
	private MetaMatrix matrix;
	private JComboBox propertiesComboBox;
	private LocationNetwork network;

	public PolygonDialog(CasosFrame frame, final MetaMatrix matrix, final LocationNetwork network) {
		super(frame, frame.getPreferencesModel());
		this.matrix = matrix;
		this.network = network;
		setTitle("Cluster by Attribute");
		initialize();
	}

	private void initialize() {
		JPanel panel = new JPanel();
		// getPropertyNames is a hook that subclasses can override to offer other names.
		List<String> props = getPropertyNames(matrix);
		populatePropertiesComboBox(props);
		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String propName = propertiesComboBox.getSelectedItem().toString();
				// The two placeholder texts are rejected without case, so Apply does nothing until
				// a real property is chosen.
				if(propName.equalsIgnoreCase("<no attributes available>") || propName.equalsIgnoreCase("<select>")) return;
				
				network.updateAccordingToAttributeModel(propName);
			}
		});
		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);
		panel.add(propertiesComboBox);
		panel.add(applyButton);
		// Both controls sit 5 pixels from the top; the button is pinned 5 pixels from the right
		// edge, and the combo box stretches from 5 pixels inside the left edge to 5 pixels before
		// the button.
		layout.putConstraint(SpringLayout.NORTH, applyButton, 5, "North", panel);
		layout.putConstraint(SpringLayout.EAST, applyButton, -5, "East", panel);
		layout.putConstraint(SpringLayout.NORTH, propertiesComboBox, 5, "North", panel);
		layout.putConstraint(SpringLayout.EAST, propertiesComboBox, -5, "West", applyButton);
		layout.putConstraint(SpringLayout.WEST, propertiesComboBox, 5, "West", panel);
		add(panel);
	}

	protected void populatePropertiesComboBox(List<String> props) {
		// Created lazily, so repopulating reuses the same combo box.
		if (propertiesComboBox == null) {
			propertiesComboBox = new JComboBox();
		}
		if (propertiesComboBox != null) {
			propertiesComboBox.removeAllItems();
			// A non-empty list gets a "<select>" placeholder first; an empty one gets only the
			// no-attributes entry.
			if (props.size() > 0) {
				propertiesComboBox.addItem("<select>");
				for (Iterator i = props.iterator(); i.hasNext();) {
					Object o = i.next();
					propertiesComboBox.addItem(o);
				}
			} else {
				propertiesComboBox.addItem("<no attributes available>");
			}
			// Index 0 is always a placeholder, so nothing is applied by default.
			propertiesComboBox.setSelectedIndex(0);
		}
	}

	protected List<String> getPropertyNames(MetaMatrix matrix)
	{
		return matrix.getNodesetPropertyNames();
	}

	protected void setDefaultBounds() {
		setBounds(0, 0, 400, 600);
	}

}
