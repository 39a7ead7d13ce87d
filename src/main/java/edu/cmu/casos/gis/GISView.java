package edu.cmu.casos.gis;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.ora.gui.controller.OraController;

/**
 * @description This is the ORA-GIS plugin that provides mapping abilities. 
 */
public class GISView {

	IViewModel viewModel;
	GISController gisController;
	AbstractGISFrame gisFrame;

	/**
	 * Constructor.
	 * @param oraController
	 */
	public GISView(OraController oraController) {
		// A new controller is created for each view, and the view model comes from it.
		gisController = new GISController(oraController);
		viewModel = gisController.getViewModel(); 
	}
	
	/**
	 * Accessor for view model.
	 * 
	 * @return view model
	 */
	public IViewModel getViewModel() {
		return viewModel;
	}

	/**
	 * Accessor for GIS controller.
	 * 
	 * @return gis controller
	 */
	public GISController getViewController() {
		return gisController;
	}
	
	/**
	 * Accessor for GIS frame.
	 * 
	 * @return gis frame
	 */
	public AbstractGISFrame getViewFrame() {
		// gisFrame is never assigned in this class, so this returns whatever another class in the
		// package has stored in the field, or null if nothing has.
		return gisFrame;
	}
	
}
