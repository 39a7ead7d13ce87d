package edu.cmu.casos.OraUI;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * General ORA constants.  User directories, etc. and application level variables.
 *
 */
public class OraConstants {

    /**
     * Never load any files
     */
    public static final String LOAD_NONE = "Load No Files";

    /**
     * Load previous workspace
     */
    public static final String LOAD_PREVIOUS_WORKSPACE = "Load Previous Workspace";

    /**
     * Load specified files
     */
    public static final String LOAD_SPECIFIED_FILES = "Load Specified Files";

    /**
     * Only the constants below use system properties; this value is fixed.
     */
    public final static String HOME_URL = "http://www.network-lab.example";
    /**
     * <p/>
     * The file separator. Typically a forward slash or a backslash.
     */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * <p/>
     * The working directory. Directory where the application was run from.
     */
    public static final String WORKING_DIRECTORY = System.getProperty("user.dir") + FILE_SEPARATOR;

    /**
     * <p/>
     * The user's home directory.
     */
    public static final String USER_HOME_DIRECTORY = getUserHome();

    /**
     * Set by the trial start; trial builds cap the size of the data.
     */
    public static boolean IS_TRIAL_VERSION = false;

    /**
     * Whether KML export is offered; the starts set it for their licence profile.
     */
    public static boolean ALLOW_KML_EXPORT = true;

    /**
     * Default name of file that stores preferences
     */
    public final static String PREFERENCES_FILE = ".OraPreferences";

    /**
     * Folder containing ORA's bundled files
     */
    public static final String ORAFILES_PREFIX =
            "include" + FILE_SEPARATOR + "OraFiles" + FILE_SEPARATOR;

    /**
     * Images folder.
     */
    public static final String IMAGE_FOLDER = ORAFILES_PREFIX + "images" + FILE_SEPARATOR;

    /**
     * Menu icons path
     */
    public static final String MENU_ICONS_FOLDER = IMAGE_FOLDER + "menus" + FILE_SEPARATOR;
    
    /**
     * Report icon
     */
    public final static Icon REPORT_ICON = new ImageIcon(IMAGE_FOLDER + "doc.gif");
    public static final Icon SEARCH_ICON = new ImageIcon(IMAGE_FOLDER + "find.png");

    /**
     * Down triangle image
     */
    public static final ImageIcon DOWN_ARROW = new ImageIcon(IMAGE_FOLDER + "Down_Arrow.png");

    /**
     * Chart menu icon
     */
    public static final ImageIcon CHART_ICON = new ImageIcon(IMAGE_FOLDER + "charticon.gif");

    /**
     * Small visualizer icon
     */
    public static final ImageIcon VIZ_ICON = new ImageIcon(IMAGE_FOLDER + "vizicon.gif");

    /**
     * Small visualizer blue icon
     */
    public static final ImageIcon VIZ_BLUE_ICON = new ImageIcon(IMAGE_FOLDER + "vizblueicon.gif");

    /**
     * Binary C/C++ code images
     */
    public static final String ORA_BIN_DIRECTORY = getOraBinDirectory();

    /**
     * <p/>
     * The path of the directory containing the measures definition file.
     */
    public static final String ORA_MEASURES_LOCATION =
            ORAFILES_PREFIX + "xml" + FILE_SEPARATOR;

    public static final String FILE_URI =
            "file:" + FILE_SEPARATOR + FILE_SEPARATOR + FILE_SEPARATOR;

    /**
     * <p/>
     * The path of the directory containing the HTML instruction files.
     */
    public static final String ORA_INSTRUCTIONS_LOCATION =
            FILE_URI + WORKING_DIRECTORY + ORAFILES_PREFIX + "html" + FILE_SEPARATOR;

    /**
     * <p/>
     * The URL of the instructions file.
     */
    public static final String ORA_INSTRUCTIONS_URL =
            ORA_INSTRUCTIONS_LOCATION + "ora_instructions.html";

    /**
     * <p/>
     * The name of the log file.
     */
    public static final String LOG_FILE_NAME =
            ORAFILES_PREFIX + "xml" + FILE_SEPARATOR + "ora_log.txt";

