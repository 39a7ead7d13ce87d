/*
 * Keeps one composite rule per ViewProperty and answers getValue from it, falling back to the
 * property's default rule when none is stored or it does not apply. Each method that changes a
 * rule fires an event to the listeners registered for that property alone. Local rules added with
 * addRule are pushed onto Undo with removeRule as their inverse.
 */
package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.views.viewmodel.rules.ComplexRule;
import edu.cmu.casos.draft.views.viewmodel.rules.ComplexWithSuperRule;
import edu.cmu.casos.draft.views.viewmodel.rules.GlobalRule;
import edu.cmu.casos.draft.views.viewmodel.rules.IRule;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;
import edu.cmu.casos.visualizer.undo.Undo;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleViewModel implements IViewModel {

	/**
	 * At most one composite per property: addRule and setSuperRule create it on demand, setRule
	 * replaces it and restoreDefaults removes it.
	 */
	HashMap<ViewProperty, ComplexWithSuperRule> ruleMap = new HashMap<ViewProperty, ComplexWithSuperRule>();

	/**
	 * Lists allow duplicates, so a listener added twice is called twice, and each remove takes out
	 * one occurrence.
	 */
	HashMap<ViewProperty, ArrayList<ViewModelChangeListener>> listenerMap = new HashMap<ViewProperty, ArrayList<ViewModelChangeListener>>();

	/**
	 * Returns the live map; changes made through it fire no events.
	 */
	public HashMap<ViewProperty, ComplexWithSuperRule> getRuleMap()
	{
		return ruleMap;
		
	}

	@Override
	public synchronized void addViewModelChangeListener(ViewModelChangeListener listener, ViewProperty type){
		ArrayList<ViewModelChangeListener> listeners = listenerMap.get(type);
		if( listeners == null){
			listeners = new ArrayList<ViewModelChangeListener>();
			listenerMap.put(type, listeners);
		}
		listeners.add(listener);
	}

	@Override
	public synchronized void removeViewModelChangeListener(ViewModelChangeListener listener, ViewProperty type){
		ArrayList<ViewModelChangeListener> listeners = listenerMap.get(type);
		if( listeners != null){
			listeners.remove(listener);
		}
	}

	@Override
	public synchronized <oType,vType> void fireViewModelChangeEvent(ViewModelChangeEvent<oType, vType> event){
		ArrayList<ViewModelChangeListener> listeners = listenerMap.get(event.getType());
		if( listeners == null){
			return;
		}
		for(ViewModelChangeListener listener: listeners ){
			listener.viewModelChanged(event);
		}
	}


	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public <oType,vType> IRule<oType, vType> restoreDefaults(ViewProperty<oType, vType> type) {
		IRule<oType, vType> val = ruleMap.remove(type);
		this.fireViewModelChangeEvent(new ViewModelNewRuleEvent(this, type, type.getDefaultRule()));
		return val;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public <oType,vType> vType getValue(ViewProperty<oType, vType> type, oType object) {
		IRule rule = ruleMap.get(type);
		if(rule != null &&  rule.ruleApplies(object)) {
			return (vType) rule.applyRule(object);
		}
		// No rule is set or it doesn't apply, so return the default.
		return type.getDefaultRule().applyRule(object);
	}


	@Override
	public <oType,vType> boolean setRule(GlobalRule<oType, vType> rule, ViewProperty<oType, vType> type) {
		ruleMap.put(type, new ComplexWithSuperRule<oType, vType>(rule));
		this.fireViewModelChangeEvent(new ViewModelNewRuleEvent<oType, vType>(this, type,  rule));
		return true;
	}

	@Override
	public <oType,vType> boolean addRule(LocalRule<oType, vType> rule, ViewProperty<oType, vType> type) {
		final ComplexWithSuperRule<oType, vType> oldRule = ruleMap.get(type);
		ComplexWithSuperRule<oType, vType> newRule = oldRule;

		if( newRule == null){
			newRule = new ComplexWithSuperRule<oType, vType>(null);
			newRule.setType(type);
			ruleMap.put(type, newRule);
		}
		newRule.addRule(rule);
		try {
			// Undo stores a reflective call to removeRule with this rule and property; if the
			// lookup fails, only a stack trace is printed, and the rule stays added and the event
			// still fires.
			Undo.push(this.getClass().getMethod("removeRule", LocalRule.class, ViewProperty.class), new Object[] {rule, type}, this);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		this.fireViewModelChangeEvent(new ViewModelNewRuleEvent<oType, vType>(this, type, rule));
		return true;
	}

	@Override
	public <oType,vType> boolean removeRule(LocalRule<oType, vType> rule, ViewProperty<oType, vType> type) {
		final ComplexRule<oType, vType> newRule = ruleMap.get(type);
		if (newRule == null) {
			return false;
		}
		// Only fire an event if a rule was actually removed.
		if (newRule.removeRule(rule)) {
			this.fireViewModelChangeEvent(new ViewModelChangeEvent<oType, vType>(this, type));
			return true;
		}
		return false;
	}

	@Override
	public <oType, vType> LocalRule<oType, vType> getSuperRule(ViewProperty<oType, vType> type) {
		ComplexWithSuperRule<oType,vType> rule = ruleMap.get(type);

		if (rule == null) {
			return null;
		}

		return rule.getSuperRule();
	}

	@Override
	public <oType, vType> boolean setSuperRule(ViewProperty<oType, vType> type, LocalRule<oType, vType> rule) {
		ComplexWithSuperRule<oType,vType> oldRule = ruleMap.get(type);
		ComplexWithSuperRule<oType,vType> newRule = oldRule;

		if(newRule == null){
			newRule = new ComplexWithSuperRule<oType,vType>(null);
			newRule.setType(type);
			ruleMap.put(type, newRule);
		}
		newRule.setSuperRule(rule);
		this.fireViewModelChangeEvent(new ViewModelNewRuleEvent<oType, vType>(this, type, rule));
		return true;
	}

	/**
	 * Each call returns a new, empty model with no rules or listeners.
	 */
	public static SimpleViewModel getDefaultViewModel(){
		return new SimpleViewModel();
	}

}
