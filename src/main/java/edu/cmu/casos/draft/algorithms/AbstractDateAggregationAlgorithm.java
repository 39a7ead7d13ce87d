/*
 * Base for aggregating a dated meta-network series into fixed-length periods and exposing those
 * periods as a time series. The constructor splits the span from the adjusted first date through
 * the series' last date into consecutive half-open intervals of aggregationAmount units of
 * aggregationOption. If the series has undated members, an extra null-date interval comes first.
 * The three-argument constructor then keeps only intervals that contain one of the given frame
 * dates. Subclasses use dateIntervalList and setDateAndId to build one meta-network per interval.
 */
package edu.cmu.casos.draft.algorithms;

import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class AbstractDateAggregationAlgorithm extends AggregationAlgorithm implements IMetaMatrixTimeSeries {

  protected final IMetaMatrixTimeSeries series;
  protected final SimpleDateFormat formatter = MetaMatrixFactory.PRETTY_DATE_FORMAT;
  protected final DateParameters parameters;
  /**
   * Ordered: the null-date interval first when present, then dated intervals ascending; size,
   * isEmpty and getDateList all read from it.
   */
  protected final List<DateInterval> dateIntervalList = new ArrayList<>();

  public AbstractDateAggregationAlgorithm(IMetaMatrixTimeSeries series, DateParameters parameters) throws Exception {
    this.series = series;
    this.parameters = parameters;
    // series and parameters are assigned first because building the list calls getFirstDate, which
    // reads both.
    createDateIntervalList();
  }

  public AbstractDateAggregationAlgorithm(IMetaMatrixTimeSeries series, DateParameters parameters, final Collection<Date> frameDates) throws Exception {
    this(series, parameters);
    retainDateIntervals(frameDates);
  }

  /**
   * Walks both sorted lists together: with intervals [Jan,Feb), [Feb,Mar), [Mar,Apr) and dates Jan
   * 10, Jan 20, Mar 5, Jan is kept, Jan 20 is skipped as earlier than Feb, Feb is dropped, and Mar
   * is kept.
   */
  protected void retainDateIntervals(final Collection<Date> frameDates) {
    List<Date> dates = new ArrayList<>(frameDates);
    Collections.sort(dates, MetaDateUtils.NULL_DATE_COMPARATOR);
    List<DateInterval> keepList = new ArrayList<>();
    int dateIndex = 0;
    int intervalIndex = 0;
    while (dateIndex < dates.size() && intervalIndex < dateIntervalList.size()) {
      Date date = dates.get(dateIndex);
      DateInterval interval = dateIntervalList.get(intervalIndex);

      if (MetaDateUtils.NULL_DATE_COMPARATOR.compare(date, interval.first) < 0) {
        dateIndex++;
      } else if (interval.contains(date)) {
        keepList.add(interval);
        dateIndex++;
        intervalIndex++;
      } else {
        intervalIndex++;
      }
    }
    // DateInterval does not override equals, so retainAll keeps these exact instances by identity.
    dateIntervalList.retainAll(keepList);
  }

  public DateParameters getParameters() {
    return parameters;
  }

  @Override
  public Date getFirstDate() {
    // Derived from the series through createStartDate and the aggregation option, not from
    // dateIntervalList, so retainDateIntervals does not change it.
    return (series.isEmpty()) ? null : MetaDateUtils.createStartDate(series.getFirstDate(), parameters.getAggregationOption());
  }

  @Override
  public Date getLastDate() {
    // Returns the start of the last interval, not its end or the series' last date.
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
    // Each interval contributes one date, its start; the null-date interval contributes null.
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

  private void createDateIntervalList() {
    dateIntervalList.clear();
    if (series.isEmpty()) {
      return;
    }
    // The null-date interval is added before any dated ones, keeping it at index 0.
    if (series.hasNullDate()) {
      dateIntervalList.add(new DateInterval(null, null));
    }
    // If every date in the series is null, only the null-date interval is created.
    if (series.getLastDate() != null) {
      Date date1 = getFirstDate();
      Date lastDate = series.getLastDate();
      Date date2 = MetaDateUtils.incrementDate(date1, parameters.getAggregationOption(), parameters.getAggregationAmount());
      // An interval is added while its start is not after the last date, so the last interval
      // covers it: with monthly steps from Jan 1 to a last date of Mar 15, this gives Jan, Feb and
      // Mar, then stops at Apr 1.
      while (!date1.after(lastDate)) {
        dateIntervalList.add(new DateInterval(date1, date2));
        date1 = date2;
        date2 = MetaDateUtils.incrementDate(date1, parameters.getAggregationOption(), parameters.getAggregationAmount());
      }
    }
  }

  protected class DateInterval {

    public Date first;
    public Date last;

    public DateInterval(Date first, Date second) {
      this.first = first;
      this.last = second;
    }

    public Date getDate() {
      return first;
    }

    /**
     * The null-date interval contains only null; dated intervals include their start and exclude
     * their end.
     */
    public boolean contains(Date date) {
      if (isNullDate()) {
        return date == null;
      }

      return (MetaDateUtils.NULL_DATE_COMPARATOR.compare(date, first) >= 0) && (MetaDateUtils.NULL_DATE_COMPARATOR.compare(date, last) < 0);
    }

    public boolean isNullDate() {
      return first == null && last == null;
    }
  }

  protected void setDateAndId(MetaMatrix matrix, DateInterval interval) {
    if (interval.isNullDate()) {
      matrix.setDate(null);
      // The undated interval gets the fixed id "No Date"; dated ones use the formatted interval
      // start as id.
      matrix.setId("No Date");
    } else {
      Date date = interval.getDate();
      matrix.setDate(date);
      matrix.setId(formatter.format(date));
    }
  }
}
