/*
 * Base for rules that cover every object: ruleApplies is final and always true, so subclasses only
 * supply applyRule.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

public abstract class GlobalRule<oType, vType> implements IRule<oType, vType> {

    public abstract vType applyRule(oType object);

    public final boolean ruleApplies(oType object) {
        return true;
    }

}
