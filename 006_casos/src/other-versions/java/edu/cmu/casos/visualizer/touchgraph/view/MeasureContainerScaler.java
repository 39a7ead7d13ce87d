/*
 * Turns one measure from a MeasureContainer into node scale values. setMeasureToScaleTo picks the
 * measure and feeds its positive values to setScale to set the range. getScaledValue then maps
 * each object's value into that range, linearly or by log.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.util.MeasureContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MeasureContainerScaler extends NodeScaler {
	public MeasureContainer measureContainer;
	public String scaledMeasureId;
	
	public MeasureContainerScaler(MeasureContainer mc) {
		measureContainer = mc;
	}
	
	public void setMeasureToScaleTo(String measureId) {
		scaledMeasureId = measureId;
		// A null id clears the measure, so getScaledValue gives every object the maximum.
		if (scaledMeasureId == null) {
			return;
		}
		List<Double> values = new ArrayList<Double>();
		Map<Object, Float> valuesTable = (Map<Object, Float>) measureContainer.getObjectValueTable(scaledMeasureId);
		for(Map.Entry<Object, Float> entry : valuesTable.entrySet()) {
			Float value = entry.getValue();
			// Null, zero, negative and NaN values are left out of the range.
			if (value == null || !(value > 0)) {
				continue;
			}
			values.add(value.doubleValue());
		}
		setScale(values);
	}
	
	public double getScaledValue(Object obj) {
		if (scaledMeasureId == null) {
			return getMaximumScaledValue();
		}
		Float value = measureContainer.getMeasureValue(scaledMeasureId, obj);
		if (value != null) {
			// Objects with no value give 0. Under the linear scale, nonpositive values also give
			// 0. Under log scale, the value goes to getLogScaledValue without that check.
			return useLogScale ? getLogScaledValue(value.floatValue()) : value > 0 ? getScaledValue(value.floatValue()) : 0;
		}
		return 0;
	}

	protected boolean isUseLogScale() {
		return useLogScale;
	}
}
