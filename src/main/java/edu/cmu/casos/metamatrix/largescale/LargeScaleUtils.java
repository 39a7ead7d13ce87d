/*
 * Static helpers for the large-scale storage classes: turning bit sets into position arrays,
 * deleting a sorted set of positions from lists while keeping the rest in order, padding lists to
 * a size, and building trimmed, case-folded string hashing strategies, sets, maps and comparators.
 * Position vectors for removal must be sorted strictly ascending and lie in [0, N);
 * sortStrictlyAscending produces that form and the removal routines check it as they walk.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.OrgNode;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.map.hash.TCustomHashMap;
import gnu.trove.set.hash.TCustomHashSet;
import gnu.trove.strategy.HashingStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class LargeScaleUtils {

	/**
	 * Returns set bit indices in ascending order; bits {1, 4} give [1, 4].
	 */
	public static int[] getPositions(BitSet bitset) {
		int[] positions = new int[bitset.cardinality()];
		int positionPosition = 0;
		for (int i = 0; i < bitset.length(); ++i) {
			if (bitset.get(i)) {
				positions[positionPosition] = i;
				++positionPosition;
			}
		}
		return positions;
	}

	public static void copyBits(BitSet source, int newPosition, BitSet destination) {
		// Set bit i goes to newPosition + i, so source {0, 2} with newPosition 5 sets 5 and 7;
		// stopping at Integer.MAX_VALUE keeps i + 1 from overflowing.
		for (int i = source.nextSetBit(0); i >=0 && i != Integer.MAX_VALUE; i = source.nextSetBit(i+1)) {
			destination.set(newPosition + i);
		}
	}

	public static int[] sortStrictlyAscending(int[] vector) {
		if (vector == null || vector.length < 2) {
			return vector;
		}
		// Sorts in place then compacts unique values to the front, so the caller's array is
		// changed either way. For [3, 1, 3, 2] the sort gives [1, 2, 3, 3], compaction leaves
		// uniqueIndex 2, and a copy of length 3, [1, 2, 3], is returned.
		Arrays.sort(vector);
		int uniqueIndex = 0;
		for (int inputIndex = 0; inputIndex + 1 < vector.length; ++inputIndex) {
			if (vector[uniqueIndex] != vector[inputIndex + 1]) {
				++uniqueIndex;
				vector[uniqueIndex] = vector[inputIndex + 1];
			}
		}
		++uniqueIndex; // end index to array trimming operation (as provided by java.util.Arrays.copyOf)
		if (uniqueIndex == vector.length) {
			return vector; // already unique
		}
		return Arrays.copyOf(vector, uniqueIndex);
	}

	/**
	 * Maps each old index to its index after removal, or -1 if removed; size 5 with vector [1, 3]
	 * gives [0, -1, 1, -1, 2].
	 */
	public static int[] createRemoveMap(int size, int[] vector) {
		int[] result = new int[size]; // removed positions map to -1
		int vi = 0; // world and vector indices
		for (int wi = 0, rc = 0; wi < size; ++wi) {
			if (vi < vector.length) {
				if (vector[vi] < 0 || vector[vi] >= size) {
					throw new IllegalArgumentException("Position vector has a position out of range [0,N).");
				}
				if (vi > 0 && vector[vi - 1] >= vector[vi]) {
					throw new IllegalArgumentException("Position vector not sorted strictly ascending.");
				}
			}
			if (vi < vector.length && vector[vi] == wi) {
				result[wi] = -1;
				++vi;
			} else {
				result[wi] = rc++;
			}
		}
		return result;
	}

	/**
	 * Moves each kept value down to removeIndex in one pass, then cuts the tail; [a, b, c, d] with
	 * vector [1, 2] becomes [a, d].
	 */
	public static void removePositions(TFloatArrayList array, int[] vector) {
		if (array == null) {
			return;
		}
		int vi = 0; // vector index
		int removeIndex = 0; // current remove index
		int initialSize = array.size();
		for (int index = 0; index < array.size(); ++index) {
			if (vi < vector.length) {
				if (vector[vi] < 0 || vector[vi] >= initialSize) {
					throw new IllegalArgumentException("Position vector has a position out of range [0,N).");
				}
				if (vi > 0 && vector[vi - 1] >= vector[vi]) {
					throw new IllegalArgumentException("Position vector not sorted strictly ascending.");
				}
			}
			if (vi < vector.length && vector[vi] == index) {
				++vi;
			} else {
				array.setQuick(removeIndex, array.getQuick(index));
				++removeIndex;
			}
		}
		array.remove(removeIndex, array.size() - removeIndex);
	}

	public static <T> void removePositions(List<T> array, int[] vector) {
		if (array == null) {
			return;
		}
		int vi = 0, removeIndex = 0;
		int initialSize = array.size();
		for (int index = 0; index < array.size(); ++index) {
			if (vi < vector.length) {
				if (vector[vi] < 0 || vector[vi] >= initialSize) {
					throw new IllegalArgumentException("Position vector has a position out of range [0,N).");
				}
				if (vi > 0 && vector[vi - 1] >= vector[vi]) {
					throw new IllegalArgumentException("Position vector not sorted strictly ascending.");
				}
			}
			if (vi < vector.length && vector[vi] == index) {
				++vi;
			} else {
				array.set(removeIndex, array.get(index));
				++removeIndex;
			}
		}
		// Kept elements now fill the front, so dropping one tail element per removed position
		// leaves exactly the kept ones.
		for (int i = 0; i < vector.length; ++i) {
			array.remove(array.size() - 1);
		}
	}

	/**
	 * Pads with nulls up to totalSize; a list already that long or longer is left unchanged.
	 */
	public static <T> void addNullToAchieveSize(ArrayList<T> result, int totalSize) {
		int currentSize = result.size();
		for (int i = currentSize; i < totalSize; ++i) {
			result.add(null);
		}
	}

	public static <T> void addValueToAchieveSize(TFloatArrayList array, int totalSize, float value) {
		int currentSize = array.size();
		for (int i = currentSize; i < totalSize; ++i) {
			array.add(value);
		}
	}

	/**
	 * Hash and equality both work on the trimmed string passed through AsciiLowercase.toLowerCase,
	 * so strings equal under this rule also hash alike.
	 */
	public static HashingStrategy<String> createStringMapHashingStrategy() {
		return new HashingStrategy<String>() {
			@Override
			public int computeHashCode(String string) {
				return AsciiLowercase.toLowerCase(string.trim()).hashCode();
			}

			@Override
			public boolean equals(String left, String right) {
				// The same reference, including two nulls, matches without trimming.
				if (left == right) {
					return true;
				}
				return AsciiLowercase.toLowerCase(left.trim()).equals(AsciiLowercase.toLowerCase(right.trim()));
			}
		};
	}

	public static TCustomHashSet<String> createStringHashSet() {
		return new TCustomHashSet<String>(createStringMapHashingStrategy());
	}

	public static <ValueType> TCustomHashMap<String, ValueType> createStringHashMap() {
		return new TCustomHashMap<String,ValueType>(createStringMapHashingStrategy());
	}

	public static Comparator<String> createStringAsciiLowercaseComparator() {
		return new Comparator<String>() {
			@Override
			public int compare(final String left, final String right) {
				return AsciiLowercase.compareToIgnoreCase(left.trim(), right.trim());
			}
		};
	}

	public static String[] createNodeIds(Collection<OrgNode> nodes) {
		String[] ids = new String[nodes.size()];
		int index = 0;
		for (OrgNode node : nodes) {
			ids[index++] = node.getId();
		}
		return ids;
	}

	public static List<String> createNodeIdList(Collection<OrgNode> nodes) {
		// Arrays.asList gives a fixed-size list backed by the id array, so add and remove throw
		// UnsupportedOperationException.
		return Arrays.asList(createNodeIds(nodes));
	}
}
