package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class SourceContainer extends MetaMatrixElement
        implements ISourceContainer {

    /* Sorted Source list
     *
     * The ArrayList is always sorted by ID of the Source.  This will be
     * accomplished by always performing Collections.binarySearch() upon
     * the sourceList whenever a new Source is added.
     */
    private List<Source> sourceList;

    public SourceContainer() {
    }

    /**
     * Copies are bound to this container's meta-matrix and inserted in sorted order.
     */
    public SourceContainer(SourceContainer original) {
        super(original);

        if (original.sourceList != null) {
            createSourceList();
            // Call the addSource() method to add the sources since the
            // addSource() method will properly insert the created sources
            // into the sourceList in a sorted manner.
            for (Source source : original.sourceList) {
                addSource(new Source(getMetaMatrix(), source));
            }
        }
    }

    /**
     * A linear scan ignoring case that returns the first match. Null when absent or when no source
     * was ever added.
     */
    public Source getSource(String id) {
        Source source = null;
        if (sourceList != null) {
            for (Iterator it = sourceList.iterator(); it.hasNext();) {
                Source candidateSource = (Source) it.next();
                if (candidateSource.getId().equalsIgnoreCase(id)) {
                    source = candidateSource;
                    break;
                }
            }
        }
        return source;
    }

    public Source getSource(int index) {
        // Needs at least one prior addSource, since the list starts null. The index follows the
        // sorted order.
        return sourceList.get(index);
    }

    /**
     * The argument must be a Source, because it is cast on insert. A source whose id equals an
     * existing one ignoring case is not added, yet the dirty bit is still set.
     */
    public void addSource(ISource source) {
        createSourceList();
        // Find the insertion point of the source in the sourceList.
        int result = Collections.binarySearch(sourceList, source);

        // If the result is negative, then the insertion point is:
        // -(result + 1).
        // If the result is non-negative, the source already exists
        // in the list and is not added again.
        int insertionPoint = result;
        if (result < 0) {
            // For example, a result of -3 gives insertion point 2.
            insertionPoint = -(result + 1);
            sourceList.add(insertionPoint, (Source) source);
        }

        setDirtyBit();
    }

    public void removeSource(ISource source) {
        if (sourceList != null) {
            // Find the index of the source in the list.
            int index = Collections.binarySearch(sourceList, source);

            // If the result is negative, then the source does not exist
            // in the list.
            // If the result is positive, then the index is the index of
            // the source in the list
            if (index >= 0) {
                sourceList.remove(index);
            }
            // Set even when nothing matched.
            setDirtyBit();
        }
    }

    public void clearSourceList() {
        if (sourceList != null) {
            sourceList.clear();
            setDirtyBit();
        }
    }

    public List<Source> getSourceList() {
        // Returns a new empty list when nothing was added, otherwise the live list. Adding to it
        // directly skips the sorted insert.
        return sourceList == null
                ? new ArrayList()
                : sourceList;
    }

    public Source[] getSourceArray() {
        List<Source> sourceList = getSourceList();
        return (Source[]) sourceList.toArray(new Source[sourceList.size()]);
    }

    public boolean hasSources() {
        return sourceList == null
                ? false
                : !sourceList.isEmpty();
    }

    public int getSourceCount() {
        int count = 0;
        if (sourceList != null) {
            count = sourceList.size();
        }
        return count;
    }

    private void createSourceList() {
        if (sourceList == null) {
            // Sources are inserted into this list in sorted order.
            sourceList = new ArrayList(0);
        }
    }

    /**
     * Appends to any sources already present. Ids already held, ignoring case, are skipped.
     */
    public void copySources(SourceContainer original) {
        if (original.sourceList != null) {
            createSourceList();
            // Call the addSource() method to add the sources since the
            // addSource() method will properly insert the created sources
            // into the sourceList in a sorted manner.
            for (Source source : original.sourceList) {
                addSource(new Source(getMetaMatrix(), source));
            }
        }
    }
}
