/*
 * Panel that pairs a filterable measure combo with a combo of that measure's inputs, laid out in
 * two rows or in one row. A MeasureSelectorComboBoxManager fills and links the combos; initialize
 * hands it the measure items and refills the measure combo. Each SELECTED change in either combo
 * is relayed to the ChangeListeners added through addSelectionListener. getSelectedItem returns
 * the chosen input's MeasureItem only once both combos hold real choices.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureSelectorComboBoxManager.MeasureIdItem;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureSelectorComboBoxManager.MeasureInputItem;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MeasureSelector extends JPanel {
	
	public enum Layout {
		HORIZONTAL,
		VERTICAL,
	}

	private final MeasureSelectorComboBoxManager comboBoxManager = new MeasureSelectorComboBoxManager();

	private final JLabel measureIdLabel = new JLabel("Measure:");
	private final FilterComboBox<MeasureIdItem> measureIdCombo = 
			new FilterComboBox<MeasureIdItem>();

	private final JLabel measureInputLabel = new JLabel("Networks: ");
	private final JComboBox<MeasureInputItem> measureInputCombo = 
			new JComboBox<MeasureInputItem>();

	private ItemListener measureSelectionListener;

	public MeasureSelector() {
		this(Layout.VERTICAL);
	}
	
	public MeasureSelector(Layout layout) {
		super();

		measureIdCombo.setMaximumRowCount(20);

		// One listener serves both combos and reacts only to SELECTED events, so the DESELECTED
		// event Swing fires for the previous item is not relayed.
		measureSelectionListener = new ItemListener () {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
					fireSelectionEvent();
				}
			}
		};
		// Registered before the manager attaches its own listeners and fills the combos.
		measureIdCombo.addItemListener(measureSelectionListener);
		measureInputCombo.addItemListener(measureSelectionListener);
		

		// Only the two-combo form is used, so no value combo takes part in validation here.
		comboBoxManager.initialize(measureIdCombo, measureInputCombo);

		if (layout == Layout.VERTICAL) {
			layoutVertical();
		} else {
			layoutHorizontal();
		}
	}
	
	/**
	 * Rebuilds the panel as a 2x2 grid, with labels in a preferred-width first column and combos
	 * stretched across the rest; removeAll lets it be called again to switch layouts.
	 */
	public void layoutVertical() {
		removeAll();
		
		// A FILL width makes the combo column take the remaining width.
		final double column[] = {TableLayout.PREFERRED, TableLayout.FILL};
		final double row[] = {TableLayout.PREFERRED, TableLayout.PREFERRED};
		final double size[][] = {column, row};
		TableLayout layout = new TableLayout(size);

		layout.setHGap(3);
		layout.setVGap(3);
		setLayout(layout);
		
		add(measureIdLabel, "0,0");
		add(measureIdCombo, "1,0");
		
		add(measureInputLabel, "0,1");
		add(measureInputCombo, "1,1");
		
		setOpaque(false);
	}
	
	public void layoutHorizontal() {
		removeAll();
		
		// In TableLayout, values between 0 and 1 are fractions of the space left after the fixed
		// columns, so the two combos split the remaining width evenly.
		final double column[] = {TableLayout.PREFERRED, .5, TableLayout.PREFERRED, .5};
		final double row[] = {TableLayout.PREFERRED};
		final double size[][] = {column, row};
		TableLayout layout = new TableLayout(size);

		layout.setHGap(3);
		layout.setVGap(3);
		setLayout(layout);
		
		add(measureIdLabel, "0,0");
		add(measureIdCombo, "1,0");
		
		add(measureInputLabel, "2,0");
		add(measureInputCombo, "3,0");
		
		setOpaque(false);
	}

	public void setIdLabel(String idLabel) {
		measureIdLabel.setText(idLabel);
	}

	public void setInputLabel(String inputLabel) {
		measureInputLabel.setText(inputLabel);
	}

	/**
	 * Replaces the manager's measure collection first, because populateMeasureIdCombo reads that
	 * collection.
	 */
	public void initialize(Collection<MeasureItem> measureItems) {
		comboBoxManager.setMeasures(measureItems);
		comboBoxManager.populateMeasureIdCombo();
	}

	public void addSelectionListener (ChangeListener selectionListener) {
		// Uses the listener list inherited from JComponent, which fireSelectionEvent reads back.
		this.listenerList.add(ChangeListener.class, selectionListener);
	}


	/**
	 * Get the currently selected MeasureItem (view and input).
	 * 
	 * @return The selected MeasureItem, or null if there is none.
	 */
	public MeasureItem getSelectedItem() {
		// Returns null while either combo is empty or still shows a SelectMe prompt.
		if (comboBoxManager.validateControlState()) {
			return comboBoxManager.getSelectedMeasure();
		}
		return null;
	}

	private void fireSelectionEvent() {

		ChangeEvent changeEvent = new ChangeEvent(this);
		ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
		for (ChangeListener l : listeners) {
			l.stateChanged(changeEvent);
		}
	}
}
