package edu.cmu.casos.gis;

import edu.cmu.casos.Utils.CasosMenuManager;
import edu.cmu.casos.Utils.MenuBuilder;

import javax.swing.JMenuItem;

/**
 * Handles GIS-specific menu bar stuff.
 */
public class GISMenuManager extends CasosMenuManager<GISController> {

	/**
	 * Default constructor.
	 *
	 * @param controller The controller to use for the menu manager.
	 */
	public GISMenuManager(GISController controller) {
		super(controller);

		// The menu bar is built from the XML description as soon as the manager exists.
		createMenubar(GISConstants.MENU_FILE, "GIS Visualizer");
	}

	public JMenuItem getMenuItem(String menu) {
		return this.menuBar.getMenu(menu);
	}

	public MenuBuilder.CasosAction getMenuCheckBox(String menu) {
		return this.menuBar.getAction(menu);
	}
}
