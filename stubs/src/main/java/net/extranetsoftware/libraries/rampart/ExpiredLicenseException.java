/*
 * Stand-in for an exception of the commercial licence library net.extranetsoftware.libraries.rampart,
 * which no registry serves.
 */
package net.extranetsoftware.libraries.rampart;

public class ExpiredLicenseException extends Exception {

	public ExpiredLicenseException(String message) {
		super(message);
	}
}
