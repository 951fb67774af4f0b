/*
 * Keeps encrypted API keys for several services in one private SharedPreferences file, each
 * service under its own pair of entries: the ciphertext and the IV needed to decrypt it. Every
 * slot offers the same four calls: save writes both strings, trimmed, in a single edit; two
 * getters read them back separately and return null when absent; clear removes both. Nothing here
 * encrypts or decrypts; callers pass strings that are already encoded and must hand both back to
 * the matching decryption routine. A read sees a saved value as soon as save returns, because
 * apply updates memory before writing to disk in the background.
 */
package com.example.keystorehelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PreferencesHelper stores encrypted API keys and their IVs in SharedPreferences,
 * one pair of entries per key type.
 */
public class PreferencesHelper {

    /**
     * Every slot lives in this one file; renaming it leaves saved values behind in the old file,
     * and every getter returns null.
     */
    private static final String PREFS_NAME = "SecurePrefs";

    /**
     * Each entry name must differ from every other slot's, or two services would overwrite each
     * other's ciphertext or IV.
     */
    private static final String KEY_ENCRYPTED_API_KEY = "encrypted_api_key";
    private static final String KEY_API_KEY_IV = "api_key_iv";

    private static final String KEY_ENCRYPTED_OCR_API_KEY = "encrypted_ocr_api_key";
    private static final String KEY_OCR_API_KEY_IV = "ocr_api_key_iv";

    private static final String KEY_ENCRYPTED_CLOUD_VISION_API_KEY = "encrypted_cloud_vision_api_key";
    private static final String KEY_CLOUD_VISION_API_KEY_IV = "cloud_vision_api_key_iv";

    private static final String KEY_ENCRYPTED_IMAGE_GEN_API_KEY = "encrypted_image_gen_api_key";
    private static final String KEY_IMAGE_GEN_API_KEY_IV = "image_gen_api_key_iv";

    private static final String KEY_ENCRYPTED_AI_API_KEY = "encrypted_ai_api_key";
    private static final String KEY_AI_API_KEY_IV = "ai_api_key_iv";

    private static final String KEY_ENCRYPTED_DEEP_THINK_API_KEY = "encrypted_deep_think_api_key";
    private static final String KEY_DEEP_THINK_API_KEY_IV = "deep_think_api_key_iv";

    private static final String KEY_ENCRYPTED_EXPLORE_API_KEY = "encrypted_explore_api_key";
    private static final String KEY_EXPLORE_API_KEY_IV = "explore_api_key_iv";


    // Azure API key
    private static final String KEY_ENCRYPTED_AZURE_API_KEY = "encrypted_azure_api_key";
    private static final String KEY_AZURE_API_KEY_IV = "azure_api_key_iv";


    /**
     * ---------------------------------------------------------------------------------------------------------------------------------
     *                                                     AZURE API KEY MANAGEMENT
     * ---------------------------------------------------------------------------------------------------------------------------------
     */

    /**
     * Saves the Encrypted Azure API Key to SharedPreferences
     *
     * - Stores both the encrypted Azure API Key and its corresponding IV.
     */


    public static void saveEncryptedAzureApiKey(Context context, String encryptedApiKey, String iv) {
        // MODE_PRIVATE limits the file to this app; getSharedPreferences returns one shared
        // instance per name, so looking it up in each method is cheap.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // trim strips whitespace only at the ends, so a value ending in a newline is stored
        // without it, while line breaks inside it stay; putString with null removes the entry
        // rather than storing one.
        editor.putString(KEY_ENCRYPTED_AZURE_API_KEY, encryptedApiKey != null ? encryptedApiKey.trim() : null);
        editor.putString(KEY_AZURE_API_KEY_IV, iv != null ? iv.trim() : null);
        // Both puts take effect together through this one apply, which returns before the disk
        // write and reports no failure.
        editor.apply();
    }

