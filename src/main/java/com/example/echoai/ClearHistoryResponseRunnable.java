/*
 * Handles a bot reply after the progress dialog is dismissed. The activity's voice flag chooses
 * between adding and speaking the reply and animating it as typing.
 */
package com.example.echoai;

import android.content.Intent;

class ClearHistoryResponseRunnable implements Runnable {
    private final String botResponse;
    final ClearHistoryClickListener listener;

    ClearHistoryResponseRunnable(ClearHistoryClickListener clearHistoryClickListener, String botResponse) {
        this.listener = clearHistoryClickListener;
        this.botResponse = botResponse;
    }

    @Override
    public void run() {
        this.listener.activity.progressDialog.dismiss();
        // The spoken branch adds the message, broadcasts SPEAK_RESPONSE with the text and then
        // resets the flag. Otherwise only a debug line is logged before the typing animation
        // starts.
        if (this.listener.activity.lastInputWasVoice) {
            this.listener.activity.addMessage(this.botResponse, false, "text");
            this.listener.activity.sendBroadcast(new Intent("SPEAK_RESPONSE").putExtra("responseText", this.botResponse));
            this.listener.activity.lastInputWasVoice = false;
        } else {
            this.listener.activity.debugLog("Received bot response. Starting typing animation...");
            this.listener.activity.simulateTypingAnimation(this.botResponse);
        }
    }
}
