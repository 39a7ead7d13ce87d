/*
 * Contract for view rules: ruleApplies tells whether a rule covers an object, and applyRule gives
 * its value.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

public interface IRule<K, V> {
    public boolean ruleApplies(K o);

    public V applyRule(K o);
}
