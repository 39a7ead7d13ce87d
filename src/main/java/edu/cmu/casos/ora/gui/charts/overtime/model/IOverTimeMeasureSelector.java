/*
 * Supplies the measures currently selected for over-time charting.
 */
package edu.cmu.casos.ora.gui.charts.overtime.model;

import java.util.List;

public interface IOverTimeMeasureSelector {
    List<IOverTimeMeasure> getSelectedMeasures();
}
