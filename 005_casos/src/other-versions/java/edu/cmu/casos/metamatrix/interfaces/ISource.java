package edu.cmu.casos.metamatrix.interfaces;

/**
 * Source interface
 *
 */

public interface ISource extends IDynamicMetaNetworkElement, Comparable<ISource> {
	
}
