package edu.cmu.casos.metamatrix.interfaces;

/**
 * Meta-matrix element that carries properties.
 */
public interface IMetaMatrixPropertyElement extends IMetaMatrixElement, IPropertyContainer {
}
