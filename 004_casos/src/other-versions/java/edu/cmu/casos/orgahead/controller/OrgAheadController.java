/*
 * Keeps OrgAhead settings in the ORA controller's preference store and adds helpers for running
 * the OrgAhead tools. On construction it makes sure the output and experiments directories exist
 * and rewrites their preferences as absolute paths. It does the same for the executable path when
 * that file exists. The typed getters and setters read and write through Preference keys, each
 * carrying a stored key, a type and a default. ExecutableParameters builds a command line from
 * key=value pairs, getBaseName strips extensions, and Parameters lists the OrgAhead run parameters
 * with their flags and defaults.
 */
package edu.cmu.casos.orgahead.controller;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.PreferencesModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OrgAheadController {
	private final OraController oraController;

	/**
	 * The bin directory ends with a separator, so executable names such as "orgahead.exe" can be
	 * appended directly. The output default is relative and resolves against the JVM's working
	 * directory.
	 */
	public static final String DEFAULT_BIN_DIRECTORY = OraConstants.ORA_BIN_DIRECTORY + "orgahead"
			+ OraConstants.FILE_SEPARATOR;
	public static final String DEFAULT_OUTPUT_DIRECTORY = "tmpOrgAhead" + OraConstants.FILE_SEPARATOR;

	public OrgAheadController(OraController controller) {
		// This must be assigned before the calls below, because every preference read and write
		// delegates to oraController.
		this.oraController = controller;
		createDefaultDirectory(Preference.OUTPUT_DIRECTORY_PREFERENCE_KEY);
		createDefaultDirectory(Preference.EXPERIMENTS_DIRECTORY_PREFERENCE_KEY);

		setDefaultFile(Preference.EXECUTABLE_PREFERENCE_KEY);
	}

	/**
	 * The stored value is cast to String, so a preference of another type throws
	 * ClassCastException.
	 */
	private void createDefaultDirectory(Preference key) {
		String path = (String) getPreferenceValue(key);
		File outputDirectory = new File(path);
		boolean dirExists = outputDirectory.exists();
		if (!dirExists) {
			// mkdir creates only the last path element; if the parent is missing it returns false
			// and the preference keeps its old value.
			dirExists = outputDirectory.mkdir();
		}

		if (dirExists) {
			// On success the stored value becomes absolute, e.g. "tmpOrgAhead/" becomes
			// "<cwd>/tmpOrgAhead". File drops the trailing separator.
			setPreferenceValue(key, outputDirectory.getAbsolutePath());
		}
	}

	/**
	 * A missing executable leaves the preference unchanged, so a relative default stays relative.
	 */
	private void setDefaultFile(Preference key) {
		String path = (String) getPreferenceValue(key);
		File executableFile = new File(path);
		if (executableFile.exists()) {
			setPreferenceValue(key, executableFile.getAbsolutePath());
		}
	}

	public PreferencesModel getPreferencesModel() {
		return oraController.getPreferencesModel();
	}

	public Object getPreferenceValue(final Preference key) {
		return oraController.getPreferenceValue(key);
	}

	public void setPreferenceValue(final Preference key, Object value) {
		oraController.setPreferenceValue(key, value);
	}

	public String getExecutable() {
		return getPreferenceValue(Preference.EXECUTABLE_PREFERENCE_KEY).toString();
	}

	public String getExperimentsDirectory() {
		return getPreferenceValue(Preference.EXPERIMENTS_DIRECTORY_PREFERENCE_KEY).toString();
	}

	public void setExperimentsDirectory(String experimentsDirectory) {
		setPreferenceValue(Preference.EXPERIMENTS_DIRECTORY_PREFERENCE_KEY, experimentsDirectory);
	}

	public String getOutputDirectory() {
		return getPreferenceValue(Preference.OUTPUT_DIRECTORY_PREFERENCE_KEY).toString();
	}

	public boolean isAddMetaNetworksToMainInterface() {
		// Unboxing to boolean requires the stored value to be a non-null Boolean.
		return (Boolean) getPreferenceValue(Preference.ADD_METANETWORKS_TO_INTERFACE);
	}

	public void setAddMetaNetworksToMainInterface(Boolean addAutomatically) {
		setPreferenceValue(Preference.ADD_METANETWORKS_TO_INTERFACE, addAutomatically);
	}

	/**
	 * <p>
	 * Strips trailing extensions from the name of a file.
	 * </p>
	 * <p>
	 * The name is split at each period and the last
	 * <tt>extensionIgnoreCount</tt> parts are dropped; the remaining parts are
	 * joined again with periods. If the filename is a directory, the base
	 * filename will be empty.
	 * </p>
	 * 
	 * @param extensionIgnoreCount
	 *            The number of trailing extensions to strip (0 keeps the whole name).
	 * @return The base filename.
	 */
	public static String getBaseName(String filename, int extensionIgnoreCount) {
		// isDirectory checks the file system, so a name that exists as a directory yields an empty
		// string whatever its form.
		File file = new File(filename);

		if (file.isDirectory()) {
			return "";
		}

		// For "run.v2.orgahead.xml" with a count of 2, tokens are run, v2, orgahead, xml, and the
		// loop appends only v2, giving "run.v2". A count at or above tokens.length - 1 leaves only
		// tokens[0]. ".hidden" yields "" for any count, since split puts an empty first token.
		String[] tokens = file.getName().split("[.]");
		String baseName = tokens[0];

		for (int i = 1; i < tokens.length - extensionIgnoreCount; i++) {
			baseName = baseName + '.' + tokens[i];
		}

		return baseName;
	}

	/**
	 * Collects parameters for one executable in a HashMap, so adding a key twice keeps only the
	 * last value.
	 */
	public static class ExecutableParameters {
		private final String executableName;
		private final Map<String, String> paramMap = new HashMap<String, String>();

		public ExecutableParameters(String executableName) {
			this.executableName = executableName;
		}

		public void add(String key, String value) {
			this.paramMap.put(key, value);
		}

		/**
		 * Each entry becomes " key=value": "x.exe" with ("-v path", "out/") gives "x.exe -v
		 * path=out/". An empty key appends just the value, with no '='. Values are not quoted.
		 */
		public String createCommandString() {
			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append(executableName);

			for (Map.Entry<String, String> entry : paramMap.entrySet()) {
				stringBuilder.append(' ');
				stringBuilder.append(entry.getKey());

				if (!entry.getKey().isEmpty()) {
					stringBuilder.append('=');
				}

				stringBuilder.append(entry.getValue());
			}

			return stringBuilder.toString();
		}
	}

	/**
	 * key is the name the value is stored under, name is its description, and type and
	 * defaultValue describe it to the preference store. Both directory keys share the same
	 * relative default.
	 */
	public static enum Preference implements OraConstants.IPreference {
		EXECUTABLE_PREFERENCE_KEY("orgaheadExecutableFilename", "OrgAhead executable filename.", String.class, DEFAULT_BIN_DIRECTORY + "orgahead.exe"),
		EXPERIMENTS_DIRECTORY_PREFERENCE_KEY("orgAheadExperimentsDirectory", "Directory for xml experiment files.", String.class, DEFAULT_OUTPUT_DIRECTORY),
		OUTPUT_DIRECTORY_PREFERENCE_KEY("orgAheadOutputDirectory", "Default directory for output files.", String.class, DEFAULT_OUTPUT_DIRECTORY),
		ADD_METANETWORKS_TO_INTERFACE("orgAheadAddMetaNetworks", "Click to add newly created meta-networks to the main interface.", Boolean.class, Boolean.TRUE);

		private final String key;
		private final String name;
		private final Class<?> type;
		private final Object defaultValue;

		private Preference(String key, String name, Class<?> type, Object defaultValue) {
			this.key = key;
			this.name = name;
			this.type = type;
			this.defaultValue = defaultValue;
		}

		public String getName() {
			return name;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public Class<?> getType() {
			return type;
		}

		@Override
		public Object getDefaultValue() {
			return defaultValue;
		}

	}

	/**
	 * label is the display text, actual the short form, verbose the long form, and advanced marks
	 * the group below the divider. Both defaults are kept as text exactly as written, so
	 * RANDOM_SEED and the cutoffs' second default may be empty strings.
	 */
	public static enum Parameters {
		TASK_LIMIT("Task Limit", "tl", "task_limit", "20000", "50000", false),
		TASK_COMPLEXITY("Task Complexity", "tc", "task_complexity", "9", "9", false),
		MAX_PEOPLE_PER_LEVEL("Max People Per Level", "mp", "max_people", "15", "15", false),
		MAX_RESOURCES_PER_PERSON("Max Resources Per Person", "mr", "max_resources", "7", "7", false),
		EFFICIENCY_CYCLE("Efficiency Cycle", "ec", "efficiency_cycle", "500", "500", false),
		CHANGE_CYCLE("Change Cycle", "cc", "change_cycle", "500", "500", false),
		TRAINING_PERIOD("Training Period", "tp", "training_period", "500", "500", false),
		MEMORY_CYCLE("Memory Cycle", "mc", "memory_cycle", "500", "100", false),
		SIMULATION_RUNS("Simulation Runs", "st", "simulation_times", "1", "1", false),
		RANDOM_SEED("Random Seed", "rs", "rand_seed", "", "", false),

		//=== Advanced ===
		FREEZING_PARTITION("Freezing Partition", "fp", "freezing_partition", "1e-900", "0.1", true),
		COOLING_RATIO("Cooling Ratio", "cr", "cooling_ratio", ".68", "0.9", true),

		STODGINESS_FACTOR("Stodginess Factor", "sf", "stodginess_factor", "0.0", "0.0", true),
		HYPOTHETICAL_EFFICIENCY_PERIOD("Hypothetical Efficiency Period", "hep", "hypothetical_efficiency_period", "500", "500", true),
		HYPOTHETICAL_TRAINING_PERIOD("Hypothetical Training Period", "htp", "hypothetical_training_period", "500", "500", true),

		PROBABILITY_FRIENDLY_TASK_BIT("Probability Friendly Task Bit", "tf", "task_friendly", ".5", ".33", true),
		PROBABILITY_NEUTRAL_TASK_BIT("Probability Neutral Task Bit", "tn", "task_neutral", ".0", ".34", true),
		PROBABILITY_HOSTIEL_TASK_BIT("Probability Hostiel Task Bit", "th", "task_hostile", ".5", ".33", true),

		PRIMARY_FRIENDLY_CUTOFF("Primary Friendly Cutoff", "pcf", "primary_cutoff_friendly", "81", "", true),
		PRIMARY_NEUTRAL_CUTOFF("Primary Neutral Cutoff", "pch", "primary_cutoff_hostile", "81", "", true);

		public String label;
		public String actual;
		public String verbose;
		public String defaultValue;
		public String orgAheadDefaultValue;
		public boolean advanced;

		private Parameters(String label, String actual, String verbose, String defaultValue, String orgAheadDefaultValue,
				boolean advanced) {
			this.label = label;
			this.actual = actual;
			this.verbose = verbose;
			this.defaultValue = defaultValue;
			this.orgAheadDefaultValue = orgAheadDefaultValue;
			this.advanced = advanced;
		}
	}
}
