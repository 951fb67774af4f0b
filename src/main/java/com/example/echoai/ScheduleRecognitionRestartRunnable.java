/*
 * After TTS, hides the audio bars, fades the animated circle in, and 1000 ms later posts
 * RecognitionRestartRunnable to restart recognition if the activity is still idle.
 */
package com.example.echoai;

import android.view.View;

class ScheduleRecognitionRestartRunnable implements Runnable {
    final TtsStatusReceiver outer;

    ScheduleRecognitionRestartRunnable(TtsStatusReceiver outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.audioBarsContainer.setVisibility(View.GONE);
        outer.activity.animatedCircle.setAlpha(0f);
        outer.activity.animatedCircle.setVisibility(View.VISIBLE);
        // Alpha is set to 0 first so the 300 ms fade always starts from invisible.
        outer.activity.animatedCircle.animate().alpha(1f).setDuration(300);
        AppLogger.log("VoiceActivity", "TTS finished; scheduling restart of recognition.");
        // The 1000 ms wait gives the fade time to finish before recognition is retried.
        outer.activity.handler.postDelayed(new RecognitionRestartRunnable(this), 1000);
    }
}
