/*
 * Chains several sources of MetaMatrix objects (single matrices, arrays, collections and other
 * series) into one series read in the order they were added. Each add call appends one Iterable to
 * an internal list and adds its count to a running size, skipping null matrices and empty inputs.
 * The inner iterator walks that list source by source.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * "Concatenates" multiple collections of MetaMatrix objects into a single iterable collection.
 * 
 */
public class MetaMatrixCompoundSeries extends AbstractMetaMatrixSeries
{
	private final List<Iterable<MetaMatrix>> list = new ArrayList<Iterable<MetaMatrix>>();
	
	/**
	 * Sum of the counts taken when each source was added; held sources are not recounted
	 * afterwards.
	 */
	private int size;
	
	public MetaMatrixCompoundSeries()
	{
		super();
	}
	
	public MetaMatrixCompoundSeries( MetaMatrix... MetaMatrixs)
	{
		for( int i = 0; i < MetaMatrixs.length; ++i) {
			add( MetaMatrixs[i]);
		}
	}
	
	public MetaMatrixCompoundSeries( Collection<MetaMatrix> coll)
	{
		add( coll);
	}
	
	public int size()
	{
		return size;
	}
	
	public void add( MetaMatrix MetaMatrix)
	{
		if( MetaMatrix != null) {
			// Wrapped as a one-element list so every entry in the list is an Iterable.
			list.add( Arrays.asList( MetaMatrix));
			++size;
		}
	}
	
	public void add( MetaMatrix[] array)
	{
		if( array.length > 0) {
			list.add( Arrays.asList( array));
			size += array.length;
		}		
	}
	
	public void add( Collection<MetaMatrix> coll)
	{
		if( ! coll.isEmpty() ) {
			list.add( coll);
			size += coll.size();
		}
	}
	
	/**
	 * Adds all the metamatrix objects from a IMetaMatrixSeries to the current collection
	 * without changing the contents of the IMetaMatrixSeries.
	 * 
	 * @param series					another IMetaMatrixSeries object to merge into the current object.
	 */
	public void add(IMetaMatrixSeries series)
	{
		if (!series.isEmpty())
		{
			list.add(series);
			size += series.size();
		}
	}
	
	public Iterator<MetaMatrix> iterator()
	{
		return new CollectionIterator( this);
	}
	
	class CollectionIterator implements Iterator<MetaMatrix>
	{
		MetaMatrixCompoundSeries collection;
		int index;
		Iterator<MetaMatrix> iterator = null;
		
		CollectionIterator(MetaMatrixCompoundSeries collection)
		{
			this.collection = collection;
			index = 0;
			// Positioning on the first non-empty source here lets hasNext answer correctly before
			// any call to next.
			advance();
		}
	
		public boolean hasNext()
		{
			return iterator != null ? iterator.hasNext() : false;
		}
		
		public MetaMatrix next()
		{
			MetaMatrix next = null;
			
			if( hasNext()) {
				next = iterator.next();
				// Advancing right after taking an element skips exhausted and empty sources, so
				// hasNext stays true only while an element remains; past the end, next returns
				// null instead of throwing.
				advance();
			}
			
			return next;
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		private boolean advance()
		{
			while( iterator == null || ! iterator.hasNext()) {
				if( index < collection.list.size()) {
					iterator = collection.list.get(index).iterator();
					++index;
				} else {
					return false;
				}
			}
			
			return true;
		}
	};
	
}
