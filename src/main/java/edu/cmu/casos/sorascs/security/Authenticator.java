package edu.cmu.casos.sorascs.security;

/**
 * Checks user credentials.
 */
public interface Authenticator {

	/**
	 * Check if the credentials are valid.
	 * @param username
	 * @param password
	 * @return True if authentication is valid.  Otherwise, false.
	 */
	boolean isAuthenticationValid(String username, String password) throws Exception;
}
