/*
 * Fixes absolute paths to the GIS resource files once, when the class loads, under a base
 * directory chosen from system properties.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.OraUI.OraConstants;

public class GISConstants {
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * Assigned in the static block. Changing it afterwards does not change the final paths built
	 * from it.
	 */
	public static String WORKING_DIRECTORY = null;

	public static final String GISFILES_PREFIX;
	public static final String IMAGE_PATH;
	public static final String SHAPEFILE_PATH;
	public static final String MENU_FILE;
	public static final String DEFAULT_LAYERS_FILE;

	// Time zone shape files
	public static final String TIMEZONE_SHAPEFILE;
	public static final String TIMEZONE_ID = "TZID";
	public static final String TIMEZONE_UTC = "UTC-offset";

	// State shape files
	public static final String STATE_SHAPEFILE;
	public static final String STATE_ID = "NAME";

	static {
		// The ora.home property takes priority over the current working directory.
		if (System.getProperty("ora.home") != null) {
			WORKING_DIRECTORY = System.getProperty("ora.home");
		} else {
			WORKING_DIRECTORY = System.getProperty("user.dir");
		}

		// For example, with a base of /opt/ora on Unix this gives /opt/ora/include/GisFiles/, and
		// the other paths below extend that.
		GISFILES_PREFIX = WORKING_DIRECTORY + FILE_SEPARATOR + "include" + FILE_SEPARATOR + "GisFiles" + FILE_SEPARATOR;
		IMAGE_PATH = GISFILES_PREFIX + "images" + OraConstants.FILE_SEPARATOR;
		SHAPEFILE_PATH = GISFILES_PREFIX + "shape" + OraConstants.FILE_SEPARATOR;
		MENU_FILE = GISFILES_PREFIX + "xml" + OraConstants.FILE_SEPARATOR + "gis_menus.xml";
		DEFAULT_LAYERS_FILE = GISFILES_PREFIX + "xml" + OraConstants.FILE_SEPARATOR + "default_layers.xml";

		// No file extension is added, so callers get a base name rather than a complete file name.
		TIMEZONE_SHAPEFILE = SHAPEFILE_PATH + "tz" + FILE_SEPARATOR + "tz_world_mp";
		STATE_SHAPEFILE = SHAPEFILE_PATH + "state" + FILE_SEPARATOR + "tl_2012_us_state";

	}

}
