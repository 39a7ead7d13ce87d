/*
 * Lists the per-ego trail summary properties, each with a display label and value type.
 * TrailSummaryEgoWriter creates one node property from each constant's identity and fills it from
 * TrailSummaryStatistics.
 */
package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public enum  TrailSummaryEgoAttribute
{
	TRANSITION_COUNT("Transition Count", IPropertyIdentity.Type.NUMBER),
	TRANSITION_COUNT_UNIQUE("Transition Count-Unique", IPropertyIdentity.Type.NUMBER),
	TRANSITION_COUNT_PERCENTAGE("Transition Count-Percent of total", IPropertyIdentity.Type.NUMBER),
	TRANSITION_DURATION_AVG("Transition Time-Avg", IPropertyIdentity.Type.NUMBER),
	TRANSITION_DURATION_STDDEV("Transition Time-Stddev", IPropertyIdentity.Type.NUMBER),
	TRANSITION_DURATION_MAX("Transition Time-Max", IPropertyIdentity.Type.NUMBER),
	/**
	 * These two text values get the endpoints of the longest transition, from
	 * maxTransitionDurationFromNode and maxTransitionDurationToNode.
	 */
	TRANSITION_DURATION_MAX_FROM_NODE("Transition Time Max-From node", IPropertyIdentity.Type.CATEGORY_TEXT),
	TRANSITION_DURATION_MAX_TO_NODE("Transition Time Max-To node", IPropertyIdentity.Type.CATEGORY_TEXT),
	/**
	 * The STATE_ constants carry Target labels; the writer fills them from state counts,
	 * percentages and frequency statistics.
	 */
	STATE_COUNT("Target Count", IPropertyIdentity.Type.NUMBER),
	STATE_COUNT_PERCENTAGE("Target Count-Percent of total", IPropertyIdentity.Type.NUMBER),
	STATE_COUNT_UNIQUE("Target Count-Unique", IPropertyIdentity.Type.NUMBER),
	STATE_COUNT_UNIQUE_PERCENTAGE("Target Count-Unique percent", IPropertyIdentity.Type.NUMBER),
	STATE_FREQUENCY_AVG("Target Frequency-Avg", IPropertyIdentity.Type.NUMBER),
	STATE_FREQUENCY_STDDEV("Target Frequency-Stddev", IPropertyIdentity.Type.NUMBER),
	STATE_FREQUENTED_MOST("Target Frequented Most", IPropertyIdentity.Type.CATEGORY_TEXT),
	;
	/**
	 * Built once per constant by the constructor and shared by every writer that reads it.
	 */
	final IPropertyIdentity identity;
	
	TrailSummaryEgoAttribute(final String name, final IPropertyIdentity.Type type)
	{
		this.identity = new PropertyIdentity(name, type, true);
	}
	public IPropertyIdentity getPropertyIdentity() {return identity;}
}
