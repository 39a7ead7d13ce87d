package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;

import java.util.List;

/**
 * SourceContainer is a MetaMatrixPropertyElement that has sources.
 *
 */
abstract class SourceContainer extends MetaMatrixPropertyElement implements ISourceContainer {

    /**
     * The collection of sources.
     */
    private final SortedArrayList<ISource> sourceList = new SortedArrayList<ISource>();

    /**
     * Construct a <tt>SourceContainer</tt> without any elements.
     */
    public SourceContainer() {
    }

    /**
     * Construct a Source Container by using the copy constructor with properties.
     *
     * @param source the container to be copied
     * @param matrix the matrix that will contain the copied sources; may be null
     */
    public SourceContainer( SourceContainer source, MetaMatrix matrix ) {
        // With no matrix the properties are copied into a fresh identity container and the sources
        // are not copied at all.
        super( source, matrix == null ? new PropertyIdentityContainer() : matrix.getPropertyIdentityContainer());
        if (matrix != null) {
            for (ISource sourceId : source.sourceList) {
                // Each source is copied against the new matrix; this cast requires every stored
                // source to be a Source.
                addSource(new Source((Source)sourceId,matrix));
            }
        }
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceContainer#getSource(java.lang.String)
     */
    @Override
    public ISource getSource(String sourceId) {
        ISource result = null;
        // A linear scan is used because the list is ordered by hash code, not by id; the match
        // ignores case.
        for (ISource s : sourceList) {
            if ( s.getId().equalsIgnoreCase(sourceId) ) {
                result = s;
                break;
            }
        }
        return result;
    }

    public ISource getSource(int idx) {
        return sourceList.get(idx);
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceContainer#addSource(edu.cmu.casos.metamatrix.interfaces.ISource)
     */
    @Override
    public void addSource(ISource source) {
        // Kept sorted by hash code; a source whose hash equals an existing one replaces it.
        sourceList.add(source);
        setDirtyBit();
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceContainer#removeSource(edu.cmu.casos.metamatrix.interfaces.ISource)
     */
    @Override
    public void removeSource(ISource source) {
        if ( sourceList.remove(source)) {
            setDirtyBit();
        }
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceContainer#clearSources()
     */
    @Override
    public void clearSources() {
        sourceList.clear();
        setDirtyBit();
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceContainer#getSources()
     */
    @Override
    public List <ISource > getSources() {
        // Returns the live list; positional add and set on it throw UnsupportedOperationException.
        return sourceList;
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceContainer#hasSources()
     */
    @Override
    public boolean hasSources() {
        return !this.sourceList.isEmpty();
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceContainer#getSourceCount()
     */
    @Override
    public int getSourceCount() {
        return sourceList.size();
    }
}
