/*
 * Scrolls the given ScrollView to the end of its content with FOCUS_DOWN; the activity argument is
 * accepted but not kept.
 */
package com.example.echoai;

import android.widget.ScrollView;

class ScrollToBottomRunnable implements Runnable {
    private final ScrollView scrollView;

    ScrollToBottomRunnable(final WebSearchActivity outer, final ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
