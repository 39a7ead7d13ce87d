package edu.cmu.casos.draft.views.viewmodel.rules;

/**
 * Rules which apply to an element in a meta network.
 */

public interface LocalRule<oType, vType> extends IRule<oType, vType> {

}
