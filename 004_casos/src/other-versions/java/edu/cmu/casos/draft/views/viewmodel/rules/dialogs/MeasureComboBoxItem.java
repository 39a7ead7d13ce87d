/*
 * Wraps a measure as a combo box entry that displays its title but sorts by its id.
 */
package edu.cmu.casos.draft.views.viewmodel.rules.dialogs;

import edu.cmu.casos.OraUI.OraMeasure;

public class MeasureComboBoxItem implements Comparable {

    public String measureId;
    public String measureTitle;

    public MeasureComboBoxItem(OraMeasure oraMeasure) {
        this.measureId = oraMeasure.getId();
        this.measureTitle = oraMeasure.getFormattedName();
    }

    public MeasureComboBoxItem(String id, String title) {
        this.measureId = id;
        this.measureTitle = title;
    }

    public String toString(){
        return measureTitle;
    }

    /**
     * Ordering uses only measureId, in String order. Comparing with an object that is not a
     * MeasureComboBoxItem throws ClassCastException.
     */
    public int compareTo(Object o) {
        return measureId.compareTo(((MeasureComboBoxItem) o).measureId);
    }
}
