/*
 * Writes one output node per trail from a TrailSummaryStatistics, storing the ego id, length and
 * the self-loop and cycle flags in node properties. The constructor gets or creates one property
 * for each TrailSummaryAttribute value.
 */
package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import java.util.EnumMap;

public class TrailSummaryWriter
{
	final Nodeset outputNodeset;
	final EnumMap<TrailSummaryAttribute, LargeScaleProperty> map = new EnumMap<TrailSummaryAttribute, LargeScaleProperty>( TrailSummaryAttribute.class );

	TrailSummaryWriter( final Nodeset outputNodeset ) throws Exception
	{
		this.outputNodeset = outputNodeset;
		for ( TrailSummaryAttribute attribute : TrailSummaryAttribute.values() )
		{
			map.put( attribute, outputNodeset.getOrCreateNodeProperty(attribute.identity) );
		}
	}

	void write(String egoId, TrailSummaryStatistics statistics)
	{
		for ( TrailSummaryStatistics.TrailStats trailStats : statistics.getTrailStats() )
		{
			// The index is read before the node is added, so it addresses the new node; numbering
			// continues across egos, so the first trail of a later ego may be "Trail 4".
			int index = outputNodeset.size();
			outputNodeset.addNode( "Trail " + Integer.toString(index + 1));
			map.get(TrailSummaryAttribute.EGO_ID).setTextValue(index, egoId);
			map.get(TrailSummaryAttribute.lENGTH).setNumberValue(index, trailStats.length);
			// Flags are stored as numbers, 1 for true and 0 for false.
			map.get(TrailSummaryAttribute.HAS_SELF_LOOP).setNumberValue(index, trailStats.hasSelfLoop ? 1 : 0);
			map.get(TrailSummaryAttribute.HAS_CYCLE).setNumberValue(index, trailStats.hasCycle ? 1 : 0);
			
		}
	}
}
