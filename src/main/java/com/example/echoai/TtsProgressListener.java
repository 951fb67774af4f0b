/*
 * Turns the built-in engine's utterance events into TTS_STATUS broadcasts with status "started" or
 * "finished". It changes no activity state itself; isTTSActive, transitions and the listening
 * restart are left to whatever receives the broadcast, such as TtsStatusReceiver.
 */
package com.example.echoai;

import android.content.Intent;
import android.speech.tts.UtteranceProgressListener;

class TtsProgressListener extends UtteranceProgressListener {
    final VoiceActivity activity;

    TtsProgressListener(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(String utteranceId) {
        AppLogger.log("VoiceActivity", "Built-in TTS started: " + utteranceId);
        Intent intent = new Intent("TTS_STATUS");
        intent.putExtra("status", "started");
        // No package is set on this intent, unlike the result broadcasts.
        activity.sendBroadcast(intent);
    }

    @Override
    public void onDone(String utteranceId) {
        AppLogger.log("VoiceActivity", "Built-in TTS done: " + utteranceId);
        Intent intent = new Intent("TTS_STATUS");
        intent.putExtra("status", "finished");
        // Only broadcasts; unlike the Azure callbacks it does not clear isTTSActive or post a
        // restart directly.
        activity.sendBroadcast(intent);
    }

    /**
     * A failed utterance ends like a finished one, so the receiver schedules the restart after
     * speech.
     */
    @Override
    public void onError(String utteranceId) {
        AppLogger.log("VoiceActivity", "Built-in TTS error: " + utteranceId);
        onDone(utteranceId);
    }
}
