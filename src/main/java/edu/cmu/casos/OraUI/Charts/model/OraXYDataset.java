/*
 * Builds a single-series XY dataset for plotting one measure against another: each node's value
 * for the x measure is paired by list position with its value for the y measure, both lists coming
 * from OraChartWindow.getAgentValuePairs. The constructor copies the values into primitive arrays
 * and finds the min and max of each axis in one pass. The getters only read those cached arrays
 * and bounds. getXValues and getYValues hand out the arrays themselves, which
 * OraBestFitLineDataset reads to fit its line.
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

public class OraXYDataset extends AbstractXYDataset
        implements XYDataset, DomainInfo, RangeInfo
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
     * The raw pairs are kept so a caller can map an item index back to its node; index i of both
     * lists corresponds to item i of the dataset.
     */
    private List<OraBarChartPanel.AgentValuePair> chartValuesX;
    private List<OraBarChartPanel.AgentValuePair> chartValuesY;

    public double[] getXValues() {
        return xValues;
    }

    public double[] getYValues() {
        return yValues;
    }

    /**
     * Takes the same item index as getXValue; List.get throws IndexOutOfBoundsException outside 0
     * to size-1.
     */
    public OraBarChartPanel.AgentValuePair getChartMeasureValueX( int index ) {
        return chartValuesX.get(index);
    }

    public OraBarChartPanel.AgentValuePair getChartMeasureValueY( int index ) {
        return chartValuesY.get(index);
    }

    public OraXYDataset( MeasureListModel.ListItem itemX, MeasureListModel.ListItem itemY, OraChartWindow mainChartWindow )
    {
        chartValuesX = mainChartWindow.getAgentValuePairs(itemX);
        chartValuesY = mainChartWindow.getAgentValuePairs(itemY);

        // When the two lists differ in length or are empty, the constructor returns early: the
        // arrays stay empty, itemCount stays 0 and every bound stays 0.0.
        if (chartValuesX.size()!=chartValuesY.size())
            return;

        if (chartValuesX.size()==0) {
            trace.out( "values.size() == 0" );
            return;
        }

        itemCount = chartValuesX.size();
        xValues = new double[itemCount];
        yValues = new double[itemCount];
        // Starting at the infinities makes the first value replace each bound; for example x
        // values 3, 1, 4 give a domain of 1 to 4.
        double domainMinTemp = Double.POSITIVE_INFINITY;
        double domainMaxTemp = Double.NEGATIVE_INFINITY;
        double rangeMinTemp = Double.POSITIVE_INFINITY;
        double rangeMaxTemp = Double.NEGATIVE_INFINITY;
        for( int i = 0; i < itemCount; i++ ) {
            // getValue returns a Double, so a pair with a null value throws NullPointerException
            // on unboxing here.
            double xValue = chartValuesX.get(i).getValue();
            xValues[i] = xValue;
            domainMinTemp = Math.min(domainMinTemp, xValue);
            domainMaxTemp = Math.max(domainMaxTemp, xValue);
            double yValue = chartValuesY.get(i).getValue();
            yValues[i] = yValue;
            rangeMinTemp = Math.min(rangeMinTemp, yValue);
            rangeMaxTemp = Math.max(rangeMaxTemp, yValue);
        }

        domainMin = domainMinTemp;
        domainMax = domainMaxTemp;
        domainBounds = new Range(domainMinTemp, domainMaxTemp);
        rangeMin = rangeMinTemp;
        rangeMax = rangeMaxTemp;
        rangeBounds = new Range(rangeMinTemp, rangeMaxTemp);
    }

    /**
     * The series argument is ignored because getSeriesCount always reports one series.
     */
    public double getXValue(int series, int item)
    {
        return xValues[item];
    }
    public double getYValue(int series, int item)
    {
        return yValues[item];
    }

    public int getSeriesCount()
    {
        return 1;
    }
    public int getItemCount(int series)
    {
        return itemCount;
    }

    public double getDomainLowerBound(boolean includeInterval)
    {
        return domainMin;
    }
    public double getDomainUpperBound(boolean includeInterval)
    {
        return domainMax;
    }
    public double getRangeLowerBound(boolean includeInterval)
    {
        return rangeMin;
    }
    public double getRangeUpperBound(boolean includeInterval)
    {
        return rangeMax;
    }
    public Range getValueRange()
    {
        // Logs the cached range through trace before returning it.
        trace.out( "getValueRange(): range = " + rangeBounds );
        return rangeBounds;
    }

    public Comparable getSeriesKey(int series)
    {
        return "Agent";
    }

    public Number getX(int series, int item) {
        trace.out( "IMPLEMENT ME" );
        trace.printStack();
        return null;
    }

    public Number getY(int series, int item) {
        trace.out( "IMPLEMENT ME" );
        trace.printStack();
        return null;
    }

    public Range getDomainBounds( boolean includeInterval ) {
        return domainBounds;
    }

    public Range getRangeBounds( boolean includeInterval ) {
        return rangeBounds;
    }
}
