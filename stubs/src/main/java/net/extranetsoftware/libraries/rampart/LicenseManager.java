/*
 * Stand-in for the licence manager of the commercial licence library net.extranetsoftware.libraries.rampart,
 * which no registry serves. It always refuses.
 */
package net.extranetsoftware.libraries.rampart;

public class LicenseManager {

	public static void validateLicense() throws InvalidLicenseException, ExpiredLicenseException {
		throw new InvalidLicenseException("No valid licence.");
	}
}
