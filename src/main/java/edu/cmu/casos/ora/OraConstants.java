/*
 * Builds once, when the class loads, the filesystem locations ORA uses: a working directory taken
 * from the ora.home property or else user.dir, the include/OraFiles tree under it, a per-platform
 * binary folder, icons and files in the user's home. It also offers OS and architecture checks,
 * native library loading and name resolution against ora.home or ORA_HOME. Static fields
 * initialize in textual order, so each derived path relies on the ones declared above it. Trial
 * limits are held here and copied into MetaMatrixConstants whenever they are set.
 */
package edu.cmu.casos.ora;

import edu.cmu.casos.metamatrix.MetaMatrixConstants;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.trace;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Paths, icons and platform helpers. ORA's files live under include/OraFiles: images (with menus for menu icons),
 * bin (native binaries per architecture), xml and js.
 */

public class OraConstants {
	/**
	 * Starts as NONE; change it only through setTrialLimits so the nodeset limit in
	 * MetaMatrixConstants stays in step.
	 */
	private static OraTrialLimits trialLimits = OraTrialLimits.NONE;

	public static final String HOME_URL = "http://www.casos.cs.cmu.edu";
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	public static String WORKING_DIRECTORY;
	static {
		// Runs before every field below that builds on WORKING_DIRECTORY, since static
		// initializers run in textual order; only the ora.home property is read here, not the
		// ORA_HOME environment variable that getOraHome also checks.
		if (System.getProperty("ora.home") != null) {
			WORKING_DIRECTORY = System.getProperty("ora.home");
		} else {
			WORKING_DIRECTORY = System.getProperty("user.dir");
		}
	}

	public static enum JavaScript {
		/**
		 * Each constant pairs a tag name with a script path in the js folder under
		 * ORAFILES_PREFIX, e.g. CHARTS gives .../include/OraFiles/js/Chart.js.
		 */
		CHARTS("charts", ORAFILES_PREFIX + "js" + FILE_SEPARATOR + "Chart.js"), RANKED_TABLES("rankedTables", ORAFILES_PREFIX
				+ "js" + FILE_SEPARATOR + "RankedTables.js");

		private final String tagName;
		private final String filename;

		private JavaScript(String tagName, String filename) {
			this.tagName = tagName;
			this.filename = filename;
		}

		public static Map<JavaScript, String> getFilenameMap() {
			// A new map is built on each call, with one entry per constant mapping it to its
			// script path.
			Map<JavaScript, String> map = new HashMap<JavaScript, String>();
			for (JavaScript javaScript : JavaScript.values()) {
				map.put(javaScript, javaScript.filename);
			}
			return map;
		}

		public String getFilename() {
			return filename;
		}

		public String getTagName() {
			return tagName;
		}
	}

	public static final String USER_HOME_DIRECTORY = getUserHome();

	public static final String PREFERENCES_FILE = ".OraPreferences";

	public static boolean ALLOW_KML_EXPORT = true;
	/**
	 * Computed once from WORKING_DIRECTORY, so a later setOraHome call changes neither this nor
	 * any path derived from it; it ends with a separator, so names are appended directly.
	 */
	public static final String ORAFILES_PREFIX = WORKING_DIRECTORY + FILE_SEPARATOR + "include" + FILE_SEPARATOR + "OraFiles"
			+ FILE_SEPARATOR;
	public final static String IMAGE_FOLDER = ORAFILES_PREFIX + "images" + FILE_SEPARATOR;
	public final static String MENU_ICONS_FOLDER = IMAGE_FOLDER + "menus" + FILE_SEPARATOR;
	public final static Icon REPORT_ICON = new ImageIcon(IMAGE_FOLDER + "doc.gif");
	public final static Icon SEARCH_ICON = new ImageIcon(IMAGE_FOLDER + "find.png");
	public final static ImageIcon DOWN_ARROW = new ImageIcon(IMAGE_FOLDER + "Down_Arrow.png");
	public final static ImageIcon CHART_ICON = new ImageIcon(IMAGE_FOLDER + "charticon.gif");
	public final static ImageIcon VIZ_ICON = new ImageIcon(IMAGE_FOLDER + "vizicon.gif");
	public final static ImageIcon VIZ_BLUE_ICON = new ImageIcon(IMAGE_FOLDER + "vizblueicon.gif");

