/*
 * Exposes a view's view model and its visible sub meta network.
 */
package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.model.ISubMetaNetwork;

public interface IView {
	IViewModel getViewModel();
	ISubMetaNetwork getVisibleSubMetaNetwork();
}
