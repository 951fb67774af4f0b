/*
 * Generates one image from a text prompt through the OpenAI Images API, running as an
 * IntentService. onCreate first loads the API key into decryptedImageGenApiKey, which every later
 * request reads for its Authorization header. The key comes from stored preferences, or else from
 * an asset line of the form "iv:ciphertext", which is then saved to preferences. Each intent with
 * a non-blank "textPrompt" extra posts one request. It broadcasts a "started" intent, then a
 * "generated" intent whose extra holds the returned URL, or null when no URL was obtained.
 */
package com.example.echoai;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.example.keystorehelper.KeystoreHelper;
import com.example.keystorehelper.PreferencesHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageGen extends IntentService {
    private static final String TAG = "ImageGen";
    /**
     * Set only by loadAndDecryptImageGenApiKey, and stays null when both key sources fail.
     */
    private String decryptedImageGenApiKey = null;

    public ImageGen() {
        super("ImageGen");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate finishes before any onHandleIntent call, so the key is loaded before the first
        // request.
        loadAndDecryptImageGenApiKey();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a blank prompt sends no broadcast at all, unlike the failure paths
        // inside generateImage.
        if (intent != null) {
            String textPrompt = intent.getStringExtra("textPrompt");
            // The trim makes an all-space prompt such as "   " count as empty.
            if (textPrompt == null || textPrompt.trim().isEmpty()) {
                Log.e(TAG, "No text prompt provided.");
                return;
            }
            generateImage(textPrompt);
        }
    }

    private void generateImage(String prompt) {
        // The start broadcast goes out before any network work. Success and every failure path
        // end with OPENAI_IMAGE_GENERATED, which carries no URL after a failure.
        Intent startIntent = new Intent("OPENAI_IMAGE_GENERATION_STARTED");
        startIntent.putExtra("message", "please wait while I generate an image...");
        sendBroadcast(startIntent);

        // IntentService calls onHandleIntent on a worker thread, so the blocking network calls
        // below don't run on the main thread.
        HttpURLConnection connection = null;
        String generatedImageUrl = null;
        try {
            URL url = new URL("https://api.openai.com/v1/images/generations");
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + decryptedImageGenApiKey);

            // Build JSON payload for OpenAI Images API
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("prompt", prompt);
            // With n set to 1, only the first element of the response's data array is read.
            jsonBody.put("n", 1);
            jsonBody.put("size", "512x512");

            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.write(jsonBody.toString().getBytes("UTF-8"));
            os.flush();
            // Closing the stream finishes the request body before getResponseCode sends the
            // request and waits for the reply.
            os.close();

            int responseCode = connection.getResponseCode();
            // Only 200 counts as success; any other code, including other 2xx codes, is logged and
            // leaves the URL null.
            if (responseCode == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder responseContent = new StringBuilder();
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    // readLine strips line breaks, which doesn't affect JSON parsing.
                    responseContent.append(inputLine);
                }
                br.close();

                // Parse the response JSON:
                // Expected format: { "data": [{ "url": "generated_image_url" }] }
                JSONObject jsonResponse = new JSONObject(responseContent.toString());
                JSONArray dataArray = jsonResponse.getJSONArray("data");
                // An empty array is logged. A missing "data" or "url" key throws a JSONException,
                // which the catch below logs.
                if (dataArray.length() > 0) {
                    JSONObject firstItem = dataArray.getJSONObject(0);
                    generatedImageUrl = firstItem.getString("url");
                    Log.d(TAG, "Generated image URL: " + generatedImageUrl);
                } else {
                    Log.e(TAG, "No image URL returned from OpenAI.");
                }
            } else {
                Log.e(TAG, "OpenAI image generation failed. Response code: " + responseCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during image generation", e);

        } finally {
            // Ensure the connection is disconnected
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This runs after the try/finally on every path, including caught exceptions, so listeners
        // always get a completion broadcast.
        Intent intent = new Intent("OPENAI_IMAGE_GENERATED");
        intent.putExtra("generatedImageUrl", generatedImageUrl);
        sendBroadcast(intent);
    }

    /**
     * Preferences are tried first and the asset second. A successful preference decrypt returns
     * early, and any failure falls through to the asset.
     */
    private void loadAndDecryptImageGenApiKey() {
        // 1. Try to load from SharedPreferences
        String encryptedKeyFromPrefs = PreferencesHelper.getEncryptedImageGenApiKey(this);
        String ivFromPrefs = PreferencesHelper.getImageGenApiKeyIv(this);

        if (encryptedKeyFromPrefs != null && ivFromPrefs != null) {
            try {
                // The trims strip whitespace such as a trailing newline around the stored Base64
                // strings before decoding.
                decryptedImageGenApiKey = KeystoreHelper.decryptUniversal(encryptedKeyFromPrefs.trim(), ivFromPrefs.trim());
                Log.d(TAG, "ImageGen API key decrypted successfully from SharedPreferences.");
                return;
            } catch (Exception e) {
                Log.e(TAG, "ImageGen API key decryption failed from SharedPreferences: " + e.getMessage());
            }
        }
        // 2. Fall back to asset
        try {
            InputStream is = getAssets().open("encrypted_image_gen_api_key.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // Only the first line of the asset is read; later lines are ignored.
            String fileContent = reader.readLine();
            reader.close();

            if (fileContent == null || !fileContent.contains(":")) {
                throw new Exception("Invalid encrypted ImageGen API key format");
            }
            // "abc:def" splits into two parts. "a:b:c" gives three parts and is rejected. "abc:"
            // gives one part, because split drops trailing empty strings, and is also rejected.
            String[] parts = fileContent.split(":");
            if (parts.length != 2) {
                throw new Exception("Invalid encrypted ImageGen API key format");
            }
            // The file stores the IV first, while decryptUniversal takes the ciphertext first,
            // hence the swapped argument order below.
            String iv = parts[0].trim();
            String encryptedKey = parts[1].trim();

            decryptedImageGenApiKey = KeystoreHelper.decryptUniversal(encryptedKey, iv);
            // Store in SharedPreferences for future
            PreferencesHelper.saveEncryptedImageGenApiKey(this, encryptedKey, iv);
            Log.d(TAG, "ImageGen API key decrypted successfully from asset.");
        } catch (Exception e) {
            Log.e(TAG, "Failed to load ImageGen API key: " + e.getMessage());
        }
    }
}
