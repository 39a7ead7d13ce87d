/*
 * Fits a least-squares line to the values of an OraXYDataset and exposes it as a one-series,
 * two-point XY dataset that JFreeChart can draw as a straight segment across the source's x range.
 * The constructor does all the work: it boxes the source arrays, calls Statistics.getLinearFit,
 * then evaluates the line at the source's lowest and highest x and caches those two points and
 * their bounds. Every getter afterwards just returns cached values, so later changes to the source
 * are not reflected.
 */
package edu.cmu.casos.OraUI.Charts.model;

import edu.cmu.casos.Utils.trace;

import java.util.Vector;

import org.jfree.data.DomainInfo;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.statistics.Statistics;
import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;

public class OraBestFitLineDataset extends AbstractXYDataset
        implements XYDataset, DomainInfo, RangeInfo
{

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
     * Slope m and intercept b of the fitted line y = m*x + b, set once in the constructor and read
     * by getYatX, getM and getB.
     */
    double m, b;
    /**
     * Item count of the source dataset's only series, recorded when the fit is made.
     */
    int n;

    OraXYDataset dataset;

    public double getB() { return b; }
    public double getM() { return m; }

    public OraBestFitLineDataset( OraXYDataset dataset ) {
        this.dataset = dataset;
        seriesCount = 1;
        itemCount = 2;

        xValues = new double[seriesCount][itemCount];
        yValues = new double[seriesCount][itemCount];

        Number temp[] = new Number[dataset.getXValues().length];
        Number temp2[] = new Number[dataset.getYValues().length];
        for( int i=0;i<temp.length;i++ )
            temp[i] = new Double( dataset.getXValues()[i] );
        for( int i=0;i<temp2.length;i++ )
            temp2[i] = new Double( dataset.getYValues()[i] );

        // getLinearFit returns the intercept at index 0 and the slope at index 1, which is why b
        // and m are read in that order below.
        double temp3[] = Statistics.getLinearFit( temp, temp2 );

        n = dataset.getItemCount( 0 );

        b = temp3[0];
        m = temp3[1];

        double x1 = dataset.getDomainLowerBound( true );
        double x2 = dataset.getDomainUpperBound( true );
        double y1 = dataset.getRangeLowerBound( true );
        double y2 = dataset.getRangeUpperBound( true );

        // Both endpoints lie on the fitted line: with source x from 1 to 5, m = 2 and b = 1, they
        // are (1, 3) and (5, 11).
        y1 = getYatX( x1 );
        y2 = getYatX( x2 );

        // Min and max are taken because a negative slope makes y1 larger than y2; with m = -2 and
        // b = 1 over x 1 to 5 the points are (1, -1) and (5, -9), giving range bounds -9 to -1.
        double _x_min = Math.min( x1, x2 );
        double _x_max = Math.max( x1, x2 );
        double _y_min = Math.min( y1, y2 );
        double _y_max = Math.max( y1, y2 );

        xValues[0][0] = x1;
        xValues[0][1] = x2;
        yValues[0][0] = y1;
        yValues[0][1] = y2;

        domainMin = _x_min;
        domainMax = _x_max;
        domainBounds = new Range( domainMin, domainMax );

        rangeMin = _y_min;
        rangeMax = _y_max;
        rangeBounds = new Range( rangeMin, rangeMax );
    }

    private double getYatX( double in ) {
        return m*in + b;
    }

    public double getXValue(int series, int item)
    {
        return xValues[series][item];
    }

    public double getYValue(int series, int item)
    {
        return yValues[series][item];
    }

    public int getSeriesCount()
    {
        return seriesCount;
    }

    public Comparable getSeriesKey(int series)
    {
        return "Best Fit";
    }

    public int getItemCount(int series)
    {
        return itemCount;
    }

    /**
     * The bound getters ignore includeInterval and return the values cached in the constructor.
     */
    public double getDomainLowerBound(boolean includeInterval)
    {
        return domainMin;
    }

    public double getDomainUpperBound(boolean includeInterval)
    {
        return domainMax;
    }

    public Range getDomainRange()
    {
        return domainBounds;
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
        return rangeBounds;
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
