/*
 * Builds HTML tooltips for scatter points. It ignores the dataset and series it is passed and
 * looks up the X and Y measure values by item index in the OraXYDataset given at construction.
 */
package edu.cmu.casos.ora.gui.charts.view;

import edu.cmu.casos.ora.gui.charts.model.OraXYDataset;

import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

public class OraScatterPlotToolTipGenerator extends StandardXYToolTipGenerator {


  private OraXYDataset data;


  public OraScatterPlotToolTipGenerator(OraXYDataset data) {


    this.data = data;
  }

  public String generateToolTip(XYDataset dataset, int series, int item) {


    OraBarChartPanel.ValuePair vpx = data.getChartMeasureValueX(item);
    OraBarChartPanel.ValuePair vpy = data.getChartMeasureValueY(item);


    // The point's name is taken from the X value pair's title.
    String buf = "<html>&nbsp;<b>Name: </b>" + vpx.getTitle() + "<br>";
    buf += "&nbsp;<b>" + vpx.getMeasureName() + ":</b> " + vpx.getValue() + "<br>";
    buf += "&nbsp;<b>" + vpy.getMeasureName() + ":</b> " + vpy.getValue();

    return buf;
  }

}
