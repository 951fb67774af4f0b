/*
 * When run, has the activity speak a fixed message saying the web search itself could not be
 * performed.
 */
package com.example.echoai;

class SpeakSearchErrorRunnable implements Runnable {
    final SpeakWebSearchCallback outer;

    SpeakSearchErrorRunnable(SpeakWebSearchCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.speakText("There was an error performing the web search.");
    }
}
