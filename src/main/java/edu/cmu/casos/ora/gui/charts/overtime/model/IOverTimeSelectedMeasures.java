/*
 * Exposes the list of measures chosen for over-time computation.
 */
package edu.cmu.casos.ora.gui.charts.overtime.model;

import java.util.List;

public interface IOverTimeSelectedMeasures {
    List<IOverTimeMeasure> getMeasureList();
}