    /**
     * Retrieves the Encrypted Azure API Key from SharedPreferences
     */
    public static String getEncryptedAzureApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Null when nothing was saved, the slot was cleared, or save received a null ciphertext.
        return prefs.getString(KEY_ENCRYPTED_AZURE_API_KEY, null);
    }

    /**
     * Retrieves the IV (Initialization Vector) for Azure API Key
     */
    public static String getAzureApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Read apart from the ciphertext; a caller needs both non-null before decrypting.
        return prefs.getString(KEY_AZURE_API_KEY_IV, null);
    }

    /**
     * Removes Azure API Key from SharedPreferences
     */
    public static void clearEncryptedAzureApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removing entries that are absent has no effect, so clearing an empty slot is allowed.
        editor.remove(KEY_ENCRYPTED_AZURE_API_KEY);
        editor.remove(KEY_AZURE_API_KEY_IV);
        editor.apply();
    }

    /**
     * ---------------------------------------------------------------------------------------------------------------------------------
     *                                                     API KEY MANAGEMENT
     * ---------------------------------------------------------------------------------------------------------------------------------
     */


    public static void saveEncryptedApiKey(Context context, String encryptedApiKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Saving replaces any earlier pair; if only one argument is null, the other entry is still
        // written, leaving a ciphertext without an IV or the reverse.
        editor.putString(KEY_ENCRYPTED_API_KEY, encryptedApiKey != null ? encryptedApiKey.trim() : null);
        editor.putString(KEY_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }


    public static String getEncryptedApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns the trimmed form from save, which can differ from the saved argument only by
        // whitespace at its ends.
        return prefs.getString(KEY_ENCRYPTED_API_KEY, null);
    }


    public static String getApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Pairs only with the value of getEncryptedApiKey; an IV from another slot makes GCM
        // decryption fail its tag check.
        return prefs.getString(KEY_API_KEY_IV, null);
    }


    public static void clearEncryptedApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // apply updates memory at once, so a save made right after this clear reads back as the
        // new pair.
        editor.remove(KEY_ENCRYPTED_API_KEY);
        editor.remove(KEY_API_KEY_IV);
        editor.apply();
    }







    /**
     * ---------------------------------------------------------------------------------------------------------------------------------
     *                                                     OCR API KEY MANAGEMENT
     * ---------------------------------------------------------------------------------------------------------------------------------
     */

    public static void saveEncryptedOcrApiKey(Context context, String encryptedApiKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Uses the OCR entry names; a value saved here is read back only through the OCR getters
        // below.
        editor.putString(KEY_ENCRYPTED_OCR_API_KEY, encryptedApiKey != null ? encryptedApiKey.trim() : null);
        editor.putString(KEY_OCR_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }

    public static String getEncryptedOcrApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // getString returns its default, null, unchanged when the entry is missing.
        return prefs.getString(KEY_ENCRYPTED_OCR_API_KEY, null);
    }

    public static String getOcrApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Null both after clearEncryptedOcrApiKey and after a save with a null IV.
        return prefs.getString(KEY_OCR_API_KEY_IV, null);
    }

    public static void clearEncryptedOcrApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_OCR_API_KEY);
        // Removes the IV with the ciphertext, so no stale IV stays for a later save that supplies
        // only a ciphertext.
        editor.remove(KEY_OCR_API_KEY_IV);
        editor.apply();
    }




    /**
     * ---------------------------------------------------------------------------------------------------------------------------------
     *                                                     Cloud Vision API Key Storage
     * ---------------------------------------------------------------------------------------------------------------------------------
     */


    public static void saveEncryptedCloudVisionApiKey(Context context, String encryptedApiKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Overwrites the Cloud Vision pair only; the other slots in the same file are untouched.
        editor.putString(KEY_ENCRYPTED_CLOUD_VISION_API_KEY, encryptedApiKey != null ? encryptedApiKey.trim() : null);
        editor.putString(KEY_CLOUD_VISION_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }

    public static String getEncryptedCloudVisionApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A null or empty result means there is nothing to decrypt for this slot.
        return prefs.getString(KEY_ENCRYPTED_CLOUD_VISION_API_KEY, null);
    }

    public static String getCloudVisionApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The stored IV is already trimmed, so it can go straight to Base64 decoding.
        return prefs.getString(KEY_CLOUD_VISION_API_KEY_IV, null);
    }

    public static void clearEncryptedCloudVisionApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_CLOUD_VISION_API_KEY);
        // Both removals are committed by the single apply below.
        editor.remove(KEY_CLOUD_VISION_API_KEY_IV);
        editor.apply();
    }


    /**
     * ---------------------------------------------------------------------------------------------------------------------------------
     *                                                     API Key Storage for Ai Model
     * ---------------------------------------------------------------------------------------------------------------------------------
     */



    public static void saveEncryptedAiApiKey(Context context, String encryptedApiKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // An empty string is stored as empty, not removed; only null removes the entry.
        editor.putString(KEY_ENCRYPTED_AI_API_KEY, encryptedApiKey != null ? encryptedApiKey.trim() : null);
        editor.putString(KEY_AI_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }


    public static String getEncryptedAiApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Null when absent; callers must check before decrypting.
        return prefs.getString(KEY_ENCRYPTED_AI_API_KEY, null);
    }


    public static String getAiApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Must come from the same save as the AI ciphertext; pairing it with an older ciphertext
        // breaks decryption.
        return prefs.getString(KEY_AI_API_KEY_IV, null);
    }


    public static void clearEncryptedAiApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_AI_API_KEY);
        // Clearing does not touch the key used for encryption; only the stored strings go.
        editor.remove(KEY_AI_API_KEY_IV);
        editor.apply();
    }



    /**
     * ---------------------------------------------------------------------------------------------------------------------------------
     *                                                     API Key Storage for Deep Think
     * ---------------------------------------------------------------------------------------------------------------------------------
     */


    public static void saveEncryptedDeepThinkApiKey(Context context, String encryptedApiKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Saving with two nulls empties the Deep Think slot, the same as
        // clearEncryptedDeepThinkApiKey.
        editor.putString(KEY_ENCRYPTED_DEEP_THINK_API_KEY, encryptedApiKey != null ? encryptedApiKey.trim() : null);
        editor.putString(KEY_DEEP_THINK_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }

    public static String getEncryptedDeepThinkApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reads the stored value from memory; no disk read happens after the file has loaded.
        return prefs.getString(KEY_ENCRYPTED_DEEP_THINK_API_KEY, null);
    }

    public static String getDeepThinkApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Null when missing, never an empty default.
        return prefs.getString(KEY_DEEP_THINK_API_KEY_IV, null);
    }

    public static void clearEncryptedDeepThinkApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_DEEP_THINK_API_KEY);
        // Both entry names must match the ones written by saveEncryptedDeepThinkApiKey, or a stale
        // entry remains.
        editor.remove(KEY_DEEP_THINK_API_KEY_IV);
        editor.apply();
    }



    /**
     * ---------------------------------------------------------------------------------------------------------------------------------
     *                                                     API Key Storage for Image Generator
     * ---------------------------------------------------------------------------------------------------------------------------------
     */


    public static void saveEncryptedImageGenApiKey(Context context, String encryptedApiKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the Image Generator entries are written; each slot is independent of the others.
        editor.putString(KEY_ENCRYPTED_IMAGE_GEN_API_KEY, encryptedApiKey != null ? encryptedApiKey.trim() : null);
        editor.putString(KEY_IMAGE_GEN_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }

    public static String getEncryptedImageGenApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns whatever string save stored, still encrypted and Base64-encoded.
        return prefs.getString(KEY_ENCRYPTED_IMAGE_GEN_API_KEY, null);
    }

    public static String getImageGenApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An IV with surrounding whitespace was trimmed at save, so the value read matches the
        // encoded IV exactly.
        return prefs.getString(KEY_IMAGE_GEN_API_KEY_IV, null);
    }

    public static void clearEncryptedImageGenApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_IMAGE_GEN_API_KEY);
        // Removing a single entry would leave the slot half filled; both go together here.
        editor.remove(KEY_IMAGE_GEN_API_KEY_IV);
        editor.apply();
    }

    /**
     * ---------------------------------------------------------------------------------------------------------------------------------
     *                                                     API Key Storage for Explore
     * ---------------------------------------------------------------------------------------------------------------------------------
     */


    public static void saveEncryptedExploreApiKey(Context context, String encryptedApiKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Uses the Explore entry names; a save followed by get returns the trimmed ciphertext.
        editor.putString(KEY_ENCRYPTED_EXPLORE_API_KEY, encryptedApiKey != null ? encryptedApiKey.trim() : null);
        editor.putString(KEY_EXPLORE_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }

    public static String getEncryptedExploreApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Null until saveEncryptedExploreApiKey has stored a non-null ciphertext.
        return prefs.getString(KEY_ENCRYPTED_EXPLORE_API_KEY, null);
    }

    public static String getExploreApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The getter for the matching IV, read separately from the ciphertext.
        return prefs.getString(KEY_EXPLORE_API_KEY_IV, null);
    }

    public static void clearEncryptedExploreApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_EXPLORE_API_KEY);
        // After this apply both Explore getters return null.
        editor.remove(KEY_EXPLORE_API_KEY_IV);
        editor.apply();
    }
}
