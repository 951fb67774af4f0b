/*
 * Runs a hands-free voice loop: the SpeechRecognizer hears a phrase, and handleCommand picks the
 * highest-weight matching CommandMapping, then acts on the device, calls a web service on a worker
 * thread, or broadcasts the text as "VOICE_RECOGNIZED" for the main chat. Text to say arrives as
 * "SPEAK_RESPONSE" broadcasts or from worker results posted back through helper runnables, and
 * speakText voices it with the built-in engine or AzureTTS. Each recognition result or error posts
 * a delayed ResultsRestartRunnable on the main-thread handler. The flags isListening, isMuted,
 * isTTSActive and activityActive are package-visible state for the helper classes.
 */
package com.example.echoai;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

import com.example.echoai.tools.ToolsManager;
import com.example.keystorehelper.KeystoreHelper;
import com.example.keystorehelper.PreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The voice conversation: listens, acts on commands (CommandMapping), passes other speech to the
 * main chat and speaks what comes back, then listens again.
 */
public class VoiceActivity extends Activity implements RecognitionListener, TextToSpeech.OnInitListener {

    /**
     * Result hook for search work; news() calls onWebSearchComplete on a ChatWebSearchCallback
     * with the joined headlines.
     */
    interface WebSearchCallback {
        void onWebSearchComplete(String result);
    }

    private static final String API_URL = "https://api.openai.com/v1/chat/completions";
    /**
     * The URL-encoded query is appended after format=json, so webSearch can parse the answer as
     * JSON.
     */
    private static final String SEARCH_API_URL = "https://api.duckduckgo.com/?format=json&q=";
    private static final String NEWS_API_URL = "https://newsapi.org/v2/top-headlines?country=us&apiKey=YOUR_NEWS_API_KEY";
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;

    /**
     * Main-looper handler: worker threads post their UI and speech work through it, and onDestroy
     * and endChat clear everything still pending on it.
     */
    Handler handler;
    /**
     * Set true in onResume and false in onPause and onDestroy.
     */
    boolean activityActive;
    /**
     * Makes startListening return early while a session runs; results, errors, stopListening and
     * restartRecognition clear it.
     */
    boolean isListening;
    boolean isMuted;
    /**
     * While speech plays, onResume does not start listening, and prepareAudioBars animates the
     * bars.
     */
    boolean isTTSActive;
    View animatedCircle;
    ViewGroup animatedAudioBars;
    View audioBarsContainer;
    ViewGroup childrenContainer;
    ImageButton btnMicMute;

    private SpeechRecognizer speechRecognizer;
    private TextToSpeech tts;
    /**
     * Set only by a successful onInit; until then speakText falls back to AzureTTS and intent
     * prompts wait in pendingPrompt.
     */
    private boolean ttsReady;
    private AzureTTS azureTTS;
    /**
     * Remembered so onInit can apply a male voice asked for before the engine was ready, and so
     * speakText leaves pitch and voice name alone.
     */
    private boolean useMaleVoice;
    /**
     * Holds an intent prompt that arrived before onInit; onInit handles it once and clears it.
     */
    private String pendingPrompt;
    /**
     * True while the bars replace the circle; it makes repeated split or merge calls do nothing.
     */
    private boolean split;
    /**
     * The circle fade-out listener of the last split, handed to BarsFadeInListener in
     * fadeInAudioBars.
     */
    private CircleTransitionListener circleListener;
    /**
     * Time of each bar's last animation step, which prepareAudioBars uses to tell a running bar
     * loop from a stopped one.
     */
    private final Map<View, Long> barSteps = new HashMap<View, Long>();
    private final Random random = new Random();
    private TtsStatusReceiver ttsStatusReceiver;

