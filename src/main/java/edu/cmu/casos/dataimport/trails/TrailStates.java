/*
 * Replays each ego's stored trail as states passed to an IForEachEgoState receiver. The static
 * forEach resolves each listed ego and calls ForEachInternal.forEach until the trail is used up.
 * Each call emits one segment, optionally bracketed by entry and exit states, and returns where
 * the next segment starts. Options choose which targets count, how many consecutive targets form a
 * state, when a segment restarts by count or time gap, and whether timestamps shift to a common
 * start.
 */
package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.metamatrix.Nodeset;

import gnu.trove.list.array.TIntArrayList;

import java.util.BitSet;
import java.util.List;

public class TrailStates
{
	static private class ForEachInternal
	{
		final StringBuilder stringBuilder = new StringBuilder();
		final TIntArrayList targetNodeIndices = new TIntArrayList(100);
		final Options options;
		final Nodeset targetNodeset;
		final String entryStateId;
		final String exitStateId;
		final Long minimumTimestamp;
		final boolean useEntry;
		final boolean useExit;
		
		public ForEachInternal(
				final Nodeset egoNodeset,
				final List<String> egos,
				final EgoNodesetTrail trail,
				final Options options)
		{
			this.options = options;
			this.targetNodeset = trail.getTargetNodeset();
			this.entryStateId = trail.getEntryStateId();
			this.exitStateId = trail.getExitStateId();
			// Computed once across all listed egos, and only when translation is on.
			this.minimumTimestamp = options.translateToMinimumStart ? 
					TrailUtils.computeMinimumTrailStart(egoNodeset, egos, trail) : null;
			// Entry and exit states are emitted only when requested and when their ids resolve to
			// valid, unmasked targets.
			this.useEntry = options.includeEntry && options.isValidTarget(targetNodeset, targetNodeset.getNodeIndex(trail.getEntryStateId()));
			this.useExit = options.includeExit && options.isValidTarget(targetNodeset, targetNodeset.getNodeIndex(trail.getExitStateId()));
		}
		public int forEach(final EgoTrail egoTrail, 
				final String ego, 
				int startIndex, 
				final IForEachEgoState receiver)
		{
			int restartStateIndex = 0;
			long durationOffset = 0; 
			// Each call aligns its own segment so its first entry lands on the minimum start; e.g.
			// minimum 1000 and first entry 4000 give offset -3000.
			if (options.translateToMinimumStart && this.minimumTimestamp != null)
			{
				final long firstEgoStateTimestamp = egoTrail.getTimeStamp(startIndex); 
				durationOffset = this.minimumTimestamp - firstEgoStateTimestamp;
			}
			int totalStateCount = 0;
			long lastTimestamp = 0;
			int lastIndex = egoTrail.size();
			while (startIndex < lastIndex)
			{
				int collectedTargetCount;
				targetNodeIndices.clear();
				// Collects up to dimension valid targets; invalid ones before the first valid one
				// advance startIndex, so the timestamp below is that of the group's first entry.
				for (int index = startIndex; 
						index < lastIndex && targetNodeIndices.size() < options.dimension; 
						++index)
				{
					int targetIndex = egoTrail.targetIndices.get(index);
					if (options.isValidTarget(targetNodeset, targetIndex)) 
						targetNodeIndices.add(targetIndex);
					else if (targetNodeIndices.isEmpty())
						++startIndex;
				}
				boolean restartIndicated = false;
				// A group short of dimension is not emitted, but unless compressOrdinals is set it
				// still uses up an ordinal. For example, with dimension 2 and targets A, X
				// (invalid), B, C, the states are AB at A's time, then BC, and the lone C is
				// skipped.
				if ((collectedTargetCount = targetNodeIndices.size()) == options.dimension) 
				{
					final long currentTimestamp = egoTrail.timeStamps.get(startIndex) + durationOffset;
					if (useEntry && totalStateCount == 0)
						receiver.state(ego, entryStateId, currentTimestamp, restartStateIndex++);
					// A gap at or above the threshold ends the segment without emitting this
					// group; e.g. threshold 1000, last 5000, current 6500 gives gap 1500 and a
					// restart.
					if (options.restartStateGapMilliseconds > 0 && totalStateCount > 0)
					{
						// start restart detection
						final long gap = currentTimestamp - lastTimestamp;
						restartIndicated = gap >= options.restartStateGapMilliseconds;
					}
					if (!restartIndicated)
					{
						receiver.state(ego, buildTargetId(), currentTimestamp, restartStateIndex++);
						++totalStateCount;
						lastTimestamp = currentTimestamp;
					}
				}
				else if (!options.compressOrdinals)
					restartStateIndex++;
				// Breaking before the increment returns this group's index, so the next call
				// starts a new segment with it, including an entry state and a fresh offset.
				if (options.restartStateGapMilliseconds > 0 && restartIndicated)
				{
						// start over
						break;
				}
				++startIndex;
				
				// Once restartStateCount states are emitted the segment closes; startIndex is
				// already advanced, so the next call resumes at the following group.
				if (options.restartStateCount > 0 && totalStateCount >= options.restartStateCount)
				{
					// stop and allow caller to reset.
					break;
				}	
			}
			// The exit state reuses the last emitted timestamp and is left out for segments that
			// emitted nothing.
			if (useExit && totalStateCount > 0)
				receiver.state(ego, exitStateId, lastTimestamp, restartStateIndex++);
			
			return startIndex;
		}
		/**
		 * With "|" the ids are joined in reverse, e.g. A,B gives B|A; any other separator keeps
		 * order, and the default empty separator gives AB.
		 */
		private String buildTargetId()
		{
			final String nodeId;
			if (options.dimension == 1)
				nodeId =  targetNodeset.getNodeId(targetNodeIndices.get(0));
			else 
			{
				stringBuilder.setLength(0);
				if (options.dimensionSeparator.equals("|"))
				{
					// backwards
					for (int index = targetNodeIndices.size()-1; index >= 0; --index)
					{
						if (stringBuilder.length() > 0)
							stringBuilder.append('|');
						stringBuilder.append(targetNodeset.getNodeId(targetNodeIndices.get(index)));
					}
				}
				else
				{
					for(int index = 0; index < targetNodeIndices.size(); ++index)
					{
						if (stringBuilder.length() > 0)
							stringBuilder.append(options.dimensionSeparator);
						stringBuilder.append(targetNodeset.getNodeId(targetNodeIndices.get(index)));
					}	

				}
				nodeId = stringBuilder.toString();
			}
			return nodeId;
		}

	}
	public static class Options
	{
		
