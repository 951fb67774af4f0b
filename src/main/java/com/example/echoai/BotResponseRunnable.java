/*
 * Delivers a bot reply to the main chat when run. It first closes the progress dialog, then reads
 * the activity's voice flag to decide whether the reply is spoken or typed out.
 */
package com.example.echoai;

import android.content.Intent;

class BotResponseRunnable implements Runnable {
    private final String botResponse;
    final MoreOptionsClickListener listener;

    BotResponseRunnable(MoreOptionsClickListener moreOptionsClickListener, String botResponse) {
        this.listener = moreOptionsClickListener;
        this.botResponse = botResponse;
    }

    @Override
    public void run() {
        this.listener.activity.progressDialog.dismiss();
        // A voice-started turn adds the reply at once and broadcasts it for speech. The flag is
        // cleared after the broadcast, so the next reply takes the typing branch unless voice
        // input sets the flag again.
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
