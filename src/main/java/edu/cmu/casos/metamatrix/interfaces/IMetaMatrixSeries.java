/*
 * Declares an iterable sequence of MetaMatrix objects with a size and an emptiness check.
 */
package edu.cmu.casos.metamatrix.interfaces;

import edu.cmu.casos.metamatrix.MetaMatrix;

public interface IMetaMatrixSeries extends Iterable<MetaMatrix>{
	public int size();
	
	public boolean isEmpty();
}
