/*
 * Encrypts and decrypts strings with AES in GCM mode, using one of two keys: one generated in and
 * held by the Android Keystore (encrypt/decrypt), or one built from a Base64 constant
 * (encryptUniversal/decryptUniversal). Encryption lets the cipher choose a fresh IV and returns
 * ciphertext and IV as trimmed Base64 strings in an EncryptionResult. Decryption needs both
 * strings back, and a key from the same pair of methods, because the two keys differ. getSecretKey
 * creates the Keystore key on first use, so calling generateKey beforehand is optional.
 */
package com.example.keystorehelper;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * KeystoreHelper offers two approaches:
 * - A key generated and kept in the Android Keystore (encrypt/decrypt).
 * - A hardcoded "universal" key (encryptUniversal/decryptUniversal).
 */
public class KeystoreHelper {

    /**
     * Renaming the alias makes getSecretKey find no entry and generate a new key, so strings
     * encrypted under the old alias can no longer be decrypted.
     */
    private static final String KEY_ALIAS = "my_api_key_alias";
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * Decrypt passes this tag length, so a ciphertext must end in a 16-byte tag; for example, a
     * 21-byte ciphertext holds 5 bytes of plaintext.
     */
    private static final int GCM_TAG_LENGTH = 128;


    /**
     * Decoded again on every universal call; it must decode to 16, 24 or 32 bytes, or cipher.init
     * throws InvalidKeyException.
     */
    private static final String UNIVERSAL_KEY_BASE64 = "6t7ylgLb++wIvGB0VQjouv5mu5HQJ0QpGdWxW0KQ5zw=";

    /**
     * Generates an AES key in the Android Keystore if one does not already exist.
     */
    public static void generateKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        // An AndroidKeyStore instance must be loaded, with a null parameter, before containsAlias
        // or getKey can be used on it.
        keyStore.load(null);

        // An existing key is kept as it is, so repeated calls do nothing and never replace a key
        // that earlier ciphertexts depend on.
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);

            // Restricts the key to encrypt/decrypt with GCM and no padding, matching
            // TRANSFORMATION; the Keystore refuses other modes, so both must change together.
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build();

            keyGenerator.init(keyGenParameterSpec);
            // The key is stored under KEY_ALIAS; the returned object is dropped and getSecretKey
            // reads the key back by alias.
            keyGenerator.generateKey();
        }
    }

    /**
     * Retrieves the AES key from the Android Keystore. If the key does not exist, it generates a new one.
     * This ensures encrypt() and decrypt() can reference a valid key.
     */
    private static SecretKey getSecretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        keyStore.load(null);
        // getKey returns null when the alias has no entry, which triggers the generation below.
        SecretKey secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);

        if (secretKey == null) {
            generateKey();
            // Queries the same loaded store again once generateKey has stored the key.
            secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }

        return secretKey;
    }

    /**
     * Encrypts the provided plainText using AES/GCM/NoPadding and the Keystore AES key.
     */
    public static EncryptionResult encrypt(String plainText) throws Exception {
        SecretKey secretKey = getSecretKey();
        if (secretKey == null) throw new Exception("Secret key not found. Generate the key first.");

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // No IV is passed, so the cipher generates a random one; it has to be read back from the
        // cipher because decrypt needs the same IV.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        byte[] iv = cipher.getIV();
        // doFinal returns the ciphertext with the GCM tag appended; a null plainText fails here
        // with NullPointerException.
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));

        // Base64.DEFAULT ends its output with a newline and wraps lines every 76 characters; trim
        // strips only the ends, e.g. a 12-byte IV gives 16 characters plus a newline, then 16.
        String encryptedDataBase64 = Base64.encodeToString(encryptedBytes, Base64.DEFAULT).trim();
        String ivBase64 = Base64.encodeToString(iv, Base64.DEFAULT).trim();

        return new EncryptionResult(encryptedDataBase64, ivBase64);
    }

    /**
     * Decrypts the provided ciphertext using AES/GCM/NoPadding and the Keystore AES key.
     */
    public static String decrypt(String encryptedDataBase64, String ivBase64) throws Exception {
        SecretKey secretKey = getSecretKey();
        if (secretKey == null) throw new Exception("Secret key not found. Generate the key first.");

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Base64.DEFAULT decoding skips whitespace, so line breaks left inside long ciphertexts
        // decode correctly.
        byte[] ivBytes = Base64.decode(ivBase64, Base64.DEFAULT);

        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH, ivBytes));

        byte[] encryptedBytes = Base64.decode(encryptedDataBase64, Base64.DEFAULT);
        // doFinal checks the tag before returning; a wrong IV, a different key or altered bytes
        // throw AEADBadTagException.
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

        return new String(decryptedBytes, "UTF-8");
    }

    /**
     * Encrypts the provided plainText using the hardcoded universal key.
     */
    public static EncryptionResult encryptUniversal(String plainText) throws Exception {
        byte[] keyBytes = Base64.decode(UNIVERSAL_KEY_BASE64, Base64.DEFAULT);
        // Wraps the decoded bytes as a raw AES key, outside the Keystore; ciphertext from this
        // pair cannot be opened by decrypt, and the reverse also fails.
        SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Each call gets a new random IV, so encrypting the same text twice gives different
        // results.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        byte[] iv = cipher.getIV();
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));

        String encryptedDataBase64 = Base64.encodeToString(encryptedBytes, Base64.DEFAULT).trim();
        String ivBase64 = Base64.encodeToString(iv, Base64.DEFAULT).trim();

        return new EncryptionResult(encryptedDataBase64, ivBase64);
    }

    /**
     * Decrypts the provided ciphertext using the hardcoded universal key.
     */
    public static String decryptUniversal(String encryptedDataBase64, String ivBase64) throws Exception {

            byte[] keyBytes = Base64.decode(UNIVERSAL_KEY_BASE64, Base64.DEFAULT);
            SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);

            byte[] ivBytes = Base64.decode(ivBase64, Base64.DEFAULT);

            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH, ivBytes);
            // The IV must be the one returned by encryptUniversal together with this ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec);

            byte[] encryptedBytes = Base64.decode(encryptedDataBase64, Base64.DEFAULT);

            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            return new String(decryptedBytes, "UTF-8");

    }

    /**
     * ---------------------------------------------------------------------------------------------------------------------------------
     *                                                         Keystore Encryption Result Class
     * ---------------------------------------------------------------------------------------------------------------------------------
     */
    public static class EncryptionResult {
        /**
         * Both fields are trimmed Base64; cipherText already includes the tag and is useless
         * without the matching iv.
         */
        private final String cipherText;
        private final String iv;

        public EncryptionResult(String cipherText, String iv) {
            this.cipherText = cipherText;
            this.iv = iv;
        }

        public String getCipherText() {
            return cipherText;
        }

        public String getIv() {
            return iv;
        }
    }
}
