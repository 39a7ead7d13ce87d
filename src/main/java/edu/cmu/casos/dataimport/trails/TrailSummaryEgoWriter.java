/*
 * Copies one ego's TrailSummaryStatistics into node properties of an output nodeset. The
 * constructor gets or creates a property for every TrailSummaryEgoAttribute, so write can fetch
 * each one from the map without a null check. write resolves the ego's node index and sets each
 * number or text value from the statistics.
 */
package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import java.util.EnumMap;

public class TrailSummaryEgoWriter
{
	final Nodeset outputNodeset;
	/**
	 * The constructor fills an entry for every attribute, so lookups in write always find a
	 * property.
	 */
	final EnumMap<TrailSummaryEgoAttribute, LargeScaleProperty> map  = 
			new EnumMap<TrailSummaryEgoAttribute, LargeScaleProperty>(TrailSummaryEgoAttribute.class);
	TrailSummaryEgoWriter(final Nodeset outputNodeset) throws Exception
	{
		this.outputNodeset = outputNodeset;
		for (final TrailSummaryEgoAttribute egoAttribute : TrailSummaryEgoAttribute.values())
			map.put(egoAttribute, outputNodeset.getOrCreateNodeProperty(egoAttribute.identity));
	}
	/**
	 * The ego is looked up in outputNodeset, not created there, so it must already be present.
	 */
	void write(final String egoId, final TrailSummaryStatistics stats)
	{
		final int  egoIndex = outputNodeset.getNodeIndex(egoId);
		map.get(TrailSummaryEgoAttribute.STATE_COUNT).setNumberValue(egoIndex, stats.getStateCount());
		// Each percentage compares this ego's count with the matching total through
		// TrailFactory.getRatioAsPercent, e.g. 5 states against a total of 20.
		map.get(TrailSummaryEgoAttribute.STATE_COUNT_PERCENTAGE).setNumberValue(egoIndex,
				TrailFactory.getRatioAsPercent(stats.getStateCount(), stats.getTotalStateCount()));
		map.get(TrailSummaryEgoAttribute.STATE_COUNT_UNIQUE).setNumberValue(egoIndex, stats.getUniqueStateCount());
		map.get(TrailSummaryEgoAttribute.STATE_COUNT_UNIQUE_PERCENTAGE).setNumberValue(egoIndex,
				TrailFactory.getRatioAsPercent(
						stats.getUniqueStateCount(), 
						stats.getTotalUniqueStateCount()));
		map.get(TrailSummaryEgoAttribute.TRANSITION_COUNT).setNumberValue(egoIndex, stats.getTransitionCount());
		map.get(TrailSummaryEgoAttribute.TRANSITION_COUNT_UNIQUE).setNumberValue(egoIndex, stats.getUniqueTransitionCount());
		map.get(TrailSummaryEgoAttribute.TRANSITION_COUNT_PERCENTAGE).setNumberValue(egoIndex,
				TrailFactory.getRatioAsPercent(
						stats.getTransitionCount(), 
						stats.getTotalTransitionCount()));
		// Averages and standard deviations are cast to float before they are stored.
		map.get(TrailSummaryEgoAttribute.TRANSITION_DURATION_AVG).setNumberValue(egoIndex,(float) stats.getDurationStatistics().getAverage());
		map.get(TrailSummaryEgoAttribute.TRANSITION_DURATION_MAX).setNumberValue(egoIndex, stats.maxTransitionDuration);
		map.get(TrailSummaryEgoAttribute.TRANSITION_DURATION_MAX_FROM_NODE).setTextValue(egoIndex, stats.maxTransitionDurationFromNode);
		map.get(TrailSummaryEgoAttribute.TRANSITION_DURATION_MAX_TO_NODE).setTextValue(egoIndex, stats.maxTransitionDurationToNode);
		map.get(TrailSummaryEgoAttribute.TRANSITION_DURATION_STDDEV).setNumberValue(egoIndex, (float) stats.getDurationStatistics().getStandardDev());
		map.get(TrailSummaryEgoAttribute.STATE_FREQUENCY_AVG).setNumberValue(egoIndex, (float) stats.getStateFrequencyStats().getAverage());
		map.get(TrailSummaryEgoAttribute.STATE_FREQUENCY_STDDEV).setNumberValue(egoIndex, (float) stats.getStateFrequencyStats().getStandardDev());
		map.get(TrailSummaryEgoAttribute.STATE_FREQUENTED_MOST).setTextValue(egoIndex, stats.getStateFrequentedMost());
	}
}
