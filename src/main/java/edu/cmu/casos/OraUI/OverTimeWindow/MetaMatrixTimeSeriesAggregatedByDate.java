/*
 * Presents a time series of meta-matrices regrouped into the date intervals held by the
 * superclass, producing one combined matrix per interval. Iteration walks the interval list and
 * the source series together: for each interval it pulls matrices from the source until one falls
 * on or after the interval's last date, and it holds that matrix back for the next interval. A
 * null-date interval instead gathers the leading matrices that have no date. Both paths pass their
 * batch to combineKeyframeList and stamp the result with the interval through setDateAndId.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import edu.cmu.casos.draft.algorithms.AbstractDateAggregationAlgorithm;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MetaMatrixTimeSeriesAggregatedByDate extends AbstractDateAggregationAlgorithm implements IMetaMatrixTimeSeries {

    public MetaMatrixTimeSeriesAggregatedByDate(IMetaMatrixTimeSeries series, AggregationAlgorithm.DateParameters parameters) throws Exception {
        super(series, parameters);
    }

    @Override
    public Iterator<MetaMatrix> iterator() {
        return new SeriesIterator();
    }

    private class SeriesIterator implements Iterator<MetaMatrix> {

        Iterator<DateInterval> dateIntervalIterator;
        private final Iterator<MetaMatrix> seriesIterator;
        /**
         * Holds a matrix already read from the source but not yet placed in an interval, carrying
         * it across calls to next so that no element is skipped.
         */
        private MetaMatrix current = null;

        public SeriesIterator() {
            dateIntervalIterator = dateIntervalList.iterator();
            seriesIterator = series.iterator();
        }

        @Override
        public boolean hasNext() {
            // The number of results equals the number of intervals, however many source matrices
            // remain.
            return dateIntervalIterator.hasNext();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public MetaMatrix next() {
            DateInterval dateInterval = dateIntervalIterator.next();

            Date lastDate = dateInterval.last;
            if (dateInterval.isNullDate()) {
                MetaMatrix first = first();
                if (first != null) {
                    setDateAndId(first, dateInterval);
                }
                return first;
            }

            // Example: for an interval ending Jan 10 and source dates Jan 2, Jan 5 and Jan 12, the
            // batch holds the first two and Jan 12 stays in current. If no matrix precedes
            // lastDate, the empty list is still combined.
            if (current == null) {
                current = seriesIterator.next();
            }

            List<MetaMatrix> list = new ArrayList<MetaMatrix>();
            while (current.getDate().before(lastDate)) {
                list.add(current);
                if (!seriesIterator.hasNext()) {
                    current = null;
                    break;
                }
                current = seriesIterator.next();
            }

            MetaMatrix combined = combineKeyframeList(parameters, list);
            setDateAndId(combined, dateInterval);
            return combined;
        }

        /**
         * Returns null when the source starts with a dated matrix. Either way, the first dated
         * matrix is left in current for the next interval.
         */
        private MetaMatrix first() {
            List<MetaMatrix> list = new ArrayList<MetaMatrix>();
            current = null;
            while (seriesIterator.hasNext()) {
                current = seriesIterator.next();
                if (current.getDate() != null) {
                    break;
                }
                list.add(current);
                current = null;
            }
            if (!list.isEmpty()) {
                return combineKeyframeList(parameters, list);
            }
            return null;
        }
    }
}
