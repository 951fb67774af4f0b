package com.example.echoai;

import android.widget.TextView;

/**
 * A small Runnable class to update the infoView with a summary
 * from the web search.
 */
class SearchSummaryMenu implements Runnable {
    private final TextView infoView;
    private final String searchSummaryStr;

    SearchSummaryMenu(WebSearchActivity outer, TextView infoView, String searchSummaryStr) {
        this.infoView = infoView;
        this.searchSummaryStr = searchSummaryStr;
    }

    /**
     * This updates a view, so it must run on the main thread. An empty summary leaves only the
     * header line.
     */
    @Override
    public void run() {
        infoView.setText("Web Search Results:\n" + searchSummaryStr);
    }
}
