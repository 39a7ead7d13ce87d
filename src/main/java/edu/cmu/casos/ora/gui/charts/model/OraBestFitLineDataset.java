/*
 * Builds a one-series, two-point dataset that traces the least-squares line through another
 * dataset's points. The constructor copies the source's x and y arrays into `Number` arrays and
 * fits them with JFreeChart's `Statistics.getLinearFit`, keeping the intercept in `b` and the
 * slope in `m`. It then evaluates the line at the source's domain lower and upper bounds to get
 * the two endpoints. The domain and range bounds are the min and max of those endpoints and are
 * fixed at construction, so every getter returns stored values.
 */
package edu.cmu.casos.ora.gui.charts.model;

import edu.cmu.casos.util.trace;

import java.util.Vector;

import org.jfree.data.DomainInfo;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.statistics.Statistics;
import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;

public class OraBestFitLineDataset extends AbstractXYDataset implements XYDataset, DomainInfo, RangeInfo {
  private double[][] xValues;
  private double[][] yValues;
  private int seriesCount;
  private int itemCount;
  private double domainMin;
  private double domainMax;
  private double rangeMin;
  private double rangeMax;
  private Range domainBounds;
  private Range rangeBounds;

  Vector names = new Vector();

  /**
   * Slope and intercept of the fitted line, assigned once in the constructor and read by
   * `getYatX`.
   */
  double m;
  double b;
  /**
   * Item count of the source dataset's first series, taken at construction.
   */
  int n;
  OraXYDataset dataset;

  public double getB() {
    return b;
  }

  public double getM() {
    return m;
  }

  public OraBestFitLineDataset(OraXYDataset dataset) {
    this.dataset = dataset;
    this.seriesCount = 1;
    this.itemCount = 2;
    this.xValues = new double[this.seriesCount][this.itemCount];
    this.yValues = new double[this.seriesCount][this.itemCount];

    Number[] x = new Number[dataset.getXValues().length];
    Number[] y = new Number[dataset.getYValues().length];
    for (int i = 0; i < x.length; i++) {
      x[i] = new Double(dataset.getXValues()[i]);
    }
    for (int i = 0; i < y.length; i++) {
      y[i] = new Double(dataset.getYValues()[i]);
    }

    // The array holds intercept then slope; this local named `b` shadows the field `b` until it is
    // copied out below.
    double[] b = Statistics.getLinearFit(x, y);

    n = dataset.getItemCount(0);

    this.b = b[0];
    this.m = b[1];

    // Bounds are requested with `includeInterval` true. Only `minX` and `maxX` feed the endpoints.
    double minX = dataset.getDomainLowerBound(true);
    double maxX = dataset.getDomainUpperBound(true);
    double minY = dataset.getRangeLowerBound(true);
    double maxY = dataset.getRangeUpperBound(true);

    double x0 = minX;
    double x1 = maxX;

    // The line is drawn only across the source's x extent. For example, m=2 and b=1 over x 0..5
    // give the points (0,1) and (5,11).
    double y0 = getYatX(minX);
    double y1 = getYatX(maxX);

    double newMinX = Math.min(x0, x1);
    double newMaxX = Math.max(x0, x1);

    // With a negative slope the left endpoint is higher: m=-1 and b=10 over x 0..5 give y0=10 and
    // y1=5, so the range becomes 5..10.
    double newMinY = Math.min(y0, y1);
    double newMaxY = Math.max(y0, y1);


    xValues[0][0] = x0;
    xValues[0][1] = x1;

    yValues[0][0] = y0;
    yValues[0][1] = y1;

    this.domainMin = newMinX;
    this.domainMax = newMaxX;
    this.domainBounds = new Range(this.domainMin, this.domainMax);
    this.rangeMin = newMinY;
    this.rangeMax = newMaxY;
    this.rangeBounds = new Range(this.rangeMin, this.rangeMax);

  }

  /**
   * Reads the fields `m` and `b`, so it is only meaningful after the constructor has assigned
   * them.
   */
  private double getYatX(double x) {

    return m * x + b;
  }

  public double getXValue(int series, int item) {
    return this.xValues[series][item];
  }

  public double getYValue(int series, int item) {
    return this.yValues[series][item];
  }

  public int getSeriesCount() {
    return this.seriesCount;
  }

  public Comparable getSeriesKey(int series) {
    return "Best Fit";
  }

  public int getItemCount(int series) {
    return this.itemCount;
  }

  /**
   * The `includeInterval` flag is ignored here and in the other bound getters; each returns the
   * value fixed at construction.
   */
  public double getDomainLowerBound(boolean includeInterval) {
    return this.domainMin;
  }

  public double getDomainUpperBound(boolean includeInterval) {
    return this.domainMax;
  }

  public Range getDomainRange() {
    return this.domainBounds;
  }

  public double getRangeLowerBound(boolean includeInterval) {
    return this.rangeMin;
  }

  public double getRangeUpperBound(boolean includeInterval) {
    return this.rangeMax;
  }

  public Range getValueRange() {
    return this.rangeBounds;
  }

  @Override
  public Number getX(int i, int i1) {
    trace.out("IMPLEMENT ME");
    trace.printStack();
    return null;
  }

  @Override
  public Number getY(int i, int i1) {
    trace.out("IMPLEMENT ME");
    trace.printStack();
    return null;
  }

  /**
   * Returns the same `Range` object on every call, whatever the flag.
   */
  @Override
  public Range getDomainBounds(boolean b) {
    return domainBounds;
  }

  @Override
  public Range getRangeBounds(boolean b) {
    return rangeBounds;
  }
}
