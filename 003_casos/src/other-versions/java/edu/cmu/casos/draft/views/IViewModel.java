package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.views.viewmodel.rules.GlobalRule;
import edu.cmu.casos.draft.views.viewmodel.rules.IRule;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;

/**
* The visual appearance of objects on the views should be governed by an underlying model
*/
public interface IViewModel {

	/**
	 * Set a global rule for the view property, replacing any rules set before.
	 * @param r the rule
	 * @param prop the view property to manipulate
	 * @return true if the rule was set successfully
	 */
	<oType, vType> boolean setRule(final GlobalRule<oType, vType> r, ViewProperty<oType, vType> prop);

	<oType, vType> boolean addRule(final LocalRule<oType, vType> r, ViewProperty<oType, vType> prop);

	/**
	 * Removes the rule (if exists) from the viewmodel.
	 * @param r the rule
	 * @param prop the view property to manipulate
	 * @return true if the rule was removed successfully
	 */
	<oType, vType> boolean removeRule(final LocalRule<oType, vType> r, ViewProperty<oType, vType> prop);

	/**
	 * Accessor method for the viewmodel's return value
	 * @param o The object to be tested
	 * @param prop the view property to manipulate
	 * @return the output value which relates to the object.
	 */
	<oType, vType> vType getValue(ViewProperty<oType, vType> prop, oType o);

	<oType, vType> IRule<oType, vType> restoreDefaults(ViewProperty<oType, vType> prop);

	/**
	 * Add a listener to the view model, which will be called if anything changes
	 * @param l the listener
	 * @param prop the view property
	 */
	<oType, vType> void addViewModelChangeListener(final ViewModelChangeListener l, ViewProperty<oType, vType> prop);

	/**
	 * Remove a listener from the view model
	 * @param l the listener
	 * @param prop the view property
	 */
	<oType, vType> void removeViewModelChangeListener(final ViewModelChangeListener l, ViewProperty<oType, vType> prop);

	/**
	 * Fire a change event
	 * @param evt the change event
	 */
	<oType, vType> void fireViewModelChangeEvent(ViewModelChangeEvent<oType, vType> evt);

	<oType, vType> boolean setSuperRule(ViewProperty<oType, vType> prop, LocalRule<oType, vType> rule);

	<oType, vType> LocalRule<oType, vType>  getSuperRule(ViewProperty<oType, vType>  p);

}
