/*
 * Fills a measure combo with one entry per distinct measure id; each time an id is selected, it
 * refills an input combo with every MeasureItem that shares that id. An optional third combo holds
 * other values. Changes in the input combo or the value combo go to a single ChangeListener, which
 * receives one reused ChangeEvent. setMeasures must run before populateMeasureIdCombo. initialize
 * must run before validateControlState, getSelectedMeasure or populateMeasureInputCombo, because
 * those methods use the combos it stores.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.util.ComboBoxUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Manages MeasureItems in a set of combo boxes for selecting measure and input.
 * Populates and listens to combo boxes and provides access to the selections.
 * This manager controls the following UI widgets:
 *      1) measureIdCombo - one item per measure id
 *      2) measureInputCombo - the inputs available for the selected measure id
 *      3) measureValueCombo - optional, a list of values
 */
public class MeasureSelectorComboBoxManager {

	/**
	 * Prompt entries shown through their label; SelectMe.contains treats any of them as "nothing
	 * chosen".
	 */
	public static enum SelectMe {
		MEASURE_ID("Select measure..."),
		MEASURE_INPUT("Select input..."),
		NODE("Select node..."),
		SORT_NODE_BY_MAX_VALUE("Sort by maximum value..."),
		SORT_NODE_BY_AVG_VALUE("Sort by average value..."),
		SORT_NODE_BY_MOST_VALUES("Sort by number of values..."),
		STATISTIC("Select statistic...");

		String label;

		SelectMe(String label) {
			this.label = label;
		}

		/**
		 * Identity test against each constant, so only the enum values themselves match, not a
		 * string equal to a label.
		 */
		static boolean contains (Object item) {
			for (SelectMe sm : SelectMe.values()) {
				if (item == sm) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Stands for all items that share one measure id: equals and compareTo look only at the id, so
	 * the TreeSet in populateMeasureIdCombo keeps one entry per id while the combo shows the
	 * measure name.
	 */
	public static class MeasureIdItem implements Comparable<MeasureIdItem> {
		String label;
		final MeasureItem measureItem;

		MeasureIdItem(MeasureItem measureItem) {
			this.measureItem = measureItem;
		}

		public String getMeasureId() {
			return measureItem.getMeasureKey().getId();
		}

		@Override
		public String toString() {
			return measureItem.getMeasureName();
		}

		public boolean equals (Object object) {
			if (object == null || !(object instanceof MeasureIdItem)) {
				return false;
			}
			return this.getMeasureId().equals(((MeasureIdItem) object).getMeasureId());
		}

		public int compareTo(MeasureIdItem m) {
			return this.getMeasureId().compareTo(m.getMeasureId());
		}
	}

	public static class MeasureInputItem {
		String label;
		public final MeasureItem item;

		/**
		 * Appends the graph-id and nodeset-id strings with no separator between them, then each
		 * parameter as " [key = value]"; a parameter k=2, for example, adds " [k = 2]".
		 */
		public MeasureInputItem(MeasureItem item) {
			this.item = item;

			label = new String();
			label += MeasureItemModel.createCommaSeparatedString(item.getMeasureKey().graphIds);
			label += MeasureItemModel.createCommaSeparatedString(item.getMeasureKey().nodesetIds);

			for (Map.Entry<String, Object> entry : item.getMeasureKey().getParameters().entrySet()) {
				label += " [" + entry.getKey() + " = " + entry.getValue() + "]";
			}
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private Collection<MeasureItem> measures = new ArrayList<MeasureItem>();

	private ChangeListener measureSelectionListener;

	/**
	 * Created once with the manager as its source and reused for every notification.
	 */
	private ChangeEvent selectionEvent = new ChangeEvent(this);

	private JComboBox<MeasureIdItem> measureIdCombo;
	private JComboBox<MeasureInputItem> measureInputCombo;
	private JComboBox<Object> measureValueCombo;

	private ItemListener measureIdItemListener;
	private ItemListener measureInputItemListener;

	private Collection<Object> values;

	public void setMeasures (Collection<MeasureItem> newItems) {
		this.measures = newItems;
	}

	public void setMeasureSelectionListener(ChangeListener measureSelectionListener) {
		this.measureSelectionListener = measureSelectionListener;
	}

	public void initialize(JComboBox<MeasureIdItem> measureIdCombo, JComboBox<MeasureInputItem> measureInputCombo, JComboBox<Object> measureValueCombo) {
		this.measureIdCombo = measureIdCombo;
		this.measureInputCombo = measureInputCombo;
		this.measureValueCombo = measureValueCombo;

		// Choosing a measure id refills the input combo for that id.
		this.measureIdItemListener = new ItemListener () {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					populateMeasureInputCombo();
				}
			}
		};
		measureIdCombo.addItemListener(measureIdItemListener);

		// Created here but attached only inside populateMeasureInputCombo, which detaches it while
		// refilling.
		this.measureInputItemListener = new ItemListener () {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					fireSelectionChange();
				}
			}
		};

		// Fills the id combo after the id listener is attached, so a selection made while filling
		// can trigger the input combo refill.
		populateMeasureIdCombo();

		if (measureValueCombo != null) {
			this.measureValueCombo.addItemListener(new ItemListener() {
				public void itemStateChanged (ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						fireSelectionChange();
					}
				}
			});
			ComboBoxUtils.populateAndSelect(this.measureValueCombo, this.values);
		}
	}

