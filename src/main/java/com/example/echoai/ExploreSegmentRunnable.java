/*
 * Moves a segment animation on by one. It calls animateSegments with the same list and the stored
 * index plus one, so index 0 resumes at 1.
 */
package com.example.echoai;

import java.util.List;

class ExploreSegmentRunnable implements Runnable {
    private final int index;
    private final List segments;
    final ExploreClickListener listener;

    ExploreSegmentRunnable(ExploreClickListener exploreClickListener, List segments, int index) {
        this.listener = exploreClickListener;
        this.segments = segments;
        this.index = index;
    }

    @Override
    public void run() {
        this.listener.activity.animateSegments(this.segments, this.index + 1);
    }
}
