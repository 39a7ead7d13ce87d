/*
 * Connects the GIS frame base to the World Wind map backend: its factory method builds a
 * WWJMapManager from this frame and its controller, and map panel setup does nothing.
 */
package edu.cmu.casos.gis.wwj;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.AbstractMapManager;
import edu.cmu.casos.gis.GISController;

@SuppressWarnings("serial")
public class WWJGISFrame extends AbstractGISFrame{

	public WWJGISFrame(OraController controller1, GISController controller2) {
		super(controller1, controller2);
	}

	public WWJGISFrame(GISController controller) {
		super(controller);
	}

	@Override
	public AbstractMapManager createMapManager() {
		// The manager gets this frame and the controller returned by getController().
		return new WWJMapManager(this, this.getController());
	}

	@Override
	public void setupMapPanel(int cacheCapacity, int cacheLowWater) {
		//unused
	}
}
