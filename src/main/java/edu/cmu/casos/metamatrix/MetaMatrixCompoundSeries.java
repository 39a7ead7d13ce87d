/*
 * Presents several groups of metamatrices as one series without merging them: each add stores the
 * given matrix, array, collection or series as one iterable in list and adds its element count to
 * size, and iteration walks the stored iterables in the order they were added. A null single
 * matrix and empty groups are skipped, so at the time of each add no empty group is stored.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class allows for multiple collections of metamatrix objects to be considered
 * as a single series of metamatrix objects.
 */
public class MetaMatrixCompoundSeries extends AbstractMetaMatrixSeries {
    /**
     * Holds references to the added groups; collections and series are stored as given, so later
     * changes to them appear during iteration but are not reflected in size.
     */
    private final List<Iterable<MetaMatrix>> list = new ArrayList<Iterable<MetaMatrix>>();
    private int size;

    public MetaMatrixCompoundSeries() {
    }

    public MetaMatrixCompoundSeries(MetaMatrix... metaMatrices) {
        for (int i = 0; i < metaMatrices.length; i++) {
            add(metaMatrices[i]);
        }
    }

    public MetaMatrixCompoundSeries(Collection<MetaMatrix> metaMatrices) {
        add(metaMatrices);
    }

    public void clear() {
        list.clear();
        this.size = 0;
    }

    @Override
    public int size() {
        return this.size;
    }

    public void add(MetaMatrix metaMatrix) {
        if (metaMatrix != null) {
            list.add(Arrays.asList(metaMatrix));
            this.size++;
        }
    }

    public void add(MetaMatrix[] metaMatrices) {
        if (metaMatrices.length > 0) {
            list.add(Arrays.asList(metaMatrices));
            this.size += metaMatrices.length;
        }
    }

    public void add(Collection<MetaMatrix> metaMatrices) {
        if (!metaMatrices.isEmpty()) {
            list.add(metaMatrices);
            this.size += metaMatrices.size();
        }
    }

    public void add(IMetaMatrixSeries metaMatrixSeries) {
        if (!metaMatrixSeries.isEmpty()) {
            list.add(metaMatrixSeries);
            this.size += metaMatrixSeries.size();
        }
    }

    @Override
    public Iterator<MetaMatrix> iterator() {
        return new CollectionIterator(this);
    }

    class CollectionIterator implements Iterator<MetaMatrix> {
        MetaMatrixCompoundSeries collection;
        int index;
        Iterator<MetaMatrix> iterator = null;

        /**
         * Calling advance here positions the iterator on the first non-empty group, so hasNext is
         * correct before the first call to next.
         */
        CollectionIterator(MetaMatrixCompoundSeries collection) {
            this.collection = collection;
            this.index = 0;
            advance();
        }

        @Override
        public boolean hasNext() {
            return iterator != null ? iterator.hasNext() : false;
        }

        @Override
        public MetaMatrix next() {
            // Returns null instead of throwing once every group has been exhausted.
            MetaMatrix next = null;
            if (this.hasNext()) {
                next = iterator.next();
                advance();
            }
            return next;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Moves to the next stored iterable only when the current one is null or used up, and
         * skips any iterable that is empty by now; index counts the iterables already opened.
         * Because advance is called after every next, hasNext only has to ask the current
         * iterator.
         */
        private boolean advance() {
            if (iterator == null || !iterator.hasNext()) {
                while (index < collection.list.size()) {
                    iterator = collection.list.get(index).iterator();
                    index++;
                    if (iterator.hasNext()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
