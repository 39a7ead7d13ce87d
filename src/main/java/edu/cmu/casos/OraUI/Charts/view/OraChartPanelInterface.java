/*
 * Lets a chart window load measures into a panel and reach its ChartPanel.
 */
package edu.cmu.casos.OraUI.Charts.view;

import org.jfree.chart.ChartPanel;

public interface OraChartPanelInterface {

    boolean loadMeasures();

    ChartPanel getChartPanel();


}
