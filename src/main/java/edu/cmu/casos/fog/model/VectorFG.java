package edu.cmu.casos.fog.model;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Fuzzy Group - Vector class. Holds an explicit membership weight for each
 * node.
 *
 *
 */
public class VectorFG extends FuzzyGroup
{
	// These are the weights individually given to each membership
	HashMap<OrgNode, Double> membership;
	int support;

	@Override
	public Set<OrgNode> getMembers()
	{
		return membership.keySet();
	}

	@Override
	public double getMembership(OrgNode actor)
	{
		return membership.containsKey(actor) ? membership.get(actor) : MIN_MEMBERSHIP;
	}

	public VectorFG()
	{
		membership = new HashMap<OrgNode, Double>();
		support = 0;
	}

	/**
	 * Each listed node gets full membership while support stays 0.
	 */
	public VectorFG(List<OrgNode> nullFuzzySet)
	{
		this();
		for (OrgNode node : nullFuzzySet)
			membership.put(node, 1.0);
	}

	public VectorFG(Collection<Link> collection)
	{
		this();
		// Each link adds 1/support to each of its nodes, so a node in 3 of 4 links ends at 0.75;
		// an empty collection gives support 0 and no members.
		support = collection.size();

		for (Link ml : collection)
		{
			for (OrgNode actor : ml.nodes)
			{
				if (!membership.containsKey(actor))
					membership.put(actor, 0.0);
				membership.put(actor, membership.get(actor) + 1 / (double) support);
			}
		}

	}

	// Modification - set the fuzzy membership of a node
	public void add(OrgNode actor, double value)
	{
		// This replaces the weight and leaves support unchanged.
		membership.put(actor, value);
	}

	@Override
	public double getSupport()
	{
		return support;
	}

}
