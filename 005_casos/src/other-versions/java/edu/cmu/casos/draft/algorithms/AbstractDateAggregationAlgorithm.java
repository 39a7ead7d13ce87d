/*
 * Groups the dates of a meta-network time series into consecutive half-open intervals, [start,
 * start + step), and presents each interval as one date of a new series. The constructor builds
 * the interval list from the series' first and last dates and the step in DateParameters. The
 * three-argument constructor then keeps only the intervals that contain at least one of the given
 * dates. Subclasses read dateIntervalList to build one meta-network per interval and label it with
 * setDateAndId.
 */
package edu.cmu.casos.draft.algorithms;

import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;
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
	protected final SimpleDateFormat formatter = MetaMatrixFactory.PRETTY_DATE_FORMAT;

	protected final IMetaMatrixTimeSeries series;
	/**
	 * Ordered by start date, with the null-date interval, when present, first; getLastDate, size
	 * and getDateList all read this list.
	 */
	protected final List<DateInterval> dateIntervalList = new ArrayList<DateInterval>();
	protected final DateParameters parameters;
	
	public AbstractDateAggregationAlgorithm(IMetaMatrixTimeSeries series, DateParameters aggregateParameters) throws Exception {
		this.series = series;
		this.parameters = aggregateParameters;
		createDateIntervalList();
	}

	public AbstractDateAggregationAlgorithm(IMetaMatrixTimeSeries series, DateParameters aggregateParameters, Collection<Date> specificDateList) throws Exception {
		this(series, aggregateParameters);
		retainDateIntervals(specificDateList);
	}

	/**
	 * Walks the sorted dates and the ordered intervals together with two indexes, so each list is
	 * passed once. Example with intervals [Jan 1, Feb 1), [Feb 1, Mar 1), [Mar 1, Apr 1) and dates
	 * Jan 15, Jan 20, Mar 5: Jan 15 keeps the first interval, Jan 20 falls before Feb 1 and is
	 * skipped, Mar 5 moves past the second interval and keeps the third.
	 */
	protected void retainDateIntervals(Collection<Date> dateList) {
		List<Date> realDateList = new ArrayList<Date>(dateList);
		Collections.sort(realDateList, DynamicMetaMatrixFactory.METADATE_COMPARATOR);
		List<DateInterval> intervalList = new ArrayList<DateInterval>();
		int dateIndex = 0;
		int intervalIndex = 0;
		while (dateIndex < realDateList.size() && intervalIndex < dateIntervalList.size()) {
			Date date = realDateList.get(dateIndex);
			DateInterval dateInterval = dateIntervalList.get(intervalIndex);
			// The null-date interval is only ever at index 0, so it is kept only if a null date is
			// first in the sorted list.
			if (dateInterval.isNullDate()) {
				if (date == null) {
					intervalList.add(dateInterval);
					dateIndex++;
				}
				intervalIndex++;
			} else if (DynamicMetaMatrixFactory.METADATE_COMPARATOR.compare(date, dateInterval.first) < 0) {
				dateIndex++; // Skip: date lies before interval
			} else if (DynamicMetaMatrixFactory.METADATE_COMPARATOR.compare(date, dateInterval.last) >= 0) {
				intervalIndex++; // Skip: date lies after interval
			} else {
				intervalList.add(dateInterval);
				dateIndex++;
				intervalIndex++;
			}
		}
		// A null-date interval has null bounds and is matched only by a null date.
		dateIntervalList.retainAll(intervalList);
	}

	public DateParameters getParameters() {
		return parameters;
	}

	/**
	 * Aligns the series' first date to an interval boundary, so the first interval may start
	 * before the earliest real date.
	 */
	public Date getFirstDate() {
		return series.isEmpty() 
			? null
			: DynamicMetaMatrixFactory.createStartDate(series.getFirstDate(), parameters.getAggregationOption(), parameters.getAggregationAmount());
	}
	
	/**
	 * Returns the start of the last interval, not the series' own last date.
	 */
	public Date getLastDate() {
		return isEmpty()
			? null
			: dateIntervalList.get(size() - 1).first;
	}
	
	public boolean hasNullDate() {
		return series.hasNullDate();
	}
	
	public boolean isEmpty() {
		return dateIntervalList.isEmpty();
	}
	
	public int size() {
		return dateIntervalList.size();
	}
	
	public boolean hasUniqueDates() {
		return true;
	}
	
	public List<Date> getDateList() {
		List<Date> uniqueDateList = new ArrayList<Date>();
		for (DateInterval dateInterval: dateIntervalList) {
			uniqueDateList.add(dateInterval.getDate());
		}
		return uniqueDateList;
	}
	
	/**
	 * Steps from the aligned first date until a start falls after the series' last date, so the
	 * final interval always contains that last date.
	 */
	private void createDateIntervalList() {
		dateIntervalList.clear();
		if (!series.isEmpty()) {
			if (series.hasNullDate()) {
				dateIntervalList.add(new DateInterval(null, null));
			}
			if (series.getLastDate() != null) {
				Date firstDate = getFirstDate();
				Date lastDate = series.getLastDate();
				Date nextDate = DynamicMetaMatrixFactory.incrementDate(firstDate, parameters.getAggregationOption(), parameters.getAggregationAmount());
				while (!firstDate.after(lastDate)) {
					dateIntervalList.add(new DateInterval(firstDate, nextDate));
					firstDate = nextDate;
					nextDate = DynamicMetaMatrixFactory.incrementDate(firstDate, parameters.getAggregationOption(), parameters.getAggregationAmount());
				}
			}
		}
	}
	
	protected void setDateAndId(MetaMatrix metaMatrix, DateInterval dateInterval) {
		if (dateInterval.isNullDate()) {
			metaMatrix.setDate(null);
			metaMatrix.setId("No Date");
		} else {
			Date date = dateInterval.getDate();
			metaMatrix.setDate(date);
			metaMatrix.setId(formatter.format(date));
		}
	}
	
	/**
	 * Interval whose start is inclusive and whose end is exclusive. When both bounds are null, it
	 * stands for the series' undated entries.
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
		
		public boolean contains(Date date) {
			if (isNullDate()) {
				return date == null;
			} else {
				return DynamicMetaMatrixFactory.METADATE_COMPARATOR.compare(date, first) >= 0 && DynamicMetaMatrixFactory.METADATE_COMPARATOR.compare(date, last) < 0;
			}
		}
		
		public boolean isNullDate() {
			return first == null && last == null;
		}
	}

}
