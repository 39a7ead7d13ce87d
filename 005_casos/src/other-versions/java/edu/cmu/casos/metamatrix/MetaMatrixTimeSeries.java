/*
 * Holds a list of MetaMatrix keyframes and answers date queries over it. The list-taking
 * constructor copies its argument and sorts it with DynamicMetaNetwork.sortKeyframeList.
 * getLastDate and hasNullDate read only the last and first entries, so their answers depend on the
 * order that sort leaves. getDateList builds a separately sorted list of dates, which
 * hasUniqueDates then scans.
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

/**
 * A list of MetaMatrix objects
 */
public class MetaMatrixTimeSeries extends AbstractMetaMatrixSeries implements IMetaMatrixTimeSeries {

    private final List<MetaMatrix> keyFrames;

    /**
     * Creates a new empty MetaMatrixTimeSeries
     */
    public MetaMatrixTimeSeries() {
        keyFrames = new ArrayList<MetaMatrix>();
    }

    /**
     * Creates a new MetaMatrixTimeSeries with the passed list of MetaMatrix objects.
     * 
     * @param keyFrames
     */
    public MetaMatrixTimeSeries(List<MetaMatrix> keyFrames) {
        // Copying first means the sort reorders only this list, never the caller's.
        this.keyFrames = new ArrayList<MetaMatrix>(keyFrames);
        DynamicMetaNetwork.sortKeyframeList(this.keyFrames);
    }

    /**
     * Returns the size of the list of MetaMatrix objects in the time series.
     */
    @Override
    public int size() {
        return keyFrames.size();
    }

    /**
     * Returns an iterator of the the list of MetaMatrix objects in the time series.
     */
    @Override
    public Iterator<MetaMatrix> iterator() {
        return keyFrames.iterator();
    }

    @Override
    public Date getFirstDate() {
        // Walks in list order and returns the first non-null date; null if the list is empty or
        // every date is null.
        for (MetaMatrix metaMatrix : keyFrames) {
            if (metaMatrix.getDate() != null) {
                return metaMatrix.getDate();
            }
        }
        return null;
    }

    @Override
    public Date getLastDate() {
        // Guards against get(-1) on an empty list; the result can still be null if the last frame
        // has no date.
        if (keyFrames.isEmpty()) {
            return null;
        }
        return keyFrames.get(keyFrames.size() - 1).getDate();
    }

    @Override
    public boolean hasNullDate() {
        if (keyFrames.isEmpty()) {
            return false;
        }
        return keyFrames.get(0).getDate() == null;
    }

    @Override
    public List<Date> getDateList() {
        List<Date> dates = new ArrayList<Date>();
        for (MetaMatrix metaMatrix : keyFrames) {
            dates.add(metaMatrix.getDate());
        }
        // Sorting places equal dates next to each other, which the adjacent-pair check in
        // hasUniqueDates relies on.
        Collections.sort(dates, DynamicMetaMatrixFactory.METADATE_COMPARATOR);
        return dates;
    }

    @Override
    public boolean hasUniqueDates() {
        List<Date> dates = getDateList();
        if (dates.isEmpty()) {
            // An empty series counts as having unique dates.
            return true;
        }
        Iterator<Date> dateIterator = dates.iterator();
        Date last = dateIterator.next();
        while (dateIterator.hasNext()) {
            Date date = dateIterator.next();
            // Equality follows the comparator, not Date.equals; for example, sorted dates [d1, d1,
            // d2] fail on the second element.
            if (DynamicMetaMatrixFactory.METADATE_COMPARATOR.compare(last, date) == 0) {
                return false;
            }
            last = date;
        }
        return true;
    }

}
