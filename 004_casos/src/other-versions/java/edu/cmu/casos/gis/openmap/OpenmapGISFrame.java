/*
 * Supplies the generic GIS frame with an OpenMap map manager built from this frame and its
 * controller, keeps it in a field, and leaves map panel setup empty.
 */
package edu.cmu.casos.gis.openmap;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.GISController;

public class OpenmapGISFrame extends AbstractGISFrame {

	OpenmapMapManager mapManager;

	public OpenmapGISFrame(OraController oraController, GISController controller) {
		super(oraController, controller);
	}

	public OpenmapGISFrame(GISController model) {
		super(model);
	}

	@Override
	public OpenmapMapManager createMapManager() {
		// The field stays null until this is first called, and each call replaces it with a new
		// manager.
		mapManager = new OpenmapMapManager(this, getController());
		return mapManager;
	}

	@Override
	public void setupMapPanel(int width, int height) {
		// no-op
	}
}
