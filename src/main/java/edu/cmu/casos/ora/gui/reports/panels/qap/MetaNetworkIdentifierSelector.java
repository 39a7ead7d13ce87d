/*
 * Panel with two radio buttons: all meta-networks, or one picked from a combobox filled from the
 * series. Any radio click or combobox item event notifies every registered ChangeListener through
 * the inherited listenerList. Listeners then read the state back, where null from the getters
 * means all meta-networks.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Contains radio buttons to fire a selection event when the user selects "all" or
 * a meta-network from the combobox.
 *
 * Use it by calling initialize(IMetaMatrixSeries), and then listen when radio/combobox was changed
 * by getting the state (basically getSelectedIdentifier(), null when all selected).
 */
public class MetaNetworkIdentifierSelector extends WindowUtils.VerticalBoxPanel {
	private JRadioButton allButton;
	private JRadioButton selectButton;
	private JComboBox<MetaMatrix> metaMatrixCombobox;

	MetaNetworkIdentifierSelector() {
		allButton = new JRadioButton("All meta-networks", true);
		selectButton = new JRadioButton("One meta-network:", false);
		metaMatrixCombobox = new JComboBox<MetaMatrix>();

		alignLeft(allButton);
		alignLeft(selectButton, metaMatrixCombobox);

		WindowUtils.createButtonGroup(allButton, selectButton);
		ButtonTriggerEnable.Create(selectButton, metaMatrixCombobox);

		// One handler is shared by both radio buttons, so switching mode in either direction fires
		// a change.
		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				fireChange();
			}
		};
		// JComboBox reports a deselection and then a selection when the choice changes, so one
		// pick can reach listeners twice.
		ItemListener itemListener = new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				fireChange();
			}
		};
		allButton.addActionListener(actionListener);
		selectButton.addActionListener(actionListener);
		metaMatrixCombobox.addItemListener(itemListener);
	}

	public void addChangeListener(final ChangeListener changeListener) {
		listenerList.add(ChangeListener.class, changeListener);
	}

	public void initialize(IMetaMatrixSeries series) {
		ComboBoxUtils.populate(metaMatrixCombobox, series);
	}

	public boolean isAppliesAll() {
		return allButton.isSelected();
	}

	// return null if isAppliesAll() is true.
	public MetaNetworkIdentifier getSelectedIdentifier() {
		// With All chosen, the combobox selection is ignored even if it still holds an item.
		if(isAppliesAll())
			return null;

		final MetaMatrix selected = (MetaMatrix) metaMatrixCombobox.getSelectedItem();
		// Builds a new identifier on each call, so compare results with equals, which matches on
		// id and date.
		return new MetaNetworkIdentifier(selected);
	}

	public MetaMatrix getSelectedMetaMatrix() {
		if(isAppliesAll())
			return null;

		return (MetaMatrix) metaMatrixCombobox.getSelectedItem();
	}

	public void reset() {
		// Only the combobox is reset; the radio selection keeps its current value.
		ComboBoxUtils.reset(metaMatrixCombobox);
	}

	private void fireChange() {
		// One event, with this panel as its source, is shared by all listeners, which are called
		// in the order getListeners returns them.
		final ChangeEvent changeEvent = new ChangeEvent(this);
		for(ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
			listener.stateChanged(changeEvent);
		}
	}
}
