/*
 * When run, has the activity speak the summary string given at construction, so speaking can be
 * posted to a handler.
 */
package com.example.echoai;

class FallbackSpeakRunnable implements Runnable {
    final FallbackTtsCallback outer;
    private final String finalSummary;

    FallbackSpeakRunnable(FallbackTtsCallback outer, String finalSummary) {
        this.outer = outer;
        this.finalSummary = finalSummary;
    }

    @Override
    public void run() {
        outer.activity.speakText(finalSummary);
    }
}
