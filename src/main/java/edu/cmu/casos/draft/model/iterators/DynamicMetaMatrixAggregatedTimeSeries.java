/*
 * Walks a DynamicMetaNetwork as aggregated MetaMatrix snapshots, one for each date interval the
 * AbstractDateAggregationAlgorithm base builds from a full DynamicMetaMatrixTimeSeries and
 * DateParameters. For each interval, the iterator can start from the network state at the
 * interval's first date. It then asks the parent for the keyframes and deltas in that interval and
 * folds them in order. Deltas are applied to the running matrix, and each run of adjacent
 * keyframes is merged with combineKeyframeList. The combine method in the parameters sets union or
 * intersect mode on the KeyframeFactory. When an entry fails, that interval yields null.
 */
package edu.cmu.casos.draft.model.iterators;

import edu.cmu.casos.draft.algorithms.AbstractDateAggregationAlgorithm;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This is a very simple aggregation. Here we join date ranges, and no regards at all as to node movement.
 */
public class DynamicMetaMatrixAggregatedTimeSeries extends AbstractDateAggregationAlgorithm implements IMetaMatrixTimeSeries
{
    private DynamicMetaNetwork parent;
    /**
     * This field belongs to the outer object, not the iterator. It carries over between next()
     * calls and between iterators, and it is passed back to createMetaMatrix as the base for the
     * next interval's start.
     */
    private MetaMatrix startMetaMatrix;

    public DynamicMetaMatrixAggregatedTimeSeries(DynamicMetaNetwork parent, AggregationAlgorithm.DateParameters parameters) throws Exception
    {
        super(new DynamicMetaMatrixTimeSeries(parent), parameters);
        this.parent = parent;
    }

    public DynamicMetaMatrixAggregatedTimeSeries(DynamicMetaNetwork parent, AggregationAlgorithm.DateParameters parameters, Collection<Date> dateCollection) throws Exception
    {
        super(new DynamicMetaMatrixTimeSeries(parent),parameters, dateCollection);
        this.parent = parent;
    }

    /************************************************************************/
    /* ITERATOR                                                             */
    /************************************************************************/

    public Iterator<MetaMatrix> iterator() {
        return new SeriesIterator();
    }

    private class SeriesIterator implements Iterator<MetaMatrix> {
        private final Iterator<AbstractDateAggregationAlgorithm.DateInterval> dateIntervalIterator;
        /**
         * Each iterator has its own factory, configured once in the constructor.
         */
        private final KeyframeFactory keyframeFactory = new KeyframeFactory();

        SeriesIterator() {
            // When the combine method is neither UNION nor INTERSECT, the factory keeps its
            // default aggregation settings.
            if (parameters.getCombineMethod() == AggregationAlgorithm.CombineMethod.UNION)
            {
                keyframeFactory.setUnionAggregate(true);
            }
            else
            if (parameters.getCombineMethod() == AggregationAlgorithm.CombineMethod.INTERSECT)
            {
                keyframeFactory.setIntersectAggregate(true);
            }
            this.dateIntervalIterator = dateIntervalList.iterator();
        }

        public boolean hasNext() { return dateIntervalIterator.hasNext(); }

        public MetaMatrix next()
        {
            AbstractDateAggregationAlgorithm.DateInterval dateInterval = dateIntervalIterator.next();
            Date startDate = dateInterval.first;
            Date endDate = dateInterval.last;

            MetaMatrix metaMatrix = null;

            // The working matrix is a copy, so applying deltas below does not alter
            // startMetaMatrix, which is reused when building the next interval's start.
            if (parameters.getEntryMethod() == AggregationAlgorithm.EntryMethod.START_META_NETWORK)
            {
                startMetaMatrix = parent.createMetaMatrix(startMetaMatrix, startDate, true);
                metaMatrix = new MetaMatrix(startMetaMatrix);
            }

            // This is true only for the EMPTY entry method. It goes into the flag beside
            // startDate, while the flag beside endDate is always false.
            boolean timeCollapse = (parameters.getEntryMethod() == AggregationAlgorithm.EntryMethod.EMPTY);

            // build a list of objects to process
            List entryList = parent.getKeyframeDeltaList(startDate, timeCollapse, endDate, false);
            // aggregate entries into one metamatrix
            int i = 0;
            while (i < entryList.size())
            {
                IMetaNetwork entry = (IMetaNetwork) entryList.get(i);
                // Applying a delta changes metaMatrix in place. If there is no matrix yet, an
                // empty one is created first. Any exception makes the whole interval return null.
                if (entry instanceof IDeltaMetaNetwork)
                {
                    try
                    {
                        if (metaMatrix == null) metaMatrix = new MetaMatrix();
                        keyframeFactory.applyDelta(metaMatrix, (IDeltaMetaNetwork) entry);
                        i++;
                    }
                    catch (Exception e) { return null; }
                }
                else
                if (entry instanceof MetaMatrix)
                {
                    // find contiguous entries
                    List list = new ArrayList();
                    // Putting the running matrix first lets state built up from earlier deltas or
                    // the start snapshot take part in the merge. For example, entries [D1, K1, K2,
                    // D2] give D1 applied to a new matrix M, then [M, K1, K2] combined into M2,
                    // then D2 applied to M2.
                    if (metaMatrix != null){
                        list.add(metaMatrix);//add the previous compiled meta matrices, that may be spread out across multiple deltas
                    }
                    //add all contiguous entries into the same list, so they are used when combining all keyframes
                    do { list.add((MetaMatrix)entryList.get(i++));} while (i < entryList.size() && entryList.get(i) instanceof MetaMatrix);
                    // The do-while always takes at least the current keyframe and stops at the
                    // first entry that is not a MetaMatrix, leaving i on that entry.
                    metaMatrix = combineKeyframeList(parameters, list);
                    if (metaMatrix == null)
                    {
                        return null;
                    }
                }
            }

            // An interval with no entries, under an entry method other than START_META_NETWORK,
            // still yields an empty matrix rather than null.
            if (metaMatrix == null) { metaMatrix = new MetaMatrix(); }

            // The base class stamps the interval's date and id onto the result.
            setDateAndId(metaMatrix, dateInterval);

            return metaMatrix;
        }

        /**
         * The aggregated matrices are computed on demand, so removal is not supported.
         */
        public void remove() { throw new UnsupportedOperationException(); }

    }
}
