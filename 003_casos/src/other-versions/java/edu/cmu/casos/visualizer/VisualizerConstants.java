/*
 * Collects the visualizer's fixed strings, size thresholds, settings keys and install-relative
 * paths in one static holder. The static block takes WORKING_DIRECTORY from the ora.home system
 * property, or from user.dir when that is unset. The path constants below are then built from it
 * in declaration order, so every path is fixed once, when the class is first initialized.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.OraConstants;

import java.awt.Color;

public class VisualizerConstants {
    /**
     * Built from OraConstants rather than from VISUALIZER_PATH, so it does not depend on the
     * working directory chosen below; callers reach it only through getVisualizerMenuFile.
     */
    private static final String VISUALIZER_MENU_FILE = OraConstants.ORAFILES_PREFIX
            + "xml" + OraConstants.FILE_SEPARATOR + "Visualizer_menus.xml";

    public static final int RUN_LAYOUT_CUTOFF = 500;

    //default names for menu entries
    public static String nodesetSelect = "Select a Nodeset";
    public static String autoNetworkKey = "Automatically Create/Select Network";
    public static String newNodeset = "Create a new Nodeset";

    //Names for the hierarchy level attribute
    public static final String HIERARCHY_LEVEL_ATTRIBUTE_UPPER = "Hierarchy Level";
    public static final String HIERARCHY_LEVEL_ATTRIBUTE_LOWER = "hierarchy level";

    public static final String NODE_COLOR_ATTRIBUTE = "Node Color";
    public static final String LINK_COLOR_ATTRIBUTE = "Link Color";
    /**
     * The leading space lets these be appended right after a name, giving for example "Age Lacks
     * an Attribute value".
     */
    public static final String attributeDoesNotExist = " Lacks an Attribute value";
    public static final String measureDoesNotExist = " Lacks a Measure value";

    public static final int SHOW_LABELS_CUTOFF = 400;
    public static final int SHOW_MOUSEOVERS_CUTOFF = 5000;

    //Constants used to find included files, like plugins, from inside Visualizer
    public final static String separator = System.getProperty("file.separator");
    /**
     * Not final and assigned only in the static block; reassigning it later leaves the path
     * constants unchanged, since they were computed from it at class initialization.
     */
    public static String WORKING_DIRECTORY;

    static {
        //use ora.home if it is set, otherwise the current directory

        if(System.getProperty("ora.home") != null) {
            WORKING_DIRECTORY = System.getProperty("ora.home");
        }
        else {
            WORKING_DIRECTORY = System.getProperty("user.dir");
        }
    }

    /**
     * Must stay below the static block, because Java runs static initializers top to bottom and
     * WORKING_DIRECTORY is only set by then; with ora.home set to /opt/ora and separator "/" this
     * yields "/opt/ora/include/OraFiles/".
     */
    public final static String VISUALIZER_PATH = WORKING_DIRECTORY + separator +
            "include" + separator + "OraFiles" + separator;
    /**
     * VISUALIZER_PATH already ends in a separator and another is added, so with the example above
     * this is "/opt/ora/include/OraFiles//plugins/visualizerlayout/"; IMAGE_PATH is built the same
     * way.
     */
    public final static String PLUGIN_LAYOUT_PATH = VISUALIZER_PATH + separator +
            "plugins" + separator + "visualizerlayout" + separator;
    public final static String IMAGE_PATH = VISUALIZER_PATH + separator +
            "images" + separator + "visualizer" + separator;
    /**
     * IMAGE_PATH already ends in a separator, so "menus" is appended directly and the result also
     * ends in one.
     */
    public final static String MENU_ICONS_FOLDER = IMAGE_PATH + "menus"
            + separator;

    /**
     * Keys for Visualizer settings.
     */
    public static final String BACKGROUND_COLOR_KEY = "Visualizer Background Color";
    public static final String BLACK_AND_WHITE_KEY = "Visualizer Black and White Only";
    static final String BACKGROUND_IMAGE_KEY = "Visualizer Background Image";

    public static final String NODE_SHAPES_KEY = "hasNodeShapes";
    public static final String FONT_SIZE_KEY = "Font Size";
    public static final String NODE_SIZE_KEY = "Node Size";
    public static final String SHOW_LABELS_KEY = "Visualizer Show Labels";
    public static final String SHOW_EDGES_KEY = "Visualizer Show Links";
    public static final String ENTITY_STYLE_KEY = "Visualizer Node Style";
    public static final String SHOW_MOUSE_OVERS_KEY = "Visualizer Show Mouse Overs";
    public static final String SHOW_SELF_LOOPS_KEY = "Self loops";

    /**
     * Named Entity Styles
     */
    public static final String SMALL_ENTITY_STYLE = "small";
    public static final String PIXEL_ENTITY_STYLE = "pixel";
    public static final String IMAGE_ENTITY_STYLE = "image";
    public static final String PIE_ENTITY_STYLE = "pie";
    public static final String MEDIUM_ENTITY_STYLE = "medium";
    public static final String LARGE_ENTITY_STYLE = "large";

    public static final Color COLOR_TO_REPLACE = new Color(255, 0, 192);

    /**
     * Important measures.
     */
    public static final String[] IMPORTANT_MEASURES = new String[]{
            "totalDegreeCentrality",
            "inDegreeCentrality",
            "outDegreeCentrality",
            "betweennessCentrality",
            "closenessCentrality",
            "eigenvectorCentrality",
            "cognitiveDemand",
            "exclusivity",
            "accessRedundancy",
    };

    /**
     * Returns the menu definition path computed at class initialization; VisualizerMenuManager
     * passes it to createMenubar.
     */
    public static String getVisualizerMenuFile() {
        return VisualizerConstants.VISUALIZER_MENU_FILE;
    }
}
