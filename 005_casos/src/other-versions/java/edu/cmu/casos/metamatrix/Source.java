/*
 * Names one source by a mutable id and binds it to the MetaMatrix passed in. compareTo ignores
 * case, which is the order SourceContainer's binary search relies on, so "abc" and "ABC" count as
 * the same source there.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.ISource;

public class Source extends MetaMatrixElement
        implements ISource {

    private final MetaMatrix metaMatrix;

    private String id;

    public Source(MetaMatrix metaMatrix, String id) {
        this.metaMatrix = metaMatrix;
        this.id = id;
    }

    public Source(MetaMatrix metaMatrix, Source original) {
        this.metaMatrix = metaMatrix;
        // The copy keeps the id but belongs to the matrix given here.
        this.id = new String(original.id);
    }

    @Override
    public MetaMatrix getContainer() {
        return metaMatrix;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public MetaMatrix getMetaMatrix() {
        return metaMatrix;
    }

    @Override
    public int compareTo(ISource otherSource) {
        return id.compareToIgnoreCase(otherSource.getId());
    }
}
