/*
 * AES-GCM helpers with two key sources: an Android Keystore key under a fixed alias that is
 * created on first use, and a fixed key decoded from a Base64 constant. Each encrypt method lets
 * the cipher pick the IV and returns the Base64 ciphertext and IV together in an EncryptionResult.
 * The matching decrypt method takes both strings back and verifies the 128-bit tag. The two pairs
 * can't be mixed: output of encrypt opens only with decrypt, and output of encryptUniversal only
 * with decryptUniversal.
 */
package com.example.echoai;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeystoreHelper {

    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "my_api_key_alias";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The tag length is in bits. GCM appends the 16-byte tag to the ciphertext, so a 5-byte input
     * such as "hello" becomes 21 bytes, which is 28 Base64 characters.
     */
    private static final int GCM_TAG_LENGTH = 128;

    // Base64‑encoded 32‑byte universal key.
    // Replace this with your own 32‑byte key (Base64‑encoded).
    private static final String UNIVERSAL_KEY_BASE64 = "YOUR_BASE64_UNIVERSAL_KEY"; // 32-byte key

    // Generate a secret key in the Keystore
    public static void generateKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        // An AndroidKeyStore instance must be loaded before use, and it takes null because it has
        // no file or password.
        keyStore.load(null);

        // The alias check keeps repeat calls from replacing the key, so earlier ciphertexts stay
        // decryptable.
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build();

            keyGen.init(keyGenParameterSpec);
            keyGen.generateKey();
        }
    }

    // Retrieve the secret key
    private static SecretKey getSecretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        keyStore.load(null);
        SecretKey secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        if (secretKey == null) {
            // getKey returns null when the alias is absent, so the key is created and then looked
            // up again.
            generateKey();
            secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }
        return secretKey;
    }

    // Encrypt the data using the Keystore‑backed key
    public static EncryptionResult encrypt(String data) throws Exception {
        SecretKey secretKey = getSecretKey();
        if (secretKey == null) throw new Exception("Secret key not found. Generate the key first.");

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // No IV is passed here, so the provider generates one and getIV reads it back for the
        // caller to store.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        byte[] iv = cipher.getIV();
        byte[] encryptedData = cipher.doFinal(data.getBytes("UTF-8"));
        // trim to ensure no extra whitespace
        String encryptedDataBase64 = Base64.encodeToString(encryptedData, Base64.DEFAULT).trim();
        String ivBase64 = Base64.encodeToString(iv, Base64.DEFAULT).trim();

        return new EncryptionResult(encryptedDataBase64, ivBase64);
    }

    // Decrypt the data using the Keystore‑backed key
    public static String decrypt(String encryptedDataBase64, String ivBase64) throws Exception {
        SecretKey secretKey = getSecretKey();
        if (secretKey == null) throw new Exception("Secret key not found. Generate the key first.");

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        byte[] iv = Base64.decode(ivBase64, Base64.DEFAULT);
        // The IV must be the one returned by encrypt. A wrong IV or altered ciphertext makes
        // doFinal throw instead of returning text.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH, iv));

        byte[] decodedData = Base64.decode(encryptedDataBase64, Base64.DEFAULT);
        byte[] decryptedData = cipher.doFinal(decodedData);
        return new String(decryptedData, "UTF-8");
    }

    // Universal encryption method using a hardcoded key
    public static EncryptionResult encryptUniversal(String data) throws Exception {
        // The decoded length selects the AES variant: 16, 24 or 32 bytes give AES-128, 192 or 256.
        // Any other length makes cipher.init throw.
        byte[] keyBytes = Base64.decode(UNIVERSAL_KEY_BASE64, Base64.DEFAULT);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // As in encrypt, the cipher picks the IV itself, so each call yields a different IV and
        // ciphertext for the same input.
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

        byte[] iv = cipher.getIV();
        byte[] encryptedData = cipher.doFinal(data.getBytes("UTF-8"));
        String encryptedDataBase64 = Base64.encodeToString(encryptedData, Base64.DEFAULT).trim();
        String ivBase64 = Base64.encodeToString(iv, Base64.DEFAULT).trim();

        return new EncryptionResult(encryptedDataBase64, ivBase64);
    }

    // Universal decryption method using a hardcoded key
    public static String decryptUniversal(String encryptedDataBase64, String ivBase64) throws Exception {
        byte[] keyBytes = Base64.decode(UNIVERSAL_KEY_BASE64, Base64.DEFAULT);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        byte[] iv = Base64.decode(ivBase64, Base64.DEFAULT);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new GCMParameterSpec(GCM_TAG_LENGTH, iv));

        byte[] decodedData = Base64.decode(encryptedDataBase64, Base64.DEFAULT);
        byte[] decryptedData = cipher.doFinal(decodedData);
        return new String(decryptedData, "UTF-8");
    }

    // Helper class to store encrypted data and IV
    public static class EncryptionResult {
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
