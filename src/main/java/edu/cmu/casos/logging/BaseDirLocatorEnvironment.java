/*
 * Resolves the locator's base part as an environment variable name; an unset variable leaves the
 * directory null, making the locator invalid.
 */
package edu.cmu.casos.logging;

public class BaseDirLocatorEnvironment extends BaseDirLocator {

	BaseDirLocatorEnvironment(String baseDirLocatorString) {
		super(baseDirLocatorString);
	}

	@Override
	protected String interpretBaseDirPart(String baseDirPart) {
		if ( baseDirPart == null ) {
			throw new NullPointerException("The given baseDirPart cannot be null.");
		}

		return System.getenv(baseDirPart);
	}
}
