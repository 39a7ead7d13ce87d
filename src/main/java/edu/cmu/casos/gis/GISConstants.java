/*
 * Builds fixed file paths for the GIS resources under a working directory, which is the ora.home
 * system property when set and user.dir otherwise, and names attribute columns used with the
 * bundled shapefiles. The static block runs before GISFILES_PREFIX is initialized because Java
 * runs static initializers in source order and the block comes first. Shapefile gives each bundled
 * shapefile a display name and its full path.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.ora.OraConstants;

public class GISConstants {

	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	/**
	 * Not final, but every path constant below is computed from it once at class load, so
	 * reassigning it later changes none of them.
	 */
	public static String WORKING_DIRECTORY;
	static {
        if (System.getProperty("ora.home")!=null) {
            WORKING_DIRECTORY = System.getProperty("ora.home");
        } else {
            WORKING_DIRECTORY = System.getProperty("user.dir");
        }
    }

    /**
	 * The path to the file directory containing the GIS files
	 */
	public static final String GISFILES_PREFIX = WORKING_DIRECTORY +
			FILE_SEPARATOR + "include" + FILE_SEPARATOR + "GisFiles" + FILE_SEPARATOR;

	/**
	 * The path to the location of GIS resource images
	 */
	public static final String IMAGE_PATH = GISFILES_PREFIX + "images"
			+ OraConstants.FILE_SEPARATOR;
	
	
	/**
	 * The path to the GIS shape files
	 */
	public static final String SHAPEFILE_PATH = GISFILES_PREFIX + "shape" + OraConstants.FILE_SEPARATOR;
	

	/**
	 * The path to the GIS menu description file
	 */
	public static final String MENU_FILE = GISFILES_PREFIX + "xml"
			+ OraConstants.FILE_SEPARATOR + "gis_menus.xml";

	public static final String DEFAULT_LAYERS_FILE = GISFILES_PREFIX + "xml"
			+ OraConstants.FILE_SEPARATOR + "default_layers.xml";
	
	public static final String ZIP_FILE = GISFILES_PREFIX + "ZipDatabase.csv";

	/**
	 * These paths carry no .shp extension, unlike Shapefile.getLocation, whose file names include
	 * it.
	 */
	public static final String TIMEZONE_SHAPEFILE = SHAPEFILE_PATH + "tz" + FILE_SEPARATOR + "tz_world_mp";
	public static final String TIMEZONE_ID = "TZID";
	public static final String TIMEZONE_UTC = "UTC-offset";

	public static final String STATE_SHAPEFILE = SHAPEFILE_PATH + "state" +
			FILE_SEPARATOR + "tl_2012_us_state";
	public static final String STATE_ID = "NAME";

	public static final String COUNTRY_SHAPEFILE = SHAPEFILE_PATH + "ne_50m_admin_0_countries";
	public static final String COUNTRY_ID = "ADMIN";

	public enum Shapefile {

		COUNTRIES("Countries", "", "ne_50m_admin_0_countries.shp"), 
		USSTATES("US States", "state", "tl_2012_us_state.shp"), 
		TIMEZONES("Timezones", "tz", "tz_world_mp.shp");

		private final String name, directory, filename;

		private Shapefile(String name, String directory, String filename) {
			this.name = name;
			this.directory = directory;
			this.filename = filename;
		}

		public String getName() {
			return name;
		}
		/**
		 * An empty or null directory puts the file straight under SHAPEFILE_PATH: COUNTRIES gives
		 * SHAPEFILE_PATH plus ne_50m_admin_0_countries.shp, while USSTATES gives SHAPEFILE_PATH
		 * plus state, a separator and tl_2012_us_state.shp.
		 */
		public String getLocation() {
			return directory == null || directory.length() == 0 ?
					SHAPEFILE_PATH + filename :
					SHAPEFILE_PATH + directory + FILE_SEPARATOR + filename;
		}
	}

}
