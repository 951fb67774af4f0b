/*
 * Turns recognized speech into a chat turn. Only VOICE_RECOGNIZED intents with a non-empty
 * voiceText extra are acted on; anything else is ignored.
 */
package com.example.echoai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VoiceRecognitionReceiver extends BroadcastReceiver {
    final MainActivity activity;

    VoiceRecognitionReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("VOICE_RECOGNIZED".equals(intent.getAction())) {
            String voiceText = intent.getStringExtra("voiceText");
            if (voiceText != null && !voiceText.isEmpty()) {
                this.activity.debugLog("Voice recognized: " + voiceText);
                this.activity.addMessage(voiceText, true, "voice");
                // The flag is set before sending, so the reply runnables that read it will speak
                // the answer instead of typing it.
                this.activity.lastInputWasVoice = true;
                this.activity.sendUserInput(voiceText);
                this.activity.maybeExtractAndSaveMemory(voiceText);
            }
        }
    }
}
