package com.example.echoai;

import android.content.Intent;

/**
 * Sends the result to the main chat, then passes it to handleDeepThinkQuery. It is not spoken
 * directly.
 */
class ChatWebSearchCallback implements VoiceActivity.WebSearchCallback {
    final VoiceActivity activity;

    ChatWebSearchCallback(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWebSearchComplete(String combinedResult) {
        // Send the combined search result to the main chat.
        Intent broadcastIntent = new Intent("VOICE_RESULT_FOR_MAIN_CHAT");
        // Receivers read the text from the "resultMessage" extra.
        broadcastIntent.putExtra("resultMessage", combinedResult);
        // Only this app may receive it.
        broadcastIntent.setPackage(activity.getPackageName());
        activity.sendBroadcast(broadcastIntent);
        activity.handleDeepThinkQuery(combinedResult);
    }
}
