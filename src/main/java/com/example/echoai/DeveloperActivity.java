/*
 * Gives developers a screen that encrypts an API key and saves it into one of seven per-service
 * slots, shows and copies each slot's stored result, creates a new Base64 AES key, and shows the
 * app log. onCreate binds every view, builds the log adapter and then attaches a listener to each
 * button. Each encrypt handler follows the same path: take the trimmed text field, or read an
 * asset file if the field is empty, then call KeystoreHelper.encryptUniversal, then pass the
 * cipher text and IV to the matching PreferencesHelper save method, then report the outcome. Every
 * report goes through showToastAndLog and then appendLog, which writes to AppLogger and reloads
 * logAdapter from it. logAdapter must therefore exist before the first report, and onCreate
 * creates it before its first showToastAndLog call.
 */
package com.example.echoai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.keystorehelper.KeystoreHelper;
import com.example.keystorehelper.PreferencesHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * DeveloperActivity allows a developer to encrypt API keys and view debug logs.
 */
public class DeveloperActivity extends Activity {

    /**
     * Used as the tag for every AppLogger.log call made by appendLog.
     */
    private static final String TAG = "DeveloperActivity";

    /**
     * Shared input for all seven encrypt buttons; its trimmed text wins over the asset file, and
     * only an empty result triggers the file fallback.
     */
    private EditText etApiKey;
    /**
     * Each encrypt button is tied to its own asset fallback file and its own PreferencesHelper
     * save method, so the seven slots never overwrite one another.
     */
    private Button btnEncryptOpenAIKey, btnEncryptOcrKey, btnEncryptAzureKey,
            btnEncryptImageGenKey, btnEncryptDeepThinkKey, btnEncryptAiKey,
            btnEncryptExploreKey;
    /**
     * Each reveal button reads the cipher text and IV pair from the slot its matching encrypt
     * button writes.
     */
    private Button btnRevealOpenAIKey, btnRevealOcrKey, btnRevealAzureKey,
            btnRevealImageGenKey, btnRevealDeepThinkKey, btnRevealAiKey,
            btnRevealExploreKey;
    private Button btnGenerateUniversalKey;
    private Button btnViewLogs;
    /**
     * Shows the same entries as AppLogger; appendLog reloads it after every logged message.
     */
    private ListView lvLogs;
    /**
     * Null until onCreate assigns it, and appendLog dereferences it, so nothing may report through
     * showToastAndLog or appendLog before that point.
     */
    private ArrayAdapter<String> logAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Activity contract requires the superclass onCreate to run before any of this class's
        // setup.
        super.onCreate(savedInstanceState);
        // Must precede every findViewById call, because the views are looked up in this layout;
        // before it the lookups find nothing.
        setContentView(R.layout.activity_developer);

        etApiKey = findViewById(R.id.etApiKey);
        btnEncryptOpenAIKey = findViewById(R.id.btnEncryptOpenAIKey);
        btnEncryptOcrKey = findViewById(R.id.btnEncryptOcrKey);
        btnEncryptAzureKey = findViewById(R.id.btnEncryptAzureKey);
        btnEncryptImageGenKey = findViewById(R.id.btnEncryptImageGenKey);
        btnEncryptDeepThinkKey = findViewById(R.id.btnEncryptDeepThinkKey);
        btnEncryptAiKey = findViewById(R.id.btnEncryptAiKey);
        btnEncryptExploreKey = findViewById(R.id.btnEncryptExploreKey);

        btnRevealOpenAIKey = findViewById(R.id.btnRevealOpenAIKey);
        btnRevealOcrKey = findViewById(R.id.btnRevealOcrKey);
        btnRevealAzureKey = findViewById(R.id.btnRevealAzureKey);
        btnRevealImageGenKey = findViewById(R.id.btnRevealImageGenKey);
        btnRevealDeepThinkKey = findViewById(R.id.btnRevealDeepThinkKey);
        btnRevealAiKey = findViewById(R.id.btnRevealAiKey);
        btnRevealExploreKey = findViewById(R.id.btnRevealExploreKey);

        btnGenerateUniversalKey = findViewById(R.id.btnGenerateUniversalKey);
        btnViewLogs = findViewById(R.id.btnViewLogs);
        lvLogs = findViewById(R.id.lvLogs);

