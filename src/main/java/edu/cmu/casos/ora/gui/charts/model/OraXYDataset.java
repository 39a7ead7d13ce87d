/*
 * Builds a one-series scatter dataset from two measure value lists that the parent window supplies
 * for the same set of agents. The constructor does all the work: it copies each list's values into
 * parallel arrays and records the minimum and maximum of each as domain and range bounds. After
 * construction the accessors only read the stored arrays and bounds. The value-pair lists are kept
 * so that a chart item index can be mapped back to its pair.
 */
package edu.cmu.casos.ora.gui.charts.model;

import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItem;
import edu.cmu.casos.ora.gui.charts.view.OraBarChartPanel;
import edu.cmu.casos.ora.gui.charts.view.OraChartWindow;
import edu.cmu.casos.util.trace;

import java.util.List;

import org.jfree.data.DomainInfo;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;

/**
 * A single-series scatter dataset pairing the x measure value and the y measure value of each
 * agent by list position.
 */
public class OraXYDataset extends AbstractXYDataset implements XYDataset, DomainInfo, RangeInfo {
    /**
     * These start empty so that after an early return from the constructor, getXValues and
     * getYValues give zero-length arrays instead of null.
     */
    private double[] xValues = new double[0];
    private double[] yValues = new double[0];

    /**
     * Stays 0 after an early return, so the chart sees one series with no items. Otherwise it
     * equals the size of both lists.
     */
    private int itemCount;
    private double domainMin;
    private double domainMax;
    private double rangeMin;
    private double rangeMax;
    /**
     * Both stay null after an early return, and getDomainBounds, getRangeBounds and getValueRange
     * then return null.
     */
    private Range domainBounds;
    private Range rangeBounds;
    private List<OraBarChartPanel.ValuePair> chartValuesX;
    private List<OraBarChartPanel.ValuePair> chartValuesY;

    public double[] getXValues() {
        return xValues;
    }

    public double[] getYValues() {
        return yValues;
    }

    /**
     * Uses the same item index as getXValue and getYValue, so a plotted point leads back to its
     * source value pair.
     */
    public OraBarChartPanel.ValuePair getChartMeasureValueX(int index) {
        return chartValuesX.get(index);
    }

    public OraBarChartPanel.ValuePair getChartMeasureValueY(int index) {
        return chartValuesY.get(index);
    }

    public OraXYDataset(MeasureItem xMeasure, MeasureItem yMeasure, OraChartWindow parent) {
        this.chartValuesX = parent.getAgentValuePairs(xMeasure);
        this.chartValuesY = parent.getAgentValuePairs(yMeasure);

        // If the two lists differ in size, or are empty, the constructor returns early, leaving
        // the arrays empty, itemCount 0 and the bounds unset.
        if (chartValuesX.size() != this.chartValuesY.size()) {
            return;
        }
        if (chartValuesX.size() == 0) {
            trace.out("values.size() == 0");
            return;
        }

        this.itemCount = chartValuesX.size();

        this.xValues = new double[itemCount];
        this.yValues = new double[itemCount];

        // The sentinels start as infinities so that the first value always replaces them.
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;

        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;

        for (int i = 0; i < this.itemCount; i++) {
            // Index i in both lists must refer to the same agent; x and y are paired by position.
            double value = chartValuesX.get(i).getValue();
            xValues[i] = value;
            minX = Math.min(minX, value);
            maxX = Math.max(maxX, value);

            value = chartValuesY.get(i).getValue();
            yValues[i] = value;
            minY = Math.min(minY, value);
            maxY = Math.max(maxY, value);
        }
        this.domainMin = minX;
        this.domainMax = maxX;
        // For example, x values 2, 5 and 3 give a domain from 2 to 5. A single point gives a
        // zero-length range where min equals max.
        this.domainBounds = new Range(this.domainMin, this.domainMax);
        this.rangeMin = minY;
        this.rangeMax = maxY;
        this.rangeBounds = new Range(this.rangeMin, this.rangeMax);
    }

    /**
     * The series argument is ignored because there is only one series.
     */
    public double getXValue(int series, int item) {
        return this.xValues[item];
    }

    public double getYValue(int series, int item) {
        return this.yValues[item];
    }

    public int getSeriesCount() {
        return 1;
    }

    public int getItemCount(int series) {
        return this.itemCount;
    }

    /**
     * includeInterval is ignored, because the points have no width and the bounds are simply the
     * data extremes.
     */
    public double getDomainLowerBound(boolean includeInterval) {
        return this.domainMin;
    }

    public double getDomainUpperBound(boolean includeInterval) {
        return this.domainMax;
    }

    public double getRangeLowerBound(boolean includeInterval) {
        return this.rangeMin;
    }

    public double getRangeUpperBound(boolean includeInterval) {
        return this.rangeMax;
    }

    public Range getValueRange() {
        trace.out("getValueRange(): range = " + this.rangeBounds);
        return this.rangeBounds;
    }

    @Override
    public Comparable getSeriesKey(int i) {
        // The single series is always keyed "Agent", whatever index is passed, which matches
        // getSeriesCount returning 1.
        return "Agent";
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

    @Override
    public Range getDomainBounds(boolean b) {
        return domainBounds;
    }

    @Override
    public Range getRangeBounds(boolean b) {
        return rangeBounds;
    }
}
