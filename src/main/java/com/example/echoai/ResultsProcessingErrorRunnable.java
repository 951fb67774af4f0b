/*
 * When run, has the activity speak a fixed message saying the web search query could not be
 * processed, reaching it through ResultsRestartRunnable.
 */
package com.example.echoai;

class ResultsProcessingErrorRunnable implements Runnable {
    final ResultsRestartRunnable outer;

    ResultsProcessingErrorRunnable(ResultsRestartRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.speakText("There was an error processing your web search query.");
    }
}
