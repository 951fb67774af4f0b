/*
 * Calls animateSegments again on the same segment list, one step further on. A runnable built with
 * index 2 passes 3.
 */
package com.example.echoai;

import java.util.List;

class ChatSegmentRunnable implements Runnable {
    private final int index;
    private final List segments;
    final ChatScrollTask task;

    ChatSegmentRunnable(ChatScrollTask chatScrollTask, List segments, int index) {
        this.task = chatScrollTask;
        this.segments = segments;
        this.index = index;
    }

    @Override
    public void run() {
        this.task.activity.animateSegments(this.segments, this.index + 1);
    }
}