    /**
     * Speaks any non-empty "responseText" carried by a "SPEAK_RESPONSE" broadcast.
     */
    private final BroadcastReceiver speakReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra("responseText");
            if (text != null && !text.isEmpty()) {
                speakText(text);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        handler = new Handler(Looper.getMainLooper());

        ViewGroup voiceRoot = findViewById(R.id.voiceRoot);
        animatedCircle = findViewById(R.id.animatedCircle);
        animatedAudioBars = findViewById(R.id.animatedAudioBars);
        // audioBarsContainer refers to the same view as animatedAudioBars.
        audioBarsContainer = animatedAudioBars;
        ImageButton btnEndChat = findViewById(R.id.btnEndChat);
        btnMicMute = findViewById(R.id.btnMicMute);
        ImageButton btnSettings = findViewById(R.id.btnSettings);
        childrenContainer = (ViewGroup) btnEndChat.getParent();

        btnEndChat.setOnClickListener(new EndChatClickListener(this));
        btnMicMute.setOnClickListener(new MicMuteClickListener(this));
        btnSettings.setOnClickListener(new SettingsClickListener(this));

        ttsStatusReceiver = new TtsStatusReceiver(this);
        // Both receivers are registered here and unregistered in onDestroy.
        registerAppReceiver(ttsStatusReceiver, new IntentFilter("TTS_STATUS"));
        registerAppReceiver(speakReceiver, new IntentFilter("SPEAK_RESPONSE"));

        // onInit arrives later with the engine status; until then ttsReady stays false.
        tts = new TextToSpeech(this, this);
        azureTTS = new AzureTTS(this);
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);

