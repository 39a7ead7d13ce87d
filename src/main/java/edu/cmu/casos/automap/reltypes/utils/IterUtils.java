/*
 * Lazily joins a sequence of iterators into one iterator.
 */
package edu.cmu.casos.automap.reltypes.utils;

import java.util.Iterator;

public class IterUtils {
    public static <T> Iterator<T> concat(final Iterator<Iterator<T>> itersIterator) {
	
	return new Iterator<T>(){
	    Iterator<T> curIter = null;
	    
	    @Override
	    public boolean hasNext() {
		// Skips exhausted inner iterators by recursion; next relies on an earlier hasNext having
		// set curIter.
		if(curIter == null) {
		    if ( !itersIterator.hasNext() ) return false;
		    curIter = itersIterator.next();
		}
		if (curIter.hasNext()) 
		    return true;
		curIter = null;
		return hasNext();
	    }

	    @Override
	    public T next() {
		return curIter.next();
	    }

	    @Override
	    public void remove() {
	    }
        };
    }
}
