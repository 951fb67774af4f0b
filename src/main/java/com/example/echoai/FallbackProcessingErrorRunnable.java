/*
 * When run, has the activity speak a fixed message saying the news query could not be processed.
 */
package com.example.echoai;

class FallbackProcessingErrorRunnable implements Runnable {
    final FallbackTtsCallback outer;

    FallbackProcessingErrorRunnable(FallbackTtsCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.speakText("There was an error processing your news query.");
    }
}
