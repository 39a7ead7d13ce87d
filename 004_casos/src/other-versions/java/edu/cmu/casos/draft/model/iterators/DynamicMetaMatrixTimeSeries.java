/*
 * Turns a set of dates from a DynamicMetaNetwork into an iterable series of MetaMatrix snapshots,
 * one per date, in sorted order. The constructors collect dates into a TreeSet ordered by
 * NULL_DATE_COMPARATOR: all of the parent's dates, a start-to-end range, or a given collection.
 * Repeated dates collapse into one. Each iterator step asks the parent to build the matrix for the
 * next date and passes in the matrix built on the step before. The deepCopy flag decides whether
 * callers get that working instance or a copy of it.
 */
package edu.cmu.casos.draft.model.iterators;

import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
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
     * The TreeSet keeps dates sorted by the shared comparator and holds one entry per date, so
     * hasUniqueDates can answer true and the iterator visits dates in order.
     */
    private SortedSet<Date> dateSet = new TreeSet<Date>(DynamicMetaMatrixFactory.NULL_DATE_COMPARATOR);
    /**
     * When false, next() returns the same instance that the following step passes back to
     * createMetaMatrix as its previous matrix.
     */
    private boolean deepCopy = false;

    /**
     *   Default is to return the same object (reused).
     *   True ensures a deep copy is returned.
     *   
     */
    public  boolean isDeepCopy()
    { 
        return deepCopy;
    };
    public void setDeepCopy(boolean deepCopy) { this.deepCopy=deepCopy;};

    public DynamicMetaMatrixTimeSeries(DynamicMetaNetwork parent)
    {
        this.parent = parent;
        this.initialize(parent.getAllDatesList());
    }

    public DynamicMetaMatrixTimeSeries(DynamicMetaNetwork parent, Date startDate, Date endDate)
    {
        this.parent = parent;
        this.initialize(parent.getDateList(startDate, true, endDate, true));
    }

    public DynamicMetaMatrixTimeSeries(DynamicMetaNetwork parent, Collection<Date> dateCollection)
    {
        this.parent = parent;
        this.initialize(dateCollection);
    }

    /**
     * addAll into the sorted set drops duplicate dates, so the series length can be smaller than
     * the collection given.
     */
    private void initialize(Collection<Date> dateCollection) { dateSet.addAll(dateCollection); }

    /********************************************************************/
    /* COLLECTION HELPER FUNCTIONS                                      */
    /********************************************************************/

    public int size() { return dateSet.size(); }
    public boolean isEmpty() { return size() == 0; }

    /********************************************************************/
    /* ITERATOR                                                         */
    /********************************************************************/

    public Iterator<MetaMatrix> iterator() { return new SeriesIterator(); }

    private class SeriesIterator implements Iterator<MetaMatrix>
    {
        private Iterator<Date> dateSetIterator;
        /**
         * This is null until the first next() call; after that it holds the last built matrix and
         * is handed to the parent when the next date is built.
         */
        private MetaMatrix previous = null;

        SeriesIterator() { this.dateSetIterator = dateSet.iterator(); }

        public boolean hasNext() { return dateSetIterator.hasNext(); }

        public MetaMatrix next()
        {
            Date date = (Date) dateSetIterator.next();
            // do not allow the metadatamatrix to dynamically change in a bad way
            previous =  parent.createMetaMatrix(previous, date, true);
            //TODO HACK!  The extra condition check here should be removed by a more in depth fix.
            if(!parent.isMetaMatrixEmulation()) previous.setId(MetaMatrixFactory.createDateString(date));
            // The copy is made with the MetaMatrix copy constructor after the id is set, so a copy
            // keeps the date id.
            return (DynamicMetaMatrixTimeSeries.this.isDeepCopy()?new MetaMatrix(previous):previous);
        }
        /**
         * Entries are derived from dates, so there is nothing in the series to remove.
         */
        public void remove() { throw new UnsupportedOperationException(); }
    }

    /********************************************************************/
    /* DATE HELPER FUNCTIONS                                            */
    /********************************************************************/

    public Date getFirstDate() { return DynamicMetaMatrixFactory.getFirstDate(dateSet); }
    /**
     * TreeSet.last() throws NoSuchElementException when the series is empty.
     */
    public Date getLastDate() { return dateSet.last(); }
    /**
     * Only the first element is checked, so this relies on NULL_DATE_COMPARATOR sorting a null
     * date ahead of the others. It throws NoSuchElementException on an empty set.
     */
    public boolean hasNullDate() { return dateSet.first() == null; }
    /**
     * The list is a fresh copy in sorted order, so changing it does not change the series.
     */
    public List<Date> getDateList() {
        List<Date> dstDateList = new ArrayList<Date>();
        for (Date date : dateSet) dstDateList.add(date);
        return dstDateList;
    }
    public boolean hasUniqueDates() { return true; }

}
