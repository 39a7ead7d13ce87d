/*
 * Assigns each distinct label a dense internal index, counting from 0 in the order labels are
 * first seen, and turns indices back into labels. The dataType picks the store: a Trove int, long
 * or String-keyed map using -1 as its no-entry value, or, for integer labels with no int map, no
 * map at all, with the label itself (minus one when one-based) used as the index. nextIndex is
 * shared by every path: it is both the next index to hand out and the size. dataType must be set,
 * by the typed constructor or an initialize overload, before get or set is used, because both
 * switch on it.
 */
package edu.cmu.casos.metamatrix.largescale;

import gnu.trove.iterator.TIntIntIterator;
import gnu.trove.iterator.TLongIntIterator;
import gnu.trove.iterator.TObjectIntIterator;
import gnu.trove.map.custom_hash.TObjectIntCustomHashMap;
import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TLongIntHashMap;
import gnu.trove.procedure.TIntIntProcedure;
import gnu.trove.procedure.TLongIntProcedure;
import gnu.trove.procedure.TObjectIntProcedure;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public class LargeScaleLabelMap
{
	private LargeScaleDataType dataType;
	private TIntIntHashMap     intMap;
	private TLongIntHashMap    longMap;
	private TObjectIntCustomHashMap<String> stringMap;

	/**
	 * Next index to assign, returned by size(). In labels-as-indices mode it is one past the
	 * largest index seen, so it can exceed the number of distinct labels.
	 */
	private int nextIndex;

	public LargeScaleLabelMap()
	{
	}

	public LargeScaleLabelMap(LargeScaleDataType dataType)
	{
		initialize(dataType, 1000, 0.75f);
	}

	/**
	 * Copies the entries of whichever map the other holds into a new map of the same kind, then
	 * copies its counter.
	 */
	public void initialize(LargeScaleLabelMap other)
	{
		this.dataType = other.dataType;

		if (other.intMap != null)
			intMap = new TIntIntHashMap(other.intMap);
		else if (other.longMap != null)
			longMap = new TLongIntHashMap(other.longMap);
		else if (other.stringMap != null)
		{
			stringMap = new TObjectIntCustomHashMap<String>(
					LargeScaleUtils.createStringMapHashingStrategy(), other.stringMap);
		}

		this.nextIndex = other.nextIndex;
	}

	public void initialize(LargeScaleDataType dataType, int initialCapacity, float loadFactor)
	{
		this.dataType = dataType;
		allocateMap(initialCapacity, loadFactor);
	}

	public void initializeAsLabelsAreIndices(boolean zeroBased)
	{
		clear();
		this.dataType = zeroBased ?
		                LargeScaleDataType.INTEGER_ZERO_BASED :
		                LargeScaleDataType.INTEGER_ONE_BASED;
	}

	/**
	 * Example: zero-based with maximumLabel 9 covers labels 0..9, so nextIndex is 10; one-based
	 * with 9 covers labels 1..9, which are indices 0..8, so nextIndex is 9.
	 */
	public void initializeAsLabelsAreIndices(boolean zeroBased, int maximumLabel)
	{
		initializeAsLabelsAreIndices(zeroBased);
		this.nextIndex = zeroBased ? (maximumLabel + 1) : maximumLabel;
	}

	public void initialize(LargeScaleColumnInfo columnInfo)
	{
		if (columnInfo.labelsAreIndices)
		{
			boolean zeroBased =
			        columnInfo.dataType == LargeScaleDataType.INTEGER_ZERO_BASED;
			// With no positive maximum, nextIndex starts at 0 and grows as getIndex sees labels.
			if (columnInfo.maximumLabelValue > 0)
				initializeAsLabelsAreIndices(zeroBased, columnInfo.maximumLabelValue);
			else
				initializeAsLabelsAreIndices(zeroBased);
		}
		else
			initialize(columnInfo.dataType, 1000, 0.75f);
	}

	public LargeScaleDataType getDataType()
	{
		return this.dataType;
	}

	// Integer labels without a map are used directly as indices.
	private boolean isIntegerLabelsAreIndices()
	{
		if (((this.dataType == LargeScaleDataType.INTEGER_ZERO_BASED) ||
				 (this.dataType == LargeScaleDataType.INTEGER_ONE_BASED)) &&
				(this.intMap == null))
			return true;
		else
			return false;
	}

	/**
	 * Empties existing entries through clear(), then creates the one map the type needs with -1 as
	 * its no-entry value, so putIfAbsent and get return -1 for an absent key. NUMBER shares the
	 * String map.
	 */
	protected void allocateMap(int initialCapacity, float loadFactor)
	{
		clear();

		switch (this.dataType)
		{
			case LONG_ONE_BASED:
			case LONG_ZERO_BASED:
				this.longMap = new TLongIntHashMap(initialCapacity, loadFactor, -1, -1);
				break;
			case INTEGER_ONE_BASED:
			case INTEGER_ZERO_BASED:
				this.intMap = new TIntIntHashMap(initialCapacity, loadFactor, -1, -1);
				break;
			case STRING:
			case NUMBER:
				this.stringMap = new TObjectIntCustomHashMap<String>(
						LargeScaleUtils.createStringMapHashingStrategy(),
						initialCapacity, loadFactor, -1);
				break;
		}
	}

	/**
	 * Resets the counter and empties the first map found in int, long, String order; the map
	 * objects themselves are kept.
	 */
	public void clear()
	{
		this.nextIndex = 0;

		if (this.intMap != null)
			this.intMap.clear();
		else if (this.longMap != null)
			this.longMap.clear();
		else if (this.stringMap != null)
			this.stringMap.clear();
	}

	/**
	 * Returns the index for an int label, adding the label if it is new. With a map, putIfAbsent
	 * returns -1 only when the key was just inserted, and the label then takes nextIndex: on an
	 * empty map getIndex(42) gives 0 and nextIndex becomes 1, and a second getIndex(42) gives 0
	 * again. Without a map the label is the index: zero-based 7 gives 7, one-based 7 gives 6, and
	 * nextIndex grows to one past it. Other types give -1.
	 */
	public int getIndex(int label)
	{
		int index = -1;

		if (this.intMap != null)
		{
			int putValue = this.intMap.putIfAbsent(label, this.nextIndex);
			if (putValue == -1)
				index = this.nextIndex++;
			else
				index = putValue;
		}
		else if (this.dataType == LargeScaleDataType.INTEGER_ZERO_BASED)
		{
			index = label;
			this.nextIndex = Math.max(this.nextIndex, index + 1);
		}
		else if (this.dataType == LargeScaleDataType.INTEGER_ONE_BASED)
		{
			index = label - 1;
			this.nextIndex = Math.max(this.nextIndex, index + 1);
		}

		return index;
	}

	/**
	 * Uses the same insert-or-look-up scheme on the long map; any non-long type returns -1.
	 */
	public int getIndex(long label)
	{
		int index = -1;

		if ((this.dataType == LargeScaleDataType.LONG_ONE_BASED) ||
				(this.dataType == LargeScaleDataType.LONG_ZERO_BASED))
		{
			int putValue = this.longMap.putIfAbsent(label, this.nextIndex);
			if (putValue == -1)
				index = this.nextIndex++;
			else
				index = putValue;
		}

		return index;
	}

	/**
	 * Labels are trimmed first, so " a " and "a" share one index. Null or blank labels return -1
	 * and are not added. Only the STRING type adds labels; every other type, NUMBER included,
	 * returns -1.
	 */
	public int getIndex(String label)
	{
		int index = -1;

		if (this.dataType == LargeScaleDataType.STRING)
		{
			String trimmedLabel = (label == null) ? null : label.trim();
			if (isValidLabel(trimmedLabel))
			{
				int putValue = this.stringMap.putIfAbsent(trimmedLabel, this.nextIndex);
				if (putValue == -1)
					index = this.nextIndex++;
				else
					index = putValue;
			}
		}

		return index;
	}

	/**
	 * Looks up without inserting; an unknown label yields the map's -1 sentinel.
	 */
	public int getIndexOnly(String label)
	{
		int index = -1;

		if (this.dataType == LargeScaleDataType.STRING)
		{
			if (isValidLabel(label))
			{
				index = this.stringMap.get(label.trim());
			}
		}

		return index;
	}

	/**
	 * label must not be null; it is trimmed, as in getIndex.
	 */
	public boolean contains(String label)
	{
		if (this.dataType == LargeScaleDataType.STRING)
			return this.stringMap.contains(label.trim());
		else
			return false;
	}

	/**
	 * Registers a label through the matching getIndex. Its runtime type must match dataType
	 * (Integer, String or Long) or the cast throws. Returns true for any non-null label, whether
	 * or not it was new.
	 */
	public boolean set(Object label)
	{
		if (label == null)
			return false;

		switch (this.dataType)
		{
			case INTEGER_ZERO_BASED:
			case INTEGER_ONE_BASED:
				getIndex(((Integer) label).intValue());
				break;
			case STRING:
				getIndex((String) label);
				break;
			case LONG_ZERO_BASED:
			case LONG_ONE_BASED:
				getIndex(((Long) label).longValue());
				break;
		}

		return true;
	}

	/**
	 * Removes the given labels and renumbers the remaining ones so that indices stay dense.
	 * Unknown or blank labels are skipped. Needs a String map, and returns the removed indices in
	 * sorted order.
	 */
	public int[] removeStringLabels(Collection<String> labels)
	{
		int[] indices =
				LargeScaleUtils.sortStrictlyAscending(getIndicesOnly(labels));

		// reindexMap gives each old index its new index, or -1 where that entry is removed, as the
		// loop below reads it.
		int[] reindexMap = LargeScaleUtils.createRemoveMap(size(), indices);

		// Drop removed labels and shift the remaining indices down.
		TObjectIntIterator iterator = this.stringMap.iterator();
		while (iterator.hasNext())
		{
			iterator.advance();
			int oldValue = iterator.value();
			int newValue = reindexMap[oldValue];
			if (newValue == -1)
				iterator.remove();
			else
				iterator.setValue(newValue);
		}

		this.nextIndex -= indices.length;

		return indices;
	}

	/**
	 * Looks up each label without inserting and keeps only the indices found, in the collection's
	 * iteration order. The array is cut to the number found: three labels with one unknown give a
	 * length-2 array.
	 */
	public int[] getIndicesOnly(Collection<String> labels)
	{
		int[] indices = new int[labels.size()];

		int i = 0;
		for (String label : labels)
		{
			int index = getIndexOnly(label);
			if (index >= 0)
				indices[i++] = index;
		}

		int[] compressedIndices = Arrays.copyOf(indices, i);

		return compressedIndices;
	}

	/**
	 * Works like set but returns the index, and it also inserts labels not seen before. Null and
	 * NUMBER give -1.
	 */
	public int get(Object label)
	{
		if (label == null)
			return -1;

		int index = -1;

		switch (this.dataType)
		{
			case INTEGER_ZERO_BASED:
			case INTEGER_ONE_BASED:
				index = getIndex(((Integer) label).intValue());
				break;
			case STRING:
				index = getIndex((String) label);
				break;
			case LONG_ZERO_BASED:
			case LONG_ONE_BASED:
				index = getIndex(((Long) label).longValue());
				break;
		}

		return index;
	}

	/**
	 * Builds the inverse of the map, where slot i holds the label of index i. In labels-as-indices
	 * mode the strings are generated instead, so one-based index 0 gives "1".
	 */
	public String[] getIndexToLabelArray()
	{
		String[] labels = new String[size()];

		if (isIntegerLabelsAreIndices())
		{
			for (int i = 0; i < size(); i++)
			{
				int label = (this.dataType == LargeScaleDataType.INTEGER_ZERO_BASED) ?
				            (i) : (i + 1);

				labels[i] = String.valueOf(label);
			}
		}
		else
		{
			switch (this.dataType)
			{
				case LONG_ONE_BASED:
				case LONG_ZERO_BASED:
					TLongIntIterator longIterator = this.longMap.iterator();
					while (longIterator.hasNext())
					{
						longIterator.advance();
						labels[longIterator.value()] = String.valueOf(longIterator.key());
					}
					break;
				case INTEGER_ONE_BASED:
				case INTEGER_ZERO_BASED:
					TIntIntIterator intIterator = this.intMap.iterator();
					while (intIterator.hasNext())
					{
						intIterator.advance();
						labels[intIterator.value()] = String.valueOf(intIterator.key());
					}
					break;
				case STRING:
					TObjectIntIterator stringIterator = this.stringMap.iterator();
					while (stringIterator.hasNext())
					{
						stringIterator.advance();
						labels[stringIterator.value()] = ((String) stringIterator.key());
					}
					break;
			}
		}

		return labels;
	}

	/**
	 * Returns labels for a chosen list of internal indices: position i holds the label of
	 * originalIndices[i]. Each entry must be below size().
	 */
	public String[] getIndexToLabelArray(int[] originalIndices)
	{
		String[] labels = new String[originalIndices.length];

		if (isIntegerLabelsAreIndices())
		{
			for (int i = 0; i < originalIndices.length; i++)
			{
				int label = (this.dataType == LargeScaleDataType.INTEGER_ZERO_BASED) ?
				            (originalIndices[i]) : (originalIndices[i] + 1);

				labels[i] = String.valueOf(label);
			}
		}
		else
		{
			// Maps an internal index to its position in originalIndices, or -1.
			int[] map = new int[size()];
			Arrays.fill(map, -1);
			for (int i = 0; i < originalIndices.length; i++)
			{
				// If an index appears twice, the later position wins and the earlier slot stays
				// null. Example: originalIndices {4, 1} sets map[4]=0 and map[1]=1, so the labels
				// of indices 4 and 1 land in positions 0 and 1.
				map[originalIndices[i]] = i;
			}

			switch (this.dataType)
			{
				case LONG_ONE_BASED:
				case LONG_ZERO_BASED:
					TLongIntIterator longIterator = this.longMap.iterator();
					while (longIterator.hasNext())
					{
						longIterator.advance();
						int mapIndex = map[longIterator.value()];
						if (mapIndex != -1)
							labels[mapIndex] = String.valueOf(longIterator.key());
					}
					break;
				case INTEGER_ONE_BASED:
				case INTEGER_ZERO_BASED:
					TIntIntIterator intIterator = this.intMap.iterator();
					while (intIterator.hasNext())
					{
						intIterator.advance();
						int mapIndex = map[intIterator.value()];
						if (mapIndex != -1)
							labels[mapIndex] = String.valueOf(intIterator.key());
					}
					break;
				case STRING:
					TObjectIntIterator stringIterator = this.stringMap.iterator();
					while (stringIterator.hasNext())
					{
						stringIterator.advance();
						int mapIndex = map[stringIterator.value()];
						if (mapIndex != -1)
							labels[mapIndex] = String.valueOf(stringIterator.key());
					}
					break;
			}
		}

		return labels;
	}

	/**
	 * Counts indices handed out, not map entries.
	 */
	public int size()
	{
		return this.nextIndex;
	}

	/**
	 * Inverts the int map into an array from index to label; without an int map the result holds
	 * nextIndex zeros.
	 */
	public int[] getIntegerLabelsInOrder()
	{
		final int[] returnArray = new int[this.nextIndex];
		if (this.intMap != null)
		{
			TIntIntProcedure procedure = new TIntIntProcedure()
			{
				@Override
				public boolean execute(int key, int value)
				{
					returnArray[value] = key;
					return true;
				}
			};
			this.intMap.forEachEntry(procedure);
		}
		return returnArray;
	}

	/**
	 * Long counterpart of getIntegerLabelsInOrder; without a long map the result holds zeros.
	 */
	public long[] getLongLabelsInOrder()
	{
		final long[] returnArray = new long[this.nextIndex];
		if (this.longMap != null)
		{
			TLongIntProcedure procedure = new TLongIntProcedure()
			{
				@Override
				public boolean execute(long key, int value)
				{
					returnArray[value] = key;
					return true;
				}
			};
			this.longMap.forEachEntry(procedure);
		}
		return returnArray;

	}

	/**
	 * String counterpart; without a String map every slot is null.
	 */
	public String[] getStringLabelsInOrder()
	{
		final String[] returnArray = new String[this.nextIndex];
		if (this.stringMap != null)
		{
			TObjectIntProcedure procedure = new TObjectIntProcedure<String>()
			{
				@Override
				public boolean execute(String key, int value)
				{
					returnArray[value] = key;
					return true;
				}
			};
			this.stringMap.forEachEntry(procedure);
		}
		return returnArray;

	}

	/**
	 * Returns null for any type other than STRING.
	 */
	public Set<String> getStringKeySet()
	{
		if (this.dataType == LargeScaleDataType.STRING)
			return this.stringMap.keySet();
		else
			return null;
	}

	/**
	 * Renames a label and keeps its index. newName must be non-blank and oldName must be present,
	 * since get returns -1 otherwise. The rename is refused when newName already exists, unless it
	 * equals oldName ignoring case. Unlike getIndex, neither name is trimmed here.
	 */
	public boolean replace(String oldName, String newName)
	{
		if (this.dataType == LargeScaleDataType.STRING)
		{
			if (isValidLabel(newName))
			{
				int index = this.stringMap.get(oldName);
				if (index >= 0)
				{
					if (oldName.equalsIgnoreCase(newName) ||
					    !this.stringMap.contains(newName))
					{
						this.stringMap.remove(oldName);
						this.stringMap.put(newName, index);
						return true;
					}
				}
			}
		}

		return false;
	}

	private boolean isValidLabel(String label)
	{
		if ((label == null) || label.trim().isEmpty())
			return false;
		else
			return true;
	}
}
