/*
 * Derives emptiness, list and array views, and the first element of a meta-matrix series from only
 * the subclass's size() and iterator(); each view copies the series into a new list.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMetaMatrixSeries implements IMetaMatrixSeries {

	@Override
	public boolean isEmpty() {
		return this.size() == 0;
	}

	public List<MetaMatrix> asList() {
		return asList(this);
	}

	public static List<MetaMatrix> asList(IMetaMatrixSeries series) {
		List<MetaMatrix> list = new ArrayList<MetaMatrix>();
		for (MetaMatrix matrix : series) {
			list.add(matrix);
		}
		return list;
	}

	public MetaMatrix[] asArray() {
		return asList().toArray(new MetaMatrix[0]);
	}

	public MetaMatrix first() {
		// Checking isEmpty first keeps next() from being called on an empty iterator, so an empty
		// series yields null.
		return isEmpty() ? null : this.iterator().next();
	}

}
