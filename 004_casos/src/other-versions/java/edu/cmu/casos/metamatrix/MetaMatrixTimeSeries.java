/*
 * Holds meta matrices as a sequence that is ordered once at construction by
 * DynamicMetaNetwork.sortKeyframeList, and answers date questions about it. The first-date,
 * last-date and null-date queries read the list in that stored order. getDateList builds its own
 * copy sorted with NULL_DATE_COMPARATOR, and hasUniqueDates then scans that copy.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MetaMatrixTimeSeries extends AbstractMetaMatrixSeries implements IMetaMatrixTimeSeries {
    private final List<MetaMatrix> metaNetworkList;


    public MetaMatrixTimeSeries() {
        metaNetworkList = new ArrayList<MetaMatrix>();
    }

    public MetaMatrixTimeSeries( List<MetaMatrix> metaNetworkList ) {
        // The caller's list is copied before sorting, so its order is left untouched and later
        // changes to it do not reach this series.
        this.metaNetworkList = new ArrayList<MetaMatrix>(metaNetworkList);
        DynamicMetaNetwork.sortKeyframeList(this.metaNetworkList);
    }

    @Override
    public int size() {
        return metaNetworkList.size();
    }

    @Override
    public Iterator<MetaMatrix> iterator() {
        return metaNetworkList.iterator();
    }

    @Override
    public Date getFirstDate() {
        // Skips entries whose date is null and returns null only when no entry has a date.
        for( MetaMatrix metaMatrix : metaNetworkList ) {
            if( metaMatrix.getDate() != null ) return metaMatrix.getDate();
        }
        return null;
    }

    @Override
    public Date getLastDate() {
        if( metaNetworkList.isEmpty() ) return null;
        // Reads the last stored element only, so the result may be null even if earlier entries
        // have dates.
        return metaNetworkList.get( metaNetworkList.size()-1).getDate();
    }

    @Override
    public boolean hasNullDate() {
        if( metaNetworkList.isEmpty() ) return false;
        // Only the first stored element is checked.
        return metaNetworkList.get(0).getDate() == null;
    }

    @Override
    public List<Date> getDateList() {
        List<Date> dateList = new ArrayList<Date>();
        for( MetaMatrix metaMatrix : metaNetworkList ) {
            dateList.add(metaMatrix.getDate());
        }
        Collections.sort(dateList, DynamicMetaMatrixFactory.NULL_DATE_COMPARATOR);
        return dateList;
    }

    @Override
    public boolean hasUniqueDates() {
        List<Date> dateList = getDateList();
        if( dateList.isEmpty() ) return true;
        Iterator<Date> iterator = dateList.iterator();
        // After sorting, equal dates sit next to each other, so comparing each neighbouring pair
        // finds any duplicate; an empty or one-element list counts as unique.
        Date previousDate = iterator.next();
        while( iterator.hasNext() ) {
            Date date = iterator.next();
            if( DynamicMetaMatrixFactory.NULL_DATE_COMPARATOR.compare(previousDate, date) == 0 ) return false;
            previousDate = date;
        }

        return true;
    }
}
