/*
 * Holds, for each index below size, a lazily created sorted list of sources, with null slots for
 * indices that have none. The backing ArrayList is padded with nulls up to capacity, which can
 * exceed size so that growing by one index rarely reallocates; ensureValidIndex must run before
 * writing a new index, as addSource does.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.SortedArrayList;
import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentity;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentityContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LargeScaleSources {

	private final Collection<ISource> EMPTY_SOURCES = Collections.unmodifiableCollection(new ArrayList<ISource>());
	private int size;
	private int capacity;
	private ArrayList<SortedArrayList<ISource>> stringArrayValues;

	public LargeScaleSources(int size) {
		this.size = size;
		createDataStorage(size);
	}

	public LargeScaleSources() {
		this(0);
	}

	/**
	 * Each source is looked up by id in sourceContainer and stored as the identity found there;
	 * sources with no match are dropped, and a list that was empty becomes a null slot.
	 */
	public LargeScaleSources(LargeScaleSources other, ISourceIdentityContainer sourceContainer) {
		this.size = other.size;
		this.capacity = other.capacity;
		this.stringArrayValues = new ArrayList<SortedArrayList<ISource>>(this.capacity);
		for (List<ISource> sources : other.stringArrayValues) {
			SortedArrayList<ISource> list = null;
			if (sources != null) {
				if (!sources.isEmpty()) {
					list = new SortedArrayList<ISource>();
					for (ISource source : sources) {
						ISourceIdentity sourceIdentity = sourceContainer.getSourceIdentity(source.getId());
						if (sourceIdentity != null) {
							list.add(sourceIdentity);
						}
					}
				}
			}
			// keep one slot per index so positions stay aligned with the original
			stringArrayValues.add(list);
		}
	}

	public int size() {
		return size;
	}

	/**
	 * An index at or beyond size gives the shared unmodifiable empty collection, but an index in
	 * range whose slot was never filled gives null.
	 */
	public Collection<ISource> getSources(int index) {
		if (index < size()) {
			return stringArrayValues.get(index);
		} else {
			return EMPTY_SOURCES;
		}
	}

	public void ensureValidIndex(int index) {
		int requestedSize = index + 1;
		if (requestedSize <= size) {
			return;
		}
		if (requestedSize < capacity) {
			size = requestedSize;
			return;
		}
		// we exceed current capacity beyond what we can store, so resize
		int newTotalSize = Math.max(requestedSize, (int) (1.2 * (float) capacity));
		stringArrayValues = ensureCapacity(stringArrayValues, newTotalSize);
		capacity = newTotalSize;
		size = requestedSize;
	}

	public void removeIndices(int[] indices) {
		int maxIndex = 0;
		for (int index : indices) {
			if (index > maxIndex) {
				maxIndex = index;
			}
		}
		// Removal only happens when every index is below size; the indices must also be sorted
		// strictly ascending, as removePositions throws otherwise.
		if (maxIndex < size) {
			LargeScaleUtils.removePositions(stringArrayValues, indices);
			size -= indices.length;
			// Capacity follows the shortened list, since one slot per removed index was dropped
			// from its end.
			capacity = stringArrayValues.size();
		}
	}

	public void clearValues(int index) {
		if (index < 0 || index >= size()) {
			return;
		}
		List<?> values = stringArrayValues.get(index);
		if (values != null) {
			// The emptied list stays in its slot, so later adds reuse it.
			values.clear();
		}
	}

	public void addSource(int index, ISource source) {
		ensureValidIndex(index);
		SortedArrayList<ISource> sourceList = stringArrayValues.get(index);
		if (sourceList == null) {
			sourceList = new SortedArrayList<ISource>();
			stringArrayValues.set(index, sourceList);
		}
		sourceList.add(source);
	}

	public void removeSource(int index, ISource source) {
		if (index < 0 || index >= size()) {
			return;
		}
		if (stringArrayValues.get(index) == null) {
			return;
		}
		stringArrayValues.get(index).remove(source);
	}

	private void createDataStorage(int size) {
		stringArrayValues = createArrayAndInitializeWithNulls(size);
		capacity = size;
	}

	private <T> ArrayList<T> createArrayAndInitializeWithNulls(int size) {
		ArrayList<T> list = new ArrayList<T>(size);
		return ensureCapacity(list, size);
	}

	private <T> ArrayList<T> ensureCapacity(ArrayList<T> list, int capacity) {
		list.ensureCapacity(capacity);
		int listSize = list.size();
		for (int i = listSize; i < capacity; ++i) {
			list.add(null);
		}
		return list;
	}
}
