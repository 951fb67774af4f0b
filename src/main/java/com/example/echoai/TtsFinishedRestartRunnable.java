/*
 * Delayed step posted by TtsStatusReceiver 1000 ms after TTS finishes; resumes listening only if
 * the activity is still usable and idle.
 */
package com.example.echoai;

class TtsFinishedRestartRunnable implements Runnable {
    final TtsStatusReceiver outer;

    TtsFinishedRestartRunnable(TtsStatusReceiver outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Checks isFinishing as well as activityActive, so a finish in progress stops the restart
        // even if the flag is still set.
        if (!outer.activity.activityActive || outer.activity.isFinishing()) {
            AppLogger.log("VoiceActivity", "Delayed runnable in TTS finished aborted: Activity not active.");
            return;
        }
        // Listening starts only when not already listening, not speaking and not muted; any one of
        // these true leaves it off.
        if (!outer.activity.isListening && !outer.activity.isTTSActive && !outer.activity.isMuted) {
            AppLogger.log("VoiceActivity", "TTS finished; restarting listening.");
            outer.activity.startListening();
        }
    }
}
