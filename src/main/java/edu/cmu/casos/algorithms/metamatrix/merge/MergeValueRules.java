/*
 * Holds merge rules per property, keyed by property identity, plus one default rule for numeric
 * properties and one for all others. getOrDefault is the lookup the property merge uses, and it
 * falls back to the defaults when no rule is stored.
 */
package edu.cmu.casos.algorithms.metamatrix.merge;

import edu.cmu.casos.algorithms.metamatrix.union.IUnionValueRule;
import edu.cmu.casos.algorithms.metamatrix.union.NumberValueRule;
import edu.cmu.casos.algorithms.metamatrix.union.StringValueRule;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MergeValueRules {

    private Map<IPropertyIdentity, IUnionValueRule> map = new HashMap<IPropertyIdentity, IUnionValueRule>();
    private NumberValueRule defaultNumberRule = NumberValueRule.SUM_VALUES;
    private StringValueRule defaultStringRule = StringValueRule.KEEP_ALL_VALUES;

    public void set(IPropertyIdentity key, IUnionValueRule value) {
        map.put(key, value);
    }

    /**
     * The returned entry set is backed by the map, so rules added or cleared later show through
     * it.
     */
    public Set<Map.Entry<IPropertyIdentity, IUnionValueRule>> ruleSet() {
        return map.entrySet();
    }

    public IUnionValueRule get(IPropertyIdentity key) {
        return map.get(key);
    }

    /**
     * A stored rule is returned as it is, even when its family does not match the property type.
     * Example: a numeric identity with no entry gets SUM_VALUES under the initial settings, or
     * KEEP_ALL_VALUES once the default number rule is set to null.
     */
    public IUnionValueRule getOrDefault(IPropertyIdentity key) {
        IUnionValueRule valueRule = map.get(key);
        if ( valueRule == null ) {
            if ( key.getType().isNumerical() ) {
                valueRule = (getDefaultNumberRule()== null) ?
                        NumberValueRule.KEEP_ALL_VALUES : getDefaultNumberRule();
            } else {
                valueRule = (getDefaultStringRule()== null) ?
                        StringValueRule.KEEP_ALL_VALUES : getDefaultStringRule();
            }
        }
        return valueRule;
    }

    /**
     * Removes the per-property rules only; the two defaults keep their current values.
     */
    public void clear() {
        map.clear();
    }

    public NumberValueRule getDefaultNumberRule() {
        return defaultNumberRule;
    }

    public void setDefaultNumberRule(NumberValueRule defaultNumberRule) {
        this.defaultNumberRule = defaultNumberRule;
    }

    public StringValueRule getDefaultStringRule() {
        return defaultStringRule;
    }

    public void setDefaultStringRule(StringValueRule defaultStringRule) {
        this.defaultStringRule = defaultStringRule;
    }
}
