/*
 * Continues a segment-by-segment chat animation: when run, it asks the activity to animate the
 * same segment list starting one past the stored index, so index 2 resumes at segment 3.
 */
package com.example.echoai;

import java.util.List;

		class MarkTypingSegmentRunnable implements Runnable {
			final MarkTypingRunnable owner;
			private final List segments;
					private final int index;
					
					MarkTypingSegmentRunnable(MarkTypingRunnable owner, List segments, int index) {
				this.owner = owner;
						this.segments = segments;
					this.index = index;
				}

				public void run() {
					owner.activity.animateSegments(this.segments, this.index + 1);
		}
	}
