package com.example.echoai.keystorehelper;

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
 * Encrypts short strings with AES/GCM using one of two keys: the Android Keystore key under
 * KEY_ALIAS (encrypt/decrypt) or the key decoded from UNIVERSAL_KEY_BASE64
 * (encryptUniversal/decryptUniversal). A result can only be decrypted by the method that matches
 * the one that encrypted it.
 */
public class KeystoreHelper {

    // The alias under which the key is stored in the Keystore
    private static final String KEY_ALIAS = "my_api_key_alias";
    // The Android Keystore provider
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    // The transformation for encryption: AES/GCM/NoPadding is suitable for API keys
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    // GCM tag length in bits (typically 128 bits for max security)
    private static final int GCM_TAG_LENGTH = 128;

    // Hardcoded universal key in Base64 format.
    // Used by encryptUniversal/decryptUniversal instead of the Keystore-generated key.
    private static final String UNIVERSAL_KEY_BASE64 = "YOUR_BASE64_AES_256_KEY";

    /**
     * Generates a random AES key in the Android Keystore if it does not already exist.
     * @throws Exception if key generation fails.
     */
    public static void generateKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        // The Android Keystore takes no stream or password, but load(null) must still run before
        // containsAlias or getKey will work.
        keyStore.load(null);

        // Check if the key already exists
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            // This runs only when the alias is missing. Repeated calls keep the existing key, so
            // earlier ciphertexts stay decryptable.
            KeyGenerator keyGenerator =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);

            // Build key generation parameters
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build();

            // GCM and no padding must match TRANSFORMATION. The Keystore refuses to init a cipher
            // whose mode or padding the key was not generated for.
            keyGenerator.init(keyGenParameterSpec);
            // Generate the secret key
            keyGenerator.generateKey();
        }
    }

    /**
     * Retrieves the secret key from the Android Keystore.
     * If it doesn't exist, it generates a new one.
     *
     * @return the SecretKey, or null if not found and not able to create.
     * @throws Exception if there's an error retrieving or generating the key.
     */
    private static SecretKey getSecretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        keyStore.load(null);
        // Try to get the existing key
        SecretKey secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        // If the key is null, create a new one
        if (secretKey == null) {
            // The alias is read again after generation so the new key is returned instead of null.
            generateKey();
            secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }
        // Callers still check for null and throw, rather than encrypting without a key.
        return secretKey;
    }

    /**
     * Encrypts (plainText) using the AES/GCM/NoPadding algorithm and the stored secret key.
     *
     * @param plainText The API key (or password) to be encrypted.
     * @return EncryptionResult containing both the cipher text (Base64) and the IV (Base64).
     * @throws Exception if encryption fails (e.g., no secret key).
     */
    public static EncryptionResult encrypt(String plainText) throws Exception {
        // The key is created on first use, so calling generateKey beforehand is optional.
        SecretKey secretKey = getSecretKey();
        if (secretKey == null) {
            throw new Exception("Secret key not found. Generate the key first.");
        }

        // Initialize Cipher
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Encrypt mode
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        // Initialization Vector (IV) is automatically generated
        byte[] iv = cipher.getIV();

        // Encrypt data
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
        // Encode cipherText and IV as Base64
        String encryptedDataBase64 = Base64.encodeToString(encryptedBytes, Base64.DEFAULT).trim();
        // Base64.DEFAULT appends a newline, which trim removes. Line breaks it inserts every 76
        // characters stay inside, and Base64.decode skips them. A 12-byte GCM IV gives 16
        // characters. A 20-byte plaintext becomes 36 bytes with the 16-byte tag, which is 48
        // characters.
        String ivBase64 = Base64.encodeToString(iv, Base64.DEFAULT).trim();

        // Store both strings together. decrypt needs this exact IV, and any other IV fails the GCM
        // tag check.
        return new EncryptionResult(encryptedDataBase64, ivBase64);
    }

    /**
     * Decrypts (encryptedDataBase64) using the stored AES secret key and the provided IV (ivBase64).
     *
     * @param encryptedDataBase64 The cipher text in Base64
     * @param ivBase64           The IV in Base64
     * @return the decrypted plain text
     * @throws Exception if decryption fails
     */
    public static String decrypt(String encryptedDataBase64, String ivBase64) throws Exception {
        // If the Keystore key has been replaced, the new key is used here and doFinal throws
        // AEADBadTagException instead of returning wrong text.
        SecretKey secretKey = getSecretKey();
        if (secretKey == null) {
            throw new Exception("Secret key not found. Generate the key first.");
        }

        // GCM_TAG_LENGTH must equal the tag length used when encrypting (128 bits, the default the
        // cipher picked in encrypt), or the tag check fails.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);

        // Decode IV from Base64
        byte[] ivBytes = Base64.decode(ivBase64, Base64.DEFAULT);
        // Initialize cipher for decryption with GCMParameterSpec
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH, ivBytes));

        // Decode the Base64-encoded cipher text
        byte[] encryptedBytes = Base64.decode(encryptedDataBase64, Base64.DEFAULT);
        // Decrypt
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

        // Return decrypted text as a String
        return new String(decryptedBytes, "UTF-8");
    }

    /**
     * Encrypts the provided plaintext using a hardcoded universal key.
     *
     * @param plainText The plaintext to encrypt.
     * @return An EncryptionResult containing the cipher text in Base64 and its corresponding IV in Base64.
     * @throws Exception if encryption fails.
     */
    public static EncryptionResult encryptUniversal(String plainText) throws Exception {
        // Decode the hardcoded universal key from Base64
        byte[] keyBytes = Base64.decode(UNIVERSAL_KEY_BASE64, Base64.DEFAULT);
        // AES accepts only 16, 24 or 32 key bytes. Any other length decoded from
        // UNIVERSAL_KEY_BASE64 makes cipher.init throw InvalidKeyException.
        SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");

        // Initialize Cipher with AES/GCM/NoPadding
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // No IV is given, so the cipher creates a random one per call and equal plaintexts give
        // different ciphertexts. The IV has to be read back with getIV.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        // Retrieve the Initialization Vector (IV) generated during initialization
        byte[] iv = cipher.getIV();

        // Perform encryption
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));

        // Encode the cipher text and IV in Base64
        String encryptedDataBase64 = Base64.encodeToString(encryptedBytes, Base64.DEFAULT).trim();
        String ivBase64 = Base64.encodeToString(iv, Base64.DEFAULT).trim();

        // The IV returned here is its only copy; without it the ciphertext cannot be decrypted.
        return new EncryptionResult(encryptedDataBase64, ivBase64);
    }

    /**
     * Decrypts the provided ciphertext using a hardcoded universal key.
     *
     * @param encryptedDataBase64 The Base64-encoded cipher text to decrypt.
     * @param ivBase64            The Base64-encoded Initialization Vector (IV) used during encryption.
     * @return The decrypted plaintext.
     * @throws Exception if decryption fails.
     */
    public static String decryptUniversal(String encryptedDataBase64, String ivBase64) throws Exception {
        // Decode the hardcoded universal key from Base64
        byte[] keyBytes = Base64.decode(UNIVERSAL_KEY_BASE64, Base64.DEFAULT);
        // This must decode to the same bytes encryptUniversal used. Changing UNIVERSAL_KEY_BASE64
        // leaves earlier universal ciphertexts undecryptable.
        SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");

        // Initialize Cipher with AES/GCM/NoPadding
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);

        // Decode the IV from Base64
        byte[] ivBytes = Base64.decode(ivBase64, Base64.DEFAULT);

        // Initialize Cipher for decryption with GCMParameterSpec
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH, ivBytes);
        // doFinal below throws AEADBadTagException if the ciphertext, IV or key differs from the
        // one used at encryption.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec);

        // Decode the Base64-encoded cipher text
        byte[] encryptedBytes = Base64.decode(encryptedDataBase64, Base64.DEFAULT);

        // Perform decryption
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

        // Return the plaintext as a String
        return new String(decryptedBytes, "UTF-8");
    }

    /**
     * Helper class to store both encrypted data (Base64) and the IV (Base64).
     */
    public static class EncryptionResult {
        /**
         * Both fields hold trimmed Base64 text and can be passed unchanged to the decrypt method
         * that matches the encrypt call.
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
