package edu.cmu.casos.sorascs.security;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 *	Abstracts the security functions of SORASCS to enable wrapping up the underlying
 *	Java security classes.  This way the actual underlying implementation details can
 *	change while the external behavior stays consistent across various changes.
 */
public class SorascsSecurity {

    private static final int KEY_SIZE = 2048;
    private static final String KEY_PAIR_ALGORITHM = "DSA";
    private static final String SECURE_RANDOM_ALGORITHM = "SHA1PRNG";
    private static final String SIGNATURE_ALGORITHM = "SHA256withDSA";

    private SorascsSecurity() {
    }

    /**
     * Generate a new KeyPair (to be used with digital signatures)
     * @return KeyPair object that contains the newly generated private and public keys
     */
    public static KeyPair generateKeyPair() throws SorascsSecurityException {
        KeyPairGenerator generator = null;
        try {
            generator = KeyPairGenerator.getInstance(KEY_PAIR_ALGORITHM);    // "DSA" algorithm
        }
        catch(NoSuchAlgorithmException e) {
            throw new SorascsSecurityException("Failed to obtain algorithm '" + KEY_PAIR_ALGORITHM + "' for key/pair generation.", e);
        }

        SecureRandom random = null;
        try {
            random = SecureRandom.getInstance(SECURE_RANDOM_ALGORITHM);
        }
        catch(NoSuchAlgorithmException e) {
            throw new SorascsSecurityException("Failed to obtain algorithm '" + SECURE_RANDOM_ALGORITHM + "' for a secure number generator.", e);
        }
        generator.initialize(KEY_SIZE, random);
        return generator.generateKeyPair();
    }

    /**
     * Helper function to obtain a correctly configured Signature object.
     * @return New Signature object to use.
     * @throws SorascsSecurityException
     */
    private static Signature getSignature() throws SorascsSecurityException {

        Signature sig = null;
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
        }
        catch(NoSuchAlgorithmException e) {
            throw new SorascsSecurityException("Failed to obtain algorithm '" + SIGNATURE_ALGORITHM + "' for a digital signature.", e);
        }

        return sig;
    }

    /**
     * Digitally sign a byte array with a PrivateKey
     * @param data The data to be signed
     * @param privateKey the PrivateKey to sign with
     * @return A byte array with the digital signature data
     */
    public static byte[] sign(byte[] data, PrivateKey privateKey) throws SorascsSecurityException {

    	if(privateKey == null) {
    		throw new IllegalArgumentException("privateKey == null");
    	}

    	// Nothing to sign.
        if(data == null) {
            return null;
        }

        // Get the signature object with the correct configuration.
        Signature sig = SorascsSecurity.getSignature();
        byte[] signed = null;
        try {
            sig.initSign(privateKey);
            sig.update(data);
            signed = sig.sign();
        }
        catch(InvalidKeyException e) {
        	throw new SorascsSecurityException("Private key is invalid.", e);
        }
        catch(SignatureException e) {
        	throw new SorascsSecurityException("Failed to sign the data.", e);
        }

        return signed;
    }

    /**
     * Verify a given digital signature for a given set of data
     * @param data The data that was used to create the signature
     * @param signature The signature to be validated
     * @param pk The public key associated with the private key that was used to generate the signature
     *
     * Hint: Call getPublic( ) on the KeyPair object whose private key was used to generate the signature to obtain a PublicKey
     * object that can be used by this method.
     *
     * @return true, if the signature is valid, false if it is not
     */
    public static boolean verifies(byte[] data, byte[] signature, PublicKey pk) throws SorascsSecurityException {

    	if(data == null) {
    		throw new IllegalArgumentException("data == null");
    	}
    	if(signature == null) {
    		throw new IllegalArgumentException("signature == null");
    	}
    	if(pk == null) {
    		throw new IllegalArgumentException("pk == null");
    	}

        // Setup a configured signature object.
        Signature sig = SorascsSecurity.getSignature();

        boolean verifies = false;
        try {
            sig.initVerify(pk);
            sig.update(data);
            verifies = sig.verify(signature);
        }
        catch(InvalidKeyException e) {
        	throw new SorascsSecurityException("Public key is invalid.", e);
        }
        catch(SignatureException e) {
        	throw new SorascsSecurityException("Failed to verify the data.", e);
        }

        return verifies;
    }

    /**
     * Encodes the given public key in X.509 byte format.
     * @param pk Public key to encode.
     * @return Encoded public key.
     * @throws SorascsSecurityException
     */
    public static byte[] encodePublicKey(PublicKey pk) throws SorascsSecurityException {
    	if(pk == null) {
    		throw new IllegalArgumentException("pk == null");
    	}
        X509EncodedKeySpec encoded = new X509EncodedKeySpec(pk.getEncoded());
        return encoded.getEncoded();
    }

    /**
     * Decodes the given public key data and returns a public key object.  No internal caching is performed.
     * @param data Public key data to decode.
     * @return Decoded public key.
     * @throws SorascsSecurityException
     */
    public static PublicKey decodePublicKey(byte[] data) throws SorascsSecurityException {
        if(data == null) {
        	throw new IllegalArgumentException("data == null");
        }

        PublicKey pk = null;
        X509EncodedKeySpec encoded = new X509EncodedKeySpec(data);
        KeyFactory factory = null;

        try {
             factory = KeyFactory.getInstance(KEY_PAIR_ALGORITHM);
        }
        catch (NoSuchAlgorithmException e) {
            throw new SorascsSecurityException("Failed to obtain algorithm '" + KEY_PAIR_ALGORITHM + "' for public key loading.", e);
        }

        try {
            pk = factory.generatePublic(encoded);
        }
        catch(InvalidKeySpecException e) {
        	throw new SorascsSecurityException("Failed to decode public key.", e);
        }

        return pk;
    }

}
