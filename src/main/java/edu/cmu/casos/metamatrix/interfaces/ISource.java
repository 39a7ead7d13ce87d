package edu.cmu.casos.metamatrix.interfaces;

/**
 * The ISource provides a wrapper used to highlight the source or provide links
 * to the source of information objects. This may include a published paper,
 * web-site, database or person.
 */
public interface ISource extends IMetaMatrixPropertyElement, IDynamicMetaNetworkPropertyElement, Comparable<ISource> {
}
