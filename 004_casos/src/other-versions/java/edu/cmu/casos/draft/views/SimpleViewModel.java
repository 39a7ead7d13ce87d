/*
 * Keeps one composite rule per ViewProperty and answers value lookups from it, falling back to the
 * property's default rule. Each composite is built around a global rule or created empty, then
 * receives local rules and a super rule. Every rule change fires an event to the listeners
 * registered for that property. Adding a local rule also pushes an undo step that removes it
 * again.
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

/**
 * <p>The best place to start a view model from,
 * from which your specific view models should inherit.</p>
 */
public class SimpleViewModel implements IViewModel {
	/**
	 * setRule replaces the entry and so drops its local rules, while addRule and setSuperRule
	 * reuse or create it.
	 */
	HashMap<ViewProperty, ComplexWithSuperRule> ruleMap;
	/**
	 * A property's list is created on its first listener and kept even after it is emptied.
	 */
	HashMap<ViewProperty, ArrayList<ViewModelChangeListener>> listenerMap;
	public SimpleViewModel() {
		this.ruleMap = new HashMap<ViewProperty, ComplexWithSuperRule>();
		this.listenerMap = new HashMap<ViewProperty, ArrayList<ViewModelChangeListener>>();
	}

	
	@Override
	public synchronized void addViewModelChangeListener(ViewModelChangeListener viewModelChangeListener, ViewProperty type) {
		ArrayList<ViewModelChangeListener> listeners = this.listenerMap.get(type);
		if(listeners==null) {
			listeners = new ArrayList<ViewModelChangeListener>();
			this.listenerMap.put(type, listeners);
		}
		listeners.add(viewModelChangeListener); 
	}
	public synchronized void removeViewModelChangeListener(ViewModelChangeListener viewModelChangeListener, ViewProperty type) {
		ArrayList<ViewModelChangeListener> listeners = this.listenerMap.get(type);
		if(listeners != null) listeners.remove(viewModelChangeListener);
	}	


	/**
	 * <p>Notifies all listeners of a change in the view model.</p>
	 * 
	 */
	public synchronized <oType, vType> void fireViewModelChangeEvent(ViewModelChangeEvent<oType, vType> evt) { 
		// Only listeners registered under the event's own type are told, synchronously on the
		// calling thread while this model's lock is held.
		ArrayList<ViewModelChangeListener> listeners = this.listenerMap.get(evt.getType());
		if(listeners==null) return;
		for(ViewModelChangeListener listener: listeners) {
			listener.viewModelChanged(evt);
		}
	}

	public <oType, vType> IRule<oType, vType> restoreDefaults(ViewProperty<oType,vType> type) {
		// Returns the removed rule, or null if there was none, and the event still fires carrying
		// the default rule.
		IRule<oType,vType> old = ruleMap.remove(type);
		fireViewModelChangeEvent(new ViewModelNewRuleEvent<oType, vType>(this, type,type.getDefaultRule()));
		return old;
	}
	@Override
	public <oType, vType> vType getValue(ViewProperty<oType, vType> type,
			oType object) {
		IRule<oType, vType> rule = this.ruleMap.get(type);
		// A stored rule that does not apply to this object also falls back to the default rule.
		if(rule!=null && rule.ruleApplies(object))
			return rule.applyRule(object);
		return type.getDefaultRule().applyRule(object);
	}
	@Override
	public <oType, vType> boolean setRule(GlobalRule<oType, vType> rule, ViewProperty<oType, vType> type) {
		this.ruleMap.put(type, new ComplexWithSuperRule<oType, vType>(rule));
		fireViewModelChangeEvent(new ViewModelNewRuleEvent<oType, vType>(this, type, rule));
		return true;
	}

	
	@Override
	public <oType, vType> boolean addRule(LocalRule<oType, vType> rule, ViewProperty<oType, vType> type) {
		ComplexWithSuperRule<oType, vType> superRule = (ComplexWithSuperRule<oType, vType>) this.ruleMap.get(type);
		if(superRule == null) {
			superRule = new ComplexWithSuperRule<oType, vType>(null);
			superRule.setType(type);
			this.ruleMap.put(type, superRule);
		}
		superRule.addRule(rule);
		try {
			// Undo calls removeRule reflectively with the same rule and type; if the lookup fails,
			// the error is printed and the rule stays added.
			Undo.push(getClass().getMethod("removeRule", LocalRule.class, ViewProperty.class), new Object[]{rule, type}, this);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		fireViewModelChangeEvent(new ViewModelNewRuleEvent<oType, vType>(this, type, rule));
		return true;
	}
	
	public <oType, vType> boolean removeRule(LocalRule<oType, vType> rule, ViewProperty<oType, vType> type) {
		ComplexRule<oType, vType> superRule = (ComplexRule<oType, vType>) this.ruleMap.get(type);
		if(superRule == null)
			return false;
		// An event fires only on an actual removal; a missing entry or unknown rule returns false
		// silently.
		if(superRule.removeRule(rule)) {
			fireViewModelChangeEvent(new ViewModelChangeEvent<oType, vType>(this, type));
			return true;
		}
		return false;
	}

	public <oType, vType> LocalRule<oType, vType> getSuperRule(ViewProperty<oType, vType> type) {
		ComplexWithSuperRule superRule = (ComplexWithSuperRule<oType, vType>) this.ruleMap.get(type);
		if(superRule == null)
			return null;
		return superRule.getSuperRule();
	}

	public <oType, vType> boolean setSuperRule(ViewProperty<oType, vType> type, LocalRule<oType, vType> superRule) {
		ComplexWithSuperRule<oType, vType> rule = (ComplexWithSuperRule<oType, vType>) this.ruleMap.get(type);
		// As in addRule, an empty composite with no super rule is created when the property has
		// none yet.
		if(rule == null) {
			rule = new ComplexWithSuperRule<oType, vType>(null);
			rule.setType(type);
			this.ruleMap.put(type, rule);
		}
		
		rule.setSuperRule(superRule);
		
		fireViewModelChangeEvent(new ViewModelNewRuleEvent<oType, vType>(this, type, (LocalRule<oType, vType>) superRule));
		
		return true;

	}

	/**
	 * Each call returns a fresh model with no rules or listeners.
	 */
	public static SimpleViewModel getDefaultViewModel() {
		return new SimpleViewModel();
	}

}
