/*
 * Pairs a measure id with the title shown for it in MeasuresComboBox; the box displays the title
 * through toString, while compareTo orders items by id.
 */
package edu.cmu.casos.draft.views.viewmodel.rules.dialogs;

import edu.cmu.casos.ora.configuration.OraMeasure;

public class MeasureComboBoxItem implements Comparable<MeasureComboBoxItem> {
	public String measureId;
	public String measureTitle;

	public MeasureComboBoxItem(OraMeasure oraMeasure) {
		measureId = oraMeasure.getId();
		measureTitle = oraMeasure.getFormattedName();
	}

	public MeasureComboBoxItem(String _measureId, String _measureTitle) {
		measureId = _measureId;
		measureTitle = _measureTitle;
	}

	@Override
	public String toString() {
		return measureTitle;
	}

	@Override
	public int compareTo(MeasureComboBoxItem other) {
		return this.measureId.compareTo(other.measureId);
	}
}
