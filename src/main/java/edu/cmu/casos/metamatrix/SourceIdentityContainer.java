package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentity;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentityContainer;
import edu.cmu.casos.metamatrix.largescale.LargeScaleUtils;

import gnu.trove.map.hash.TCustomHashMap;

import java.util.Collection;

/**
 * SourceIdentityContainer is the container for all {@link edu.cmu.casos.metamatrix.interfaces.ISourceIdentity ISourceIdentity}
 * objects for a model.
 *
 */
class SourceIdentityContainer implements ISourceIdentityContainer {

    private final MetaMatrix metaMatrix;
    /**
     * Keys are compared by the strategy from LargeScaleUtils.createStringHashMap; case-insensitive
     * matching depends on that strategy.
     */
    private final TCustomHashMap<String, ISourceIdentity> sourceMap = LargeScaleUtils.createStringHashMap();

    /**
     * Construct a <tt>SourceIdentityContainer</tt> that contains no source identities.
     * @param metaMatrix The matrix that contains this SourceIdentity.
     */
    public SourceIdentityContainer(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
    }

    /**
     * Construct a <tt>SourceIdentityContainer</tt> by copying another container.
     * @param source The container whose source identities are to be copied
     * @param matrix The IMetaMatrix that will contain this source identity.
     */
    public SourceIdentityContainer(SourceIdentityContainer source, MetaMatrix matrix) {
        this(matrix);
        for ( ISourceIdentity id : source.getSourceIdentities()) {
            // Each copy is bound to the new matrix; this cast requires every stored identity to be
            // a Source.
            this.sourceMap.put(id.getId(),new Source((Source)id, matrix));
        }
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceIdentityContainer#getSourcePropertyIdentityContainer()
     */
    @Override
    public IPropertyIdentityContainer getSourcePropertyIdentityContainer() {
        return metaMatrix.getPropertyIdentityContainer();
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceIdentityContainer#getOrCreateSourceIdentity(java.lang.String)
     */
    @Override
    public ISourceIdentity getOrCreateSourceIdentity(String sourceId) {
        ISourceIdentity source = getSourceIdentity(sourceId);
        if (source == null) {
            // A new source is attached to this container's matrix and stored under the id exactly
            // as given.
            source = new Source(sourceId, metaMatrix);
            sourceMap.put(sourceId, source);
        }
        return source;
    }

    @Override
    public int getSourceIdentityCount() {
        return sourceMap.size();
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceIdentityContainer#getSourceIdentity(java.lang.String)
     */
    @Override
    public ISourceIdentity getSourceIdentity(String sourceId) {
        return sourceMap.get(sourceId);
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceIdentityContainer#getSourceIdentities()
     */
    @Override
    public Collection <ISourceIdentity> getSourceIdentities() {
        return sourceMap.values();
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceIdentityContainer#removeSourceIdentity(java.lang.String)
     */
    @Override
    public boolean removeSourceIdentity(String sourceId) {
        // True only when an entry was actually present.
        return null != sourceMap.remove(sourceId);
    }

    /* (non-Javadoc)
     * @see edu.cmu.casos.metamatrix.interfaces.ISourceIdentityContainer#clearSourceIdentities()
     */
    @Override
    public void clearSourceIdentities() {
        sourceMap.clear();
    }
}
