/*
 * Posted by AnimateChildrenListener; when run, calls prepareAudioBars on the activity reached
 * through that listener.
 */
package com.example.echoai;

class AnimateChildrenPrepareRunnable implements Runnable {
    final AnimateChildrenListener outer;

    AnimateChildrenPrepareRunnable(AnimateChildrenListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.activity.prepareAudioBars();
    }
}
