/*
 * Frame that supplies an OpenMap-backed map manager. createMapManager builds the manager from this
 * frame and its controller and keeps it in a field; the panel setup and reset hooks do nothing
 * here.
 */
package edu.cmu.casos.gis.openmap;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.AbstractMapManager;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.ora.gui.controller.OraController;

public class OpenmapGISFrame extends AbstractGISFrame {
  OpenmapMapManager mapManager;

  public OpenmapGISFrame(OraController oraController, GISController ourMetaLocationController) {
    super(oraController, ourMetaLocationController);
  }

  public OpenmapGISFrame(GISController gisController) {
    super(gisController);
  }

  public OpenmapMapManager createMapManager() {
    mapManager = new OpenmapMapManager(this, getController());
    return mapManager;
  }

  public void setupMapPanel(int xSize, int ySize) {
  }

  public void resetMapManager(AbstractMapManager mapManager) {
  }
}
