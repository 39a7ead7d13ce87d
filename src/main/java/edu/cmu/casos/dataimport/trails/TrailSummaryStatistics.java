/*
 * Gathers statistics over egos' state trails. For each ego, run clears the per-ego fields and then
 * walks the ego's trail twice: first as states, which fill a visit-frequency histogram, then as
 * consecutive state pairs, which update transition counts, durations, a state-to-state graph and
 * one TrailStats record per trail. The object is its own listener for both walks. The constructor
 * runs every given ego in turn and adds each ego's counts to the totals before the next run clears
 * them, so the per-ego getters afterwards describe only the last ego.
 */
package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.loom.algorithms.TransitionCalculations;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.largescale.LargeScaleUtils;
import edu.cmu.casos.util.Histogram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class TrailSummaryStatistics implements TrailTransitions.IForEachEgoTransition, TrailStates.IForEachEgoState
{
	private final EgoNodesetTrail egoNodesetTrail;
	private final Nodeset  egoNodeset;
	private final TrailStates.Options stateOptions;
	private final Duration duration;

	private final MetaMatrix stateMetaMatrix;
	private final Nodeset stateNodeset;
	private final Graph stateTransitionsGraph;
	/**
	 * Visit count per state id for the current ego; filled by state() and summarized at the end of
	 * run.
	 */
	private final Histogram<String> stateFrequencyHistogram = new Histogram<String>(String.class);
	/**
	 * Raised only when incrementLinkValue reports ADD, so each distinct (from, to) pair is counted
	 * once per ego.
	 */
	private int uniqueTransitionsCount; 
	private int transitionsCount;
	/**
	 * Reset to 0 by clear, so only a positive duration replaces it; if no duration is above 0, the
	 * from and to node fields stay null.
	 */
	public float maxTransitionDuration;
	public String maxTransitionDurationFromNode;
	public String maxTransitionDurationToNode;
	private final IncrementalStatistics durationStatistics = new IncrementalStatistics();
	private final IncrementalStatistics stateFrequencyStatistics = new IncrementalStatistics();
	private String stateFrequentedMost;
	private final List<TrailStats> trailStatsList = new ArrayList<TrailStats>();
	/**
	 * Record that receives the current trail's transitions; it is null until the first transition
	 * flagged as a trail begin.
	 */
	private TrailStats currentTrailStats;
	/**
	 * States seen so far in the current trail; a failed add means the trail revisits a state,
	 * which marks a cycle.
	 */
	private final Set<String> currentTrailStates = LargeScaleUtils.createStringHashSet();
	private final int totalTransitionCount;
	private final int totalStateCount;
	private final Set<String> totalUniqueStates = LargeScaleUtils.createStringHashSet();

	public TrailSummaryStatistics(
			final Nodeset egoNodeset,
			final List<String> egoIds,
			final EgoNodesetTrail egoNodesetTrail,
			final TrailStates.Options options,
			final Duration duration)
	{

		this.egoNodesetTrail = egoNodesetTrail;

		this.egoNodeset = egoNodeset;
		
		this.duration = duration;

		// Entry and exit are switched off on the cloned options, so neither walk reports them as
		// states.
		this.stateOptions = options.clone();
		
		this.stateOptions.includeEntry = false;
		this.stateOptions.includeExit = false;

		stateMetaMatrix = new MetaMatrix();
		stateNodeset = stateMetaMatrix.getOrCreateNodeset( "State", NodesetType.Unknown );
		stateTransitionsGraph = stateMetaMatrix.getOrCreateNetwork( "Transition", stateNodeset, stateNodeset );
		stateTransitionsGraph.setAllowSelfLoops( true );
		
		int totalTransitionCount = 0;
		int totalStateCount = 0;
		
		// Totals must be read right after each run, because the next run's clear wipes the per-ego
		// counts and histogram.
		for( String egoId : egoIds )
		{
			run(egoId);
			
			totalStateCount += getStateCount();
			totalTransitionCount += getTransitionCount();
			
			// Union of state ids over all egos run so far; getTotalUniqueStateCount reads its
			// size.
			totalUniqueStates.addAll(stateFrequencyHistogram.getKeys());
		}
		this.totalStateCount = totalStateCount;
		this.totalTransitionCount = totalTransitionCount;
	}

	public TrailSummaryStatistics(
			final Nodeset egoNodeset,
			final EgoNodesetTrail egoNodesetTrail,
			final TrailStates.Options options)
	{
		this( egoNodeset, egoNodeset.getNodeIds(), egoNodesetTrail, options, null);
	}
	
	public void run( String egoId )
	{
		// Resets every per-ego field, so nothing from a previous ego leaks into this one.
		clear();
		TrailStates.forEach( egoNodeset, Arrays.asList(egoId), egoNodesetTrail, stateOptions, this );
		// The state walk comes first because the summary below reads the histogram it fills; the
		// transition walk does not use the histogram.
		TrailTransitions.forEach( egoNodeset, Arrays.asList(egoId), egoNodesetTrail, stateOptions, this );
		stateFrequencyStatistics.clear();
		stateFrequencyHistogram.foreachEntry(new Histogram.IForEach<String>()
				{
					@Override
					public void entry(String targetId, int frequency)
					{
						stateFrequencyStatistics.add( frequency );
						// The frequency has just been added, so equality means it is the new or
						// tied maximum and ties go to the later entry: with A=3, B=5, C=5 visited
						// in that order, C is chosen.
						if ( frequency == stateFrequencyStatistics.getMax() )
						{
							stateFrequentedMost = targetId;
						}
					}
				});
	}

	@Override
	public void state(
			final String egoId,
			final String targetId,
			final long timeStamp, 
			final int tieDateIndex)
	{
		stateFrequencyHistogram.increment( targetId );
	}

	@Override
	public void transition( String egoId, boolean isTrailBegin,
							String beginTarget, String endTarget, long timeDelta)
	{
		transitionsCount++;

		float transitionDuration = (float) TransitionCalculations.computeDuration(timeDelta, duration);
		durationStatistics.add( transitionDuration );
		if ( transitionDuration > maxTransitionDuration ) 
		{
			maxTransitionDuration = transitionDuration;
			maxTransitionDurationFromNode = beginTarget;
			maxTransitionDurationToNode = endTarget;
		}

		stateNodeset.addNode( beginTarget );
		stateNodeset.addNode( endTarget );

		if ( DynamicOperation.ADD == stateTransitionsGraph.incrementLinkValue( beginTarget, endTarget, 1 ) )
		{
			uniqueTransitionsCount++;
		}
		
		// The first transition of each trail opens a new record and seeds the seen-set with its
		// start state.
		if ( isTrailBegin )
		{
			currentTrailStats = new TrailStats();
			trailStatsList.add( currentTrailStats);
			currentTrailStates.clear();
			currentTrailStates.add( beginTarget );
		}
		// The self-loop test ignores case.
		if ( beginTarget.equalsIgnoreCase(endTarget) )
		{
			currentTrailStats.hasSelfLoop = true;
		}
		// A self-loop also sets hasCycle, because its start state was already added: for A→A the
		// set holds A and the add fails; for A→B→A the second A fails.
		if ( ! currentTrailStates.add( endTarget ) )
		{
			currentTrailStats.hasCycle = true;
		}
		// Length counts transitions, so a trail of three states has length 2.
		currentTrailStats.length++;
	}

	public void clear()
	{
		stateNodeset.clearNodes();
		trailStatsList.clear();
		currentTrailStates.clear();
		currentTrailStats = null;
		uniqueTransitionsCount = 0;
		transitionsCount = 0;
		durationStatistics.clear();
		maxTransitionDuration = 0;
		maxTransitionDurationFromNode = null;
		maxTransitionDurationToNode = null;
		stateFrequencyHistogram.clear();
		stateFrequentedMost = null;
		stateFrequencyStatistics.clear();
	}

	// -----------------------------
	// AGGREGATE STATE STATISTICS
	// -----------------------------
	
	// Note: The state count statistics treat state re-entry as a new state.
	
	/**
	 * @return total number of states entered in this trail,
	 * including re-entry into states previously occupied in this trail.
	 */
	public int getStateCount()
	{
		// The histogram sum equals the number of state visits; for visits A, B, A it is 3.
		return (int) stateFrequencyStatistics.getSum();
	}

	/**
	 * @return total number of unique states entered in this trail
	 */
	public int getUniqueStateCount()
	{
		return stateFrequencyHistogram.getKeyCount();
	}

	/**
	 * @return total number of unique states entered in all trails
	 */
	public int getTotalUniqueStateCount()
	{
		return totalUniqueStates.size();
	}

	/**
	 * @return distribution of state frequencies
	 * the sum of frequencies is total number of states occupied
	 * the number of distinct states with non-zero are the number of unique states
	 * see getTotalUniqueStateCount();
	 */
	public IncrementalStatistics getStateFrequencyStats()
	{
		return stateFrequencyStatistics;
	}

	/**
	 * @return name of state frequented most in this trail.
	 */
	public String getStateFrequentedMost()
	{
		return stateFrequentedMost;
	}
	
	// -----------------------------
	// AGGREGATE TRANSITION STATISTICS
	// -----------------------------
	
	/**
	 * @return total number of transformations (state re-entry included).
	 */
	public int getTransitionCount()
	{
		return transitionsCount;
	}

	/**
	 * @return total number of unique transformations (state re-entry excluded).
	 */
	public int getUniqueTransitionCount()
	{
		return uniqueTransitionsCount;
	}

	/**
	 * @return total number of transitions over all trails.
	 */
	public int getTotalTransitionCount()
	{
		return totalTransitionCount;
	}

	/**
	 * Sum of getStateCount over every ego passed to the constructor.
	 */
	public int getTotalStateCount()
	{
		return totalStateCount;
	}

	public IncrementalStatistics getDurationStatistics()
	{
		return durationStatistics;
	}

	// -----------------------------
	// TRAIL STATISTICS
	// -----------------------------

	public static class TrailStats
	{
		public int length = 0;
		public boolean hasCycle = false;
		public boolean hasSelfLoop = false;
		TrailStats() {}
	}

	public List<TrailStats> getTrailStats()
	{
		// Returns the internal list itself, which the next run or clear empties.
		return trailStatsList;
	}

	public int getNumberOfTrails()
	{
		return trailStatsList.size();
	}
}
