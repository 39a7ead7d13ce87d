package edu.cmu.casos.gis;

import edu.cmu.casos.gui.CasosMenuManager;
import edu.cmu.casos.util.MenuBuilder;

import javax.swing.JMenuItem;

/**
 * The Menu Manager for GIS Menus.
 * 
 *
 */
public class GISMenuManager extends CasosMenuManager<GISController> {

	
	/**
	 * Constructor. Initialize menu bar.
	 * 
	 * @param controller
	 */
	public GISMenuManager(GISController controller) {
		super(controller);
		
		// The menu bar must be built here, because both accessors below read from menuBar.
		createMenubar(
				GISConstants.MENU_FILE, 
				"GIS Visualizer");
	}

	/**
	 * Accessor for the menu items. 
	 * 
	 * @param id - menu item id
	 * @return menu item
	 */
	public JMenuItem getMenuItem(String id) {
		// The id names a top-level menu on the bar, not a nested item.
		return menuBar.getMenu(id);
	}

	/**
	 * Accessor for the menu checkbox.
	 *  
	 * @param id - checkbox id
	 * @return checkbox
	 */
	public MenuBuilder.CasosAction getMenuCheckBox(String id) {
		return menuBar.getAction(id);
	}

}