        // No onRequestPermissionsResult is overridden, so onResume starts listening whether or not
        // the permission was granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION);
        }
        // View.post defers ChildAnimationHandler until the root is attached and laid out.
        voiceRoot.post(new ChildAnimationHandler(this));
        // Extras are read both here and in onNewIntent, so a reused activity also picks up a new
        // prompt or voice.
        handleExtras(getIntent());
    }

    /** As MainActivity.registerAppReceiver: not exported from API 33. */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);
        handleExtras(intent);
    }

    private void handleExtras(Intent intent) {
        // The extra can only turn the male voice on; false leaves the current voice as it is.
        if (intent.getBooleanExtra("useMaleVoice", false)) {
            useMaleVoice();
        }
        String prompt = intent.getStringExtra("prompt");
        if (prompt != null && !prompt.trim().isEmpty()) {
            // Before the built-in voice is ready the prompt waits for onInit.
            if (ttsReady) handleCommand(prompt.trim());
            else pendingPrompt = prompt.trim();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityActive = true;
        // Coming back does not reopen the mic while muted or speaking, or when a session is
        // already running.
        if (!isMuted && !isTTSActive && !isListening) {
            startListening();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityActive = false;
        // Listening stops whenever the screen leaves the foreground; onResume starts it again.
        stopListening();
    }

    @Override
    protected void onDestroy() {
        activityActive = false;
        // Pending restarts and posts are dropped first, so none of them runs against the destroyed
        // recognizer or engines.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(ttsStatusReceiver);
        unregisterReceiver(speakReceiver);
        speechRecognizer.destroy();
        tts.shutdown();
        azureTTS.stop();
        super.onDestroy();
    }

    // ---- speech out ------------------------------------------------------------------------

    @Override
    public void onInit(int status) {
        // On failure ttsReady stays false, so speakText sends everything to AzureTTS.
        if (status == TextToSpeech.SUCCESS) {
            ttsReady = true;
            tts.setOnUtteranceProgressListener(new TtsProgressListener(this));
            // Applies a male voice that was asked for before the engine was ready.
            if (useMaleVoice) useMaleVoice();
        } else {
            AppLogger.log("VoiceActivity", "Built-in TTS failed to start: " + status);
        }
        // A waiting prompt runs even when the engine failed; whatever it speaks then goes through
        // AzureTTS.
        if (pendingPrompt != null) {
            handleCommand(pendingPrompt);
            pendingPrompt = null;
        }
    }

    void useMaleVoice() {
        useMaleVoice = true;
        // Azure's voice switches at once, even before the built-in engine is ready.
        azureTTS.voiceName = AzureTTS.MALE_VOICE;
        if (!ttsReady) return;
        Set<Voice> voices = tts.getVoices();
        // A null voice set is treated as empty, which falls through to the lower pitch.
        for (Voice v : voices != null ? voices : Collections.<Voice>emptySet()) {
            String name = v.getName().toLowerCase(Locale.US);
            // The female check is needed because "female" contains "male"; the first voice that
            // passes wins.
            if (name.contains("male") && !name.contains("female")) {
                tts.setVoice(v);
                return;
            }
        }
        // No voice is named male: a lower pitch stands in for it.
        tts.setPitch(0.7f);
    }

    /** Speaks with the engine chosen on VoiceSettingsActivity, falling back to Azure. */
    void speakText(String text) {
        AppLogger.log("VoiceActivity", "speakText: " + text);
        SharedPreferences prefs = getSharedPreferences("VoiceSettings", MODE_PRIVATE);
        // With Azure chosen, the built-in engine and its settings are skipped entirely.
        if ("Azure TTS".equals(prefs.getString("tts_engine", "Default TTS"))) {
            azureTTS.synthesizeSpeech(text, new AzureSpeakCallback(this));
            return;
        }
        try {
            // Any failure below, including an unready engine or speak returning ERROR, falls
            // through to the AzureTTS fallback.
            if (!ttsReady) throw new Exception("Built-in TTS not ready.");
            Locale locale = localeFor(prefs.getString("override_language", "Device Default"));
            // Labels localeFor does not know, such as "Device Default", give null and keep the
            // engine's current language.
            if (locale != null) tts.setLanguage(locale);
            tts.setSpeechRate(prefs.getFloat("speech_rate", 1.0f));
            // With the male voice on, the saved pitch and voice name are skipped so the male
            // choice stays in force.
            if (!useMaleVoice) {
                tts.setPitch(prefs.getFloat("pitch", 1.0f));
                String voiceName = prefs.getString("voice_name", "");
                if (!voiceName.isEmpty() && tts.getVoices() != null) {
                    for (Voice v : tts.getVoices()) {
                        if (v.getName().equals(voiceName)) {
                            tts.setVoice(v);
                            break;
                        }
                    }
                }
            }
            // QUEUE_FLUSH drops anything still queued, so a new reply cuts off the old one;
            // "voiceReply" is the utterance id TtsProgressListener receives.
            if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "voiceReply") == TextToSpeech.ERROR) {
                throw new Exception("Built-in TTS refused to speak.");
            }
        } catch (Exception e) {
            AppLogger.log("VoiceActivity", e.getMessage() + " Using AzureTTS fallback.");
            azureTTS.synthesizeSpeech(text, new FallbackTtsCallback(this));
        }
    }

    /** The language labels of VoiceSettingsActivity. */
    private static Locale localeFor(String option) {
        // Labels must match VoiceSettingsActivity exactly; e.g. "English (UK)" gives en_GB.
        if (option.equals("English (US)")) return Locale.US;
        if (option.equals("English (UK)")) return new Locale("en", "GB");
        if (option.equals("Spanish (ES)")) return new Locale("es", "ES");
        return null;
    }

    // ---- speech in -------------------------------------------------------------------------

    void startListening() {
        // Returning early while a session runs also keeps a second pulse animation from starting.
        if (isListening) return;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizer.startListening(intent);
        isListening = true;
        // The circle pulses between 100% and 115% about its centre, 600 ms each way, until
        // stopListening, a result or an error clears it.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        animatedCircle.startAnimation(pulse);
        AppLogger.log("VoiceActivity", "Listening.");
    }

    void stopListening() {
        speechRecognizer.stopListening();
        // cancel after stopListening keeps the stopped session from delivering its result.
        speechRecognizer.cancel();
        isListening = false;
        animatedCircle.clearAnimation();
    }

    void restartRecognition() {
        // A new recognizer replaces the old one; isListening is reset first because startListening
        // would otherwise return at once.
        speechRecognizer.destroy();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);
        isListening = false;
        startListening();
    }

    @Override
    public void onResults(Bundle results) {
        // The session has ended, so the flag drops before handling; the restart posted one second
        // later begins the next session.
        isListening = false;
        animatedCircle.clearAnimation();
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null && !matches.isEmpty()) {
            // Only the top-ranked match is handled.
            handleCommand(matches.get(0));
        }
        handler.postDelayed(new ResultsRestartRunnable(this), 1000);
    }

    @Override
    public void onError(int error) {
        AppLogger.log("VoiceActivity", "Recognition error " + error);
        isListening = false;
        animatedCircle.clearAnimation();
        // Errors such as a speech timeout restart the loop the same way results do.
        handler.postDelayed(new ResultsRestartRunnable(this), 1000);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    // ---- commands --------------------------------------------------------------------------

    /** The matching mapping of highest weight wins; on a tie the earlier one. */
    void handleCommand(final String text) {
        CommandMapping best = null;
        for (CommandMapping mapping : CommandMapping.getDefaultMappings()) {
            if (mapping.matches(text) && (best == null || mapping.getWeight() > best.getWeight())) {
                best = mapping;
            }
        }
        final List<String> params = best.extractParameters(text);
        AppLogger.log("VoiceActivity", "Command " + best.getAction() + " " + params);
        switch (best.getAction()) {
            case WEB_SEARCH:
                webSearch(params.get(0));
                break;
            case NEWS:
            case COMBINED:
                // NEWS and COMBINED share one path; COMBINED hands the headlines to the chat
                // instead of speaking a summary.
                news(best.getAction() == ActionType.COMBINED);
                break;
            case DEEP_THINK:
                handleDeepThinkQuery(params.get(0));
                break;
            case TURN_ON_FLASHLIGHT:
                speakText(ToolsManager.turnOnFlashlight() ? "The flashlight is on." : "I could not turn on the flashlight.");
                break;
            case TURN_OFF_FLASHLIGHT:
                ToolsManager.turnOffFlashlight();
                speakText("The flashlight is off.");
                break;
            case VIBRATE:
                ToolsManager.vibrateDevice(this, 1000);
                speakText("Vibrating the phone.");
                break;
            case TAKE_PICTURE:
                ToolsManager.takePicture(this);
                speakText("Opening the camera.");
                break;
            case SET_TIMER:
                // e.g. params "5" and "minutes" give 5 * 60000 = 300000 ms and the phrase "5
                // minutes"; any unit not starting with "minute" counts as seconds.
                final String duration = params.get(0) + " " + params.get(1);
                long unit = params.get(1).toLowerCase(Locale.US).startsWith("minute") ? 60000 : 1000;
                ToolsManager.setTimer(Long.parseLong(params.get(0)) * unit, new ToolsManager.TimerCallback() {
                    @Override
                    public void onTimerFinished() {
                        speakText("Your timer for " + duration + " is done.");
                    }
                });
                speakText("Timer set for " + duration + ".");
                break;
            case MALE_VOICE:
                useMaleVoice();
                speakText("I will speak with a male voice now.");
                break;
            case IMAGE_GEN:
                // The whole spoken text, not an extracted parameter, becomes the image prompt.
                startService(new Intent(this, ImageGen.class).putExtra("textPrompt", text));
                speakText("Generating your image.");
                break;
            case VISION:
                // Nothing is spoken here; VisionActivity later delivers its text to the chat by
                // broadcast.
                startActivity(new Intent(this, VisionActivity.class));
                break;
            default:
                // Every action without a case of its own goes to the main chat as
                // "VOICE_RECOGNIZED".
                Intent intent = new Intent("VOICE_RECOGNIZED");
                intent.putExtra("voiceText", text);
                sendBroadcast(intent);
                break;
        }
    }

    /** DuckDuckGo, then a chat-completion answer from its results, as WebSearchActivity does. */
    private void webSearch(final String query) {
        // Created on the calling thread and handed to whichever outcome runnable the worker posts.
        final ResultsRestartRunnable restart = new ResultsRestartRunnable(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject(get(SEARCH_API_URL + URLEncoder.encode(query, "UTF-8")));
                    StringBuilder summary = new StringBuilder();
                    // The abstract is preferred; without one, the texts of at most the first two
                    // related topics are used, one per line, and a null array skips the loop.
                    if (!result.optString("Abstract").isEmpty()) {
                        summary.append(result.getString("Abstract"));
                    } else {
                        JSONArray topics = result.optJSONArray("RelatedTopics");
                        for (int i = 0; topics != null && i < Math.min(2, topics.length()); i++) {
                            String topic = topics.getJSONObject(i).optString("Text");
                            if (!topic.isEmpty()) summary.append(topic).append("\n");
                        }
                    }
                    // The prompt asks for a "Final Answer:" marker so finalAnswer can cut off
                    // everything before it.
                    String prompt = "The user asked: \"" + query + "\".\n"
                            + "Based on the following web search results:\n" + summary + "\n"
                            + "please provide a short spoken answer and separate your final answer with the delimiter 'Final Answer:'";
                    // Uses the AI key pair from preferences; chatCompletion decrypts it.
                    String answer = finalAnswer(chatCompletion(prompt,
                            PreferencesHelper.getEncryptedAiApiKey(VoiceActivity.this),
                            PreferencesHelper.getAiApiKeyIv(VoiceActivity.this)));
                    handler.post(new ResultsCallbackRunnable(restart, new SpeakWebSearchCallback(VoiceActivity.this), answer));
                } catch (JSONException e) {
                    handler.post(new ResultsProcessingErrorRunnable(restart));
                } catch (Exception e) {
                    AppLogger.log("VoiceActivity", "Web search failed: " + e.getMessage());
                    handler.post(new ResultsSearchErrorRunnable(restart));
                }
            }
        }).start();
    }

    /** Top headlines (NewsAPI, as ExploreActivity); spoken as a summary, or handed to deep think. */
    private void news(final boolean deepThink) {
        final FallbackTtsCallback fallback = new FallbackTtsCallback(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject(get(NEWS_API_URL));
                    // Any status other than "ok" counts as a failure.
                    if (!"ok".equals(result.optString("status"))) throw new Exception("News status " + result.optString("status"));
                    JSONArray articles = result.getJSONArray("articles");
                    final StringBuilder headlines = new StringBuilder();
                    // At most five titles, one per line.
                    for (int i = 0; i < Math.min(5, articles.length()); i++) {
                        headlines.append(articles.getJSONObject(i).optString("title")).append("\n");
                    }
                    // For COMBINED the headlines skip the summary call and go to
                    // ChatWebSearchCallback on the main thread.
                    if (deepThink) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                new ChatWebSearchCallback(VoiceActivity.this).onWebSearchComplete(headlines.toString().trim());
                            }
                        });
                        return;
                    }
                    // The summary uses the general API key pair, unlike webSearch and deep think.
                    String summary = chatCompletion("Summarize today's \"top headlines\" for listening:\n" + headlines,
                            PreferencesHelper.getEncryptedApiKey(VoiceActivity.this),
                            PreferencesHelper.getApiKeyIv(VoiceActivity.this));
                    handler.post(new FallbackSpeakRunnable(fallback, summary));
                } catch (Exception e) {
                    AppLogger.log("VoiceActivity", "News failed: " + e.getMessage());
                    handler.post(new FallbackProcessingErrorRunnable(fallback));
                }
            }
        }).start();
    }

    /** Asks the chat model to reason about the text and speaks its final answer. */
    void handleDeepThinkQuery(final String query) {
        final ChatWebSearchCallback callback = new ChatWebSearchCallback(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delimiter lets finalAnswer keep only the answer part for speaking.
                    String prompt = "Think step by step about the following and separate your final answer with the delimiter 'Final Answer:'.\n"
                            + "Question: \"" + query + "\"";
                    // Uses the deep-think key pair.
                    String answer = finalAnswer(chatCompletion(prompt,
                            PreferencesHelper.getEncryptedDeepThinkApiKey(VoiceActivity.this),
                            PreferencesHelper.getDeepThinkApiKeyIv(VoiceActivity.this)));
                    handler.post(new ChatSpeakAnswerRunnable(callback, answer));
                } catch (JSONException e) {
                    handler.post(new ChatProcessingErrorRunnable(callback));
                } catch (Exception e) {
                    AppLogger.log("VoiceActivity", "Deep think failed: " + e.getMessage());
                    handler.post(new ChatSearchErrorRunnable(callback));
                }
            }
        }).start();
    }

    private static String finalAnswer(String reply) {
        // Text after the first marker is kept, up to a second marker if there is one; e.g. "x
        // Final Answer: 42" gives "42", and a reply without the marker comes back whole, trimmed.
        String[] parts = reply.split("Final Answer:");
        return (parts.length > 1 ? parts[1] : parts[0]).trim();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        int code = conn.getResponseCode();
        // Any status but 200 becomes an exception, e.g. "HTTP 429", which the caller's generic
        // catch handles.
        if (code != 200) throw new Exception("HTTP " + code);
        return read(conn.getInputStream());
    }

    private static String chatCompletion(String prompt, String encryptedKey, String iv) throws Exception {
        JSONObject body = new JSONObject();
        // One user message, a reply of at most 500 tokens, temperature 0.7.
        body.put("model", "gpt-3.5-turbo");
        body.put("messages", new JSONArray().put(new JSONObject().put("role", "user").put("content", prompt)));
        body.put("max_tokens", 500);
        body.put("temperature", 0.7);
        HttpURLConnection conn = (HttpURLConnection) new URL(API_URL).openConnection();
        conn.setRequestMethod("POST");
        // The key is decrypted on each call and placed only in the Authorization header.
        conn.setRequestProperty("Authorization", "Bearer " + KeystoreHelper.decryptUniversal(encryptedKey, iv));
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        OutputStream os = conn.getOutputStream();
        os.write(body.toString().getBytes("UTF-8"));
        os.close();
        int code = conn.getResponseCode();
        if (code != 200) throw new Exception("HTTP " + code);
        // Only the first choice's message content is used, trimmed.
        return new JSONObject(read(conn.getInputStream())).getJSONArray("choices")
                .getJSONObject(0).getJSONObject("message").getString("content").trim();
    }

    private static String read(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        // Each line read gets '\n' appended, so an empty stream returns an empty string.
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) sb.append(line).append('\n');
        reader.close();
        return sb.toString();
    }

    // ---- animations ------------------------------------------------------------------------

    /** Circle to bars; does nothing when the bars already show. */
    void animateSplitTransition() {
        if (split) return;
        // The flag is set before the animation starts, so a second call during it returns at once;
        // CircleTransitionListener takes over when the 300 ms shrink and fade end.
        split = true;
        animatedCircle.clearAnimation();
        circleListener = new CircleTransitionListener(this);
        animatedCircle.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(300).setListener(circleListener);
    }

    /** Bars back to the circle; does nothing when the circle already shows. */
    void animateMergeTransition() {
        if (!split) return;
        split = false;
        // Clearing the listeners before cancel keeps the cancelled animations from firing their
        // end callbacks.
        animatedAudioBars.animate().setListener(null).cancel();
        animatedAudioBars.setVisibility(View.GONE);
        animatedCircle.animate().setListener(null).cancel();
        animatedCircle.setScaleX(1f);
        animatedCircle.setScaleY(1f);
        // The circle comes back at full scale but zero alpha, then fades in over 300 ms.
        animatedCircle.setAlpha(0f);
        animatedCircle.setVisibility(View.VISIBLE);
        animatedCircle.animate().alpha(1f).setDuration(300);
    }

    /** Starts one bar loop per bar while speech plays; a bar that is looping keeps its loop. */
    void prepareAudioBars() {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < animatedAudioBars.getChildCount(); i++) {
            View bar = animatedAudioBars.getChildAt(i);
            Long last = barSteps.get(bar);
            // Only while speech plays; a bar counts as still looping if it stepped within the last
            // 400 ms, e.g. last step at 1000 and now 1500 starts a new loop.
            if (isTTSActive && (last == null || now - last > 400)) {
                // Zero and the negative special sizes become 1, which keeps the scale division in
                // animateBar valid.
                int baseHeight = Math.max(1, bar.getLayoutParams().height);
                // Amplitude is twice the base height, so a bar scales between 1x and 3x.
                animateBar(bar, baseHeight, baseHeight * 2);
            }
        }
    }

    void fadeInAudioBars() {
        animatedAudioBars.setVisibility(View.VISIBLE);
        // Container and bars start invisible at zero scale; BarsFadeInListener takes over when the
        // 300 ms fade ends.
        animatedAudioBars.setAlpha(0f);
        for (int i = 0; i < animatedAudioBars.getChildCount(); i++) {
            View bar = animatedAudioBars.getChildAt(i);
            bar.setScaleX(0f);
            bar.setScaleY(0f);
            bar.setAlpha(0f);
        }
        animatedAudioBars.animate().alpha(1f).setDuration(300).setListener(new BarsFadeInListener(circleListener));
    }

    /** One step of a bar's loop: grows or shrinks it to a random extra height. */
    void animateBar(View bar, int baseHeight, int amplitude) {
        // An Integer tag is read as the bar's previous extra height; any other tag counts as 0.
        int previousExtra = bar.getTag() instanceof Integer ? (Integer) bar.getTag() : 0;
        // nextInt(amplitude + 1) includes the amplitude itself, so the top of the range can be
        // reached.
        int targetExtra = random.nextInt(amplitude + 1);
        // This timestamp marks the loop as alive for prepareAudioBars.
        barSteps.put(bar, SystemClock.uptimeMillis());
        // Duration grows with the jump: 100 ms plus up to 200 ms in proportion to |target -
        // previous| / amplitude; e.g. amplitude 20 and a move from 5 to 15 give 100 + 10 * 200 /
        // 20 = 200 ms.
        bar.animate()
                .scaleY((baseHeight + targetExtra) / (float) baseHeight)
                .setStartDelay(0)
                .setDuration(100 + Math.abs(targetExtra - previousExtra) * 200L / Math.max(1, amplitude))
                .setListener(new BarAnimationListener(this, bar, targetExtra, baseHeight, amplitude));
    }

    void endChat() {
        // Input, both speech engines and every pending post are stopped before finishing, so no
        // restart fires on a closing screen.
        stopListening();
        tts.stop();
        azureTTS.stop();
        handler.removeCallbacksAndMessages(null);
        finish();
    }
}
