/*
 * Continues a segment animation. It calls the activity's animateSegments with the same list and
 * the stored index plus one, so a step built with index 3 asks for index 4.
 */
package com.example.echoai;

import java.util.List;

class LongClickSegmentRunnable implements Runnable {
    private final int index;
    private final List segments;
    final MessageLongClickListener listener;

    LongClickSegmentRunnable(MessageLongClickListener messageLongClickListener, List segments, int index) {
        this.listener = messageLongClickListener;
        this.segments = segments;
        this.index = index;
    }

    @Override
    public void run() {
        this.listener.activity.animateSegments(this.segments, this.index + 1);
    }
}
