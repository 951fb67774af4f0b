/*
 * Adds voice results to the main chat. Only a VOICE_RESULT_FOR_MAIN_CHAT intent with a non-empty
 * resultMessage extra is handled. The text is shown as a reply (the false flag) and then logged.
 */
package com.example.echoai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VoiceResultReceiver extends BroadcastReceiver {
    final MainActivity activity;

    VoiceResultReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("VOICE_RESULT_FOR_MAIN_CHAT".equals(intent.getAction())) {
            String resultMessage = intent.getStringExtra("resultMessage");
            if (resultMessage != null && !resultMessage.isEmpty()) {
                this.activity.addMessage(resultMessage, false, "text");
                this.activity.debugLog("MainActivity updated with voice result: " + resultMessage);
            }
        }
    }
}
