/*
 * Wraps a GISController built from an OraController together with the view model that controller
 * supplies, and hands out the controller, that model and a frame field through getters.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.draft.views.IViewModel;

public class GISView {
	IViewModel viewModel;
	GISController gisController;
	AbstractGISFrame gisFrame;
	
	public GISView(OraController oraController) {
		gisController = new GISController(oraController);
		viewModel = gisController.getViewModel();
	}
	public IViewModel getViewModel() {
		return viewModel;
	}
	public GISController getViewController() {
		return gisController;
	}
	public AbstractGISFrame getViewFrame() {
		return gisFrame;
	}
}
