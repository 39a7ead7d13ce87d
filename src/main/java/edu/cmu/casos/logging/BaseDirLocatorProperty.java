/*
 * Resolves the base part as a Java system property name; an unset property leaves the directory
 * null and the locator invalid.
 */
package edu.cmu.casos.logging;

class BaseDirLocatorProperty extends BaseDirLocator {

	BaseDirLocatorProperty(String baseDirLocatorString) {
		super(baseDirLocatorString);
	}

	@Override
	protected String interpretBaseDirPart(String baseDirPart) {
		if ( baseDirPart == null ) {
			throw new NullPointerException("The given baseDirPart cannot be null.");
		}

		return System.getProperty(baseDirPart);
	}
}
