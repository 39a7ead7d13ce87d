package edu.cmu.casos.sorascs.security;

/**
 * Defines the expected return type for the <code>Authenticator</code> class' method
 * <code>isAuthenticationValid</code>.  The only public method is <code>getUsername()</code>.
 */
public class AuthenticationRecordImpl implements AuthenticationRecord {

	/**
	 * Records are signed over their serialized bytes, so this class's serialized form must be the
	 * same where a record is signed and where it is verified.
	 */
	private static final long serialVersionUID = 1L;
	private String username;

	/**
	 * Creates an authentication record with the specified username.
	 * @param username Username of the authenticated user.
	 */
	public AuthenticationRecordImpl(String username) {
		// Rejecting null here means every record, and so every signature, names a user.
		if(username == null) {
			throw new IllegalArgumentException("username == null");
		}
		this.username = username;
	}

	/**
	 * Gets the username of the authenticated user.
	 * @return Username of the authenticated user.
	 */
	@Override
	public String getUsername() {
		return this.username;
	}
}
