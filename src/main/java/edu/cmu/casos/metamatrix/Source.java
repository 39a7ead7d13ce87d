package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentity;

/**
 * Source element represents a data source from which a MetaMatrix is derived.
 *
 */
public class Source extends MetaMatrixPropertyElement implements ISource, ISourceIdentity {

    private final MetaMatrix metaMatrix;

    private String id;

    /**
     * Construct a Source that will be contained in the specified IMetaMatrix.
     *
     * @param id The id of the source
     * @param matrix The IMetaMatrix that will contain this source
     */
    public Source( String id, MetaMatrix matrix ) {
        this.metaMatrix = matrix;
        this.id = id;
    }

    /**
     * Copy constructor
     * @param source The Source object to be copied
     * @param matrix The IMetaMatrix that will contain this source
     */
    public Source(Source source, MetaMatrix matrix) {
        super(source, matrix.getPropertyIdentityContainer());
        this.metaMatrix = matrix;
        this.id = source.getId();
    }

    /**
     * Return the container of this source, which is ultimately the container
     * of the entire metamatrix.
     *
     * @return the container; never null
     */
    @Override
    public MetaMatrix getContainer() {
        return this.metaMatrix;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public MetaMatrix getMetaMatrix() {
        return metaMatrix;
    }

    @Override
    public int compareTo(ISource source) {
        // Case-insensitive, like equals and hashCode below.
        return id.compareToIgnoreCase(source.getId());
    }

    @Override
    public int hashCode() {
        return MetaMatrixUtils.hashCodeIgnoreCase(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ISource) {
            return id.equalsIgnoreCase(((ISource)obj).getId());
        }
        return false;
    }
}
