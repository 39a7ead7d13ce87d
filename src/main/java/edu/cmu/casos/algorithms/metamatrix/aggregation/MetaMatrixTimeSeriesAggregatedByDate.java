package edu.cmu.casos.algorithms.metamatrix.aggregation;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Aggregates the {@link MetaMatrix} instances in an {@link IMetaMatrixTimeSeries} by
 * {@link Date} interval. For example, if the {@link AggregationParametersByDate}
 * specifies 1 week, then aggregates all {@link MetaMatrix} instances within a
 * week into a single instance.
 */
public class MetaMatrixTimeSeriesAggregatedByDate extends AbstractDateAggregationAlgorithm
    implements IMetaMatrixTimeSeries {

  public MetaMatrixTimeSeriesAggregatedByDate(IMetaMatrixTimeSeries series, AggregationParametersByDate parameters) throws Exception {
    super(series, parameters);
  }

  @Override
  public Iterator<MetaMatrix> iterator() {
    return new SeriesIterator();
  }

  private class SeriesIterator implements Iterator<MetaMatrix> {
    // which dates are we combining?
    Iterator<DateInterval> dateIntervalIterator;
    // which keyframes are we combining?
    private final Iterator<MetaMatrix> seriesIterator;
    private MetaMatrix current = null;

    public SeriesIterator() {
      this.dateIntervalIterator = dateIntervalList.iterator();
      seriesIterator = series.iterator();
    }

    @Override
    public boolean hasNext() {
      return dateIntervalIterator.hasNext();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

    @Override
    public MetaMatrix next() {
      // What is the next date to aggregate?
      DateInterval di = dateIntervalIterator.next();
      Date intervalEnd = di.last;

      // The null-date interval combines the leading instances that have no date.
      if (di.isNullDate()) {
        // This is reached only for the first interval, while the series iterator is still at the
        // start, so the null-dated instances lead the series.
        MetaMatrix result = first();
        if (result != null) {
          setDateAndId(result, di);
        }
        return result;
      }

      // The first time through, current might not be initialized or reading the next might be null, so initialize it.
      if (current == null) {
        // After first() returns, current holds the first dated instance. It is null only if
        // first() was not called or ran out of instances.
        current = seriesIterator.next();
      }

      // Collect all instances with dates before the end of the interval.
      List<MetaMatrix> list = new ArrayList<>();
      // Instances before this interval's start are also gathered here, so earlier stragglers join
      // the current interval. The series must be in date order.
      while (current.getDate().before(intervalEnd) ) {
        list.add(current);
        if (!seriesIterator.hasNext()) {
          // Once the series is used up, current is set to null so that the next interval
          // refetches. Calling next on the exhausted iterator would then throw.
          current = null;
          break;
        }
        current = seriesIterator.next();
      }

      MetaMatrix result = combineKeyframeList(parameters, list);

      if (result != null) {
        setDateAndId(result, di);
      }

      return result;
    }

    private MetaMatrix first() {
      List<MetaMatrix> list = new ArrayList<>();
      current = null;
      while (seriesIterator.hasNext()) {
        current = seriesIterator.next();
        if (current.getDate() != null) {
          // a non-null date, we can bail out
          break;
        }
        list.add(current);
        // Setting current to null means that if the series holds only null dates, no leftover
        // instance is passed on to the dated intervals.
        current = null;
      }

      return list.isEmpty() ? null : combineKeyframeList(parameters,list);
    }
  }
}
