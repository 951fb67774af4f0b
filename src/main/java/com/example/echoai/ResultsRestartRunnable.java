/*
 * Delayed step that resumes listening once a recognition result has been handled, unless the
 * activity is inactive, speaking or muted.
 */
package com.example.echoai;

class ResultsRestartRunnable implements Runnable {
    final VoiceActivity activity;

    ResultsRestartRunnable(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.activityActive) {
            AppLogger.log("VoiceActivity", "onResults delayed runnable aborted: Activity not active.");
            return;
        }
        // Unlike the TTS restart steps this does not test isListening; only TTS idle and not muted
        // are required.
        if (!activity.isTTSActive && !activity.isMuted) {
            AppLogger.log("VoiceActivity", "onResults: Restarting listening after processing.");
            activity.startListening();
        }
    }
}
