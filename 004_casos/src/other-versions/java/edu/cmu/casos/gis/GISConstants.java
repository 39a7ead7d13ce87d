/*
 * Relative paths to GIS resources, all built under include/GisFiles/ with the platform file
 * separator. MENU_FILE feeds the menu bar, and DEFAULT_LAYERS_FILE is both read when default
 * layers load and written when the map is saved as the default.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.OraUI.OraConstants;

/**
 * Class to hold GISConstants variables
 */
public class GISConstants {

	/**
	 * The basics
	 */
	public static final String GISFILES_PREFIX = "include" + OraConstants.FILE_SEPARATOR + "GisFiles" + OraConstants.FILE_SEPARATOR;
	public static final String IMAGE_PATH = GISFILES_PREFIX + "images" + OraConstants.FILE_SEPARATOR;

	public static final String MENU_FILE = GISFILES_PREFIX + "xml" + OraConstants.FILE_SEPARATOR + "gis_menus.xml";

	public static final String DEFAULT_LAYERS_FILE = GISFILES_PREFIX + "xml" + OraConstants.FILE_SEPARATOR + "default_layers.xml";

}
