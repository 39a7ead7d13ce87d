package edu.cmu.casos.util;

/**
 * The preferences store under this package's name; the store itself is {@link edu.cmu.casos.Utils.PreferencesModel}.
 */
public class PreferencesModel extends edu.cmu.casos.Utils.PreferencesModel {

	public PreferencesModel(String preferencesFileName) {
		super(preferencesFileName);
	}

	/**
	 * Removes the preference of the given name, if there is one.
	 */
	public void remove(String name) {
		for (Preference preference : getCollection()) {
			// Names are compared exactly and case-sensitively.
			if (preference.getName().equals(name)) {
				remove(preference);
			}
		}
	}
}
