package com.example.echoai;

import android.content.Intent;

/**
 * Broadcasts the result to the main chat and then speaks it unchanged. Unlike
 * ChatWebSearchCallback, there is no further query step.
 */
class SpeakWebSearchCallback implements VoiceActivity.WebSearchCallback {
    final VoiceActivity activity;

    SpeakWebSearchCallback(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWebSearchComplete(String combinedResult) {
        // Send the search result to the main chat.
        Intent broadcastIntent = new Intent("VOICE_RESULT_FOR_MAIN_CHAT");
        broadcastIntent.putExtra("resultMessage", combinedResult);
        // Only this app may receive it.
        broadcastIntent.setPackage(activity.getPackageName());
        activity.sendBroadcast(broadcastIntent);
        // Immediately speak out the final answer.
        activity.speakText(combinedResult);
    }
}
