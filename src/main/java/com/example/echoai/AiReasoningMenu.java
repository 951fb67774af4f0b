/*
 * Re-renders a streamed model response on the UI thread. The text before the first "Final Answer:"
 * goes to the info view as reasoning. The text after it goes to the answer view and, shortened,
 * into the activity's history list at a fixed index. Each run re-reads the whole buffer, so
 * repeated posts simply overwrite earlier output.
 */
package com.example.echoai;

import android.widget.TextView;

/**
 * Updates the info TextView with AI Reasoning and final answer,
 * and updates the conversationHistory entry accordingly.
 */
class AiReasoningMenu implements Runnable {
    private final WebSearchActivity outer;
    private final StringBuilder fullResponse;
    private final TextView infoView;
    private final TextView finalAnswerView;
    private final String query;
    private final int historyIndex;

    AiReasoningMenu(WebSearchActivity outer, StringBuilder fullResponse, 
                    TextView infoView, TextView finalAnswerView,
                    String query, int historyIndex) {
        this.outer = outer;
        this.fullResponse = fullResponse;
        this.infoView = infoView;
        this.finalAnswerView = finalAnswerView;
        this.query = query;
        this.historyIndex = historyIndex;
    }

    @Override
    public void run() {
        String currentText = fullResponse.toString();
        // Trailing empty parts are dropped, so "steps Final Answer:" yields one part and the
        // answer stays unset until text follows the delimiter; text after a second delimiter is
        // ignored.
        String[] parts = currentText.split("Final Answer:");
        if (parts.length > 0) {
            String reasoning = parts[0].trim();
            infoView.setText("AI Reasoning:\n" + reasoning);
        }
        if (parts.length > 1) {
            String finalAnswer = parts[1].trim();
            finalAnswerView.setText(finalAnswer);
            // Update the conversation history
            String shortAnswer = (finalAnswer.length() > 60)
                                 ? finalAnswer.substring(0, 60) + "..."
                                 : finalAnswer;
            String updatedEntry = "Q: " + query + " | A: " + shortAnswer;
            outer.conversationHistory.set(historyIndex, updatedEntry);
            outer.historyAdapter.notifyDataSetChanged();
        }
    }
}
