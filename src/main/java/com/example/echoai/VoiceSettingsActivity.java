/*
 * Settings screen for speech output. The user picks an engine (built-in or Azure), a built-in
 * voice, a language override, rate and pitch, hears a sample with Test, and stores the choices
 * with Save in the "VoiceSettings" shared preferences. onCreate binds the views, fills the engine
 * and language spinners, wires the seek bars and buttons, and starts both engines. The voice list
 * and the saved values are applied only later in onInit, once the built-in engine reports its
 * status. The speechRate and pitch fields are shared between the seek-bar listeners, Test, Save
 * and onInit.
 */
package com.example.echoai;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class VoiceSettingsActivity extends Activity implements TextToSpeech.OnInitListener {

    /**
     * The stored value is the spinner label itself, so the labels in onCreate and in onInit's
     * engineOptions must stay identical.
     */
    private static final String PREF_TTS_ENGINE = "tts_engine";

    private Spinner voiceSpinner;
    private Spinner languageSpinner;
    private Spinner ttsEngineSpinner;
    private SeekBar speedSeekBar;
    private SeekBar pitchSeekBar;
    private EditText etSampleText;
    private Button btnTest;
    private Button btnSave;

    private TextToSpeech tts;
    /**
     * Parallel to voiceDescriptions: index i of both lists refers to the same voice, and the voice
     * spinner position indexes into both. Null until onInit loads voices.
     */
    private List<Voice> availableVoices;
    private List<String> voiceDescriptions;
    private ArrayAdapter<String> voiceAdapter;

    /**
     * Speaks when the engine spinner reads Azure TTS, and is the fallback when built-in speech is
     * unavailable or throws.
     */
    private AzureTTS azureTTS;

    // Default values
    private float speechRate = 1.0f;
    /**
     * Hold the current rate and pitch multipliers in 0.5..2.0. The seek-bar callbacks and onInit
     * write them, and Test and Save read them.
     */
    private float pitch = 1.0f;

    // Defined languages for built-in TTS.
    private ArrayAdapter<String> languageAdapter;
    /**
     * These labels are both the stored preference values and the keys for getLocaleForOption. A
     * saved label that no longer appears here matches nothing in onInit, so the spinner stays on
     * its first item.
     */
    private String[] languageOptions = {"Device Default", "English (US)", "English (UK)", "Spanish (ES)"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log("VoiceSettingsActivity", "onCreate: initializing VoiceSettingsActivity.");
        super.onCreate(savedInstanceState);
        // The layout must contain every id below. The null checks only log, and the setup code
        // further down uses the views directly.
        setContentView(R.layout.activity_voice_settings);

        // Bind UI elements
        voiceSpinner = findViewById(R.id.voiceSpinner);
        if (voiceSpinner == null) {
            AppLogger.log("VoiceSettingsActivity", "Error: voiceSpinner is null.");
        } else {
            AppLogger.log("VoiceSettingsActivity", "voiceSpinner found.");
        }
        languageSpinner = findViewById(R.id.languageSpinner);
        if (languageSpinner == null) {
            AppLogger.log("VoiceSettingsActivity", "Error: languageSpinner is null.");
        } else {
            AppLogger.log("VoiceSettingsActivity", "languageSpinner found.");
        }
        ttsEngineSpinner = findViewById(R.id.ttsEngineSpinner);
        if (ttsEngineSpinner == null) {
            AppLogger.log("VoiceSettingsActivity", "Error: ttsEngineSpinner is null.");
        } else {
            AppLogger.log("VoiceSettingsActivity", "ttsEngineSpinner found.");
        }
        speedSeekBar = findViewById(R.id.speedSeekBar);
        if (speedSeekBar == null) {
            AppLogger.log("VoiceSettingsActivity", "Error: speedSeekBar is null.");
        } else {
            AppLogger.log("VoiceSettingsActivity", "speedSeekBar found.");
        }
        pitchSeekBar = findViewById(R.id.pitchSeekBar);
        if (pitchSeekBar == null) {
            AppLogger.log("VoiceSettingsActivity", "Error: pitchSeekBar is null.");
        } else {
            AppLogger.log("VoiceSettingsActivity", "pitchSeekBar found.");
        }
        etSampleText = findViewById(R.id.etSampleText);
        if (etSampleText == null) {
            AppLogger.log("VoiceSettingsActivity", "Error: etSampleText is null.");
        } else {
            AppLogger.log("VoiceSettingsActivity", "etSampleText found.");
        }
        btnTest = findViewById(R.id.btnTest);
        if (btnTest == null) {
            AppLogger.log("VoiceSettingsActivity", "Error: btnTest is null.");
        } else {
            AppLogger.log("VoiceSettingsActivity", "btnTest found.");
        }
        btnSave = findViewById(R.id.btnSave);
        if (btnSave == null) {
            AppLogger.log("VoiceSettingsActivity", "Error: btnSave is null.");
        } else {
            AppLogger.log("VoiceSettingsActivity", "btnSave found.");
        }

        // Populate TTS Engine spinner.
        String[] ttsEngineOptions = {"Default TTS", "Azure TTS"};
        // Labels are compared verbatim in speakText ("Azure TTS") and onInit, and are saved as-is
        // by Save.
        ArrayAdapter<String> engineAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, ttsEngineOptions);
        engineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ttsEngineSpinner.setAdapter(engineAdapter);
        AppLogger.log("VoiceSettingsActivity", "TTS engine spinner populated with options: Default TTS, Azure TTS");

        // Initialize both TTS engines.
        tts = new TextToSpeech(this, this);
        azureTTS = new AzureTTS(this);

        // Setup SeekBars:
        // SpeedSeekBar and PitchSeekBar default to progress 50 (a 1.0 multiplier).
        speedSeekBar.setMax(150);
        speedSeekBar.setProgress(50);
        // Also runs, with fromUser false, when onInit sets a different progress. speechRate is
        // then recomputed from the truncated integer progress rather than kept as the saved float;
        // for example, a saved 2.0 gives progress 150 and maps back to 2.0.
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Map progress (0-150) to [0.5, 2.0]
                speechRate = 0.5f + ((progress / 150f) * 1.5f);
                AppLogger.log("VoiceSettingsActivity", "Speech rate updated to: " + speechRate);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        pitchSeekBar.setMax(150);
        pitchSeekBar.setProgress(50);
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping as speed: progress 0 gives pitch 0.5, and 150 gives 2.0.
                pitch = 0.5f + ((progress / 150f) * 1.5f);
                AppLogger.log("VoiceSettingsActivity", "Pitch updated to: " + pitch);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Setup language spinner.
        languageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, languageOptions);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);
        AppLogger.log("VoiceSettingsActivity", "Language spinner populated.");

        // "Test" button: if the selected TTS engine is Azure, use its fallback; otherwise, use built-in TTS.
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception in this handler is only logged, and the sample is then not spoken.
                try {
                    String sampleText = etSampleText.getText().toString();
                    // TextUtils.isEmpty treats null and "" alike, so either gets the built-in
                    // sample sentence.
                    if (TextUtils.isEmpty(sampleText)) {
                        sampleText = "This is a test of the T T S settings.";
                    }
                    AppLogger.log("VoiceSettingsActivity", "Test button clicked. Sample text: " + sampleText);
                    // Apply built-in TTS settings.
                    int voiceIndex = voiceSpinner.getSelectedItemPosition();
                    // The bounds check covers voices not yet loaded (onInit pending or getVoices
                    // null) and a spinner with no selection, whose position is -1.
                    if (availableVoices != null && !availableVoices.isEmpty() &&
                            voiceIndex >= 0 && voiceIndex < availableVoices.size()) {
                        Voice selectedVoice = availableVoices.get(voiceIndex);
                        tts.setVoice(selectedVoice);
                        AppLogger.log("VoiceSettingsActivity", "Using voice: " + selectedVoice.getName());
                    }
                    tts.setSpeechRate(speechRate);
                    tts.setPitch(pitch);
                    String selectedLanguage = languageSpinner.getSelectedItem().toString();
                    // For Device Default this is null, and the language already on the engine is
                    // kept: the device locale from onInit or the last override applied.
                    Locale locOverride = getLocaleForOption(selectedLanguage);
                    if (locOverride != null) {
                        tts.setLanguage(locOverride);
                        AppLogger.log("VoiceSettingsActivity", "Overriding language with: " + locOverride);
                    }
                    // speakText speaks with the engine chosen in ttsEngineSpinner, so Test is
                    // heard before Save keeps the choice.
                    speakText(sampleText);
                } catch (Exception e) {
                    AppLogger.log("VoiceSettingsActivity", "Exception in btnTest onClick: " + e.getMessage());
                }
            }
        });

        // "Save" button: saves selected settings.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same file and keys that onInit reads back. apply writes in the background,
                    // so finish below does not wait for the disk write.
                    SharedPreferences prefs = getSharedPreferences("VoiceSettings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    int voiceIndex = voiceSpinner.getSelectedItemPosition();
                    // Stays empty when no voice is selectable, and onInit treats an empty name as
                    // no saved voice.
                    String voiceName = "";
                    if (availableVoices != null && !availableVoices.isEmpty() &&
                            voiceIndex >= 0 && voiceIndex < availableVoices.size()) {
                        voiceName = availableVoices.get(voiceIndex).getName();
                    }
                    editor.putString("voice_name", voiceName);
                    editor.putFloat("speech_rate", speechRate);
                    editor.putFloat("pitch", pitch);
                    // The spinner label is stored, not a Locale; onInit matches it back by string
                    // and Test turns it into a Locale through getLocaleForOption.
                    editor.putString("override_language", languageSpinner.getSelectedItem().toString());
                    String selectedEngine = ttsEngineSpinner.getSelectedItem().toString();
                    editor.putString(PREF_TTS_ENGINE, selectedEngine);
                    editor.apply();
                    Toast.makeText(VoiceSettingsActivity.this, "Settings saved.", Toast.LENGTH_SHORT).show();
                    AppLogger.log("VoiceSettingsActivity", "Settings saved: voice=" + voiceName +
                            ", speechRate=" + speechRate + ", pitch=" + pitch);
                    // Reached only when no exception occurred, so a failed save leaves the screen
                    // open.
                    finish();
                } catch (Exception e) {
                    AppLogger.log("VoiceSettingsActivity", "Exception in btnSave onClick: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Called once the built-in engine has started or failed. On success it loads voices and then
     * restores every saved value into the fields and widgets; on failure it shuts down the
     * built-in engine.
     */
    @Override
    public void onInit(int status) {
        AppLogger.log("VoiceSettingsActivity", "onInit: TTS initialization callback, status: " + status);
        if (status == TextToSpeech.SUCCESS) {
            // Resets the engine to the device locale. The saved override is only selected in the
            // spinner here and takes effect at the next Test.
            tts.setLanguage(Locale.getDefault());
            AppLogger.log("VoiceSettingsActivity", "Built-in TTS language set to: " + Locale.getDefault());
            // Must run before the saved voice name is matched below, because that matching reads
            // voiceDescriptions.
            loadAvailableVoices();
            SharedPreferences prefs = getSharedPreferences("VoiceSettings", MODE_PRIVATE);
            String savedVoiceName = prefs.getString("voice_name", "");
            // The defaults of 1.0 match the seek bars' starting progress of 50.
            float savedSpeechRate = prefs.getFloat("speech_rate", 1.0f);
            float savedPitch = prefs.getFloat("pitch", 1.0f);
            String savedOverrideLanguage = prefs.getString("override_language", "Device Default");
            String savedEngine = prefs.getString(PREF_TTS_ENGINE, "Default TTS");
            speechRate = savedSpeechRate;
            pitch = savedPitch;
            // Map speech rate and pitch from [0.5, 2.0] to SeekBar progress [0,150]
            speedSeekBar.setProgress((int)(((savedSpeechRate - 0.5f) / 1.5f) * 150));
            pitchSeekBar.setProgress((int)(((savedPitch - 0.5f) / 1.5f) * 150));
            // Without a match, the spinner keeps its first item, Device Default.
            for (int i = 0; i < languageOptions.length; i++) {
                if (languageOptions[i].equals(savedOverrideLanguage)) {
                    languageSpinner.setSelection(i);
                    break;
                }
            }
            // Must list the same labels in the same order as ttsEngineOptions in onCreate, since
            // the index found here selects within that adapter.
            String[] engineOptions = {"Default TTS", "Azure TTS"};
            for (int i = 0; i < engineOptions.length; i++) {
                if (engineOptions[i].equals(savedEngine)) {
                    ttsEngineSpinner.setSelection(i);
                    break;
                }
            }
            // Matches the whole name part of the "name | locale" descriptions, so a voice whose
            // name merely starts with the saved name is not selected.
            if (!savedVoiceName.isEmpty() && voiceDescriptions != null) {
                // Positions here equal voice spinner positions because the spinner's adapter was
                // built from this same list.
                for (int i = 0; i < voiceDescriptions.size(); i++) {
                    if (voiceDescriptions.get(i).startsWith(savedVoiceName + " | ")) {
                        voiceSpinner.setSelection(i);
                        break;
                    }
                }
            }
            AppLogger.log("VoiceSettingsActivity", "Loaded settings: savedVoiceName=" + savedVoiceName +
                    ", speechRate=" + savedSpeechRate + ", pitch=" + savedPitch +
                    ", overrideLang=" + savedOverrideLanguage + ", ttsEngine=" + savedEngine);
        } else {
            Toast.makeText(this, "TTS Initialization failed.", Toast.LENGTH_SHORT).show();
            AppLogger.log("VoiceSettingsActivity", "TTS Initialization failed with status: " + status);
            // Shut down and cleared, so speakText falls back to Azure and onDestroy skips it.
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * Copies the engine's voice set into the two parallel lists in the set's iteration order and
     * rebuilds the voice spinner from the descriptions. When getVoices returns null, the lists and
     * the spinner keep whatever they held before.
     */
    private void loadAvailableVoices() {
        Set<Voice> voices = tts.getVoices();
        if (voices != null) {
            availableVoices = new ArrayList<>();
            voiceDescriptions = new ArrayList<>();
            for (Voice v : voices) {
                availableVoices.add(v);
                // Builds descriptions as "name | locale"; onInit depends on the " | " separator to
                // match a saved name exactly.
                String desc = v.getName() + " | " + v.getLocale().toString();
                voiceDescriptions.add(desc);
            }
            voiceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, voiceDescriptions);
            voiceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            voiceSpinner.setAdapter(voiceAdapter);
            AppLogger.log("VoiceSettingsActivity", "Available voices loaded: " + voiceDescriptions.toString());
        } else {
            AppLogger.log("VoiceSettingsActivity", "Warning: tts.getVoices() returned null. TTS data may be missing.");
        }
    }

    /**
     * Turns a language spinner label into a Locale. Device Default and any unknown label give
     * null, which callers read as keeping the current language.
     */
    private Locale getLocaleForOption(String option) {
        if (option.equals("Device Default")) {
            return null;
        } else if (option.equals("English (US)")) {
            return Locale.US;
        } else if (option.equals("English (UK)")) {
            return new Locale("en", "GB");
        } else if (option.equals("Spanish (ES)")) {
            return new Locale("es", "ES");
        }
        return null;
    }

    // Speaks text using the TTS engine chosen on the screen.
    public void speakText(String text) {
        AppLogger.log("VoiceSettingsActivity", "speakText called with: " + text);
        // The engine is read from the spinner at call time, not from saved preferences, so an
        // unsaved choice is used.
        String selectedEngine = ttsEngineSpinner.getSelectedItem().toString();
        AppLogger.log("VoiceSettingsActivity", "Chosen TTS Engine: " + selectedEngine);
        // Azure receives only the text; the voice, rate, pitch and language chosen on this screen
        // are not passed to it.
        if (selectedEngine.equals("Azure TTS")) {
            AppLogger.log("VoiceSettingsActivity", "Azure TTS selected; using AzureTTS fallback.");
            if (azureTTS != null) {
                azureTTS.synthesizeSpeech(text);
            } else {
                AppLogger.log("VoiceSettingsActivity", "AzureTTS is unavailable; cannot speak.");
            }
        } else {
            // For "Default TTS", use built-in TTS. If built-in TTS fails, fallback to AzureTTS.
            try {
                if (tts != null) {
                    String selectedLanguage = languageSpinner.getSelectedItem().toString();
                    Locale locOverride = getLocaleForOption(selectedLanguage);
                    if (locOverride != null) {
                        tts.setLanguage(locOverride);
                        AppLogger.log("VoiceSettingsActivity", "Built-in TTS language set to: " + locOverride);
                    }
                    // Voice, rate and pitch stay as the Test handler has just set them.
                    AppLogger.log("VoiceSettingsActivity", "Initiating built-in TTS speak.");
                    // QUEUE_FLUSH drops anything still queued or playing, so each Test click
                    // restarts the sample, and every call uses the same utterance id.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "testUtterance");
                } else {
                    // Thrown here so that a null engine takes the same Azure fallback as an
                    // exception from speak.
                    throw new Exception("Built-in TTS not available.");
                }
            } catch (Exception e) {
                AppLogger.log("VoiceSettingsActivity", "Error using built-in TTS: " + e.getMessage() + ". Using AzureTTS fallback.");
                if (azureTTS != null) {
                    azureTTS.synthesizeSpeech(text);
                } else {
                    AppLogger.log("VoiceSettingsActivity", "AzureTTS is unavailable; cannot speak.");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a failed init, tts is already shut down and null, so this block is skipped.
        if (tts != null) {
            tts.shutdown();
            tts = null;
            AppLogger.log("VoiceSettingsActivity", "TTS shutdown in onDestroy.");
        }
    }
}
