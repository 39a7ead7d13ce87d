/*
 * Lets the user either name a new output attribute and choose its type, or pick one of the given
 * existing attributes. The mode box takes the first of three columns. layoutControls fills the
 * other two with the name field and type box, or with the existing-attribute box spanning both,
 * and runs again whenever the mode changes. getOutputProperty returns a new identity built from
 * the name and type, or the selected existing identity. validateControlState should run first so
 * that a new name is not empty.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Panel with a choice between either an existing attribute or a new one with a name and type to create.
 * 
 */
public class NewOrExistingAttributeControl extends WindowUtils.VerticalFormPanel {
	/**
	 * Built from NewOrExisting.values(), whose first entry NEW makes create mode the starting
	 * state.
	 */
	private JComboBox<NewOrExisting> newOrExisting = new JComboBox(NewOrExisting.values());
	private JComboBox<IPropertyIdentity> existingSelector = new JComboBox<IPropertyIdentity>();
	private JTextField newField = new JTextField();
	private JComboBox<IPropertyIdentity.Type> newTypeSelector = new JComboBox<IPropertyIdentity.Type>(IPropertyIdentity.Type.values());

	enum NewOrExisting {
		NEW("Create attribute"),
		EXISTING("Existing attribute");

		/**
		 * Shown in the mode box through toString.
		 */
		final String label;

		NewOrExisting(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return (label);
		}
	}

	public NewOrExistingAttributeControl() {
		// set up a grid layout
		super(5, 5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED);
		super.insertRow();

		add(newOrExisting, "0,0");
		newOrExisting.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				// Only the SELECTED event lays the controls out again; a mode change also fires a
				// DESELECTED event for the old item, which is ignored.
				if (event.getStateChange() == ItemEvent.SELECTED)
					layoutControls();
			}
		});
		layoutControls();
	}

	/**
	 * Replaces the type choices, for example with the output types of the chosen operation.
	 */
	public void setTypes(IPropertyIdentity.Type[] types) {
		ComboBoxUtils.populate(newTypeSelector, types);
	}

	public boolean isCreateNew() {
		return (NewOrExisting)newOrExisting.getSelectedItem() == NewOrExisting.NEW;
	}

	public IPropertyIdentity getSelectedExisting() {
		return (IPropertyIdentity) existingSelector.getSelectedItem();
	}

	public IPropertyIdentity.Type getNewType() {
		return (IPropertyIdentity.Type)newTypeSelector.getSelectedItem();
	}

	public String getNewId() {
		return newField.getText();
	}

	public void populateIdentities(Collection<IPropertyIdentity> identities) {
		ComboBoxUtils.populate(existingSelector, identities);
	}

	/**
	 * rebuild depending on whether in New box or Existing box
	 */
	public void layoutControls() {
		// All three are removed first so only the current mode's controls remain; removing one
		// that is not shown has no effect.
		remove(newField);
		remove(newTypeSelector);
		remove(existingSelector);

		if (isCreateNew()) {
			add(newField, "1,0");
			add(newTypeSelector, "2,0");
		} else {
			add(existingSelector, "1,0,2,0");
		}
		// validate and repaint are needed after the children change so the swap becomes visible.
		validate();
		repaint();
	}

	public boolean validateControlState(JComponent parent) {
		// Only an empty name is rejected, so a name made of spaces passes. On failure the user is
		// told and focus moves to the name field.
		if (isCreateNew() && getNewId().isEmpty()) {
			JOptionPane.showMessageDialog(parent, "Please enter an output attribute ID.",
					"No Output Attribute ID", JOptionPane.INFORMATION_MESSAGE);
			newField.requestFocusInWindow();
			return (false);
		}
		return (true);
	}

	public IPropertyIdentity getOutputProperty() {
		return (isCreateNew() ? new PropertyIdentity(getNewId(), getNewType(), true) : getSelectedExisting());
	}
}
