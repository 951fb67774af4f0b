/*
 * When run, finishes the activity reached through the BarAnimationListener it was built with.
 */
package com.example.echoai;

class FinishActivityRunnable implements Runnable {
    final BarAnimationListener outer;

    FinishActivityRunnable(BarAnimationListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.finish();
    }
}
