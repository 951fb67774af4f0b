/*
 * Holds only the target view and summary string and drops the activity argument; each run replaces
 * the view's whole text, so running it twice gives the same result.
 */
package com.example.echoai;

import android.widget.TextView;

/** Updates the info TextView with the web search results. */
class SearchSummaryStartup implements Runnable {
    private final TextView infoView;
    private final String searchSummaryStr;

    SearchSummaryStartup(WebSearchActivity outer, TextView infoView, String searchSummaryStr) {
        this.infoView = infoView;
        this.searchSummaryStr = searchSummaryStr;
    }

    @Override
    public void run() {
        infoView.setText("Web Search Results:\n" + searchSummaryStr);
    }
}
