/*
 * Contract for deciding whether a session is valid for a user.
 */
package edu.cmu.casos.sorascs.user.management;

public interface IUserAccountManager {
	public boolean isUserSessionValid(String user, String session);
}
