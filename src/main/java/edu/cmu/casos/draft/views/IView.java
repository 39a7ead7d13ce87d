package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.model.interfaces.ISubMetaNetwork;

/**
 * A generic view, over a SubMetaNetwork and a view model. A view model 
 * contains information about how the world should be displayed onto
 * the GUI.
 */
public interface IView {

	/**
	 * The view model describing how this view displays its network.
	 */
	public IViewModel getViewModel();

	/**
	 * The selection state that limits which part of the network is shown.
	 */
	public ISubMetaNetwork getVisibleSubMetaNetwork();
}
