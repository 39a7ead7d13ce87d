/*
 * Finds the earliest start timestamp over the given egos' trails, or null when the trails are not
 * timestamped or no listed ego has a non-empty trail.
 */
package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.metamatrix.Nodeset;

public class TrailUtils
{
	public static Long computeMinimumTrailStart(
			final Nodeset egoNodeset,
			final Iterable<String> egoIds, 
			final EgoNodesetTrail trails)
	{
		if (trails.getDateMode() != DateMode.TIMESTAMP)
		{
			return null;
		} else
		{
			Long minimumTimeStamp = null;
			for(String egoId : egoIds)
			{
				int egoIndex = egoNodeset.getNodeIndex(egoId);
				// Ids missing from the nodeset give a negative index and are skipped.
				if (egoIndex >= 0)
				{
					EgoTrail trail = trails.get(egoIndex);
					if (trail == null || trail.isEmpty()) continue;
					long trailStart = trail.getTimeStamp(0);
					if ((minimumTimeStamp == null) || (trailStart < minimumTimeStamp))
					{
						minimumTimeStamp = trailStart;
					}
				}
			}
			return minimumTimeStamp;
		}
	}
}
