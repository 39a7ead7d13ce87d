/*
 * Keeps the settings of an external executable in the host application's preference store, reading
 * and writing them through the wrapped OraController. On construction it does two things. It
 * creates the output and experiments directories if they are absent and stores their preferences
 * as absolute paths. It also stores the executable's preference as an absolute path if that file
 * exists. The nested Preference enum supplies the keys, types and defaults for that store.
 * Parameters lists named run settings, each with two default strings. ExecutableParameters turns a
 * set of key/value pairs into one command line.
 */
package edu.cmu.casos.orgahead.controller;

import edu.cmu.casos.ora.IOraPreference;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OrgAheadController {
  private final OraController oraController;

  /**
   * Used as the prefix of the executable preference's default value.
   */
  public static final String DEFAULT_BIN_DIRECTORY = OraConstants.ORA_BIN_DIRECTORY + "orgahead" + OraConstants.FILE_SEPARATOR;
  /**
   * This is a relative path, so it resolves against the process working directory until the
   * constructor stores its absolute form. Both directory preferences default to it, so they name
   * the same folder unless one is changed.
   */
  public static final String DEFAULT_OUTPUT_DIRECTORY = "tmpOrgAhead" + OraConstants.FILE_SEPARATOR;

  public OrgAheadController(final OraController oraController) {
    this.oraController = oraController;
    // The two directories are created if they are missing. The executable is never created; its
    // path is only made absolute if the file already exists.
    this.createDefaultDirectory(Preference.OUTPUT_DIRECTORY_PREFERENCE_KEY);
    this.createDefaultDirectory(Preference.EXPERIMENTS_DIRECTORY_PREFERENCE_KEY);
    setDefaultFile(Preference.EXECUTABLE_PREFERENCE_KEY);
  }

  private void createDefaultDirectory(final Preference preference) {
    final String prefValue = (String)getPreferenceValue(preference);
    final File outputDir = new File(prefValue);
    // mkdir creates only the last path element. If the parent folder is missing, it returns false
    // and the preference keeps its old, possibly relative, value.
    boolean success = outputDir.exists();
    if (!success) {
      success = outputDir.mkdir();
    }
    // Storing the absolute path fixes a relative default such as tmpOrgAhead/ to the directory the
    // process started in.
    if (success) {
      setPreferenceValue(preference, outputDir.getAbsolutePath());
    }
  } 

  private void setDefaultFile(final Preference preference) {
    final String prefValue = (String)getPreferenceValue(preference);
    final File outputDir = new File(prefValue);
    // A missing executable leaves the preference untouched, so the stored value may still be
    // relative or point to no file.
    if (outputDir.exists()) {
      setPreferenceValue(preference, outputDir.getAbsolutePath());
    }
  } 

  public PreferencesModel getPreferencesModel() {
    return oraController.getPreferencesModel();
  }

  public Object getPreferenceValue(final Preference key) {
    return oraController.getPreferenceValue(key);
  }

  public void setPreferenceValue(final Preference key, final Object value) {
    oraController.setPreferenceValue(key, value);
  }

  public String getExecutable() {
    // Calls toString() on the stored object. The preference is declared with type String, so this
    // returns the path text itself.
    return getPreferenceValue(Preference.EXECUTABLE_PREFERENCE_KEY).toString();
  }

  public String getExperimentsDirectory() {
    return getPreferenceValue(Preference.EXPERIMENTS_DIRECTORY_PREFERENCE_KEY).toString();
  }

  public void setExperimentsDirectory(String value) {
    setPreferenceValue(Preference.EXPERIMENTS_DIRECTORY_PREFERENCE_KEY, value);
  }

  public String getOutputDirectory() {
    return getPreferenceValue(Preference.OUTPUT_DIRECTORY_PREFERENCE_KEY).toString();
  }

  public boolean isAddMetaNetworksToMainInterface() {
    // This is an unboxing cast, so the stored value must be a Boolean, as
    // ADD_METANETWORKS_TO_INTERFACE declares.
    return (Boolean) getPreferenceValue(Preference.ADD_METANETWORKS_TO_INTERFACE);
  }

  public void setAddMetaNetworksToMainInterface(Boolean b) {
    setPreferenceValue(Preference.ADD_METANETWORKS_TO_INTERFACE, b);
  }

  /**
   * Returns the file name with the given number of trailing dot-separated extensions removed,
   * or an empty string if the path is a directory.
   */
  public static String getBaseName(final String path, final int extensionCount) {
    final File file = new File(path);
    if (file.isDirectory()) {
      return "";
    }
    // split drops trailing empty pieces. For "runs/exp.tar.gz" with extensionCount 2, parts is
    // [exp, tar, gz], the loop stops before index 1, and the result is "exp". With extensionCount
    // 1 the result is "exp.tar". A count larger than the number of extensions still returns
    // parts[0], and a name starting with a dot makes parts[0] empty.
    final String[] parts = file.getName().split("[.]");
    String baseName = parts[0];
    for (int i = 1; i < parts.length - extensionCount; i++) {
      baseName = baseName + "." + parts[i];
    }
    return baseName;
  }


  /**
   * Accumulates key/value pairs for one run of an executable and renders them as a single
   * space-separated command string.
   */
  public static class ExecutableParameters {
    private final String executableName;
    /**
     * This is a HashMap, so adding an existing key replaces its value. Entries come out in no
     * fixed order, so the argument order in the command string is unspecified.
     */
    private final Map<String, String> paramMap = new HashMap<>();

    public ExecutableParameters(final String executableName) {
      this.executableName = executableName;
    }

    public void add(final String key, final String value) {
      paramMap.put(key, value);
    }

    public String createCommandString() {
      final StringBuilder sb = new StringBuilder();
      sb.append(executableName);
      for (Map.Entry<String, String> entry: paramMap.entrySet()) {
        sb.append(' ');
        sb.append(entry.getKey());
        // An empty key emits its value as a bare argument. For example, adding ("tl","20000") and
        // ("","in.xml") to "orgahead.exe" gives "orgahead.exe tl=20000 in.xml", with the two
        // arguments in either order.
        if (!entry.getKey().isEmpty()) {
          sb.append('=');
        }
        sb.append(entry.getValue());
      }
      return sb.toString();
    }

  }

  /**
   * Each constant stores its six constructor arguments in the public fields label, actual,
   * verbose, defaultValue, orgAheadDefaultValue and advanced. Some defaults are empty strings:
   * RANDOM_SEED in both default fields, and the two cutoffs in orgAheadDefaultValue.
   */
  public enum Parameters {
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
    FREEZING_PARTITION("Freezing Partition", "fp", "freezing_partition", "1e-900", "0.1", true),
    COOLING_RATIO("Cooling Ratio", "cr", "cooling_ratio", ".68", "0.9", true),
    STODGINESS_FACTOR("Stodginess Factor", "sf", "stodginess_factor", "0.0", "0.0", true),
    HYPOTHETICAL_EFFICIENCY_PERIOD("Hypothetical Efficiency Period", "hep", "hypothetical_efficiency_period", "500", "500", true),
    HYPOTHETICAL_TRAINING_PERIOD("Hypothetical Training Period", "htp", "hypothetical_training_period", "500", "500", true),
    PROBABILITY_FRIENDLY_TASK_BIT("Probability Friendly Task Bit", "tf", "task_friendly", ".5", ".33", true),
    PROBABILITY_NEUTRAL_TASK_BIT("Probability Neutral Task Bit", "tn", "task_neutral", ".0", ".34", true),
    PROBABILITY_HOSTILE_TASK_BIT("Probability Hostile Task Bit", "th", "task_hostile", ".5", ".33", true),
    PRIMARY_FRIENDLY_CUTOFF("Primary Friendly Cutoff", "pcf", "primary_cutoff_friendly", "81", "", true),
    PRIMARY_NEUTRAL_CUTOFF("Primary Neutral Cutoff", "pch", "primary_cutoff_hostile", "81", "", true);

    public String label;
    public String actual;
    public String verbose;
    public String defaultValue;
    public String orgAheadDefaultValue;
    public boolean advanced;

    Parameters(String label, String actual, String verbose, String defaultValue, String orgAheadDefaultValue, boolean advanced) {
      this.label = label;
      this.actual = actual;
      this.verbose = verbose;
      this.defaultValue = defaultValue;
      this.orgAheadDefaultValue = orgAheadDefaultValue;
      this.advanced = advanced;
    }
  }

  /**
   * These are preference descriptors read through IOraPreference: getKey names the stored entry,
   * getType gives the class of its value, and getDefaultValue gives the default declared here.
   */
  public enum Preference implements IOraPreference {
    EXECUTABLE_PREFERENCE_KEY("orgaheadExecutableFilename", "OrgAhead executable filename.", String.class, DEFAULT_BIN_DIRECTORY + "orgahead.exe"),
    EXPERIMENTS_DIRECTORY_PREFERENCE_KEY("orgAheadExperimentsDirectory", "Directory for xml experiment files.", String.class, DEFAULT_OUTPUT_DIRECTORY),
    OUTPUT_DIRECTORY_PREFERENCE_KEY("orgAheadOutputDirectory", "Default directory for output files.", String.class, DEFAULT_OUTPUT_DIRECTORY),
    ADD_METANETWORKS_TO_INTERFACE("orgAheadAddMetaNetworks", "Click to add newly created meta-networks to the main interface.", Boolean.class, Boolean.TRUE);

    private final String key;
    private final String name;
    private final Class<?> type;
    private final Object defaultValue;

    Preference(String key, String name, Class<?> cls, Object defaultValue) {
      this.key = key;
      this.name = name;
      this.type = cls;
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

}
