/*
 * Change event that also carries the rule newly added for the event's ViewProperty, typed to the
 * same object and value types.
 */
package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.views.viewmodel.rules.IRule;

public class ViewModelNewRuleEvent<oType, vType> extends ViewModelChangeEvent<oType,vType> {

    private final IRule<oType,vType> newRule;

    public ViewModelNewRuleEvent(IViewModel source, ViewProperty<oType,vType> type, IRule<oType,vType> rule) {
        super(source, type);
        newRule = rule;
    }

    public IRule<oType, vType> getNewRule() {
        return newRule;
    }

}
