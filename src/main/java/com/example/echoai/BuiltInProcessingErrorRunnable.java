/*
 * When run, has the activity speak a fixed message saying the web search query could not be
 * processed.
 */
package com.example.echoai;

class BuiltInProcessingErrorRunnable implements Runnable {
    final TtsProgressListener outer;

    BuiltInProcessingErrorRunnable(TtsProgressListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.speakText("There was an error processing your web search query.");
    }
}
