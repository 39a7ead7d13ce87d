/*
 * Regroups a time series into consecutive fixed-size batches and combines each batch into one
 * meta-matrix whose date and id are the average date of its members. The constructor checks the
 * batch size, size() predicts the batch count, and the iterator reads the source in order, taking
 * parameters.getSize() elements per call to next. The final batch holds whatever remains.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MetaMatrixTimeSeriesAggregatedBySize extends AggregationAlgorithm
        implements IMetaMatrixSeries {

    private static final SimpleDateFormat formatter = MetaMatrixFactory.PRETTY_DATE_FORMAT;
    private final IMetaMatrixTimeSeries series;
    private final SizeParameters parameters;

    public MetaMatrixTimeSeriesAggregatedBySize(IMetaMatrixTimeSeries series,
            SizeParameters parameters)
            throws Exception {
        this.series = series;
        this.parameters = parameters;

        // The size must be at least 1 and strictly below the series length, so there are always at
        // least two batches.
        if (parameters.getSize() < 1) {
            throw new Exception("Aggregation size must be positive.");
        }

        if (parameters.getSize() >= series.size()) {
            throw new Exception(
                    "Aggregation size exceeds the number of elements in the input series.");
        }
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public int size() {
        // Uses ceiling division: 10 elements in batches of 3 give ceil(3.33) = 4 batches, of sizes
        // 3, 3, 3 and 1.
        return (int) Math.ceil((float) series.size() / parameters.getSize());
    }

    @Override
    public Iterator<MetaMatrix> iterator() {
        return new SeriesIterator();
    }

    private class SeriesIterator implements Iterator<MetaMatrix> {

        private int start = 0;
        private int end = 0;
        private int count = 0;
        private final Iterator<MetaMatrix> seriesIterator;

        public SeriesIterator() {
            seriesIterator = series.iterator();
        }

        @Override
        public boolean hasNext() {
            return seriesIterator.hasNext();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public MetaMatrix next() {
            count++;

            start = end;
            // end is clamped to the series length, so the last batch takes only what is left.
            // start and end persist between calls, so each call continues where the previous one
            // stopped.
            end = Math.min(start + parameters.getSize(), series.size());
            List<MetaMatrix> list = new ArrayList<MetaMatrix>();

            for (int i = start; i < end; i++) {
                list.add(seriesIterator.next());
            }

            MetaMatrix combined = combineKeyframeList(parameters, list);
            setDateAndLabel(combined, list);
            return combined;
        }

        void setDateAndLabel(MetaMatrix m, List<MetaMatrix> list) {
            // Averages offsets from the first member's date rather than raw epoch milliseconds,
            // which keeps the running sum small. For example, members at t, t+2h and t+4h give
            // offsets summing to 6h, an average of 2h, and a date of t+2h. Integer division
            // truncates fractional milliseconds.
            long start = list.get(0).getDate().getTime();
            long totalDuration = 0;
            for (MetaMatrix metaMatrix : list) {
                totalDuration += metaMatrix.getDate().getTime() - start;
            }

            long averageDuration = totalDuration / list.size();
            Date averageDate = new Date(start + averageDuration);
            m.setId(formatter.format(averageDate));
            m.setDate(averageDate);
        }
    }
}
