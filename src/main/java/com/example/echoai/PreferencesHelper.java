/*
 * Keeps eight pairs of strings, each an already-encrypted API key and its IV, in one private
 * SharedPreferences file; nothing here encrypts or decrypts. Every slot has the same four static
 * methods: save writes both halves in one editor, two getters read them back separately, and clear
 * removes both. The class holds no state of its own, and each call fetches the preferences object
 * again from the Context it is given. A caller that decrypts must read the ciphertext and the IV
 * of the same slot and treat a null from either as no stored key.
 */
package com.example.echoai;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    /**
     * Every method here uses this file name, so values already saved sit under it; changing it
     * leaves them unreachable rather than moved. ProfileActivity uses a different file, so the two
     * never share keys.
     */
    private static final String PREFS_NAME = "SecurePrefs";
    /**
     * Persisted key names for the ciphertext of each slot, each paired with one IV name below.
     * Renaming a string orphans whatever a device already stored under the old name.
     */
    private static final String KEY_ENCRYPTED_API_KEY = "encrypted_api_key";
    private static final String KEY_ENCRYPTED_AZURE_API_KEY = "encrypted_azure_api_key";
    private static final String KEY_ENCRYPTED_OCR_API_KEY = "encrypted_ocr_api_key";
    private static final String KEY_ENCRYPTED_CLOUD_VISION_API_KEY = "encrypted_cloud_vision_api_key";
    private static final String KEY_ENCRYPTED_AI_API_KEY = "encrypted_ai_api_key";
    private static final String KEY_ENCRYPTED_DEEP_THINK_API_KEY = "encrypted_deep_think_api_key";
    private static final String KEY_ENCRYPTED_IMAGE_GEN_API_KEY = "encrypted_image_gen_api_key";
    private static final String KEY_ENCRYPTED_EXPLORE_API_KEY = "encrypted_explore_api_key";
    /**
     * IV key names, one per ciphertext key above; a slot can only be used when both of its entries
     * are present.
     */
    private static final String KEY_API_KEY_IV = "api_key_iv";
    private static final String KEY_AZURE_API_KEY_IV = "azure_api_key_iv";
    private static final String KEY_OCR_API_KEY_IV = "ocr_api_key_iv";
    private static final String KEY_CLOUD_VISION_API_KEY_IV = "cloud_vision_api_key_iv";
    private static final String KEY_AI_API_KEY_IV = "ai_api_key_iv";
    private static final String KEY_DEEP_THINK_API_KEY_IV = "deep_think_api_key_iv";
    private static final String KEY_IMAGE_GEN_API_KEY_IV = "image_gen_api_key_iv";
    private static final String KEY_EXPLORE_API_KEY_IV = "explore_api_key_iv";

    /**
     * Writes ciphertext and IV through one editor, so a single apply changes both in the in-memory
     * preferences at once.
     */
    public static void saveEncryptedAzureApiKey(Context context, String encryptedKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Leading and trailing whitespace is trimmed, so ' abc' followed by a newline is stored as
        // 'abc'. A null argument is passed through, and Android treats putString with null as
        // removing that key, so saving a null IV clears only the IV half.
        editor.putString(KEY_ENCRYPTED_AZURE_API_KEY, encryptedKey != null ? encryptedKey.trim() : null);
        editor.putString(KEY_AZURE_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }

    /**
     * Returns null when nothing was saved or after a clear; the value is the trimmed form, not
     * necessarily the exact string passed to save.
     */
    public static String getEncryptedAzureApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_ENCRYPTED_AZURE_API_KEY, null);
    }

    /**
     * Read in a separate lookup from the ciphertext, with no check that this IV belongs to the
     * ciphertext currently stored.
     */
    public static String getAzureApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_AZURE_API_KEY_IV, null);
    }

    /**
     * Removes both entries of this slot in one apply and leaves the other seven slots as they are.
     */
    public static void clearEncryptedAzureApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_AZURE_API_KEY);
        editor.remove(KEY_AZURE_API_KEY_IV);
        editor.apply();
    }

    /**
     * Slot under the unprefixed key names; it is stored apart from the Azure slot and every other
     * slot, so saving here never overwrites them.
     */
    public static void saveEncryptedApiKey(Context context, String encryptedKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ENCRYPTED_API_KEY, encryptedKey != null ? encryptedKey.trim() : null);
        editor.putString(KEY_API_KEY_IV, iv != null ? iv.trim() : null);
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure, so a getter called right after sees the new value.
        editor.apply();
    }

    public static String getEncryptedApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_ENCRYPTED_API_KEY, null);
    }

    public static String getApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_API_KEY_IV, null);
    }

    /**
     * Clearing this slot does not touch the prefixed slots, even though their key names end the
     * same way.
     */
    public static void clearEncryptedApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_API_KEY);
        editor.remove(KEY_API_KEY_IV);
        editor.apply();
    }

    /**
     * Same trim and null handling as every other save; only the two key names differ.
     */
    public static void saveEncryptedOcrApiKey(Context context, String encryptedKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ENCRYPTED_OCR_API_KEY, encryptedKey != null ? encryptedKey.trim() : null);
        editor.putString(KEY_OCR_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }

    /**
     * Null when no ciphertext is stored for this slot, which includes after a save that passed a
     * null ciphertext.
     */
    public static String getEncryptedOcrApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_ENCRYPTED_OCR_API_KEY, null);
    }

    public static String getOcrApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_OCR_API_KEY_IV, null);
    }

    /**
     * Removing a key that was never written has no effect, so clearing an empty slot leaves the
     * file unchanged.
     */
    public static void clearEncryptedOcrApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_OCR_API_KEY);
        editor.remove(KEY_OCR_API_KEY_IV);
        editor.apply();
    }

    /**
     * Cloud Vision slot, under its own pair of names separate from the OCR slot; saving one never
     * fills the other.
     */
    public static void saveEncryptedCloudVisionApiKey(Context context, String encryptedKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ENCRYPTED_CLOUD_VISION_API_KEY, encryptedKey != null ? encryptedKey.trim() : null);
        editor.putString(KEY_CLOUD_VISION_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }

    public static String getEncryptedCloudVisionApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_ENCRYPTED_CLOUD_VISION_API_KEY, null);
    }

    /**
     * Returns the trimmed IV, or null when none is stored.
     */
    public static String getCloudVisionApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_CLOUD_VISION_API_KEY_IV, null);
    }

    public static void clearEncryptedCloudVisionApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_CLOUD_VISION_API_KEY);
        editor.remove(KEY_CLOUD_VISION_API_KEY_IV);
        editor.apply();
    }

    /**
     * A value made only of whitespace becomes an empty string after trimming and is stored as
     * such, so the getters can return an empty string rather than null.
     */
    public static void saveEncryptedAiApiKey(Context context, String encryptedKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ENCRYPTED_AI_API_KEY, encryptedKey != null ? encryptedKey.trim() : null);
        editor.putString(KEY_AI_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }

    public static String getEncryptedAiApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_ENCRYPTED_AI_API_KEY, null);
    }

    public static String getAiApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_AI_API_KEY_IV, null);
    }

    /**
     * Clears the AI slot's ciphertext and IV together so that neither is left without the other.
     */
    public static void clearEncryptedAiApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_AI_API_KEY);
        editor.remove(KEY_AI_API_KEY_IV);
        editor.apply();
    }

    /**
     * The same one-editor save, so the ciphertext and IV written here come from the same call.
     */
    public static void saveEncryptedDeepThinkApiKey(Context context, String encryptedKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ENCRYPTED_DEEP_THINK_API_KEY, encryptedKey != null ? encryptedKey.trim() : null);
        editor.putString(KEY_DEEP_THINK_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }

    public static String getEncryptedDeepThinkApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_ENCRYPTED_DEEP_THINK_API_KEY, null);
    }

    public static String getDeepThinkApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_DEEP_THINK_API_KEY_IV, null);
    }

    public static void clearEncryptedDeepThinkApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_DEEP_THINK_API_KEY);
        editor.remove(KEY_DEEP_THINK_API_KEY_IV);
        editor.apply();
    }

    /**
     * Same write path as the others, with no check on either value's format or length.
     */
    public static void saveEncryptedImageGenApiKey(Context context, String encryptedKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ENCRYPTED_IMAGE_GEN_API_KEY, encryptedKey != null ? encryptedKey.trim() : null);
        editor.putString(KEY_IMAGE_GEN_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }

    /**
     * Null when absent; nothing here checks that the paired IV exists too.
     */
    public static String getEncryptedImageGenApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_ENCRYPTED_IMAGE_GEN_API_KEY, null);
    }

    public static String getImageGenApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_IMAGE_GEN_API_KEY_IV, null);
    }

    public static void clearEncryptedImageGenApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_IMAGE_GEN_API_KEY);
        editor.remove(KEY_IMAGE_GEN_API_KEY_IV);
        editor.apply();
    }

    /**
     * Explore slot, the last of the eight; a new slot needs its own two key names and the same
     * four methods, because no method takes the slot as a parameter.
     */
    public static void saveEncryptedExploreApiKey(Context context, String encryptedKey, String iv) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ENCRYPTED_EXPLORE_API_KEY, encryptedKey != null ? encryptedKey.trim() : null);
        editor.putString(KEY_EXPLORE_API_KEY_IV, iv != null ? iv.trim() : null);
        editor.apply();
    }

    public static String getEncryptedExploreApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_ENCRYPTED_EXPLORE_API_KEY, null);
    }

    public static String getExploreApiKeyIv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_EXPLORE_API_KEY_IV, null);
    }

    /**
     * Clears only the Explore pair, in one apply like every other clear.
     */
    public static void clearEncryptedExploreApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_ENCRYPTED_EXPLORE_API_KEY);
        editor.remove(KEY_EXPLORE_API_KEY_IV);
        editor.apply();
    }
}
