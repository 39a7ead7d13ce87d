package edu.cmu.casos.draft.views.viewmodel.rules;

/**
 *  This is a complex rule that also has a "super" rule that gets applied first, if it applies
 */
public class ComplexWithSuperRule<oType,vType> extends ComplexRule<oType,vType> {
    /**
     * Checked before every override and the base rule; null means none.
     */
    LocalRule<oType,vType> superRule;

    public ComplexWithSuperRule(GlobalRule<oType,vType> baseRule) {
        super(baseRule);
    }

    public void setSuperRule(LocalRule<oType,vType> superRule) {
        this.superRule = superRule;
    }

    public LocalRule<oType,vType> getSuperRule() {
        return superRule;
    }

    /**
     * The super rule outranks even the newest override; otherwise ComplexRule's ordering applies.
     */
    @Override
    public vType applyRule(oType object) {
        // if the super rule applies, return it
        // else return super rule (look in complex object)
        if (superRule != null && superRule.ruleApplies(object)) {
            return superRule.applyRule(object);
        }
        return super.applyRule(object);
    }

    /**
     * Mirrors applyRule: true if the super rule or anything in ComplexRule applies.
     */
    @Override
    public boolean ruleApplies(oType object) {
        if (superRule != null && superRule.ruleApplies(object)) {
            return true;
        }
        return super.ruleApplies(object);
    }
}
