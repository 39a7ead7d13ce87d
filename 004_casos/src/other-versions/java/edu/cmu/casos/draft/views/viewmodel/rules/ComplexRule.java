package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.draft.views.ViewProperty;

import java.util.ArrayList;

/**
 * A global base rule plus local overrides. The first override that applies wins; otherwise the
 * base rule decides.
 */
public class ComplexRule<oType, vType> implements IRule<oType,vType> {

    ViewProperty type;// type of object this rule contains

    GlobalRule<oType, vType> baseRule;

    ArrayList<LocalRule<oType,vType>> overrides;

    public ComplexRule(GlobalRule<oType,vType> baseRule) {
        this.baseRule = baseRule;
        overrides = new ArrayList<LocalRule<oType, vType>>();
    }

    /**
     * Tried newest first, since addRule inserts at index 0. Returns null when no override applies
     * and there is no base rule.
     */
    public vType applyRule(oType object) {
        for (LocalRule<oType,vType> rule : overrides) {
            if (rule.ruleApplies(object)) {
                return rule.applyRule(object);
            }
        }
        // default rule
        if (baseRule != null) {
            return baseRule.applyRule(object);
        } else {
            return null;
        }
    }

    /**
     * NOTE: rules are added so that the most recent rule will be applied first.
     * @param localRule
     */
    public void addRule(LocalRule<oType, vType> localRule) {
        // Null rules are ignored, so this never adds null to the overrides.
        if (localRule == null) {
            return;
        }

        overrides.add(0,localRule);// put it at the front of the list so it will be applied first
    }

    /**
     * Removes only the first identical entry; returns false if localRule is not present.
     */
    public boolean removeRule(LocalRule<oType,vType> localRule) {
        for (int i=0; i<overrides.size(); i++) {
            if (overrides.get(i) == localRule) { // == is a reference check
                overrides.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * With a base rule this is true for any non-null object, since GlobalRule.ruleApplies always
     * returns true.
     */
    public boolean ruleApplies(oType object) {
        for (LocalRule<oType,vType> rule : overrides) {
            if (rule != null && object != null) {
                if (rule.ruleApplies(object)) {
                    return true;
                }
            } else {
                return false;
            }
        }
        if (baseRule != null) {
            return baseRule.ruleApplies(object);
        } else {
            return false;
        }
    }

    public ViewProperty getType() {
        return type;
    }

    public void setType(ViewProperty type) {
        this.type = type;
    }
}
