package com.example.echoai;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

class KeyUtil {
    /**
     * A new random 256-bit AES key, Base64-encoded without line breaks.
     */
    static String generateAESKeyBase64() throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        return Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
    }
}
