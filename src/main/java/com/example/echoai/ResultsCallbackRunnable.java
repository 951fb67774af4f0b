/*
 * Holds a WebSearchCallback and an answer string fixed at construction, and when run passes the
 * answer to the callback's onWebSearchComplete, so delivery can be posted to a handler.
 */
package com.example.echoai;

class ResultsCallbackRunnable implements Runnable {
    final ResultsRestartRunnable outer;
    private final VoiceActivity.WebSearchCallback callback;
    private final String finalAnswer;

    ResultsCallbackRunnable(ResultsRestartRunnable outer, VoiceActivity.WebSearchCallback callback, String finalAnswer) {
        this.outer = outer;
        this.callback = callback;
        this.finalAnswer = finalAnswer;
    }

    @Override
    public void run() {
        callback.onWebSearchComplete(finalAnswer);
    }
}
