/*
 * synthesizeSpeech starts a new thread that runs fetchAudio, and playback is then posted to the
 * main handler. fetchAudio decrypts the stored key, posts escaped SSML and saves the response body
 * to a temporary file. play replaces any current player, and its completion, error and failure
 * paths all end in release, which frees the player, deletes the file and reports the end. Failures
 * before playback go to finished instead, which posts onTTSFinished without onTTSStarted ever
 * being called. The mediaPlayer field is the shared state: play sets it, and release or stop
 * clears it.
 */
package com.example.echoai;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.example.keystorehelper.KeystoreHelper;
import com.example.keystorehelper.PreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Speaks text with Azure's text-to-speech REST service: the text goes out as SSML, the WAV that
 * comes back is played with MediaPlayer. Callbacks run on the main thread; onTTSFinished follows
 * every attempt, also a failed one.
 */
public class AzureTTS {
    /**
     * The region is part of the endpoint host: "eastus" gives eastus.tts.speech.microsoft.com, so
     * changing it moves every request.
     */
    private static final String REGION = "eastus";
    private static final String ENDPOINT = "https://" + REGION + ".tts.speech.microsoft.com/cognitiveservices/v1";
    static final String FEMALE_VOICE = "en-US-JennyNeural";
    static final String MALE_VOICE = "en-US-GuyNeural";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /**
     * Read when fetchAudio builds the SSML, so a change affects the next synthesis but not one
     * whose request is already built. It is inserted without escaping.
     */
    String voiceName = FEMALE_VOICE;

    public AzureTTS(Context context) {
        this.context = context;
    }

    public void synthesizeSpeech(String text) {
        synthesizeSpeech(text, null);
    }

    public void synthesizeSpeech(final String text, final AzureTTSCallback callback) {
        // Each call gets its own thread, so two calls can overlap; whichever reaches play later
        // stops the earlier player.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File audio = fetchAudio(text);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            play(audio, callback);
                        }
                    });
                } catch (Exception e) {
                    AppLogger.log("AzureTTS", "Speech synthesis failed: " + e.getMessage());
                    finished(callback);
                }
            }
        }).start();
    }

    private File fetchAudio(String text) throws Exception {
        String key = KeystoreHelper.decryptUniversal(PreferencesHelper.getEncryptedAzureApiKey(context),
                PreferencesHelper.getAzureApiKeyIv(context));
        // The ampersand is escaped first so the entities added after it stay intact: "a<b" becomes
        // "a&lt;b", not "a&amp;lt;b".
        String ssml = "<speak version='1.0' xml:lang='en-US'><voice name='" + voiceName + "'>"
                + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;")
                + "</voice></speak>";
        HttpURLConnection conn = (HttpURLConnection) new URL(ENDPOINT).openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Ocp-Apim-Subscription-Key", key);
        conn.setRequestProperty("Content-Type", "application/ssml+xml");
        conn.setRequestProperty("X-Microsoft-OutputFormat", "riff-24khz-16bit-mono-pcm");
        conn.setRequestProperty("User-Agent", "EchoAI");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        OutputStream os = conn.getOutputStream();
        os.write(ssml.getBytes("UTF-8"));
        os.close();
        int code = conn.getResponseCode();
        // Any status other than 200 fails. For example, a 401 throws "HTTP 401", which the caller
        // logs before reporting finished.
        if (code != 200) {
            conn.disconnect();
            throw new Exception("HTTP " + code);
        }
        // A unique file in the cache directory keeps overlapping calls apart; release deletes it
        // after playback.
        File audio = File.createTempFile("azure_tts", ".wav", context.getCacheDir());
        InputStream in = conn.getInputStream();
        FileOutputStream out = new FileOutputStream(audio);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        conn.disconnect();
        return audio;
    }

    private void play(final File audio, final AzureTTSCallback callback) {
        // Only one player is kept at a time, and the one being replaced is released through stop.
        stop();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setDataSource(audio.getPath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release(player, audio, callback);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AppLogger.log("AzureTTS", "Playback error " + what);
                    release(player, audio, callback);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and release runs once.
                    return true;
                }
            });
            player.prepare();
            player.start();
            // Reached only once prepare and start have both succeeded.
            if (callback != null) callback.onTTSStarted();
        } catch (Exception e) {
            AppLogger.log("AzureTTS", "Playback failed: " + e.getMessage());
            release(player, audio, callback);
        }
    }

    /** Ends one playback: frees the player and the audio file, then reports the end. */
    private void release(MediaPlayer player, File audio, AzureTTSCallback callback) {
        player.release();
        // The identity check stops the release of an older player from clearing a newer one that a
        // later play already stored.
        if (mediaPlayer == player) mediaPlayer = null;
        audio.delete();
        if (callback != null) callback.onTTSFinished();
    }

    private void finished(final AzureTTSCallback callback) {
        if (callback == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTTSFinished();
            }
        });
    }

    /** Stops what is playing, without a callback. */
    public void stop() {
        // With nothing stored, stop does nothing, so calling it twice does no harm.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
