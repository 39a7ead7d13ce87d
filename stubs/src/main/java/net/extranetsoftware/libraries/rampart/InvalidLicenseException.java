/*
 * Stand-in for an exception of the commercial licence library net.extranetsoftware.libraries.rampart,
 * which no registry serves.
 */
package net.extranetsoftware.libraries.rampart;

public class InvalidLicenseException extends Exception {

	public InvalidLicenseException(String message) {
		super(message);
	}
}
