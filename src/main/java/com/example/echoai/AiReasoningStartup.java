/*
 * Renders the streamed response into the two views only, splitting on the first "Final Answer:".
 * Unlike the other reasoning runnables it leaves the history list untouched, and it does not store
 * the activity argument.
 */
package com.example.echoai;

import android.widget.TextView;

/**
 * Splits the streamed AI response by "Final Answer:" and 
 * updates the finalAnswerView + the info TextView.
 */
class AiReasoningStartup implements Runnable {
    private final StringBuilder fullResponse;
    private final TextView infoView;
    private final TextView finalAnswerView;

    AiReasoningStartup(WebSearchActivity outer, StringBuilder fullResponse,
                       TextView infoView, TextView finalAnswerView) {
        this.fullResponse = fullResponse;
        this.infoView = infoView;
        this.finalAnswerView = finalAnswerView;
    }

    @Override
    public void run() {
        String currentText = fullResponse.toString();
        // With no delimiter yet, the whole text counts as reasoning and the answer view keeps its
        // earlier text.
        String[] parts = currentText.split("Final Answer:");
        if (parts.length > 0) {
            String reasoning = parts[0].trim();
            infoView.setText("AI Reasoning:\n" + reasoning);
        }
        if (parts.length > 1) {
            String finalAnswer = parts[1].trim();
            finalAnswerView.setText(finalAnswer);
        }
    }
}
