/*
 * Receives TTS_STATUS broadcasts and keeps the activity's speaking state in step with them. On
 * "started" it sets isTTSActive, stops listening if it was on, and runs the split transition; on
 * "finished" it clears isTTSActive, runs the merge transition and posts TtsFinishedRestartRunnable
 * 1000 ms later. Any other status, including null, does nothing.
 */
package com.example.echoai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TtsStatusReceiver extends BroadcastReceiver {
    final VoiceActivity activity;

    TtsStatusReceiver(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String status = intent.getStringExtra("status");
            AppLogger.log("VoiceActivity", "Received TTS_STATUS: " + status);
            // Constant-first equals keeps a missing status extra from throwing.
            if ("started".equals(status)) {
                activity.isTTSActive = true;
                // Stops the recognizer while speech plays, and clears the circle animation if the
                // circle view exists.
                if (activity.isListening) {
                    activity.stopListening();
                    if (activity.animatedCircle != null) {
                        activity.animatedCircle.clearAnimation();
                    }
                    AppLogger.log("VoiceActivity", "TTS started; stopping listening.");
                }
                activity.animateSplitTransition();
            } else if ("finished".equals(status)) {
                // Cleared before the restart is posted so the runnable's isTTSActive check can
                // pass.
                activity.isTTSActive = false;
                activity.animateMergeTransition();
                activity.handler.postDelayed(new TtsFinishedRestartRunnable(this), 1000);
            }
        } catch (Exception e) {
            AppLogger.log("VoiceActivity", "Exception in ttsStatusReceiver: " + e.getMessage());
        }
    }
}
