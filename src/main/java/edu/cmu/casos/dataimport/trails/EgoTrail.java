package edu.cmu.casos.dataimport.trails;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.list.array.TLongArrayList;

import java.util.BitSet;

/**
 * The trail of one ego: target node indices, ordered by their time stamps.
 */
public class EgoTrail {
	public final TIntArrayList targetIndices = new TIntArrayList();
	public final TLongArrayList timeStamps = new TLongArrayList();

	public int size() {
		return targetIndices.size();
	}

	public boolean isEmpty() {
		return targetIndices.isEmpty();
	}

	public int getTargetIndex(int index) {
		return targetIndices.get(index);
	}

	public long getTimeStamp(int index) {
		return timeStamps.get(index);
	}

	/**
	 * Inserts after every entry with the same or an earlier time stamp.
	 */
	public void add(int targetIndex, long timeStamp) {
		int index = size();
		// The scan runs from the end, so equal stamps keep insertion order. For example, in
		// [1,3,3] a 3 goes to index 3 and a 2 goes to index 1. Input already in order costs one
		// step per insert.
		while (index > 0 && timeStamps.get(index - 1) > timeStamp) {
			--index;
		}
		targetIndices.insert(index, targetIndex);
		timeStamps.insert(index, timeStamp);
	}

	/**
	 * The number of transitions between the entries whose targets are potential targets (all when null).
	 */
	public int transitionCount(BitSet potentialTargets) {
		int count = 0;
		for (int i = 0; i < size(); ++i) {
			// The BitSet is indexed by target index.
			if (potentialTargets == null || potentialTargets.get(targetIndices.get(i))) {
				++count;
			}
		}
		// n matching entries give n-1 transitions, and zero or one entry gives 0.
		return Math.max(0, count - 1);
	}

	/**
	 * The time from the first to the last entry whose target is a potential target (all when null).
	 */
	public long totalDurationInMilliseconds(BitSet potentialTargets) {
		// A null first means no entry matched, which gives a duration of 0.
		Long first = null;
		long last = 0;
		for (int i = 0; i < size(); ++i) {
			if (potentialTargets == null || potentialTargets.get(targetIndices.get(i))) {
				if (first == null) {
					first = timeStamps.get(i);
				}
				last = timeStamps.get(i);
			}
		}
		// This is milliseconds only for time stamps. In PERIOD mode or for appended entries, it is
		// a difference of indices.
		return first == null ? 0 : last - first;
	}
}
