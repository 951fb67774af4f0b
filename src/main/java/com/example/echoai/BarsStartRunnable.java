/*
 * Deferred step, posted by BarsFadeInListener, that calls prepareAudioBars on the activity, which
 * it reaches through the fade listener's circle listener.
 */
package com.example.echoai;

class BarsStartRunnable implements Runnable {
    final BarsFadeInListener fadeListener;

    BarsStartRunnable(BarsFadeInListener fadeListener) {
        this.fadeListener = fadeListener;
    }

    @Override
    public void run() {
        AppLogger.log("VoiceActivity", "Starting continuous audio bars animation.");
        fadeListener.circleListener.activity.prepareAudioBars();
    }
}