	/**
	 * Must stay below ORAFILES_PREFIX, because getOraBinDirectory reads it during initialization;
	 * ORA_BATCHMODE_EXE and CONSTRUCT_BATCHMODE_EXE below append to this value.
	 */
	public final static String ORA_BIN_DIRECTORY = getOraBinDirectory();

	public final static IPropertyIdentity IMAGE_FOLDER_PROPERTY = MetaMatrixConstants.IMAGE_FOLDER_PROPERTY;
	public final static String ORA_MEASURES_LOCATION = ORAFILES_PREFIX + "xml" + FILE_SEPARATOR;
	public final static String FILE_URI = "file:" + FILE_SEPARATOR + FILE_SEPARATOR + FILE_SEPARATOR;

	public final static String LOG_FILE_NAME = ORAFILES_PREFIX + "xml" + FILE_SEPARATOR + "ora_log.txt";

	public final static String DEFAULT_WORKSPACE_NAME = USER_HOME_DIRECTORY + FILE_SEPARATOR + ".OraWorkspace.ows";
	public final static String DOCKING_LAYOUT_INFO = USER_HOME_DIRECTORY + FILE_SEPARATOR + ".OraDockingLayout";

	public final static String NETMAPPER_LOCATION = WORKING_DIRECTORY + FILE_SEPARATOR + "NetMapper" + FILE_SEPARATOR;

	public static final String METAMATRIX_IMAGE_FOLDER_PROPERTY = "Image Folder";

	public static final String PROPERTIES = ORAFILES_PREFIX + "xml" + FILE_SEPARATOR + "ora.properties";
	public static final String ORA_BATCHMODE_EXE = ORA_BIN_DIRECTORY + "Ora.exe";
	public static final String CONSTRUCT_BATCHMODE_EXE = ORA_BIN_DIRECTORY + "Construct.exe";

	private static String ORA_MEASURES_DEFINITION_FILE = ORA_MEASURES_LOCATION + "ora_xml_measures.xml"; //default measures file
	private static String ORA_HOME_ENVIRONMENT_VARIABLE = "ORA_HOME";
	private static String ORA_HOME_PROPERTY_KEY = "ora.home";

	public static String getUserHome() {
		// Only an os.name of exactly "Windows Vista" uses the USERPROFILE environment variable;
		// every other system, other Windows names included, uses user.home.
		if (System.getProperty("os.name").equals("Windows Vista")) {
			return System.getenv("USERPROFILE");
		} else {
			return System.getProperty("user.home");
		}
	}

	public static OraTrialLimits getTrialLimits() {
		return trialLimits;
	}

	public static void setTrialLimits(OraTrialLimits trialLimits) {
		OraConstants.trialLimits = trialLimits;
		// Copies the nodeset limit into MetaMatrixConstants, writing 0 when the new limits report
		// none.
		MetaMatrixConstants.NODESET_SIZE_LIMIT = trialLimits.hasNodesetLimit() ? trialLimits.getNodesetLimit() : 0;
	}

	public static final File getNetMapperExecutableFile() {
		String path = NETMAPPER_LOCATION + FILE_SEPARATOR + "NetMapper";
		// The suffix is added only on 64-bit Windows; 32-bit Windows and all other systems use the
		// bare name NetMapper.
		if (isWindows() && is64Bit())
			path += ".exe";
		return new File(path);
	}

	public static final String getNetMapperLocation() {
		return NETMAPPER_LOCATION;
	}

	public static String getMeasuresFileLocation() {
		return ORA_MEASURES_DEFINITION_FILE;
	}