    /* *************** Files *************** */
    public static final String SPLASH_SCREEN_IMG_LOCATION =
            IMAGE_FOLDER + "ORA-splash-screen.png";

    public static final String HELP_FILE =
            ORA_INSTRUCTIONS_LOCATION + "ora_help.html";

    /* *************** Preferences ******************* */
    public static final String DEFAULT_PROJECT_NAME =
            USER_HOME_DIRECTORY + FILE_SEPARATOR + ".oraProject.ows";

    /* ********************* File locations ******************** */
    public static final String METAMATRIX_EDITOR_INSTRUCTIONS_URL =
            ORA_INSTRUCTIONS_LOCATION + "Matrix Editor Tutorial.html";

    /**
     * <p/>
     * The name of the file that stores the last used files.
     */
    public static final String PREFERRED_FILES =
            USER_HOME_DIRECTORY + FILE_SEPARATOR + ".oraPreferredFiles.ows";

    /**
     * <p/>
     * The name of the file that stores the preferences.
     */
    public static final String PROPERTIES =
            ORAFILES_PREFIX + "xml" + FILE_SEPARATOR + "ora.properties";

    /**
     * ORA_BIN_DIRECTORY already ends with a separator, so the executable name is appended
     * directly.
     */
    public static final String POWERPOINT_CONVERTER_EXE =
            ORA_BIN_DIRECTORY + "html_to_ppt_converter.exe";

    /**
     * The template to use when converting HTML to powerpoint
     */
    public static final String POWERPOINT_CONVERTER_TEMPLATE =
            ORAFILES_PREFIX + FILE_SEPARATOR + "metadata" + FILE_SEPARATOR + "ppt_template.potx";

    /**
     * Directory where all flash chart files are located
     */
    public static String FLASH_CHARTS_SOURCE_DIRECTORY = ORAFILES_PREFIX + "charts";
    
    /**
     * JavaScript source file to support flash charts
     */
    public static final String FLASH_CHARTS_SOURCE_JAVA_SCRIPT_CLASS = FLASH_CHARTS_SOURCE_DIRECTORY + FILE_SEPARATOR + "FusionCharts.js";
    
    /**
     * The name of the file that contains the measures definitions.
     */
    private static String ORA_MEASURES_DEFINITION_FILE =
            ORA_MEASURES_LOCATION + "ora_xml_measures.xml";

    /**
     * <p/>
     * Returns the home directory of the user.
     *
     * @return the home directory of the user.
     */
    public static String getUserHome() {
        // On Windows Vista the USERPROFILE environment variable is used instead of user.home
        if (System.getProperty("os.name").equals("Windows Vista")) {
            // Can return null if USERPROFILE is unset, which then appears as "null" inside the
            // home-based paths built above.
            return System.getenv("USERPROFILE");
        } else {
            return System.getProperty("user.home");
        }
    }

    /**
     * <p/>
     * Returns the path of the file defining the measures.
     *
     * @return the path of the file defining the measures.
     */
    public static String getMeasuresFileLocation() {
        return ORA_MEASURES_DEFINITION_FILE;
    }

    /**
     * Sets the path of the file defining the measures.
     *
     * @param location the path of the file defining the measures.
     */
    public static void setMeasuresFileLocation(String location) {
        ORA_MEASURES_DEFINITION_FILE = location;
    }

