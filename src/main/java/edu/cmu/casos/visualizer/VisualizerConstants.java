/*
 * Holds shared settings for the visualizer: property keys, entity style names, display cutoffs,
 * number formats and file paths. A static block picks the working directory from the "ora.home"
 * system property, falling back to "user.dir", and builds the folder paths from it in order:
 * VISUALIZER_PATH first, then the plugin, image and menu-icon paths inside it. Several fields are
 * public and non-final, so any code can change them at run time.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.ora.OraConstants;

import java.awt.Color;
import java.text.DecimalFormat;

/**
 * Constants used by the Visualizer package.
 * 
 *
 */
public class VisualizerConstants {

    /**
     * Resolved once, when the class loads, from the OraConstants prefix and separator;
     * getVisualizerMenuFile only hands this value back.
     */
    private static final String VISUALIZER_MENU_FILE = OraConstants.ORAFILES_PREFIX+"xml"+OraConstants.FILE_SEPARATOR+"Visualizer_menus.xml";
	
	public enum LabelNotation {
		None, Decimal, Scientific
	}; 
		
	/**
	 * Starts as None and, being a public static field, is one value shared by every reader.
	 */
	public static LabelNotation notation = LabelNotation.None;
	/**
	 * One integer digit, up to four fraction digits and an exponent, e.g. 12345 formats as
	 * "1.2345E4".
	 */
	public static DecimalFormat scientificFormat = new DecimalFormat("0.####E0");
	/**
	 * Always two decimal places and at least one integer digit, e.g. 3.14159 gives "3.14" and 0.5
	 * gives "0.50".
	 */
	public static DecimalFormat decimalFormat = new DecimalFormat("####0.00");
	
	public static final int RUN_LAYOUT_CUTOFF = 500;
	
	public static String nodesetSelect = "Select a Nodeset";
	public static String autoNetworkKey = "Automatically Create/Select Network";
	public static String newNodeset = "Create a new Nodeset";
	
    public static final String HIERARCHY_LEVEL_ATTRIBUTE_UPPER = "Hierarchy Level";
    public static final String HIERARCHY_LEVEL_ATTRIBUTE_LOWER = "hierarchy level";
    public static final String NODE_COLOR_ATTRIBUTE = "Node Color";
    public static final String NODE_SIZE_ATTRIBUTE = "Node Size";
    public static final String LINK_COLOR_ATTRIBUTE = "Link Color"; 
    public static final String attributeDoesNotExist = " Lacks an Attribute value"; 
    public static final String measureDoesNotExist = " Lacks a Measure value";

	public static final int SHOW_LABELS_CUTOFF = 400;
	public static final int SHOW_MOUSEOVERS_CUTOFF = 5000;
	/**
	 * Taken from the platform so the paths built below use the local separator.
	 */
	public static final String separator = System.getProperty("file.separator");

	public static String WORKING_DIRECTORY; 
	public static String[] gisActions = {"Geospatial Networks"};
	
	public static final String VISUALIZER_PATH;
	public static final String PLUGIN_LAYOUT_PATH;
	public static final String IMAGE_PATH;
	public static final String MENU_ICONS_FOLDER;

	public static final String BACKGROUND_COLOR_KEY = "Visualizer Background Color";
	public static final String BLACK_AND_WHITE_KEY = "Visualizer Black and White Only";
	static final String BACKGROUND_IMAGE_KEY = "Visualizer Background Image";
	public static final String NODE_SHAPES_KEY = "hasNodeShapes";
	public static final String FONT_SIZE_KEY = "Font Size";
	public static final String LINK_WIDTH_KEY = "Link Width";	
	public static final String NODE_SIZE_KEY = "Node Size";
	public static final String SHOW_LABELS_KEY = "Visualizer Show Labels";
	public static final String SHOW_EDGES_KEY = "Visualizer Show Links";
	public static final String ENTITY_STYLE_KEY = "Visualizer Node Style";
	public static final String SHOW_MOUSE_OVERS_KEY = "Visualizer Show Mouse Overs";
    public static final String SHOW_SELF_LOOPS_KEY = "Self loops";
		
	public static final String SMALL_ENTITY_STYLE = "small";
	public static final String PIXEL_ENTITY_STYLE = "pixel";
	public static final String IMAGE_ENTITY_STYLE = "image";
	public static final String PIE_ENTITY_STYLE = "pie";
	
	public static final String MEDIUM_ENTITY_STYLE = "medium";
	public static final String LARGE_ENTITY_STYLE = "large";
	public static final Color COLOR_TO_REPLACE = new Color(255, 0, 192);
	
    /**
     * Runs once at class load; WORKING_DIRECTORY must be set first because every final path below
     * derives from it, and each final must be assigned exactly once here.
     */
    static
    {
		if (System.getProperty("ora.home") != null)
			WORKING_DIRECTORY = System.getProperty("ora.home");
		else
			WORKING_DIRECTORY = System.getProperty("user.dir");

		VISUALIZER_PATH = WORKING_DIRECTORY + separator + "include" + 
						separator + "OraFiles" + separator;
		// Nested under VISUALIZER_PATH, so it must be assigned after that field.
		PLUGIN_LAYOUT_PATH = VISUALIZER_PATH + separator + "plugins" +
							separator + "visualizerlayout" + separator;
		IMAGE_PATH = VISUALIZER_PATH + separator + "images" +
							separator + "visualizer" + separator;
		// Built from IMAGE_PATH, so it comes last.
		MENU_ICONS_FOLDER = IMAGE_PATH + "menus" + separator;		    
    }

    static public String getVisualizerMenuFile() {
    	return VISUALIZER_MENU_FILE;
    }
}
