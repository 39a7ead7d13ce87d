/*
 * Builds a one-series XY dataset for JFreeChart by pairing two measures' per-agent value lists,
 * which it gets from the chart window, by index. The constructor copies the values into parallel
 * arrays and works out the min and max of each axis once. The bound getters return those cached
 * values. The raw value pairs are kept so callers can map a plotted item index back to its entry.
 */
package edu.cmu.casos.OraUI.Charts.model;

import edu.cmu.casos.OraUI.Charts.view.OraBarChartPanel;
import edu.cmu.casos.OraUI.Charts.view.OraChartWindow;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.Utils.trace;

import java.util.List;

import org.jfree.data.DomainInfo;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;

public class OraXYDataset extends AbstractXYDataset implements XYDataset, DomainInfo, RangeInfo
{
  private double[] xValues = new double[0];
  private double[] yValues = new double[0];
  private int itemCount;
  private double domainMin;
  private double domainMax;
  private double rangeMin;
  private double rangeMax;
  private Range domainBounds;
  private Range rangeBounds;
  /**
   * Indices line up with xValues and yValues. These lists are kept even when the constructor
   * returns early.
   */
  private List<OraBarChartPanel.ValuePair> chartValuesX;
  private List<OraBarChartPanel.ValuePair> chartValuesY;

  public double[] getXValues() {
    return xValues;
  }

  public double[] getYValues() {
    return yValues;
  }

  /**
   * Indexes the stored list directly, so an index outside the list makes List.get throw.
   */
  public OraBarChartPanel.ValuePair getChartMeasureValueX(int i) {
    return chartValuesX.get(i);
  }

  public OraBarChartPanel.ValuePair getChartMeasureValueY(int i) {
    return chartValuesY.get(i);
  }

  public OraXYDataset(MeasureListModel.ListItem measureX, MeasureListModel.ListItem measureY, OraChartWindow chart) {

    chartValuesX = chart.getAgentValuePairs(measureX);
    chartValuesY = chart.getAgentValuePairs(measureY);
    // When the sizes differ or both lists are empty, this returns early with itemCount 0. The
    // arrays stay empty, the Range bounds stay null, and the numeric bounds stay 0.
    if (chartValuesX.size() != chartValuesY.size()) {
      return;
    }
    if (chartValuesX.size() == 0) {
      trace.out("values.size() == 0");
      return;
    }

    itemCount = chartValuesX.size();
    xValues = new double[itemCount];
    yValues = new double[itemCount];
    // Infinite seeds let the first value replace them. For example, X values 3, 1, 4 give minx 1
    // and maxx 4.
    double minx = Double.POSITIVE_INFINITY;
    double maxx = Double.NEGATIVE_INFINITY;
    double miny = Double.POSITIVE_INFINITY;
    double maxy = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < itemCount; i++) {
      double xValue = chartValuesX.get(i).getValue();
      xValues[i] = xValue;
      minx = Math.min(minx, xValue);
      maxx = Math.max(maxx, xValue);
      double yValue = chartValuesY.get(i).getValue();
      yValues[i] = yValue;
      miny = Math.min(miny, yValue);
      maxy = Math.max(maxy, yValue);
    }
    domainMin = minx;
    domainMax = maxx;
    domainBounds = new Range(minx, maxx);
    rangeMin = miny;
    rangeMax = maxy;
    rangeBounds = new Range(miny, maxy);
  }

  /**
   * The series argument is ignored because getSeriesCount reports exactly one series.
   */
  public double getXValue(int series, int item) {
    return xValues[item];
  }

  public double getYValue(int series, int item) {
    return yValues[item];
  }

  public int getSeriesCount() {
    return 1;
  }

  public int getItemCount(int series) {
    return itemCount;
  }

  /**
   * The boolean flag is ignored. The value comes from the constructor and is 0 for an empty
   * dataset.
   */
  public double getDomainLowerBound(boolean b) {
    return domainMin;
  }

  public double getDomainUpperBound(boolean b) {
    return domainMax;
  }

  public double getRangeLowerBound(boolean b) {
    return rangeMin;
  }

  public double getRangeUpperBound(boolean b) {
    return rangeMax;
  }

  /**
   * Returns the same Range as getRangeBounds, which is null when the constructor returned early.
   */
  public Range getValueRange() {
    trace.out("getValueRange(): range = " + rangeBounds);
    return rangeBounds;
  }


  /**
   * A fixed key for the single series.
   */
  public Comparable getSeriesKey(int i) {
    return "Agent";
  }

  public Number getX(int series, int item) {
    trace.out("IMPLEMENT ME");
    trace.printStack();
    return null;
  }

  public Number getY(int series, int item) {
    trace.out("IMPLEMENT ME");
    trace.printStack();
    return null;
  }

  /**
   * Null when the lists were empty or differed in size.
   */
  public Range getDomainBounds(boolean b) {
    return domainBounds;
  }

  public Range getRangeBounds(boolean b) {
    return rangeBounds;
  }
}
