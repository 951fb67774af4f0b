/*
 * Advances a segment animation by one. It calls animateSegments with the same list and the stored
 * index plus one, so index 5 becomes 6.
 */
package com.example.echoai;

import java.util.List;

class SendSegmentRunnable implements Runnable {
    private final int index;
    private final List segments;
    final SendClickListener listener;

    SendSegmentRunnable(SendClickListener sendClickListener, List segments, int index) {
        this.listener = sendClickListener;
        this.segments = segments;
        this.index = index;
    }

    @Override
    public void run() {
        this.listener.activity.animateSegments(this.segments, this.index + 1);
    }
}
