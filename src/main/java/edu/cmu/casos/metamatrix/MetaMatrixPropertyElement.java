package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

/** Base class for all elements that contain property data such as nodesets, graphs, nodes, etc. */
public abstract class MetaMatrixPropertyElement extends PropertyContainer
        implements IMetaMatrixPropertyElement {
    public MetaMatrixPropertyElement() {
    }

    public MetaMatrixPropertyElement(MetaMatrixPropertyElement propElement,
                                     IPropertyIdentityContainer container) {
        super(propElement, container);
    }

    /**
     * All property elements share their meta-matrix's identity container. This throws
     * NullPointerException if getMetaMatrix() returns null.
     */
    @Override
    public IPropertyIdentityContainer getPropertyIdentityContainer() {
        return getMetaMatrix().getPropertyIdentityContainer();
    }

}