        // Initialize Log Adapter
        logAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, AppLogger.getLogs());
        // The list starts with whatever AppLogger already holds, so earlier entries show as soon
        // as the screen opens.
        lvLogs.setAdapter(logAdapter);

        // Comes after the adapter is set because showToastAndLog ends in appendLog, which uses
        // logAdapter.
        showToastAndLog("DeveloperActivity started.");

        // === Encrypt Buttons ===

        btnEncryptOpenAIKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so a field holding "   "
                // falls through to the asset file.
                String key = etApiKey.getText().toString().trim();
                if (key.isEmpty()) {
                    // readApiKeyFromFile returns null when the asset cannot be read and an empty
                    // string when it holds only whitespace; the check below stops on either.
                    key = readApiKeyFromFile("encrypted_openai_api_key.txt");
                    if (key == null || key.isEmpty()) {
                        showToastAndLog("No OpenAI key provided and unable to load from file.");
                        return;
                    }
                }
                try {
                    // The result carries both the cipher text and the IV, and both are saved as a
                    // pair because a reveal needs both to show the entry.
                    KeystoreHelper.EncryptionResult result = KeystoreHelper.encryptUniversal(key);
                    PreferencesHelper.saveEncryptedApiKey(DeveloperActivity.this,
                            result.getCipherText(), result.getIv());
                    showToastAndLog("OpenAI key encrypted successfully! CipherText: " + result.getCipherText());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastAndLog("OpenAI key encryption failed: " + e.getMessage());
                }
            }
        });

        // Same input, fallback, encrypt, save and report sequence as the handler above; only the
        // asset name, save method and message label differ.
        btnEncryptOcrKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = etApiKey.getText().toString().trim();
                if (key.isEmpty()) {
                    key = readApiKeyFromFile("encrypted_ocr_api_key.txt");
                    if (key == null || key.isEmpty()) {
                        showToastAndLog("No OCR key provided and unable to load from file.");
                        return;
                    }
                }
                try {
                    KeystoreHelper.EncryptionResult result = KeystoreHelper.encryptUniversal(key);
                    PreferencesHelper.saveEncryptedOcrApiKey(DeveloperActivity.this,
                            result.getCipherText(), result.getIv());
                    showToastAndLog("OCR key encrypted successfully! CipherText: " + result.getCipherText());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastAndLog("OCR key encryption failed: " + e.getMessage());
                }
            }
        });

        // Follows the shared encrypt sequence, with its own asset file and save method.
        btnEncryptAzureKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = etApiKey.getText().toString().trim();
                if (key.isEmpty()) {
                    key = readApiKeyFromFile("encrypted_azure_api_key.txt");
                    if (key == null || key.isEmpty()) {
                        showToastAndLog("No Azure key provided and unable to load from file.");
                        return;
                    }
                }
                try {
                    KeystoreHelper.EncryptionResult result = KeystoreHelper.encryptUniversal(key);
                    // Stored in the Azure slot, which the Azure reveal button and AzureTTS read.
                    PreferencesHelper.saveEncryptedAzureApiKey(DeveloperActivity.this,
                            result.getCipherText(), result.getIv());
                    showToastAndLog("Azure key encrypted successfully! CipherText: " + result.getCipherText());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastAndLog("Azure key encryption failed: " + e.getMessage());
                }
            }
        });

        // Follows the shared encrypt sequence; its result goes to the ImageGen slot read by
        // btnRevealImageGenKey.
        btnEncryptImageGenKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = etApiKey.getText().toString().trim();
                if (key.isEmpty()) {
                    key = readApiKeyFromFile("encrypted_image_gen_api_key.txt");
                    if (key == null || key.isEmpty()) {
                        showToastAndLog("No ImageGen key provided and unable to load from file.");
                        return;
                    }
                }
                try {
                    KeystoreHelper.EncryptionResult result = KeystoreHelper.encryptUniversal(key);
                    PreferencesHelper.saveEncryptedImageGenApiKey(DeveloperActivity.this,
                            result.getCipherText(), result.getIv());
                    showToastAndLog("ImageGen key encrypted successfully! CipherText: " + result.getCipherText());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastAndLog("ImageGen key encryption failed: " + e.getMessage());
                }
            }
        });

        // Follows the shared encrypt sequence; its result goes to the DeepThink slot read by
        // btnRevealDeepThinkKey.
        btnEncryptDeepThinkKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = etApiKey.getText().toString().trim();
                if (key.isEmpty()) {
                    key = readApiKeyFromFile("encrypted_deep_think_api_key.txt");
                    if (key == null || key.isEmpty()) {
                        showToastAndLog("No DeepThink key provided and unable to load from file.");
                        return;
                    }
                }
                try {
                    KeystoreHelper.EncryptionResult result = KeystoreHelper.encryptUniversal(key);
                    PreferencesHelper.saveEncryptedDeepThinkApiKey(DeveloperActivity.this,
                            result.getCipherText(), result.getIv());
                    showToastAndLog("DeepThink key encrypted successfully! CipherText: " + result.getCipherText());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastAndLog("DeepThink key encryption failed: " + e.getMessage());
                }
            }
        });

        // Follows the shared encrypt sequence; its result goes to the AI slot read by
        // btnRevealAiKey.
        btnEncryptAiKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = etApiKey.getText().toString().trim();
                if (key.isEmpty()) {
                    key = readApiKeyFromFile("encrypted_ai_api_key.txt");
                    if (key == null || key.isEmpty()) {
                        showToastAndLog("No AI key provided and unable to load from file.");
                        return;
                    }
                }
                try {
                    KeystoreHelper.EncryptionResult result = KeystoreHelper.encryptUniversal(key);
                    PreferencesHelper.saveEncryptedAiApiKey(DeveloperActivity.this,
                            result.getCipherText(), result.getIv());
                    showToastAndLog("AI key encrypted successfully! CipherText: " + result.getCipherText());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastAndLog("AI key encryption failed: " + e.getMessage());
                }
            }
        });

        // Follows the shared encrypt sequence; its result goes to the Explore slot read by
        // btnRevealExploreKey.
        btnEncryptExploreKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = etApiKey.getText().toString().trim();
                if (key.isEmpty()) {
                    key = readApiKeyFromFile("encrypted_explore_api_key.txt");
                    if (key == null || key.isEmpty()) {
                        showToastAndLog("No Explore key provided and unable to load from file.");
                        return;
                    }
                }
                try {
                    KeystoreHelper.EncryptionResult result = KeystoreHelper.encryptUniversal(key);
                    PreferencesHelper.saveEncryptedExploreApiKey(DeveloperActivity.this,
                            result.getCipherText(), result.getIv());
                    showToastAndLog("Explore key encrypted successfully! CipherText: " + result.getCipherText());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastAndLog("Explore key encryption failed: " + e.getMessage());
                }
            }
        });

        // === Reveal Buttons ===

        btnRevealOpenAIKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the values saved by the matching encrypt handler; if either one is null,
                // showEncryptedKeyDialog reports that no key was found instead of opening a
                // dialog.
                String encryptedKey = PreferencesHelper.getEncryptedApiKey(getApplicationContext());
                String iv = PreferencesHelper.getApiKeyIv(getApplicationContext());
                // The label passed here is used in the dialog title, the clipboard label and every
                // report about this slot.
                showEncryptedKeyDialog("OpenAI", encryptedKey, iv);
            }
        });

        // Same read-and-show flow as the reveal handler above, using this slot's getter pair.
        btnRevealOcrKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String encryptedKey = PreferencesHelper.getEncryptedOcrApiKey(getApplicationContext());
                String iv = PreferencesHelper.getOcrApiKeyIv(getApplicationContext());
                showEncryptedKeyDialog("OCR", encryptedKey, iv);
            }
        });

        btnRevealAzureKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String encryptedKey = PreferencesHelper.getEncryptedAzureApiKey(getApplicationContext());
                String iv = PreferencesHelper.getAzureApiKeyIv(getApplicationContext());
                showEncryptedKeyDialog("Azure", encryptedKey, iv);
            }
        });

        btnRevealImageGenKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String encryptedKey = PreferencesHelper.getEncryptedImageGenApiKey(getApplicationContext());
                String iv = PreferencesHelper.getImageGenApiKeyIv(getApplicationContext());
                showEncryptedKeyDialog("ImageGen", encryptedKey, iv);
            }
        });

        btnRevealDeepThinkKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String encryptedKey = PreferencesHelper.getEncryptedDeepThinkApiKey(getApplicationContext());
                String iv = PreferencesHelper.getDeepThinkApiKeyIv(getApplicationContext());
                showEncryptedKeyDialog("DeepThink", encryptedKey, iv);
            }
        });

        // Same read-and-show flow, using the AI slot's getter pair.
        btnRevealAiKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String encryptedKey = PreferencesHelper.getEncryptedAiApiKey(getApplicationContext());
                String iv = PreferencesHelper.getAiApiKeyIv(getApplicationContext());
                showEncryptedKeyDialog("AI", encryptedKey, iv);
            }
        });

        // Same read-and-show flow, using the Explore slot's getter pair.
        btnRevealExploreKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String encryptedKey = PreferencesHelper.getEncryptedExploreApiKey(getApplicationContext());
                String iv = PreferencesHelper.getExploreApiKeyIv(getApplicationContext());
                showEncryptedKeyDialog("Explore", encryptedKey, iv);
            }
        });

        // === Generate Universal AES Key ===

        btnGenerateUniversalKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The new key is only shown and offered for copying; this handler does not
                    // store it or pass it to KeystoreHelper.
                    String newUniversalKeyBase64 = KeyUtil.generateAESKeyBase64();
                    showGeneratedKeyDialog(newUniversalKeyBase64);
                    // AlertDialog.show returns at once, so this toast and log entry appear while
                    // the dialog is still open.
                    showToastAndLog("Universal key generated.");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastAndLog("Key generation failed: " + e.getMessage());
                }
            }
        });

        // === View Logs Button ===
        btnViewLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds its text from AppLogger at click time, so it includes entries added since
                // the screen opened.
                showLogsDialog();
            }
        });
    }

    /**
     * Utility method to display a toast and log the message.
     */
    private void showToastAndLog(String msg) {
        // Every user-facing message from this class also becomes a log entry, except the log-copy
        // toast in showLogsDialog.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        appendLog(msg);
    }

    /**
     * Reads the API key from a specified file in the assets folder.
     */
    private String readApiKeyFromFile(String filename) {
        // Lines are joined with no separator, so an asset holding "ab" and "cd" on two lines
        // yields "abcd".
        StringBuilder keyBuilder = new StringBuilder();
        try {
            AssetManager assetManager = getAssets();
            // Throws IOException when the named asset does not exist; the catch below turns that
            // into a null result.
            InputStream is = assetManager.open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                keyBuilder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            appendLog("Error reading " + filename + ": " + e.getMessage());
            // Returning null rather than an empty string lets callers tell a read failure from an
            // asset that holds only whitespace, though both callers treat the two the same way.
            return null;
        }
        // Trimming removes leading and trailing whitespace; with the joined lines, a file holding
        // " key \n" yields "key".
        return keyBuilder.toString().trim();
    }

    /**
     * Shows a dialog with the encrypted API key and IV.
     */
    private void showEncryptedKeyDialog(final String keyType, final String encryptedKey, final String iv) {
        // A null value in either part means the slot was never filled; empty strings are not
        // caught here and go on to the dialog.
        if (encryptedKey == null || iv == null) {
            showToastAndLog("No encrypted " + keyType + " key found.");
            return;
        }
        // The IV comes first and a single colon separates the parts, so IV "abc" with cipher text
        // "xyz" is shown and copied as "abc:xyz".
        final String fullEncryptionString = iv + ":" + encryptedKey;
        new AlertDialog.Builder(this)
                .setTitle(keyType + " Encrypted Key")
                .setMessage(fullEncryptionString)
                .setPositiveButton("Copy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies exactly the string shown in the dialog, under a clip label that
                        // names the key type.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(keyType + " Encrypted Key", fullEncryptionString);
                        clipboard.setPrimaryClip(clip);
                        showToastAndLog(keyType + " encrypted key copied to clipboard.");
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Explicit dismissal; the other dialogs pass a null listener, and
                        // AlertDialog closes itself on a button press in that case.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows a dialog with the generated AES key and copy option.
     */
    private void showGeneratedKeyDialog(final String newUniversalKeyBase64) {
        // Has only two actions: Copy puts the Base64 text on the clipboard, and Close, with its
        // null listener, lets AlertDialog dismiss itself.
        new AlertDialog.Builder(this)
                .setTitle("Generated Universal Key")
                .setMessage(newUniversalKeyBase64)
                .setPositiveButton("Copy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Universal AES Key", newUniversalKeyBase64);
                        clipboard.setPrimaryClip(clip);
                        showToastAndLog("Universal AES key copied to clipboard.");
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }

    /**
     * Displays all logs from AppLogger in a dialog.
     */
    private void showLogsDialog() {
        // Read fresh on each call, so the dialog shows everything logged up to the moment the
        // button was pressed.
        List<String> logs = AppLogger.getLogs();
        StringBuilder logBuilder = new StringBuilder();
        for (String log : logs) {
            // Entries are joined with newlines; for the entries "a" and "b" the builder holds
            // "a\nb\n".
            logBuilder.append(log).append("\n");
        }
        // Trimming removes the final newline, so "a\nb\n" becomes "a\nb"; an empty log, or one
        // holding only whitespace, shows the placeholder text instead.
        final String finalLogs = logBuilder.toString().trim().isEmpty() ? "No logs available." : logBuilder.toString().trim();
        new AlertDialog.Builder(this)
                .setTitle("Developer Logs")
                .setMessage(finalLogs)
                .setPositiveButton("Copy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Developer Logs", finalLogs);
                        clipboard.setPrimaryClip(clip);
                        // Uses a plain Toast rather than showToastAndLog, so copying the logs adds
                        // no new entry to the log being copied.
                        Toast.makeText(DeveloperActivity.this, "Logs copied to clipboard", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }

    /**
     * Appends a log message both to AppLogger and updates the ListView.
     */
    private void appendLog(String message) {
        // AppLogger is the single record of entries, and the adapter is rebuilt from it rather
        // than appended to, so the list always matches AppLogger in content and order.
        AppLogger.log(TAG, message);
        // Clearing and reloading replaces the adapter's whole contents each time, so each message
        // costs time in proportion to the full log size.
        logAdapter.clear();
        logAdapter.addAll(AppLogger.getLogs());
        // Tells the ListView that its data changed, so the new entry is drawn while the screen is
        // visible.
        logAdapter.notifyDataSetChanged();
    }
}