    /**
     * Tries the library under ORA home first and falls back to the working directory. A failure is
     * printed and not rethrown, so callers get no signal that native code is missing.
     */
    public static void loadOraJNILibrary() {
        try {
            String current_loc = System.getProperty("user.dir");
            String ora_home = getOraHome();
            String lib_name = System.mapLibraryName("ora_jni");
            // ORA_BIN_DIRECTORY already ends with a separator, so the resulting path has a doubled
            // separator before the library name.
            String lib_loc = ORA_BIN_DIRECTORY + FILE_SEPARATOR + lib_name;
            if (ora_home != null) {
                try {
                    System.load(ora_home + FILE_SEPARATOR + lib_loc);
                } catch (UnsatisfiedLinkError e) {
                    System.load(current_loc + FILE_SEPARATOR + lib_loc);
                }
            } else {
                System.load(current_loc + FILE_SEPARATOR + lib_loc);
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * <p/>
     * Provides the directory containing the compiled C/C++ code, as well as
     * the complied R code and any other Shared Objects.
     *
     * @return the System's directory containing the compiled C/C++ and R
     *         code.
     */
    public static final String getOraBinDirectory() {
        // Produces a relative path such as "include/OraFiles/bin/linux64/".
        String ora_bin = ORAFILES_PREFIX + "bin" + FILE_SEPARATOR;
        if (isWindows()) {
            ora_bin += "win";
        } else if (isUnix()) {
            ora_bin += "linux";
        } else {
            // On an unknown OS, such as one that reports "mac", only the bitness is appended, e.g.
            // ".../bin/64/".
            System.err.println("No bin directory exists for the current operating system: " + System.getProperty("os.name"));
        }

        // A 64-bit check failure means 32-bit, so exactly one of the two suffixes is always
        // appended.
        if (is32Bit()) {
            ora_bin += "32";
        } else if (is64Bit()) {
            ora_bin += "64";
        }
        ora_bin += FILE_SEPARATOR;
        return ora_bin;
    }

    private static boolean isWindows() {

        String os = System.getProperty("os.name").toLowerCase();
        // windows
        return (os.indexOf("win") >= 0);

    }

    public static boolean isMac() {

        String os = System.getProperty("os.name").toLowerCase();
        // Mac
        return (os.indexOf("mac") >= 0);

    }

    /**
     * Matches names containing "nix" or "nux", such as "Linux" and "Unix"; it does not match "Mac
     * OS X".
     */
    private static boolean isUnix() {

        String os = System.getProperty("os.name").toLowerCase();
        // linux or unix
        return (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0);

    }

    private static boolean is64Bit() {
        String arch = System.getProperty("os.arch").toLowerCase();
        // Any architecture name containing "64" counts, e.g. "amd64" and "x86_64".
        return arch.indexOf("64") >= 0;
    }

    private static boolean is32Bit() {
        return !is64Bit();
    }

    /**
     * <p/>
     * Returns a filename relative to the ORA Home directory. If ORA Home is not
     * set, then simply returns the given fileName.
     *
     * @param fileName File name to retrieve
     * @return A file name relative to ORA Home, if available.
     */
    public static String getFilename(String fileName) {
        String oraHome = getOraHome();
        if (oraHome != null) {
            return oraHome + FILE_SEPARATOR + fileName;
        } else {
            return fileName;
        }
    }

    /**
     * <p/>
     * The location of ORA, from the "ora.home" system property or else the
     * ORA_HOME environment variable.
     */
    public static String getOraHome() {
        // The system property takes precedence over the ORA_HOME environment variable. The result
        // is null if neither is set.
        String oraHome = System.getProperty("ora.home");
        if (oraHome == null) {
            oraHome = System.getenv("ORA_HOME");
        }
        return oraHome;
    }

    /**
     * Preferences that ORA looks for in its preferences file to customize the interface and the application behavior.
     */
    public static enum Preference implements IPreference {
        RESTORE_WORKSPACE("Restore Workspace", "Restore workspace",
                "Determines how to restore the ORA workspace upon startup.", String.class),

        PARTIAL_LOAD_MINIMUM("partialLoadMinimum", "Partial load minimum",
                "Only load headers when loading at least this many meta-networks:", Integer.class, 500),

        ENABLE_TOOL_TIPS("enableToolTips", "Enable tooltips",
                "Enable the use of tooltips throughout ORA.", Boolean.class, true),

        RESTORE_DOCKING_WINDOW_LAYOUT("restoreDockingWindowLayout", "Restore docking window layout",
                "Restore docking window layout", Boolean.class, false),
        SCREEN_RESOLUTION_WIDTH("screenResolutionWidth", "Screen Resolution width",
                "User's screen resolution", Integer.class),
        SCREEN_RESOLUTION_HEIGHT("screenResolutionHeight", "Screen Resolution Height",
                "User's screen resolution", Integer.class),
        LOOK_AND_FEEL("lookAndFeel", "Look and Feel Classname",
                "Look and Feel of the application.", String.class, UIManager.getSystemLookAndFeelClassName()),

        APPLICATION_BACKGROUND_COLOR("backgroundColor", "Application Background Color",
                "The background color of the application.", Color.class, new Color(218, 226, 236)),

        LARGE_TOOLBAR_ICONS("largeToolbarIcons", "Large toolbar icons",
                "Use large toolbar icons in the main interface.", Boolean.class, false),

        FONT_NAME("oraFontName", "Font name",
                "Font name used in the main user interface", String.class),

        FONT_SIZE("oraFontSize", "Font size",
                "Font size used in the main interface", Integer.class),

        FONT_STYLE("oraFontStyle", "Font style",
                "Font style used in the main interface", Integer.class),

        REPORTS_HEADER_TEXT("reportHeaderText", "Report header text",
                "Text to appear in the header of each report.", String.class, ""),
        REPORTS_FOOTER_TEXT("reportFooterText", "Report footer text",
                "Text to appear in the footer of each report.", String.class, ""),
        REPORTS_PRECISION("reportDecimalPrecision", "Report decimal precision",
                "The number of decimal places to use in numbers.", Integer.class, 3),
        REPORTS_DECIMAL_FORMAT("reportDecimalFormat", "Report decimal format",
                "<html>Choose how to display floating point numbers:<br><ul><li>Fixed format " +
                "(e.g. 41.6240)<li>Scientific format (e.g. 4.16240e+001) notation.", String.class, "Fixed"),
        REPORTS_ENABLE_FLASH_CHARTS("reportEnableFlashCharts", "Enable Flash charts",
                "Whether or not to use Flash charts (animated) in HTML report output.",
                Boolean.class, false),

        DYNETML_LOAD_SOURCES("dynetmlLoadSources", "Load DyNetML sources",
                "Load node and link source information from DyNetML files.", Boolean.class, true),

        DYNETML_LOAD_EDGE_PROPERTIES("dynetmlLoadEdgeProperties", "Load DyNetML link properties",
                "Load link properties from DyNetML files.", Boolean.class, true),

        DYNETML_LOAD_NODE_PROPERTIES("dynetmlLoadNodeProperties", "Load DyNetML node properties",
                "Load node properties from DyNetML files.", Boolean.class, true),

        DYNETML_LOAD_NETWORKS("dynetmlLoadNetworks", "Load DyNetML networks",
                "Load networks from DyNetML files.", Boolean.class, true),

        DATASET_TOOL_BAR("datasetToolbar", "Dataset ToolBar Commands",
                "", String.class, ""),

        MEASURES_ONLY_FAST("measuresOnlyFast", "Use only fast measures",
                "Use only fast measures in charts and reports.", Boolean.class, false),

        MEASURES_NO_SLOW("measuresNoSlow", "Do not use slow measures",
                "Do not use any slow measures in charts and reports.", Boolean.class, false),

        MEASURES_PERCENTAGE_SCALE("measuresPercentageScale", "Scale measures by percentage (like UCINET)",
                "Scale measure values by percentage rather than fraction.", Boolean.class, false);


        /**
         * The key is the name stored in the preferences file; name is the label shown to the user.
         */
        private final String key;
        private final String name;
        private final String description;
        private final Class<?> type;
        private final Object defaultValue;

        private Preference(String key, String name, String description, Class<?> type) {
            // Preferences declared without a default get null, so readers of these entries must
            // handle a missing value.
            this(key, name, description, type, null);
        }

        private Preference(String key, String name, String description, Class<?> type, Object defaultValue) {
            this.key = key;
            this.name = name;
            this.description = description;
            this.type = type;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Class<?> getType() {
            return type;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    public static interface IPreference {
        String getKey();

        Class<?> getType();

        Object getDefaultValue();
    }

}
