/*
 * Builds HTML tooltips for scatter-plot points by looking up each item's x and y measure values in
 * the dataset given to the constructor.
 */
package edu.cmu.casos.OraUI.Charts.view;

import edu.cmu.casos.OraUI.Charts.model.OraXYDataset;

import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

public class OraScatterPlotToolTipGenerator extends StandardXYToolTipGenerator {
    private OraXYDataset data;
    public OraScatterPlotToolTipGenerator(OraXYDataset data) {
        this.data = data;
    }

    /**
     * The dataset and series arguments are ignored; only item indexes the stored dataset, so
     * points share a tooltip across series.
     */
    public String generateToolTip(XYDataset dataset, int series, int item) {
        OraBarChartPanel.ValuePair chartMeasureValueX = data.getChartMeasureValueX(item);
        OraBarChartPanel.ValuePair chartMeasureValueY = data.getChartMeasureValueY(item);

        // The leading "<html>" makes Swing render the bold tags and line breaks, and the name
        // shown comes from the x value's title.
        String text = "<html>";
        text += "&nbsp;<b>Name: </b>" + chartMeasureValueX.getTitle() + "<br>";
        text += "&nbsp;<b>" + chartMeasureValueX.getMeasureName() + ":</b> " + chartMeasureValueX.getValue() + "<br>";
        text += "&nbsp;<b>" + chartMeasureValueY.getMeasureName() + ":</b> " + chartMeasureValueY.getValue();

        return text;
    }
}
