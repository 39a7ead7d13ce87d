/*
 * Uses the base part verbatim as the path, so only the file check can make such a locator invalid.
 */
package edu.cmu.casos.logging;

public class BaseDirLocatorPlain extends BaseDirLocator {

	BaseDirLocatorPlain(String baseDirLocatorString) {
		super(baseDirLocatorString);
	}

	@Override
	protected String interpretBaseDirPart(String baseDirPart) {
		if ( baseDirPart == null ) {
			throw new NullPointerException("The baseDirPart cannot be null.");
		}
		return baseDirPart;
	}
}