	public void initialize(JComboBox<MeasureIdItem> measureIdCombo, JComboBox<MeasureInputItem> measureInputCombo) {
		this.initialize(measureIdCombo, measureInputCombo, null);
	}

	/**
	 * False when the id combo, the input combo or, if present, the value combo holds null or a
	 * SelectMe prompt.
	 */
	public boolean validateControlState() {

		Object measureId = measureIdCombo.getSelectedItem();
		if (measureId == null || SelectMe.contains(measureId)) {
			return false;

		}

		Object measureInput = this.measureInputCombo.getSelectedItem();
		if (measureInput == null || SelectMe.contains(measureInput)) {
			return false;
		}

		if (measureValueCombo != null) {
			Object value = this.measureValueCombo.getSelectedItem();
			if (value == null || SelectMe.contains(value)) {
				return false;
			}
		}

		return true;
	}

	public MeasureItem getSelectedMeasure() {
		// A selected SelectMe prompt would fail this cast; MeasureSelector calls
		// validateControlState before this.
		MeasureInputItem input = (MeasureInputItem) measureInputCombo.getSelectedItem();
		return input == null ? null : input.item;
	}

	public Object getSelectedValue() {
		return measureValueCombo == null ? null : this.measureValueCombo.getSelectedItem();
	}

	protected void fireSelectionChange() {

		// Does nothing until setMeasureSelectionListener has been called.
		if (this.measureSelectionListener != null) {
			this.measureSelectionListener.stateChanged(selectionEvent);
		}
	}

	protected void populateMeasureIdCombo() {

		if (this.measureIdCombo != null) {

			// The TreeSet sorts by measure id and drops later items whose id is already present,
			// keeping the first one added.
			Set<MeasureIdItem> items = new TreeSet<MeasureIdItem>();
			for (MeasureItem item : this.measures) {
				items.add(new MeasureIdItem(item));
			}

			ComboBoxUtils.populateAndSelect(this.measureIdCombo, items);
		}
	}

	protected void populateMeasureInputCombo() {

		// Remove previous listener so that there isn't multiple fire events for the same selection.
		this.measureInputCombo.removeItemListener(measureInputItemListener);

		// A null selection here would throw at getMeasureId below.
		MeasureIdItem measureId = (MeasureIdItem) this.measureIdCombo.getSelectedItem();

		// Repopulate the measure input combo box; notify if it has any entries.
		if (ComboBoxUtils.populateAndEnable(this.measureInputCombo,
                getMeasureInputItems(measures, measureId.getMeasureId())) > 0) {
			// Notifies directly because the input listener is detached during the refill and would
			// not report the new selection.
			fireSelectionChange();
		}

		// Reattached so that later user changes in the input combo are reported.
		this.measureInputCombo.addItemListener(measureInputItemListener);
	}

	/**
	 * Variant for a plain String combo: collects the distinct ids in sorted order instead of
	 * MeasureIdItem wrappers.
	 */
	public static void populateMeasureIdCombo(JComboBox<String> comboBox, Collection<MeasureItem> measureItems) {

		Set<String> items = new TreeSet<String>();
		for (MeasureItem item : measureItems) {
			items.add(item.getMeasureKey().getId());
		}
		ComboBoxUtils.populateAndSelect(comboBox, items);
	}

	/**
	 * Case-sensitive match on the id, unlike the nodeset filter in
	 * MeasureItemModel.getNodeLevelMeasures, which ignores case; matching items keep their input
	 * order.
	 */
	public static List<MeasureInputItem> getMeasureInputItems(Collection<MeasureItem> measureItems,String measureId) {

		List<MeasureInputItem> items = new ArrayList<MeasureInputItem>();

		for (MeasureItem item : measureItems) {
			if (item.getMeasureKey().getId().equals(measureId)) {
				items.add(new MeasureInputItem(item));
			}
		}
		return items;
	}
}
