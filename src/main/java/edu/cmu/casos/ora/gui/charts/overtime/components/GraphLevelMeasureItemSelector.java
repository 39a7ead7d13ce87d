package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeMeasure;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasure;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasureSelector;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class defines a panel used to select a single measure that computes a
 * graph level measure.
 * 
 * 
 */
public class GraphLevelMeasureItemSelector extends WindowUtils.VerticalFormPanel implements IOverTimeMeasureSelector {
	protected final GraphLevelMeasureSelector parent;
	private final FilterComboBox<MeasureSelectorComboBoxManager.MeasureIdItem> measureIdCombo = new FilterComboBox<>();
	protected final JComboBox<MeasureSelectorComboBoxManager.MeasureInputItem> measureInputCombo = new JComboBox<>();
	protected final MeasureSelectorComboBoxManager comboBoxManager = new MeasureSelectorComboBoxManager();

	/**
	 * This constructor creates and initializes the panel for selecting a
	 * single measure to analyze.
	 * 
	 * @param parent
	 */
	public GraphLevelMeasureItemSelector(GraphLevelMeasureSelector parent) {
		// The parent's measure list must already be initialized before this runs, because
		// initializeControls reads it.
		super(3, 3, TableLayout.FILL);

		this.parent = parent;
		initializeControls();
	}

	/**
	 * Sets up the layout and cross-linking of the components.
	 */
	protected void initializeControls() {
		addRow("Select a measure and input:");
		addRow(measureIdCombo);
		addRow(measureInputCombo);
		strut(10);
		separator();
		strut(5);

		// This shares the parent's measure list, so both the combos and the parent depend on the
		// same contents.
		comboBoxManager.setMeasures(parent.getMeasureList());
		comboBoxManager.initialize(measureIdCombo, measureInputCombo);
		comboBoxManager.setMeasureSelectionListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Combo changes are forwarded to the parent, so the parent's listeners see changes
				// made in any child.
				parent.fireChange(e);
			}
		});
	}

	/**
	 * @return Returns the list of selected measures based on this measure
	 *         selector.
	 */
	@Override
	public List<IOverTimeMeasure> getSelectedMeasures() {
		if (!comboBoxManager.validateControlState()) {
			// A null return signals an invalid selection. AbstractMeasureSelector skips it instead
			// of failing.
			return null;
		}
		List<IOverTimeMeasure> list = new ArrayList<>();
		list.add(new OverTimeMeasure(comboBoxManager.getSelectedMeasure()));
		return list;
	}

}
