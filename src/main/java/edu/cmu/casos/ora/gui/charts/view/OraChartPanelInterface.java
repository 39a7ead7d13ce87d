package edu.cmu.casos.ora.gui.charts.view;

import org.jfree.chart.ChartPanel;

/**
 * Interface for the chart panels shown in the chart window.
 *
 */
public interface OraChartPanelInterface {
    /**
     * Fills the measure choices and draws the chart; returns whether it succeeded.
     */
    public boolean loadMeasures();

    public void resetChart();

    public ChartPanel getChartPanel();
}
