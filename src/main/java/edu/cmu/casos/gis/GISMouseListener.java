/*
 * Base for GIS map mouse listeners, linking a map manager to a set of mouse modes and the toolbar
 * cursor for each.
 */
package edu.cmu.casos.gis;

import java.awt.Cursor;
import java.awt.Toolkit;

/**
 * Base class for custom MouseListeners for GIS Map Frames.  Provides additional functionality
 * for modes.
 */
public abstract class GISMouseListener {

	protected GISMouseMode mouseMode;
	protected GISMapManager mapManager;

	/**
	 * Reports the map manager's mode, not the mouseMode field that setMouseMode sets and
	 * getModeCursor reads.
	 */
	public GISMouseMode getMouseMode() {
		return this.mapManager.getMouseMode();
	}
	
	public void setMouseMode(GISMouseMode mouseMode){
		this.mouseMode = mouseMode;
	}

	public GISMouseListener(GISMapManager frame) {
		this.mapManager = frame;
	}

	/**
	 * Maps the local mode to a toolbar cursor; a null or unmatched mode gets the pan cursor.
	 */
	public Cursor getModeCursor() {
		Toolkit.getDefaultToolkit();
		if (mouseMode == GISMouseMode.SELECT) {
			return GISToolBar.SELECT_CURSOR;
		} else if (mouseMode == GISMouseMode.PAN) {
			return GISToolBar.PAN_CURSOR;
		} else if (mouseMode == GISMouseMode.ZOOM_IN) {
			return GISToolBar.ZOOMIN_CURSOR;
		} else if (mouseMode == GISMouseMode.ZOOM_OUT) {
			return GISToolBar.ZOOMOUT_CURSOR;
		}
		return GISToolBar.PAN_CURSOR;
	}

	public enum GISMouseMode {
		SELECT,
		PAN,
		ZOOM_IN,
		ZOOM_OUT;
	}
}
