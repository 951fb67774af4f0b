/*
 * Steps a segment animation forward. It calls the activity's animateSegments on the same list with
 * the stored index plus one, so 0 becomes 1.
 */
package com.example.echoai;

import java.util.List;

class VisionSegmentRunnable implements Runnable {
    private final int index;
    private final List segments;
    final VisionClickListener listener;

    VisionSegmentRunnable(VisionClickListener visionClickListener, List segments, int index) {
        this.listener = visionClickListener;
        this.segments = segments;
        this.index = index;
    }

    @Override
    public void run() {
        this.listener.activity.animateSegments(this.segments, this.index + 1);
    }
}
