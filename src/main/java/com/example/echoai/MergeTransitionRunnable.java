/*
 * When run, calls animateMergeTransition on the activity reached through
 * TtsFinishedRestartRunnable and its receiver.
 */
package com.example.echoai;

class MergeTransitionRunnable implements Runnable {
    final TtsFinishedRestartRunnable outer;

    MergeTransitionRunnable(TtsFinishedRestartRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.activity.animateMergeTransition();
    }
}
