/*
 * Clears the activity's voice-input flag, reached through the listener's receiver, and does
 * nothing else when run.
 */
package com.example.echoai;

class BotDoneRunnable implements Runnable {
    final TtsStatusListener listener;

    BotDoneRunnable(TtsStatusListener ttsStatusListener) {
        this.listener = ttsStatusListener;
    }

    @Override
    public void run() {
        this.listener.receiver.activity.lastInputWasVoice = false;
    }
}
