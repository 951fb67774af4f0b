/*
 * Delayed step after Azure TTS finishes that resumes listening only if the activity still allows
 * it.
 */
package com.example.echoai;

class AzureRestartRunnable implements Runnable {
    final AzureSpeakCallback outer;

    AzureRestartRunnable(AzureSpeakCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Once the activity is inactive nothing is started; the log line records the abort.
        if (!outer.activity.activityActive) {
            AppLogger.log("VoiceActivity", "speakText (Azure) delayed runnable aborted: Activity not active.");
            return;
        }
        // Listening starts only when not already listening, not speaking and not muted; any one of
        // these true leaves it off.
        if (!outer.activity.isListening && !outer.activity.isTTSActive && !outer.activity.isMuted) {
            AppLogger.log("VoiceActivity", "Azure TTS finished; restarting listening.");
            outer.activity.startListening();
        }
    }
}
