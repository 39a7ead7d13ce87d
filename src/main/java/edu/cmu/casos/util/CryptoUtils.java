/*
 * Encrypts and decrypts whole files with AES, using the key string's bytes directly as the key.
 * Both file-to-file methods delegate to doCrypto with the matching cipher mode, while the
 * two-argument decrypt returns the plaintext as a string. Each reads the full input into memory,
 * runs one doFinal, and wraps every crypto or I/O failure in a CryptoException carrying the
 * original message.
 */
package edu.cmu.casos.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.CryptoException;

public class CryptoUtils {

    private static final String ALGORITHM = "AES";
    /**
     * A bare algorithm name lets the provider pick its default mode and padding; encryption and
     * decryption must use the same transformation for output to round-trip.
     */
    private static final String TRANSFORMATION = "AES";

    public static void encrypt(String key, File inputFile,
                               File outputFile) throws CryptoException {
        doCrypto(Cipher.ENCRYPT_MODE, key, inputFile, outputFile);
    }

    public static void decrypt(String key, File inputFile,
                               File outputFile) throws CryptoException {
        doCrypto(Cipher.DECRYPT_MODE, key, inputFile, outputFile);
    }

    public static String decrypt(String key, File inputFile) throws CryptoException {
        try (FileInputStream inputStream = new FileInputStream(inputFile)) {
            // getBytes uses the platform default charset; AES accepts only 16, 24 or 32 key bytes,
            // so any other length fails in init with InvalidKeyException, reported as
            // CryptoException.
            Key secretKey = new SecretKeySpec(key.getBytes(), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] inputBytes = new byte[(int) inputFile.length()];
            inputStream.read(inputBytes);
            byte[] outputBytes = cipher.doFinal(inputBytes);
            // Decodes the plaintext as UTF-8, so the result is only meaningful for data that was
            // UTF-8 text before encryption.
            return new String(outputBytes, "UTF-8");
        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException ex) {
            throw new CryptoException("Error encrypting/decrypting file: " + ex.getMessage());
        }
    }

    private static void doCrypto(int cipherMode, String key, File inputFile,
                                 File outputFile) throws CryptoException {
        try (FileInputStream inputStream = new FileInputStream(inputFile)) {
            // Nesting the output stream inside the input's try closes both on every path, output
            // first.
            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                Key secretKey = new SecretKeySpec(key.getBytes(), ALGORITHM);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(cipherMode, secretKey);
                byte[] inputBytes = new byte[(int) inputFile.length()];
                inputStream.read(inputBytes);
                byte[] outputBytes = cipher.doFinal(inputBytes);

                outputStream.write(outputBytes);
            }
        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException ex) {
            throw new CryptoException("Error encrypting/decrypting file: " + ex.getMessage());
        }
    }

    /**
     * Encrypts one file, then decrypts the result with the same key so the decrypted copy can be
     * compared with the input.
     */
    public static void main(String[] args) {
        String key = "YOUR_16_BYTE_KEY"; // 128 bit key

        File inputFile = new File("d:/test/Newsmedia_v1_2016_8_14.txt");
        File encryptedFile = new File("d:/test/Newsmedia_v1_2016_8_14.txt.encrypted");
        File decryptedFile = new File("d:/test/Newsmedia_v1_2016_8_14.txt.decrypted");

        try {
            CryptoUtils.encrypt(key, inputFile, encryptedFile);
            CryptoUtils.decrypt(key, encryptedFile, decryptedFile);
        } catch (CryptoException ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
    }
}
