/*
 * When run, brings every child of childrenContainer back to full scale and opacity one after
 * another, then posts EndChatPrepareBarsRunnable to prepare the audio bars.
 */
package com.example.echoai;

import android.view.View;

class EndChatChildrenRunnable implements Runnable {
    final EndChatClickListener outer;

    EndChatChildrenRunnable(EndChatClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        for (int i = 0; i < outer.activity.childrenContainer.getChildCount(); i++) {
            View child = outer.activity.childrenContainer.getChildAt(i);
            child.animate()
                    .scaleX(1f).scaleY(1f)
                    .alpha(1f)
                    .setDuration(400)
                    .setStartDelay(i * 50)
                    .start();
        }
        // The 400 ms delay matches one child's duration; with four children the last ends at 550
        // ms, after this step runs.
        outer.activity.handler.postDelayed(new EndChatPrepareBarsRunnable(this), 400);
    }
}
