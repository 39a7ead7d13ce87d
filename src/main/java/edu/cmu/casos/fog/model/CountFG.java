/*
 * Fuzzy group built from link counts: a node's membership is the number of added links containing
 * it divided by support, the number of links added. Example: adding {A,B} and {A} gives support 2,
 * A membership 1.0 and B 0.5; absent nodes get MIN_MEMBERSHIP.
 */
package edu.cmu.casos.fog.model;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CountFG extends FuzzyGroup
{

	private final HashMap<OrgNode, Double> counts;
	private double support;

	public CountFG()
	{
		counts = new HashMap<OrgNode, Double>();
		support = 0;
	}

	public CountFG(List<Link> links)
	{
		this();
		for (Link link : links)
		{
			add(link);
		}
	}

	@Override
	public Set<OrgNode> getMembers()
	{
		return counts.keySet();
	}

	@Override
	public double getMembership(OrgNode node)
	{
		return counts.containsKey(node) ? counts.get(node) / support : MIN_MEMBERSHIP;
	}

	public void add(Link link)
	{
		++support;
		for (OrgNode node : link.getNodes())
		{
			Double count = counts.get(node);
			counts.put(node, count == null ? 1.0 : count + 1.0);
		}
	}

	public void remove(Link link)
	{
		--support;
		for (OrgNode node : link.getNodes())
		{
			if (!counts.containsKey(node))
			{
				throw new IllegalArgumentException("Removing unbound link from group.");
			}
			double value = counts.get(node);
			// Dropping a node when its count reaches zero keeps getMembers limited to nodes still
			// in some added link.
			if (value == 1)
			{
				counts.remove(node);
			}
			else
			{
				counts.put(node, value - 1.0);
			}
		}
	}

	@Override
	public double getSupport()
	{
		return support;
	}

}
