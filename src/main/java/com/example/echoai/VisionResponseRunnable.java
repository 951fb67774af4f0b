/*
 * Delivers a bot reply once run. The progress dialog is closed first, then the activity's voice
 * flag chooses between the spoken and typed paths.
 */
package com.example.echoai;

import android.content.Intent;

class VisionResponseRunnable implements Runnable {
    private final String botResponse;
    final VisionClickListener listener;

    VisionResponseRunnable(VisionClickListener visionClickListener, String botResponse) {
        this.listener = visionClickListener;
        this.botResponse = botResponse;
    }

    @Override
    public void run() {
        this.listener.activity.progressDialog.dismiss();
        // The voice path adds the reply, speaks it and clears the voice flag; otherwise it is typed
        // out.
        if (this.listener.activity.lastInputWasVoice) {
            this.listener.activity.addMessage(this.botResponse, false, "text");
            this.listener.activity.sendBroadcast(new Intent("SPEAK_RESPONSE").putExtra("responseText", this.botResponse));
            // Clearing the flag here means that a later reply is typed out unless voice input sets
            // the flag again.
            this.listener.activity.lastInputWasVoice = false;
        } else {
            this.listener.activity.debugLog("Received bot response. Starting typing animation...");
            this.listener.activity.simulateTypingAnimation(this.botResponse);
        }
    }
}
