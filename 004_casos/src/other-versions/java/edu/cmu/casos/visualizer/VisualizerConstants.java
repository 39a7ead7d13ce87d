/*
 * Holds the visualizer's shared property keys, missing-value markers, style names, cutoffs and
 * install paths as static constants. The static block resolves the working directory from the
 * ora.home system property, falling back to user.dir. It then derives the visualizer,
 * plugin-layout, image and menu-icon folders by appending segments joined with the platform file
 * separator, so each derived path ends in a separator.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.OraConstants;

import java.awt.Color;

/**
 * Preferences for the Network Visualizer
 */
public class VisualizerConstants {

	public static final String HIERARCHY_LEVEL_ATTRIBUTE_UPPER = "Hierarchy Level";
	public static final String HIERARCHY_LEVEL_ATTRIBUTE_LOWER = "hierarchy level";
	public static final String NODE_COLOR_ATTRIBUTE = "Node Color";
    public static final String LINK_COLOR_ATTRIBUTE = "Link Color";
    public static final String IMAGE_FOLDER_PROPERTY = "Image Folder";
    /**
     * Both markers begin with a space. VisualizationController compares map keys against them to
     * find entries for nodes that lack an attribute or measure value.
     */
    public final static String attributeDoesNotExist = " Lacks an Attribute value";
    public final static String measureDoesNotExist = " Lacks a Measure value";
    public static final int SHOW_LABELS_CUTOFF = 400;
    public static final int SHOW_MOUSEOVERS_CUTOFF = 5000;
    public final static String separator = System.getProperty("file.separator");
    /**
     * This is not final, unlike the other paths. Reassigning it later does not change the paths
     * already derived from it in the static block.
     */
    public static String WORKING_DIRECTORY;
    public final static String USER_HOME_DIRECTORY;
    public final static String VISUALIZER_PATH;
    public final static String PLUGIN_LAYOUT_PATH;
    public final static String IMAGE_PATH;
    public final static String MENU_ICONS_FOLDER;
    public final static String BACKGROUND_COLOR_KEY = "Visualizer Background Color";
    public final static String BLACK_AND_WHITE_KEY = "Visualizer Black and White Only";
    final static String BACKGROUND_IMAGE_KEY = "Visualizer Background Image";
    public final static String NODE_SHAPES_KEY = "hasNodeShapes";
    public final static String FONT_SIZE_KEY = "Font Size";
    public final static String NODE_SIZE_KEY = "Node Size";
    public final static String SHOW_LABELS_KEY = "Visualizer Show Labels";
    public final static String SHOW_EDGES_KEY = "Visualizer Show Links";
    public final static String ENTITY_STYLE_KEY = "Visualizer Node Style";
    public final static String SHOW_MOUSE_OVERS_KEY = "Visualizer Show Mouse Overs";
    public static final String SHOW_SELF_LOOPS_KEY = "Self loops";
    public final static String SMALL_ENTITY_STYLE = "small";
    public final static String PIXEL_ENTITY_STYLE = "pixel";
    public final static String IMAGE_ENTITY_STYLE = "image";
    public final static String MEDIUM_ENTITY_STYLE = "medium";
    public final static String LARGE_ENTITY_STYLE = "large";
    public final static Color COLOR_TO_REPLACE = new Color(255, 0, 192);

    static {
        // ora.home takes priority over the process's current directory.
        if (System.getProperty("ora.home") != null) {
            WORKING_DIRECTORY = System.getProperty("ora.home");
        } else {
            WORKING_DIRECTORY = System.getProperty("user.dir");
        }
        USER_HOME_DIRECTORY = OraConstants.USER_HOME_DIRECTORY;
        // For example, a working directory of /opt/ora on a system that uses / gives
        // /opt/ora/include/OraFiles/.
        VISUALIZER_PATH = WORKING_DIRECTORY + separator + "include" + separator + "OraFiles" + separator;
        PLUGIN_LAYOUT_PATH = VISUALIZER_PATH + separator + "plugins" + separator + "visualizerlayout" + separator;
        IMAGE_PATH = VISUALIZER_PATH + separator + "images/visualizer" + separator;
        // Derived from IMAGE_PATH, so it depends on the order of assignments in this block.
        MENU_ICONS_FOLDER = IMAGE_PATH + "menus" + separator;
    }
}
