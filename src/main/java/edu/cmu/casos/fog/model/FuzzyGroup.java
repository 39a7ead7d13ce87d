package edu.cmu.casos.fog.model;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.HashSet;
import java.util.Set;

/**
 * A generic fuzzy group.
 *
 */
public abstract class FuzzyGroup
{
	/** The minimum membership a fuzzy group will count towards anything. */
	public static final double MIN_MEMBERSHIP = 0.001;

	/**
	 * Get all the members that have been bound to this group. Gets all actors
	 * that have non-zero membership
	 */
	public abstract Set<OrgNode> getMembers();

	/**
	 * Get the support for this fuzzy group - the number of times it occurs
	 */
	public abstract double getSupport();

	/**
	 * Get the membership of the actor in this fuzzy group.
	 */
	public abstract double getMembership(OrgNode actor);

	/**
	 * Determine the log probability of generating the linked view from this
	 * fuzzy group.
	 */
	public double logP(Link linkedView)
	{

		HashSet<OrgNode> union = new HashSet<OrgNode>();
		HashSet<OrgNode> observed = linkedView.getNodes();
		union.addAll(observed);
		union.addAll(getMembers());

		// Go compute the probability lockstep.
		double logP = 0;
		// Every node in the view or the group counts; a node in neither is left out.
		for (OrgNode elem : union)
		{
			double prob = getMembers().contains(elem) ? getMembership(elem) : MIN_MEMBERSHIP;
			// Membership is kept within [MIN_MEMBERSHIP, 1 - MIN_MEMBERSHIP] so neither log(prob)
			// nor log(1 - prob) becomes log 0.
			if (prob < MIN_MEMBERSHIP)
				prob = MIN_MEMBERSHIP;
			if (prob >= 1.0)
				prob = 1.0 - MIN_MEMBERSHIP;
			// An unobserved member contributes the chance of its absence; with membership 0.75
			// that is log 0.25.
			if (!observed.contains(elem))
				prob = 1 - prob;
			logP += Math.log(prob);
		}

		return logP;
	}

	@Override
	public String toString()
	{
		String result = "";
		// Every entry, including the last, ends with a comma.
		for (OrgNode node : getMembers())
			result += node + ":" + getMembership(node) + ",";
		return result;
	}

}
