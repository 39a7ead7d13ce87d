package edu.cmu.casos.sorascs.security;

/**
 * Used by the <code>AuthenticationVerifier</code> to access an <code>AuthenticationServer</code>.
 */
public interface AuthenticationServerAccess {

	/**
	 * Gets the public key of the <code>AuthenticationServer</code>.
	 * @return Public key of the <code>AuthenticationServer</code>.
	 * @throws Exception
	 */
	byte[] getPublicKey() throws Exception;
}
