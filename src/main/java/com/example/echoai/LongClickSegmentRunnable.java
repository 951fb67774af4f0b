package com.example.echoai;

import java.util.List;

/**
 * Scheduled step that resumes segment animation after a given index.
 */
class LongClickSegmentRunnable implements Runnable {
    private final int index;
    private final List segments;
    final MessageLongClickListener listener;

    LongClickSegmentRunnable(MessageLongClickListener messageLongClickListener, List list, int i) {
        this.listener = messageLongClickListener;
        this.segments = list;
        this.index = i;
    }

    @Override
    public void run() {
        // Continues with the following segment, so index 3 resumes at 4.
        this.listener.activity.animateSegments(this.segments, this.index + 1);
    }
}
