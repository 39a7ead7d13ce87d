/*
 * Gathers the fixed strings Ora relies on: relative paths under include/OraFiles built with the
 * platform file separator, absolute paths rooted at user.dir or user.home, command-line argument
 * fragments and preference labels. All values are computed once at class load, in textual order,
 * from system properties. The only non-final field is the measures definition file path, which
 * setMeasuresFileLocation overwrites. Relative paths resolve against the process working
 * directory.
 */
package edu.cmu.casos.parser.ora.OraUI;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A list of constants used by Ora
 */

public class OraConstants {
    public static final String HOME_URL = "http://www.netlab.example";

    /**
     * Declared before every path because static fields initialize in textual order and the ones
     * below read it; it is "\" on Windows and "/" elsewhere.
     */
    public final static String FILE_SEPARATOR = System.getProperty("file.separator");

    // The user dir.
    public final static String WORKING_DIRECTORY = System.getProperty("user.dir") + FILE_SEPARATOR;

    // include/OraFiles/
    public static final String ORAFILES_PREFIX = "include" + FILE_SEPARATOR + "OraFiles" + FILE_SEPARATOR;

    // include/OraFiles/images/
    public static final String IMAGE_PATH = ORAFILES_PREFIX + "images" + FILE_SEPARATOR;

    // include/OraFiles/images/doc.gif
    public final static Icon REPORT_ICON = new ImageIcon(ORAFILES_PREFIX + "images" + FILE_SEPARATOR + "doc.gif");

    // include/OraFiles/images/charticon.gif
    public final static ImageIcon CHART_ICON = new ImageIcon(ORAFILES_PREFIX + "images" + FILE_SEPARATOR + "charticon.gif");

    // include/OraFiles/images/vizicon.gif
    public final static ImageIcon VIZ_ICON = new ImageIcon(ORAFILES_PREFIX + "images" + FILE_SEPARATOR + "vizicon.gif");

    // include/OraFiles/images/vizblueicon.gif
    public final static ImageIcon VIZ_BLUE_ICON = new ImageIcon(ORAFILES_PREFIX + "images" + FILE_SEPARATOR + "vizblueicon.gif");

    // include/OraFiles/bin/  (relative to the working directory)
    public final static String install_env2 = ORAFILES_PREFIX + "bin" + FILE_SEPARATOR;

    /**
     * Relative form of the current working directory.
     */
    public final static String install_dir = ".";


    /**
     * With a "/" separator this is include/OraFiles/bin/ora.exe, which is found only relative to
     * the working directory.
     */
    public final static String ORA_EXE_LOCATION = ORAFILES_PREFIX + "bin" + FILE_SEPARATOR + "ora.exe";

    /**
     * Unlike the other binaries here, this name has no file extension.
     */
    public static final String ORA_JNI_LOCATION = ORAFILES_PREFIX + "bin" + FILE_SEPARATOR + "ora_jni";

    /**
     * Leading and trailing spaces let this sit between a command and its value by plain
     * concatenation.
     */
    public final static String ORA_MEASURES_ARGUMENT = " -measures ";

    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    public final static String ORA_MEASURES_LOCATION = ORAFILES_PREFIX + "xml" + FILE_SEPARATOR;





    public final static String ORA_SCRIPT_ARGUMENT = " -script ";

    /**
     * Sits in the same bin folder as ORA_EXE_LOCATION.
     */
    public static final String ORA_UTILS_LOCATION = ORAFILES_PREFIX + "bin" + FILE_SEPARATOR + "ora_utils.exe";

    // file:///
    public static final String FILE_URI = "file:" + FILE_SEPARATOR + FILE_SEPARATOR + FILE_SEPARATOR;

    // file:/// + user.dir + include/OraFiles/html/
    public static final String ORA_INSTRUCTIONS_LOCATION = FILE_URI + WORKING_DIRECTORY + ORAFILES_PREFIX + "html" + FILE_SEPARATOR;




    /**
     * Built on FILE_URI plus user.dir, so unlike most paths here it is absolute and does not
     * depend on later directory changes.
     */
    public static final String ORA_INSTRUCTIONS_URL = ORA_INSTRUCTIONS_LOCATION + "ora_instructions.html";



