/*
 * Stand-in for the licence manager of the licence library cti.licensing, which no registry serves.
 * It always refuses: no licence is ever loaded.
 */
package cti.licensing;

import java.util.ArrayList;
import java.util.List;

public class LicenseManager {

	public void LoadAllLicenses(String path, String homePath) {
	}

	public List<License> getLicenses() {
		return new ArrayList<License>();
	}
}
