/*
 * Supplies list, array, emptiness and first-element helpers for any meta-matrix series, built only
 * on its size() and its iteration. Each list or array is a fresh copy in iteration order.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMetaMatrixSeries implements IMetaMatrixSeries
{
	public boolean isEmpty()
	{
		return size() == 0;
	}

	public List<MetaMatrix> asList()
	{
		return asList(this);
	}

	public static List<MetaMatrix> asList(IMetaMatrixSeries series)
	{
		List<MetaMatrix> list = new ArrayList<MetaMatrix>();

		for(MetaMatrix mm : series)
			list.add(mm);

		return list;
	}

	public MetaMatrix[] asArray()
	{
		List<MetaMatrix> list = asList();
		return list.toArray(new MetaMatrix[list.size()]);
	}

	public MetaMatrix first()
	{
		return isEmpty() ? null : iterator().next();
	}
}
