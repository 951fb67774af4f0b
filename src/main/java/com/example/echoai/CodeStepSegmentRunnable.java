/*
 * Advances the segment animation by one: it calls animateSegments with the same list and the
 * stored index plus one.
 */
package com.example.echoai;

import java.util.List;

		class CodeStepSegmentRunnable implements Runnable {
			final CodeStepRunnable owner;
			private final List segments;
					private final int index;
					
					CodeStepSegmentRunnable(CodeStepRunnable owner, List segments, int index) {
				this.owner = owner;
						this.segments = segments;
					this.index = index;
				}

				public void run() {
					owner.activity.animateSegments(this.segments, this.index + 1);
		}
	}
