package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.BitSet;
import java.util.List;

public class TrailTransitions
{
	/**
	 * Iterates over state transitions using the specified options, invoking
	 * <code>listener</code> for each transition. Note that: <ul>
	 * <li>For {@link DateMode#TIMESTAMP}, the delta between
	 * time stamps is used.
	 * <li>Otherwise, the delta between ordinals
	 * is used.
	 * </ul>
	 * 
	 * @param egoNodeset	states
	 * @param egoIds		list of ego names whose trails are to be visited
	 * @param trails		trails of ego
	 * @param options		options
	 * @param listener		listener
	 */
	public static void forEach(
			final Nodeset egoNodeset,
			final List<String> egoIds, 
			final EgoNodesetTrail trails,
			final TrailStates.Options options,
			final IForEachEgoTransition listener)
	{
		// Holds the previous state across callbacks; it is reset only by the ordinal-zero check,
		// so one ego's trails must arrive in order.
		final State previous = new State();
		final GraphMeasures.Counter transitionCount = new GraphMeasures.Counter();
		TrailStates.forEach(egoNodeset, egoIds, trails, options, 
				new TrailStates.IForEachEgoState()
				{
					@Override
					public void state(String egoId, String targetId, long time, int ordinal)
					{
						// Ordinal zero starts a new ego trail and has no predecessor, so no
						// transition is reported for it.
						if (ordinal == 0)
						{
							transitionCount.count = 0;
						} else
						{
							// For timestamps, e.g. 1000 then 1600 gives 600; otherwise ordinals 2
							// then 3 give 1.
							long delta = trails.getDateMode() == DateMode.TIMESTAMP
								? (time - previous.timestamp)
								: ordinal - previous.ordinal;
							listener.transition(
									egoId, transitionCount.count == 0,
									previous.targetId, targetId, delta);
							transitionCount.count++;
						}
						previous.targetId = targetId;
						previous.timestamp = time;
						previous.ordinal = ordinal;
					}
				});
	}

	/**
	 * An ego transition visitor interface.
	 */
	public interface IForEachEgoTransition
	{
		public void transition(String egoId,
				boolean begin,
				String startTargetId, String endTargetId, long timeDelta);
	}

	// -------------------------------------------------------
	//	PRIVATE CLASSES
	// -------------------------------------------------------
	private static class State
	{
		String targetId;
		long timestamp;
		int ordinal;
	}

	// -------------------------------------------------------
	//	CONVENIENCE MEMBER METHODS
	// -------------------------------------------------------
	public static void forEach(
			final Nodeset egoNodeset,
			final List<String> egoId, 
			final EgoNodesetTrail trails, final IForEachEgoTransition listener)
	{
		forEach(egoNodeset, egoId, trails, new TrailStates.Options(), listener);
	}

	public static void forEach(
			final Nodeset egoNodeset,
			final List<String> egoIds, 
			final EgoNodesetTrail trails, 
			final BitSet targetNodeMask,
			final IForEachEgoTransition listener)
	{
		final TrailStates.Options options = new TrailStates.Options();
		options.targetMask = targetNodeMask;
		forEach(egoNodeset, egoIds, trails, options, listener);
	}

}
