/*
 * Resolves an attribute's value for an object through the rule mapped to that attribute, falling
 * back to the attribute's default rule when none is mapped.
 */
package edu.cmu.casos.draft.viewmodel;

import java.util.HashMap;
import java.util.Map;

public class ViewModel {
	Map<ViewAttribute<?, ?>, Rule<?, ?>> mapping = new HashMap<ViewAttribute<?, ?>, Rule<?, ?>>();
	public <oType, vType> vType getValue(ViewAttribute<oType, vType> attribute, oType o) {
		Rule<oType, vType> rule = (Rule<oType, vType>) mapping.get(attribute);
		if(rule != null) return rule.getValue(o);
		return attribute.getDefaultRule().getValue(o);
	}
}
