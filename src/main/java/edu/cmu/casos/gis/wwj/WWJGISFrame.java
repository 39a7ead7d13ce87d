/*
 * Hosts the WorldWind-based GIS view. It passes the controllers to the shared frame and supplies a
 * WWJMapManager built from this frame and its controller, while resetting the manager and setting
 * up the map panel do nothing here.
 */
package edu.cmu.casos.gis.wwj;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.AbstractMapManager;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.ora.gui.controller.OraController;

public class WWJGISFrame extends AbstractGISFrame {

    public WWJGISFrame(OraController oraController, GISController gisController) {
        super(oraController, gisController);
    }

    public WWJGISFrame(GISController gisController) {
        super(gisController);
    }

    @Override
    public AbstractMapManager createMapManager() {
        return new WWJMapManager(this, getController());
    }

    @Override
    public void resetMapManager(AbstractMapManager abstractMapManager) {

    }

    @Override
    public void setupMapPanel(int width, int height) {

    }
}
