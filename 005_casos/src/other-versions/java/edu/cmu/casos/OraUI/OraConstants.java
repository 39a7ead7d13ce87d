/*
 * Collects the application's fixed strings, file locations, platform checks and typed preference
 * definitions in one static holder. When the class loads, the working directory comes from the
 * ora.home property or else from the current directory. The bundled-resource paths under
 * include/OraFiles are then built from it by concatenation, so fields initialize in textual order
 * and later ones read earlier ones. getOraHome, setOraHome and getFilename read and write ora.home
 * at run time, but paths built at class load do not follow those later changes.
 */
package edu.cmu.casos.OraUI;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class OraConstants {

    public static final String LOAD_NONE = "Load No Files";
    public static final String LOAD_PREVIOUS_WORKSPACE = "Load Previous Workspace";
    public static final String LOAD_SPECIFIED_FILES = "Load Specified Files";
    public static final String HOME_URL = "http://www.netsci-lab.example";

    // File separator
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    // Current working directory
    public static String WORKING_DIRECTORY = null;
    static {
        // ora.home is checked first, so a value passed with -Dora.home overrides the launch
        // directory; unlike getOraHome, this block does not consult the ORA_HOME environment
        // variable.
        if (System.getProperty("ora.home") != null) {
            WORKING_DIRECTORY = System.getProperty("ora.home");
        } else {
            WORKING_DIRECTORY = System.getProperty("user.dir");
        }
    }

    /**
     * Gives the home directory used for per-user files such as DEFAULT_PROJECT_NAME and
     * PREFERRED_FILES. Only an os.name exactly equal to Windows Vista reads the USERPROFILE
     * environment variable; every other system, other Windows versions included, uses the
     * user.home property.
     */
    public static String getUserHome() {
        String operatingSystem = System.getProperty("os.name");
        if (operatingSystem.equals("Windows Vista")) {
            return System.getenv("USERPROFILE");
        } else {
            return System.getProperty("user.home");
        }
    }
    // User's home directory
    public static final String USER_HOME_DIRECTORY = getUserHome();

    public static final String PREFERENCES_FILE = ".OraPreferences";

    //whether this is trial version
    public static boolean IS_TRIAL_VERSION = false;
    //maximum number of nodes for any single nodeset
    public static final int TRIAL_VERSION_MAX_NODES_PER_NODESET = 1000;

    // Files prefix
    public static final String ORAFILES_PREFIX = WORKING_DIRECTORY + FILE_SEPARATOR + "include" + FILE_SEPARATOR + "OraFiles" + FILE_SEPARATOR;

    // The location of the ORA images
    public static final String IMAGE_FOLDER = ORAFILES_PREFIX + "images" + FILE_SEPARATOR;
    public static final String MENU_ICONS_FOLDER = IMAGE_FOLDER + "menus" + FILE_SEPARATOR;

    /**
     * ImageIcon reads these files when the class initializes, and the paths rest on
     * WORKING_DIRECTORY, so launching from another directory without ora.home gives icons with no
     * image instead of an exception.
     */
    public static final Icon REPORT_ICON = new ImageIcon(IMAGE_FOLDER + "doc.gif");
    public static final Icon SEARCH_ICON = new ImageIcon(IMAGE_FOLDER + "find.png");

    public static final ImageIcon DOWN_ARROW = new javax.swing.ImageIcon(IMAGE_FOLDER + "Down_Arrow.png");
    public static final ImageIcon CHART_ICON = new javax.swing.ImageIcon(IMAGE_FOLDER + "charticon.gif");
    public static final ImageIcon VIZ_ICON = new javax.swing.ImageIcon(IMAGE_FOLDER + "vizicon.gif");
    public static final ImageIcon VIZ_BLUE_ICON = new javax.swing.ImageIcon(IMAGE_FOLDER + "vizblueicon.gif");

    // Location of the native libraries and executables for the current platform
    public static final String ORA_BIN_DIRECTORY = getOraBinDirectory();

    public static final String IMAGE_FOLDER_PROPERTY = "Image Folder";

    public static final String ORA_MEASURES_LOCATION = ORAFILES_PREFIX + "xml" + FILE_SEPARATOR;
    public static final String FILE_URI = "file:" + FILE_SEPARATOR + FILE_SEPARATOR + FILE_SEPARATOR;
    public static final String ORA_INSTRUCTIONS_LOCATION = FILE_URI + ORAFILES_PREFIX + "html" + FILE_SEPARATOR;
    public static final String ORA_INSTRUCTIONS_URL = ORA_INSTRUCTIONS_LOCATION + "ora_instructions.html";
    public static final String LOG_FILE_NAME = ORAFILES_PREFIX + "xml" + FILE_SEPARATOR + "ora_log.txt";
    public static final String SPLASH_SCREEN_IMG_LOCATION = IMAGE_FOLDER + "ORA-splash-screen.png";
    public static final String HELP_FILE = ORA_INSTRUCTIONS_LOCATION + "ora_help.html";
    /**
     * Per-user project and preferred-file paths sit directly in the directory from getUserHome,
     * not under the install tree.
     */
    public static final String DEFAULT_PROJECT_NAME = USER_HOME_DIRECTORY + FILE_SEPARATOR + ".oraProject.ows";

    public static final String METAMATRIX_EDITOR_INSTRUCTIONS_URL = ORA_INSTRUCTIONS_LOCATION + "Matrix Editor Tutorial.html";
    public static final String METAMATRIX_IMAGE_FOLDER_PROPERTY = "Image Folder";
    public static final String PREFERRED_FILES = USER_HOME_DIRECTORY + FILE_SEPARATOR + ".oraPreferredFiles.ows";
    public static final String PROPERTIES = ORAFILES_PREFIX + "xml" + FILE_SEPARATOR + "ora.properties";

    /**
     * ORA_BIN_DIRECTORY already ends with a separator, so the executable names attach directly.
     */
    public static final String ORA_BATCHMODE_EXE = ORA_BIN_DIRECTORY + "Ora.exe";
    public static final String CONSTRUCT_BATCHMODE_EXE = ORA_BIN_DIRECTORY + "Construct.exe";

    /**
     * This field is not final, but FLASH_CHARTS_SOURCE_JAVA_SCRIPT_CLASS copies its value once at
     * class load, so reassigning it later leaves that script path unchanged.
     */
    public static String FLASH_CHARTS_SOURCE_DIRECTORY = ORAFILES_PREFIX + "charts";
    public static final String FLASH_CHARTS_SOURCE_JAVA_SCRIPT_CLASS = OraConstants.FLASH_CHARTS_SOURCE_DIRECTORY + FILE_SEPARATOR + "FusionCharts.js";

    /**
     * Names read by getOraHome: the system property wins and the environment variable is the
     * fallback.
     */
    private static String ORA_HOME_ENVIRONMENT_VARIABLE = "ORA_HOME";
    private static String ORA_HOME_PROPERTY_KEY = "ora.home";

    /**
     * Builds ORAFILES_PREFIX, then bin, then an OS folder, then a bit width, then a separator; for
     * example Windows with os.arch amd64 gives .../include/OraFiles/bin/win64/. It runs during
     * static init for ORA_BIN_DIRECTORY, which works because ORAFILES_PREFIX is declared earlier.
     * Windows is tested before the Unix names and Mac.
     */
    public static final String getOraBinDirectory() {
        String directory = ORAFILES_PREFIX + "bin" + FILE_SEPARATOR;
        if (isWindows()) {
            directory += "win";
        } else if (isUnix()) {
            directory += "linux";
        } else if (isMac()) {
            directory += "mac";
        } else {
            // An unrecognized OS only gets a message on standard error and no folder name, so the
            // path ends in bin followed directly by 32 or 64.
            System.err.println("No bin directory exists for the current operating system: " + System.getProperty("os.name"));
        }

        // is32Bit is the negation of is64Bit, so exactly one suffix is appended on every platform.
        if (is32Bit()) {
            directory += "32";
        } else if (is64Bit()) {
            directory += "64";
        }

        directory += FILE_SEPARATOR;
        return directory;
    }

    /**
     * Private, so callers reach the measures file only through getMeasuresFileLocation.
     */
    private static String ORA_MEASURES_DEFINITION_FILE = ORA_MEASURES_LOCATION + "ora_xml_measures.xml";

    public static String getMeasuresFileLocation() {
        return ORA_MEASURES_DEFINITION_FILE;
    }

    /**
     * Loads the ora_jni native library from the platform bin directory, with System.mapLibraryName
     * supplying the platform file name, such as ora_jni.dll on Windows or libora_jni.so on Linux.
     * A link failure is printed and swallowed, so the method returns normally whether or not the
     * library loaded.
     */
    public static void loadOraJNILibrary() {
        try {
            String currentWorkingDirectory = System.getProperty("user.dir");
            String oraHomeProperty = OraConstants.getOraHome();

            String libraryName = System.mapLibraryName("ora_jni");
            System.load(OraConstants.ORA_BIN_DIRECTORY + FILE_SEPARATOR + libraryName);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }



    /**
     * Each OS check is a case-insensitive substring test on os.name; for example Windows 10
     * matches win and Mac OS X matches os x.
     */
    public static boolean isWindows() {
        return (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0);
    }

    public static boolean isMac() {
        return (System.getProperty("os.name").toLowerCase().indexOf("os x") >= 0);
    }

    public static boolean isUnix() {
        String osName = System.getProperty("os.name").toLowerCase();
        return (osName.indexOf("nix") >= 0 || osName.indexOf("nux") >= 0);
    }

    /**
     * Any os.arch containing 64, such as amd64 or x86_64, counts as 64-bit; everything else is
     * treated as 32-bit.
     */
    private static boolean is64Bit() {
        return (System.getProperty("os.arch").toLowerCase().indexOf("64") >= 0);
    }

    private static boolean is32Bit() {
        return !is64Bit();
    }

    /**
     * Each constant bundles a storage key, a label shown to users, a description, a value type and
     * an optional default.
     */
    public enum Preference implements IPreference {
        RESTORE_WORKSPACE("Restore Workspace", "Restore workspace", "Determines how to restore the ORA-NetScenes workspace upon startup.", String.class),
        PARTIAL_LOAD_MINIMUM("partialLoadMinimum", "Partial load minimum", "Only load headers when loading at least this many meta-networks:", Integer.class, 500),
        ENABLE_TOOL_TIPS("enableToolTips", "Enable tooltips", "Enable the use of tooltips throughout ORA-NetScenes.", Boolean.class, true),
        RESTORE_DOCKING_WINDOW_LAYOUT("restoreDockingWindowLayout", "Restore docking window layout", "Restore docking window layout", Boolean.class, false),
        SCREEN_RESOLUTION_WIDTH("screenResolutionWidth", "Screen Resolution width", "User's screen resolution", Integer.class),
        SCREEN_RESOLUTION_HEIGHT("screenResolutionHeight", "Screen Resolution Height", "User's screen resolution", Integer.class),
        /**
         * Evaluated once when the enum initializes, so the default is the look and feel of the
         * platform the program runs on.
         */
        LOOK_AND_FEEL("lookAndFeel", "Look and Feel Classname", "Look and Feel of the application.", String.class, UIManager.getSystemLookAndFeelClassName()),
        APPLICATION_BACKGROUND_COLOR("backgroundColor", "Application Background Color", "The background color of the application.", Color.class, new Color(218, 226, 236)),
        LARGE_TOOLBAR_ICONS("largeToolbarIcons", "Large toolbar icons", "Use large toolbar icons in the main interface.", Boolean.class, false),
        FONT_NAME("oraFontName", "Font name", "Font name used in the main user interface", String.class),
        FONT_SIZE("oraFontSize", "Font size", "Font size used in the main interface", Integer.class),
        FONT_STYLE("oraFontStyle", "Font style", "Font style used in the main interface", Integer.class),

        REPORTS_HEADER_TEXT("reportHeaderText", "Report header text", "Text to appear in the header of each report.", String.class, ""),
        REPORTS_FOOTER_TEXT("reportFooterText", "Report footer text", "Text to appear in the footer of each report.", String.class, ""),
        REPORTS_PRECISION("reportDecimalPrecision", "Report decimal precision", "The number of decimal places to use in numbers.", Integer.class, 3),
        REPORTS_ENABLE_FLASH_CHARTS("reportEnableFlashCharts", "Enable Flash charts", "Whether or not to use Flash charts (animated) in HTML report output.", Boolean.class, false),
        DYNETML_LOAD_SOURCES("dynetmlLoadSources", "Load DyNetML sources", "Load node and link source information from DyNetML files.", Boolean.class, true),
        DYNETML_LOAD_EDGE_PROPERTIES("dynetmlLoadEdgeProperties", "Load DyNetML link properties", "Load link properties from DyNetML files.", Boolean.class, true),
        DYNETML_LOAD_PROPERTIES("dynetmlLoadProperties", "Load DyNetML properties", "Load meta-network, network, node, and link properties from DyNetML files.", Boolean.class, true),
        DYNETML_LOAD_NETWORKS("dynetmlLoadNetworks", "Load DyNetML networks", "Load networks from DyNetML files.", Boolean.class, true),
        DATASET_TOOL_BAR("datasetToolbar", "Dataset ToolBar Commands", "", String.class, ""),
        /**
         * The two measure flags are separate preferences; nothing in this enum makes one imply the
         * other.
         */
        MEASURES_ONLY_FAST("measuresOnlyFast", "Use only fast measures", "Use only fast measures in charts and reports.", Boolean.class, false),
        MEASURES_NO_SLOW("measuresNoSlow", "Do not use slow measures", "Do not use any slow measures in charts and reports.", Boolean.class, false),
        MEASURES_PERCENTAGE_SCALE("measuresPercentageScale", "Scale measures by percentage (like UCINET)", "Scale measure values by percentage rather than fraction.", Boolean.class, false);

        private final String key;
        private final String name;
        private final String description;
        private final Class<?> type;
        private final Object defaultValue;

        /**
         * Delegates with a null default, which is how the screen resolution and font entries end
         * up with no default.
         */
        private Preference(String key, String name, String description, Class<?> type) {
            this(key, name, description, type, null);
        }

        private Preference(String key, String name, String description, Class<?> type, Object defaultValue) {
            this.key = key;
            this.name = name;
            this.description = description;
            this.type = type;
            this.defaultValue = defaultValue;
        }

        @Override
        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public Class<?> getType() {
            return type;
        }

        @Override
        public Object getDefaultValue() {
            return defaultValue;
        }

        /**
         * Returns the display label rather than the constant name, so turning a Preference into
         * text shows labels such as Enable tooltips.
         */
        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * Exposes only the key, type and default; Preference adds name and description on top, which
     * this interface does not require.
     */
    public interface IPreference {
        String getKey();
        Class<?> getType();
        Object getDefaultValue();
    }

    /**
     * Resolves a name against getOraHome; for example, with ora.home set to /opt/ora, data.txt
     * becomes /opt/ora/data.txt. If neither the property nor ORA_HOME is set, the name comes back
     * unchanged and is therefore relative to the current directory.
     */
    public static String getFilename(String filename) {
        String oraHomeDirectory = getOraHome();
        if(oraHomeDirectory != null) {
            return oraHomeDirectory + FILE_SEPARATOR + filename;
        } else {
            return filename;
        }
    }
    
    public static String getOraHome() {
    	// System property takes priority over the environment variable for ORA_HOME
        String oraHome = System.getProperty(ORA_HOME_PROPERTY_KEY);

        if(oraHome == null) {
            // Used only when the property is absent; the method returns null if both are absent.
            oraHome = System.getenv(ORA_HOME_ENVIRONMENT_VARIABLE);
        }

        return oraHome;
    }
    
    /**
     * Null or empty clears the property instead of storing it, so getOraHome then falls back to
     * the ORA_HOME environment variable. Values computed at class load, such as WORKING_DIRECTORY,
     * keep their earlier contents.
     */
    public static void setOraHome(String directory) {
        if(directory != null && !directory.isEmpty()) {
            System.setProperty(ORA_HOME_PROPERTY_KEY, directory);
        } else {
            System.clearProperty(ORA_HOME_PROPERTY_KEY);
        }
    }
}
