/*
 * Runs when the audio-bar fade-in animator finishes. It scales and reveals each child bar of the
 * activity's animatedAudioBars to full size and opacity with a staggered start. It then posts a
 * BarsStartRunnable on the activity handler 400 ms later. It reaches the activity through the
 * CircleTransitionListener it was given.
 */
package com.example.echoai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class BarsFadeInListener extends AnimatorListenerAdapter {
    final CircleTransitionListener circleListener;

    BarsFadeInListener(CircleTransitionListener circleListener) {
        this.circleListener = circleListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        AppLogger.log("VoiceActivity", "Split transition: animatedAudioBars fade-in completed.");
        // Animate each bar individually with a slight delay.
        int barCount = circleListener.activity.animatedAudioBars.getChildCount();
        for (int i = 0; i < barCount; i++) {
            View bar = circleListener.activity.animatedAudioBars.getChildAt(i);
            // Each bar starts 50 ms after the previous one. Bar 0 starts at 0 ms and bar 3 at 150
            // ms, so with n bars the last one ends at (n-1)*50+400 ms. The 400 ms post below is
            // counted from this callback, not from that end.
            bar.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .alpha(1.0f)
                    .setDuration(400)
                    .setStartDelay(i * 50)
                    .start();
        }
        // Start the continuous animation after a slight delay.
        circleListener.activity.handler.postDelayed(new BarsStartRunnable(this), 400);
    }
}
