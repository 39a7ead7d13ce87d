/*
 * Walks a DynamicMetaNetwork as a sequence of MetaMatrix snapshots, one per date, with the dates
 * held in a set sorted by the metadate comparator. If every date is a keyframe date of the parent,
 * the stored keyframe networks are returned directly. Otherwise the parent builds each snapshot
 * from the previous one. The deepCopy flag is read at each call to next and decides whether
 * callers get the parent's objects or new copies.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class DynamicMetaMatrixTimeSeries implements IMetaMatrixTimeSeries
{
	private DynamicMetaNetwork parent;
	/**
	 * The set is sorted and free of duplicates under the comparator, which is why hasUniqueDates
	 * returns true.
	 */
	private SortedSet<Date> dateSet = new TreeSet<Date>(MetaDateUtils.METADATE_COMPARATOR);
	private boolean deepCopy = false;

	public DynamicMetaMatrixTimeSeries(DynamicMetaNetwork parent)
	{
		this.parent = parent;
		initialize(parent.getAllDatesList());
	}

	public DynamicMetaMatrixTimeSeries(DynamicMetaNetwork parent, Date startDate, Date endDate)
	{
		this.parent = parent;
		initialize(parent.getDateList(startDate, true, endDate, true));
	}

	public DynamicMetaMatrixTimeSeries(DynamicMetaNetwork parent, Collection<Date> dates)
	{
		this.parent = parent;
		initialize(dates);		
	}
	
	public boolean isDeepCopy()
	{	return this.deepCopy;
	}
	
	public void setDeepCopy(boolean shouldCopy)
	{	this.deepCopy = shouldCopy;
	}
	
	private void initialize(Collection<Date> dates)
	{
		dateSet.addAll(dates);		
	}
	
	@Override
	public int size()
	{	return dateSet.size();
	}

	@Override
	public boolean isEmpty()
	{	return size() == 0;
	}

	@Override
	public Iterator<MetaMatrix> iterator()
	{
		// An empty date set counts as all keyframes, so it gets the keyframe iterator.
		return (isKeyframeDateset()) ? new KeyframeSeriesIterator() : new SeriesIterator();
	}

	/**
	 * Get the first date of the MetaMatrixTimeSeries.
	 * @return first timestamp
	 */
	@Override
	public Date getFirstDate()
	{	
		return MetaDateUtils.getFirstDate(dateSet);
	}

	/**
	 * Get the last timestamp in the MetaMatrixTimeSeries.
	 * The dates are kept in a sorted set, ordered by timestamp.
	 */
	@Override
	public Date getLastDate()
	{	
		// Throws NoSuchElementException when the series has no dates.
		return dateSet.last();
	}

	@Override
	public boolean hasNullDate()
	{	
		return dateSet.first() == null;
	}

	@Override
	public List<Date> getDateList()
	{
		List<Date> dateList = new ArrayList<Date>();
		for (Date date : dateSet)
		{
			dateList.add(date);
		}
		return dateList;
	}

	@Override
	public boolean hasUniqueDates()
	{
		return true;
	}

	private boolean isKeyframeDateset()
	{
		for (Date date : dateSet)
		{	
			if (!parent.isKeyframeDate(date)) return false;
		}
		return true;
	}

	private class SeriesIterator implements Iterator<MetaMatrix>  
	{
		private Iterator<Date> dateSetIterator;
		private MetaMatrix previous = null;

		SeriesIterator()
		{
			dateSetIterator = dateSet.iterator();
		}

		@Override
		public boolean hasNext()
		{	return dateSetIterator.hasNext();
		}

		@Override
		public MetaMatrix next()
		{
			Date date = dateSetIterator.next();
			// The previous snapshot is handed back to the parent so that each date builds on the
			// one before it, which means iteration must run in date order from the start.
			previous = parent.createMetaMatrix(previous, date, true);
			if (!parent.isMetaMatrixEmulation()) previous.setId(MetaDateUtils.createDateString(date));
			// With deepCopy set, the caller gets a new MetaMatrix made from the snapshot, while
			// the snapshot itself stays as the base for the next date.
			return (isDeepCopy()) ? new MetaMatrix(previous) : previous;
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}

	private class KeyframeSeriesIterator implements Iterator<MetaMatrix>  
	{
		private Iterator<Date> dateSetIterator;
		
		KeyframeSeriesIterator()
		{
			dateSetIterator = dateSet.iterator();
		}

		@Override
		public boolean hasNext()
		{	return dateSetIterator.hasNext();
		}

		@Override
		public MetaMatrix next()
		{
			Date date = dateSetIterator.next();
			MetaMatrix network = parent.getKeyframeMetaNetwork(date);
			// A date without a keyframe network yields null rather than ending the iteration.
			if (network == null) return null;
			
			return (isDeepCopy()) ? new MetaMatrix(network) : network;
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}



}