    public static final String LOG_FILE_NAME = ORAFILES_PREFIX + "xml" + FILE_SEPARATOR + "ora_log.txt";

    public static final String SPLASH_SCREEN_IMG_LOCATION = ORAFILES_PREFIX + "images" + FILE_SEPARATOR + "ORA-splash-screen.png";


     public static final String BLANK_META_MATRIX_FILE = ORAFILES_PREFIX + "xml" + FILE_SEPARATOR + "blankmatrix.xml";



    /**
     * Ends with a separator so TEMP_CHART_FILE_LOCATION can append a file name to it.
     */
    public static final String ORAFILES_TMP = ORAFILES_PREFIX + "tmp" + FILE_SEPARATOR;
    /**
     * Same value as IMAGE_PATH; the icon constants below are path strings, not loaded ImageIcon
     * objects.
     */
    public static final String IMAGE_FOLDER = ORAFILES_PREFIX + "images" + FILE_SEPARATOR;
    public static final String REMOVE_NETWORK_ICON_GIF = IMAGE_FOLDER + "remove_network_icon.gif";
    public static final String ADD_NETWORK_ICON_GIF = IMAGE_FOLDER + "add_network_icon.gif";
    public static final String REMOVE_ORGANIZATION_ICON_GIF = IMAGE_FOLDER + "remove_organization_icon.gif";
    public static final String ADD_ORGANIZATION_ICON_GIF = IMAGE_FOLDER + "add_organization_icon.gif";


    public static final String HELP_FILE = ORA_INSTRUCTIONS_LOCATION + "ora_help.html";

    // Temp chart file.
    public static final String TEMP_CHART_FILE_LOCATION = WORKING_DIRECTORY + ORAFILES_TMP + "chart_temp_output";


    /**
     * Leading dot makes this a hidden file in the user's home on Unix-like systems.
     */
    public static final String DEFAULT_PROJECT_NAME = System.getProperty("user.home") +
            FILE_SEPARATOR + ".oraProject.ows";


    /**
     * The file name contains spaces, so it must be kept intact when used in a URL or command line.
     */
    public final static String METAMATRIX_EDITOR_INSTRUCTIONS_URL = ORA_INSTRUCTIONS_LOCATION + "Matrix Editor Tutorial.html";


    /**
     * Plain text labels rather than paths; none of them uses FILE_SEPARATOR.
     */
    public static final String ORA_RESTORE_WORKSPACE = "Restore Workspace";
    public static final String ORA_PREFS = ".OraPreferences";
    public static final String TEST_PREFS = ".Test Preferences";
    public static final String LOAD_NONE = "Load No Files";
    public static final String LOAD_PREVIOUS_WORKSPACE = "Load Previous Workspace";
    public static final String LOAD_SPECIFIED_FILES = "Load Specified Files";
    public static final String PREFERRED_FILES = System.getProperty("user.home")+FILE_SEPARATOR+".oraPreferredFiles.ows";

    /**
     * Changes the shared static path for the whole JVM; code that reads the field later sees the
     * new value, and no null check is made.
     */
    public static void setMeasuresFileLocation(String measuresFileLocation) {
        ORA_MEASURES_DEFINITION_FILE = measuresFileLocation;
    }




    /**
     * With "/" this is ../../../, climbing three directories when put in front of a relative path.
     */
    public final static String upThreeLevels = ".."+FILE_SEPARATOR+".."+FILE_SEPARATOR+".."+FILE_SEPARATOR;
    //
    // The default location of the measures definition file; can be changed with setMeasuresFileLocation.
    //
    public static String ORA_MEASURES_DEFINITION_FILE = ORA_MEASURES_LOCATION + FILE_SEPARATOR + "ora_xml_measures.xml";



    /**
     * Stored in the same xml folder as the log and the blank matrix file.
     */
    public static final String PROPERTIES      = ORAFILES_PREFIX + "xml"      + FILE_SEPARATOR + "ora.properties";
}
