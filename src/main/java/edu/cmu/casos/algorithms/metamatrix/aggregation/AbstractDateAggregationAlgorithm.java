package edu.cmu.casos.algorithms.metamatrix.aggregation;

import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixDateFormat;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Helper class for algorithms that compute aggregates by {@link Date}.
 */
public abstract class AbstractDateAggregationAlgorithm extends AggregationAlgorithm implements IMetaMatrixTimeSeries {
  protected final IMetaMatrixTimeSeries series;
  protected final AggregationParametersByDate parameters;

  // Precomputed list of date intervals to aggregate. See createDateIntervalList() for details on how this is computed.
  protected final List<DateInterval> dateIntervalList = new ArrayList<>();

  // Formatter used to create labels for aggregated meta-networks.
  protected final MetaMatrixDateFormat formatter = new MetaMatrixDateFormat();

  public AbstractDateAggregationAlgorithm(IMetaMatrixTimeSeries series, AggregationParametersByDate parameters)
      throws Exception {
    this.series = series;
    this.parameters = parameters;

    // The series and parameters must be assigned first, because the interval list is built from
    // both of them.
    createDateIntervalList();
  }

  public AbstractDateAggregationAlgorithm(IMetaMatrixTimeSeries series, AggregationParametersByDate parameters,
                                          Collection<Date> dates) throws Exception {
    this(series, parameters);
    // Filtering runs after the full interval list is built, so it can only remove intervals and
    // never add them.
    retainDateIntervals(dates);
  }

  /**
   * Retains those date intervals that contain at least one of the indicated dates.
   */
  protected void retainDateIntervals(Collection<Date> dates) {
    // Copy and sort the input dates.
    List<Date> sortedDates = new ArrayList<>(dates);
    // The walk below advances through dates and intervals together, so both must be in ascending
    // order; the interval list is built in ascending order.
    sortedDates.sort(MetaDateUtils.METADATE_COMPARATOR);

    List<DateInterval> allowedIntervals = new ArrayList<>();
    int dateIndex = 0;
    int intervalIndex = 0;

    // This is a single linear merge pass. Each step advances at least one index, so the loop ends
    // after at most dates plus intervals steps.
    while (dateIndex < sortedDates.size() && intervalIndex < dateIntervalList.size()) {
      Date d = sortedDates.get(dateIndex);
      DateInterval di = dateIntervalList.get(intervalIndex);

      // A null-date interval has null bounds, so this comparison depends on how the comparator
      // treats null.
      if (MetaDateUtils.METADATE_COMPARATOR.compare(d, di.first) < 0) {
        // Date is before interval.
        dateIndex++;
      } else if (!di.contains(d)) {
        // Date is at or after interval; advance to next interval.
        intervalIndex++;
      } else {
        // Date is in the interval.
        allowedIntervals.add(di);
        // Moving past the interval after one match is enough, because later dates in the same
        // interval would only add it again.
        dateIndex++;
        intervalIndex++;
      }
    }

    // retainAll keeps the original order. With an empty dates collection, every interval is
    // removed.
    dateIntervalList.retainAll(allowedIntervals);
  }

  public AggregationParametersByDate getParameters() {
    return parameters;
  }

  /**
   * @return the start of the first aggregation interval, or null if the input series is empty.
   */
  @Override
  public Date getFirstDate() {
    // This snaps the series' first date down to the start of its aggregation period, so the
    // intervals line up on period boundaries.
    return series.isEmpty() ? null
        : MetaDateUtils.createStartDate(series.getFirstDate(), parameters.getAggregationOption(),
            parameters.getAggregationAmount());
  }

  /**
   * @return the start of the last aggregation interval, or null if there is no interval.
   */
  @Override
  public Date getLastDate() {
    // When the series contains only null dates, this returns the null-date interval's start, which
    // is null.
    return isEmpty() ? null : dateIntervalList.get(size() - 1).first;
  }

  @Override
  public boolean hasNullDate() {
    return series.hasNullDate();
  }

  @Override
  public boolean isEmpty() {
    return dateIntervalList.isEmpty();
  }

  @Override
  public int size() {
    return dateIntervalList.size();
  }

  @Override
  public boolean hasUniqueDates() {
    // Each interval contributes its start date exactly once, and the starts strictly increase, so
    // dates never repeat.
    return true;
  }

  @Override
  public List<Date> getDateList() {
    List<Date> dates = new ArrayList<>();
    for (DateInterval interval : dateIntervalList) {
      dates.add(interval.getDate());
    }
    return dates;
  }

  /**
   * From the input {@link IMetaMatrixTimeSeries}, compute the consecutive aggregation intervals that span its dates,
   * from the first aggregation start date up to and including the last date.
   *
   * If the input {@link IMetaMatrixTimeSeries} contains {@link MetaMatrix} objects with null {@link Date}s, then the
   * first date interval will contain only null {@link Date}s.
   */
  private void createDateIntervalList() {
    dateIntervalList.clear();

    if (series.isEmpty()) {
      return;
    }

    if (series.hasNullDate()) {
      // The null-date interval is always placed first, so consumers can handle null-dated
      // instances before any dated ones.
      dateIntervalList.add(new DateInterval(null, null));
    }

    // If getLastDate is null, then the series contains only MetaMatrix objects with null Dates.
    if (series.getLastDate() != null) {
      Date intervalStart = getFirstDate();
      Date intervalEnd = series.getLastDate();

      Date start = intervalStart;
      Date end = MetaDateUtils.incrementDate(start, parameters.getAggregationOption(),
          parameters.getAggregationAmount());
      // The test is !after rather than before, so an interval starting exactly at the last date is
      // still created. This makes the last date inclusive, even though the intervals are
      // half-open. The loop only ends if incrementDate moves forward, so a non-positive
      // aggregation amount must not reach here.
      while (!start.after(intervalEnd)) {
        dateIntervalList.add(new DateInterval(start, end));

        // Each interval's end becomes the next interval's start, so the intervals are contiguous
        // and do not overlap.
        start = end;
        end = MetaDateUtils.incrementDate(start, parameters.getAggregationOption(),
            parameters.getAggregationAmount());
      }
    }
  }

  /**
   * Sets the {@link Date} and human-readable identifier on the input {@link MetaMatrix}.
   */
  protected void setDateAndId(MetaMatrix in, DateInterval interval) {
    if (interval.isNullDate()) {
      in.setDate(null);
      in.setId("No Date");
    } else {
      Date start = interval.getDate();
      in.setDate(start);
      // The label is the interval start, not the dates of the instances inside it. For example,
      // weekly intervals are labeled with their week-start date.
      in.setId(formatter.format(start));
    }
  }

  /**
   * Assumes all {@link DateInterval}s are 'last exclusive', ie. [start, end).
   */
  protected class DateInterval {
    public Date first;
    public Date last;

    public DateInterval(Date first, Date last) {
      this.first = first;
      this.last = last;
    }

    public Date getDate() {
      return first;
    }

    /**
     * @return True if the input {@link Date} falls within this interval. Interval is 'last exclusive.'
     */
    public boolean contains(Date date) {
      if (isNullDate()) {
        // Only a null date belongs to the null-date interval, and a null date never falls into a
        // dated interval.
        return date == null;
      }
      return MetaDateUtils.METADATE_COMPARATOR.compare(date, first) >= 0
          && MetaDateUtils.METADATE_COMPARATOR.compare(date, last) < 0;
    }

    public boolean isNullDate() {
      // An interval counts as the null-date interval only when both bounds are null.
      return first == null && last == null;
    }
  }
}
