package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.OraMeasure;

/**
 * Encapsulates the data necessary to represent measure within the widgets of this package
 *
 * @see KeySetMeasureModel
 */
public class KeySetMeasureItem implements Comparable<KeySetMeasureItem> {


    private final OraMeasure measure;
    private final MeasureManagerModel.OraMeasureInputValues inputValues;

    /**
     * Constructor
     *
     * @param measure - the measure represented by this item
     */
    public KeySetMeasureItem(OraMeasure measure) {
        this.measure = measure;
        this.inputValues = new MeasureManagerModel.OraMeasureInputValues(measure);
    }

    /**
     * @return the measure associated with this item
     */
    public OraMeasure getMeasure() {
        return this.measure;
    }

    public MeasureManagerModel.OraMeasureInputValues getInputValues() {
        return this.inputValues;
    }

    /**
     * Items order exactly as their measures do. The input values play no part.
     */
    @Override
    public int compareTo(KeySetMeasureItem otherItem) {
        return this.measure.compareTo(otherItem.getMeasure());
    }

    @Override
    public String toString() {
        return this.measure.getFormattedName();
    }

    /**
     * Entries are copied into the existing list rather than the reference being swapped, so any
     * holder of the list from getInputValues sees the new values. Clearing first drops the default
     * entry made in the constructor.
     */
    public void setInputValues(MeasureManagerModel.OraMeasureInputValues inputValues) {
        this.inputValues.clear();
        this.inputValues.addAll(inputValues);
    }
}
