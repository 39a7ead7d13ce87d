package edu.cmu.casos.sorascs.security;

import java.io.Serializable;

/**
 * Simple interface for retrieving authentication details.
 */
public interface AuthenticationRecord extends Serializable {

	/**
	 * Gets the username of the authenticated user.
	 * @return Username of the authenticated user.
	 */
	String getUsername();
}