	public static void loadOraJNILibrary() {
		String jniLibName = System.mapLibraryName("ora_jni");
		String preprocessorsLibName = System.mapLibraryName("ora_preprocessors");
		final String jniLibPath = ORA_BIN_DIRECTORY + FILE_SEPARATOR + jniLibName;
		final String preprocessorsLibPath = ORA_BIN_DIRECTORY + FILE_SEPARATOR + preprocessorsLibName;
		// An UnsatisfiedLinkError from either load is caught and logged, not rethrown, so the
		// caller carries on; on Windows a failed preprocessors load also skips loading ora_jni.
		try {
			// On Windows "ora_preprocessors" is loaded explicitly before "ora_jni".
			if (OraConstants.isWindows()) {
				System.load(preprocessorsLibPath);
				trace.out("Successfully loaded ora_preprocessors from: " + preprocessorsLibPath);
			}
			System.load(jniLibPath);
			trace.out("Successfully loaded ora_jni from: " + jniLibPath);
		}
		catch (UnsatisfiedLinkError e) {
			trace.out("Failed to load ora_jni from: " + jniLibPath);
			e.printStackTrace();
		}
	}

	public static final String getArchitecture() {
		// modify if you have other platforms
		String architecture;
		// Windows is tested first, then Unix, then Mac, and the first match decides; an
		// unrecognized OS prints an error and returns null. Example: os.name "Linux" with os.arch
		// "amd64" gives "linux64".
		if (OraConstants.isWindows())
			architecture = "win";
		else if (OraConstants.isUnix())
			architecture = "linux";
		else if (OraConstants.isMac())
			architecture = "mac";
		else {
			System.err.println("Architetures not exist.");
			return null;
		}

		// is32Bit is the negation of is64Bit, so exactly one suffix is appended.
		if (is32Bit())
			architecture += "32";
		else if (is64Bit())
			architecture += "64";
		return architecture;
	}

	public static final String getOraBinDirectory() {
		return ORAFILES_PREFIX + "bin" + FILE_SEPARATOR + getArchitecture() + FILE_SEPARATOR;
	}

	public static boolean isWindows() {
		return (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0);
	}

	public static boolean isMac() {
		return (System.getProperty("os.name").toLowerCase().indexOf("os x") >= 0);
	}

	public static boolean isUnix() {
		String os = System.getProperty("os.name").toLowerCase();
		return (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0);
	}

	public static boolean is64Bit() {
		String arch = System.getProperty("os.arch").toLowerCase();
		// Any os.arch containing 64 counts, e.g. amd64, x86_64 or aarch64.
		return (arch.indexOf("64") >= 0);
	}

	public static boolean is32Bit() {
		return !is64Bit();
	}

	/**
	 * Returns a filename prefixed with the directory specified by the "ora.home" system property or the "ORA_HOME" environment
	 * variable.  If the property or environment variable are not set then the filename is returned unchanged.
	 */
	public static String getFilename(String filename) {
		// Example: with ora.home set to /opt/ora on Unix, "a.xml" becomes "/opt/ora/a.xml"; the
		// name is joined as given, without any checks.
		String oraHome = getOraHome();
		if (oraHome != null) {
			return oraHome + FILE_SEPARATOR + filename;
		} else {
			return filename;
		}
	}

	/**
	 * @return the "ora.home" system property if it is set, otherwise the "ORA_HOME" environment variable,
	 *         otherwise null if neither the property nor the environment variable are set.
	 */
	public static String getOraHome() {
		String oraHome = System.getProperty(ORA_HOME_PROPERTY_KEY);
		if (oraHome == null) {
			oraHome = System.getenv(ORA_HOME_ENVIRONMENT_VARIABLE);
		}
		return oraHome;
	}

	public static void setOraHome(String oraHome) {
		// A null or empty value removes the property, after which getOraHome falls back to the
		// ORA_HOME environment variable.
		if (oraHome == null || oraHome.isEmpty()) {
			System.clearProperty(ORA_HOME_PROPERTY_KEY);
		} else {
			System.setProperty(ORA_HOME_PROPERTY_KEY, oraHome);
		}
	}
}
