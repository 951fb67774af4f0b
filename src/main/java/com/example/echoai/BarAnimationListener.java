/*
 * Runs when one audio bar's animation ends: stores the reached extra height in the bar's tag and,
 * while TTS is still active, calls animateBar again for the same bar with the same base height and
 * amplitude. Each end starts the next round, so a bar keeps moving until isTTSActive turns false.
 */
package com.example.echoai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class BarAnimationListener extends AnimatorListenerAdapter {
    final VoiceActivity activity;
    private final View bar;
    private final int targetExtra;
    private final int baseHeight;
    private final int amplitude;

    BarAnimationListener(VoiceActivity activity, View bar, int targetExtra, int baseHeight, int amplitude) {
        this.activity = activity;
        this.bar = bar;
        this.targetExtra = targetExtra;
        this.baseHeight = baseHeight;
        this.amplitude = amplitude;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The tag keeps the extra height this animation targeted.
        bar.setTag(targetExtra);
        AppLogger.log("VoiceActivity", "Bar animation ended. New tag: " + targetExtra);
        if (activity.isTTSActive) {
            activity.animateBar(bar, baseHeight, amplitude);
        }
    }
}
