/*
 * Shows the web search summary in a chat entry's info view under a heading line; it sets view
 * text, so it has to run on the UI thread.
 */
package com.example.echoai;

import android.widget.TextView;

class SearchSummaryOverlay implements Runnable {
    private final TextView infoTextView;
    private final String searchSummaryStr;

    SearchSummaryOverlay(WebSearchActivity webSearchActivity, TextView infoTextView, String searchSummaryStr) {
        this.infoTextView = infoTextView;
        this.searchSummaryStr = searchSummaryStr;
    }

    @Override
    public void run() {
        infoTextView.setText("Web Search Results:\n" + searchSummaryStr);
    }
}
