package com.example.echoai;

import android.view.View;

/**
 * The voice screen's entrance: hides the buttons, fades the circle in, and then
 * AnimateChildrenListener brings the buttons in one after another.
 */
class ChildAnimationHandler implements Runnable {
    final VoiceActivity activity;

    ChildAnimationHandler(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (int i = 0; i < activity.childrenContainer.getChildCount(); i++) {
            View child = activity.childrenContainer.getChildAt(i);
            child.setScaleX(0f);
            child.setScaleY(0f);
            child.setAlpha(0f);
        }
        activity.animatedCircle.setAlpha(0f);
        activity.animatedCircle.animate().alpha(1f).setDuration(300).setListener(new AnimateChildrenListener(this));
    }
}
