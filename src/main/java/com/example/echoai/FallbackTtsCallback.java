/*
 * Reacts to Azure TTS start and finish by broadcasting TTS_STATUS with status "started" or
 * "finished" and running the split or merge transition on the activity. On finish it also clears
 * isTTSActive and, 1000 ms later, lets FallbackRestartRunnable decide whether to resume listening.
 */
package com.example.echoai;

import android.content.Intent;

class FallbackTtsCallback implements AzureTTSCallback {
    final VoiceActivity activity;

    FallbackTtsCallback(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTTSStarted() {
        AppLogger.log("VoiceActivity", "Azure TTS started (fallback)");
        Intent intent = new Intent("TTS_STATUS");
        intent.putExtra("status", "started");
        activity.sendBroadcast(intent);
        activity.animateSplitTransition();
    }

    @Override
    public void onTTSFinished() {
        AppLogger.log("VoiceActivity", "Azure TTS finished (fallback)");
        Intent intent = new Intent("TTS_STATUS");
        intent.putExtra("status", "finished");
        activity.sendBroadcast(intent);
        // Cleared before the restart is posted so the runnable's isTTSActive check can pass.
        activity.isTTSActive = false;
        activity.animateMergeTransition();
        activity.handler.postDelayed(new FallbackRestartRunnable(this), 1000);
    }
}
