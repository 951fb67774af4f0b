/*
 * Ends the circle stage of the split transition. When the animatedCircle animator finishes, it
 * hides the circle if present, using GONE so the circle no longer takes layout space. It then
 * calls prepareAudioBars and fadeInAudioBars on the activity, in that order.
 */
package com.example.echoai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class CircleTransitionListener extends AnimatorListenerAdapter {
    final VoiceActivity activity;

    CircleTransitionListener(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        AppLogger.log("VoiceActivity", "Split transition: animatedCircle animation ended.");
        if (activity.animatedCircle != null) {
            activity.animatedCircle.setVisibility(View.GONE);
        }
        activity.prepareAudioBars();
        activity.fadeInAudioBars();
    }
}
