package edu.cmu.casos.sorascs.security;

/**
 * Used by the <code>SorascsSecurity</code> class to indicate errors during security model implementation.
 */
public class SorascsSecurityException extends Exception {

	/**
	 * This is a checked exception, so every signing, verification and key-fetch path must declare
	 * or handle it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>SorascsSecurityException</code> with the specified description.
	 * @param description Description of why the exception was thrown.
	 */
	public SorascsSecurityException(String description) {
		super(description);
	}

	/**
	 * Creates a new instance of <code>SorascsSecurityException</code> with the specified description and cause.
	 * @param description Description of why the exception was thrown.
	 * @param cause Inner exception that caused this exception to be thrown.
	 */
	public SorascsSecurityException(String description, Throwable cause) {
		// Keeps the underlying exception from the Authenticator, serialization or server access,
		// so its stack trace is not lost.
		super(description, cause);
	}
}
