package edu.cmu.casos.sorascs.security;

import java.security.KeyPair;

/**
 * Service that can be added to a SORASCS system to handle authentication.
 */
public class AuthenticationServer {

	private Authenticator authenticator;
	private KeyPair keys;

	/**
	 * Creates a new AuthenticationServer.  Generates a new set of public/private keys.  Will perform
	 * actual authentication with an instance of Authenticator.
	 * @param auth Authenticator implementation to use.
	 * @throws SorascsSecurityException
	 */
	public AuthenticationServer(Authenticator auth) throws SorascsSecurityException {

		if(auth == null) {
			throw new IllegalArgumentException("auth == null");
		}

		this.authenticator = auth;

		// A new key pair is made for each server instance. A verifier that met an earlier instance
		// keeps its old key, so records signed by it still verify there.
		this.keys = SorascsSecurity.generateKeyPair();
	}

	/**
	 * Gets the public key for this authentication server.
	 * @return Public key for this authentication server.
	 * @throws SorascsSecurityException
	 */
	public byte[] getPublicKey() throws SorascsSecurityException {
		return SorascsSecurity.encodePublicKey(this.keys.getPublic());
	}

	/**
	 * Attempts to authenticate a client.
	 * @param username Client provided username.
	 * @param password Client provided password.
	 * @return If authentication is successful, returns a <code>SignedAuthenticationRecord</code>.  Otherwise, returns <code>null</code>.
	 * @throws SorascsSecurityException
	 */
	public SignedAuthenticationRecord authenticate(String username, String password) throws SorascsSecurityException {

		// The password is not checked here and is passed to the Authenticator as given, even when
		// null.
		if(username == null) {
			throw new IllegalArgumentException("username == null");
		}

		boolean success = false;
		try {
			success = this.authenticator.isAuthenticationValid(username, password);
		}
		catch(Exception e) {
			// Any exception from the Authenticator is wrapped, including runtime ones. Only the
			// username goes into the message.
			throw new SorascsSecurityException("Exception during authentication of user '" + username + "'.", e);
		}

		// Bad credentials give null rather than an exception. Only errors throw.
		SignedAuthenticationRecord record = null;
		if(success) {
			AuthenticationRecord base = new AuthenticationRecordImpl(username);
			record = new SignedAuthenticationRecord(base, this.keys.getPrivate());
		}

		return record;
	}
}
