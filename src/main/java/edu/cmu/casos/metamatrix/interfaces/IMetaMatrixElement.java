package edu.cmu.casos.metamatrix.interfaces;

import edu.cmu.casos.metamatrix.MetaMatrix;

/**
 * Element of a meta-matrix: it knows its meta-matrix, marks it dirty and sends its events on.
 */
public interface IMetaMatrixElement extends IDynamicMetaNetworkElement, IDynamicMetaNetworkEventSource {
	public MetaMatrix getMetaMatrix();
	public void setDirtyBit();
	public void fireAddEvent();
	public void fireChangeEvent();
	public void fireRemoveEvent();
	public void fireClearEvent();
}
