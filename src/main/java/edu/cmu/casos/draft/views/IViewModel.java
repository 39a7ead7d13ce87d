package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.views.viewmodel.rules.GlobalRule;
import edu.cmu.casos.draft.views.viewmodel.rules.IRule;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;

/**
 * <p>This is an interface to describe how views communicate
 * among themselves, especially when using a middleman event
 * catcher.</p>
 * 
 * <p>The abstract problem in interface design is partly in
 * designing the interface, and partly to consolidate 
 * what data is passed in the events.  Sometimes, a View
 * Model just changes the appearance of some elements in
 * the network, where other times, new elements are created,
 * removed, etc.</p>
 * 
 * <p>This interface does not specify how this data is
 * furnished back to listeners -- that implementation
 * detail is left to subclassers.</p>
 *
 * @see ViewModelChangeEvent
 */
public interface IViewModel {
	/**
	 * Installs a rule that replaces any previous rule for the given property.
	 */
	public <oType, vType> boolean setRule(GlobalRule<oType, vType> rule, ViewProperty<oType, vType> type);
	/**
	 * Adds a local rule alongside the existing rules for the given property.
	 */
	public <oType, vType> boolean addRule(LocalRule<oType, vType> rule, ViewProperty<oType, vType> type);
	/**
	 * Removes a local rule added for the given property; true if it was there.
	 */
	public <oType, vType> boolean removeRule(LocalRule<oType, vType> rule, ViewProperty<oType, vType> type);
	/**
	 * Generic method that fetches the value of a rule.
	 * @param <oType> The type of the object whose property we want.
	 * @param <vType> The type of the value to return.
	 * @param type The view property that must be applied to the object.
	 * @param object The object to visit.
	 * @return The value, or null.
	 */
	public <oType, vType> vType getValue(ViewProperty<oType, vType> type, oType object);
	/**
	 * Drops the custom rules for the property and returns what was removed, so the property's
	 * default rule applies again.
	 */
	public <oType, vType> IRule<oType, vType> restoreDefaults(ViewProperty<oType, vType> type);
	
	/**
	 * <p>Adds the given listener.  Set the type to null if you want 
	 * the listener to be notified of all changes.</p>
	 */
	public <oType, vType> void addViewModelChangeListener(ViewModelChangeListener viewModelChangeListener, ViewProperty<oType, vType> type);
	/**
	 * The type must match the one given when the listener was added.
	 */
	public <oType, vType> void removeViewModelChangeListener(ViewModelChangeListener listener, ViewProperty<oType, vType> type);
	
	public <oType, vType> void fireViewModelChangeEvent(ViewModelChangeEvent<oType, vType> evt);
	
	/**
	 * The super rule is kept per property, apart from the local rules added through addRule.
	 */
	public <oType, vType> boolean setSuperRule(ViewProperty<oType, vType> type, LocalRule<oType, vType> rule);
	public <oType, vType> LocalRule<oType, vType> getSuperRule(ViewProperty<oType, vType> type);
}
