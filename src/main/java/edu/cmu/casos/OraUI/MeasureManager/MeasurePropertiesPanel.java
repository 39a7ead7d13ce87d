/*
 * Shows one chosen measure at a time: a combo box of the currently selected measures sits above a
 * description panel and a parameter table, laid out in a TableLayout with preferred, 40% and 60%
 * rows. Choosing a measure in the combo sends the measure to the description panel and its input
 * values to the parameter panel. setMeasureManagerModel must be called before initialize.
 * initialize reads the model's selected measures, sorts them, fills the combo, selects the first
 * one and populates the parameter table from the meta-matrix series.
 */
package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.MeasureManager.view.MeasureDescriptionPanel;
import edu.cmu.casos.OraUI.MeasureManager.view.ParameterTablePanel;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.FilterComboBox;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MeasurePropertiesPanel extends JPanel {

	private MeasureManagerModel measureManagerModel;

	private final JLabel instructions = new JLabel(
			"<html><b>Select a measure:</b> its description and parameter values will be shown below");

	/**
	 * The combo shows each item by its toString(), which is the measure's formatted name.
	 */
	private final FilterComboBox<KeySetMeasureItem> measureSelector = new FilterComboBox<KeySetMeasureItem>();

	private final MeasureDescriptionPanel descriptionPanel;
	private final ParameterTablePanel parameterPanel;

	/**
	 * This is meant to be a <b>simplified</b> measure properties box that makes
	 * it easy for more novice users to specify most of the required or desired
	 * input parameters of each measure....
	 */
	public MeasurePropertiesPanel() {

		descriptionPanel = new MeasureDescriptionPanel();
		parameterPanel = new ParameterTablePanel();

		// layout
		double[][] sizes = new double[][] { { TableLayout.FILL },
				{ TableLayout.PREFERRED, 0.4, 0.6 } }; // percentages are
														// relative to overall
														// height
		TableLayout layout = new TableLayout(sizes);
		layout.setVGap(5);
		this.setLayout(layout);

		// measure selector
		measureSelector.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				// A selection change fires a DESELECTED event for the old item as well as a
				// SELECTED event for the new one, so filtering on SELECTED updates the panels once
				// per change.
				if (event.getStateChange() == ItemEvent.SELECTED) {
					setMeasure(measureSelector.getSelectedItem().getInputValues());
				}
			}
		});

		// pull the instructions and measure selector out to the top-level panel...
		WindowUtils.VerticalBoxPanel subPanel = new WindowUtils.VerticalBoxPanel();
		subPanel.alignLeft(instructions);
		subPanel.strut(3);
		subPanel.alignLeft(measureSelector);
		subPanel.strut(5);

		// add all the components to the top-level panel
		this.add(subPanel, "0,0");

		this.add(descriptionPanel, "0,1");
		this.add(parameterPanel, "0,2");

	}

	public void setMeasureManagerModel(MeasureManagerModel measureManagerModel) {
		// The description panel gets the same model, so both panels work from one shared state.
		this.measureManagerModel = measureManagerModel;
		descriptionPanel.setMeasureManagerModel(measureManagerModel);
	}

	public void initialize(IMetaMatrixSeries metaMatrixSeries) {

		// Copies the selection before sorting, so the model's list is not reordered; items sort by
		// their measures' natural order.
		List<KeySetMeasureItem> selectedMeasureItems = new ArrayList<KeySetMeasureItem>(
				measureManagerModel.getSelectedMeasures());
		Collections.sort(selectedMeasureItems);

		measureSelector.setItems(selectedMeasureItems);

		// Skipped when no measure is selected, which leaves the combo empty and the panels
		// unchanged; otherwise the first item is selected, which can trigger the listener above.
		if (measureSelector.getItemCount() > 0) {
			measureSelector.setSelectedIndex(0);
		}

		// The parameter table is filled from the meta-matrix series after a measure has been
		// chosen.
		parameterPanel.populate(metaMatrixSeries);

	}

	public void setInstructions(String text) {
		instructions.setText(text);
	}

	private void setMeasure(MeasureManagerModel.OraMeasureInputValues inputValues) {
		OraMeasure measure = inputValues.getMeasure();
		descriptionPanel.setMeasure(measure);

		// The whole input-values list goes to the parameter panel, while the description panel
		// gets only the measure.
		parameterPanel.setMeasure(inputValues);
	}
}
