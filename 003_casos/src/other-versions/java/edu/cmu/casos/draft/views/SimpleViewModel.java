/*
 * Keeps one combined rule per view property, covering an optional global rule, added local rules
 * and a super rule, plus a listener list for each property. getValue uses the combined rule only
 * when it applies to the object, and otherwise falls back to the property's default rule. Each
 * change fires an event, on the calling thread, only to listeners registered for that property.
 * addRule also pushes a reflective undo entry that later calls removeRule with the same arguments.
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
 * A default IViewModel implementation
 * Stores one combined rule and a list of listeners per view property.
 * */
public class SimpleViewModel implements IViewModel {

    /**
     * A property with no entry is answered entirely by its default rule.
     */
    HashMap<ViewProperty, ComplexWithSuperRule> ruleMap = new HashMap<ViewProperty, ComplexWithSuperRule>();
    HashMap<ViewProperty, ArrayList<ViewModelChangeListener>> listenerMap = new HashMap<ViewProperty, ArrayList<ViewModelChangeListener>>();

    public SimpleViewModel() {
    }

    /**
     * Duplicates are allowed: a listener added twice gets each event twice, and one remove call
     * drops only one copy.
     */
    public synchronized void addViewModelChangeListener(ViewModelChangeListener listener, ViewProperty prop) {
        ArrayList<ViewModelChangeListener> arr = listenerMap.get(prop);
        if (arr == null) {
            arr = new ArrayList<ViewModelChangeListener>();
            listenerMap.put(prop, arr);
        }
        arr.add(listener);
    }

    public synchronized void removeViewModelChangeListener(ViewModelChangeListener listener, ViewProperty prop) {
        ArrayList<ViewModelChangeListener> arr = listenerMap.get(prop);
        if (arr != null) {
            arr.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <oType, vType> void fireViewModelChangeEvent(ViewModelChangeEvent<oType, vType> evt) {
        // Events are routed by the event's property type. Listeners are called synchronously while
        // this model's lock is held.
        ArrayList<ViewModelChangeListener> arr = listenerMap.get(evt.getType());
        if (arr == null) {
            return;
        }
        for (ViewModelChangeListener l : arr) {
            l.viewModelChanged(evt);
        }
    }

    public <oType, vType> IRule<oType, vType> restoreDefaults(ViewProperty<oType, vType> prop) {
        // Removing the entry discards the global, local and super rules together. The event
        // carries the default rule, and the removed combined rule, or null, is returned.
        IRule rule = (IRule) ruleMap.remove(prop);
        fireViewModelChangeEvent(new ViewModelNewRuleEvent<oType, vType>(this, prop, prop.getDefaultRule()));
        return rule;
    }

    public <oType, vType> vType getValue(ViewProperty<oType, vType> prop, oType o) {
        IRule<oType, vType> rule = ruleMap.get(prop);
        // The default is also used when a combined rule exists but does not apply to this object.
        if (rule == null || !rule.ruleApplies(o)) {
            return prop.getDefaultRule().applyRule(o);
        } else {
            return rule.applyRule(o);
        }
    }

    public <oType, vType> boolean setRule(final GlobalRule<oType, vType> r, ViewProperty<oType, vType> prop) {
        // Replaces the whole combined rule, so local and super rules added earlier are lost.
        ruleMap.put(prop, new ComplexWithSuperRule<oType, vType>(r));
        fireViewModelChangeEvent(new ViewModelNewRuleEvent<oType, vType>(this, prop, r));
        return true;
    }

    public <oType, vType> boolean addRule(final LocalRule<oType, vType> r, ViewProperty<oType, vType> prop) {
        ComplexWithSuperRule<oType, vType> crule = ruleMap.get(prop);
        if (crule == null) {
            // Created on demand with no global rule and tagged with its property.
            crule = new ComplexWithSuperRule<oType, vType>(null);
            crule.setType(prop);
            ruleMap.put(prop, crule);
        }
        crule.addRule(r);
        try {
            // The undo entry holds removeRule, looked up by reflection, with r and prop as
            // arguments, so undoing removes exactly this rule. If the lookup fails, the error is
            // printed and the rule stays added.
            Undo.push(this.getClass().getMethod("removeRule", new Class[]{LocalRule.class, ViewProperty.class}), new Object[]{r, prop}, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        fireViewModelChangeEvent(new ViewModelNewRuleEvent<oType, vType>(this, prop, r));
        return true;
    }

    public <oType, vType> boolean removeRule(final LocalRule<oType, vType> r, ViewProperty<oType, vType> prop) {
        ComplexRule<oType, vType> rule = ruleMap.get(prop);
        if (rule == null) {
            return false;
        }
        // An event is fired only when the combined rule reports a removal. It is a plain change
        // event that carries no new rule.
        boolean result = rule.removeRule(r);
        if (result) {
            fireViewModelChangeEvent(new ViewModelChangeEvent<oType, vType>(this, prop));
            return true;
        }
        return false;
    }

    public <oType, vType> LocalRule<oType, vType> getSuperRule(ViewProperty<oType, vType> p) {
        ComplexWithSuperRule<oType, vType> crule = ruleMap.get(p);
        if (crule == null) {
            return null;
        }
        return crule.getSuperRule();
    }

    /**
     * Creates the combined rule on demand, as addRule does, but pushes no undo entry.
     */
    public <oType, vType> boolean setSuperRule(ViewProperty<oType, vType> prop, LocalRule<oType, vType> rule) {
        ComplexWithSuperRule<oType, vType> crule = ruleMap.get(prop);
        if (crule == null) {
            crule = new ComplexWithSuperRule<oType, vType>(null);
            crule.setType(prop);
            ruleMap.put(prop, crule);
        }
        crule.setSuperRule(rule);

        fireViewModelChangeEvent(new ViewModelNewRuleEvent<oType, vType>(this, prop, rule));
        return true;
    }

    /**
     * Returns a new, unshared model each time.
     */
    public static SimpleViewModel getDefaultViewModel() {
        return new SimpleViewModel();
    }
}
