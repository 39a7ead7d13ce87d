/*
 * Scales node sizes by one measure held in a MeasureContainer. setMeasureToScaleTo feeds the
 * measure's positive values to setScale, and getScaledValue maps a single node's value onto that
 * scale. A null measure id gives every node the maximum scaled value.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.util.MeasureContainer;

import java.util.ArrayList;
import java.util.Map;

/**
 * Scales nodes.
 *
 */
public class MeasureContainerScaler extends NodeScaler {

    public MeasureContainer measureContainer;
    public String scaledMeasureId;

    public MeasureContainerScaler(MeasureContainer measureContainer) {
        this.measureContainer = measureContainer;
    }

    public void setMeasureToScaleTo(String measureId)
    {
        this.scaledMeasureId = measureId;
        // Null clears the measure and leaves the previous scale as it is.
        if (this.scaledMeasureId == null)
            return;

        ArrayList<Double> range = new ArrayList<Double>();
        Map<?, ?> measures = this.measureContainer.getObjectValueTable(this.scaledMeasureId);
        for (Map.Entry measureEntry : measures.entrySet())
        {
            // Values are cast to Float; null, zero and negative ones are kept out of the range.
            Float value = (Float)measureEntry.getValue();
            if (value != null && value > 0)
                range.add((double) value);
        }
        setScale(range);
    }

    public double getScaledValue(Object node) {
        if (this.scaledMeasureId == null)
            return getMaximumScaledValue();
        // A missing value gives 0. With log scale on, the value goes to getLogScaledValue
        // unchecked; otherwise non-positive values give 0.
        Float measureFloat = this.measureContainer.getMeasureValue(scaledMeasureId, node);
        if (measureFloat!=null) {
            if( useLogScale)
                return getLogScaledValue(measureFloat.floatValue());
            if (measureFloat.floatValue() <= 0)
                return 0;
            return this.getScaledValue(measureFloat.floatValue());
            }
        return 0;
    }

    protected boolean isUseLogScale() {
        return useLogScale;
    }

}
