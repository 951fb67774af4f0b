/*
 * When an animation ends, brings every child of the activity's childrenContainer back to full
 * scale and opacity one after another, then 400 ms later posts a runnable that calls the
 * activity's prepareAudioBars.
 */
package com.example.echoai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class AnimateChildrenListener extends AnimatorListenerAdapter {
    final ChildAnimationHandler outer;

    AnimateChildrenListener(ChildAnimationHandler outer) {
        this.outer = outer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animate the childrenContainer views
        for (int i = 0; i < outer.activity.childrenContainer.getChildCount(); i++) {
            View child = outer.activity.childrenContainer.getChildAt(i);
            child.animate()
                    .scaleX(1f).scaleY(1f)
                    .alpha(1f)
                    .setDuration(400)
                    .setStartDelay(i * 50)
                    .start();
        }
        outer.activity.handler.postDelayed(new AnimateChildrenPrepareRunnable(this), 400);
    }
}
