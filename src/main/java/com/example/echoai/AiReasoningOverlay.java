/*
 * Performs the same split-and-render step as a Runnable bound to the activity. Reasoning before
 * "Final Answer:" goes to the info view and the answer after it to the answer view. A "Q: … | A:
 * …" summary then replaces the history entry at historyIndex, and an adapter refresh redraws the
 * side list.
 */
package com.example.echoai;

import android.widget.TextView;

class AiReasoningOverlay implements Runnable {
    private final WebSearchActivity webSearchActivity;
    private final StringBuilder fullResponse;
    private final TextView infoTextView;
    private final TextView finalAnswerTextView;
    private final String query;
    /**
     * Position in the activity's conversationHistory that this query's entry occupies; set
     * replaces that slot in place.
     */
    private final int historyIndex;

    AiReasoningOverlay(WebSearchActivity webSearchActivity,
                       StringBuilder fullResponse,
                       TextView infoTextView,
                       TextView finalAnswerTextView,
                       String query,
                       int historyIndex) {
        this.webSearchActivity = webSearchActivity;
        this.fullResponse = fullResponse;
        this.infoTextView = infoTextView;
        this.finalAnswerTextView = finalAnswerTextView;
        this.query = query;
        this.historyIndex = historyIndex;
    }

    @Override
    public void run() {
        String currentText = fullResponse.toString();
        String[] parts = currentText.split("Final Answer:");
        if (parts.length > 0) {
            String reasoning = parts[0].trim();
            infoTextView.setText("AI Reasoning:\n" + reasoning);
        }
        if (parts.length > 1) {
            String finalAnswer = parts[1].trim();
            finalAnswerTextView.setText(finalAnswer);
            // Update the sliding menu entry so it matches the chat.
            String shortAnswer = (finalAnswer.length() > 60)
                    ? finalAnswer.substring(0, 60) + "..."
                    : finalAnswer;
            // An answer of 75 characters shows as its first 60 plus "...", 63 in all; one of
            // exactly 60 is kept whole.
            String updatedEntry = "Q: " + query + " | A: " + shortAnswer;
            webSearchActivity.conversationHistory.set(historyIndex, updatedEntry);
            webSearchActivity.historyAdapter.notifyDataSetChanged();
        }
    }
}
