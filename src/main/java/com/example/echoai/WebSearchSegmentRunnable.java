/*
 * Advances a segment animation one step. It calls animateSegments with the same segment list and
 * the stored index plus one, so index 1 becomes 2.
 */
package com.example.echoai;

import java.util.List;

class WebSearchSegmentRunnable implements Runnable {
    private final int index;
    private final List segments;
    final WebSearchClickListener listener;

    WebSearchSegmentRunnable(WebSearchClickListener webSearchClickListener, List segments, int index) {
        this.listener = webSearchClickListener;
        this.segments = segments;
        this.index = index;
    }

    @Override
    public void run() {
        this.listener.activity.animateSegments(this.segments, this.index + 1);
    }
}
