/*
 * Keeps meta matrices in one list that is sorted once by date when built, then answers date
 * questions from that order: first and last date, whether a null date is present, the sorted date
 * list, and whether any two dates coincide.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a list of meta matrices and performs some basic functions such as finding the first date, last date, and unique dates.
 *
 */
public class MetaMatrixTimeSeries extends AbstractMetaMatrixSeries implements IMetaMatrixTimeSeries{
	private final List<MetaMatrix> metaNetworkList = new ArrayList<>();
	public MetaMatrixTimeSeries(){}
	
	/**
	 * Copies the iterable into the list, so later changes to the source collection do not change
	 * this series.
	 */
	public MetaMatrixTimeSeries(Iterable<MetaMatrix> metaNetworks){
		for (MetaMatrix mn:metaNetworks){
			metaNetworkList.add(mn);
		}
		MetaDateUtils.sortKeyframeList(metaNetworkList);
	}

	@Override
	public int size() {
		return metaNetworkList.size();
	}

	@Override
	public Iterator<MetaMatrix> iterator() {
		return metaNetworkList.iterator();
	}

	/**
	 * Walks the list in order and returns the first non-null date, or null when the list is empty
	 * or no entry has a date.
	 */
	@Override
	public Date getFirstDate() {
		for (MetaMatrix mn:metaNetworkList){
			if (mn.getDate() != null){
				return mn.getDate();
			}
		}
		return null;
	}

	/**
	 * Returns the last entry's date as stored, which may be null; unlike getFirstDate it skips no
	 * entries.
	 */
	@Override
	public Date getLastDate() {
		if (metaNetworkList.isEmpty()){
			return null;
		}
		return metaNetworkList.get(metaNetworkList.size() - 1).getDate();
	}

	/**
	 * Inspects only the first entry, so it reads the sorted order rather than scanning every
	 * entry.
	 */
	@Override
	public boolean hasNullDate() {
		if (metaNetworkList.isEmpty()){
			return false;
		}
		return (metaNetworkList.get(0).getDate() == null);

	}

	@Override
	public List<Date> getDateList() {
		List<Date> dateList = new ArrayList<>();
		for (MetaMatrix mn:metaNetworkList){
			dateList.add(mn.getDate());
		}
		Collections.sort(dateList, MetaDateUtils.METADATE_COMPARATOR);
		return dateList;
	}

	/**
	 * Sorting first puts equal dates next to each other, so comparing each neighbouring pair finds
	 * any duplicate; for example, [d1, d1, d2] returns false at the second d1, and an empty or
	 * one-date series returns true.
	 */
	@Override
	public boolean hasUniqueDates() {
		List<Date> dateList = getDateList();
		if (dateList.isEmpty()){
			return true;
		} else {
			Date prevDate;
			Iterator<Date> iter = dateList.iterator();
			prevDate = iter.next();
			while (iter.hasNext()){
				Date date = iter.next();
				if (MetaDateUtils.METADATE_COMPARATOR.compare(prevDate, date) == 0){
					return false;
				}
				prevDate = date;
			}
			return true;
		}
	}


}
