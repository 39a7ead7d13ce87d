package edu.cmu.casos.sorascs.security;

import edu.cmu.casos.sorascs.util.SerializationUtils;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Signed <code>AuthenticationRecord</code>.  The public and private verifying and signing functions
 * are already wrapped so that a user need only call <code>isValid</code> and pass in a <code>PublicKey</code>
 * or use the constructor and provide a <code>PrivateKey</code>.
 */
public class SignedAuthenticationRecord implements AuthenticationRecord {

	private static final long serialVersionUID = 1L;
	private AuthenticationRecord record;
	/**
	 * A signature over the bytes from SerializationUtils.toBytes(record). It is set only by the
	 * signing constructor or by deserialization.
	 */
	private byte[] signature;

	/**
	 * Default constructor -- made available to support deserialization.
	 */
	public SignedAuthenticationRecord() {
	}

	/**
	 * Creates a new SignedAuthenticationRecord based on the specified details and private key.
	 * @param record Base authentication record information.
	 * @param privateKey Private key to sign the record with.
	 * @throws SorascsSecurityException
	 */
	public SignedAuthenticationRecord(AuthenticationRecord record, PrivateKey privateKey) throws SorascsSecurityException {

		if(record == null) {
			throw new IllegalArgumentException("record == null");
		}

		if(privateKey == null) {
			throw new IllegalArgumentException("privateKey == null");
		}

		this.record = record;

		// Extract the bytes for the record.
		byte[] recordBytes = null;
		try {
			// Signing and verifying both serialize the record in the same way. Any change to its
			// serialized form between the two makes isValid return false.
			recordBytes = SerializationUtils.toBytes(record);
		}
		catch(IOException e) {
			throw new SorascsSecurityException("Failed to serialize the provided authentication record.", e);
		}

		// Sign the bytes for the record.
		this.signature = SorascsSecurity.sign(recordBytes, privateKey);
	}

	/**
	 * Tests if the signature is valid.
	 * @param pk Public key used to test if the signature is valid.
	 * @return If the signature is valid, then <code>true</code>.  Otherwise, <code>false</code>.
	 * @throws SorascsSecurityException
	 */
	public boolean isValid(PublicKey pk) throws SorascsSecurityException {

		if(pk == null) {
			throw new IllegalArgumentException("pk == null");
		}

		// An instance from the default constructor that was never filled by deserialization throws
		// here instead of verifying.
		this.ensureInitialized();

		// Extract the bytes for getting the signature.
		byte[] recordBytes = null;
		try {
			// These bytes are recomputed from the held record, not stored, so verification relies
			// on reserialization reproducing the signed bytes.
			recordBytes = SerializationUtils.toBytes(this.record);
		}
		catch(IOException e) {
			throw new SorascsSecurityException("Failed to serialize the provided authentication record.", e);
		}

		// Verify the signature.
		return SorascsSecurity.verifies(recordBytes, this.signature, pk);
	}

	private void ensureInitialized() {
		if(this.record == null) {
			throw new IllegalStateException("Record has not been initialized.");
		}
		if(this.signature == null) {
			throw new IllegalStateException("Signature has not been initialized.");
		}
	}

	/**
	 * Gets the username of the authenticated user.
	 * @return Username of the authenticated user.
	 */
	@Override
	public String getUsername() {
		// The username is returned without checking the signature. Callers must call isValid with
		// a trusted key first.
		this.ensureInitialized();
		return this.record.getUsername();
	}
}
