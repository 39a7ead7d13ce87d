package edu.cmu.casos.sorascs.security;

import java.security.PublicKey;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Verifies signed authentication records against the public keys of an authentication server.
 */
public class AuthenticationVerifier {

	private Set<PublicKey> knownKeys;
	private AuthenticationServerAccess serverAccess;
	private Object keyUpdateInProgressMutex;
	private long lastChecked;
	/**
	 * Milliseconds, so 10000 is 10 seconds. It is static, so one value applies to every verifier.
	 */
	private static long MAX_CHECK_TIME = 10000;

	/**
	 * Creates a new instance of <code>AuthenticationVerifier</code> for the specified <code>AuthenticationServerAccess</code>
	 * @param server Access to an authentication server.
	 */
	public AuthenticationVerifier(AuthenticationServerAccess server) {
		if(server == null) {
			throw new IllegalArgumentException("server == null");
		}

		this.serverAccess = server;
		this.knownKeys = new HashSet<PublicKey>();
		this.keyUpdateInProgressMutex = new Object();
		// Zero means the first fetch always passes the interval check in fetchNewKey.
		this.lastChecked = 0;
	}

	/**
	 * Tests if the signed authentication record is valid.
	 * @param record Authentication record to test.
	 * @return If <code>record</code> is valid, then <code>true</code>.  Otherwise, <code>false</code>.
	 * @throws SorascsSecurityException
	 */
	public boolean isValid(SignedAuthenticationRecord record) throws SorascsSecurityException {

		// Try the local set of keys to see if any validates the record.
		boolean verified = this.verifiesWithLocalKeys(record);

		// Otherwise, we may need to get an updated key from the server.
		if(verified == false) {

			// Fetch the server's current key.
			this.fetchNewKey();

			// Try validating the record again.
			verified = this.verifiesWithLocalKeys(record);
		}

		return verified;
	}

	/**
	 * Attempt to verify the signed record against the set of keys known to this verifier.
	 * @param record Record to verify.
	 * @return <code>true</code> if any known key verifies the record.  Otherwise, <code>false</code>.
	 * @throws SorascsSecurityException
	 */
	private boolean verifiesWithLocalKeys(SignedAuthenticationRecord record) throws SorascsSecurityException {

		boolean verified = false;
		// Guards knownKeys against the add in fetchNewKey, which locks the same object.
		synchronized(this) {

			// Go through each one and check the signature.
			for(PublicKey pk : this.knownKeys) {
				if(record.isValid(pk)) {
					verified = true;
				}
			}
		}

		return verified;
	}

	/**
	 * Uses its own mutex so verifications, which lock on this, are not blocked while the server is
	 * being contacted. Keys are only ever added, never removed.
	 */
	private void fetchNewKey() throws SorascsSecurityException {

		// Get mutex so that we don't try fetching the key if someone else is trying.
		synchronized(this.keyUpdateInProgressMutex) {

			// Check to see if it has been too soon to fetch a new key.
			long now = (new Date()).getTime();
			// For example, with a fetch at t=5000 and a failed record at t=12000, the gap of 7000
			// is at most 10000. No fetch is made and isValid returns false.
			if(now - this.lastChecked > MAX_CHECK_TIME) {

				// Update last checked time even if this call fails.
				this.lastChecked = now;

				// Fetch the public key from the server.
				byte[] pkdata = null;
				try {
					pkdata = this.serverAccess.getPublicKey();
				}
				catch(Exception e) {
					throw new SorascsSecurityException("Failed to fetch the public key from the authentication server.", e);
				}

				// Convert to a PublicKey object.
				PublicKey pk = SorascsSecurity.decodePublicKey(pkdata);

				// Add the key to our list of known keys.
				synchronized(this) {
					// A key equal to one already held is ignored by the set.
					this.knownKeys.add(pk);
				}
			}
		}
	}

	/**
	 * Updates the minimum time that must pass for another update of the key to be attempted.
	 *
	 * DANGER: Should only be called while running JUnit tests.
	 *
	 * @param value New minimum time.
	 */
	static void _junit_update_MAX_CHECK_TIME(long value) {
		MAX_CHECK_TIME = value;
	}
}
