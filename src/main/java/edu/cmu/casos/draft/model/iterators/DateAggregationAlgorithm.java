package edu.cmu.casos.draft.model.iterators;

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

public abstract class DateAggregationAlgorithm extends AggregationAlgorithm implements IMetaMatrixTimeSeries {
	// for formatting meta-network ids from dates
	protected final SimpleDateFormat formatter = MetaMatrixFactory.PRETTY_DATE_FORMAT;
	
	protected final IMetaMatrixTimeSeries series;	
	protected final List<DateInterval> dateIntervalList = new ArrayList<DateInterval>();
	
	protected final DateParameters parameters;	/* parameters for aggregating the series */
	
	/**
	 * constructor initializes algorithm
	 */
	public DateAggregationAlgorithm(IMetaMatrixTimeSeries series,
			DateParameters parameters) throws Exception {

		this.series = series;
		this.parameters = parameters;
		
		createDateIntervalList();
	}
        
	public DateAggregationAlgorithm(IMetaMatrixTimeSeries series,
			DateParameters parameters, Collection<Date> iterateDates) throws Exception {
		this(series,parameters);
		retainDateIntervals(iterateDates);
	}

	protected void retainDateIntervals(Collection<Date> iterateDates) {
		List<Date> intervalDateList = new ArrayList<Date>(iterateDates);
		// Both lists must be ascending for this merge walk. The interval list is built in date
		// order with any null interval first, and sorting the dates with the same null-aware
		// comparator matches that order.
		Collections.sort(intervalDateList, MetaDateUtils.NULL_DATE_COMPARATOR);
		List<DateInterval> retainList = new ArrayList<DateInterval>();
		int i=0;
		int j=0;
		while (i<intervalDateList.size() && j<dateIntervalList.size()) {
			Date date = intervalDateList.get(i);
			DateInterval interval = dateIntervalList.get(j);
			
			// if the date is earlier than start of current interval
			// go to next date
			if (MetaDateUtils.NULL_DATE_COMPARATOR.compare(date, interval.first)<0) {
				i++;
			} else if (interval.contains(date)) {
				// the date matches this interval
				retainList.add(interval);
				i++; // use up the date
				// This advances past the interval, so any further dates inside the same interval
				// are then skipped at the next step as earlier than its start.
				j++; // we know the next date doesn't match the same interval, go to next interval
			} else {
				// the date is later than the end of the interval
				// try the next interval
				j++;
			}
		}
		// Intervals that no given date falls into are dropped.
		dateIntervalList.retainAll(retainList);
	}

	public DateParameters getParameters() {
		return parameters;
	}

	@Override
	public Date getFirstDate() {
		// The series' first date is rounded back to the start of its aggregation period.
		return series.isEmpty() ? null : MetaDateUtils.createStartDate(series.getFirstDate(), parameters.getAggregationOption());
	}
	
	@Override
	public Date getLastDate() {
		// This is the start of the last interval, not the series' last date.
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
		return true;
	}
	
	/**
	 * returns list of dates for the aggregated series
	 */
	@Override
	public List<Date> getDateList() {
		List<Date> dateList = new ArrayList<Date>();
		for (DateInterval interval : dateIntervalList) {
			dateList.add(interval.getDate());
		}
		return dateList;
	}

	/**
	 * helper method: builds the list of date intervals covering the series,
	 * with a leading null interval if the series has a null date
	 */
	private void createDateIntervalList() {
		dateIntervalList.clear();
		
		if (series.isEmpty()) return;
		// A null-dated interval always comes first when the series has undated entries.
		if (series.hasNullDate()) {
			dateIntervalList.add(new DateInterval(null,null));
		}
		// If the series' last date is null, only the null interval is built.
		if (series.getLastDate()==null) return;
			
		// set to the beginning of the interval
		Date dateFrom = getFirstDate();
		Date dateTo = series.getLastDate();
		Date dateBy = MetaDateUtils.incrementDate(dateFrom, parameters.getAggregationOption(), parameters.getAggregationAmount());
		// Consecutive intervals share endpoints, so they tile from the rounded first date until an
		// interval's start passes the series' last date. The final interval may end after the
		// series does.
		while (!dateFrom.after(dateTo)) {
			dateIntervalList.add(new DateInterval(dateFrom,dateBy));			
			dateFrom = dateBy;
			dateBy = MetaDateUtils.incrementDate(dateFrom, parameters.getAggregationOption(), parameters.getAggregationAmount());
		}
	}

	/** sets the date and id of the meta-network from the given date interval */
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

	protected class DateInterval {
		public Date first;
		public Date last;
		public DateInterval(Date first, Date last) {
			super();
			this.first = first;
			this.last = last;
		}
		public Date getDate() {
			return first;
		}
		public boolean contains(Date time) {
			// A null interval contains only null dates.
			if (isNullDate()) return (time==null);
			return (MetaDateUtils.NULL_DATE_COMPARATOR.compare(time, first) >= 0 
				 && MetaDateUtils.NULL_DATE_COMPARATOR.compare(time, last) < 0);
		}
		public boolean isNullDate() { return (first==null && last==null); }
		
	}

	
}