		public BitSet targetMask;
		public boolean includeEntry = true;
		public boolean includeExit = true;
		public long  restartStateCount = 0;
		public long restartStateGapMilliseconds = 0;
		public boolean compressOrdinals = false;
		public boolean translateToMinimumStart = false;
		public int dimension = 1;
		public String dimensionSeparator = "";

		/**
		 * Index -1 or an index past the nodeset size is rejected; a null mask accepts every
		 * remaining index.
		 */
		public boolean isValidTarget(final Nodeset targetNodeset,final int i)
		{
			return !(i == -1 || i >= targetNodeset.size()) &&
			((targetMask == null) || (this.targetMask.get(i)));
		}
		/**
		 * The mask is cloned so changes to the copy's mask leave this one untouched.
		 */
		@Override public Options clone()
		{
			final Options that = new Options();
			that.targetMask = this.targetMask == null ? 
					null : (BitSet) this.targetMask.clone();
			that.includeEntry = this.includeEntry;
			that.includeExit = this.includeExit;
			that.compressOrdinals = this.compressOrdinals;
			that.translateToMinimumStart = this.translateToMinimumStart;
			that.dimension = this.dimension;
			that.dimensionSeparator = this.dimensionSeparator;
			that.restartStateCount = this.restartStateCount;
			that.restartStateGapMilliseconds = this.restartStateGapMilliseconds;
			return that;
		}
	}
	
	public static interface IForEachEgoState
	{
		/**
		 * stateIndex restarts at 0 for each segment and also counts entry and exit states, plus
		 * short groups unless compressOrdinals is set.
		 */
		public void state(
				final String ego, 
				final String stateId, 
				final long timeStamp, 
				final int stateIndex);
	}
	
	public static void forEach(
			final Nodeset egoNodeset,
			final List<String> egos,
			final EgoNodesetTrail trail,
			final Options options,
			final IForEachEgoState listener)
	{
		final ForEachInternal internal = new ForEachInternal(
				egoNodeset, egos, 
				trail, options);
		// Egos missing from the nodeset or without a trail are skipped; one ForEachInternal and
		// its buffers serve every ego.
		for (final String ego : egos)
		{
			final int egoIndex = egoNodeset.getNodeIndex(ego);
			if (egoIndex < 0)
				continue;
			final EgoTrail egoTrail = trail.get(egoIndex);
			if (egoTrail == null)
				continue;
			int index = 0; 
			while (index < egoTrail.size())
				index = internal.forEach(egoTrail, ego, index, listener);
		}
	}
	/**
	 * Default Options: single targets, entry and exit included, no mask, no restarts, no time
	 * shift.
	 */
	public static void forEach(
			final Nodeset egoNodeset,
			final List<String> egos,
			final EgoNodesetTrail trail,
			final IForEachEgoState listener)
	{
		forEach(egoNodeset, egos, trail, new Options(), listener);
	}
}
